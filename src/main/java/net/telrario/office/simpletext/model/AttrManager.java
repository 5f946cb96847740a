/*
 * Reads and writes attribute ids in IAttributeSet maps and turns unset values into defaults.
 * Integer.MIN_VALUE serves as the "not set" marker throughout. Flags are stored as 1 or 0, and a
 * flag counts as set only when its value is 1.
 */
package net.telrario.office.simpletext.model;

import java.util.HashMap;

/** Reads and writes the character and paragraph attributes of the text model. */
public class AttrManager {
    /**
     * Attribute ids, used as keys in each AttributeSet.
     */
    public static final short FONT_SIZE = 1, FONT_BOLD = 2, FONT_ITALIC = 3, FONT_UNDERLINE = 4,
            FONT_COLOR = 5, FONT_STRIKE = 6, PARA_ALIGN = 10, PARA_RTL = 11, PARA_SPACE_BEFORE = 12,
            PARA_SPACE_AFTER = 13, PARA_INDENT_LEFT = 14, PARA_LEVEL = 15, PARA_PAGE_BREAK = 16;
    private static final AttrManager kit = new AttrManager();

    public static AttrManager instance() {
        return kit;
    }

    /** An attribute set backed by a map. */
    public static class AttributeSet implements IAttributeSet {
        /**
         * Starts small, since most runs and paragraphs carry only a few attributes.
         */
        private final HashMap<Short, Integer> values = new HashMap<>(4);

        public void setAttribute(short id, int value) {
            values.put(id, value);
        }

        public int getAttribute(short id) {
            Integer value = values.get(id);
            // Integer.MIN_VALUE marks an attribute that was never set.
            return value == null ? Integer.MIN_VALUE : value;
        }
    }

    /**
     * A null set and an unset attribute both give the default. A stored Integer.MIN_VALUE is also
     * read as unset.
     */
    private static int get(IAttributeSet attr, short id, int def) {
        int v = attr == null ? Integer.MIN_VALUE : attr.getAttribute(id);
        return v == Integer.MIN_VALUE ? def : v;
    }

    public void setParaRightToLeft(IAttributeSet attr, boolean rtl) {
        attr.setAttribute(PARA_RTL, rtl ? 1 : 0);
    }

    public boolean isParaRightToLeft(IAttributeSet attr) {
        // Only the value 1 counts as true, so a stored 2 reads as false.
        return get(attr, PARA_RTL, 0) == 1;
    }

    /** 0 left, 1 centre, 2 right, 3 justified. */
    public void setParaHorizontalAlign(IAttributeSet attr, int align) {
        attr.setAttribute(PARA_ALIGN, align);
    }

    public int getParaHorizontalAlign(IAttributeSet attr) {
        return get(attr, PARA_ALIGN, 0);
    }

    /** Font size in points; 11 when unset. */
    public int getFontSize(IAttributeSet attr) {
        // With no size set, 11 is returned.
        return get(attr, FONT_SIZE, 11);
    }

    public boolean isBold(IAttributeSet attr) {
        return get(attr, FONT_BOLD, 0) == 1;
    }

    public boolean isItalic(IAttributeSet attr) {
        return get(attr, FONT_ITALIC, 0) == 1;
    }

    public boolean isUnderline(IAttributeSet attr) {
        return get(attr, FONT_UNDERLINE, 0) == 1;
    }

    public boolean isStrike(IAttributeSet attr) {
        return get(attr, FONT_STRIKE, 0) == 1;
    }

    /** ARGB colour; black when unset. */
    public int getFontColor(IAttributeSet attr) {
        return get(attr, FONT_COLOR, 0xFF000000);
    }

    /**
     * Any attribute id; gives 0 when unset.
     */
    public int getParaValue(IAttributeSet attr, short id) {
        return get(attr, id, 0);
    }
}
