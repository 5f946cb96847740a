/*
 * Defers one of two static SheetReader calls by storing its arguments so that read can run the
 * call later. Each constructor fixes the mode and fills the fields. The target and auxiliary
 * fields are typed Object because they hold different types in each mode, and read casts them back
 * according to that mode.
 */
package net.telrario.office.fc.xls.Reader;

import java.util.HashMap;

import net.telrario.office.fc.dom4j.Element;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.ZipPackage;
import net.telrario.office.fc.xls.Reader.drawing.DrawingReader;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.system.Controllable;

public final class SheetPackageReadFeature implements SheetReader.ReadFeature {
    public final byte mode;
    /**
     * Holds the DrawingReader in mode 0 and the SheetReader in mode 1.
     */
    public final Object target;
    public final Sheet sheet;
    /**
     * Holds the Controllable in mode 0 and the HashMap in mode 1.
     */
    public final Object auxiliary;
    public final Element element;
    public final ZipPackage zipPackage;
    public final PackagePart packagePart;

    /**
     * Sets mode 0, so read passes these values to readDrawingFeature.
     */
    public SheetPackageReadFeature(DrawingReader d, Controllable c, ZipPackage z, PackagePart p, Sheet s, Element e){
        this.mode = (byte) 0;
        this.target = d;
        this.auxiliary = c;
        this.zipPackage = z;
        this.packagePart = p;
        this.sheet = s;
        this.element = e;
    }

    /**
     * Sets mode 1, which reaches readSheetPackageFeature through the default branch of read.
     */
    public SheetPackageReadFeature(SheetReader r, Sheet s, HashMap h, Element e, ZipPackage z, PackagePart p) {
        this.mode = (byte) 1;
        this.target = r;
        this.sheet = s;
        this.auxiliary = h;
        this.element = e;
        this.zipPackage = z;
        this.packagePart = p;
    }

    @Override
    public final void read() {
        // Mode 0 reads drawings, otherwise the sheet package content.
        switch (this.mode) {
            case 0: {
                // These casts match what the mode-0 constructor stored, because mode is final and
                // that constructor is the only one that sets it to 0.
                SheetReader.readDrawingFeature((DrawingReader)this.target, (Controllable)this.auxiliary, this.zipPackage, this.packagePart, this.sheet, this.element);
                break;
            }
            default: {
                SheetReader.readSheetPackageFeature((SheetReader)this.target, this.sheet, (HashMap) this.auxiliary, this.element, this.zipPackage, this.packagePart);
                break;
            }
        }
    }
}
