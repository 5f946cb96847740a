/*
 * Runs a jsoup CSS query under a given element and returns the matches as the document's cached
 * views, in jsoup's result order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

// CSS selection over the app's HTML tree (jsoup's selector engine).
public final class HtmlSelector {
    private HtmlSelector() {
    }

    public static List<HtmlElement> select(HtmlElement root, String query) {
        // A root with no owner is the document itself.
        HtmlDocument doc = root.owner != null ? root.owner : (HtmlDocument) root;
        List<HtmlElement> result = new ArrayList<>();
        for (Element found : root.element.select(query)) result.add((HtmlElement) doc.wrap(found));
        return result;
    }
}
