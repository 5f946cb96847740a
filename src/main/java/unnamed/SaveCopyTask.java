/*
 * Picks the encoder by the model's runtime type, writes the bytes, and turns any I/O, permission
 * or argument failure into ERROR_SAVE rather than letting it escape the worker thread. Both
 * outcome paths post to the model's handler, so view model fields are changed in the posted step,
 * not on the worker.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;
import net.telrario.officereader.viewmodels.XsvEditorViewModel;

/**
 * Writes a text editor's snapshot, encoded like its document (charset, BOM, line endings), to a
 * document the user picked, off the main thread; the original file is left as it is. Then the
 * outcome goes to the view model on the main thread (markdown: its own fields; others through
 * SaveOriginalTask.finish).
 */
public final class SaveCopyTask implements Runnable {
    public final Object model;
    public final Object document;
    public final String text;
    public final Context context;
    public final Uri destination;
    public final byte kind;

    public SaveCopyTask(Object model, Object document, String text, Context context, Uri destination, byte kind) {
        this.model = model;
        this.document = document;
        this.text = text;
        this.context = context;
        this.destination = destination;
        this.kind = kind;
    }

    @Override
    public void run() {
        int error = 0;
        try {
            byte[] bytes;
            if (model instanceof RtfEditorViewModel) {
                // The document must be the LoadedDocument type matching the model, or the cast
                // throws ClassCastException, which the catch below does not take.
                bytes = RtfEditorDocumentStore.encode((RtfEditorDocumentStore.LoadedDocument) document, text);
            } else if (model instanceof XsvEditorViewModel) {
                bytes = XsvEditorDocumentStore.encode((XsvEditorDocumentStore.LoadedDocument) document, text);
            } else if (model instanceof HtmlEditorViewModel) {
                bytes = HtmlEditorDocumentStore.encode((HtmlEditorDocumentStore.LoadedDocument) document, text);
            } else if (model instanceof MarkdownEditorViewModel) {
                bytes = MarkdownEditorDocumentStore.encode((MarkdownEditorDocumentStore.LoadedDocument) document, text);
            } else {
                // Any other model is taken to be a notebook editor: only the notebook document's
                // text is handed to the Markdown encoder.
                bytes = MarkdownEditorDocumentStore.encode(((IpynbEditorDocumentStore.LoadedDocument) document).text, text);
            }
            // Mode "wt" truncates the destination, so a copy shorter than the old content leaves
            // none of the old bytes behind.
            try (OutputStream out = context.getContentResolver().openOutputStream(destination, "wt")) {
                // The resolver may return null instead of throwing; this turns that case into the
                // same save error.
                if (out == null) {
                    throw new IOException("Unavailable document destination");
                }
                out.write(bytes);
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            error = SaveOriginalTask.ERROR_SAVE;
        }
        // An effectively final copy of error, so the posted lambdas can capture it.
        int failure = error;
        if (model instanceof MarkdownEditorViewModel) {
            MarkdownEditorViewModel m = (MarkdownEditorViewModel) model;
            m.handler.post(() -> {
                // The view model may be cleared before the post runs; then nothing is changed or
                // published.
                if (m.cleared) return;
                m.saving = false;
                if (failure == 0) {
                    m.savedCopy = true;
                    m.lastSaveCopy = true;
                    // saveSerial grows on each successful copy, and the error code is reset only
                    // on success; a failure leaves the earlier saved flags as they were.
                    m.saveSerial++;
                    m.errorCode = MarkdownEditorViewModel.ERROR_NONE;
                } else {
                    m.errorCode = (byte) failure;
                }
                m.publishState();
            });
            return;
        }
        // Other editors share SaveOriginalTask.finish, given null as its second argument and true,
        // with the same text and failure code.
        SaveOriginalTask.handlerOf(model).post(() -> SaveOriginalTask.finish(model, null, text, true, failure));
    }
}
