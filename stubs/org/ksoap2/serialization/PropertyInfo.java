// This project's replacement for the ksoap2 library: one named request parameter.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    Object value;

    public void setName(String name) { this.name = name; }
    public void setValue(Object value) { this.value = value; }
    /** Kept for the callers; the wire type follows the value (byte[] is base64Binary, anything else string). */
    public void setType(Object type) {}
}
