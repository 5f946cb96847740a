package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import net.telrario.officereader.ods.OdsDocument;

// Where the spreadsheet page of the ODS viewer stands: the sheet, its first visible row and column,
// the zoom and the scroll offsets. Kept as JSON between sessions and handed back to the page.
public final class ViewerState {
    public final int sheetIndex;
    public final int firstRow;
    public final int firstColumn;
    public final double zoom;
    public final double scrollLeft;
    public final double scrollTop;

    public ViewerState(int sheetIndex, int firstRow, int firstColumn, double zoom, double scrollLeft, double scrollTop) {
        this.sheetIndex = sheetIndex;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.zoom = zoom;
        this.scrollLeft = scrollLeft;
        this.scrollTop = scrollTop;
    }

    /** The state the page reported, or null when it does not fit the sheet. */
    public static ViewerState of(OdsDocument.Sheet sheet, int sheetIndex, int firstRow, int firstColumn,
                                 double zoom, double scrollLeft, double scrollTop) {
        if (sheet == null || sheetIndex < 0 || firstRow < 0 || firstColumn < 0) return null;
        if (!(zoom > 0) || Double.isInfinite(zoom) || !Double.isFinite(scrollLeft) || !Double.isFinite(scrollTop)) return null;
        return new ViewerState(sheetIndex, Math.min(firstRow, Math.max(0, sheet.rowCount - 1)),
                Math.min(firstColumn, Math.max(0, sheet.columnCount - 1)), zoom, Math.max(0, scrollLeft), Math.max(0, scrollTop));
    }

    public String serialize() {
        try {
            return new JSONObject().put("sheet", sheetIndex).put("firstRow", firstRow).put("firstColumn", firstColumn)
                    .put("zoom", zoom).put("scrollLeft", scrollLeft).put("scrollTop", scrollTop).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The saved state for this document, or null when there is none or it no longer fits. */
    public static ViewerState restore(String saved, OdsDocument document) {
        if (saved == null || document == null) return null;
        try {
            JSONObject json = new JSONObject(saved);
            int sheet = json.getInt("sheet");
            if (sheet < 0 || sheet >= document.sheets.size()) return null;
            return of(document.sheets.get(sheet), sheet, json.optInt("firstRow"), json.optInt("firstColumn"),
                    json.optDouble("zoom", 1), json.optDouble("scrollLeft"), json.optDouble("scrollTop"));
        } catch (JSONException e) {
            return null;
        }
    }
}
