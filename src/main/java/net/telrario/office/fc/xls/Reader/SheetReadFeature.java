/*
 * Defers one sheet-reading step by storing a SheetReader, a Sheet and a mode, so that read can
 * later call one of two static SheetReader methods with them.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.ss.model.baseModel.Sheet;

public final class SheetReadFeature implements SheetReader.ReadFeature {
    public final byte mode;
    public final SheetReader reader;
    public final Sheet sheet;

    public SheetReadFeature(SheetReader r, Sheet s, byte m) {
        this.mode = m;
        this.reader = r;
        this.sheet = s;
    }

    @Override
    public final void read() {
        // The mode selects which sheet reader to run.
        switch (this.mode) {
            case 0: SheetReader.readSheetFeature(this.reader, this.sheet); break;
            // Every mode except 0 runs this branch.
            default: SheetReader.readFallbackSheetFeature(this.reader, this.sheet); break;
        }
    }
}
