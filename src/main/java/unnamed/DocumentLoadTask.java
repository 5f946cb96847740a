/*
 * Applies the result of a document load to an HTML or Markdown editor view model when run, with
 * the kind byte choosing which. The constructor captures every loaded value up front, so the task
 * can be handed to another thread and run later without touching the loader. run copies those
 * values into the target model's fields, marks it loaded and then calls publishState, so observers
 * see one complete update. If the model has been cleared by the time the task runs, the result is
 * dropped and the model is left untouched.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

import java.io.File;

import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

public final class DocumentLoadTask implements Runnable {
    /**
     * Selects the branch in run: 0 treats target and document as the HTML editor types, and every
     * other value treats them as the Markdown editor types.
     */
    public final byte kind;
    /**
     * Must be the view model type that matches kind; run casts it without a check, so a mismatch
     * fails there with ClassCastException.
     */
    public final ViewModel target;
    public final File file;
    /**
     * Typed Object because it holds either store's LoadedDocument; run reads its byte count, so it
     * must not be null whenever the target model is not cleared.
     */
    public final Object document;
    public final String displayName;
    public final String sourceName;
    public final boolean editable;
    public final File originalFile;
    public final boolean readOnly;
    public final boolean passwordProtected;

    /**
     * kind is the last parameter even though it is assigned first; callers must pass the arguments
     * in exactly this order.
     */
    public DocumentLoadTask(
            final ViewModel target,
            final File file,
            final Object document,
            final String displayName,
            final String sourceName,
            final boolean editable,
            final File originalFile,
            final boolean readOnly,
            final boolean passwordProtected,
            final byte kind
    ) {
        this.kind = kind;
        this.target = target;
        this.file = file;
        this.document = document;
        this.displayName = displayName;
        this.sourceName = sourceName;
        this.editable = editable;
        this.originalFile = originalFile;
        this.readOnly = readOnly;
        this.passwordProtected = passwordProtected;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final HtmlEditorViewModel htmlEditorViewModel = (HtmlEditorViewModel)target;
                final File file1 = file;
                final HtmlEditorDocumentStore.LoadedDocument htmlLoadedDocument = (HtmlEditorDocumentStore.LoadedDocument) document;
                final String htmlDisplayName = displayName;
                final String htmlSourceName = sourceName;
                final boolean htmlEditable = editable;
                final File htmlOriginalFile = originalFile;
                final boolean htmlReadOnly = readOnly;
                final boolean htmlPasswordProtected = passwordProtected;
                // A load that finishes after the model was cleared changes nothing: no field is
                // written and publishState is not called.
                if (!htmlEditorViewModel.cleared) {
                    htmlEditorViewModel.sourceFile = file1;
                    htmlEditorViewModel.document = htmlLoadedDocument;
                    // byteCount comes from the loaded document rather than from the File, so it
                    // matches the content that was actually loaded.
                    htmlEditorViewModel.encodedSize = htmlLoadedDocument.getByteCount();
                    htmlEditorViewModel.savedSource = htmlDisplayName;
                    htmlEditorViewModel.source = htmlSourceName;
                    htmlEditorViewModel.forceDirty = htmlEditable;
                    htmlEditorViewModel.draftFile = htmlOriginalFile;
                    htmlEditorViewModel.recovered = htmlReadOnly;
                    htmlEditorViewModel.copyOnly = htmlPasswordProtected;
                    // loaded is set only after every other field, and publishState runs last, so a
                    // listener never sees loaded true alongside values from an earlier document.
                    htmlEditorViewModel.ready = true;
                    htmlEditorViewModel.notifyRevision();
                    return;
                }
                return;
            // Every kind other than 0 lands here, so an HTML view model passed with a non-zero
            // kind fails at the cast below.
            default:
                final MarkdownEditorViewModel markdownEditorViewModel = (MarkdownEditorViewModel)target;
                final File file2 = file;
                final MarkdownEditorDocumentStore.LoadedDocument markdownLoadedDocument = (MarkdownEditorDocumentStore.LoadedDocument) document;
                final String markdownDisplayName = displayName;
                final String markdownSourceName = sourceName;
                final boolean markdownEditable = editable;
                final File markdownOriginalFile = originalFile;
                final boolean markdownReadOnly = readOnly;
                final boolean markdownPasswordProtected = passwordProtected;
                // Same guard as the HTML branch: a cleared Markdown model ignores the late result
                // entirely.
                if (!markdownEditorViewModel.cleared) {
                    markdownEditorViewModel.file = file2;
                    markdownEditorViewModel.loadedDocument = markdownLoadedDocument;
                    markdownEditorViewModel.byteLength = markdownLoadedDocument.getByteCount();
                    markdownEditorViewModel.originalSource = markdownDisplayName;
                    markdownEditorViewModel.source = markdownSourceName;
                    markdownEditorViewModel.modified = markdownEditable;
                    markdownEditorViewModel.draftFile = markdownOriginalFile;
                    markdownEditorViewModel.recovered = markdownReadOnly;
                    markdownEditorViewModel.copyOnly = markdownPasswordProtected;
                    markdownEditorViewModel.ready = true;
                    markdownEditorViewModel.publishState();
                    return;
                }
                return;
        }
    }
}
