/*
 * Holds a namespace prefix and URI. A null for either becomes an empty string, so neither getter
 * returns null.
 */
package net.telrario.office.fc.dom4j;

/** A namespace: its prefix and URI. */
public class Namespace {
    private final String prefix;
    private final String uri;

    public Namespace(String prefix, String uri) {
        this.prefix = prefix == null ? "" : prefix;
        this.uri = uri == null ? "" : uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }
}
