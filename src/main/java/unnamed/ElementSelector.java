/*
 * Finds every descendant with a tag name through jsoup and rewraps each match with its owning
 * HtmlDocument, returning the matches in document order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

// Selects elements of the app's HTML tree by tag name.
public final class ElementSelector {
    private ElementSelector() {
    }

    public static List<HtmlElement> selectByTag(HtmlElement root, String tagName) {
        // A root without an owner is the document itself.
        HtmlDocument doc = root.owner != null ? root.owner : (HtmlDocument) root;
        List<HtmlElement> result = new ArrayList<>();
        for (Element found : root.element.getElementsByTag(tagName)) result.add((HtmlElement) doc.wrap(found));
        return result;
    }
}
