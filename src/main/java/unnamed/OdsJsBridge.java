/*
 * Answers JavaScript calls from the ODS viewer page with sheet data and forwards selection and
 * viewport changes to the activity. Each call first checks that the activity is alive, the
 * document is loaded and the indices are in range, and returns "[]" or nothing when a check fails.
 * Changes meant for the activity are posted to its main handler, because JavascriptInterface calls
 * arrive on a WebView thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JavaScript bridge for the ODS viewer's WebView. */
public final class OdsJsBridge {
    public final ViewOdsActivity activity;
    public OdsJsBridge(ViewOdsActivity a) { this.activity = a; }

    /** Returns the sheet at the given index while the document is open, else null. */
    public final OdsDocument.Sheet getSheet(int i) {
        OdsDocument dc = activity.document;
        if (activity.destroyed || dc == null || i < 0 || i >= dc.sheets.size()) return null;
        return dc.sheets.get(i);
    }

    @JavascriptInterface
    public String cells(int sheet, int r0, int c0, int rows, int cols) {
        OdsDocument.Sheet s = getSheet(sheet);
        if (s == null || r0 < 0 || r0 >= s.rowCount || c0 < 0 || c0 >= s.columnCount
                || rows <= 0 || rows > 64 || cols <= 0 || cols > 24) return "[]";
        JSONArray all = new JSONArray();
        // The requested block, at most 64 rows by 24 columns, is clipped to the sheet. With r0=100
        // and rows=64 on a 120-row sheet, 20 rows are returned.
        int rEnd = Math.min(s.rowCount - r0, rows), cEnd = Math.min(s.columnCount - c0, cols);
        for (int r = 0; r < rEnd; r++) {
            JSONArray row = new JSONArray();
            for (int c = 0; c < cEnd; c++) {
                String v = s.cellAt(r0 + r, c0 + c);
                // Long cell text is cut short without splitting a surrogate pair
                if (v.length() > 512) {
                    // Text over 512 chars keeps 511 chars plus an ellipsis. It keeps 510 when char
                    // 510 is a high surrogate, so that pair is not split.
                    int e = 510;
                    if (!Character.isHighSurrogate(v.charAt(e))) e++;
                    v = v.substring(0, e) + "…";
                }
                row.put(v);
            }
            all.put(row);
        }
        return all.toString();
    }

    @JavascriptInterface
    public String find(int sheet, String query) {
        OdsDocument.Sheet s = getSheet(sheet);
        if (s == null || query == null || query.length() > 256
                || query.trim().isEmpty()) return "[]";
        JSONArray out = new JSONArray();
        try {
            // The trimmed query is passed to Sheet.find with 500. Any JSONException discards the
            // partial results and returns "[]".
            for (OdsDocument.Match m : s.find(query.trim(), 500))
                out.put(new JSONObject().put("row", m.row).put("column", m.column));
        } catch (JSONException ignored) { return "[]"; }
        return out.toString();
    }

    @JavascriptInterface
    public void selected(int sheet, int row, int column) {
        OdsDocument dc = activity.document;
        if (activity.destroyed || dc == null || sheet < 0 || sheet >= dc.sheets.size()) return;
        // Row and column both -1 clear the selection and skip the cell range check.
        boolean clear = row == -1 && column == -1;
        if (!clear && !ViewOdsActivity.isCellInRange(dc, sheet, row, column)) return;
        activity.mainHandler.post(new SelectionTask(this, dc, clear, sheet, row, column));
    }

    @JavascriptInterface
    public void viewport(int sheet, int firstRow, int firstColumn,
                         double zoom, double scrollLeft, double scrollTop) {
        OdsDocument.Sheet s = getSheet(sheet);
        ViewerState next =
                ViewerState.of(s, sheet, firstRow, firstColumn, zoom, scrollLeft, scrollTop);
        if (next == null) return;
        // The new state is stored at once on the calling thread, and then the dispatch is posted
        // to the main handler.
        activity.viewerState = next;
        activity.mainHandler.post(new DispatchTask3(this, next, sheet, (byte) 21));
    }
}
