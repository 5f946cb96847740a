/*
 * Defers one element-reading step by storing a SheetReader, an Element and a mode, so that read
 * can later pass the reader and element to one of three static SheetReader methods.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.fc.dom4j.Element;

public final class ElementReadFeature implements SheetReader.ReadFeature {
    public final byte mode;
    public final SheetReader reader;
    public final Element element;

    public ElementReadFeature(SheetReader r, Element e, byte m) {
        this.mode = m;
        this.reader = r;
        this.element = e;
    }

    @Override
    public final void read() {
        // The mode selects which element reader to run.
        switch (this.mode) {
            case 0:  SheetReader.readElementFeature(this.reader, this.element); break;
            case 1:  SheetReader.readAlternateElementFeature(this.reader, this.element); break;
            // Every mode other than 0 or 1, including negative bytes, takes this fallback branch.
            default: SheetReader.readFallbackElementFeature(this.reader, this.element); break;
        }
    }
}
