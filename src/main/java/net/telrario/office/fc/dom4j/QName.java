/*
 * Pairs a local name with a Namespace, using an empty one when none is given, and rebuilds
 * "prefix:local" on request.
 */
package net.telrario.office.fc.dom4j;

/** A name in a namespace: local name and namespace (prefix and URI). */
public class QName {
    private final String name;
    private final Namespace namespace;

    public QName(String name, Namespace namespace) {
        this.name = name;
        this.namespace = namespace == null ? new Namespace("", "") : namespace;
    }

    public static QName get(String name) {
        int colon = name.indexOf(':');
        // Only the first colon splits the name: `get("w:p")` gives local name "p", prefix "w" and
        // an empty URI. A name without a colon gets no prefix.
        return colon < 0 ? new QName(name, null) : new QName(name.substring(colon + 1), new Namespace(name.substring(0, colon), ""));
    }

    public static QName get(String localName, String prefix, String uri) {
        return new QName(localName, new Namespace(prefix, uri));
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getNamespaceURI() {
        return namespace.getURI();
    }

    public String getQualifiedName() {
        // An empty prefix yields the bare local name.
        return namespace.getPrefix().isEmpty() ? name : namespace.getPrefix() + ":" + name;
    }
}
