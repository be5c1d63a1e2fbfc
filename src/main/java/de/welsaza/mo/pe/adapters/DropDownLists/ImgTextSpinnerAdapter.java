/*
 * Renders each entry of a list of ImgTextSpinnerClass items as a spinner row with a title and an
 * optional image. The closed spinner and its drop-down both go through getCustomView. setViewType
 * picks the row layout for rows built afterwards. A failure while filling a row is written to the
 * local database, and the partly filled row is still returned.
 */
package de.welsaza.mo.pe.adapters.DropDownLists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.db.DBAdapter;

import java.util.ArrayList;

public class ImgTextSpinnerAdapter extends ArrayAdapter<String> {

    private ArrayList data;
    LayoutInflater inflater;
    private Activity activity;
    ImgTextSpinnerClass item = null;
    LinearLayout lnrIMG;
    /**
     * A value of 2 selects group_drop_row_spinner, which has no image container, and any other
     * value selects image_text_row_spinner. The default of 1 also switches rows after the first to
     * a normal typeface.
     */
    int viewType = 1;


    public ImgTextSpinnerAdapter(Activity activitySpinner,int textViewResourceId,
                                 ArrayList objects) {
        super(activitySpinner, textViewResourceId, objects);
        activity = activitySpinner;
        data     = objects;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only rows built by later getCustomView calls use the new type.
     */
    public void setViewType(int ViewTypeNo){
        viewType = ViewTypeNo;
    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        final View row;
        if (viewType ==2){
            row = inflater.inflate(R.layout.group_drop_row_spinner, parent, false);
            // Cleared here so that the hide step below cannot touch a container kept from an
            // earlier image_text row.
            lnrIMG = null;
        }
        else {
            row = inflater.inflate(R.layout.image_text_row_spinner, parent, false);
            lnrIMG = (LinearLayout) row.findViewById(R.id.lnrIMG);
        }
        try{
            item = null;
            // The cast needs data to hold ImgTextSpinnerClass objects; any other element throws,
            // the catch records it, and the inflated row comes back without content.
            item = (ImgTextSpinnerClass) data.get(position);

            TextView title = (TextView)row.findViewById(R.id.title);
            ImageView image = (ImageView)row.findViewById(R.id.image);

            // Titles equal to the CreateGroup or JoinGroup strings, ignoring case, get a gray
            // stroked background and white text.
            if (item.getTitle().equalsIgnoreCase(getContext().getString(R.string.CreateGroup))
                    || item.getTitle().equalsIgnoreCase(getContext().getString(R.string.JoinGroup)) ){
                row.findViewById(R.id.lnrtitle).setBackgroundResource(R.drawable.rectangle_gray_stroke_rectangle);
                title.setTextColor(Color.WHITE);
            }
            title.setText(item.getTitle());

            // Only in layout 1: position 0 keeps the typeface from the XML, and later rows are set
            // to normal.
            if(viewType ==1 && position >0){
                title.setTypeface(null, Typeface.NORMAL);
            }

            // A nonzero resource id takes precedence over a bitmap. With neither, the image is
            // hidden, and in layout 1 so is its container.
            if (item.getImage() != 0) {
                image.setImageResource(item.getImage());
                image.setVisibility(View.VISIBLE);
            }
            else if (item.getImageBitmap() != null) {
                image.setImageBitmap(item.getImageBitmap());
                image.setVisibility(View.VISIBLE);
            }

            else {
                image.setVisibility(View.GONE);
                if (lnrIMG != null) {
                    lnrIMG.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            // Errors are stored through DBAdapter with code 1051 instead of being rethrown, so the
            // spinner always gets a row view back.
            DBAdapter mDBAdapter = new DBAdapter(row.getContext());
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1051);
            mDBAdapter.close();
        }
        return row;
    }
}
