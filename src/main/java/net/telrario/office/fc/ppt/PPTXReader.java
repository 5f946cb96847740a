package net.telrario.office.fc.ppt;

import net.telrario.office.system.Controllable;

/** Reads an Office Open XML presentation (.pptx, .pptm, .potx, .ppsx …). */
public class PPTXReader extends SlideShowReader {
    public PPTXReader(Controllable control, String filePath) {
        super(control, filePath);
    }

    @Override
    public Object getModel() throws Exception {
        // The package's directory is screened against the engine's zip limits before it is parsed.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(filePath)) {
            new net.telrario.office.fc.openxml4j.util.ZipFileZipEntrySource(zip);
        }
        return super.getModel();
    }
}
