/*
 * Flat holder for one notification's text, date window, device, alarm, zone and place fields.
 */
package de.welsaza.mo.pe.customClasses;

public class NotificationClass {

    /**
     * Every field is a String, including the ids, coordinates and Radius, so any numeric use needs
     * parsing first.
     */
    public String Id;
    public String Notif_Title;
    public String Notif_Content;
    public String Variable;
    public String OccurredVariable;
    public String StartDate;
    public String EndDate;
    public String DeviceID;
    public String AboutDeviceID;
    public String AboutDeviceName;
    public String AlarmName;
    public String AlarmID;
    public String AlarmTypeID;
    public String ZoneID;
    public String AlarmTime;
    public String Path;
    public String PathName;
    public String Latitude;
    public String Longitude;
    public String Radius;
    public String Address;
}
