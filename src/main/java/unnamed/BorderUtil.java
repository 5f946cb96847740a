/*
 * Turns Word table border data into JSON holding a style name, a width and a hex colour, and adds
 * helpers for blank-cell checks, point conversion and colour-index lookup. borderToJson takes each
 * property from a BorderCell in params.third when one exists, and otherwise from the BorderCode.
 */
package unnamed;

import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BorderUtil {
    public static JSONObject borderToJson(SerializedParameters params, int row, int col, BorderCode code) throws JSONException {
        // params.third must be a BorderCell[][] indexed [row][col]. A null params skips the
        // lookup, and a null array entry also falls back to the code.
        BorderCell cell = (params == null) ? null : ((BorderCell[][]) params.third)[row][col];
        int style = 0;
        short width = 0;
        String color = null;
        if (cell != null) {
            style = cell.style;
        } else if (code != null) {
            style = code.getBorderType();
        }
        if (cell != null) {
            width = cell.widthCode;
        } else if (code != null) {
            width = (short) code.getLineWidth();
        }
        if (cell != null) {
            color = cell.color;
        } else {
            // With neither a cell nor a code, index 0 is looked up, which gives "#000000".
            color = colorHex((code != null) ? (int) code.getColor() : 0);
        }
  
        String styleStr;
        // Any border type not listed maps to "none", and that includes the 0 left when no source
        // was given.
        if (style == 1 || style == 5) {
            styleStr = "solid";
        } else if (style == 3) {
            styleStr = "double";
        } else if (style == 6) {
            styleStr = "dotted";
        } else if (style == 7 || style == 8 || style == 9 || style == 22) {
            styleStr = "dashed";
        } else {
            styleStr = "none";
        }

        double ptWidth;
        // The width is raised to at least 2 before dividing by 6, so width 0 gives about 0.333 and
        // width 24 gives 4.0. Any width above 96 exceeds 16 and turns the border off.
        int effWidth = Math.max(2, width);
        ptWidth = effWidth / 6.0;
        if (ptWidth > 16.0) {
            styleStr = "none";
        }

        // A "none" style always reports width 0.0, whatever ptWidth came to.
        double outWidth = styleStr.equals("none") ? 0.0 : ptWidth;

        return ((new JSONObject())
            .put("style", styleStr))
            .put("width", outWidth)
            .put("color", color);
    }

    /**
     * cell.getStartOffset() to cell.getEndOffset() is a half-open range. An empty range returns true,
     * and characters 7 and carriage return count as blank.
     */
    public static boolean isBlankRange(TableCell cell, String text) {
    int start = cell.getStartOffset();
        // A negative start, or an end past the text, returns false instead of letting charAt
        // throw.
        if (start < 0) {
            return false;
        } else if (cell.getEndOffset() > text.length()) {
            return false;
        } else {
            for (int i = start; i < cell.getEndOffset(); i++) {
                char ch = text.charAt(i);
                if (ch != 7 && ch != '\r' && !Character.isWhitespace(ch)) {
                    return false;
                }
            }

            return true;
        }
    }

    public static double toPoints(int val, int fallbackTwips) {
        // A zero val selects fallbackTwips. A result outside 0..150000 gives 0.0; otherwise it is
        // divided by 15, so 300 gives 20.0.
        int twips = (val == 0) ? fallbackTwips : val;
        if (twips < 0 || twips > 150000) {
            return 0.0;
        } else {
            return twips / 15.0;
        }
    }

    public static String colorHex(int index) {
        String[] table = {
            "#000000", "#000000", "#0000FF", "#00FFFF", "#00FF00",
            "#FF00FF", "#FF0000", "#FFFF00", "#FFFFFF", "#000080",
            "#008080", "#008000", "#800080", "#800000", "#808000",
            "#808080", "#C0C0C0"
        };

        // Indices outside the table fall back to black, the same colour as entries 0 and 1.
        if (index >= 0 && index < table.length) {
            return table[index];
        } else {
            return "#000000";
        }
    }
}
