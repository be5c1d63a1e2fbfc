/*
 * Downloads an image from the URL in urls[0] in the background, decodes it to a Bitmap, and on the
 * UI thread puts it into the ImageView or the Button background given to the constructor. When
 * offline at the start, the progress message is ended and the task cancelled. Errors in both steps
 * are logged to the database error table.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageView;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.Utilities;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	Button btnImage;
	/**
	 * The target view: 1 for an ImageView, 2 for a Button, set by whichever constructor was used.
	 */
	int type = 1;
	
	Context context;
	
	public DownloadImageTask(Button iv, Context ctx) {
		this.btnImage = iv;
		context = ctx;
		type = 2;
	}
	
	public DownloadImageTask(ImageView iv, Context ctx) {
		this.bmImage = iv;
		context = ctx;
		type = 1;
	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap mBitmap = null;
		try {
			InputStream in = new URL(urldisplay).openStream();
			// decodeStream returns null for data it cannot decode, and that null is passed on to
			// the view.
			mBitmap = BitmapFactory.decodeStream(in);
			in.close();
			
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(context);
		    mDBAdapter.open();
		    mDBAdapter.addError(e.getMessage(), 1971);
		    mDBAdapter.close();
		}
		return mBitmap;
	}
	
	@Override
	protected void onPreExecute() {
		try {
			Boolean isConnected = Utilities.IsConnectedToInternet(context);
			if(!isConnected) {
				StaticFunctions.EndProgressMSG();
				this.cancel(true);
			}      
			Utilities.UpdateConnectedToInternet(context, isConnected);
		} catch(Exception eE) {}
	}
	
	
	protected void onPostExecute(Bitmap result) {
		try {
			if(type == 1) {
				bmImage.setImageBitmap(result);
			} else if(type == 2)  {
				// View.setBackground exists only from API level 16, so older devices use
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT<16){
					btnImage.setBackgroundDrawable(new BitmapDrawable(context.getResources(), result));
				} else {
					btnImage.setBackground(new BitmapDrawable(context.getResources(), result));
					
				}
			} 
			
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(context);
		    mDBAdapter.open();
		    mDBAdapter.addError(e.getMessage(), 1972);
		    mDBAdapter.close();
		}
		
	}
}
