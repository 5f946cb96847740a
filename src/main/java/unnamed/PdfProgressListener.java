package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewOdsActivity;

// Checks asked by the ODS viewer's background work. Kind 0: the viewer is ready for the tablet
// quick action. Kinds 1 (reading the file) and 2 (exporting a sheet to PDF): the work may go on;
// false once the viewer is gone.
public final class PdfProgressListener implements BooleanSupplier {
    public final ViewOdsActivity activity;
    public final byte kind;

    public PdfProgressListener(ViewOdsActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        if (kind == 0) return activity.isReady();
        return !(activity.destroyed || activity.isFinishing() || Thread.currentThread().isInterrupted());
    }
}
