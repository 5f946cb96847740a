package unnamed;

import net.telrario.officereader.viewmodels.PdfEditorSession;

/** Writes the PDF editor's draft journal, unless a newer write was asked for meanwhile. */
public final class RenderFailureTask implements Runnable {
    public final PdfEditorSession session;
    public final int serial;
    public final byte kind;

    public RenderFailureTask(PdfEditorSession session, int serial, byte kind) {
        this.session = session;
        this.serial = serial;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (serial != session.persistSerial.get() || session.cleared || session.journalToken == null) return;
        try {
            session.draft.writeJournal(session.getApplication().getCacheDir(), session.journalToken);
        } catch (Exception e) {
            // The draft stays in memory; the next change writes the journal again.
            Logger2.log("PDF editor journal not written");
        }
    }
}
