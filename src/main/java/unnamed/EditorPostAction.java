package unnamed;

import net.telrario.officereader.viewmodels.PdfEditorSession;

/**
 * The end of a PDF editor session's task, posted to the main thread (kind 0 save copy failed, 4 saved,
 * 5 save cancelled, 7 copy saved, 8 copy cancelled), or run last on its executor (kind 6 release).
 */
public final class EditorPostAction implements Runnable {
    private final PdfEditorSession session;
    private final byte kind;

    public EditorPostAction(PdfEditorSession session, byte kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            if (session.pdfDocument != null && !session.released) session.pdfiumCore.closeDocument(session.pdfDocument);
            session.released = true;
            return;
        }
        session.saving = false;
        if (kind == 0) session.failed = true;
        if (kind != 5 && kind != 8) session.notifyChange();
    }
}
