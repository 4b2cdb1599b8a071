/*
 * Stand-in for ksoap2-android, which no registry here serves: a small SOAP 1.1 client
 * with only the members this app calls. Written for this project, not the library's code.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A SOAP 1.1 envelope: writes bodyOut as the request, reads the response body into bodyIn. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public String encodingStyle;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The method element in its namespace, each property a child element. */
    public byte[] createRequestData() {
        SoapObject method = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(method.getPropertyAsString(i)))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(method.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the body's first element into bodyIn; a Fault is thrown as SoapFault. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, "utf-8");
        while (!(parser.next() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("no soap Body");
        }
        parser.nextTag();
        SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
        Map<String, String> fault = new HashMap<String, String>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = parser.nextText();
            result.addProperty(name, text);
            fault.put(name, text);
        }
        if ("Fault".equals(result.getName()))
            throw new SoapFault(fault.get("faultcode"), fault.get("faultstring"));
        bodyIn = result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
