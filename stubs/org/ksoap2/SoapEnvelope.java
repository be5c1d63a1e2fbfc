// This project's replacement for the ksoap2 library (SOAP 1.1 client), holding only what the app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/** An envelope the transport can write out and fill from the reply. Only SOAP 1.1 exists here. */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The whole request envelope as XML text. */
    public abstract String toXml() throws IOException;

    /** Reads the reply envelope; throws when it holds no readable result. */
    public abstract void parse(InputStream in) throws IOException;
}
