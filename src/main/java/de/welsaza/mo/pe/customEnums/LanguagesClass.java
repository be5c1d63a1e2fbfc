/*
 * Lists the selectable languages as enum constants, each built with a display string and a number
 * from 1 to 11.
 */
package de.welsaza.mo.pe.customEnums;

public enum LanguagesClass
{
	Arabic("Arabic", 1),
	English("English", 2),
    Japanese("Japanese", 3),
    Korean("Korean", 4),
    Chinese("Chinese", 5),
    German("German", 6),
    French("French", 7),
    Brazilian("Brazilian", 8),
    Spanish("Spanish", 9),
    Italian("Italian", 10),
    Malay("Malay", 11);
    
    private String stringValue;
    private int intValue;
    private LanguagesClass(String toString, int value) {
        stringValue = toString;
        intValue = value;        
    }

    /**
     * Returns the display string given to the constructor, which for every constant equals its own
     * name.
     */
    @Override
    public String toString() {
        return stringValue;
    }    
    
}
