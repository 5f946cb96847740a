// Cell value rules of the spreadsheet editors: kind 4 tells a workbook part's numeric cells, kind 3 formats a
// legacy workbook's numbers under their number format.
package unnamed;

import java.util.Locale;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DisplayTextFormatter {
    public final Object workbook;
    public final boolean hasColumnStyles;
    public final byte kind;
    public final DataFormatter dataFormatter = new DataFormatter(Locale.ROOT);

    public DisplayTextFormatter(Object workbook, boolean hasColumnStyles, byte kind) {
        this.workbook = workbook;
        this.hasColumnStyles = hasColumnStyles;
        this.kind = kind;
    }

    public DisplayTextFormatter(Object workbook, byte kind) {
        this(workbook, false, kind);
    }

    /** A <c> element holding a number: no type or type n, and a value. */
    public boolean isNumericCell(Element cell) {
        String type = cell.getAttribute("t");
        if (!type.isEmpty() && !"n".equals(type)) return false;
        for (Node child = cell.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "v".equals(child.getLocalName())) return true;
        }
        return false;
    }

    /** The number as shown under the format (index and pattern), or null when it cannot be formatted. */
    public String format(int formatIndex, String value, String formatString) {
        try {
            double number = Double.parseDouble(value);
            if (!Double.isFinite(number)) return null;
            return dataFormatter.formatRawCellContents(number, formatIndex, formatString == null ? "General" : formatString);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
