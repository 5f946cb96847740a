/*
 * Holds one attribute's names, namespace and mutable value, and writes itself as name="value" with
 * the value escaped. Its parent is set when an element adds it, and the document is found through
 * that element.
 */
package net.telrario.office.fc.dom4j.tree;

import net.telrario.office.fc.dom4j.Attribute;
import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

/** An attribute: local and qualified name, namespace URI and value. */
public class DefaultAttribute implements Attribute {
    private final String name, qualifiedName, namespaceURI;
    private String value;
    private Element parent;

    public DefaultAttribute(String qualifiedName, String name, String namespaceURI, String value) {
        this.qualifiedName = qualifiedName;
        // With no local name given, the part after the first colon is used: w:val gives val, and a
        // name with no colon is kept whole, since indexOf returns -1.
        this.name = name == null || name.isEmpty() ? qualifiedName.substring(qualifiedName.indexOf(':') + 1) : name;
        // A null namespace is stored as "", so namespace comparisons never meet null here.
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.value = value;
    }

    public short getNodeType() { return ATTRIBUTE_NODE; }

    public String getName() { return name; }

    public String getQualifiedName() { return qualifiedName; }

    public String getNamespaceURI() { return namespaceURI; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getText() { return value; }

    public Element getParent() { return parent; }

    public void setParent(Element parent) { this.parent = parent; }

    public Document getDocument() { return parent == null ? null : parent.getDocument(); }

    public Node detach() { return this; }

    /**
     * The qualified name is written as given, with the prefix kept; only the value is escaped.
     */
    public String asXML() { return qualifiedName + "=\"" + AbstractBranch.escape(value, true) + "\""; }
}
