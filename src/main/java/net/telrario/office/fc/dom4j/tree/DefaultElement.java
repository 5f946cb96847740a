/*
 * Builds and queries an element with its attributes, namespace declarations and ordered children,
 * and writes it back as XML. Namespaces resolve lazily: an element created without a URI looks up
 * its prefix on itself and then on each ancestor. Text added in a row merges into one text node,
 * and the document is reached through the topmost element.
 */
package net.telrario.office.fc.dom4j.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrario.office.fc.dom4j.Attribute;
import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;
import net.telrario.office.fc.dom4j.QName;

/** An element of the tree that the readers build. */
public class DefaultElement extends AbstractBranch implements Element {
    private final String qualifiedName;
    private final String name;
    /**
     * Null means the URI is resolved from the prefix each time it is asked for.
     */
    private String namespaceURI;
    private final List<Attribute> attributes = new ArrayList<>(2);
    /**
     * Created on first declaration; the LinkedHashMap keeps declaration order for asXML.
     */
    private Map<String, String> declaredNamespaces;
    /**
     * Set only when this element is added straight to a document; descendants find it by climbing
     * to the top element.
     */
    Document document;

    public DefaultElement(String qualifiedName, String namespaceURI) {
        this.qualifiedName = qualifiedName;
        this.name = qualifiedName.substring(qualifiedName.indexOf(':') + 1);
        this.namespaceURI = namespaceURI;
    }

    /** Declares a namespace on this element, as xmlns does. */
    public void declareNamespace(String prefix, String uri) {
        if (declaredNamespaces == null) declaredNamespaces = new LinkedHashMap<>();
        declaredNamespaces.put(prefix == null ? "" : prefix, uri);
    }

    public String getNamespaceForPrefix(String prefix) {
        String key = prefix == null ? "" : prefix;
        // The nearest declaration wins: a child w:p under a root declaring w gets the root's URI
        // unless w:p redeclares it. Every ancestor must be a DefaultElement, or the cast fails.
        for (Element e = this; e != null; e = e.getParent()) {
            Map<String, String> ns = ((DefaultElement) e).declaredNamespaces;
            if (ns != null && ns.containsKey(key)) return ns.get(key);
        }
        return null;
    }

    public short getNodeType() { return ELEMENT_NODE; }

    public String getName() { return name; }

    public String getQualifiedName() { return qualifiedName; }

    public String getNamespacePrefix() {
        int colon = qualifiedName.indexOf(':');
        // w:p gives w; p gives "".
        return colon < 0 ? "" : qualifiedName.substring(0, colon);
    }

    public String getNamespaceURI() {
        if (namespaceURI == null) {
            String uri = getNamespaceForPrefix(getNamespacePrefix());
            // An undeclared prefix yields "" rather than null.
            return uri == null ? "" : uri;
        }
        return namespaceURI;
    }

    public Document getDocument() {
        Element root = this;
        while (root.getParent() != null) root = root.getParent();
        // A tree that was never attached to a document returns null.
        return root instanceof DefaultElement ? ((DefaultElement) root).document : null;
    }

    private boolean named(Node node, String n) {
        // Either the local or the qualified name matches, so p finds w:p in any namespace.
        return node instanceof Element && (n.equals(node.getName()) || n.equals(((Element) node).getQualifiedName()));
    }

    public Element element(String n) {
        for (Node node : content) if (named(node, n)) return (Element) node;
        return null;
    }

    public List<Element> elements() {
        // A new list each call, so changing it leaves the children as they are; elementIterator
        // walks the same kind of snapshot.
        List<Element> list = new ArrayList<>();
        for (Node node : content) if (node instanceof Element) list.add((Element) node);
        return list;
    }

    public List<Element> elements(String n) {
        List<Element> list = new ArrayList<>();
        for (Node node : content) if (named(node, n)) list.add((Element) node);
        return list;
    }

    public Iterator<Element> elementIterator() {
        return elements().iterator();
    }

    public int attributeCount() { return attributes.size(); }

    public Attribute attribute(int index) { return attributes.get(index); }

    public Attribute attribute(String n) {
        // The first attribute whose local or qualified name equals n.
        for (Attribute a : attributes) if (n.equals(a.getName()) || n.equals(a.getQualifiedName())) return a;
        return null;
    }

    /**
     * The live list, so changes here act on the element directly.
     */
    public List<Attribute> attributes() { return attributes; }

    public String attributeValue(String n) {
        Attribute a = attribute(n);
        return a == null ? null : a.getValue();
    }

    public String attributeValue(String n, String defaultValue) {
        String v = attributeValue(n);
        return v == null ? defaultValue : v;
    }

    public Element addAttribute(String n, String value) {
        Attribute a = attribute(n);
        // A null value removes any matching attribute; otherwise an existing one is updated in
        // place and a missing one is added. The element is returned for chaining.
        if (value == null) {
            if (a != null) attributes.remove(a);
        } else if (a != null) {
            a.setValue(value);
        } else {
            // The new attribute takes n as its qualified name, the part after the colon as its
            // local name, and "" as its namespace.
            addAttribute(new DefaultAttribute(n, null, null, value));
        }
        return this;
    }

    public void addAttribute(Attribute attribute) {
        // No check for an existing attribute of the same name, so duplicates can be added this
        // way.
        attribute.setParent(this);
        attributes.add(attribute);
    }

    public String attributeValue(QName q) {
        for (Attribute a : attributes) {
            // An empty namespace in q matches an attribute in any namespace; otherwise the URIs
            // must be equal as well as the local names.
            if (q.getName().equals(a.getName()) && (q.getNamespaceURI().isEmpty() || q.getNamespaceURI().equals(a.getNamespaceURI()))) return a.getValue();
        }
        return null;
    }

    public Element addAttribute(QName q, String value) {
        Attribute a = null;
        for (Attribute e : attributes) {
            String ns = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
            // Unlike attributeValue(QName), this needs the exact namespace, and with no break the
            // last match in the list is the one used.
            if (q.getName().equals(e.getName()) && q.getNamespaceURI().equals(ns)) a = e;
        }
        if (value == null) {
            if (a != null) attributes.remove(a);
        } else if (a != null) {
            a.setValue(value);
        } else {
            addAttribute(new DefaultAttribute(q.getQualifiedName(), q.getName(), q.getNamespaceURI(), value));
        }
        return this;
    }

    public Element addElement(String n) {
        // Created without a URI, so the child's prefix resolves through this element and its
        // ancestors.
        DefaultElement child = new DefaultElement(n, null);
        add(child);
        return child;
    }

    public Element addText(String text) {
        Node last = content.isEmpty() ? null : content.get(content.size() - 1);
        // Appending to a trailing text node keeps consecutive text as one node: addText("a") then
        // addText("b") leaves a single node holding ab.
        if (last instanceof DefaultText) ((DefaultText) last).append(text.toCharArray(), 0, text.length());
        else addNode(new DefaultText(text));
        return this;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        // Only direct text children count: for <a>x<b>y</b>z</a>, a gives xz.
        for (Node node : content) if (node instanceof DefaultText) sb.append(node.getText());
        return sb.toString();
    }

    public String getTextTrim() {
        return getText().trim();
    }

    public String getStringValue() {
        StringBuilder sb = new StringBuilder();
        for (Node node : content) {
            // Descendants are included recursively, so the same <a>x<b>y</b>z</a> gives xyz.
            if (node instanceof DefaultText) sb.append(node.getText());
            else if (node instanceof Element) sb.append(((Element) node).getStringValue());
        }
        return sb.toString();
    }

    public String asXML() {
        StringBuilder sb = new StringBuilder("<").append(qualifiedName);
        if (declaredNamespaces != null) {
            for (Map.Entry<String, String> ns : declaredNamespaces.entrySet()) {
                // Declarations come first in declaration order, a "" prefix being written as a
                // plain xmlns: declaring w as u on an empty w:p gives <w:p xmlns:w="u"/>.
                sb.append(ns.getKey().isEmpty() ? " xmlns" : " xmlns:" + ns.getKey()).append("=\"").append(escape(ns.getValue(), true)).append('"');
            }
        }
        for (Attribute a : attributes) sb.append(' ').append(a.asXML());
        // An element with no children closes itself, even if it has attributes.
        if (content.isEmpty()) return sb.append("/>").toString();
        sb.append('>');
        for (Node node : content) sb.append(node.asXML());
        return sb.append("</").append(qualifiedName).append('>').toString();
    }

    @Override
    public String toString() {
        return "Element <" + qualifiedName + ">";
    }
}
