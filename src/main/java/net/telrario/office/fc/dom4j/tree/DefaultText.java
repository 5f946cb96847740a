/*
 * A text node whose characters sit in a growable buffer, so its parent element can append more
 * text in place. Its document comes through the parent, and it serialises with markup characters
 * escaped but quotes left as they are.
 */
package net.telrario.office.fc.dom4j.tree;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

/** A text node. */
public class DefaultText implements Node {
    private final StringBuilder text;
    private Element parent;

    public DefaultText(String text) {
        this.text = new StringBuilder(text);
    }

    /**
     * Package-private; DefaultElement.addText uses it to extend the last text node instead of
     * adding a new one.
     */
    void append(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public short getNodeType() { return TEXT_NODE; }

    public String getName() { return null; }

    /**
     * Returns a fresh copy of the buffer, so later appends leave earlier results unchanged.
     */
    public String getText() { return text.toString(); }

    public Element getParent() { return parent; }

    public void setParent(Element parent) { this.parent = parent; }

    public Document getDocument() { return parent == null ? null : parent.getDocument(); }

    public Node detach() {
        if (parent != null) parent.remove(this);
        parent = null;
        return this;
    }

    public String asXML() { return AbstractBranch.escape(text.toString(), false); }
}
