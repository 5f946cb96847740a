/*
 * Roots the app's HTML tree in a jsoup Document and maps each jsoup node, by identity, to one
 * view, so repeated wraps return the same object; elements get HtmlElement views, other nodes
 * plain HtmlNode.
 */
package unnamed;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

// A parsed HTML document (over a jsoup Document); hands out one view per node.
public class HtmlDocument extends HtmlElement {
    public final Document document;
    private final Map<Node, HtmlNode> views = new IdentityHashMap<>();

    public HtmlDocument(Document document) {
        super(null, document);
        this.document = document;
        // Registering itself first makes wrap(document) return this, which also ends the parent
        // walk in HtmlElement.
        views.put(document, this);
    }

    public HtmlNode wrap(Node node) {
        HtmlNode view = views.get(node);
        if (view == null) {
            view = node instanceof Element ? new HtmlElement(this, (Element) node) : new HtmlNode(this, node);
            views.put(node, view);
        }
        return view;
    }

    public HtmlElement root() {
        return this;
    }
}
