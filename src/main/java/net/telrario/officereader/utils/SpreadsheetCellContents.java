package net.telrario.officereader.utils;

import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Sheet;

// A spreadsheet cell's text as the sheet shows it ("" for an empty cell).
public final class SpreadsheetCellContents {

    public static String text(Sheet sheet, Cell cell) {
        if (cell == null) return "";
        String text = cell.getDisplayText();
        return text == null ? "" : text;
    }
}
