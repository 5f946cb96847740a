/*
 * Keeps the ordered child nodes and the parent link shared by elements and documents. addNode
 * detaches a node from an earlier element parent, appends it and links it back to this branch, and
 * remove and detach undo the link. A static helper escapes markup characters for the serialisers.
 */
package net.telrario.office.fc.dom4j.tree;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.fc.dom4j.Branch;
import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

/** Child nodes and their handling, shared by elements and documents. */
public abstract class AbstractBranch implements Branch {
    /**
     * This is the live list that content() returns; editing it directly skips the parent
     * bookkeeping done by addNode and remove.
     */
    protected final List<Node> content = new ArrayList<>();
    protected Element parent;

    public int nodeCount() {
        return content.size();
    }

    public Node node(int index) {
        return content.get(index);
    }

    public List<Node> content() {
        return content;
    }

    public void add(Element element) {
        addNode(element);
    }

    public void addNode(Node node) {
        if (node.getParent() != null) node.detach();
        content.add(node);
        // Only an element becomes a parent, so children of a document keep a null parent and are
        // reached from below through the document field set on the next line.
        node.setParent(this instanceof Element ? (Element) this : null);
        if (node instanceof DefaultElement && this instanceof Document) ((DefaultElement) node).document = (Document) this;
    }

    public boolean remove(Element element) {
        return remove((Node) element);
    }

    public boolean remove(Node node) {
        // Removes the first entry that equals the node; the parent is cleared only when something
        // was actually removed.
        boolean removed = content.remove(node);
        if (removed) node.setParent(null);
        return removed;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public Node detach() {
        if (parent != null) parent.remove(this);
        parent = null;
        return this;
    }

    /**
     * Replaces <, > and & every time, and the double quote only when attribute is true;
     * apostrophes pass through. For a<"b", text gives a&lt;"b" while an attribute gives
     * a&lt;&quot;b&quot;. A null text throws.
     */
    static String escape(String text, boolean attribute) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
