package net.telrario.office.fc.xls;

import net.telrario.office.system.Controllable;
import net.telrario.office.fc.openxml4j.opc.SelectableProbeInspection;
import net.telrario.office.fc.openxml4j.opc.XlsxUnrecognizedInput;
import net.telrario.office.fc.openxml4j.opc.ZipOpenFailureProbe;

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

    /** A file that is no ZIP package fails as a ZipException that carries why (for text: the view-as-text offer). */
    @Override
    public Object getModel() throws Exception {
        try {
            return super.getModel();
        } catch (java.io.IOException e) {
            java.util.zip.ZipException zip = new java.util.zip.ZipException(e.getMessage());
            ZipOpenFailureProbe.attachZipOpenFailure(new java.io.File(filePath), zip, new SelectableProbeInspection((byte) 1));
            if (XlsxUnrecognizedInput.from(zip) != null) throw zip;
            throw e;
        }
    }
}
