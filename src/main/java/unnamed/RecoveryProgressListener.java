/* Cancel check of a legacy workbook recovery copy (0 proof copy, 1 stored-header copy): true once the save is cancelled. */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;

public final class RecoveryProgressListener implements BooleanSupplier {
    public final RecoveredWorkbookSaveModel model;
    public final byte kind;

    public RecoveryProgressListener(RecoveredWorkbookSaveModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return model.cancelled || Thread.currentThread().isInterrupted();
    }
}
