/*
 * Pairs an Android Location with an Action code and Distance, TimeDiff and Speed values.
 */
package de.welsaza.mo.pe.customClasses;

import android.location.Location;

public class LocationTemplate {

    public Location location;
    public int Action;
    public double Distance;
    public double TimeDiff;
    public double Speed;
}
