/*
 * Wraps the top-level nodes and the encoding named in the XML declaration. The root is the first
 * element among the children, and serialising writes the declaration followed by each child, with
 * no line break between them.
 */
package net.telrario.office.fc.dom4j.tree;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

/** A document: its root element and declared encoding. */
public class DefaultDocument extends AbstractBranch implements Document {
    private String encoding = "UTF-8";

    public Element getRootElement() {
        // Any non-element nodes placed before the root are skipped; null means no element has been
        // added yet.
        for (Node node : content) if (node instanceof Element) return (Element) node;
        return null;
    }

    public void setRootElement(Element root) {
        Element old = getRootElement();
        if (old != null) remove(old);
        // add passes through addNode, which also gives the new root a reference to this document.
        add(root);
    }

    public Element addElement(String name) {
        // The null namespace makes the element resolve its URI later from its prefix.
        DefaultElement element = new DefaultElement(name, null);
        add(element);
        return element;
    }

    public String getXMLEncoding() { return encoding; }

    public void setXMLEncoding(String encoding) { this.encoding = encoding; }

    public short getNodeType() { return DOCUMENT_NODE; }

    public String getName() { return null; }

    /**
     * Text of the root and all its descendants, or "" when there is no root.
     */
    public String getText() {
        Element root = getRootElement();
        return root == null ? "" : root.getStringValue();
    }

    public Document getDocument() { return this; }

    public String asXML() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
        for (Node node : content) sb.append(node.asXML());
        return sb.toString();
    }
}
