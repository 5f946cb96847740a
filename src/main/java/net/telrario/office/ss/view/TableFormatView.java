/*
 * Draws the one-pixel border lines that table formats add to the current sheet, on top of the cell
 * grid. draw looks up the workbook's table format manager and skips any table whose range is
 * missing, inverted or past the workbook's row or column limit. For each remaining table it paints
 * the header-row and totals-row formats on the range's first and last rows, then the table-wide
 * border format around the whole range. All drawing uses the paint returned by PaintKit, and its
 * color and the canvas save state are put back when draw ends.
 */
package net.telrario.office.ss.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.telrario.office.common.PaintKit;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.model.style.CellStyle;
import net.telrario.office.ss.model.table.SSTable;
import net.telrario.office.ss.model.table.TableFormatManager;
import net.telrario.office.ss.util.ModelUtil;

public class TableFormatView {
    private final SheetView sheetView;
    /**
     * Obtained once per view and reused on every draw call instead of allocating a paint per
     * frame.
     */
    private final Paint renderPaint;

    public TableFormatView(SheetView sheetView) {
        this.sheetView = sheetView;
        this.renderPaint = PaintKit.instance().obtainPaint();
    }

    public void draw(Canvas canvas) {
        Sheet sheet = sheetView.getCurrentSheet();
        Workbook workbook = sheet == null ? null : sheet.getWorkbook();
        TableFormatManager formatManager = workbook == null ? null : workbook.getTableFormatManager();
        // A missing sheet, workbook or manager ends drawing without error, because each null
        // carries forward to a null manager.
        if (formatManager == null) return;
        SSTable[] tables = sheet.getTables();
        if (tables == null || tables.length == 0) return;

        Paint oldPaint = PaintKit.instance().resetPaint(renderPaint);
        // Holds the reset paint's color so the finally block can restore it after each border sets
        // its own color.
        int col = oldPaint.getColor();
        // restoreToCount in the finally block returns the canvas to this save level even if a draw
        // call throws.
        int clipCount = canvas.save();
        try {
            for (SSTable table : tables) {
                CellRangeAddress range = table == null ? null : table.getTableReference();
                // Valid indices run from zero to one less than the workbook maximum, so a range
                // whose last row equals getMaxRow() is skipped rather than drawn.
                if (range == null
                        || range.getFirstRow() < 0
                        || range.getFirstColumn() < 0
                        || range.getLastRow() < range.getFirstRow()
                        || range.getLastColumn() < range.getFirstColumn()
                        || range.getLastRow() >= workbook.getMaxRow()
                        || range.getLastColumn() >= workbook.getMaxColumn()) {
                    continue;
                }

                if (table.isHeaderRowShown()) {
                    drawRowFormat(canvas, oldPaint, workbook, range, range.getFirstRow(),
                            formatManager.getFormat(table.getHeaderRowDxfId()),
                            formatManager.getFormat(table.getHeaderRowBorderDxfId()));
                }

                // On a one-row range with both header and totals shown, both formats land on that
                // same row.
                if (table.isTotalRowShown()) {
                    drawRowFormat(canvas, oldPaint, workbook, range, range.getLastRow(),
                            formatManager.getFormat(table.getTotalsRowDxfId()),
                            formatManager.getFormat(table.getTotalsRowBorderDxfId()));
                }

                CellStyle tableStyle = formatManager.getFormat(table.getTableBorderDxfId());
                if (tableStyle != null) {
                    drawFormatBorders(canvas, oldPaint, workbook, tableStyle,
                            ModelUtil.instance().getPhysicalCellRangeAddressAnchor(sheetView, range));
                }
            }
        } finally {
            oldPaint.setColor(col);
            canvas.restoreToCount(clipCount);
        }
    }

    private void drawRowFormat(Canvas canvas, Paint paint, Workbook workbook, CellRangeAddress range, int rowIndex, CellStyle cellFormat, CellStyle borderFormat) {
        if (cellFormat == null && borderFormat == null)
            return;

        // The rectangle spans one row across the table's full column range.
        RectF bounds = ModelUtil.instance().getPhysicalCellAnchor(sheetView, rowIndex, range.getFirstColumn(), range.getLastColumn());
        if (cellFormat != null) {
            drawFormatBorders(canvas, paint, workbook, cellFormat, bounds);
        }
        if (borderFormat != null) {
            // Drawn after the cell format, so its edges paint over any edge the cell format also
            // sets.
            drawFormatBorders(canvas, paint, workbook, borderFormat, bounds);
        }
    }

    private void drawFormatBorders(Canvas canvas, Paint paint, Workbook workbook, CellStyle cellFormat, RectF bounds) {
        // On screen, left and top edges are drawn only when they lie past the row or column
        // header, so borders of scrolled-off cells don't cover the headers; print rendering has no
        // headers to avoid.
        if ((sheetView.isPrintRendering() || bounds.left > sheetView.getRowHeaderWidth()) && cellFormat.getBorderLeft() != 0) {
            paint.setColor(workbook.getColor(cellFormat.getBorderLeftColorIdx()));
            canvas.drawRect(bounds.left, bounds.top, bounds.left + 1, bounds.bottom, paint);
        }

        if ((sheetView.isPrintRendering() || bounds.top > sheetView.getColumnHeaderHeight()) && cellFormat.getBorderTop() != 0) {
            paint.setColor(workbook.getColor(cellFormat.getBorderTopColorIdx()));
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + 1, paint);
        }

        if (bounds.right > sheetView.getRowHeaderWidth() && cellFormat.getBorderRight() != 0) {
            paint.setColor(workbook.getColor(cellFormat.getBorderRightColorIdx()));
            // In print rendering the right edge's x comes from
            // CellBorderView.printTrailingBorderOrigin with a width of 1; on screen the raw bound
            // is used.
            float right = sheetView.isPrintRendering()
                    ? CellBorderView.printTrailingBorderOrigin(canvas, bounds.right, 1.0F, true)
                    : bounds.right;
            canvas.drawRect(right, bounds.top, right + 1, bounds.bottom, paint);
        }

        if (bounds.bottom > sheetView.getColumnHeaderHeight() && cellFormat.getBorderBottom() != 0) {
            paint.setColor(workbook.getColor(cellFormat.getBorderBottomColorIdx()));
            // The same adjustment for the bottom edge, with false marking the horizontal case.
            float bottom = sheetView.isPrintRendering()
                    ? CellBorderView.printTrailingBorderOrigin(canvas, bounds.bottom, 1.0F, false)
                    : bounds.bottom;
            canvas.drawRect(bounds.left, bottom, bounds.right, bottom + 1, paint);
        }
    }
}
