/*
 * A single cell that holds its type, a raw value or shared-string index, a formula, a cached shown
 * text, a style and a merge index. getDisplayText() uses the cached text when one is set, then the
 * shared string, and then a plain rendering of the value.
 */
package net.telrario.office.ss.model.baseModel;

import net.telrario.office.ss.model.style.CellStyle;

/** One cell: its place, type, value, the text it shows, its style and its merged range. */
public class Cell {
    public static final short CELL_TYPE_NUMERIC = 0, CELL_TYPE_STRING = 1, CELL_TYPE_FORMULA = 2,
            CELL_TYPE_BLANK = 3, CELL_TYPE_BOOLEAN = 4, CELL_TYPE_ERROR = 5;
    private final Sheet sheet;
    private final int rowNumber, colNumber;
    /**
     * A new cell is blank until a reader sets a type.
     */
    private short cellType = CELL_TYPE_BLANK;
    private Object value;
    private String formula;
    private boolean formulaCachedResult;
    /**
     * -1 means the value is held directly and not by shared-string index.
     */
    private int sharedStringIndex = -1;
    private String displayText;
    private CellStyle cellStyle;
    /**
     * -1 means the cell is not part of any merged range.
     */
    private int rangeAddressIndex = -1;

    public Cell(Sheet sheet, int rowNumber, int colNumber) {
        this.sheet = sheet;
        this.rowNumber = rowNumber;
        this.colNumber = colNumber;
    }

    /** A cell of the given type that belongs to no sheet, such as a marker a reader returns. */
    public Cell(short cellType) {
        // A cell made this way has no sheet, so getDisplayText on a shared-string index would
        // fail.
        this(null, -1, -1);
        this.cellType = cellType;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public int getColNumber() {
        return colNumber;
    }

    public short getCellType() {
        return cellType;
    }

    public void setCellType(short type) {
        cellType = type;
    }

    public void setCellValue(Object value) {
        this.value = value;
        // Dropping the cached text makes the next getDisplayText render the new value.
        displayText = null;
    }

    /** The number held, or NaN when the cell holds none. */
    public double getNumberValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    public boolean getBooleanValue() {
        // True only for Boolean.TRUE, so any other value gives false.
        return Boolean.TRUE.equals(value);
    }

    public boolean hasDirectStringValue() {
        return sharedStringIndex < 0;
    }

    public String getStringCellValue() {
        return value instanceof String ? (String) value : null;
    }

    public int getStringCellValueIndex() {
        return sharedStringIndex;
    }

    public void setStringCellValueIndex(int index) {
        sharedStringIndex = index;
    }

    public String getCellFormulaValue() {
        return formula;
    }

    public void setCellFormulaValue(String formula, boolean cachedResult) {
        this.formula = formula;
        formulaCachedResult = cachedResult;
    }

    public boolean hasFormulaCachedResult() {
        return formulaCachedResult;
    }

    /** The text the cell shows, as its number format renders it. */
    public String getDisplayText() {
        if (displayText != null) return displayText;
        // With no value, a shared-string index is looked up in the workbook, and otherwise the
        // text is empty.
        if (value == null) return sharedStringIndex >= 0 ? String.valueOf(sheet.getWorkbook().getSharedItem(sharedStringIndex)) : "";
        if (value instanceof Double) {
            double d = (Double) value;
            // Whole numbers below 1e15 print without a decimal point, for example 3.0 gives "3"
            // while 2.5 gives "2.5"; NaN, infinities and larger numbers use Double.toString, for
            // example 1e16 gives "1.0E16".
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
        }
        if (value instanceof Boolean) return ((Boolean) value) ? "TRUE" : "FALSE";
        return value.toString();
    }

    public void setDisplayText(String text) {
        displayText = text;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(CellStyle style) {
        cellStyle = style;
    }

    /** Index of the merged range in {@link Sheet#getMergeRange(int)}, or -1. */
    public int getRangeAddressIndex() {
        return rangeAddressIndex;
    }

    public void setRangeAddressIndex(int index) {
        rangeAddressIndex = index;
    }
}
