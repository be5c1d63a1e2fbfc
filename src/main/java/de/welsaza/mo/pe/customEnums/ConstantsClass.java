/*
 * Holds two fixed strings that name a location receiver and a location message.
 */
package de.welsaza.mo.pe.customEnums;

public class ConstantsClass {
	
	public static final String location_receiver = "de.welsaza.mo.pe.HomeActivity";
	public static final String location_message = "de.welsaza.mo.pe.NewLocation";
	
}
