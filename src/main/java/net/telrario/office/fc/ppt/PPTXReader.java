package net.telrario.office.fc.ppt;

import net.telrario.office.system.Controllable;

/** Reads an Office Open XML presentation (.pptx, .pptm, .potx, .ppsx …). */
public class PPTXReader extends SlideShowReader {
    public PPTXReader(Controllable control, String filePath) {
        super(control, filePath);
    }
}
