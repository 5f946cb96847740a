/* Cancel check of a PDF editor save step (0 save, 1 prepare a copy, 2 fill the new document): true once the session is cleared. */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.viewmodels.PdfEditorSession;

public final class PdfSaveProgressListener implements BooleanSupplier {
    public final PdfEditorSession session;
    public final byte kind;

    public PdfSaveProgressListener(PdfEditorSession session, byte kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return session.cleared;
    }
}
