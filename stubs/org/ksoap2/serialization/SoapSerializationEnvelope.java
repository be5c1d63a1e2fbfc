// This project's replacement for the ksoap2 library: writes the request as SOAP 1.1 and reads one text result.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Every caller sets it: parameters go unprefixed in the body element's namespace. */
    public boolean dotNet;
    boolean base64;
    private SoapObject bodyOut;
    private Object response;

    /**
     * The version is ignored and the envelope is always written as SOAP 1.1, unlike ksoap2, which
     * picks the envelope and encoding namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {}

    public void setOutputSoapObject(SoapObject soapObject) { bodyOut = soapObject; }

    /** The reply's result as a SoapPrimitive, or null before a successful call. */
    public Object getResponse() { return response; }

    @Override public String toXml() throws IOException {
        StringBuilder b = new StringBuilder("<v:Envelope xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"")
                .append(ENV).append("\"><v:Header /><v:Body>");
        b.append('<').append(bodyOut.name).append(" xmlns=\"").append(esc(bodyOut.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (PropertyInfo p : bodyOut.properties) {
            b.append('<').append(p.name);
            if (p.value == null) { b.append(" i:null=\"true\" />"); continue; }
            if (p.value instanceof byte[]) {
                if (!base64) throw new IOException("Cannot serialize byte[] " + p.name + ": MarshalBase64 not registered");
                b.append(" i:type=\"d:base64Binary\">").append(Base64.getEncoder().encodeToString((byte[]) p.value));
            } else {
                b.append(" i:type=\"d:string\">").append(esc(p.value.toString()));
            }
            b.append("</").append(p.name).append('>');
        }
        return b.append("</").append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Body's first element's first child element's text becomes the response. */
    @Override public void parse(InputStream in) throws IOException {
        response = null;
        try {
            XmlPullParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, null);
            int e;
            while ((e = p.next()) != XmlPullParser.END_DOCUMENT)
                if (e == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) break;
            if (e != XmlPullParser.START_TAG) throw new IOException("no SOAP Body in the reply");
            if (p.nextTag() != XmlPullParser.START_TAG) throw new IOException("empty SOAP Body");
            // A fault throws a plain IOException here, carrying only the faultstring. ksoap2
            // instead keeps it as a SoapFault, which is itself an IOException, and throws it from
            // getResponse.
            if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace())) {
                String msg = "";
                while (p.next() != XmlPullParser.END_DOCUMENT)
                    if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) { msg = p.nextText(); break; }
                throw new IOException("SOAP Fault: " + msg);
            }
            if (p.nextTag() != XmlPullParser.START_TAG) throw new IOException("no result element in " + p.getName());
            String name = p.getName();
            if ("true".equals(p.getAttributeValue(XSI, "nil"))) throw new IOException("nil result " + name);
            StringBuilder text = new StringBuilder();
            // A nested element in the result throws here, whereas ksoap2 builds a SoapObject for a
            // complex result.
            while ((e = p.next()) != XmlPullParser.END_TAG) {
                if (e == XmlPullParser.TEXT) text.append(p.getText());
                else throw new IOException("result " + name + " is not plain text");
            }
            if (text.length() == 0) throw new IOException("empty result " + name);
            response = new SoapPrimitive(text.toString());
        } catch (XmlPullParserException x) {
            throw new IOException("bad SOAP reply: " + x.getMessage(), x);
        }
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
