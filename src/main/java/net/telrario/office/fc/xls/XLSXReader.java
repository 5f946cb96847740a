package net.telrario.office.fc.xls;

import net.telrario.office.system.Controllable;

/** Reads an Office Open XML workbook (.xlsx, .xlsm, .xltx, .xltm) into the workbook model. */
public class XLSXReader extends SSReader {
    private final String extension;

    public XLSXReader(Controllable control, String filePath) {
        this(control, filePath, null);
    }

    /** extension: the name's own extension, when the content was sniffed as another format. */
    public XLSXReader(Controllable control, String filePath, String extension) {
        this.control = control;
        this.filePath = filePath;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
