package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.tasks.GetThumbnailTask;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.fragments.dialogs.BaseComicPagesDialogFragment;

/**
 * A yes/no question asked later, by kind: 3 whether a comic page dialog's document is gone (stop
 * rendering), 5 whether a thumbnail task was cancelled, 2/16/21/23/25/27/28 whether a viewer's tablet
 * footer actions may be used (its reading options are ready).
 */
public final class CancelSignal3 implements BooleanSupplier {
    public final byte kind;
    public final Object target;

    public CancelSignal3(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean getAsBoolean() {
        switch (kind) {
            case 3:
                return !((BaseComicPagesDialogFragment) target).isDocumentCurrent();
            case 5:
                return ((GetThumbnailTask) target).isCancelled();
            default:
                return ((BaseViewerActivity) target).isReadingDisplayOptionsReady();
        }
    }
}
