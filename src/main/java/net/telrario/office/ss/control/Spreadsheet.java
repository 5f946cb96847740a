/*
 * A custom Android view that shows one sheet of a workbook through a SheetView, handling touch,
 * zoom, fling, selection and search. Touch events go to the pinch detector first and reach the
 * gesture detector only while no pinch is in progress; each gesture is also forwarded to the main
 * frame through event(). Every selection is written in two places that must agree: the sheet's
 * active cell and type, and the SheetView's selected range. A long press turns on range mode, and
 * later drags then stretch the range from the anchor that select() stored. Flings run on an
 * OverScroller that computeScroll() steps each frame, and all search state sits in one
 * FindingManager that is reset whenever the shown sheet changes.
 */
package net.telrario.office.ss.control;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.other.FindingManager;
import net.telrario.office.ss.view.SheetView;
import net.telrario.office.system.IFind;
import net.telrario.office.system.IMainFrame;

/**
 * Shows one sheet of a workbook at a time: scrolls, zooms, selects cells, rows, columns and
 * ranges, and searches the sheet's shown texts.
 */
public class Spreadsheet extends View implements IFind {
    /** Event sent to the frame when the selection changes. */
    static final int SELECTION_CHANGED = 0x20000007;

    private final SSControl control;
    private final Workbook workbook;
    private final FindingManager findingManager = new FindingManager();
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private SheetView sheetView;
    private int currentSheetIndex;
    /**
     * Corner that range drags stretch from; select() sets it and clamps a header tap's negative
     * index to 0.
     */
    private int rangeAnchorRow, rangeAnchorColumn;
    /**
     * Scroller position at the previous frame, so computeScroll() can scroll by the difference;
     * reset to 0 when a fling starts because each fling starts at origin (0, 0).
     */
    private int lastFlingX, lastFlingY;

    public Spreadsheet(Context context, Workbook workbook, SSControl control) {
        super(context);
        this.workbook = workbook;
        this.control = control;
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling that is still running, so the sheet halts under the
                // finger.
                scroller.forceFinished(true);
                event(e, null, 0, 0, (byte) 0);
                return true;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // In range mode a drag grows the selection instead of scrolling the sheet.
                if (isCellRangeSelectionMode()) {
                    extendRange(e2);
                } else if (sheetView != null) {
                    sheetView.scrollBy(dx, dy);
                    invalidate();
                }
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (isCellRangeSelectionMode()) return false;
                lastFlingX = lastFlingY = 0;
                // The velocity is negated so it has the same sign as the scroll distances onScroll
                // passes on, and the limits are unbounded because SheetView.scrollBy receives only
                // the per-frame differences.
                scroller.fling(0, 0, (int) -vx, (int) -vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                postInvalidateOnAnimation();
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                select(e);
                return event(e, null, 0, 0, (byte) 7);
            }

            public void onLongPress(MotionEvent e) {
                select(e);
                // Range mode is switched on after select(), because select() always turns it off.
                if (sheetView != null) sheetView.setRangeSelectionMode(true);
                event(e, null, 0, 0, (byte) 5);
            }

            public boolean onDoubleTap(MotionEvent e) {
                return event(e, null, 0, 0, (byte) 8);
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector d) {
                if (sheetView != null) {
                    // Zoom builds up across pinch steps, for example 1.5 times a factor of 1.1
                    // gives 1.65.
                    sheetView.setZoom(sheetView.getZoom() * d.getScaleFactor());
                    invalidate();
                }
                return true;
            }
        });
        // If the workbook has no sheet 0, sheetView stays null, and every method here checks for
        // that.
        showSheet(0);
    }

    private boolean event(MotionEvent e1, MotionEvent e2, float x, float y, byte type) {
        IMainFrame frame = control.getMainFrame();
        // Returns false when no frame is attached.
        return frame != null && frame.onEventMethod(this, e1, e2, x, y, type);
    }

    /** Shows a sheet by zero-based index. */
    public void showSheet(int index) {
        Sheet sheet = workbook.getSheet(index);
        // An index with no sheet leaves the current view and index unchanged.
        if (sheet == null) return;
        currentSheetIndex = index;
        // The new view keeps the old view's zoom; the first view starts at 1.
        float zoom = sheetView == null ? 1f : sheetView.getZoom();
        if (sheetView != null) sheetView.dispose();
        sheetView = new SheetView(this, sheet);
        sheetView.setZoom(zoom);
        sheetView.goToCell(sheet.getActiveCellRow(), sheet.getActiveCellColumn());
        // Search results belong to the previous sheet, so they are dropped here.
        findingManager.reset();
        invalidate();
    }

    public static void refreshSheet(Spreadsheet spreadsheet) {
        spreadsheet.invalidate();
    }

    private void select(MotionEvent e) {
        if (sheetView == null) return;
        // cellAt gives {row, column}, and a negative entry means the tap fell on a header.
        int[] at = sheetView.cellAt(e.getX(), e.getY());
        Sheet sheet = sheetView.getCurrentSheet();
        int maxRow = sheet.getDisplayMaxRow() - 1, maxColumn = sheet.getDisplayMaxColumn() - 1;
        // Both entries are negative on the corner where the headers meet, and that tap selects
        // nothing.
        if (at[0] < 0 && at[1] < 0) return;
        // A negative row with a column means a column header was tapped, so the range covers every
        // shown row of that column; for example, column 3 with 100 shown rows gives rows 0–99,
        // columns 3–3.
        if (at[0] < 0) {
            sheet.setActiveCellType((short) 2);
            sheet.setActiveCellRowCol(0, at[1]);
            sheetView.setSelectedCellsRange(new CellRangeAddress(0, maxRow, at[1], at[1]));
        } else if (at[1] < 0) {
            sheet.setActiveCellType((short) 1);
            sheet.setActiveCellRowCol(at[0], 0);
            sheetView.setSelectedCellsRange(new CellRangeAddress(at[0], at[0], 0, maxColumn));
        } else {
            sheet.setActiveCellType((short) 0);
            sheet.setActiveCellRowCol(at[0], at[1]);
            // A tap inside a merged range selects the whole merge; getMergeRange turns an index of
            // -1 into null.
            CellRangeAddress merge = sheet.getMergeRange(sheet.getMergeRangeIndex(at[0], at[1]));
            sheetView.setSelectedCellsRange(merge != null ? merge : new CellRangeAddress(at[0], at[0], at[1], at[1]));
        }
        rangeAnchorRow = Math.max(0, at[0]);
        rangeAnchorColumn = Math.max(0, at[1]);
        // Any tap ends range mode.
        sheetView.setRangeSelectionMode(false);
        invalidate();
        notifySelection();
    }

    private void extendRange(MotionEvent e) {
        int[] at = sheetView.cellAt(e.getX(), e.getY());
        // Drags over headers are ignored.
        if (at[0] < 0 || at[1] < 0) return;
        // min and max keep first ≤ last in any drag direction; for example, anchor (5,2) dragged
        // to (1,4) gives rows 1–5 and columns 2–4.
        sheetView.setSelectedCellsRange(new CellRangeAddress(Math.min(rangeAnchorRow, at[0]), Math.max(rangeAnchorRow, at[0]),
                Math.min(rangeAnchorColumn, at[1]), Math.max(rangeAnchorColumn, at[1])));
        invalidate();
        notifySelection();
    }

    private void notifySelection() {
        IMainFrame frame = control.getMainFrame();
        if (frame != null) frame.doActionEvent(SELECTION_CHANGED, null);
    }

    public SheetView getSheetView() { return sheetView; }

    public Workbook getWorkbook() { return workbook; }

    public int getSheetCount() { return workbook.getSheetCount(); }

    /** The shown sheet, 1-based. */
    public int getCurrentSheetNumber() { return currentSheetIndex + 1; }

    public boolean isHeaderSelection() {
        // Any active-cell type other than 0 means whole rows or whole columns are selected.
        return sheetView != null && sheetView.getCurrentSheet().getActiveCellType() != 0;
    }

    public boolean isCellRangeSelectionMode() { return sheetView != null && sheetView.isRangeSelectionMode(); }

    public boolean hasMultiCellSelection() {
        CellRangeAddress r = sheetView == null ? null : sheetView.getSelectedCellsRange();
        if (r == null) return false;
        Sheet sheet = sheetView.getCurrentSheet();
        // The merge is looked up at the range's top-left cell, so a range that matches one merged
        // area exactly counts as a single selection.
        CellRangeAddress merge = sheet.getMergeRange(sheet.getMergeRangeIndex(r.getFirstRow(), r.getFirstColumn()));
        boolean single = r.getFirstRow() == r.getLastRow() && r.getFirstColumn() == r.getLastColumn();
        return !single && !(merge != null && merge.getFirstRow() == r.getFirstRow() && merge.getLastRow() == r.getLastRow()
                && merge.getFirstColumn() == r.getFirstColumn() && merge.getLastColumn() == r.getLastColumn());
    }

    /** Ends a range selection and selects the active cell alone. */
    public void clearCellRangeSelection() {
        if (sheetView == null) return;
        sheetView.setRangeSelectionMode(false);
        Sheet sheet = sheetView.getCurrentSheet();
        sheet.setActiveCellType((short) 0);
        // The range shrinks back to the active cell, which stays where the last selection put it.
        sheetView.setSelectedCellsRange(new CellRangeAddress(sheet.getActiveCellRow(), sheet.getActiveCellRow(),
                sheet.getActiveCellColumn(), sheet.getActiveCellColumn()));
        invalidate();
    }

    public void setSelectionNightBackground(int color) {
        if (sheetView != null) sheetView.setSelectionNightBackground(color);
        invalidate();
    }

    public int getSelectionBorderColor() { return 0xFF217346; }

    /** The shown text of the active cell, or of its merged range's anchor; null when empty. */
    public String getActiveCellContent() {
        if (sheetView == null) return null;
        Sheet sheet = sheetView.getCurrentSheet();
        int row = sheet.getActiveCellRow(), column = sheet.getActiveCellColumn();
        CellRangeAddress merge = sheet.getMergeRange(sheet.getMergeRangeIndex(row, column));
        // The text of a merged area lives in its top-left cell, so the lookup moves there.
        if (merge != null) {
            row = merge.getFirstRow();
            column = merge.getFirstColumn();
        }
        Row r = sheet.getRow(row);
        Cell cell = r == null ? null : r.getCellIfExists(column);
        return cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK ? null : cell.getDisplayText();
    }

    // --- search

    public boolean applySearchResult(FindingManager.SearchResult result) {
        // The result must belong to the shown sheet before the manager takes it, and on success
        // the first match is selected at once.
        boolean found = result != null && sheetView != null && result.isForSheet(sheetView.getCurrentSheet())
                && findingManager.applySearchResult(result);
        if (found) showCell(findingManager.findForward());
        return found;
    }

    public boolean find(String value) {
        return sheetView != null && applySearchResult(FindingManager.collectCells(sheetView.getCurrentSheet(), value, null));
    }

    public boolean findForward() { return showCell(findingManager.findForward()); }

    public boolean findBackward() { return showCell(findingManager.findBackward()); }

    private boolean showCell(Cell cell) {
        // Returns false when the manager gives no cell or no view is shown.
        if (cell == null || sheetView == null) return false;
        Sheet sheet = sheetView.getCurrentSheet();
        sheet.setActiveCellType((short) 0);
        // The match becomes a one-cell selection, and the view scrolls to it.
        sheet.setActiveCellRowCol(cell.getRowNumber(), cell.getColNumber());
        sheetView.setSelectedCellsRange(new CellRangeAddress(cell.getRowNumber(), cell.getRowNumber(), cell.getColNumber(), cell.getColNumber()));
        sheetView.goToCell(cell.getRowNumber(), cell.getColNumber());
        invalidate();
        return true;
    }

    public int getSearchResultCount() { return findingManager.getResultCount(); }

    public int getCurrentSearchResultIndex() { return findingManager.getCurrentResultIndex(); }

    public void resetSearchResult() { findingManager.reset(); }

    /**
     * Zero-based, while getCurrentSheetNumber is one-based.
     */
    public int getPageIndex() { return currentSheetIndex; }

    // --- view

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scales.onTouchEvent(event);
        // During a pinch, taps and scrolls are withheld so zooming does not also move or select.
        if (!scales.isInProgress()) gestures.onTouchEvent(event);
        // Lifting the finger while range mode is on notifies the frame again.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isCellRangeSelectionMode()) event(event, null, 0, 0, (byte) 5);
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends, and then no further frame is
        // requested.
        if (scroller.computeScrollOffset() && sheetView != null) {
            // Only the distance moved since the last frame is applied; for example, positions 40
            // and then 55 scroll by 15.
            sheetView.scrollBy(scroller.getCurrX() - lastFlingX, scroller.getCurrY() - lastFlingY);
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sheetView != null) sheetView.draw(canvas, getWidth(), getHeight());
    }

    public void dispose() {
        findingManager.dispose();
        if (sheetView != null) sheetView.dispose();
        // After disposal, sheetView is null and the view's methods do nothing.
        sheetView = null;
    }
}
