/* A Word table cell while DocxXmlUtils2 builds the table JSON: the cell, its JSON, row, grid column, spans and tcPr chain. */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Element;

public final class TableCellInfo {
    public final Element cell;
    public final JSONObject cellData;
    public final int row;
    public final int gridColumn;
    public final int colSpan;
    public final ArrayList<Element> propChain;
    public int rowSpan = 1;

    public TableCellInfo(Element cell, JSONObject cellData, int row, int gridColumn, int colSpan, ArrayList<Element> propChain) {
        this.cell = cell;
        this.cellData = cellData;
        this.row = row;
        this.gridColumn = gridColumn;
        this.colSpan = colSpan;
        this.propChain = propChain;
    }
}
