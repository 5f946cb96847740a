package net.telrario.office.fc.hssf;

import net.telrario.office.fc.OldFileFormatException;

/** A workbook older than BIFF8 (Excel 5 and before). */
public class OldExcelFormatException extends OldFileFormatException {
    public OldExcelFormatException(String message) {
        super(message);
    }
}
