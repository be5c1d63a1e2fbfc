// This project's replacement for the ksoap2 library: the request body element and its parameters.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace, name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) { this.namespace = namespace; this.name = name; }

    /** Appends a parameter; parameters go out in the order added. */
    public SoapObject addProperty(PropertyInfo p) { properties.add(p); return this; }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.name = name;
        p.value = value;
        return addProperty(p);
    }
}
