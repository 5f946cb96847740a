/*
 * Renders one sheet onto an Android Canvas and maps view points back to cells. Scroll offsets are
 * kept in unzoomed sheet pixels. toViewX and toViewY add the header size and apply the zoom, and
 * columnLeft caches column edges keyed on the sheet's column-geometry version. draw splits the
 * view into up to four clipped parts so that a freeze pane's rows and columns stay put. drawPart
 * then layers grid, cells, merged ranges, selection, headers and the active-cell border in that
 * order, each over the one before. The selection methods update both this view's range and the
 * sheet's active cell.
 */
package net.telrario.office.ss.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.sheetProperty.PaneInformation;
import net.telrario.office.ss.model.style.CellStyle;
import net.telrario.office.ss.util.HeaderUtil;

/**
 * Draws one sheet of a {@link Spreadsheet}: headers, grid, cell fills and texts, merged cells,
 * the selection, and the active cell, at a zoom and scroll position in sheet pixels.
 */
public class SheetView {
    /**
     * Owner used to request redraws, and for the active-cell border colour and the display density
     * used by the header labels.
     */
    private final Spreadsheet spreadsheet;
    private Sheet sheet;
    private float zoom = 1f;
    /**
     * Sheet pixels at zoom 1; view-pixel deltas are divided by zoom before they are added here.
     */
    private float scrollX, scrollY;
    /**
     * columnLefts[c] is the left edge of column c in sheet pixels and columnLefts[c + 1] is its
     * right edge; a hidden column adds no width.
     */
    private float[] columnLefts = new float[0];
    /**
     * The sheet's column-geometry version the cache was built for; -1 forces a build on first use.
     */
    private long columnVersion = -1;
    private CellRangeAddress selection;
    private boolean printSessionActive;
    private boolean rangeSelectionMode;
    /**
     * 0 means unset, and the selection then uses its default translucent colour.
     */
    private int selectionNightBackground;
    /**
     * One Paint serves every line, fill and text, so each drawing step sets style, colour and size
     * before use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each cell's rectangle in drawCell, so no object is allocated per cell.
     */
    private final RectF rect = new RectF();

    public SheetView(Spreadsheet spreadsheet, Sheet sheet) {
        this.spreadsheet = spreadsheet;
        this.sheet = sheet;
        // Starts as the single active cell stored in the sheet.
        selection = new CellRangeAddress(sheet.getActiveCellRow(), sheet.getActiveCellRow(),
                sheet.getActiveCellColumn(), sheet.getActiveCellColumn());
    }

    public Spreadsheet getSpreadsheet() { return spreadsheet; }

    public Sheet getCurrentSheet() { return sheet; }

    public float getZoom() { return zoom; }

    /**
     * Clamped to 0.25..4; every header size and cell extent scales linearly with it.
     */
    public void setZoom(float zoom) { this.zoom = Math.max(0.25f, Math.min(4f, zoom)); }

    /**
     * 46 view pixels at zoom 1, 92 at zoom 2; the column header height scales the same way from
     * 22.
     */
    public int getRowHeaderWidth() { return Math.round(46 * zoom); }

    public int getColumnHeaderHeight() { return Math.round(22 * zoom); }

    public float getScrollX() { return scrollX; }

    public float getScrollY() { return scrollY; }

    /** Scrolls by view pixels, kept within the sheet's shown rows and columns. */
    public void scrollBy(float dx, float dy) {
        // dx is in view pixels, so it is divided by zoom: at zoom 2, a dx of 40 moves scrollX by
        // 20. The upper bound is the left edge of the last shown column less 100, never below 0.
        scrollX = Math.max(0, Math.min(scrollX + dx / zoom, Math.max(0, columnLeft(sheet.getDisplayMaxColumn()) - 100)));
        // Same clamp vertically, using the top of the last shown row less 100.
        scrollY = Math.max(0, Math.min(scrollY + dy / zoom, (float) Math.max(0, sheet.getRowVerticalPosition(sheet.getDisplayMaxRow()) - 100)));
    }

    /** Scrolls so that the cell is near the top-left corner. */
    public void goToCell(int row, int column) {
        // Subtracts the frozen width, turned back into sheet pixels by dividing by zoom, plus a
        // 20-pixel margin. This keeps the cell from landing under the frozen columns.
        scrollX = Math.max(0, columnLeft(column) - frozenSize(false) / zoom - 20);
        scrollY = (float) Math.max(0, sheet.getRowVerticalPosition(row) - frozenSize(true) / zoom - 20);
    }

    public boolean isPrintSessionActive() { return printSessionActive; }

    public void setPrintSessionActive(boolean active) { printSessionActive = active; }

    public void setSelectionNightBackground(int color) { selectionNightBackground = color; }

    public CellRangeAddress getSelectedCellsRange() { return selection; }

    public void setSelectedCellsRange(CellRangeAddress range) { selection = range; }

    public boolean isRangeSelectionMode() { return rangeSelectionMode; }

    public void setRangeSelectionMode(boolean mode) { rangeSelectionMode = mode; }

    /** True when the selection spans more than one cell. */
    public boolean hasCellRangeSelection() {
        // A null selection counts as no range.
        return selection != null && (selection.getFirstRow() != selection.getLastRow() || selection.getFirstColumn() != selection.getLastColumn());
    }

    /** Selects one cell, or its merged range, as the active cell. */
    public void selectedCell(int row, int column) {
        sheet.setActiveCellType((short) 0);
        sheet.setActiveCellRowCol(row, column);
        // A cell inside a merged range selects the whole range; otherwise the fallback is a
        // one-cell range.
        CellRangeAddress merge = sheet.getMergeRange(sheet.getMergeRangeIndex(row, column));
        selection = merge != null ? merge : new CellRangeAddress(row, row, column, column);
        rangeSelectionMode = false;
    }

    /** Selects the range between the active cell and the opposite corner, in range selection mode. */
    public void selectedCellRange(int row, int column, int otherRow, int otherColumn) {
        sheet.setActiveCellType((short) 0);
        sheet.setActiveCellRowCol(row, column);
        // Normalised so first is never past last, whichever corner the drag started from. For
        // example, (5,3) and (2,7) give rows 2..5 and columns 3..7.
        selection = new CellRangeAddress(Math.min(row, otherRow), Math.max(row, otherRow),
                Math.min(column, otherColumn), Math.max(column, otherColumn));
        rangeSelectionMode = true;
    }

    /** Scrolls to a position in sheet pixels. */
    public void scrollTo(float x, float y) {
        // Only negatives are cut to 0; no upper bound is applied here, unlike scrollBy.
        scrollX = Math.max(0, x);
        scrollY = Math.max(0, y);
    }

    /** Applies the sheet's outline groups to the row heights again after a group changed. */
    public void refreshRowOutlineLayout() {
        sheet.refreshRowVisibility();
        // Row heights may have changed, so the owning spreadsheet is asked to redraw.
        spreadsheet.postInvalidate();
    }

    float columnLeft(int column) {
        // Rebuilds when the sheet's version has moved, meaning widths or hidden flags changed, or
        // when a column past the cached end is requested.
        if (columnVersion != sheet.getColumnGeometryVersion() || column >= columnLefts.length) {
            // Covers the last shown column, or the requested one if it lies further; n columns
            // need n + 1 edges.
            int n = Math.max(sheet.getDisplayMaxColumn(), column) + 1;
            columnLefts = new float[n + 1];
            for (int c = 0; c < n; c++) {
                // Running sum of widths. Widths 64, hidden, 80 give edges 0, 64, 64, 144.
                columnLefts[c + 1] = columnLefts[c] + (sheet.isColumnHidden(c) ? 0 : sheet.getColumnPixelWidth(c));
            }
            columnVersion = sheet.getColumnGeometryVersion();
        }
        // A negative column is clamped to the left edge, 0.
        return columnLefts[Math.max(0, column)];
    }

    /** View pixels taken by the frozen rows (y) or columns (x) of a freeze pane; 0 without one. */
    private float frozenSize(boolean rows) {
        PaneInformation pane = sheet.getPaneInformation();
        if (pane == null || !pane.isFreezePane()) return 0;
        // The split row's top and the split column's left give the frozen extent in sheet pixels,
        // which is scaled to view pixels by zoom. With 20-pixel rows and the split at row 3, that
        // is 60 at zoom 1 and 120 at zoom 2.
        return (rows ? (float) sheet.getRowVerticalPosition(pane.getHorizontalSplitTopRow())
                : columnLeft(pane.getVerticalSplitLeftColumn())) * zoom;
    }

    /** Row and column under a point of the view; -1 for a header. */
    public int[] cellAt(float x, float y) {
        // A point in the band made of the header plus the frozen rows uses scroll 0, because that
        // band is drawn unscrolled.
        float top = y < getColumnHeaderHeight() + frozenSize(true) ? 0 : scrollY;
        // A point in the column header gives -1. Otherwise the y below the header is converted to
        // sheet pixels and looked up, bounded by the last shown row.
        int row = y < getColumnHeaderHeight() ? -1
                : sheet.getRowAtVerticalPosition(top + (y - getColumnHeaderHeight()) / zoom, sheet.getDisplayMaxRow());
        int column = -1;
        if (x >= getRowHeaderWidth()) {
            // Same frozen-band rule for x: a point left of the scrolling area ignores scrollX.
            float sx = (x < getRowHeaderWidth() + frozenSize(false) ? 0 : scrollX) + (x - getRowHeaderWidth()) / zoom;
            // Walks the cached edges until the next column's left edge passes sx, or until the
            // last shown column.
            column = 0;
            while (column < sheet.getDisplayMaxColumn() && columnLeft(column + 1) <= sx) column++;
        }
        return new int[]{row, column};
    }

    /**
     * For example, at zoom 2 with scrollX 100 and a header width of 92, sheet x 150 maps to 92 +
     * 50 * 2 = 192.
     */
    private float toViewX(float sheetX) { return getRowHeaderWidth() + (sheetX - scrollX) * zoom; }

    private float toViewY(double sheetY) { return (float) (getColumnHeaderHeight() + (sheetY - scrollY) * zoom); }

    public void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.WHITE);
        // the frozen rows and columns of a freeze pane stay in place while the rest scrolls
        float sx = scrollX, sy = scrollY;
        // fx and fy are where the scrolling area starts in view pixels, that is, header plus
        // frozen size. Without a freeze pane they equal the header sizes.
        int fx = Math.round(getRowHeaderWidth() + frozenSize(false)), fy = Math.round(getColumnHeaderHeight() + frozenSize(true));
        // The body is drawn first. Then come the frozen columns with x scroll 0, the frozen rows
        // with y scroll 0, and the unscrolled corner. Each part is clipped to its own rectangle.
        drawPart(canvas, fx, fy, width, height, sx, sy);
        drawPart(canvas, 0, fy, fx, height, 0, sy);
        drawPart(canvas, fx, 0, width, fy, sx, 0);
        drawPart(canvas, 0, 0, fx, fy, 0, 0);
        // drawPart overwrites the scroll fields for each part, so the real offsets saved above are
        // restored.
        scrollX = sx;
        scrollY = sy;
    }

    private void drawPart(Canvas canvas, int left, int top, int width, int height, float sx, float sy) {
        // Skips a part with no area, for example when the view is narrower than the header plus
        // the frozen columns.
        if (width <= left || height <= top) return;
        // toViewX, toViewY and cellAt-style lookups read these fields, so the part's offsets are
        // set on them while it draws.
        scrollX = sx;
        scrollY = sy;
        canvas.save();
        // Everything this part draws, headers included, goes through this clip, so parts cannot
        // paint into one another.
        canvas.clipRect(left, top, width, height);
        int maxRow = sheet.getDisplayMaxRow(), maxColumn = sheet.getDisplayMaxColumn();
        // The part's top edge below the header, converted to sheet pixels and offset by the part's
        // scroll, gives the first visible row.
        int firstRow = sheet.getRowAtVerticalPosition(scrollY + Math.max(0, top - getColumnHeaderHeight()) / zoom, maxRow);
        int firstColumn = 0;
        // The part's left edge in sheet pixels; the loop below advances to the column that
        // contains it.
        float firstX = scrollX + Math.max(0, left - getRowHeaderWidth()) / zoom;
        while (firstColumn < maxColumn && columnLeft(firstColumn + 1) <= firstX) firstColumn++;
        // lastColumn and lastRow end one past the last visible one, because the loops stop at the
        // first edge at or beyond the part's right or bottom. The grid then draws that closing
        // line, and the cell loops use an exclusive bound.
        int lastColumn = firstColumn;
        while (lastColumn < maxColumn && toViewX(columnLeft(lastColumn)) < width) lastColumn++;
        int lastRow = firstRow;
        while (lastRow < maxRow && toViewY(sheet.getRowVerticalPosition(lastRow)) < height) lastRow++;
        // grid
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFD8D8D8);
        // Lines are drawn from 0 to the full height; the clip trims them to the part.
        for (int c = firstColumn; c <= lastColumn; c++) canvas.drawLine(toViewX(columnLeft(c)), 0, toViewX(columnLeft(c)), height, paint);
        for (int r = firstRow; r <= lastRow; r++) {
            float y = toViewY(sheet.getRowVerticalPosition(r));
            canvas.drawLine(0, y, width, y, paint);
        }
        // cells
        for (int r = firstRow; r < lastRow; r++) {
            Row row = sheet.getRow(r);
            // A missing Row has no cells to visit; empty cells keep the plain grid.
            if (row == null) continue;
            for (Cell cell : row.cellCollection()) {
                int c = cell.getColNumber();
                if (c < firstColumn || c >= lastColumn) continue;
                int merge = cell.getRangeAddressIndex();
                CellRangeAddress range = sheet.getMergeRange(merge);
                // A cell in a merged range is drawn only from its top-left anchor, which paints
                // the whole range. The other members are skipped.
                if (range != null && (range.getFirstRow() != r || range.getFirstColumn() != c)) continue;
                drawCell(canvas, cell, range);
            }
        }
        // merged cells whose anchor is scrolled away, and empty merged ranges (no anchor cell)
        for (int m = 0; m < sheet.getMergeRangeCount(); m++) {
            // Visits each merged range that overlaps the visible block. An anchor scrolled above
            // or left of the block was missed by the cell loop, so it is drawn here. A range whose
            // anchor cell does not exist is painted white to hide the grid inside it.
            CellRangeAddress range = sheet.getMergeRange(m);
            if (range.getLastRow() >= firstRow && range.getLastColumn() >= firstColumn
                    && range.getFirstRow() < lastRow && range.getFirstColumn() < lastColumn) {
                Row row = sheet.getRow(range.getFirstRow());
                Cell anchor = row == null ? null : row.getCellIfExists(range.getFirstColumn());
                // Anchors inside the block were already drawn by the cell loop, so only anchors
                // outside it are drawn here.
                if (anchor != null && (range.getFirstRow() < firstRow || range.getFirstColumn() < firstColumn)) {
                    drawCell(canvas, anchor, range);
                } else if (anchor == null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    // The +1 on left and top keeps the range's outer grid lines visible.
                    canvas.drawRect(toViewX(columnLeft(range.getFirstColumn())) + 1, toViewY(sheet.getRowVerticalPosition(range.getFirstRow())) + 1,
                            toViewX(columnLeft(range.getLastColumn() + 1)), toViewY(sheet.getRowVerticalPosition(range.getLastRow() + 1)), paint);
                }
            }
        }
        // selection fill
        if (selection != null) {
            paint.setStyle(Paint.Style.FILL);
            // A translucent fill drawn over the cell contents; the night colour replaces the
            // default when set.
            paint.setColor(selectionNightBackground != 0 ? selectionNightBackground : 0x223F8CFF);
            // Runs from the first cell's left and top edges to the edges after the last cell, so a
            // one-cell selection covers exactly that cell.
            canvas.drawRect(toViewX(columnLeft(selection.getFirstColumn())), toViewY(sheet.getRowVerticalPosition(selection.getFirstRow())),
                    toViewX(columnLeft(selection.getLastColumn() + 1)), toViewY(sheet.getRowVerticalPosition(selection.getLastRow() + 1)), paint);
        }
        // Drawn after the cells so the header bands cover any cell content beneath them, and
        // before the active-cell border.
        drawHeaders(canvas, width, height, firstRow, lastRow, firstColumn, lastColumn);
        // active cell
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(spreadsheet.getSelectionBorderColor());
        // Comes from the sheet, not the selection. In range mode the border therefore marks the
        // corner the range started from.
        int ar = sheet.getActiveCellRow(), ac = sheet.getActiveCellColumn();
        // A merged active cell gets its border around the whole range.
        CellRangeAddress active = sheet.getMergeRange(sheet.getMergeRangeIndex(ar, ac));
        if (active == null) active = new CellRangeAddress(ar, ar, ac, ac);
        canvas.drawRect(toViewX(columnLeft(active.getFirstColumn())), toViewY(sheet.getRowVerticalPosition(active.getFirstRow())),
                toViewX(columnLeft(active.getLastColumn() + 1)), toViewY(sheet.getRowVerticalPosition(active.getLastRow() + 1)), paint);
        canvas.restore();
    }

    private void drawCell(Canvas canvas, Cell cell, CellRangeAddress range) {
        // Without a range the rectangle covers the cell alone; with one it covers the merged range
        // from this anchor.
        int lastRow = range == null ? cell.getRowNumber() : range.getLastRow();
        int lastColumn = range == null ? cell.getColNumber() : range.getLastColumn();
        rect.set(toViewX(columnLeft(cell.getColNumber())), toViewY(sheet.getRowVerticalPosition(cell.getRowNumber())),
                toViewX(columnLeft(lastColumn + 1)), toViewY(sheet.getRowVerticalPosition(lastRow + 1)));
        // A zero-sized rectangle, such as from a hidden column, draws nothing.
        if (rect.height() <= 0 || rect.width() <= 0) return;
        CellStyle style = cell.getCellStyle();
        paint.setStyle(Paint.Style.FILL);
        // Filled when the style has a fill. A merged range is always filled, in white if it has no
        // fill, to cover its interior grid lines.
        if (style != null && style.getFillColor() != 0 || range != null) {
            // a merged range hides the grid lines inside it
            paint.setColor(style != null && style.getFillColor() != 0 ? style.getFillColor() : Color.WHITE);
            canvas.drawRect(rect.left + 1, rect.top + 1, rect.right, rect.bottom, paint);
        }
        String text = cell.getCellType() == Cell.CELL_TYPE_BLANK ? "" : cell.getDisplayText();
        if (text.isEmpty()) return;
        paint.setColor(style == null ? Color.BLACK : style.getFontColor());
        // Font size times 4/3 times zoom; 11 at zoom 1.5 gives 22.
        paint.setTextSize((style == null ? 11 : style.getFontSize()) * 4f / 3f * zoom);
        // The bold and italic flags are ORed together, so both set gives a bold italic face.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style == null ? Typeface.NORMAL
                : (style.isBold() ? Typeface.BOLD : 0) | (style.isItalic() ? Typeface.ITALIC : 0)));
        paint.setUnderlineText(style != null && style.isUnderline());
        int align = style == null ? 0 : style.getHorizontalAlign();
        if (align == CellStyle.ALIGN_GENERAL) {
            // General alignment sends numbers right, booleans and errors to the centre, and
            // everything else left.
            align = cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? CellStyle.ALIGN_RIGHT
                    : cell.getCellType() == Cell.CELL_TYPE_BOOLEAN || cell.getCellType() == Cell.CELL_TYPE_ERROR ? CellStyle.ALIGN_CENTER : CellStyle.ALIGN_LEFT;
        }
        float w = paint.measureText(text), pad = 3 * zoom;
        // For a rectangle 100..200 with text 40 wide at zoom 1: right alignment gives 157, centre
        // gives 130, and left gives 103.
        float x = align == CellStyle.ALIGN_RIGHT ? rect.right - pad - w : align == CellStyle.ALIGN_CENTER ? rect.centerX() - w / 2 : rect.left + pad;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With no style, text sits at the bottom (2).
        short valign = style == null ? 2 : style.getVerticalAlign();
        // Gives the text baseline. Ascent is negative, so top minus ascent puts the tops of the
        // glyphs at the cell top plus padding. Centre puts the midpoint of ascent and descent on
        // the cell's centre, and bottom keeps descenders above the bottom padding.
        float y = valign == 0 ? rect.top - fm.ascent + pad : valign == 1 ? rect.centerY() - (fm.ascent + fm.descent) / 2 : rect.bottom - fm.descent - pad;
        canvas.save();
        // Text wider than the cell is cut at the cell's edges.
        canvas.clipRect(rect);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
        // Reset because the shared Paint goes on to draw the header labels.
        paint.setUnderlineText(false);
    }

    /**
     * Fills the top and left bands across the part, writes the labels for the visible columns and
     * rows, then fills the corner box.
     */
    private void drawHeaders(Canvas canvas, int width, int height, int firstRow, int lastRow, int firstColumn, int lastColumn) {
        int hw = getRowHeaderWidth(), hh = getColumnHeaderHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFF1F1F1);
        canvas.drawRect(0, 0, width, hh, paint);
        canvas.drawRect(0, 0, hw, height, paint);
        paint.setColor(0xFF555555);
        // Scales with zoom and screen density, divided by 1.5: density 3 at zoom 1 gives 24.
        paint.setTextSize(12 * zoom * spreadsheet.getResources().getDisplayMetrics().density / 1.5f);
        paint.setTypeface(Typeface.DEFAULT);
        for (int c = firstColumn; c < lastColumn; c++) {
            String name = HeaderUtil.instance().getColumnHeaderTextByIndex(c);
            float left = toViewX(columnLeft(c)), right = toViewX(columnLeft(c + 1));
            // A label is skipped when its column is 4 view pixels wide or less, as with a hidden
            // column. The baseline sits at 72% of the header height.
            if (right - left > 4) canvas.drawText(name, (left + right - paint.measureText(name)) / 2, hh * 0.72f, paint);
        }
        for (int r = firstRow; r < lastRow; r++) {
            float top = toViewY(sheet.getRowVerticalPosition(r)), bottom = toViewY(sheet.getRowVerticalPosition(r + 1));
            // Labels are 1-based: row index 0 shows as "1".
            String name = Integer.toString(r + 1);
            // The baseline goes at the row's middle plus a third of the text size, so the digits
            // sit roughly centred.
            if (bottom - top > 4) canvas.drawText(name, (hw - paint.measureText(name)) / 2, (top + bottom) / 2 + paint.getTextSize() / 3, paint);
        }
        paint.setColor(0xFFBDBDBD);
        // Drawn last so the corner covers where the two bands meet.
        canvas.drawRect(0, 0, hw, hh, paint);
    }

    public void dispose() {
        // Every drawing path reads the sheet, so the view must not be drawn after this.
        sheet = null;
    }
}
