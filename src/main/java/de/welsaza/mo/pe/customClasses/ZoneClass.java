/*
 * Holder for a zone's id, name, radius, centre text and address.
 */
package de.welsaza.mo.pe.customClasses;

public class ZoneClass {

    public int Id;
    public String Name;
    public int Radius;
    public String Center;
    public String Address;
}
