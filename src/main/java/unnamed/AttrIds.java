/*
 * Holds six public constant int arrays and nothing else. The class is abstract, so it is used only
 * through these static fields, and the values in each array run in ascending order.
 */
package unnamed;

public abstract class AttrIds {

    public static final int[] stateAttrs = {
            16843173,
            16843551,
            16844359,
            2130968629,
            2130969327
    };

    /**
     * Eight consecutive values, 2130969190 through 2130969197; the last two are repeated in
     * tintAttrs.
     */
    public static final int[] layoutAttrs = {
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197
    };

    public static final int[] colorAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969188,
            2130969198,
            2130969199,
            2130969200,
            2130970097
    };

    /**
     * Every entry is shared with another array: 2130969196 and 2130969197 with layoutAttrs, and
     * 2130969199 with colorAttrs.
     */
    public static final int[] tintAttrs = {
            2130969196,
            2130969197,
            2130969199
    };

    public static final int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * 16843173 is also the first entry of stateAttrs.
     */
    public static final int[] iconAttrs = {
            16843173,
            16844052
    };

}
