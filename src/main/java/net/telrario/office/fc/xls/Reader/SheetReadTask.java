/*
 * Holds everything needed to read either a sheet part or a sheet's drawing part, for a read that
 * runs later through SheetReader.ReadFeature. Each constructor fixes kind and stores the reader
 * and target as Object. read() uses kind to cast them back and passes them, along with the stored
 * package, part, sheet and element, to the matching static SheetReader method.
 */
package net.telrario.office.fc.xls.Reader;

import java.util.HashMap;

import net.telrario.office.fc.dom4j.Element;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.ZipPackage;
import net.telrario.office.fc.xls.Reader.drawing.DrawingReader;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.system.Controllable;

/**
 * A deferred read of a sheet part or of its drawing, run through
 * {@link SheetReader.ReadFeature}.
 */
public final class SheetReadTask implements SheetReader.ReadFeature {
    /**
     * Set only by the constructors, so it always matches the types stored in reader and target,
     * and the casts in read() hold.
     */
    public final byte kind; // 0=drawing read, 1=sheet read
    public final Object reader; // SheetReader or DrawingReader per kind
    public final Object target; // HashMap or Controllable per kind
    public final Sheet sheet;
    public final Element element;
    public final ZipPackage zipPackage;
    public final PackagePart packagePart;
    /**
     * The parameter order here differs from the drawing constructor below, so the two forms are
     * not interchangeable.
     */
    public SheetReadTask(SheetReader sheetReader, Sheet s, HashMap t, Element e,
                         ZipPackage p, PackagePart part) {
        this.kind = 1; this.reader = sheetReader; this.target = t; this.sheet = s;
        this.element = e; this.zipPackage = p; this.packagePart = part;
    }
    public SheetReadTask(DrawingReader d, Controllable c,
                         ZipPackage p, PackagePart part, Sheet s, Element e) {
        this.kind = 0; this.reader = d; this.target = c; this.sheet = s;
        this.element = e; this.zipPackage = p; this.packagePart = part;
    }
    /** Runs the sheet or drawing read selected by kind. */
    @Override
    public final void read() {
        // The stored fields are handed on unchanged; the task does no checks of its own before the
        // read.
        if (kind == 1) {
            SheetReader sheetReader = (SheetReader) reader;
            SheetReader.readSheetPart(sheetReader, sheet, (HashMap) target, element, zipPackage, packagePart);
        } else {
            DrawingReader d = (DrawingReader) reader;
            net.telrario.office.system.Controllable c = (net.telrario.office.system.Controllable) target;
            SheetReader.readDrawingPart(d, c, zipPackage, packagePart, sheet, element);
        }
    }
}
