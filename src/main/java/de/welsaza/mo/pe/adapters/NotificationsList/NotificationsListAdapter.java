/*
 * Binds an in-memory list of notifications to RecyclerView rows. Each row has a device avatar, a
 * local alarm time, a type-specific title and text, up to three info rows, an optional embedded
 * Google map and a delete button. The hosting code fills or extends the list through
 * setNotifications or updateNotificationsList, then RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which read device ids, names and photos from the GlobalSession application
 * object. Each ViewHolder owns a MapView; binding writes its camera position, marker options and
 * circle options, and onMapReady applies them when the map becomes ready, or directly when it
 * already is. Deletion removes an entry from both the list and the database through DBAdapter, and
 * most failures are recorded through DBAdapter.addError instead of being thrown.
 */
package de.welsaza.mo.pe.adapters.NotificationsList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.customClasses.NotificationClass;
import de.welsaza.mo.pe.customEnums.AlarmTypes;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The adapter keeps its own list of entries, and positions in that list are the adapter positions.
 * The shared map state of each row lives in its ViewHolder.
 */
public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

    /**
     * Owns the delete confirmation dialog and runs it on the UI thread. Its isFinishing state
     * decides whether the dialog is shown at all.
     */
    Activity mActivity;

    /**
     * Supplies string and drawable resources and the application object, which is cast to
     * GlobalSession for the device lists. It is also the context given to every DBAdapter used for
     * error logging and deletion.
     */
    Context mContext;

    /**
     * Made visible, and recyclerView hidden, when a delete leaves the list empty.
     */
    TextView ZeroResultsText;

    RecyclerView recyclerView;

    /**
     * Backing list read by getItemCount and onBindViewHolder. setNotifications copies the caller's
     * entries into it rather than keeping the caller's list, so later changes to that list do not
     * reach the adapter.
     */
    ArrayList<NotificationClass> mNotificationsList = new ArrayList<NotificationClass>();

    int mViewtype;

    /**
     * Natural pixel size of the default device drawable, measured once in the constructor. Both
     * stay 0 when that measurement throws, and onBindViewHolder then skips resizing the avatar.
     */
    int avatarIMGWidth, avatarIMGHeight;

    /**
     * Holds 1 until setListType replaces it.
     */
    int mListType = 1;

    /**
     * Stores the hosting context, activity, empty-state text and RecyclerView. It then measures
     * the default avatar drawable so that every row's image view can later be given the same size.
     */
    public NotificationsListAdapter(Context context, Activity activity, TextView ZeroResultsTextView, RecyclerView mRecyclerView) {
        mContext = context;
        mActivity = activity;

        ZeroResultsText = ZeroResultsTextView;

        recyclerView = mRecyclerView;

        try {
            //read the avatar image size without decoding the bitmap
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Turns off density scaling, so outWidth and outHeight report the drawable's own pixel
            // size rather than a size adjusted to the screen density.
            o.inScaled = false;
            // With this flag decodeResource allocates no pixel memory and returns no bitmap; it
            // only fills the out fields of the options object.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_device1, o);
            avatarIMGHeight = o.outHeight;
            avatarIMGWidth = o.outWidth;
        } catch (Exception ex) {

        }

    }

    /**
     * Replaces the whole content with the given entries, which are expected to be
     * NotificationClass objects. It sends no change notification, so RecyclerView only shows the
     * new rows after the caller notifies it or sets the adapter again.
     */
    public void setNotifications(ArrayList NotificationsList) {
        mNotificationsList.clear();
        mNotificationsList.addAll(NotificationsList);
    }

    /**
     * Returns the Id of the last entry, for example the fourth one when the list holds four. The
     * list must not be empty: with size 0 the index is -1 and get throws
     * IndexOutOfBoundsException.
     */
    public String lastItemIDInList() {
        return mNotificationsList.get(mNotificationsList.size() - 1).Id;
    }

    public void setType(int type) {
        mViewtype = type;
    }

    public void setListType(int type) {
        mListType = type;
    }

    /**
     * Prepends each new entry in turn, so the input order ends up reversed at the top. Adding [A,
     * B, C] to [X] gives [C, B, A, X]. Each insert is reported as an insertion at 0 plus a change
     * over the whole list, so every visible row is rebound once for each added item.
     */
    public void updateNotificationsList(ArrayList<NotificationClass> NotificationsList) {
        for (int x = 0; x < NotificationsList.size(); x++) {
            mNotificationsList.add(0, NotificationsList.get(x));
            notifyItemInserted(0);
            notifyItemRangeChanged(0, mNotificationsList.size());
        }
    }


    @Override
    public int getItemCount() {
        return mNotificationsList.size();
    }

    /**
     * Every row uses the same layout whatever the viewType. Inflating with attachToRoot false
     * leaves attaching the view to RecyclerView.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_in_notifications, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's views and its map state. onBindViewHolder and the display-map button fill
     * myPosition, mMarkerOptions and circleOptions, and onMapReady and onViewRecycled read them,
     * so these values may be written before or after the map is ready. gmap stays null until then.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        /**
         * Null until onMapReady runs. Binding checks it to decide whether the map must be redrawn
         * right away.
         */
        public GoogleMap gmap;

        public CameraPosition myPosition = null;
        public CircleOptions circleOptions = null;
        public MarkerOptions mMarkerOptions = null;

        /**
         * The marker currently on gmap. It is kept so onViewRecycled can move it instead of adding
         * another one.
         */
        public Marker marker = null;

        public TextView AlarmTimeTxt, AlarmTypeNameTxt, AlarmTitleTxt, AlarmContentTxt, info1TitleTxt, info1ContentTxt, info2TitleTxt, info2ContentTxt, info3TitleTxt, info3ContentTxt;
        public ImageView imgView;

        public Button HideMapbtn, DisplayMapbtn, DeleteAlarmbtn;

        public LinearLayout lnrInfo1, lnrInfo2, lnrInfo3;

        public LinearLayout AdContent, lnrDisplayMap, lnrHideMap, lnrShowHideMap;
        public RelativeLayout mapRLayout;
        public MapView map;


        /**
         * Looks up every child view once, so binding does not repeat the searches for each
         * notification.
         */
        public ViewHolder(View itemView) {
            super(itemView);


            AlarmTimeTxt = (TextView) itemView.findViewById(R.id.AlarmTimeTxt);
            AlarmTypeNameTxt = (TextView) itemView.findViewById(R.id.AlarmTypeNameTxt);
            imgView = (ImageView) itemView.findViewById(R.id.imgView);
            AlarmTitleTxt = (TextView) itemView.findViewById(R.id.AlarmTitleTxt);
            AlarmContentTxt = (TextView) itemView.findViewById(R.id.AlarmContentTxt);

            lnrInfo1 = (LinearLayout) itemView.findViewById(R.id.lnrInfo1);
            info1TitleTxt = (TextView) itemView.findViewById(R.id.info1TitleTxt);
            info1ContentTxt = (TextView) itemView.findViewById(R.id.info1ContentTxt);

            lnrInfo2 = (LinearLayout) itemView.findViewById(R.id.lnrInfo2);
            info2TitleTxt = (TextView) itemView.findViewById(R.id.info2TitleTxt);
            info2ContentTxt = (TextView) itemView.findViewById(R.id.info2ContentTxt);

            lnrInfo3 = (LinearLayout) itemView.findViewById(R.id.lnrInfo3);
            info3TitleTxt = (TextView) itemView.findViewById(R.id.info3TitleTxt);
            info3ContentTxt = (TextView) itemView.findViewById(R.id.info3ContentTxt);

            HideMapbtn = (Button) itemView.findViewById(R.id.HideMapbtn);
            DisplayMapbtn = (Button) itemView.findViewById(R.id.DisplayMapbtn);
            DeleteAlarmbtn = (Button) itemView.findViewById(R.id.DeleteAlarmbtn);

            AdContent = (LinearLayout) itemView.findViewById(R.id.AdContent);

            lnrDisplayMap = (LinearLayout) itemView.findViewById(R.id.lnrDisplayMap);
            lnrHideMap = (LinearLayout) itemView.findViewById(R.id.lnrHideMap);

            lnrShowHideMap = (LinearLayout) itemView.findViewById(R.id.lnrShowHideMap);

            mapRLayout = (RelativeLayout) itemView.findViewById(R.id.mapRLayout);
            map = (MapView) itemView.findViewById(R.id.mapImageView);

            // A MapView needs its lifecycle calls forwarded by hand. onCreate and onResume are
            // called right after inflation so that getMapAsync can later hand the map to this
            // holder's onMapReady. The null check allows a row layout that has no map view.
            if (map != null) {
                map.onCreate(null);
                map.onResume();
                map.getMapAsync(this);
            }

        }

        /**
         * Applies whatever map state the holder has at that moment. Camera and marker are applied
         * only when myPosition is set, and the circle whenever circleOptions is set. It runs once
         * through getMapAsync and again from onBindViewHolder after gmap.clear(), so each call
         * adds a new marker rather than reusing the old one.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // Initializes the Maps API with the application context before the camera, marker
                // and circle factories are used on this map.
                MapsInitializer.initialize(mContext.getApplicationContext()); //initialize maps
                gmap = googleMap;

                if (myPosition != null) {
                    gmap.animateCamera(CameraUpdateFactory.newCameraPosition(myPosition));
                    if (mMarkerOptions != null) {
                        // Keeps the new marker for onViewRecycled and opens its info window at
                        // once.
                        marker = gmap.addMarker(mMarkerOptions);
                        marker.showInfoWindow();
                    }
                }

                if (circleOptions != null)
                    gmap.addCircle(circleOptions);

            } catch (Exception ex) {
                // Any failure while drawing is recorded in the local database with a fixed numeric
                // code, and the map is left as it was.
                DBAdapter pDBAdapter;
                pDBAdapter = new DBAdapter(mContext);
                pDBAdapter.open();
                pDBAdapter.addError(ex.getMessage(), 1945);
                pDBAdapter.close();
            }
        }

    }

    /**
     * Cuts a photo into the shape of the marker frame drawable. The photo is scaled to a square as
     * wide as the frame and drawn first; the frame is then drawn over it with DST_IN, which keeps
     * photo pixels only where the frame is opaque and scales their alpha by the frame's alpha. For
     * a 60 by 80 frame, the photo becomes 60 by 60 and the result is 60 by 80 with the bottom 20
     * rows transparent. On failure it returns null after logging.
     */
    public Bitmap getMaskedIMG(Bitmap face_icon) {
        Bitmap comboImage = null;
        try {
            Bitmap frame_icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_marker_img);
            // Both target dimensions use the frame's width, so the scaled photo is always square,
            // whatever the shape of the input.
            face_icon = Bitmap.createScaledBitmap(face_icon, frame_icon.getWidth(), frame_icon.getWidth(), false);

            // ARGB_8888 gives the result an alpha channel, which the DST_IN mask needs for its
            // transparent areas.
            comboImage = Bitmap.createBitmap(frame_icon.getWidth(), frame_icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImageCanvas = new Canvas(comboImage);
            Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mMarkerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            comboImageCanvas.drawBitmap(face_icon, 0, 0, null);
            comboImageCanvas.drawBitmap(frame_icon, 0, 0, mMarkerPaint);

            // reset Xfermode to default
            mMarkerPaint.setXfermode(null);
        } catch (Exception ex) {
            DBAdapter pDBAdapter;
            pDBAdapter = new DBAdapter(mContext);
            pDBAdapter.open();
            pDBAdapter.addError(ex.getMessage(), 1946);
            pDBAdapter.close();
            comboImage = null;
        }
        return comboImage;
    }

    /**
     * Runs when a row leaves the screen and its holder returns to the pool. If the map is ready,
     * it moves the camera back to the stored position and makes sure one marker sits at that
     * target. It builds default marker options from the position when binding left none.
     * Exceptions are swallowed so that recycling goes on.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {

        if (holder.gmap != null) {
            try {
                if (holder.gmap != null) {
                    holder.gmap.animateCamera(CameraUpdateFactory.newCameraPosition(holder.myPosition));

                    // Marker options are created only when none are stored, using the same marker
                    // drawable as binding.
                    if (holder.marker == null) {
                        if (holder.mMarkerOptions == null) {
                            BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker2);

                            holder.mMarkerOptions = new MarkerOptions()
                                    .position(holder.myPosition.target)
                                    .icon(mMarkerIcon);
                        }

                        holder.marker =  holder.gmap.addMarker(holder.mMarkerOptions);
                    }

                    // An existing marker is moved too, because myPosition may have been rebuilt
                    // since the marker was added.
                    holder.marker.setPosition(holder.myPosition.target);
                    holder.marker.showInfoWindow();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Fills one row from the notification at position. Because holders are reused, it first makes
     * visible every section it may hide later. It then decides each section from the data: avatar,
     * map, time, type name with three info rows, title and text, and finally the click handlers.
     * Any exception, such as a coordinate, radius or type id that is not a number, stops binding
     * at that point and is logged, leaving the row partly filled.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Nothing is bound when the list is empty.
        int cnt = mNotificationsList.size();

        try {
            if (cnt > 0) {
                final NotificationClass notification = mNotificationsList.get(position);

                try {
                    // Resets the row to its default state: map collapsed with the show button
                    // visible, and all text and info rows visible. Without this, a recycled row
                    // would keep sections hidden by an earlier notification.
                    holder.lnrShowHideMap.setVisibility(View.VISIBLE);

                    holder.mapRLayout.setVisibility(View.GONE);
                    holder.lnrDisplayMap.setVisibility(View.VISIBLE);
                    holder.lnrHideMap.setVisibility(View.GONE);

                    holder.AlarmTimeTxt.setVisibility(View.VISIBLE);

                    holder.AlarmTitleTxt.setVisibility(View.VISIBLE);
                    holder.AlarmContentTxt.setVisibility(View.VISIBLE);


                    holder.lnrInfo1.setVisibility(View.VISIBLE);
                    holder.lnrInfo2.setVisibility(View.VISIBLE);
                    holder.lnrInfo3.setVisibility(View.VISIBLE);

                } catch (Exception ex) {


                }


                // Chooses the device: DeviceID when it has non-blank text, otherwise
                // AboutDeviceID, otherwise an empty string that matches no id. The chosen value is
                // trimmed.
                String deviceID = "";

                if (notification.DeviceID != null && notification.DeviceID.trim().length() > 0)
                    deviceID = notification.DeviceID.trim();
                else {
                    if (notification.AboutDeviceID != null && notification.AboutDeviceID.trim().length() > 0)
                        deviceID = notification.AboutDeviceID.trim();
                }

                // The GlobalSession device lists are filled on first need. mDevicesIDs,
                // mDevicesNames and mDevicesPhotos are read as parallel lists that share one
                // index.
                if (((GlobalSession) mContext.getApplicationContext()).mDevicesIDs == null) {
                    StaticFunctions.FillDevices(mContext.getApplicationContext());
                }

                int Index = ((GlobalSession) mContext.getApplicationContext()).mDevicesIDs.indexOf(deviceID.trim());

                // Setting the default avatar before the lookup means a recycled row does not keep
                // the previous device's image when this device has no photo.
                holder.imgView.setImageResource(R.drawable.ic_device1);
                if (Index > -1) {
                    String imgID = ((GlobalSession) mContext.getApplicationContext()).mDevicesPhotos.get(Index);

                    // A photo id that is null, blank or the text -1 means no photo, and the
                    // default avatar stays.
                    if ((imgID != null) && (imgID.trim().length() > 0) && (!imgID.trim().equalsIgnoreCase("-1"))) {

                        StaticFunctions.LoadPhotoToIMGView(mContext, holder.imgView, imgID);

                    }
                }


                // Forces the avatar view to the default drawable's natural size, for example 96 by
                // 96 pixels if that is its size, so loaded photos take the same space. This step
                // is skipped when the constructor's measurement failed.
                if (avatarIMGHeight > 0 && avatarIMGWidth > 0) {
                    holder.imgView.getLayoutParams().height = avatarIMGHeight;
                    holder.imgView.getLayoutParams().width = avatarIMGWidth;
                }

                // This local copy records whether the map was already ready before this binding.
                GoogleMap gmap = holder.gmap;
                // The map section is used only when both coordinates are present and parse to
                // non-zero values; otherwise the show and hide buttons and the map are hidden.
                // Text that is not a number throws here and ends binding through the outer catch.
                if (notification.Latitude != null && notification.Longitude != null && notification.Latitude.trim().length() > 0 && notification.Longitude.trim().length() > 0 && Double.parseDouble(notification.Latitude) != 0 && Double.parseDouble(notification.Longitude) != 0) {
                    // Sets a camera at zoom 15 with a 30 degree tilt, centred on the
                    // notification's point. The marker below uses the same point.
                    holder.myPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(notification.Latitude), Double.parseDouble(notification.Longitude))).zoom(15).tilt(30)
                            .build();//camera position for the map

                    BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker2);

                    holder.mMarkerOptions = new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(notification.Latitude), Double.parseDouble(notification.Longitude)))
                            .icon(mMarkerIcon);

                    //Draw circle
                    holder.circleOptions = null;
                    // A zone circle is set only when Path contains a comma and Radius parses to a
                    // positive integer. Path is read as latitude then longitude: Path "52.5,13.4"
                    // with Radius "200" gives a circle centred at 52.5, 13.4 with a 200 metre
                    // radius. A Radius that is not an integer throws NumberFormatException.
                    if (((notification.Path != null) && (notification.Radius != null)) && ((notification.Path.trim().length() > 0) && (notification.Radius.trim().length() > 0))) {
                        if (notification.Path.contains(",") && (Integer.parseInt(notification.Radius) > 0)) {
                            double mLat = Double.parseDouble(notification.Path.split(",")[0]);
                            double mLon = Double.parseDouble(notification.Path.split(",")[1]);

                            holder.circleOptions = new CircleOptions()
                                    .center(new LatLng(mLat, mLon))
                                    .radius(Integer.parseInt(notification.Radius))
                                    .fillColor(0x2275c959)
                                    .strokeColor(0xff4e4e4e)
                                    .strokeWidth(2);
                        }

                    }

                    // A map that is already ready is redrawn for this notification.
                    if (gmap != null) {
                        // Clearing removes the marker and circle of the notification this holder
                        // showed before, so onMapReady can then add the new ones.
                        gmap.clear();
                        holder.onMapReady(gmap);
                    }
                } else {
                    // Without usable coordinates, both the show/hide buttons and the map container
                    // are hidden.
                    holder.lnrShowHideMap.setVisibility(View.GONE);
                    holder.mapRLayout.setVisibility(View.GONE);
                }

                // The stored time is parsed as UTC in yyyy-MM-dd HH:mm:ss format and shown in the
                // device's time zone on a 12-hour clock with English AM/PM markers; on a device
                // set to UTC, 13:05:00 shows as 01:05:00 PM. If the conversion gives empty text,
                // the raw value is shown. A missing time makes the view INVISIBLE, so it still
                // takes up its space.
                if (notification.AlarmTime != null && notification.AlarmTime.trim().length() > 0) {

                    String mAlarmDate = Utilities.getDate(notification.AlarmTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy/MM/dd hh:mm:ss a", TimeZone.getDefault(), Locale.ENGLISH);
                    if (mAlarmDate.trim().length() == 0)
                        mAlarmDate = notification.AlarmTime;

                    holder.AlarmTimeTxt.setText(mAlarmDate);
                } else
                    holder.AlarmTimeTxt.setVisibility(View.INVISIBLE);

                // AlarmTypeID selects one of five layouts. Each sets the type name and fills or
                // hides info1 with the address, info2 with the date range and info3 with a
                // type-specific value. A missing or unknown type hides only the type name.
                if (notification.AlarmTypeID != null && notification.AlarmTypeID.trim().length() > 0) {
                    int notType = Integer.parseInt(notification.AlarmTypeID);

                    if (notType == AlarmTypes.Speed.intValue()) {
                        holder.AlarmTypeNameTxt.setText(mContext.getString(R.string.SpeedAlarmTitle));

                        // The address is shown only when it has more than one character and is not
                        // an unknown-address placeholder. It is compared with both the literal
                        // text and the localized string. Otherwise the first info row is hidden.
                        if (notification.Address != null && notification.Address.trim().length() > 1 && notification.Address.trim().equalsIgnoreCase("unkown address") == false && notification.Address.trim().equalsIgnoreCase(mContext.getString(R.string.Unkown_Address)) == false) {

                            holder.info1TitleTxt.setText(mContext.getString(R.string.InAddress));
                            holder.info1ContentTxt.setText(notification.Address);
                        } else
                            holder.lnrInfo1.setVisibility(View.GONE);

                        // All five types share this date rule: StartDate alone gives After with
                        // the start, EndDate alone gives Before with the end, both give Between
                        // with start - end, and anything else hides the row. Present means longer
                        // than one character after trimming; absent means null or blank. So
                        // StartDate "x" with no EndDate matches no branch and hides the row.
                        if (notification.StartDate != null && notification.StartDate.trim().length() > 1 && ((notification.EndDate == null) || (notification.EndDate.trim().length() == 0))) {

                            holder.info2TitleTxt.setText(mContext.getString(R.string.After));
                            holder.info2ContentTxt.setText(notification.StartDate.trim());
                        } else if ((notification.StartDate == null || notification.StartDate.trim().length() == 0) && notification.EndDate != null && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Before));
                            holder.info2ContentTxt.setText(notification.EndDate.trim());
                        } else if (notification.StartDate != null && notification.EndDate != null && notification.StartDate.trim().length() > 1 && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Between));
                            holder.info2ContentTxt.setText(notification.StartDate.trim() + " - " + notification.EndDate.trim());
                        } else
                            holder.lnrInfo2.setVisibility(View.GONE);

                        // Shows the measured speed against the limit. OccurredVariable 92 and
                        // Variable 80 give 92, the unit text, the greater-than text, 80 and the
                        // unit again, all joined with spaces. Both values need more than one
                        // character, so a one-digit value hides the row.
                        if (notification.OccurredVariable != null && notification.Variable != null && notification.OccurredVariable.trim().length() > 1 && notification.Variable.trim().length() > 1) {
                            holder.info3TitleTxt.setText(mContext.getString(R.string.Speed));
                            holder.info3ContentTxt.setText(notification.OccurredVariable.trim() + " " + mContext.getString(R.string.SpeedAlarmKM) + " " + mContext.getString(R.string.SpeedAlarmGreater) + " " + notification.Variable.trim() + " " + mContext.getString(R.string.SpeedAlarmKM));
                        } else
                            holder.lnrInfo3.setVisibility(View.GONE);

                    } else if (notType == AlarmTypes.Enter_Zone.intValue()) {

                        holder.AlarmTypeNameTxt.setText(mContext.getString(R.string.EnteredZoneAlarmTitle));

                        // Applies the same address rule as the speed case, under the entered
                        // label.
                        if (notification.Address != null && notification.Address != null && notification.Address.trim().length() > 1 && notification.Address.trim().equalsIgnoreCase("unkown address") == false && notification.Address.trim().equalsIgnoreCase(mContext.getString(R.string.Unkown_Address)) == false) {
                            holder.info1TitleTxt.setText(mContext.getString(R.string.Entered));
                            holder.info1ContentTxt.setText(notification.Address);
                        } else
                            holder.lnrInfo1.setVisibility(View.GONE);

                        if (notification.StartDate != null && notification.StartDate.trim().length() > 1 && ((notification.EndDate == null) || (notification.EndDate.trim().length() == 0))) {

                            holder.info2TitleTxt.setText(mContext.getString(R.string.After));
                            holder.info2ContentTxt.setText(notification.StartDate.trim());
                        } else if ((notification.StartDate == null || notification.StartDate.trim().length() == 0) && notification.EndDate != null && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Before));
                            holder.info2ContentTxt.setText(notification.EndDate.trim());
                        } else if (notification.StartDate != null && notification.EndDate != null && notification.StartDate.trim().length() > 1 && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Between));
                            holder.info2ContentTxt.setText(notification.StartDate.trim() + " - " + notification.EndDate.trim());
                        } else
                            holder.lnrInfo2.setVisibility(View.GONE);


                        // The zone row shows the path name when it has more than one character.
                        // Leave-zone alarms use the same rule.
                        if (notification.PathName != null && notification.PathName.trim().length() > 1) {
                            holder.info3TitleTxt.setText(mContext.getString(R.string.Zone));
                            holder.info3ContentTxt.setText(notification.PathName.trim());
                        } else
                            holder.lnrInfo3.setVisibility(View.GONE);

                    } else if (notType == AlarmTypes.Leave_Zone.intValue()) {
                        // Leave-zone rows match enter-zone rows except for the type name and the
                        // left label.
                        holder.AlarmTypeNameTxt.setText(mContext.getString(R.string.LeftZoneAlarmTitle));

                        if (notification.Address != null && notification.Address.trim().length() > 1 && notification.Address.trim().equalsIgnoreCase("unkown address") == false && notification.Address.trim().equalsIgnoreCase(mContext.getString(R.string.Unkown_Address)) == false) {
                            holder.info1TitleTxt.setText(mContext.getString(R.string.Left));
                            holder.info1ContentTxt.setText(notification.Address);
                        } else
                            holder.lnrInfo1.setVisibility(View.GONE);

                        if (notification.StartDate != null && notification.StartDate.trim().length() > 1 && ((notification.EndDate == null) || (notification.EndDate.trim().length() == 0))) {

                            holder.info2TitleTxt.setText(mContext.getString(R.string.After));
                            holder.info2ContentTxt.setText(notification.StartDate.trim());
                        } else if ((notification.StartDate == null || notification.StartDate.trim().length() == 0) && notification.EndDate != null && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Before));
                            holder.info2ContentTxt.setText(notification.EndDate.trim());
                        } else if (notification.StartDate != null && notification.EndDate != null && notification.StartDate.trim().length() > 1 && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Between));
                            holder.info2ContentTxt.setText(notification.StartDate.trim() + " - " + notification.EndDate.trim());
                        } else
                            holder.lnrInfo2.setVisibility(View.GONE);


                        if (notification.PathName != null && notification.PathName.trim().length() > 1) {
                            holder.info3TitleTxt.setText(mContext.getString(R.string.Zone));
                            holder.info3ContentTxt.setText(notification.PathName.trim());
                        } else
                            holder.lnrInfo3.setVisibility(View.GONE);

                    } else if (notType == AlarmTypes.Stopped.intValue()) {
                        // Stopped rows use the in-address label and show how long the device was
                        // stopped.
                        holder.AlarmTypeNameTxt.setText(mContext.getString(R.string.StoppedAlarmTitle));

                        if (notification.Address != null && notification.Address.trim().length() > 1 && notification.Address.trim().equalsIgnoreCase("unkown address") == false && notification.Address.trim().equalsIgnoreCase(mContext.getString(R.string.Unkown_Address)) == false) {
                            holder.info1TitleTxt.setText(mContext.getString(R.string.InAddress));
                            holder.info1ContentTxt.setText(notification.Address);
                        } else
                            holder.lnrInfo1.setVisibility(View.GONE);

                        if (notification.StartDate != null && notification.StartDate.trim().length() > 1 && ((notification.EndDate == null) || (notification.EndDate.trim().length() == 0))) {

                            holder.info2TitleTxt.setText(mContext.getString(R.string.After));
                            holder.info2ContentTxt.setText(notification.StartDate.trim());
                        } else if ((notification.StartDate == null || notification.StartDate.trim().length() == 0) && notification.EndDate != null && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Before));
                            holder.info2ContentTxt.setText(notification.EndDate.trim());
                        } else if (notification.StartDate != null && notification.EndDate != null && notification.StartDate.trim().length() > 1 && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Between));
                            holder.info2ContentTxt.setText(notification.StartDate.trim() + " - " + notification.EndDate.trim());
                        } else
                            holder.lnrInfo2.setVisibility(View.GONE);


                        // The occurred value is shown as a period followed by the seconds unit
                        // text, so 120 is shown as 120 and that unit. Moved alarms use the same
                        // rule.
                        if (notification.OccurredVariable != null && notification.OccurredVariable.trim().length() > 1) {
                            holder.info3TitleTxt.setText(mContext.getString(R.string.Period));
                            holder.info3ContentTxt.setText(notification.OccurredVariable.trim() + " " + mContext.getString(R.string.Second));
                        } else
                            holder.lnrInfo3.setVisibility(View.GONE);

                    } else if (notType == AlarmTypes.Moved.intValue()) {
                        // Moved rows match stopped rows except for the type name.
                        holder.AlarmTypeNameTxt.setText(mContext.getString(R.string.MovedAlarmTitle));

                        if (notification.Address != null && notification.Address.trim().length() > 1 && notification.Address.trim().equalsIgnoreCase("unkown address") == false && notification.Address.trim().equalsIgnoreCase(mContext.getString(R.string.Unkown_Address)) == false) {
                            holder.info1TitleTxt.setText(mContext.getString(R.string.InAddress));
                            holder.info1ContentTxt.setText(notification.Address);
                        } else
                            holder.lnrInfo1.setVisibility(View.GONE);

                        if (notification.StartDate != null && notification.StartDate.trim().length() > 1 && ((notification.EndDate == null) || (notification.EndDate.trim().length() == 0))) {

                            holder.info2TitleTxt.setText(mContext.getString(R.string.After));
                            holder.info2ContentTxt.setText(notification.StartDate.trim());
                        } else if ((notification.StartDate == null || notification.StartDate.trim().length() == 0) && notification.EndDate != null && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Before));
                            holder.info2ContentTxt.setText(notification.EndDate.trim());
                        } else if (notification.StartDate != null && notification.EndDate != null && notification.StartDate.trim().length() > 1 && notification.EndDate.trim().length() > 1) {
                            holder.info2TitleTxt.setText(mContext.getString(R.string.Between));
                            holder.info2ContentTxt.setText(notification.StartDate.trim() + " - " + notification.EndDate.trim());
                        } else
                            holder.lnrInfo2.setVisibility(View.GONE);


                        if (notification.OccurredVariable != null && notification.OccurredVariable.trim().length() > 1) {
                            holder.info3TitleTxt.setText(mContext.getString(R.string.Period));
                            holder.info3ContentTxt.setText(notification.OccurredVariable.trim() + " " + mContext.getString(R.string.Second));
                        } else
                            holder.lnrInfo3.setVisibility(View.GONE);

                    } else
                        holder.AlarmTypeNameTxt.setVisibility(View.GONE);

                } else
                    holder.AlarmTypeNameTxt.setVisibility(View.GONE);

                // Notifications with an AlarmID other than blank or 0 get a title and text built
                // here from the device name and localized templates, provided the device is known.
                // Other notifications show their stored Notif_Title and Notif_Content and hide all
                // three info rows. AlarmTypeID is parsed again here, so this path also needs it to
                // be numeric.
                if ((notification.AlarmID != null && notification.AlarmID.trim().length() > 0) && (notification.AlarmID.trim().equalsIgnoreCase("0") == false)) {
                    int alarmType = Integer.parseInt(notification.AlarmTypeID.trim());

                    if (((GlobalSession) mContext.getApplicationContext()).mDevicesIDs == null)
                        StaticFunctions.FillDevices(mContext);

                    // The lookup uses the stored DeviceID as it is, without trimming and without
                    // the AboutDeviceID fallback used for the avatar.
                    if (((GlobalSession) mContext.getApplicationContext()).mDevicesIDs.indexOf(notification.DeviceID) > -1) {

                        String deviceName = "";

                        // The name is the entry of mDevicesNames at the index the id has in
                        // mDevicesIDs.
                        deviceName = ((GlobalSession) mContext.getApplicationContext()).mDevicesNames.get(((GlobalSession) mContext.getApplicationContext()).mDevicesIDs.indexOf(notification.DeviceID));

                        String mTitle = "", mContent = "";

                        // Speed, leave-zone and enter-zone texts need their variable fields to be
                        // non-blank. Otherwise title and text stay empty and both views are
                        // hidden. Stopped and moved texts need only the device name, and an
                        // unknown type leaves both empty.
                        if (alarmType == AlarmTypes.Speed.intValue()) {

                            if (notification.OccurredVariable.trim().length() > 0 && notification.Variable.trim().length() > 0) {
                                mTitle = mContext.getString(R.string.SpeedAlarmTitle);

                                mContent = deviceName + " " + mContext.getString(R.string.SpeedAlarmContent) + " " + notification.OccurredVariable + " " + mContext.getString(R.string.SpeedAlarmKM)  + " " + mContext.getString(R.string.SpeedAlarmGreater) + " " + notification.Variable + " " + mContext.getString(R.string.SpeedAlarmKM);
                            }

                        } else if (alarmType == AlarmTypes.Leave_Zone.intValue()) {
                            if (notification.PathName.trim().length() > 0) {
                                mTitle = mContext.getString(R.string.LeftZoneAlarmTitle);

                                mContent = deviceName + " " + mContext.getString(R.string.LeftZoneAlarmContent) + " " + notification.PathName;
                            }

                        } else if (alarmType == AlarmTypes.Enter_Zone.intValue()) {

                            if (notification.PathName.trim().length() > 0) {
                                mTitle = mContext.getString(R.string.EnteredZoneAlarmTitle);

                                mContent = deviceName + " " + mContext.getString(R.string.EnteredZoneAlarmContent) + " " + notification.PathName;
                            }

                        } else if (alarmType == AlarmTypes.Stopped.intValue()) {
                            mTitle = mContext.getString(R.string.StoppedAlarmTitle);

                            mContent = deviceName + " " + mContext.getString(R.string.StoppedAlarmContent);
                        } else if (alarmType == AlarmTypes.Moved.intValue()) {
                            mTitle = mContext.getString(R.string.MovedAlarmTitle);

                            mContent = deviceName + " " + mContext.getString(R.string.MovedAlarmContent);
                        }

                        // Empty results hide the views instead of leaving blank lines in the row.
                        if (mTitle.trim().length() > 0)
                            holder.AlarmTitleTxt.setText(mTitle.trim());
                        else
                            holder.AlarmTitleTxt.setVisibility(View.GONE);

                        if (mContent.trim().length() > 0)
                            holder.AlarmContentTxt.setText(mContent.trim());
                        else
                            holder.AlarmContentTxt.setVisibility(View.GONE);

                    } else {

                        // For a device that is not in the session lists, the stored title and text
                        // are used, and the info rows set above stay as they are.
                        if (notification.Notif_Title != null && notification.Notif_Title.trim().length() > 0)
                            holder.AlarmTitleTxt.setText(notification.Notif_Title);
                        else
                            holder.AlarmTitleTxt.setVisibility(View.GONE);

                        if (notification.Notif_Content != null && notification.Notif_Content.trim().length() > 0)
                            holder.AlarmContentTxt.setText(notification.Notif_Content);
                        else
                            holder.AlarmContentTxt.setVisibility(View.GONE);
                    }

                } else {
                    if (notification.Notif_Title != null && notification.Notif_Title.trim().length() > 0)
                        holder.AlarmTitleTxt.setText(notification.Notif_Title);
                    else
                        holder.AlarmTitleTxt.setVisibility(View.GONE);

                    if (notification.Notif_Content != null && notification.Notif_Content.trim().length() > 0)
                        holder.AlarmContentTxt.setText(notification.Notif_Content);
                    else
                        holder.AlarmContentTxt.setVisibility(View.GONE);

                    // Plain notifications have no alarm details, so all three info rows are
                    // hidden, whatever the type branch above set.
                    holder.lnrInfo1.setVisibility(View.GONE);
                    holder.lnrInfo2.setVisibility(View.GONE);
                    holder.lnrInfo3.setVisibility(View.GONE);

                }

                // Deletion asks for confirmation first. On OK, the entry is looked up where it now
                // is in the list and removed from it and from the database by its Id; an OK for an
                // entry already deleted does nothing. When the list becomes empty, the
                // zero-results text replaces the RecyclerView.
                holder.DeleteAlarmbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //skip the dialog if the activity is finishing
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mActivity).setMessage(R.string.Notif_Delete_Confirmation).setNegativeButton(
                                                android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                int pos = mNotificationsList.indexOf(notification);
                                                if (pos < 0)
                                                    return;   // already deleted
                                                mNotificationsList.remove(pos);
                                                notifyItemRemoved(pos);
                                                // Rows after the removed one each move up by one.
                                                // The range change asks RecyclerView to rebind them,
                                                // so their handlers refer to their current entries.
                                                notifyItemRangeChanged(pos, mNotificationsList.size());

                                                // The database row is deleted by Id only on this OK
                                                // path, after the list update. Cancel does nothing.
                                                DBAdapter pDBAdapter = new DBAdapter(mContext);
                                                pDBAdapter.open();
                                                pDBAdapter.deleteNotification(notification.Id);
                                                pDBAdapter.close();

                                                if (mNotificationsList.size() == 0) {
                                                    ZeroResultsText.setVisibility(View.VISIBLE);
                                                    recyclerView.setVisibility(View.GONE);
                                                }
                                            }
                                        }).show();
                                    }
                                }
                            });

                        } catch (Exception ex) {
                            // A failure while posting the dialog is logged with a fixed numeric
                            // code, and the row stays as it is.
                            DBAdapter pDBAdapter = new DBAdapter(mContext);
                            pDBAdapter.open();
                            pDBAdapter.addError(ex.getMessage(), 1941);
                            pDBAdapter.close();
                        }
                    }
                });


                // Collapses the map and swaps the hide button back to the show button. The
                // holder's map state is left unchanged.
                holder.HideMapbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            holder.mapRLayout.setVisibility(View.GONE);
                            holder.lnrDisplayMap.setVisibility(View.VISIBLE);
                            holder.lnrHideMap.setVisibility(View.GONE);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception ex) {
                            DBAdapter pDBAdapter = new DBAdapter(mContext);
                            pDBAdapter.open();
                            pDBAdapter.addError(ex.getMessage(), 1944);
                            pDBAdapter.close();
                        }
                    }
                });


                // Expands the map and swaps the buttons. It then rebuilds the camera position,
                // marker options and circle options from the notification on the UI thread. These
                // values are only stored in the holder; they reach the map when onMapReady or
                // onViewRecycled next reads them.
                holder.DisplayMapbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            holder.mapRLayout.setVisibility(View.VISIBLE);
                            holder.lnrDisplayMap.setVisibility(View.GONE);
                            holder.lnrHideMap.setVisibility(View.VISIBLE);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    holder.myPosition = new CameraPosition.Builder()
                                            .target(new LatLng(Double.parseDouble(notification.Latitude), Double.parseDouble(notification.Longitude))).zoom(15).tilt(30)
                                            .build();//camera position for the map

                                    BitmapDescriptor mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker2);

                                    holder.mMarkerOptions = new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(notification.Latitude), Double.parseDouble(notification.Longitude)))
                                            .icon(mMarkerIcon);

                                    //Draw circle
                                    if (((notification.Path != null) && (notification.Radius != null)) && ((notification.Path.trim().length() > 0) && (notification.Radius.trim().length() > 0))) {
                                        // Applies the same circle rule as in binding: Path must
                                        // contain a comma and Radius must parse to a positive
                                        // integer.
                                        if (notification.Path.contains(",") && (Integer.parseInt(notification.Radius) > 0)) {
                                            double mLat = Double.parseDouble(notification.Path.split(",")[0]);
                                            double mLon = Double.parseDouble(notification.Path.split(",")[1]);

                                            holder.circleOptions = new CircleOptions()
                                                    .center(new LatLng(mLat, mLon))
                                                    .radius(Integer.parseInt(notification.Radius))
                                                    .fillColor(0x2275c959)
                                                    .strokeColor(0xff4e4e4e)
                                                    .strokeWidth(2);

                                        }

                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // Logged with a fixed numeric code, like the other click handlers.
                            DBAdapter pDBAdapter = new DBAdapter(mContext);
                            pDBAdapter.open();
                            pDBAdapter.addError(ex.getMessage(), 1943);
                            pDBAdapter.close();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception in binding ends up here and is logged with a fixed numeric code.
            // Sections already set keep their values, and later ones keep the reset defaults.
            DBAdapter pDBAdapter;
            pDBAdapter = new DBAdapter(mContext);
            pDBAdapter.open();
            pDBAdapter.addError(ex.getMessage(), 1942);
            pDBAdapter.close();
        }
    }

}
