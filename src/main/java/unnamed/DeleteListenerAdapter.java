package unnamed;

import net.telrario.officereader.ui.DeleteFileDialog;

// Runs a synchronous delete handler as an asynchronous one: it deletes at once and reports the result.
public final class DeleteListenerAdapter implements DeleteFileDialog.OnAsyncDeleteListener {
    public final byte kind;
    public final DeleteFileDialog.OnDeleteListener listener;

    public DeleteListenerAdapter(byte kind, DeleteFileDialog.OnDeleteListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public DeleteFileDialog.PendingDelete onDelete(DeleteFileDialog.Completion completion) {
        boolean deleted;
        try {
            deleted = listener.onDelete();
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            deleted = false;
        }
        completion.onComplete(deleted);
        return null;
    }
}
