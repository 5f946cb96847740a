/*
 * Runnable that hands its payload to its target's dispatch method when run. Both switch branches
 * make the same call, so the kind byte does not change behaviour and any value works.
 */
package unnamed;

import net.telrario.officereader.ui.DeleteFileDialog;
import net.telrario.officereader.ui.activities.DocxDirectoryNoticeActivity;
import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;

public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final DispatchTarget target;
    public final DispatchPayload payload;
    public final Object owner;

    public DispatchRunnable(DispatchTarget target, DispatchPayload payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.owner = null;
    }

    public DispatchRunnable(byte kind, Object owner) {
        this.kind = kind;
        this.target = null;
        this.payload = null;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DispatchPayload payload = this.payload;
        DispatchTarget target = this.target;
        if (target == null) {
            switch (kind) {
                case 8: ((BillingManager) owner).resetConnection(); return;
                case 17: ((ComicPagesDialogFragment) owner).updateBookmarkButton(); return;
                case 26: ((DeleteFileDialog) owner).scrollToError(); return;
                case 29: ((DocxDirectoryNoticeActivity) owner).finish(); return;
                default: return;
            }
        }
        switch (kind) {
            case 0:
                target.dispatch(payload);
                return;
            default:
                target.dispatch(payload);
                return;
        }
    }
}
