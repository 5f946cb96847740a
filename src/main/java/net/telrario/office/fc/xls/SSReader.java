/*
 * Opens the file at filePath with Apache POI, which detects the format, and copies the parsed
 * workbook into the engine's model. getModel builds the model workbook through the overridable
 * newWorkbook, then read walks each sheet and finally the workbook-scoped names. Each cell is
 * converted by cell, which gets its style from style. style keeps one model style per POI style
 * index in a map that lives as long as this reader. A formula evaluator is made only when a
 * formula needs working out, and finished turns true only after a read has gone through without
 * failing.
 */
package net.telrario.office.fc.xls;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.model.style.CellStyle;
import net.telrario.office.ss.model.style.NumberFormat;
import net.telrario.office.ss.model.table.SSTable;
import net.telrario.office.system.AbstractReader;

/**
 * Base of the spreadsheet readers: Apache POI parses the file, and this fills the engine's
 * workbook model with its sheets, rows, cells, shown texts, styles, merges and tables.
 */
class SSReader extends AbstractReader {
    /**
     * Built with the device's default locale, so the shown number texts and the search in
     * searchContent follow that locale's separators.
     */
    private final DataFormatter formatter = new DataFormatter(Locale.getDefault());
    /**
     * Keyed by POI's style index, so each style of a workbook becomes one shared model style,
     * whichever sheet or cell uses it.
     */
    private final Map<Integer, CellStyle> styles = new HashMap<>();
    private boolean finished;
    /**
     * Created on first need and then reused for every later formula, so a workbook with no formula
     * to work out never builds one.
     */
    private org.apache.poi.ss.usermodel.FormulaEvaluator evaluator;

    @Override
    public Object getModel() throws Exception {
        // Both the stream and the POI workbook are closed when this block ends, on success or
        // failure, so read has to copy everything the model needs before then.
        try (InputStream in = new FileInputStream(filePath);
             org.apache.poi.ss.usermodel.Workbook poi = WorkbookFactory.create(in)) {
            // The hook a subclass overrides to supply its own kind of model workbook.
            Workbook book = newWorkbook(poi);
            read(poi, book);
            // Reached only when read did not throw, so a failed or aborted read leaves
            // isReaderFinish false.
            finished = true;
            return book;
        } catch (Exception e) {
            // Every failure, from opening, parsing or reading alike, leaves as whatever translate
            // returns.
            throw translate(e);
        }
    }

    Workbook newWorkbook(org.apache.poi.ss.usermodel.Workbook poi) {
        // Passes true for any workbook that is not the binary HSSF format.
        return new Workbook(!(poi instanceof HSSFWorkbook));
    }

    @Override
    public boolean isReaderFinish() {
        return finished;
    }

    @Override
    public boolean searchContent(File file, String key) throws Exception {
        // Both the key and each cell text are lowercased with Locale.ROOT, which makes the match
        // case-insensitive in the same way on every device locale.
        String lower = key.toLowerCase(Locale.ROOT);
        // Opened read-only with no password. The text searched is the shown text from
        // formatCellValue, so 1234.5 in a "#,##0.00" cell is found as "1,234.50" and not as
        // "1234.5".
        try (org.apache.poi.ss.usermodel.Workbook poi = WorkbookFactory.create(file, null, true)) {
            for (org.apache.poi.ss.usermodel.Sheet sheet : poi) {
                for (org.apache.poi.ss.usermodel.Row row : sheet) {
                    for (org.apache.poi.ss.usermodel.Cell cell : row) {
                        // Stops at the first cell whose text holds the key; the workbook is still
                        // closed as the try block exits.
                        if (formatter.formatCellValue(cell).toLowerCase(Locale.ROOT).contains(lower)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills one model sheet per POI sheet in order: rows and cells first, then column widths,
     * merges, freeze pane, active cell and tables, and last the workbook-scoped defined names.
     */
    void read(org.apache.poi.ss.usermodel.Workbook poi, Workbook book) {
        for (int s = 0; s < poi.getNumberOfSheets(); s++) {
            // The base reader's abort check runs before each sheet and again before each row.
            checkAbort();
            org.apache.poi.ss.usermodel.Sheet ps = poi.getSheetAt(s);
            Sheet sheet = new Sheet(book, poi.getSheetName(s));
            book.addSheet(sheet);
            // maxLevel ends up as the deepest row outline level on the sheet; lastColumn is the
            // largest column index of any cell, and it bounds the column-width loop below.
            int maxLevel = 0, lastColumn = 0;
            for (org.apache.poi.ss.usermodel.Row pr : ps) {
                checkAbort();
                Row row = new Row(pr.getRowNum());
                // Both heights are in POI's twips, so only a row whose height differs from the
                // sheet default gets an explicit height. Points become pixels at 4/3, so a 15 pt
                // row is 20 px.
                if (pr.getHeight() != ps.getDefaultRowHeight()) row.setHeightPixels(pr.getHeightInPoints() * 4f / 3f);
                row.setSourceHidden(pr.getZeroHeight());
                row.setOutlineLevel(pr.getOutlineLevel());
                maxLevel = Math.max(maxLevel, pr.getOutlineLevel());
                for (org.apache.poi.ss.usermodel.Cell pc : pr) {
                    row.addCell(cell(poi, sheet, pc));
                    lastColumn = Math.max(lastColumn, pc.getColumnIndex());
                }
                sheet.addRow(row);
            }
            // Widths and hidden flags are copied for each used column plus ten more, but never at
            // or past the model's column limit. With the last cell in column D (index 3), columns
            // 0 to 13 are set.
            for (int c = 0; c <= lastColumn + 10 && c < book.getMaxColumn(); c++) {
                sheet.setColumnPixelWidth(c, ps.getColumnWidthInPixels(c));
                if (ps.isColumnHidden(c)) sheet.setColumnHidden(c, true);
            }
            for (org.apache.poi.ss.util.CellRangeAddress m : ps.getMergedRegions()) {
                // Each existing cell inside the region gets the index of the stored range. Rows
                // that are absent are skipped, and cells POI never created stay unmarked.
                int index = sheet.addMergeRange(new CellRangeAddress(m.getFirstRow(), m.getLastRow(), m.getFirstColumn(), m.getLastColumn()));
                for (int r = m.getFirstRow(); r <= m.getLastRow(); r++) {
                    Row row = sheet.getRow(r);
                    if (row == null) continue;
                    for (Cell cell : row.cellCollection()) {
                        if (m.isInRange(r, cell.getColNumber())) cell.setRangeAddressIndex(index);
                    }
                }
            }
            // Only a freeze pane is copied, as its top row and left column; a plain split pane is
            // dropped.
            org.apache.poi.ss.util.PaneInformation pane = ps.getPaneInformation();
            if (pane != null && pane.isFreezePane()) {
                sheet.setPaneInformation(new net.telrario.office.ss.model.sheetProperty.PaneInformation(
                        pane.getHorizontalSplitTopRow(), pane.getVerticalSplitLeftColumn(), true));
            }
            CellAddress active = ps.getActiveCell();
            if (active != null) sheet.setActiveCellRowCol(active.getRow(), active.getColumn());
            // Tables are read only from XSSF sheets. Each keeps its area corners, column names in
            // order, and whether it has any header or totals row.
            if (ps instanceof XSSFSheet) {
                for (XSSFTable t : ((XSSFSheet) ps).getTables()) {
                    org.apache.poi.ss.util.AreaReference area = t.getArea();
                    String[] names = new String[t.getColumnCount()];
                    for (int i = 0; i < names.length; i++) names[i] = t.getColumns().get(i).getName();
                    sheet.addTable(new SSTable(t.getName(), new CellRangeAddress(area.getFirstCell().getRow(),
                            area.getLastCell().getRow(), area.getFirstCell().getCol(), area.getLastCell().getCol()),
                            t.getHeaderRowCount() > 0, t.getTotalsRowCount() > 0, names));
                }
            }
            // Zero when no row is outlined.
            sheet.setRowOutlineLevel(maxLevel);
            // Set only after every part of the sheet has been filled.
            sheet.setAccomplished(true);
        }
        // Only names with no sheet scope (index below zero) that are not function names become
        // defined names. A name whose formula POI fails to give throws, and only that name is
        // skipped.
        for (org.apache.poi.ss.usermodel.Name name : poi.getAllNames()) {
            try {
                if (name.getSheetIndex() < 0 && !name.isFunctionName()) book.addDefinedName(name.getNameName(), name.getRefersToFormula());
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Builds the model cell with its shared style. A formula cell is reduced to the type of its
     * cached result, so the switch below only ever sees value types.
     */
    private Cell cell(org.apache.poi.ss.usermodel.Workbook poi, Sheet sheet, org.apache.poi.ss.usermodel.Cell pc) {
        Cell cell = new Cell(sheet, pc.getRowIndex(), pc.getColumnIndex());
        org.apache.poi.ss.usermodel.CellStyle ps = pc.getCellStyle();
        if (ps != null) cell.setCellStyle(style(poi, sheet.getWorkbook(), ps));
        CellType type = pc.getCellType();
        if (type == CellType.FORMULA) {
            cell.setCellFormulaValue(pc.getCellFormula(), true);
            // a workbook saved for recalculation on load (the editor's saves), or a formula without a cached
            // value, gets its result worked out here; a formula POI can't evaluate keeps what was cached
            if (poi.getForceFormulaRecalculation() || pc instanceof org.apache.poi.xssf.usermodel.XSSFCell
                    && !((org.apache.poi.xssf.usermodel.XSSFCell) pc).getCTCell().isSetV()) {
                try {
                    // If the evaluator throws, the cell keeps whatever result was cached before.
                    if (evaluator == null) evaluator = poi.getCreationHelper().createFormulaEvaluator();
                    evaluator.evaluateFormulaCell(pc);
                } catch (RuntimeException e) {
                }
            }
            // From here on, type is the result type: a cached number counts as NUMERIC, a cached
            // text as STRING, and so on.
            type = pc.getCachedFormulaResultType();
        }
        switch (type) {
            case NUMERIC:
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                cell.setCellValue(pc.getNumericCellValue());
                // Only numbers get a shown text, made with the style's format code: 0.5 under "0%"
                // gives "50%". A cell with no style gets a null shown text.
                cell.setDisplayText(ps == null ? null : formatter.formatRawCellContents(pc.getNumericCellValue(),
                        ps.getDataFormat(), ps.getDataFormatString()));
                break;
            case STRING:
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(pc.getStringCellValue());
                break;
            case BOOLEAN:
                cell.setCellType(Cell.CELL_TYPE_BOOLEAN);
                cell.setCellValue(pc.getBooleanCellValue());
                break;
            case ERROR:
                cell.setCellType(Cell.CELL_TYPE_ERROR);
                // The error code becomes Excel's error text, such as "#DIV/0!".
                cell.setCellValue(org.apache.poi.ss.usermodel.FormulaError.forInt(pc.getErrorCellValue()).getString());
                break;
            // BLANK and any other remaining type end as a blank cell.
            default:
                cell.setCellType(Cell.CELL_TYPE_BLANK);
        }
        return cell;
    }

    /**
     * Returns the cached style for this POI index when there is one. Otherwise it builds the style
     * once, caches it and adds it to the book, so the book never receives the same index twice.
     */
    private CellStyle style(org.apache.poi.ss.usermodel.Workbook poi, Workbook book, org.apache.poi.ss.usermodel.CellStyle ps) {
        CellStyle style = styles.get((int) ps.getIndex());
        if (style != null) return style;
        style = new CellStyle();
        style.setBorders(ps.getBorderLeft().getCode(), ps.getBorderRight().getCode(), ps.getBorderTop().getCode(), ps.getBorderBottom().getCode());
        style.setBorderColors(ps.getLeftBorderColor(), ps.getRightBorderColor(), ps.getTopBorderColor(), ps.getBottomBorderColor());
        switch (ps.getAlignment()) {
            case LEFT: style.setHorizontalAlign(CellStyle.ALIGN_LEFT); break;
            // CENTER_SELECTION counts as centred. Every other horizontal kind, such as GENERAL or
            // JUSTIFY, leaves the model style's own default in place.
            case CENTER: case CENTER_SELECTION: style.setHorizontalAlign(CellStyle.ALIGN_CENTER); break;
            case RIGHT: style.setHorizontalAlign(CellStyle.ALIGN_RIGHT); break;
            default: break;
        }
        switch (ps.getVerticalAlignment()) {
            case TOP: style.setVerticalAlign((short) 0); break;
            case CENTER: style.setVerticalAlign((short) 1); break;
            // Any vertical alignment other than top or centre, bottom included, maps to 2.
            default: style.setVerticalAlign((short) 2);
        }
        // XSSF gives its reading order as an enum, so its ordinal is stored; HSSF already gives a
        // short.
        if (ps instanceof XSSFCellStyle) style.setReadingOrder((short) ((XSSFCellStyle) ps).getReadingOrder().ordinal());
        else if (ps instanceof HSSFCellStyle) style.setReadingOrder(((HSSFCellStyle) ps).getReadingOrder());
        style.setWrapText(ps.getWrapText());
        // A fill colour is set only when some fill pattern is present. A colour that cannot be
        // turned into RGB gives 0, a value whose alpha is zero.
        if (ps.getFillPattern() != org.apache.poi.ss.usermodel.FillPatternType.NO_FILL) style.setFillColor(argb(ps.getFillForegroundColorColor(), 0));
        Font font = poi.getFontAt(ps.getFontIndex());
        // Opaque black is kept when the font has no colour, or, in HSSF, when it has the automatic
        // colour.
        int fontColor = 0xFF000000;
        if (font instanceof org.apache.poi.xssf.usermodel.XSSFFont) {
            fontColor = argb(((org.apache.poi.xssf.usermodel.XSSFFont) font).getXSSFColor(), fontColor);
        } else if (font instanceof org.apache.poi.hssf.usermodel.HSSFFont) {
            // An HSSF font finds its colour through the workbook's palette, which is why the
            // workbook is needed here.
            fontColor = argb(((org.apache.poi.hssf.usermodel.HSSFFont) font).getHSSFColor((HSSFWorkbook) poi), fontColor);
        }
        // Any underline kind other than none counts as underlined.
        style.setFont(font.getFontHeightInPoints(), font.getBold(), font.getItalic(), font.getUnderline() != Font.U_NONE, fontColor);
        style.setNumberFormat(new NumberFormat(ps.getDataFormat(), ps.getDataFormatString()));
        styles.put((int) ps.getIndex(), style);
        book.addCellStyle(style);
        return style;
    }

    /** ARGB of a POI colour, or the default when it has none. */
    static int argb(Color color, int def) {
        // An XSSF colour's bytes may include alpha in front, so the last three bytes are always
        // taken as RGB and alpha is forced to FF. For bytes {FF,12,34,56}, o is 1 and the result
        // is 0xFF123456.
        if (color instanceof XSSFColor) {
            byte[] rgb = ((XSSFColor) color).getRGBWithTint();
            if (rgb == null || rgb.length < 3) return def;
            int o = rgb.length - 3;
            return 0xFF000000 | (rgb[o] & 0xFF) << 16 | (rgb[o + 1] & 0xFF) << 8 | (rgb[o + 2] & 0xFF);
        }
        if (color instanceof HSSFColor) {
            // The automatic colour falls back to the default. Any other colour packs its 0–255
            // triplet under an opaque alpha.
            if (((HSSFColor) color).getIndex() == HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex()) return def;
            short[] t = ((HSSFColor) color).getTriplet();
            return 0xFF000000 | t[0] << 16 | t[1] << 8 | t[2];
        }
        return def;
    }
}
