/*
 * Plain holder that pairs a device's numeric Id with its Name.
 */
package de.welsaza.mo.pe.customClasses;

public class DeviceClass {
    public int Id;
    public String Name;
}
