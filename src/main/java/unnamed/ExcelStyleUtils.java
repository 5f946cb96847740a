/*
 * Static helpers that read spreadsheet styling from DOM elements and HSSF workbooks and reduce it
 * to checked strings or JSON. DOM lookups match children by local name within the parent's
 * namespace. The converters map alignment, border and color input to fixed strings, returning null
 * for input they do not accept, and the validators cap lengths before pattern checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.poi.hssf.model.WorkbookRecordList;
import org.apache.poi.hssf.record.PaletteRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ExcelStyleUtils {
    /**
     * Accepts integers, optionally grouped, and decimals with 1 to 14 zero places plus an optional
     * percent, or scientific form. For example "#,##0.00%" and "0.0E+00" match but "0.#" does not,
     * and case is ignored, so "0.0e+00" matches too.
     */
    public static final Pattern NUMBER_FORMAT_PATTERN = Pattern.compile("(?:#,##)?0(?:\\.0{1,14})?%?|0(?:\\.0{1,14})?E[+]00", Pattern.CASE_INSENSITIVE);
    
    /**
     * Returns the only child with this local name in the parent's namespace. A null parent, no
     * match or a second match all give null, and Objects.equals lets two null namespaces match.
     */
    public static Element getChildElement(final String localName, final Element element) {
        if (element == null) {
            return null;
        }

        Element result = null;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || !localName.equals(node.getLocalName())
                || !Objects.equals(element.getNamespaceURI(), node.getNamespaceURI())) {
                continue;
            }

            if (result != null) {
                return null;
            }

            result = (Element)node;
        }
        return result;
    }
    
    /**
     * Collects matches in document order; once a 16385th match appears the whole result is dropped
     * and an empty list returned, never a truncated one.
     */
    public static List<Element> getChildElements(final String localName, final Element element) {
        if (element == null) {
            return Collections.emptyList();
        }

        final List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || !localName.equals(node.getLocalName())
                || !Objects.equals(element.getNamespaceURI(), node.getNamespaceURI())) {
                continue;
            }

            if (result.size() < 16384) {
                result.add((Element)node);
            } else {
                return Collections.emptyList();
            }
        }
        return result;
    }
    
    /**
     * Known alignments pass through unchanged, and the other values fall back on the cell type.
     * For example value "fill" with type "n" gives right, with type "b" gives center, and with any
     * other type gives left. A null value also takes the fallback.
     */
    public static String toHorizontalAlignment(final String value, final String type) {
        final Object[] alignments = {"left", "center", "right", "justify", "distributed"};
        final HashSet<Object> knownAlignments = new HashSet<>(5);
        for (int i = 0; i < 5; i++) {
            final Object alignment = alignments[i];
            Objects.requireNonNull(alignment);
            if (!knownAlignments.add(alignment)) {
                Failures.fail("duplicate element: " + alignment);
                return null;
            }
        }
        if (Collections.unmodifiableSet(knownAlignments).contains(value)) {
            return value;
        }
        if ("centerContinuous".equals(value) || "center_selection".equals(value)) {
            return "center";
        }
        if ("n".equals(type)) {
            return "right";
        }
        if ("b".equals(type)) {
            return "center";
        }
        return "left";
    }

    /**
     * Underscores are stripped and case folded first, so "DASH_DOT" matches dashdot and gives
     * dashed width 1. Unknown styles give null, type must be non-null, and a null color becomes
     * black.
     */
    public static JSONObject toBorderJson(final String type, final String color) throws JSONException {
        final String typeName;
        int width;
        switch (type.replace("_", "").toLowerCase(Locale.ROOT)) {
        case "hair":
            typeName = "dotted";
            width = 1;
            break;
        case "dotted":
            typeName = "dotted";
            width = 1;
            break;
        case "dashdot":
        case "dashdotdot":
        case "dashed":
            typeName = "dashed";
            width = 1;
            break;
        case "thin":
            typeName = "solid";
            width = 1;
            break;
        case "mediumdashdot":
        case "mediumdashdotdot":
        case "mediumdashed":
        case "slantdashdot":
            typeName = "dashed";
            width = 2;
            break;
        case "medium":
            typeName = "solid";
            width = 2;
            break;
        case "thick":
            typeName = "solid";
            width = 3;
            break;
        case "double":
            typeName = "double";
            width = 3;
            break;
        default:
            return null;
        }
        JSONObject border = new JSONObject().put("color", (color != null) ? color : "#000000")
            .put("width", width).put("style", typeName);
        return border;
    }
    
    /**
     * Only "1" and any-case "true" count, so "yes" or null give false.
     */
    public static boolean isTrueValue(final String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
    
    /**
     * Null, empty and over-128-character text is rejected before the per-character filters run.
     */
    public static boolean isValidText(final String value) {
        return value != null && !value.isEmpty() && value.length() <= 128 && value.codePoints().noneMatch(new CharFilter((byte)4)) && value.chars().noneMatch(new CharFilter((byte)3));
    }
    
    /**
     * Empty or unparsable text such as "12x" keeps the default, but a null value throws from
     * isEmpty, which the catch does not cover.
     */
    public static int parseIntOrDefault(int defaultValue, final String value) {
        try {
            if (!value.isEmpty()) {
                defaultValue = Integer.parseInt(value);
            }
        }
        catch (NumberFormatException ex) {}
        return defaultValue;
    }
    
    /**
     * Indexes outside 0 to 63 give null. A workbook without a palette record gets one inserted at
     * record position 1, so this call can change the workbook. A record of the wrong type at
     * palettepos is reported and yields null.
     */
    public static String getPaletteColorHex(final HSSFWorkbook workbook, final int colorIndex) {
        if (colorIndex < 0 || colorIndex >= 64) {
            return null;
        }
        final WorkbookRecordList workbookRecords = workbook.getInternalWorkbook().getWorkbookRecordList();
        final int index = workbookRecords.getPalettepos();
        PaletteRecord paletteRecord;
        if (index != -1) {
            final Record record = workbookRecords.get(index);
            if (!(record instanceof PaletteRecord)) {
                Failures.report("InternalError: Expected PaletteRecord but got a '" + record + "'");
                return null;
            }
            paletteRecord = (PaletteRecord)record;
        }
        else {
            paletteRecord = new PaletteRecord();
            workbookRecords.add(1, paletteRecord);
            workbookRecords.setPalettepos(1);
        }
        return toHexString(workbook.getCustomPalette().getColor(colorIndex));
    }
    
    /**
     * Length is capped at 64 before matching, and "General" is accepted in any case.
     */
    public static boolean isValidNumberFormat(final String value) {
        return value != null && value.length() <= 64 && ("General".equalsIgnoreCase(value) || ExcelStyleUtils.NUMBER_FORMAT_PATTERN.matcher(value).matches());
    }
    
    /**
     * Each triplet entry is masked to one byte, so {255, 0, 128} gives "#FF0080". A null color
     * gives null.
     */
    public static String toHexString(final HSSFColor color) {
        if (color == null) {
            return null;
        }
        final short[] rgb = color.getTriplet();
        return String.format(Locale.ROOT, "#%02X%02X%02X", rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
    }
    
    public static void putIfNotNull(final JSONObject json, final String key, final String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }
    
    /**
     * Six or eight hex digits pass. With eight, the first two must be FF, ff or 00, so mixed-case
     * "Ff" is refused. The last six are upper-cased after a #, so "ff12ab34" gives "#12AB34".
     */
    public static String normalizeHexColor(final String color) {
        if (color == null || !color.matches("(?:[a-fA-F0-9]{6}|[a-fA-F0-9]{8})")) {
            return null;
        }
        // Only fully opaque or fully transparent ARGB values are accepted.
        if (color.length() == 8 && !color.startsWith("FF") && !color.startsWith("ff") && !color.startsWith("00")) {
            return null;
        }
        return "#" + color.substring(color.length() - 6).toUpperCase(Locale.ROOT);
    }
}
