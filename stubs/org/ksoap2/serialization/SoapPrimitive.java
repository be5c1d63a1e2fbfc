// This project's replacement for the ksoap2 library: a text result.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) { this.value = value; }

    @Override public String toString() { return value; }
}
