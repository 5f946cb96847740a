/*
 * Office editor saves on the view model's worker. Kind 0x0B writes the edits into the original (through the
 * provider baseline when the document came from one, else into the local file), kind 0x0A writes an edited copy
 * to the picked content URI. The model keeps the opened document plus the full edit list, so a later save applies
 * every edit to it again. Results reach the model on the main thread; failures report SAVE.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;

import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

/**
 * Runs on a worker thread with inputs captured when the save was requested. Most model fields are
 * written only in posts to the main thread, but savedFileDigest is read and written here.
 */
public final class EditorSaveTask implements Runnable {
    public final OfficeEditorViewModel viewModel;
    /**
     * The provider baseline this save expects; null sends the save to the local file instead.
     */
    public final OfficeProviderOriginalDocumentStore.Baseline expected;
    public final OfficeEditorDocumentStore.LoadedDocument document;
    /**
     * The whole edit list as a JSON array string; after an original save it becomes the model's
     * savedEdits.
     */
    public final String edits;
    public final String nextGroup;
    public final Context context;
    public final Uri uri;
    public final byte kind;

    public EditorSaveTask(OfficeEditorViewModel viewModel, OfficeProviderOriginalDocumentStore.Baseline expected,
                          OfficeEditorDocumentStore.LoadedDocument document, String edits, String nextGroup, byte kind) {
        // Original save: there is no context or URI, since the target is the baseline or
        // model.file.
        this(viewModel, expected, document, edits, nextGroup, null, null, kind);
    }

    public EditorSaveTask(OfficeEditorViewModel viewModel, OfficeEditorDocumentStore.LoadedDocument document, String edits,
                          Context context, Uri uri, byte kind) {
        // Copy save: there is no baseline, and the bytes go to uri through the content resolver.
        this(viewModel, null, document, edits, null, context, uri, kind);
    }

    private EditorSaveTask(OfficeEditorViewModel viewModel, OfficeProviderOriginalDocumentStore.Baseline expected,
                           OfficeEditorDocumentStore.LoadedDocument document, String edits, String nextGroup,
                           Context context, Uri uri, byte kind) {
        this.viewModel = viewModel;
        this.expected = expected;
        this.document = document;
        this.edits = edits;
        this.nextGroup = nextGroup;
        this.context = context;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void run() {
        OfficeEditorViewModel model = viewModel;
        try {
            // Malformed edit text throws JSONException here and ends in the generic failure path.
            JSONArray changes = new JSONArray(edits);
            if (kind == 0x0A) {
                byte[] bytes = OfficeEditorDocumentStore.encode(document, changes);
                // "wt" opens the target for writing with truncation, so a shorter copy leaves no
                // old bytes behind; try-with-resources closes the stream even on failure.
                try (OutputStream output = context.getContentResolver().openOutputStream(uri, "wt")) {
                    if (output == null) throw new IOException("The copy cannot be written");
                    output.write(bytes);
                }
                // A copy save leaves savedEdits and forceDirty alone, so the document still counts
                // as changed against its original.
                model.mainHandler.post(() -> {
                    if (model.closed) return;
                    model.saving = false;
                    model.savedCopy = true;
                    model.lastSaveCopy = true;
                    model.saveSerial++;
                    model.notifyUpdate();
                });
                return;
            }
            OfficeProviderOriginalDocumentStore.Baseline next = expected;
            if (expected != null) {
                // The provider store returns the new baseline, which replaces the model's baseline
                // once the post runs.
                next = OfficeProviderOriginalDocumentStore.save(model.appContext, expected, document, changes).baseline;
            } else {
                byte[] bytes = OfficeEditorDocumentStore.encode(document, changes);
                // a file changed elsewhere since it was opened or last saved here is not overwritten (ConflictException)
                byte[] onDisk = model.savedFileDigest;
                // With no recorded digest, the loaded document is checked as is. Otherwise it is
                // checked with the digest of the bytes last written here.
                OfficeEditorDocumentStore.requireWritableSource(model.file,
                        onDisk == null ? document : new OfficeEditorDocumentStore.LoadedDocument(document, onDisk));
                OfficeEditorViewModel.writeAtomically(model.file, output -> output.write(bytes));
                // The digest is updated only after the atomic write returns, so a failed write
                // keeps the previous digest.
                model.savedFileDigest = java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
            }
            OfficeProviderOriginalDocumentStore.Baseline saved = next;
            model.mainHandler.post(() -> {
                // A closed model drops the result, although the file has already been written.
                if (model.closed) return;
                if (saved != null) {
                    model.baseline = saved;
                    model.savedProviderOriginal = true;
                }
                // savedEdits becomes the list just written, so later edits are measured against
                // this save.
                model.savedEdits = edits;
                model.forceDirty = false;
                model.saving = false;
                model.savedOriginal = true;
                model.lastSaveCopy = false;
                // saveSerial counts finished saves of either kind, letting observers tell one
                // save's result from the next.
                model.saveSerial++;
                model.notifyUpdate();
            });
        } catch (OfficeEditorDocumentStore.ConflictException e) {
            model.mainHandler.post(() -> {
                if (model.closed) return;
                model.saving = false;
                model.error = OfficeEditorViewModel.CONFLICT;
                model.notifyUpdate();
            });
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e);
            model.mainHandler.post(new OfficeEditorTask(model, (byte) 2));
        }
    }
}
