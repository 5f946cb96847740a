/* An older office editor view model's results: a restored draft (kind 0) and a finished save (kind 1) (RunnableDispatcher kinds 0, 1); no constructor reaches it, kept out of the build. */
package unnamed;

import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

final class OfficeEditorDraftResults {
    // RunnableDispatcher kind 0.
    static void kind0(Object target, Object argument) {
        OfficeEditorViewModel editorModel = (OfficeEditorViewModel)target;
        String path = (String)argument;
        // A model that is already closed ignores the restored draft, and nothing is published.
        if(!editorModel.closed) {
           editorModel.loading = false;
           // The argument string becomes editsJson, and dirty is set, so the restored edits count
           // as unsaved changes.
           editorModel.editsJson = path;
           editorModel.saving = false;
           editorModel.restored = true;
           editorModel.dirty = true;
           // Each applied result raises revision by one before the state is published.
           ++editorModel.revision;
           editorModel.publishState();
        }
    }

    // RunnableDispatcher kind 1.
    static void kind1(Object target, Object argument) {
        OfficeEditorViewModel savedModel = (OfficeEditorViewModel)target;
        OfficeProviderOriginalDocumentStore.SaveResult savedDocument = (OfficeProviderOriginalDocumentStore.SaveResult)argument;
        // A save that finishes while the model is closing leaves the model as it is.
        if(!savedModel.isClosing()) {
           // A finished save resets both the edit list and the redo list to empty JSON arrays.
           savedModel.editsJson = "[]";
           savedModel.redoJson = "[]";
           savedModel.saving = false;
           savedModel.saveRequested = false;
           // A null save result keeps the previous baseline; otherwise the saved document's
           // baseline replaces it.
           if(savedDocument != null) {
              savedModel.baseline = savedDocument.getBaseline();
              savedModel.hasBaseline = true;
           }

           savedModel.saved = true;
           savedModel.dirty = false;
           ++savedModel.revision;
           savedModel.publishSaveState();
        }
    }
}
