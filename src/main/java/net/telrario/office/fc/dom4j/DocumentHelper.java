/*
 * Static factory for the engine's XML tree: empty documents, elements built from a plain or
 * namespaced name, and documents parsed from a string.
 */
package net.telrario.office.fc.dom4j;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.dom4j.tree.DefaultDocument;
import net.telrario.office.fc.dom4j.tree.DefaultElement;

/** Creates documents and elements, and parses XML text. */
public final class DocumentHelper {
    private DocumentHelper() {
    }

    public static Document createDocument() {
        return new DefaultDocument();
    }

    public static Element createElement(String name) {
        // An element made from a plain name has no namespace URI.
        return new DefaultElement(name, null);
    }

    public static Element createElement(QName name) {
        return new DefaultElement(name.getQualifiedName(), name.getNamespaceURI());
    }

    public static Document parseText(String text) throws DocumentException {
        // The string is encoded to UTF-8 bytes and parsed by a new SAXReader with its defaults.
        // That means no element or text limit, and external entities resolved to empty input.
        try (SAXReader reader = new SAXReader()) {
            return reader.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
