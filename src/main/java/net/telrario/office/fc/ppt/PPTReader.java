package net.telrario.office.fc.ppt;

import net.telrario.office.system.Controllable;

/** Reads a binary PowerPoint file (.ppt, .pot, .pps). */
public class PPTReader extends SlideShowReader {
    public PPTReader(Controllable control, String filePath) {
        super(control, filePath);
    }
}
