// Numeric cell values for conditional formatting tests: kind 22 reads a workbook part's cells by reference (A1 ->
// <c> element), kind 23 a legacy sheet; text, blank and missing cells give null.
package unnamed;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.util.CellReference;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Map;

public final class CellValueLookup implements ValueLookup {
    public final byte kind;
    public final Object source;

    public CellValueLookup(byte kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Double lookup(int row, int col) {
        // A missing row or cell gives null. A formula cell reports the FORMULA type, so it also
        // gives null even when its result is a number.
        if (kind == 23) {
            HSSFRow sheetRow = ((HSSFSheet) source).getRow(row);
            HSSFCell cell = sheetRow == null ? null : sheetRow.getCell(col);
            return cell != null && cell.getCellType() == CellType.NUMERIC ? cell.getNumericCellValue() : null;
        }
        // The map is keyed by A1 references without dollar signs; row 2, column 1 (zero-based)
        // looks up "B3".
        Element cell = (Element) ((Map<?, ?>) source).get(new CellReference(row, col).formatAsString(false));
        if (cell == null) return null;
        String type = cell.getAttribute("t");
        // getAttribute returns an empty string for an absent attribute, so cells with no t or with
        // t="n" are numbers; "s", "str", "b" or "e" give null.
        if (!type.isEmpty() && !"n".equals(type)) return null;
        for (Node child = cell.getFirstChild(); child != null; child = child.getNextSibling()) {
            // The local name is null when the parser was not namespace-aware, hence the node-name
            // fallback. The first v child decides the result.
            if (child instanceof Element && "v".equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName())) {
                try {
                    double value = Double.parseDouble(child.getTextContent().trim());
                    // NaN and the infinities, which parseDouble accepts as text, give null like
                    // unparsable text does.
                    return Double.isFinite(value) ? value : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
