/* Main-thread step after saving the PDF editor's original failed: records the conflict, re-reads the save state when recovery is needed, and notifies. */
package unnamed;

import net.telrario.officereader.viewmodels.PdfEditorSession;

public final class PdfSaveResultAction implements Runnable {
    public final PdfEditorSession session;
    public final boolean conflict;
    public final boolean recoveryNeeded;
    public final byte kind;

    public PdfSaveResultAction(PdfEditorSession session, boolean conflict, boolean recoveryNeeded, byte kind) {
        this.session = session;
        this.conflict = conflict;
        this.recoveryNeeded = recoveryNeeded;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (session.cleared) return;
        session.saving = false;
        session.failed = true;
        session.originalConflict = conflict;
        // The stored original may no longer match the session: start again from what is stored.
        if (recoveryNeeded) session.restoreState(true);
        session.notifyChange();
    }
}
