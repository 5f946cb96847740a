package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * pendingListeners loses an entry when that node is removed as a child, and entries matching the
 * predicate are pruned on normalize.
 */
public final class ElementList extends ElementBase {
    public final ArrayList pendingListeners = new ArrayList();

    static {
        String[] shared = StringBuilderPool.sharedStrings;
        String attrs = StringBuilderPool.join(", ", Arrays.asList(StaticNames.values));
        char[] chars = CharRegistry.chars;
        CharRegistry.register(attrs, MiscUtils.resolveQueryMode() == 2);
    }

    public ElementList(ElementTag tag, BaseUriRef baseUri) {
        super(tag, null, baseUri);
    }

    @Override
    public final void onChildRemoved(HtmlNode child) {
        super.onChildRemoved(child);

        // drop the removed child from the tracked list
        pendingListeners.remove(child);
    }

    @Override
    public final Object clone() {
        // clone, cloneElement and cloneNode all go through super.cloneElement.
        return (ElementList) super.cloneElement();
    }

    @Override
    public final ElementBase cloneElement() {
        return (ElementList) super.cloneElement();
    }

    @Override
    public final ElementBase normalize() {
        // Prunes matching entries before the superclass normalizes.
        MatchPredicate predicate = new MatchPredicate((byte) 5, this);
        pendingListeners.removeIf(predicate);
        super.normalize();
        return this;
    }

    @Override
    public final HtmlNode normalizeNode() {
        // Delegates, so both normalize paths prune the list.
        normalize();
        return this;
    }

    @Override
    public final HtmlNode cloneNode() {
        return (ElementList) super.cloneElement();
    }
}
