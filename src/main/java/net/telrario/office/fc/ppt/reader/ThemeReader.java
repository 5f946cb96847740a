/*
 * Reads a presentation theme part into its root XML element and copies its theme colours, major
 * and minor Latin and complex-script fonts, and outer-shadow effect styles into a PGMaster, or
 * bundles them into a WordTheme. Every getter walks themeElements and then clrScheme, fontScheme
 * or fmtScheme, and returns null when any level is missing. Colours are packed ARGB ints, with
 * opaque white as the fallback for anything unreadable. Shadow styles whose colour is the phClr
 * placeholder are stored without a colour, and resolveShadowColor later fills the colour in from a
 * caller-supplied style colour.
 */
package net.telrario.office.fc.ppt.reader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.telrario.office.constant.MainConstant;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.io.SAXReader;
import org.apache.poi.openxml4j.opc.PackagePart;
import net.telrario.office.pg.model.PGMaster;

import unnamed.AttrNumbers;

public class ThemeReader {
    /**
     * Shared instance returned by instance(); it holds no fields, so all state lives in the
     * PGMaster passed in.
     */
    private static final ThemeReader themeReader = new ThemeReader();

    private String getComplexTypeface(Element fontScheme) {
        if (fontScheme == null) return null;
        Element cs = fontScheme.element("cs");
        String csFont = cs == null ? null : cs.attributeValue("typeface");
        // A blank cs typeface counts as absent, so the lookup falls through to the per-script font
        // list.
        if (csFont != null && !csFont.trim().isEmpty()) return csFont;
        // The first font entry whose script is Arab wins; if there is none, the result is null.
        for (Element font : fontScheme.elements("font")) {
            if ("Arab".equals(font.attributeValue("script"))) return font.attributeValue("typeface");
        }
        return null;
    }

    /**
     * Colour sources are tried in a fixed order: srgbClr, then schemeClr looked up through
     * master.findColor, then sysClr's lastClr. The result is null when none is present or the
     * scheme name cannot be resolved.
     */
    private static Integer getEffectColor(PGMaster master, Element element) {
        if (element == null) {
            return null;
        }
        Element colorElement = element.element("srgbClr");
        int rgb;
        if (colorElement != null) {
            rgb = parseRgbColor(colorElement.attributeValue("val"));
        } else {
            colorElement = element.element("schemeClr");
            if (colorElement != null) {
                Integer color = master == null ? null : master.findColor(colorElement.attributeValue("val"));
                if (color == null) {
                    return null;
                }
                rgb = color;
            } else {
                colorElement = element.element("sysClr");
                if (colorElement == null) {
                    return null;
                }
                rgb = parseRgbColor(colorElement.attributeValue("lastClr"));
            }
        }
        // Alpha is read from whichever colour element was chosen above, so an alpha child on a
        // different element is ignored.
        int alpha = readAlpha(colorElement);
        // A present alpha replaces the top byte, for example rgb 0xFF112233 with alpha 128 gives
        // 0x80112233; without one the parsed alpha is kept.
        return alpha < 0 ? rgb : (rgb & 0x00FFFFFF) | (alpha << 24);
    }

    private String getLatinTypeface(Element fontScheme) {
        Element latin = fontScheme == null ? null : fontScheme.element("latin");
        return latin == null ? null : latin.attributeValue("typeface");
    }

    public static ThemeReader instance() {
        return themeReader;
    }

    /**
     * Accepts six or eight hex digits with an optional leading #. Six digits gain an opaque alpha,
     * so FF0000 becomes 0xFFFF0000, and eight are taken as ARGB. Null, other lengths and bad hex
     * all give 0xffffffff.
     */
    private static int parseRgbColor(String value) {
        if (value == null) {
            return 0xffffffff;
        }
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        try {
            if (value.length() == 6) {
                return (int) (0xff000000L | Long.parseLong(value, 16));
            }
            if (value.length() == 8) {
                return (int) Long.parseLong(value, 16);
            }
        } catch (NumberFormatException ignore) {
            return 0xffffffff;
        }
        return 0xffffffff;
    }

    /**
     * Returns -1 when there is no alpha child, which callers treat as "keep the existing alpha
     * byte".
     */
    private static int readAlpha(Element colorElement) {
        Element alpha = colorElement == null ? null : colorElement.element("alpha");
        if (alpha == null) {
            return -1;
        }
        // val is in thousandths of a percent, so 100000 maps to 255 and 50000 maps to round(127.5)
        // = 128; the result is clamped to 0..255.
        return Math.max(0, Math.min(255, Math.round(AttrNumbers.intOr(0, alpha.attributeValue("val")) / 100000f * 255f)));
    }

    /**
     * Registers one OuterShadowStyle for each effectStyle that has an outerShdw.
     */
    public static void readOuterShadowStyles(Element root, PGMaster master) {
        Element themeElements = root == null ? null : root.element("themeElements");
        Element fmt = themeElements == null ? null : themeElements.element("fmtScheme");
        Element list = fmt == null ? null : fmt.element("effectStyleLst");
        if (list == null) {
            return;
        }
        List<Element> styles = list.elements("effectStyle");
        // The style key is the 1-based position in effectStyleLst, so skipped entries still use up
        // their index.
        for (int i = 0; i < styles.size(); i++) {
            Element effectLst = styles.get(i).element("effectLst");
            Element shadow = effectLst == null ? null : effectLst.element("outerShdw");
            if (shadow == null) {
                continue;
            }
            Element schemeClr = shadow.element("schemeClr");
            // phClr means the colour comes from the referencing shape. Colour 0 is stored as a
            // placeholder, together with the alpha set on the schemeClr.
            boolean placeholder = schemeClr != null && "phClr".equals(schemeClr.attributeValue("val"));
            // A shadow whose concrete colour cannot be resolved is dropped rather than stored.
            Integer color = placeholder ? Integer.valueOf(0) : getEffectColor(master, shadow);
            if (color == null) {
                continue;
            }
            // dist is scaled from EMUs to pixels through PIXEL_DPI / EMU_PER_INCH.
            float dist = AttrNumbers.floatOr(shadow.attributeValue("dist"), 0f) * MainConstant.PIXEL_DPI / MainConstant.EMU_PER_INCH;
            // dir is in 60000ths of a degree. For example, 5400000 becomes 90 degrees, which gives
            // dx ≈ 0 and dy = dist.
            double dirRadians = Math.toRadians(AttrNumbers.floatOr(shadow.attributeValue("dir"), 0f) / 60000f);
            float dx = (float) (dist * Math.cos(dirRadians));
            float dy = (float) (dist * Math.sin(dirRadians));
            float blur = AttrNumbers.floatOr(shadow.attributeValue("blurRad"), 0f) * MainConstant.PIXEL_DPI / MainConstant.EMU_PER_INCH;
            // blurRad goes through the same EMU-to-pixel scaling as dist.
            master.addOuterShadowStyle(i + 1, new PGMaster.OuterShadowStyle(color,
                    dx, dy, blur, placeholder, placeholder ? readAlpha(schemeClr) : -1));
        }
    }

    /**
     * Non-placeholder styles return their stored colour unchanged. Placeholder styles resolve
     * styleColor, and the result is null if that fails.
     */
    public static Integer resolveShadowColor(PGMaster master, PGMaster.OuterShadowStyle style, Element styleColor) {
        if (!style.placeholderColor) {
            return style.color;
        }
        Integer color = getEffectColor(master, styleColor);
        if (color == null) {
            return null;
        }
        // The alpha captured from the theme's phClr overrides the resolved colour's alpha byte
        // whenever it was present.
        return style.alpha < 0 ? color : (color & 0x00FFFFFF) | (style.alpha << 24);
    }

    /**
     * Both the reader and the stream are closed by the try block even when parsing throws;
     * logFailures only controls the reader's failure logging.
     */
    private static Element readThemeRoot(PackagePart part, boolean logFailures) throws Exception {
        try (SAXReader reader = new SAXReader();
             InputStream in = new BufferedInputStream(part.getInputStream())) {
            reader.setFailureLoggingEnabled(logFailures);
            return reader.read(in).getRootElement();
        }
    }

    /**
     * Array results hold the major font at index 0 and the minor font at index 1. Any field, or
     * any array entry, may be null when the theme lacks it.
     */
    public static final class WordTheme {
        public final HashMap<String, Integer> colors;
        public final String[] latinFonts;
        public final String[] complexFonts;

        private WordTheme(HashMap<String, Integer> colors, String[] latinFonts, String[] complexFonts) {
            this.colors = colors;
            this.latinFonts = latinFonts;
            this.complexFonts = complexFonts;
        }
    }

    /**
     * Applies fonts first, then the theme colours, then the clrMap aliases, and then the shadow
     * styles.
     */
    public void applyTheme(PackagePart part, Element clrMap, PGMaster master) throws Exception {
        Element docElem = readThemeRoot(part);
        HashMap<String, Integer> clrTable = getThemeColorMap(docElem);
        String[] themeFonts = getThemeLatinFonts(docElem);
        if (themeFonts != null) {
            master.setMajorLatinFont(themeFonts[0]);
            master.setMinorLatinFont(themeFonts[1]);
        }
        String[] complexFonts = getThemeComplexFonts(docElem);
        if (complexFonts != null) {
            master.setMajorComplexFont(complexFonts[0]);
            master.setMinorComplexFont(complexFonts[1]);
        }
        // Every raw scheme colour, such as dk1 or lt1, is registered under its own name.
        if (clrTable != null) {
            for (Map.Entry<String, Integer> colorEntry : clrTable.entrySet()) {
                master.addColor(colorEntry.getKey(), colorEntry.getValue());
            }
        }
        // Each clrMap attribute maps a logical name to a scheme entry. For example, bg1="lt1" with
        // lt1 = 0xFFFFFFFF registers bg1 as 0xFFFFFFFF; aliases with no matching scheme entry are
        // skipped.
        if (clrMap != null && clrTable != null) {
            for (int i = 0; i < clrMap.attributeCount(); i++) {
                String name = clrMap.attribute(i).getName();
                String alias = clrMap.attributeValue(name);
                Integer color = clrTable.get(alias);
                if (color != null) {
                    // Skips the alias registration when the name maps to itself, which would only
                    // repeat the next call.
                    if (!name.equals(alias)) {
                        master.addColor(alias, color);
                    }
                    master.addColor(name, color);
                }
            }
        }
        // Shadow styles are read last, once this theme's colours have been handed to the master.
        readOuterShadowStyles(docElem, master);
    }

    /**
     * Keys the map by each clrScheme child's element name, preferring srgbClr over sysClr. An
     * empty clrScheme yields an empty map rather than null.
     */
    public HashMap<String, Integer> getThemeColorMap(Element docElem) {
        if (docElem == null) return null;
        Element themeElement = docElem.element("themeElements");
        if (themeElement == null) return null;
        Element clrScheme = themeElement.element("clrScheme");
        if (clrScheme == null) return null;

        HashMap<String, Integer> colorMap = new HashMap<>();
        Iterator<Element> iter = clrScheme.elementIterator();
        while (iter.hasNext()) {
            Element clrElement = iter.next();
            String name = clrElement.getName();

            Element srgbClr = clrElement.element("srgbClr");
            Element sysClr = clrElement.element("sysClr");

            if (srgbClr != null) {
                colorMap.put(name, parseRgbColor(srgbClr.attributeValue("val")));
            } else if (sysClr != null) {
                colorMap.put(name, parseRgbColor(sysClr.attributeValue("lastClr")));
            } else {
                // A child with neither srgbClr nor sysClr still gets an entry, set to opaque
                // white.
                colorMap.put(name, 0xffffffff);
            }
        }
        return colorMap;
    }

    /**
     * Either entry of the returned pair is null when that font has no usable cs or Arab typeface.
     */
    public String[] getThemeComplexFonts(Element docElem) {
        Element themeElement = docElem == null ? null : docElem.element("themeElements");
        Element fontScheme = themeElement == null ? null : themeElement.element("fontScheme");
        if (fontScheme == null) return null;

        return new String[]{
                getComplexTypeface(fontScheme.element("majorFont")),
                getComplexTypeface(fontScheme.element("minorFont"))};
    }

    /**
     * Returns the major and minor latin typefaces; an entry is null when its font element or latin
     * child is missing.
     */
    public String[] getThemeLatinFonts(Element docElem) {
        if (docElem == null) return null;
        // get theme element
        Element themeElement = docElem.element("themeElements");
        Element fontScheme = themeElement == null ? null : themeElement.element("fontScheme");
        if (fontScheme == null) return null;

        return new String[]{
                getLatinTypeface(fontScheme.element("majorFont")),
                getLatinTypeface(fontScheme.element("minorFont"))};
    }

    /**
     * Parses the part once and reuses the root element for all three lookups, with failure logging
     * turned off.
     */
    public WordTheme readWordTheme(PackagePart part) throws Exception {
        Element docElem = readThemeRoot(part, false);
        return new WordTheme(getThemeColorMap(docElem), getThemeLatinFonts(docElem), getThemeComplexFonts(docElem));
    }

    public String[] getThemeLatinFonts(PackagePart part) throws Exception {
        return getThemeLatinFonts(readThemeRoot(part));
    }

    public String[] getThemeComplexFonts(PackagePart part) throws Exception {
        return getThemeComplexFonts(readThemeRoot(part));
    }

    /**
     * The public entry point to parsing, with failure logging enabled.
     */
    public static Element readThemeRoot(PackagePart part) throws Exception {
        return readThemeRoot(part, true);
    }

    public HashMap<String, Integer> getThemeColorMap(PackagePart part) throws Exception {
        return getThemeColorMap(readThemeRoot(part));
    }

    /**
     * A null part or master makes this a no-op, and the part is not read.
     */
    public void readOuterShadowStyles(PackagePart part, PGMaster master) throws Exception {
        if (part == null || master == null) {
            return;
        }
        readOuterShadowStyles(readThemeRoot(part), master);
    }
}
