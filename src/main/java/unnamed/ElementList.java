package unnamed;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;

/**
 * A form element (on jsoup's Element) with the controls linked to it: pendingListeners loses an
 * entry when that node is removed as a child, and entries no longer in a document are pruned on
 * normalize.
 */
public final class ElementList extends Element {
    public final ArrayList pendingListeners = new ArrayList();

    public ElementList(Tag tag, String baseUri) {
        super(tag, baseUri, null);
    }

    @Override
    protected final void removeChild(Node child) {
        super.removeChild(child);

        // drop the removed child from the tracked list
        pendingListeners.remove(child);
    }

    @Override
    public final ElementList clone() {
        // clone, cloneElement and cloneNode all go through jsoup's clone.
        return (ElementList) super.clone();
    }

    public final ElementList cloneElement() {
        return (ElementList) super.clone();
    }

    public final ElementList normalize() {
        // Prunes the controls that have left the document.
        pendingListeners.removeIf(node -> ((Node) node).ownerDocument() == null);
        return this;
    }

    public final Node normalizeNode() {
        // Delegates, so both normalize paths prune the list.
        normalize();
        return this;
    }

    public final Node cloneNode() {
        return (ElementList) super.clone();
    }
}
