package de.welsaza.mo.pe.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;

import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and the background tasks: the connection state, number
 * checks, time conversions and turning a view into a bitmap. None of them throws: a date that
 * cannot be read or formatted comes back as "", which the callers treat as "nothing to show"
 * (NotificationsListAdapter then shows the raw stored text instead).
 */
public class Utilities {

    /**
     * True only when the active network reports itself connected. No active network, or a network
     * that is still connecting, counts as offline.
     */
    public static boolean IsConnectedToInternet(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return false;
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the state in GlobalSession.isInternetConnected. Only a change is passed on: going
     * online sends NotifyALLInternetBack, going offline NotifyALLNoInternet, so every screen
     * listening for INTENET_STATUS_CHANGED hides or shows its banner. A null state is ignored.
     */
    public static void UpdateConnectedToInternet(Context context, Boolean isConnected) {
        if (isConnected == null)
            return;
        if (GlobalSession.isInternetConnected == isConnected)
            return;
        GlobalSession.isInternetConnected = isConnected;
        if (context == null)
            return;
        if (isConnected)
            StaticFunctions.NotifyALLInternetBack(context);
        else
            StaticFunctions.NotifyALLNoInternet(context);
    }

    /**
     * Same rule as Integer.parseInt: an optional sign and digits only, no spaces, within the int
     * range. Callers trim first where needed and then parse the same text.
     */
    public static boolean isInteger(String text) {
        if (text == null)
            return false;
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * milliSeconds is epoch milliseconds as text, shown in dateFormat in the given zone and
     * locale. Example: "0" with "dd/MM/yyyy hh:mm a" in UTC gives "01/01/1970 12:00 AM". Returns ""
     * when the text is not a number or the format is invalid.
     */
    public static String getDate(String milliSeconds, String dateFormat, TimeZone timeZone, Locale locale) {
        try {
            return UTCToLocaleDate(Long.parseLong(milliSeconds.trim()), dateFormat, timeZone, locale);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads date in inFormat in inTimeZone and writes the same moment in outFormat in outTimeZone
     * with the given locale. The input is always server text, so it is read with English names
     * (AM/PM) whatever the locale. Example: "2024-05-01 13:05:00", "yyyy-MM-dd HH:mm:ss", UTC to
     * "yyyy/MM/dd hh:mm:ss a" at UTC+2 gives "2024/05/01 03:05:00 PM". Returns "" when the text
     * does not parse.
     */
    public static String getDate(String date, String inFormat, TimeZone inTimeZone, String outFormat,
                                 TimeZone outTimeZone, Locale locale) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(inFormat, Locale.ENGLISH);
            parser.setTimeZone(inTimeZone != null ? inTimeZone : TimeZone.getDefault());
            Date mDate = parser.parse(date.trim());
            return UTCToLocaleDate(mDate.getTime(), outFormat, outTimeZone, locale);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * milliSeconds is epoch milliseconds as text, shown in dateFormat in UTC with English digits,
     * the way the server expects times (e.g. GetHistoricalPath's "yyyy/MM/dd HH:mm"). Returns ""
     * when the text is not a number.
     */
    public static String getDateUTCZone(String milliSeconds, String dateFormat) {
        return getDate(milliSeconds, dateFormat, TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
    }

    /**
     * Epoch milliseconds (a UTC moment) shown in dateFormat in the given zone and locale. A null
     * zone or locale means the device default. Returns "" for an invalid format.
     */
    public static String UTCToLocaleDate(long milliSeconds, String dateFormat, TimeZone timeZone, Locale locale) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,
                    locale != null ? locale : Locale.getDefault());
            formatter.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
            return formatter.format(new Date(milliSeconds));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Renders a view that is not attached to any window (an inflated marker layout) into a new
     * bitmap of its natural size, at most the screen size. The bitmap is at least 1x1 pixel, so a
     * view that measures empty still gives a valid marker icon.
     */
    public static Bitmap createDrawableFromView(Activity activity, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The list's items in the same order, for AlertDialog.Builder.setItems. A null list gives an
     * empty array.
     */
    public static CharSequence[] ArrayListToCharSequence(ArrayList<String> list) {
        if (list == null)
            return new CharSequence[0];
        return list.toArray(new CharSequence[list.size()]);
    }
}
