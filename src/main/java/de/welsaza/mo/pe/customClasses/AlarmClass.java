/*
 * Plain holder for one alarm's display fields; the dates are strings and Speed is a float.
 */
package de.welsaza.mo.pe.customClasses;

public class AlarmClass {
    public String AlarmName;
    public String DeviceName;
    public String ZoneName;
    public String StartDate;
    public String EndDate;
    public int AlarmTypeID;
    public float Speed;
    public int AlarmID;
}
