/*
 * Holds one entry's id, title, int image value and optional Bitmap through setter and getter
 * pairs. Title starts as an empty string, so getTitle returns null only after setTitle(null). The
 * Bitmap starts null and both ints start at 0.
 */
package de.welsaza.mo.pe.customClasses;

import android.graphics.Bitmap;

public class ImgTextSpinnerClass {

    //STORE DATA
    private String Title = "";
    private Bitmap ImageBitmap;
    private int Image;
    private int Id;

    public void setId(int Id){
        this.Id = Id;
    }

    public void setTitle(String Title){
        this.Title = Title;
    }

    public void setImage(int Image){this.Image = Image;}

    public void setImageBitmap(Bitmap ImageBitmap){this.ImageBitmap = ImageBitmap;}

    public int getId(){
        return Id;
    }

    public String getTitle(){
        return Title;
    }

    public int getImage(){return Image;}

    public Bitmap getImageBitmap(){return ImageBitmap;}
}
