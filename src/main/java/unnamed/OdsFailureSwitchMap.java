/*
 * Maps each OdsSheetPdf.Failure constant's ordinal to a fixed case number from 1 to 4, so a switch
 * over the enum does not depend on declaration order.
 */
package unnamed;

import net.telrario.officereader.ods.OdsSheetPdf;

public abstract class OdsFailureSwitchMap {
    public static final int[] $SwitchMap$net$sjava$officereader$ods$OdsSheetPdf$Failure = new int[OdsSheetPdf.Failure.values().length];

    static {
        // Each entry is guarded on its own; a constant missing at run time leaves its slot at 0
        // while the others still fill.
        try {
            $SwitchMap$net$sjava$officereader$ods$OdsSheetPdf$Failure[OdsSheetPdf.Failure.EMPTY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$sjava$officereader$ods$OdsSheetPdf$Failure[OdsSheetPdf.Failure.LIMIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$sjava$officereader$ods$OdsSheetPdf$Failure[OdsSheetPdf.Failure.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$sjava$officereader$ods$OdsSheetPdf$Failure[OdsSheetPdf.Failure.CANCELLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
