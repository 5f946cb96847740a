package unnamed;

import org.jsoup.nodes.Node;

// A node of the app's HTML tree: a view over a jsoup node, one view per node within its document.
public class HtmlNode {
    public final Node node;
    public final HtmlDocument owner;

    public HtmlNode(HtmlDocument owner, Node node) {
        this.owner = owner;
        this.node = node;
    }

    public int attributeCount() {
        return node.attributesSize();
    }

    public boolean hasAttribute(String name) {
        return node.hasAttr(name);
    }

    public String attribute(String name) {
        return node.attr(name);
    }

    public boolean hasAttr(String name) {
        return node.hasAttr(name);
    }

    public String attr(String name) {
        return node.attr(name);
    }

    public int childNodeSize() {
        return node.childNodeSize();
    }

    public String outerHtml() {
        return node.outerHtml();
    }
}
