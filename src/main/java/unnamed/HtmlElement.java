/*
 * Builds an element view over a jsoup Element, records its tag names, and eagerly wraps its parent
 * through the owning document's cache, which in turn wraps each ancestor up to the document;
 * children and text read the jsoup element on every call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

// An element of the app's HTML tree (over a jsoup Element), with its tag and parent element.
public class HtmlElement extends HtmlNode {
    public final Element element;
    public final HtmlTag tag;
    public final HtmlElement parent;

    public HtmlElement(HtmlDocument owner, Element element) {
        super(owner, element);
        this.element = element;
        this.tag = new HtmlTag(element.tagName(), element.normalName());
        Element up = element.parent();
        this.parent = up == null || owner == null ? null : (HtmlElement) owner.wrap(up);
    }

    public List<HtmlElement> children() {
        List<HtmlElement> result = new ArrayList<>();
        // The document has no owner and serves as its own cache.
        HtmlDocument doc = owner != null ? owner : (HtmlDocument) this;
        for (Element child : element.children()) result.add((HtmlElement) doc.wrap(child));
        return result;
    }

    public String text() {
        return element.text();
    }
}
