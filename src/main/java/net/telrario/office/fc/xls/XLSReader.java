/*
 * Reads binary .xls files through the base reader and supplies an AWorkbook as the model. For an
 * HSSF workbook, every custom palette entry from 8 to 63 is copied into the model as opaque ARGB,
 * skipping entries with no colour. The automatic colour maps to opaque black.
 */
package net.telrario.office.fc.xls;

import org.apache.poi.ss.usermodel.Workbook;

import net.telrario.office.ss.model.XLSModel.AWorkbook;
import net.telrario.office.system.Controllable;

/** Reads a binary Excel workbook (.xls) into an {@link AWorkbook}. */
public class XLSReader extends SSReader {
    private final boolean xlsxName;

    public XLSReader(Controllable control, String filePath) {
        this(control, filePath, false);
    }

    /** xlsxName: binary content found under an .xlsx name. */
    public XLSReader(Controllable control, String filePath, boolean xlsxName) {
        this.control = control;
        this.filePath = filePath;
        this.xlsxName = xlsxName;
    }

    public boolean isXlsxName() {
        return xlsxName;
    }

    @Override
    net.telrario.office.ss.model.baseModel.Workbook newWorkbook(Workbook poi) {
        AWorkbook book = new AWorkbook();
        if (poi instanceof org.apache.poi.hssf.usermodel.HSSFWorkbook) {
            org.apache.poi.hssf.usermodel.HSSFPalette palette = ((org.apache.poi.hssf.usermodel.HSSFWorkbook) poi).getCustomPalette();
            for (short i = 8; i < 64; i++) {
                org.apache.poi.hssf.util.HSSFColor color = palette.getColor(i);
                if (color != null) book.setColor(i, argb(color, 0xFF000000));
            }
        }
        return book;
    }
}
