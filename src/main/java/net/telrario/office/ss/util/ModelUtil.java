package net.telrario.office.ss.util;

import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Sheet;

/** Helpers over the workbook model. */
public class ModelUtil {
    private static final ModelUtil util = new ModelUtil();

    public static ModelUtil instance() {
        return util;
    }

    /** The text a cell shows; empty for a blank cell. */
    public String getFormatContents(Sheet sheet, Cell cell) {
        return getFormatContentsForSearch(sheet, cell);
    }

    /** The text a cell shows, which search matches against; empty for a blank cell. */
    public String getFormatContentsForSearch(Sheet sheet, Cell cell) {
        return cell == null || cell.getCellType() == Cell.CELL_TYPE_BLANK ? "" : cell.getDisplayText();
    }
}
