/*
 * Mutable holder for an alarm's zone centre, radius, date window and speed, with AlarmOccured
 * starting at 0.
 */
package de.welsaza.mo.pe.customClasses;

public class AlarmTemplate {

    public int AlarmOccured = 0;
    public int AlarmID;
    public int AlarmTypeID;
    public float ZoneLat;
    public float ZoneLong;
    public int ZoneRadius;
    public String StartDate;
    public String EndDate;
    public float Speed;
}
