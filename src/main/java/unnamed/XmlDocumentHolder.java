/*
 * Bundles a named DOM document with an identity-keyed reference map, which are fixed at
 * construction; resolver and resolved stay mutable, and resolved starts as null.
 */
package unnamed;

import java.util.IdentityHashMap;

import org.w3c.dom.Document;

public final class XmlDocumentHolder {
    public ThemeParser resolver;
    public Boolean resolved;
    public final String name;
    public final Document document;
    public final IdentityHashMap referenceMap;

    public XmlDocumentHolder(String name, Document document, IdentityHashMap referenceMap) {
        this.name = name;
        this.document = document;
        this.referenceMap = referenceMap;
    }
}
