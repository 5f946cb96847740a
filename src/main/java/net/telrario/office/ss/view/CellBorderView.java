/*
 * Draws spreadsheet cell borders and the active-cell selection outline onto an Android Canvas.
 * draw locks the workbook and then the sheet, and drawBorders asks one resolve method per edge for
 * a style code and color index. Each resolve method looks through merged regions, and falls back
 * to the neighboring cell's facing border when the cell has none of its own. drawBorder turns a
 * style code into a thickness and a line kind, then paints it as filled rectangles or a dashed
 * stroke. Expanded ranges from SheetView suppress interior left and right borders, and during
 * print rendering the trailing right and bottom edges are pulled inside the clip.
 */
package net.telrario.office.ss.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import net.telrario.office.common.PaintKit;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.model.style.CellStyle;
import net.telrario.office.ss.model.table.SSTableCellStyle;
import net.telrario.office.ss.other.ExpandedCellRangeAddress;

import unnamed.SurrogateUtils;

/**
 * Holds one SheetView for layout, zoom, header sizes and sheet access, plus one reusable paint for
 * the active-cell outline; cell border drawing uses the paint passed in by the caller.
 */
public class CellBorderView {
    /**
     * Active outline sizing: 2 dp converted with the display density and rounded, floored at
     * MIN_ACTIVE_BORDER_THICKNESS_PX, then multiplied by ACTIVE_BORDER_THICKNESS_SCALE;
     * ACTIVE_BORDER_EXTRA_ZOOM_SCALE feeds the zoom mapping above 1, and ACTIVE_BORDER_INSET_DP
     * moves the leading and top edges inward.
     */
    private static final float ACTIVE_BORDER_THICKNESS_DP = 2f;
    private static final float ACTIVE_BORDER_THICKNESS_SCALE = 0.65f;
    private static final float ACTIVE_BORDER_EXTRA_ZOOM_SCALE = 0.75f;
    private static final float ACTIVE_BORDER_INSET_DP = 0.4f;
    private static final float MIN_ACTIVE_BORDER_THICKNESS_PX = 4f;
    private SheetView sheetView;
    /**
     * Obtained once from PaintKit and reset before each outline draw, so setting the selection
     * color here never changes the caller's paint.
     */
    private Paint activeBorderPaint;

    public CellBorderView(SheetView sheetView) {
        this.sheetView = sheetView;
        activeBorderPaint = PaintKit.instance().obtainPaint();
    }

    /**
     * Paints two parallel filled bars, each a third of the thickness but at least 1 px, with the
     * second bar flush against the far side; a thickness below 3 is raised to 3 so a gap always
     * remains. Example: thickness 6 gives bars at offsets 0–2 and 4–6 from startX (vertical) or
     * startY (horizontal); thickness 1 gives bars at 0–1 and 2–3.
     */
    private static void drawDoubleBorder(Canvas canvas, float startX, float startY, float endX, float endY,
                                         boolean vertical, float thickness, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        float effectiveThickness = Math.max(3f, thickness);
        float segmentThickness = Math.max(1f, effectiveThickness / 3f);
        float secondSegmentOffset = effectiveThickness - segmentThickness;

        if (vertical) {
            canvas.drawRect(startX, startY, startX + segmentThickness, endY, paint);
            canvas.drawRect(startX + secondSegmentOffset, startY, startX + effectiveThickness, endY, paint);
            return;
        }
        canvas.drawRect(startX, startY, endX, startY + segmentThickness, paint);
        canvas.drawRect(startX, startY + secondSegmentOffset, endX, startY + effectiveThickness, paint);
    }

    /**
     * Draws one edge from its style code; the band always starts at (startX, startY) and grows
     * rightward for vertical lines or downward for horizontal ones, so callers pass the edge's
     * leading coordinate. Path effect and cap are cleared first because the shared paint may still
     * carry a dash effect from another edge.
     */
    private static void drawBorder(Canvas canvas, float startX, float startY, float endX, float endY,
                                   boolean vertical, short borderStyle, float zoom, Paint paint) {
        float borderThickness = getBorderThickness(borderStyle, zoom);
        int lineKind = getBorderLineKind(borderStyle);

        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);

        if (lineKind == LINE_KIND_DOUBLE) {
            drawDoubleBorder(canvas, startX, startY, endX, endY, vertical, borderThickness, paint);
            return;
        }

        if (lineKind == LINE_KIND_SOLID) {
            paint.setStyle(Paint.Style.FILL);
            if (vertical) {
                canvas.drawRect(startX, startY, startX + borderThickness, endY, paint);
            } else {
                canvas.drawRect(startX, startY, endX, startY + borderThickness, paint);
            }
            return;
        }

        // Dashed kinds are stroked rather than filled so that DashPathEffect can cut the line; the
        // pattern is never null here because the solid and double kinds returned above.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        if (lineKind == LINE_KIND_DOTTED) {
            // Round caps turn each short dotted segment into a round dot; the other dashed kinds
            // keep butt caps.
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setPathEffect(new DashPathEffect(getBorderDashPattern(borderStyle, zoom), 0f));

        // Offsetting by half the width centers the stroke, so it covers startX to startX +
        // thickness, the same band a solid border fills. Example: thickness 2 draws the line at
        // startX + 1.
        float linePosition = borderThickness / 2f;
        if (vertical) {
            canvas.drawLine(startX + linePosition, startY, startX + linePosition, endY, paint);
        } else {
            canvas.drawLine(startX, startY + linePosition, endX, startY + linePosition, paint);
        }

        // Returns the paint to a plain fill so that the next edge or table-style rectangle drawn
        // with this paint is not dashed.
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Looks up a cell only when it already exists; negative indices, such as the row above row 0
     * or the column left of column 0, return null before the sheet is queried.
     */
    private static Cell getCellIfExists(Sheet sheet, int rowIndex, int cellIndex) {
        if (sheet == null || rowIndex < 0 || cellIndex < 0) {
            return null;
        }

        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            return null;
        }
        return row.getCellIfExists(cellIndex);
    }

    /**
     * True when the cell's left edge is at or to the right of the row header, so the left border
     * of a cell scrolled partly beneath the header is not painted over it. Example: header width
     * 40 and left 38 give false.
     */
    public static boolean shouldDrawLeftBorder(float left, float rowHeaderWidth) {
        return left >= rowHeaderWidth;
    }

    /**
     * Pixel thickness is the base for the style code times the zoom, never below 1 px, and a
     * negative zoom counts as 0. Example: code 6 at zoom 1.5 gives 3 × 1.5 = 4.5; code 1 at zoom
     * 0.5 gives max(1, 0.5) = 1.
     */
    public static float getBorderThickness(short borderStyle, float zoom) {
        // Heavier border styles scale up the base thickness.
        float baseThickness = 1f;
        if (borderStyle == 2
                || borderStyle == 8
                || borderStyle == 10
                || borderStyle == 12) {
            baseThickness = 2f;
        } else if (borderStyle == 5
                || borderStyle == 6) {
            baseThickness = 3f;
        }
        return Math.max(1f, Math.max(zoom, 0f) * baseThickness);
    }

    /**
     * Line kinds returned by getBorderLineKind; drawBorder paints solid and double as filled
     * rectangles and the other four as dashed strokes.
     */
    static final int LINE_KIND_SOLID = 0;
    static final int LINE_KIND_DASHED = 1;
    static final int LINE_KIND_DOTTED = 2;
    static final int LINE_KIND_DASH_DOT = 3;
    static final int LINE_KIND_DASH_DOT_DOT = 4;
    static final int LINE_KIND_DOUBLE = 5;

    /**
     * Maps a style code to a line kind, and any code not listed, including 0, 2 and 5, counts as
     * solid. Codes that share a kind can still differ in thickness: 9 and 10 are both dash-dot,
     * but getBorderThickness gives 10 a base of 2.
     */
    public static int getBorderLineKind(short borderStyle) {
        if (borderStyle == 6) {
            return LINE_KIND_DOUBLE;
        }
        if (borderStyle == 4
                || borderStyle == 7) {
            return LINE_KIND_DOTTED;
        }
        if (borderStyle == 9
                || borderStyle == 10
                || borderStyle == 13) {
            return LINE_KIND_DASH_DOT;
        }
        if (borderStyle == 11
                || borderStyle == 12) {
            return LINE_KIND_DASH_DOT_DOT;
        }
        if (borderStyle == 3
                || borderStyle == 8) {
            return LINE_KIND_DASHED;
        }
        return LINE_KIND_SOLID;
    }

    /**
     * Returns on/off lengths for DashPathEffect, scaled by zoom but never smaller than at zoom 1.
     * Example: dashed at zoom 2 gives {12, 8}; at zoom 0.5 the unit stays 1, giving {6, 4}. Solid
     * and double kinds return null.
     */
    public static float[] getBorderDashPattern(short borderStyle, float zoom) {
        float unit = Math.max(1f, zoom);
        switch (getBorderLineKind(borderStyle)) {
            case LINE_KIND_DASHED:
                return new float[]{6f * unit, 4f * unit};
            case LINE_KIND_DOTTED:
                return new float[]{1f * unit, 3f * unit};
            case LINE_KIND_DASH_DOT:
                return new float[]{6f * unit, 3f * unit, 1f * unit, 3f * unit};
            case LINE_KIND_DASH_DOT_DOT:
                return new float[]{6f * unit, 3f * unit, 1f * unit, 3f * unit, 1f * unit, 3f * unit};
            default:
                return null;
        }
    }

    /**
     * Yields the range only while the entry still has an expanded cell; a null result is treated
     * by resolveLeftBorder and resolveRightBorder as having no expanded range, so the border is
     * kept.
     */
    public static CellRangeAddress liveExpandedBorderRange(ExpandedCellRangeAddress expandedCell) {
        if (expandedCell == null || expandedCell.getExpandedCell() == null) {
            return null;
        }
        return expandedCell.getRangedAddress();
    }

    /**
     * Finds the expanded range that contains this cell through SheetView, where a negative index
     * means the cell is not part of one; the row passed on is the cell's own row, read from the
     * sheet.
     */
    private CellRangeAddress expandedBorderRange(Sheet sheet, Cell expandedCell) {
        int expandedIndex = sheetView.getExpandedRangeIndex(expandedCell);
        if (expandedIndex < 0) {
            return null;
        }

        Row row = sheet.getRow(expandedCell.getRowNumber());
        return liveExpandedBorderRange(sheetView.getExpandedRange(row, expandedIndex));
    }

    /**
     * Draws one cell's borders only if the cell belongs to the view's current sheet; after
     * dispose, or for a cell from another sheet, nothing is drawn.
     */
    public void draw(Canvas canvas, Cell cell, RectF drawingLocation, SSTableCellStyle tableStyle, Paint paint) {
        SheetView sheetView = this.sheetView;
        if (sheetView == null || cell == null) {
            return;
        }
        Sheet currentSheet = sheetView.getCurrentSheet();
        Workbook workbook = currentSheet == null ? null : currentSheet.getWorkbook();
        if (workbook == null) {
            return;
        }
        // Locks the workbook and then the sheet, and repeats the checks inside so that a disposed
        // sheet, a sheet moved to another workbook, or a foreign cell is rejected while both locks
        // are held.
        synchronized (workbook) {
            synchronized (currentSheet) {
                if (currentSheet.isDisposed()
                        || currentSheet.getWorkbook() != workbook
                        || cell.getSheet() != currentSheet) {
                    return;
                }
                drawBorders(canvas, cell, drawingLocation, tableStyle, paint, workbook);
            }
        }
    }

    /**
     * Command 0 draws all four sides of drawingLocation. Command 1 draws only the top and bottom
     * bars, stretched across the clip width, and 2 draws only the left and right bars, stretched
     * down the clip height. Any other command draws nothing.
     */
    public void drawActiveCellBorder(Canvas canvas, RectF drawingLocation, short command) {
        boolean drawHorizontal = command == 0
                || command == 2;
        boolean drawVertical = command == 0
                || command == 1;
        if (!drawHorizontal && !drawVertical) {
            return;
        }

        // Narrows the clip to leave out the row header (on the physical right in right-to-left
        // layout, otherwise on the left) and the column header, so the outline never covers them.
        Rect clip = canvas.getClipBounds();
        int rowHeaderLeft = sheetView.getRowHeaderWidth();
        boolean rightToLeft = sheetView.isRightToLeftLayout();
        if (rightToLeft) {
            clip.right = Math.min(clip.right, Math.round(sheetView.toPhysicalX(rowHeaderLeft)));
        } else {
            clip.left = Math.max(clip.left, rowHeaderLeft);
        }
        clip.top = Math.max(clip.top, sheetView.getColumnHeaderHeight());
        // Nothing is drawn when the headers cover the whole visible area.
        if (clip.isEmpty()) {
            return;
        }

        // The inset is 0.4 dp in pixels, for example 0.8 px at density 2.
        DisplayMetrics dm = sheetView.getSpreadsheet().getResources().getDisplayMetrics();
        float inset = ACTIVE_BORDER_INSET_DP * dm.density;
        // Edges are rounded to whole pixels; on an axis whose bars are not drawn, the clip bounds
        // are used instead, so the bars span the whole visible area.
        float left = drawHorizontal ? Math.round(drawingLocation.left) : clip.left;
        float right = drawHorizontal ? Math.round(drawingLocation.right) : clip.right;
        float top = drawVertical ? Math.round(drawingLocation.top) : clip.top;
        float bottom = drawVertical ? Math.round(drawingLocation.bottom) : clip.bottom;
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawHorizontal) {
            // The leading side moves inward by the inset, capped at width − 1 so that at least 1
            // px remains. Example: left 100, right 200 and inset 0.8 give left 100.8; in
            // right-to-left layout right becomes 199.2 instead.
            float horizontalInset = Math.min(inset, right - left - 1f);
            if (rightToLeft) {
                right -= horizontalInset;
            } else {
                left += horizontalInset;
            }
        }
        if (drawVertical) {
            // The top edge gets the same capped inset; the bottom edge is never inset.
            top += Math.min(inset, bottom - top - 1f);
        }

        Paint paint = PaintKit.instance().resetPaint(activeBorderPaint);
        paint.setColor(sheetView.getSpreadsheet().getSelectionBorderColor());
        // Thickness depends on display density and current zoom, so it is recomputed on every call
        // instead of stored.
        float borderThickness = getActiveBorderThickness(dm.density, sheetView.getZoom());

        // The header-excluding clip is applied only between save and restoreToCount, so later
        // drawing on this canvas is not clipped by it.
        int saveCount = canvas.save();
        canvas.clipRect(clip);
        if (drawHorizontal) {
            // Each bar is clamped to the available width, so on very narrow cells the two bars
            // meet instead of crossing.
            float thickness = Math.min(borderThickness, right - left);
            canvas.drawRect(left, top, left + thickness, bottom, paint);
            canvas.drawRect(right - thickness, top, right, bottom, paint);
        }
        if (drawVertical) {
            // The same clamp applies to the height for the top and bottom bars.
            float thickness = Math.min(borderThickness, bottom - top);
            canvas.drawRect(left, top, right, top + thickness, paint);
            canvas.drawRect(left, bottom - thickness, right, bottom, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Starts from 2 dp rounded to pixels, floored at 4 px, then scaled by 0.65. At or below zoom 1
     * this is multiplied by the zoom directly; above 1 it is multiplied by the value from
     * SurrogateUtils.scaleOffset. Example: density 2 gives max(4, 4) × 0.65 = 2.6 px at zoom 1 and
     * 1.3 px at zoom 0.5; the result is never below 1 px.
     */
    public static float getActiveBorderThickness(float density, float zoom) {
        float scaledThickness = Math.max(MIN_ACTIVE_BORDER_THICKNESS_PX,
                Math.round(ACTIVE_BORDER_THICKNESS_DP * density)) * ACTIVE_BORDER_THICKNESS_SCALE;
        float zoomScale = zoom <= 1f ? zoom
                : SurrogateUtils.scaleOffset(zoom, 1f, ACTIVE_BORDER_EXTRA_ZOOM_SCALE, 1f);
        return Math.max(1f, scaledThickness * zoomScale);
    }

    /**
     * After this, draw returns immediately because it checks for a null view.
     */
    public void dispose() {
        sheetView = null;
        activeBorderPaint = null;
    }

    /**
     * Result of resolving one edge: a workbook color index for workbook.getColor and a style code
     * for drawBorder.
     */
    private static final class ResolvedBorder {
        private final int colorIndex;
        private final short style;

        private ResolvedBorder(int colorIndex, short style) {
            this.colorIndex = colorIndex;
            this.style = style;
        }
    }

    /**
     * On screen the right or bottom border starts exactly at the cell's trailing edge; only print
     * rendering may shift it back to stay inside the clip.
     */
    private float trailingBorderOrigin(Canvas canvas, float position, float thickness, boolean vertical) {
        if (sheetView.isPrintRendering()) {
            return printTrailingBorderOrigin(canvas, position, thickness, vertical);
        }
        return position;
    }

    /**
     * When the trailing edge lies within 1 px inside the clip's right bound (vertical) or bottom
     * bound (horizontal), or on it up to a tiny tolerance, returns position − thickness so the
     * border is drawn inside the clip instead of being cut off. Example: clip right 500, position
     * 500 and thickness 2 give 498; position 499.5 gives 497.5; position 480 is unchanged.
     */
    public static float printTrailingBorderOrigin(Canvas canvas, float position, float thickness,
                                                  boolean vertical) {
        Rect clip = canvas.getClipBounds();
        float maxPosition = vertical ? clip.right : clip.bottom;
        if (position > maxPosition - 1.0001f && position <= maxPosition + 0.0001f) {
            return position - thickness;
        }
        return position;
    }

    /**
     * Draws left, top, right and bottom in that order with one paint. Each edge uses the resolved
     * cell-style border if there is one; otherwise it draws a 1 px line in the table style's
     * border color when that is set. Later edges paint over earlier ones where they meet at
     * corners.
     */
    private void drawBorders(
            Canvas canvas,
            Cell cell,
            RectF drawingLocation,
            SSTableCellStyle tableStyle,
            Paint paint,
            Workbook workbook) {
        // The paint belongs to the caller and may carry earlier settings, so it is reset before
        // the first color is applied.
        PaintKit.instance().resetPaint(paint);
        paint.setStyle(Paint.Style.FILL);

        canvas.save();
        // Print output and right-to-left layout always attempt the left border; otherwise it is
        // skipped for cells whose left edge lies beneath the row header.
        if (sheetView.isPrintRendering()
                || sheetView.isRightToLeftLayout()
                || shouldDrawLeftBorder(drawingLocation.left, sheetView.getRowHeaderWidth())) {
            ResolvedBorder leftBorder = resolveLeftBorder(cell);
            if (leftBorder != null) {
                paint.setColor(workbook.getColor(leftBorder.colorIndex));
                drawBorder(canvas,
                        drawingLocation.left,
                        drawingLocation.top,
                        drawingLocation.left,
                        drawingLocation.bottom,
                        true,
                        leftBorder.style,
                        sheetView.getZoom(),
                        paint);
            } else if (tableStyle != null && tableStyle.getBorderColor() != null) {
                paint.setColor(tableStyle.getBorderColor());
                canvas.drawRect(
                        drawingLocation.left,
                        drawingLocation.top,
                        drawingLocation.left + 1f,
                        drawingLocation.bottom,
                        paint);
            }
        }

        // Ignore the top border on the first row so it does not draw over the column header.
        if (sheetView.isPrintRendering() || drawingLocation.top > sheetView.getColumnHeaderHeight()) {
            // In print rendering the header test is skipped and the top border is always
            // attempted.
            ResolvedBorder topBorder = resolveTopBorder(cell);
            if (topBorder != null) {
                paint.setColor(workbook.getColor(topBorder.colorIndex));
                drawBorder(canvas,
                        drawingLocation.left,
                        drawingLocation.top,
                        drawingLocation.right,
                        drawingLocation.top,
                        false,
                        topBorder.style,
                        sheetView.getZoom(),
                        paint);
            } else if (tableStyle != null && tableStyle.getBorderColor() != null) {
                paint.setColor(tableStyle.getBorderColor());
                canvas.drawRect(
                        drawingLocation.left,
                        drawingLocation.top,
                        drawingLocation.right,
                        drawingLocation.top + 1f,
                        paint);
            }
        }

        // Skip the right border when it would fall under the row header.
        if (sheetView.isRightToLeftLayout() || drawingLocation.right > sheetView.getRowHeaderWidth()) {
            ResolvedBorder rightBorder = resolveRightBorder(cell);
            if (rightBorder != null) {
                paint.setColor(workbook.getColor(rightBorder.colorIndex));
                // The thickness is computed here only to shift the origin in print rendering;
                // drawBorder derives it again from the same style and zoom.
                float rightBorderThickness = getBorderThickness(rightBorder.style, sheetView.getZoom());
                float rightBorderX = trailingBorderOrigin(canvas,
                        drawingLocation.right, rightBorderThickness, true);
                drawBorder(canvas,
                        rightBorderX,
                        drawingLocation.top,
                        rightBorderX,
                        drawingLocation.bottom,
                        true,
                        rightBorder.style,
                        sheetView.getZoom(),
                        paint);
            } else if (tableStyle != null && tableStyle.getBorderColor() != null) {
                paint.setColor(tableStyle.getBorderColor());
                // The table-style fallback line is 1 px wide, so the print shift uses 1 px as
                // well.
                float rightBorderX = trailingBorderOrigin(canvas, drawingLocation.right, 1f, true);
                canvas.drawRect(
                        rightBorderX,
                        drawingLocation.top,
                        rightBorderX + 1f,
                        drawingLocation.bottom,
                        paint);
            }
        }

        // Skip the bottom border when it would fall under the column header.
        if (drawingLocation.bottom > sheetView.getColumnHeaderHeight()) {
            ResolvedBorder bottomBorder = resolveBottomBorder(cell);
            if (bottomBorder != null) {
                paint.setColor(workbook.getColor(bottomBorder.colorIndex));
                // Same print shift as the right edge, applied against the clip's bottom bound.
                float bottomBorderThickness = getBorderThickness(bottomBorder.style, sheetView.getZoom());
                float bottomBorderY = trailingBorderOrigin(canvas,
                        drawingLocation.bottom, bottomBorderThickness, false);
                drawBorder(canvas,
                        drawingLocation.left,
                        bottomBorderY,
                        drawingLocation.right,
                        bottomBorderY,
                        false,
                        bottomBorder.style,
                        sheetView.getZoom(),
                        paint);
            } else if (tableStyle != null && tableStyle.getBorderColor() != null) {
                paint.setColor(tableStyle.getBorderColor());
                float bottomBorderY = trailingBorderOrigin(canvas, drawingLocation.bottom, 1f, false);
                canvas.drawRect(
                        drawingLocation.left,
                        bottomBorderY,
                        drawingLocation.right,
                        bottomBorderY + 1f,
                        paint);
            }
        }
        canvas.restore();
    }

    /**
     * A merged cell reads its region's top-left cell and continues as that cell. If that style has
     * no left border, the neighbor on the left (column + 1 in right-to-left layout) is checked for
     * a right border, with getCellStyleForRendering supplying a style even when no neighbor cell
     * object exists. Example: a cell in column 4 with no left border, whose column-3 neighbor has
     * right border code 1, resolves to code 1 and that neighbor's color index.
     */
    private ResolvedBorder resolveLeftBorder(Cell cell) {
        int styleIdx = -1;
        short style = 0;
        boolean hasBorder = false;
        CellStyle cellStyle = cell.getCellStyle();
        Sheet currentSheet = sheetView.getCurrentSheet();
        if (cell.getRangeAddressIndex() >= 0) {
            CellRangeAddress cellRange = currentSheet.getMergeRange(cell.getRangeAddressIndex());
            Cell mergedRegionTopLeftCell = cellRange == null ? null
                    : getCellIfExists(currentSheet, cellRange.getFirstRow(), cellRange.getFirstColumn());

            if (mergedRegionTopLeftCell != null) {
                cellStyle = mergedRegionTopLeftCell.getCellStyle();
                cell = mergedRegionTopLeftCell;
            }
        }
        if (cellStyle != null && cellStyle.getBorderLeft() > 0) {
            styleIdx = cellStyle.getBorderLeftColorIdx();
            style = cellStyle.getBorderLeft();
            hasBorder = true;
        }
        else {
            // Because cell may now be the merged region's top-left cell, the neighbor is taken
            // beside the region's first column rather than beside the cell being drawn.
            int columnToLeft = cell.getColNumber() + (sheetView.isRightToLeftLayout() ? 1 : -1);
            Cell neighborCell = getCellIfExists(currentSheet, cell.getRowNumber(), columnToLeft);
            cellStyle = currentSheet.getCellStyleForRendering(cell.getRowNumber(), columnToLeft);
            // For a merged neighbor, the style comes from that region's last row, at its last
            // column in left-to-right layout or its first column in right-to-left layout.
            if (neighborCell != null && neighborCell.getRangeAddressIndex() >= 0) {
                CellRangeAddress neighborRange = currentSheet.getMergeRange(neighborCell.getRangeAddressIndex());
                if (neighborRange != null) {
                    int neighborBorderColumn = sheetView.isRightToLeftLayout()
                            ? neighborRange.getFirstColumn()
                            : neighborRange.getLastColumn();
                    Cell neighborRegionBottomRightCell = getCellIfExists(
                            currentSheet,
                            neighborRange.getLastRow(),
                            neighborBorderColumn
                    );
                    if (neighborRegionBottomRightCell != null) {
                        cellStyle = neighborRegionBottomRightCell.getCellStyle();
                    }
                }
            }
            if (cellStyle != null && cellStyle.getBorderRight() > 0) {
                styleIdx = cellStyle.getBorderRightColorIdx();
                style = cellStyle.getBorderRight();
                hasBorder = true;
            }
        }

        // Inside an expanded range, only the range's first column (last column in right-to-left
        // layout) keeps a left border, so interior edges stay blank. Example: with an expansion
        // over columns 2–5, a cell in column 3 returns null while column 2 returns the border.
        CellRangeAddress expandedRange = hasBorder ? expandedBorderRange(currentSheet, cell) : null;
        return hasBorder
                && (expandedRange == null || cell.getColNumber()
                == (sheetView.isRightToLeftLayout()
                ? expandedRange.getLastColumn()
                : expandedRange.getFirstColumn()))
                ? new ResolvedBorder(styleIdx, style)
                : null;
    }

    /**
     * Uses the same lookup as the left edge, but vertically: a merged cell continues as its
     * region's top-left cell, and with no top border the cell in the row above is checked for a
     * bottom border. A merged neighbor supplies its region's bottom-right cell style. Unlike the
     * left and right edges, no expanded-range test applies.
     */
    private ResolvedBorder resolveTopBorder(Cell cell) {
        short style;
        int styleIdx;
        CellStyle cellStyle = cell.getCellStyle();
        Sheet currentSheet = sheetView.getCurrentSheet();
        if (cell.getRangeAddressIndex() >= 0) {
            CellRangeAddress cellRange = currentSheet.getMergeRange(cell.getRangeAddressIndex());
            Cell mergedRegionTopLeftCell = cellRange == null ? null
                    : getCellIfExists(currentSheet, cellRange.getFirstRow(), cellRange.getFirstColumn());

            if (mergedRegionTopLeftCell != null) {
                cellStyle = mergedRegionTopLeftCell.getCellStyle();
                cell = mergedRegionTopLeftCell;
            }
        }
        if (cellStyle != null && cellStyle.getBorderTop() > 0) {
            style = cellStyle.getBorderTop();
            styleIdx = cellStyle.getBorderTopColorIdx();
        } else {
            // For row 0 this is −1, and getCellIfExists returns null for it, so no neighbor merge
            // is looked up.
            int rowAbove = cell.getRowNumber() - 1;
            Cell neighborCell = getCellIfExists(currentSheet, rowAbove, cell.getColNumber());
            cellStyle = currentSheet.getCellStyleForRendering(rowAbove, cell.getColNumber());
            if (neighborCell != null && neighborCell.getRangeAddressIndex() >= 0) {
                CellRangeAddress neighborRange = currentSheet.getMergeRange(neighborCell.getRangeAddressIndex());
                if (neighborRange != null) {
                    Cell neighborRegionBottomRightCell = getCellIfExists(
                            currentSheet,
                            neighborRange.getLastRow(),
                            neighborRange.getLastColumn()
                    );
                    if (neighborRegionBottomRightCell != null) {
                        cellStyle = neighborRegionBottomRightCell.getCellStyle();
                    }
                }
            }
            if (cellStyle != null && cellStyle.getBorderBottom() > 0) {
                style = cellStyle.getBorderBottom();
                styleIdx = cellStyle.getBorderBottomColorIdx();
            } else {
                return null;
            }
        }
        return new ResolvedBorder(styleIdx, style);
    }

    /**
     * Mirrors resolveLeftBorder: a merged cell continues as its region's bottom-right cell. With
     * no right border, the neighbor on the right (column − 1 in right-to-left layout) is checked
     * for a left border, taken from a merged neighbor's first row at its first column, or its last
     * column in right-to-left layout.
     */
    private ResolvedBorder resolveRightBorder(Cell cell) {
        int styleIdx = -1;
        short style = 0;
        boolean hasBorder = false;
        CellStyle cellStyle = cell.getCellStyle();
        Sheet currentSheet = sheetView.getCurrentSheet();
        if (cell.getRangeAddressIndex() >= 0) {
            CellRangeAddress cellRange = currentSheet.getMergeRange(cell.getRangeAddressIndex());
            Cell mergedRegionBottomRightCell = cellRange == null ? null
                    : getCellIfExists(currentSheet, cellRange.getLastRow(), cellRange.getLastColumn());

            if (mergedRegionBottomRightCell != null) {
                cellStyle = mergedRegionBottomRightCell.getCellStyle();
                cell = mergedRegionBottomRightCell;
            }
        }
        if (cellStyle != null && cellStyle.getBorderRight() > 0) {
            styleIdx = cellStyle.getBorderRightColorIdx();
            style = cellStyle.getBorderRight();
            hasBorder = true;
        }
        else {
            int columnToRight = cell.getColNumber() + (sheetView.isRightToLeftLayout() ? -1 : 1);
            Cell neighborCell = getCellIfExists(currentSheet, cell.getRowNumber(), columnToRight);
            cellStyle = currentSheet.getCellStyleForRendering(cell.getRowNumber(), columnToRight);
            if (neighborCell != null && neighborCell.getRangeAddressIndex() >= 0) {
                CellRangeAddress neighborRange = currentSheet.getMergeRange(neighborCell.getRangeAddressIndex());
                if (neighborRange != null) {
                    int neighborBorderColumn = sheetView.isRightToLeftLayout()
                            ? neighborRange.getLastColumn()
                            : neighborRange.getFirstColumn();
                    Cell neighborRegionTopLeftCell = getCellIfExists(
                            currentSheet,
                            neighborRange.getFirstRow(),
                            neighborBorderColumn
                    );
                    if (neighborRegionTopLeftCell != null) {
                        cellStyle = neighborRegionTopLeftCell.getCellStyle();
                    }
                }
            }
            if (cellStyle != null && cellStyle.getBorderLeft() > 0) {
                styleIdx = cellStyle.getBorderLeftColorIdx();
                style = cellStyle.getBorderLeft();
                hasBorder = true;
            }
        }

        // Inside an expanded range, only the last column (first in right-to-left layout) keeps a
        // right border. For example, a range over columns 2–5 draws it only at column 5.
        CellRangeAddress expandedRange = hasBorder ? expandedBorderRange(currentSheet, cell) : null;
        return hasBorder
                && (expandedRange == null || cell.getColNumber()
                == (sheetView.isRightToLeftLayout()
                ? expandedRange.getFirstColumn()
                : expandedRange.getLastColumn()))
                ? new ResolvedBorder(styleIdx, style)
                : null;
    }

    /**
     * A merged cell continues as its region's bottom-right cell. With no bottom border, the row
     * below is checked for a top border, using the top-left cell of that neighbor's merge region
     * when it has one. Returns null when neither side defines a border, and, as with the top edge,
     * expanded ranges are not consulted.
     */
    private ResolvedBorder resolveBottomBorder(Cell cell) {
        int styleIdx;
        short style;
        CellStyle cellStyle = cell.getCellStyle();
        Sheet currentSheet = sheetView.getCurrentSheet();
        if (cell.getRangeAddressIndex() >= 0) {
            CellRangeAddress cellRange = currentSheet.getMergeRange(cell.getRangeAddressIndex());
            Cell mergedRegionBottomRightCell = cellRange == null ? null
                    : getCellIfExists(currentSheet, cellRange.getLastRow(), cellRange.getLastColumn());

            if (mergedRegionBottomRightCell != null) {
                cellStyle = mergedRegionBottomRightCell.getCellStyle();
                cell = mergedRegionBottomRightCell;
            }
        }
        if (cellStyle != null && cellStyle.getBorderBottom() > 0) {
            style = cellStyle.getBorderBottom();
            styleIdx = cellStyle.getBorderBottomColorIdx();
        }
        else {
            // Since cell may now be the merged region's bottom-right cell, rowBelow is the first
            // row under the whole region, not under the cell being drawn.
            int rowBelow = cell.getRowNumber() + 1;
            Cell neighborCell = getCellIfExists(currentSheet, rowBelow, cell.getColNumber());
            cellStyle = currentSheet.getCellStyleForRendering(rowBelow, cell.getColNumber());
            if (neighborCell != null && neighborCell.getRangeAddressIndex() >= 0) {
                CellRangeAddress neighborRange = currentSheet.getMergeRange(neighborCell.getRangeAddressIndex());
                if (neighborRange != null) {
                    Cell neighborRegionTopLeftCell = getCellIfExists(
                            currentSheet,
                            neighborRange.getFirstRow(),
                            neighborRange.getFirstColumn()
                    );
                    if (neighborRegionTopLeftCell != null) {
                        cellStyle = neighborRegionTopLeftCell.getCellStyle();
                    }
                }
            }
            if (cellStyle != null && cellStyle.getBorderTop() > 0) {
                style = cellStyle.getBorderTop();
                styleIdx = cellStyle.getBorderTopColorIdx();
            } else {
                return null;
            }
        }
        return new ResolvedBorder(styleIdx, style);
    }
}
