/*
 * Holds a latitude and longitude as strings rather than numbers.
 */
package de.welsaza.mo.pe.customClasses;

public class LocationClass {

    public String lat;
    public String lon;
}
