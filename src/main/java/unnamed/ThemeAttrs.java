/*
 * Holds one shared constant array of attribute resource ids. Only the reference is final, so every
 * reader sees the same elements.
 */
package unnamed;

public abstract class ThemeAttrs {

    // Styleable attribute ids.
    public static final int[] attrs = {
            16842948,
            16842987,
            16842993,
            2130969134,
            2130969135,
            2130969136,
            2130969137,
            2130969138,
            2130969340,
            2130969707,
            2130969800,
            2130969829
    };

}
