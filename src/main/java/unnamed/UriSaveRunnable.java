/*
 * Each instance runs in one of two roles. The worker instance, kind 3, writes the copy and then
 * posts a new instance carrying the outcome kind to the model's main handler. That second run is
 * the only one that touches the model's saving, savedCopy, lastSaveCopy, saveSerial and error
 * fields, and it ends with publishState(). The same document, source, context and uri are passed
 * on so the reply is a complete instance, though it reads none of them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.services.CodeEditorDocumentStore;
import net.telrario.officereader.viewmodels.CodeEditorViewModel;

// "Save a copy" of the code editor: kind 3 writes the encoded text to the chosen document off the
// main thread, then posts kind 4 (saved) or kind 5 (failed) back to the view model.
public final class UriSaveRunnable implements Runnable {
    public final CodeEditorViewModel model;
    public final CodeEditorDocumentStore.LoadedDocument document;
    public final String source;
    public final Context context;
    public final Uri uri;
    public final byte kind;

    public UriSaveRunnable(CodeEditorViewModel model, CodeEditorDocumentStore.LoadedDocument document, String source,
            Context context, Uri uri, byte kind) {
        this.model = model;
        this.document = document;
        this.source = source;
        this.context = context;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            byte outcome = 4;
            // Mode "wt" truncates the target, so a copy shorter than the old content leaves none
            // of the old bytes behind.
            try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wt")) {
                if (out == null) throw new IOException("Unavailable document destination");
                out.write(CodeEditorDocumentStore.encode(document, source));
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                outcome = 5;
            }
            model.mainHandler.post(new UriSaveRunnable(model, document, source, context, uri, outcome));
            return;
        }
        // A cleared model takes no result, and its saving flag is left as it was.
        if (model.cleared) return;
        model.saving = false;
        if (kind == 4) {
            model.savedCopy = true;
            model.lastSaveCopy = true;
            // saveSerial rises by one per successful copy, so observers can tell one save from the
            // next.
            model.saveSerial++;
            model.error = CodeEditorViewModel.ERROR_NONE;
        } else {
            model.error = CodeEditorViewModel.ERROR_SAVE;
        }
        model.publishState();
    }
}
