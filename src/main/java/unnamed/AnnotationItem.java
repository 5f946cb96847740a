/*
 * Holds an item's fixed option list with mutable values, flags, style, mode and corner; a new item
 * starts with empty values, unknown mode and top-right position.
 */
package unnamed;

import java.util.List;

public final class AnnotationItem extends ItemBase
{
    public final List options;
    public List values;
    public boolean flagged;
    public boolean locked;
    public ItemStyle style;
    public ItemMode mode;
    public Corner position;
    
    public AnnotationItem(final String s, final List options) {
        super(s);
        this.options = options;
        this.values = ClientConfig.EMPTY_LIST;
        this.mode = ItemMode.UNKNOWN;
        this.position = Corner.TOP_RIGHT;
    }
    
    /**
     * The item already is an ItemBase, so it returns itself.
     */
    @Override
    public final ItemBase toBase() {
        return this;
    }
}
