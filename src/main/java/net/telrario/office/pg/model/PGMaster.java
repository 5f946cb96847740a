/*
 * Holds a slide master's theme: colours looked up by name, four font names (major and minor, Latin
 * and complex script), and outer shadow styles stored by integer index. Lookups return null when
 * nothing was stored.
 */
package net.telrario.office.pg.model;

import java.util.HashMap;
import java.util.Map;

/** A slide master's theme: named colours, major and minor fonts, and outer shadow styles. */
public class PGMaster {
    /** An outer shadow: colour (or the placeholder's colour with an alpha), offset and blur. */
    public static final class OuterShadowStyle {
        /**
         * May be null; the placeholderColor flag and alpha carry the colour when it is taken from
         * the placeholder.
         */
        public final Integer color;
        public final float dx, dy, blur;
        public final boolean placeholderColor;
        public final int alpha;

        public OuterShadowStyle(Integer color, float dx, float dy, float blur, boolean placeholderColor, int alpha) {
            this.color = color;
            this.dx = dx;
            this.dy = dy;
            this.blur = blur;
            this.placeholderColor = placeholderColor;
            this.alpha = alpha;
        }
    }

    /**
     * Theme colours by name; a later addColor with the same name replaces the earlier colour.
     */
    private final Map<String, Integer> colors = new HashMap<>();
    private final Map<Integer, OuterShadowStyle> shadows = new HashMap<>();
    private String majorLatinFont, minorLatinFont, majorComplexFont, minorComplexFont;

    public void addColor(String name, Integer color) {
        // A null name or colour is ignored rather than stored.
        if (name != null && color != null) colors.put(name, color);
    }

    public void addColor(String name, int color) {
        addColor(name, Integer.valueOf(color));
    }

    public Integer findColor(String name) {
        // Null for a null name or a name never added.
        return name == null ? null : colors.get(name);
    }

    public void addOuterShadowStyle(int index, OuterShadowStyle style) {
        // A style added under an index already in use replaces the older one.
        shadows.put(index, style);
    }

    public OuterShadowStyle getOuterShadowStyle(int index) {
        return shadows.get(index);
    }

    public void setMajorLatinFont(String font) { majorLatinFont = font; }

    public void setMinorLatinFont(String font) { minorLatinFont = font; }

    public void setMajorComplexFont(String font) { majorComplexFont = font; }

    public void setMinorComplexFont(String font) { minorComplexFont = font; }

    public String getMajorLatinFont() { return majorLatinFont; }

    public String getMinorLatinFont() { return minorLatinFont; }

    public String getMajorComplexFont() { return majorComplexFont; }

    public String getMinorComplexFont() { return minorComplexFont; }
}
