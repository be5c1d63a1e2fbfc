/*
 * Holder for one zone alarm entry; both the entered and left flags start false.
 */
package de.welsaza.mo.pe.customClasses;

public class DeviceZoneAlarm {

    public int ZoneID;
    public int Id;
    public String Name;
    public boolean EnteredZone = false;
    public boolean LeavedZone = false;
}
