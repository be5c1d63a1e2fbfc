package de.welsaza.mo.pe.globalClasses;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

/**
 * Defines app-wide constants and utilities
 */
public final class MovingStatusConstants {

    // Private constructor ensures that no instances of Constants are created
    private MovingStatusConstants() {}

    // The package name for this application.
    public static final String PACKAGE_NAME = "de.welsaza.mo.pe";

    // Detection interval in milliseconds.
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 0;

    // Shared Preferences (SP) key names and file names.
    public static final String SHARED_PREFERENCES_NAME =
            PACKAGE_NAME + ".SHARED_PREFERENCES";
    public static final String ACTIVITY_UPDATES_REQUESTED_KEY =
            PACKAGE_NAME + ".ACTIVITY_UPDATES_REQUESTED";

    // Key names for extended data in an Intent (or Bundle, etc.).
    public static final String BROADCAST_ACTION = PACKAGE_NAME + ".BROADCAST_ACTION";
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";
    public static final String DETECTED_ACTIVITIES = PACKAGE_NAME + ".DETECTED_ACTIVITIES";

    // The detected activity types that are monitored
    protected static final int [] MONITORED_ACTIVITIES = {
        DetectedActivity.STILL,
        DetectedActivity.ON_FOOT,
        DetectedActivity.WALKING,
        DetectedActivity.RUNNING,
        DetectedActivity.ON_BICYCLE,
        DetectedActivity.IN_VEHICLE,
        DetectedActivity.TILTING,
        DetectedActivity.UNKNOWN
    };

    /**
     * Returns a human readable String corresponding to a detected activity type.
     */
    public static String getActivityString(Context context, int detectedActivityType) {
        context.getResources();
        String sActivityText = "";
        switch(detectedActivityType) {
            case DetectedActivity.ON_BICYCLE:
                sActivityText = "ON_BICYCLE : " ;
                break;
            case DetectedActivity.ON_FOOT:
                sActivityText = "ON_FOOT : " ;
                break;
            case DetectedActivity.IN_VEHICLE:
                sActivityText = "In_Vehicle : " ;
                break;
            case DetectedActivity.RUNNING:
                sActivityText = "RUNNING : " ;
                break;
            case DetectedActivity.STILL:
                sActivityText = "STILL : " ;
                break;
            case DetectedActivity.TILTING:
                sActivityText = "TILTING : " ;
                break;
            case DetectedActivity.WALKING:
                sActivityText = "WALKING : " ;
                break;
            case DetectedActivity.UNKNOWN:
                sActivityText = "UNKNOWN : " ;
                break;
            default:
                sActivityText = detectedActivityType + " : " ;
                break;
        }

        return sActivityText;
    }
}
