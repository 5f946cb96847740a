/*
 * Worker step after the user picked the original document again to grant write access: captures the provider
 * baseline of the picked document (checked against the one the editor opened) and, on the main thread, leaves
 * copy mode for it; a refused pick reports ORIGINAL_ACCESS.
 */
package unnamed;

import android.net.Uri;

import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

public final class OriginalAuthorizationTask implements Runnable {
    public final OfficeEditorViewModel viewModel;
    public final Uri sourceUri;
    public final Uri pickedUri;
    public final OfficeEditorDocumentStore.LoadedDocument document;
    public final int grantedFlags;
    public final byte kind;

    public OriginalAuthorizationTask(OfficeEditorViewModel viewModel, Uri sourceUri, Uri pickedUri,
                                     OfficeEditorDocumentStore.LoadedDocument document, int grantedFlags, byte kind) {
        this.viewModel = viewModel;
        this.sourceUri = sourceUri;
        this.pickedUri = pickedUri;
        this.document = document;
        this.grantedFlags = grantedFlags;
        this.kind = kind;
    }

    @Override
    public void run() {
        OfficeEditorViewModel model = viewModel;
        OfficeProviderOriginalDocumentStore.Baseline captured = null;
        try {
            // With no source URI the picked document's baseline is captured directly; otherwise
            // captureReselected is given both the source and the picked URI.
            captured = sourceUri == null
                    ? OfficeProviderOriginalDocumentStore.capture(model.appContext, pickedUri, document)
                    : OfficeProviderOriginalDocumentStore.captureReselected(model.appContext, sourceUri, pickedUri, document);
        } catch (Exception e) {
            // A capture failure is logged and then handled exactly like a null baseline.
            ErrorLogger.log(e);
        }
        // Copied to a final local so the lambda posted below can capture it.
        OfficeProviderOriginalDocumentStore.Baseline baseline = captured;
        if (baseline == null) {
            // With no baseline, OfficeEditorTask kind 3 runs on the main thread instead, and the
            // model is left as it was.
            model.mainHandler.post(new OfficeEditorTask(model, (byte) 3));
            return;
        }
        model.mainHandler.post(() -> {
            // Cleared even when the result is dropped, so the authorization attempt ends either
            // way.
            model.authorizingOriginal = false;
            // The result applies only while the model is open and still holds the same loaded
            // document the pick was made for; a reload in between discards it.
            if (!model.closed && model.loadedDocument == document) {
                model.baseline = baseline;
                model.sourceProviderUri = pickedUri;
                model.saveAsCopyMode = false;
                // Each accepted authorization raises the serial by one.
                model.originalAuthorizationSerial++;
            }
            // Runs in both cases, so listeners see at least the cleared authorizing flag.
            model.notifyUpdate();
        });
    }
}
