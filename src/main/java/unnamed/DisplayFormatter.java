// A workbook part's display rules: number formats and fills from its styles part, theme colours from its theme
// part, and the date system; turns cell values and style records into what the editor shows.
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DisplayFormatter {
    /** Theme colours as #RRGGBB in theme order (dk1, lt1, dk2, lt2, accent1-6, hlink, folHlink); null when absent. */
    public final Object labels = new String[12];
    public final HashMap<Integer, String> numberFormats = new HashMap<>();
    public final List<Element> fills;
    public final boolean date1904;
    public final DataFormatter dataFormatter = new DataFormatter(Locale.ROOT);

    public DisplayFormatter(Document styles, Document theme, boolean date1904) {
        this.date1904 = date1904;
        Element root = styles == null ? null : styles.getDocumentElement();
        for (Element format : ExcelStyleUtils.getChildElements("numFmt", ExcelStyleUtils.getChildElement("numFmts", root))) {
            try {
                numberFormats.put(Integer.parseInt(format.getAttribute("numFmtId")), format.getAttribute("formatCode"));
            } catch (NumberFormatException ignored) {
            }
        }
        fills = ExcelStyleUtils.getChildElements("fill", ExcelStyleUtils.getChildElement("fills", root));
        if (theme != null) {
            Element elements = ExcelStyleUtils.getChildElement("themeElements", theme.getDocumentElement());
            Element scheme = ExcelStyleUtils.getChildElement("clrScheme", elements);
            String[] names = {"dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3", "accent4", "accent5",
                    "accent6", "hlink", "folHlink"};
            for (int i = 0; i < names.length; i++) {
                Element entry = ExcelStyleUtils.getChildElement(names[i], scheme);
                Element srgb = ExcelStyleUtils.getChildElement("srgbClr", entry);
                Element sys = ExcelStyleUtils.getChildElement("sysClr", entry);
                String hex = srgb != null ? srgb.getAttribute("val") : sys != null ? sys.getAttribute("lastClr") : "";
                ((String[]) labels)[i] = hex.length() == 6 ? "#" + hex.toUpperCase(Locale.ROOT) : null;
            }
        }
    }

    /** A colour element (rgb, theme or indexed) as #RRGGBB, or null when it names none. */
    public String resolveColor(Element color) {
        if (color == null) return null;
        String rgb = color.getAttribute("rgb");
        if (rgb.length() == 8 || rgb.length() == 6) return "#" + rgb.substring(rgb.length() - 6).toUpperCase(Locale.ROOT);
        try {
            if (color.hasAttribute("theme")) {
                // Spreadsheets swap the first two pairs: theme 0 is lt1 and 1 is dk1.
                int index = Integer.parseInt(color.getAttribute("theme"));
                int[] order = {1, 0, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
                return index >= 0 && index < order.length ? ((String[]) labels)[order[index]] : null;
            }
            if (color.hasAttribute("indexed")) {
                HSSFColor indexed = HSSFColor.getIndexHash().get(Integer.parseInt(color.getAttribute("indexed")));
                return indexed == null ? null : ExcelStyleUtils.toHexString(indexed);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /** Adds the font colour and a solid fill of the style record to the cell's style. */
    public void applyStyle(JSONObject style, Element xf, Element font) throws JSONException {
        String color = resolveColor(ExcelStyleUtils.getChildElement("color", font));
        if (color != null) style.put("color", color);
        int fillId = ExcelStyleUtils.parseIntOrDefault(0, xf == null ? "" : xf.getAttribute("fillId"));
        if (fillId <= 1 || fillId >= fills.size()) return;
        Element pattern = ExcelStyleUtils.getChildElement("patternFill", fills.get(fillId));
        if (pattern == null || !"solid".equals(pattern.getAttribute("patternType"))) return;
        String fill = resolveColor(ExcelStyleUtils.getChildElement("fgColor", pattern));
        if (fill != null) style.put("fillColor", fill);
    }

    /** The value as the cell shows it under its number format; null for text and error cells. */
    public String formatText(Element xf, String text, String type) {
        if ("b".equals(type)) return "1".equals(text) ? "TRUE" : "0".equals(text) ? "FALSE" : null;
        if (!"n".equals(type) || text == null) return null;
        try {
            double value = Double.parseDouble(text);
            if (!Double.isFinite(value)) return null;
            int id = ExcelStyleUtils.parseIntOrDefault(0, xf == null ? "" : xf.getAttribute("numFmtId"));
            String code = numberFormats.containsKey(id) ? numberFormats.get(id) : BuiltinFormats.getBuiltinFormat(id);
            if (code == null) code = "General";
            return dataFormatter.formatRawCellContents(value, id, code, date1904);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
