package net.telrario.office.ss.model.baseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.telrario.office.ss.model.style.CellStyle;

/** A workbook: its sheets, shared strings, cell styles and colour palette. */
public class Workbook {
    private final boolean xlsx;
    private final List<Sheet> sheets = new ArrayList<>();
    private final List<Object> sharedItems = new ArrayList<>();
    private final List<CellStyle> cellStyles = new ArrayList<>();
    private final List<Integer> palette = new ArrayList<>();
    private final Map<String, String> definedNames = new HashMap<>();
    private boolean disposed;

    /** xlsx: the limits of the 2007 format (1,048,576 rows, 16,384 columns), else 65,536 by 256. */
    public Workbook(boolean xlsx) {
        this.xlsx = xlsx;
    }

    public boolean isXlsx() { return xlsx; }

    public int getMaxRow() { return xlsx ? 1048576 : 65536; }

    public int getMaxColumn() { return xlsx ? 16384 : 256; }

    public void addSheet(Sheet sheet) { sheets.add(sheet); }

    public Sheet getSheet(int index) { return index < 0 || index >= sheets.size() ? null : sheets.get(index); }

    public int getSheetCount() { return sheets.size(); }

    /** The sheet of that name (names compare without case, as in the formulas), or null. */
    public Sheet getSheet(String name) {
        for (Sheet sheet : sheets) if (sheet.getSheetName() != null && sheet.getSheetName().equalsIgnoreCase(name)) return sheet;
        return null;
    }

    /** Records a workbook-wide defined name and the formula text it stands for. */
    public void addDefinedName(String name, String formula) { definedNames.put(name.toUpperCase(Locale.ROOT), formula); }

    /** The formula text of a workbook-wide defined name ("Sheet1!$A$1:$B$4"), or null. */
    public String getDefinedName(String name) { return name == null ? null : definedNames.get(name.toUpperCase(Locale.ROOT)); }

    public int addSharedItem(Object item) {
        sharedItems.add(item);
        return sharedItems.size() - 1;
    }

    public Object getSharedItem(int index) { return index < 0 || index >= sharedItems.size() ? null : sharedItems.get(index); }

    public int addCellStyle(CellStyle style) {
        cellStyles.add(style);
        return cellStyles.size() - 1;
    }

    public CellStyle getCellStyle(int index) { return index < 0 || index >= cellStyles.size() ? null : cellStyles.get(index); }

    public int getNumStyles() { return cellStyles.size(); }

    public int getLoadedCellStyleCount() { return cellStyles.size(); }

    /** Sets a palette entry (ARGB) by index. */
    public void setColor(int index, int argb) {
        while (palette.size() <= index) palette.add(0xFF000000);
        palette.set(index, argb);
    }

    /** The palette colour of an index; black when the palette has no such entry. */
    public int getColor(int index) { return index >= 0 && index < palette.size() ? palette.get(index) : 0xFF000000; }

    public boolean isDisposed() { return disposed; }

    /** Frees the sheets now; the workbook stays usable for its counts. */
    public void destroy() {
        for (Sheet sheet : sheets) sheet.dispose();
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        destroy();
        sheets.clear();
        sharedItems.clear();
        cellStyles.clear();
        definedNames.clear();
    }
}
