/*
 * Stand-in for ksoap2-android, which no registry here serves: a small SOAP 1.1 client
 * with only the members this app calls. Written for this project, not the library's code.
 */
package org.ksoap2;

/** One HTTP header sent with a call. */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
