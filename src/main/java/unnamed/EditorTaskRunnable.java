/*
 * Runs one of several background jobs, chosen by a byte kind. The jobs are: loading a document
 * into the RTF, notebook, Markdown, HTML or code editor; restarting a large text editor's load;
 * handing a throwable to an error helper; saving an edited PDF copy; or persisting a non-fatal
 * event for a disk worker. Each editor load follows the same path: read an optional draft and the
 * source file, pick which to show, then post a ready or error task to the view model's main
 * handler so editor state changes on that handler's thread. The fields are set once and read only
 * by run(), so one instance does one job. Callers must pair each kind with matching argument
 * types, or run() throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import net.telrario.office.system.ErrorUtil;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.services.CodeEditorDocumentStore;
import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.viewmodels.CodeEditorViewModel;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;
import net.telrario.officereader.viewmodels.IpynbEditorViewModel;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;

/**
 * Background task shared by the editor view models and a few other owners; {@link #kind} selects the work done in
 * {@link #run()}, the other fields carry its inputs.
 */
public final class EditorTaskRunnable implements Runnable {

    /** Selects the body branch in {@link #run()}. */
    public final byte kind;

    /** Object the task works on (view model, session, error helper or worker); cast per {@link #kind}. */
    public final Object target;

    /** First input (context, URI, page list, throwable or event); cast per {@link #kind}. */
    public final Object extra;

    /** Second input (path string, target URI or event metadata); cast per {@link #kind}. */
    public final Object payload;

    /** Task flag: restore a saved draft, or for the PDF task save as a new download. */
    public final boolean restoreDraft;

    /**
     * Stores the five values as given; nothing checks that the object types fit the kind, so a
     * mismatch only surfaces when run() casts them.
     */
    public EditorTaskRunnable(byte kind, Object target, Object extra, Object payload, boolean restoreDraft) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
        this.restoreDraft = restoreDraft;
    }

    /**
     * Same fields in a different parameter order, with payload typed as Comparable, which both a
     * String path and an android.net.Uri satisfy.
     */
    public EditorTaskRunnable(Object target, Object extra, boolean restoreDraft, Comparable payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.restoreDraft = restoreDraft;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The fields are copied to locals once, so every branch works from the same snapshot of
        // inputs.
        byte kind = this.kind;
        boolean restoreDraft = this.restoreDraft;
        Object payload = this.payload;
        Object extra = this.extra;
        Object target = this.target;

        // Any byte that is not one of the named kinds lands in the default branch and is treated
        // as a disk-worker event, so a new kind needs its own case here.
        switch (kind) {
        case KIND_RTF_LOAD: {
            RtfEditorViewModel viewModel = (RtfEditorViewModel)target;
            Context context = (Context)extra;
            String stringExtra = (String)payload;
            final Handler handler = viewModel.mainHandler;
            try {
                // Drafts live in a per-editor folder under the no-backup files directory, which
                // Android excludes from automatic backup; createDirectories succeeds when the
                // folder already exists and throws IOException when it cannot be made, which ends
                // in the error task.
                final File draftsDir = new File(context.getNoBackupFilesDir(), "rtf-editor-drafts");
                Files.createDirectories(draftsDir.toPath());
                // The name is the view model's draft token plus ".draft"; for a token "abc" the
                // file is "abc.draft". The same token always maps to the same file, so a later
                // load with the restore flag finds it.
                final File draftFile = new File(draftsDir, viewModel.draftToken + ".draft");
                RtfEditorDocumentStore.LoadedDocument draft;
                // A draft is read only when restoring was asked for and a regular file exists; a
                // directory of that name fails isFile and is skipped.
                if (restoreDraft && draftFile.isFile()) {
                    draft = RtfEditorDocumentStore.readDraft(draftFile);
                }
                else {
                    draft = null;
                }
                File sourceFile;
                // A null or empty path gives a null source file, which is still passed to read();
                // if that read throws IOException or SecurityException and there is no draft, the
                // load ends with the error task.
                if (stringExtra != null && !stringExtra.isEmpty()) {
                    sourceFile = new File(stringExtra);
                }
                else {
                    sourceFile = null;
                }
                RtfEditorDocumentStore.LoadedDocument original = null;
                try {
                    original = RtfEditorDocumentStore.read(sourceFile);
                }
                catch (IOException | SecurityException ex) {
                    // A draft can still be shown when the original cannot be read
                    if (draft == null) {
                        throw ex;
                    }
                }
                // Worked cases: draft and readable original give shown = draft and originalSource
                // = original text; draft with unreadable original gives originalMissing = true and
                // originalSource = draft text; no draft gives shown = original and equal source
                // strings.
                final boolean originalMissing = original == null;
                final boolean fromDraft = draft != null;
                final RtfEditorDocumentStore.LoadedDocument shown = fromDraft ? draft : original;
                final String source = shown.getSource();
                final String originalSource = originalMissing ? source : original.getSource();
                // The index is filled with the whole shown text, from offset 0 to its length; only
                // the byte argument differs between editors (2 here, 1 for notebooks, 0 for code).
                final TextIndex textIndex = new TextIndex((byte)2);
                textIndex.append(0, source.length(), source);
                // Whether editing is allowed is decided from three inputs: whether the path points
                // into cached content, whether a draft is shown, and the source file itself.
                final boolean editable = EditabilityChecker.isEditable(ContentPathFinder.isCachedFile(context, stringExtra), fromDraft, sourceFile);
                // The break sits inside the try and is reached only after the ready task is
                // posted; the error post below runs only when the catch swallowed an exception.
                handler.post(new DocumentReadyTask(viewModel, sourceFile, shown, originalSource, source, textIndex, originalMissing, draftFile, fromDraft, editable, (byte)1));
                break;
            }
            catch (IOException | SecurityException ex) {
                // reported to the view model below
            }
            // Reached only after a failed load, so the view model gets exactly one of the ready or
            // error tasks for each run.
            handler.post(new RtfErrorTask(viewModel, (byte)2));
            break;
        }
        case KIND_IPYNB_LOAD: {
            IpynbEditorViewModel viewModel2 = (IpynbEditorViewModel)target;
            Context context2 = (Context)extra;
            String stringExtra2 = (String)payload;
            final Handler handler2 = viewModel2.mainHandler;
            try {
                // Same drafts, source-read and fallback sequence as the RTF load, but in the
                // notebook drafts folder.
                final File draftsDir = new File(context2.getNoBackupFilesDir(), "ipynb-editor-drafts");
                Files.createDirectories(draftsDir.toPath());
                final File draftFile = new File(draftsDir, viewModel2.draftToken + ".draft");
                IpynbEditorDocumentStore.LoadedDocument draft;
                if (restoreDraft && draftFile.isFile()) {
                    // Unlike the RTF draft read, the notebook draft read also takes the source
                    // path string.
                    draft = IpynbEditorDocumentStore.readDraft(draftFile, stringExtra2);
                }
                else {
                    draft = null;
                }
                File sourceFile;
                if (stringExtra2 != null && !stringExtra2.isEmpty()) {
                    sourceFile = new File(stringExtra2);
                }
                else {
                    sourceFile = null;
                }
                IpynbEditorDocumentStore.LoadedDocument original = null;
                try {
                    original = IpynbEditorDocumentStore.read(sourceFile);
                }
                catch (IOException | SecurityException ex) {
                    // A draft can still be shown when the original cannot be read
                    if (draft == null) {
                        throw ex;
                    }
                }
                final boolean originalMissing = original == null;
                final boolean fromDraft = draft != null;
                final IpynbEditorDocumentStore.LoadedDocument shown = fromDraft ? draft : original;
                final String source = shown.getSource();
                final String originalSource = originalMissing ? source : original.getSource();
                final ArrayList<String> list = new ArrayList<String>();
                // Cell sources come from the original when it could be read, even if a draft is
                // shown; only when the original is missing are the draft's cells used.
                final IpynbEditorDocumentStore.LoadedDocument cellDocument = originalMissing ? shown : original;
                for (IpynbEditorDocumentStore.Cell cell : cellDocument.getCells()) {
                    list.add(cell.source);
                }
                // This index is built over the full shown text, not over the separate cell list.
                final TextIndex textIndex2 = new TextIndex((byte)1);
                textIndex2.append(0, source.length(), source);
                final boolean editable = EditabilityChecker.isEditable(ContentPathFinder.isCachedFile(context2, stringExtra2), fromDraft, sourceFile);
                // The ready task carries both the cell sources and the text index, along with the
                // same draft and editability values the other loads pass.
                handler2.post(new IpynbReadyTask(viewModel2, sourceFile, shown, originalSource, source, list, textIndex2, originalMissing, draftFile, fromDraft, editable));
                break;
            }
            catch (IOException | SecurityException ex) {
                // reported to the view model below
            }
            handler2.post(new IpynbErrorTask(viewModel2, (byte)1));
            break;
        }
        case KIND_MARKDOWN_LOAD: {
            MarkdownEditorViewModel viewModel3 = (MarkdownEditorViewModel)target;
            Context context3 = (Context)extra;
            String stringExtra3 = (String)payload;
            final Handler handler3 = viewModel3.handler;
            try {
                // Same load sequence using the Markdown drafts folder.
                final File draftsDir = new File(context3.getNoBackupFilesDir(), "markdown-editor-drafts");
                Files.createDirectories(draftsDir.toPath());
                final File draftFile = new File(draftsDir, viewModel3.draftToken + ".draft");
                MarkdownEditorDocumentStore.LoadedDocument draft;
                if (restoreDraft && draftFile.isFile()) {
                    // The Markdown draft is read with the same read() used for the source file,
                    // not a separate draft reader.
                    draft = MarkdownEditorDocumentStore.read(draftFile);
                }
                else {
                    draft = null;
                }
                File sourceFile;
                if (stringExtra3 != null && !stringExtra3.isEmpty()) {
                    sourceFile = new File(stringExtra3);
                }
                else {
                    sourceFile = null;
                }
                MarkdownEditorDocumentStore.LoadedDocument original = null;
                try {
                    original = MarkdownEditorDocumentStore.read(sourceFile);
                }
                catch (IOException | SecurityException ex) {
                    // A draft can still be shown when the original cannot be read
                    if (draft == null) {
                        throw ex;
                    }
                }
                final boolean originalMissing = original == null;
                final boolean fromDraft = draft != null;
                final MarkdownEditorDocumentStore.LoadedDocument shown = fromDraft ? draft : original;
                final String source = shown.getSource();
                final String originalSource = originalMissing ? source : original.getSource();
                final boolean editable = EditabilityChecker.isEditable(ContentPathFinder.isCachedFile(context3, stringExtra3), fromDraft, sourceFile);
                // Markdown builds no text index; it shares DocumentLoadTask with the HTML load and
                // is told apart by the byte 1 here versus 0 there.
                handler3.post(new DocumentLoadTask(viewModel3, sourceFile, shown, originalSource, source, originalMissing, draftFile, fromDraft, !editable, (byte)1));
                break;
            }
            catch (IOException | SecurityException ex) {
                // reported to the view model below
            }
            // Failure for this editor is reported through MarkdownErrorTask, created with byte 1.
            handler3.post(new MarkdownErrorTask(viewModel3, (byte)1));
            break;
        }
        case KIND_HTML_LOAD: {
            HtmlEditorViewModel viewModel4 = (HtmlEditorViewModel)target;
            Context context4 = (Context)extra;
            String stringExtra4 = (String)payload;
            final Handler handler4 = viewModel4.mainHandler;
            try {
                // Same load sequence using the HTML drafts folder.
                final File draftsDir = new File(context4.getNoBackupFilesDir(), "html-editor-drafts");
                Files.createDirectories(draftsDir.toPath());
                final File draftFile = new File(draftsDir, viewModel4.draftToken + ".draft");
                HtmlEditorDocumentStore.LoadedDocument draft;
                if (restoreDraft && draftFile.isFile()) {
                    draft = HtmlEditorDocumentStore.readDraft(draftFile);
                }
                else {
                    draft = null;
                }
                File sourceFile;
                if (stringExtra4 != null && !stringExtra4.isEmpty()) {
                    sourceFile = new File(stringExtra4);
                }
                else {
                    sourceFile = null;
                }
                HtmlEditorDocumentStore.LoadedDocument original = null;
                try {
                    original = HtmlEditorDocumentStore.read(sourceFile);
                }
                catch (IOException | SecurityException ex) {
                    // A draft can still be shown when the original cannot be read
                    if (draft == null) {
                        throw ex;
                    }
                }
                final boolean originalMissing = original == null;
                final boolean fromDraft = draft != null;
                final HtmlEditorDocumentStore.LoadedDocument shown = fromDraft ? draft : original;
                final String source = shown.getSource();
                final String originalSource = originalMissing ? source : original.getSource();
                final boolean editable = EditabilityChecker.isEditable(ContentPathFinder.isCachedFile(context4, stringExtra4), fromDraft, sourceFile);
                // The HTML result goes through the same task type as Markdown, with byte 0.
                handler4.post(new DocumentLoadTask(viewModel4, sourceFile, shown, originalSource, source, originalMissing, draftFile, fromDraft, !editable, (byte)0));
                break;
            }
            catch (IOException | SecurityException ex) {
                // reported to the view model below
            }
            handler4.post(new HtmlErrorTask(viewModel4, (byte)2));
            break;
        }
        case KIND_CODE_LOAD: {
            CodeEditorViewModel viewModel5 = (CodeEditorViewModel)target;
            Context context5 = (Context)extra;
            String stringExtra5 = (String)payload;
            final Handler handler5 = viewModel5.mainHandler;
            try {
                // Same load sequence using the code drafts folder.
                final File draftsDir = new File(context5.getNoBackupFilesDir(), "code-editor-drafts");
                Files.createDirectories(draftsDir.toPath());
                final File draftFile = new File(draftsDir, viewModel5.draftToken + ".draft");
                CodeEditorDocumentStore.LoadedDocument draft;
                if (restoreDraft && draftFile.isFile()) {
                    // Like the notebook load, the code draft read also receives the source path
                    // string.
                    draft = CodeEditorDocumentStore.readDraft(draftFile, stringExtra5);
                }
                else {
                    draft = null;
                }
                File sourceFile;
                if (stringExtra5 != null && !stringExtra5.isEmpty()) {
                    sourceFile = new File(stringExtra5);
                }
                else {
                    sourceFile = null;
                }
                CodeEditorDocumentStore.LoadedDocument original = null;
                try {
                    original = CodeEditorDocumentStore.read(sourceFile);
                }
                catch (IOException | SecurityException ex) {
                    // A draft can still be shown when the original cannot be read
                    if (draft == null) {
                        throw ex;
                    }
                }
                final boolean originalMissing = original == null;
                final boolean fromDraft = draft != null;
                final CodeEditorDocumentStore.LoadedDocument shown = fromDraft ? draft : original;
                final String source = shown.getSource();
                final String originalSource = originalMissing ? source : original.getSource();
                final TextIndex textIndex3 = new TextIndex((byte)0);
                textIndex3.append(0, source.length(), source);
                final boolean editable = EditabilityChecker.isEditable(ContentPathFinder.isCachedFile(context5, stringExtra5), fromDraft, sourceFile);
                // Code and RTF loads share DocumentReadyTask, told apart by the final byte (0
                // here, 1 for RTF).
                handler5.post(new DocumentReadyTask(viewModel5, sourceFile, shown, originalSource, source, textIndex3, originalMissing, draftFile, fromDraft, editable, (byte)0));
                break;
            }
            catch (IOException | SecurityException ex) {
                // reported to the view model below
            }
            // Failure for the code editor is posted as CodeErrorTask with byte 0.
            handler5.post(new CodeErrorTask(viewModel5, (byte)0));
            break;
        }
        case KIND_TEXT_AUTOSAVE: {
            // Posted by the large-text save worker once a page is written: in place when extra is
            // null, else to the destination Uri in extra. payload is the saved page text and the
            // flag says whether the store still holds unsaved pages.
            LargeTextEditorViewModel textViewModel = (LargeTextEditorViewModel)target;
            Uri uri = (Uri)extra;
            String savedText = (String)payload;
            // A closed view model is left untouched, so a save finishing after close does nothing.
            if (!textViewModel.closed) {
                // The saved text becomes the page's baseline, so the page is clean until edited.
                textViewModel.originalText = savedText;
                textViewModel.forcedDirty = restoreDraft;
                textViewModel.savingFlag = false;
                textViewModel.busyFlag = false;
                textViewModel.lastSaveCopyFlag = uri != null;
                if (uri != null) {
                    textViewModel.copySavedFlag = true;
                }
                else {
                    textViewModel.originalSavedFlag = true;
                }
                textViewModel.saveSerial++;
                textViewModel.notifyUpdate();
            }
            break;
        }
        case KIND_ERROR: {
            // The restore flag is passed on as the helper's boolean argument and the payload as a
            // String.
            ErrorUtil.handleThrowable((ErrorUtil)target, (Throwable)extra, restoreDraft, (String)payload);
            break;
        }
        case KIND_PDF_EXIT: {
            // extra holds the page list; the payload Uri is the destination used only when not
            // saving as a new download.
            final PdfEditorSession pdfEditorSession = (PdfEditorSession)target;
            final List list2 = (List)extra;
            Uri uri = (Uri)payload;
            final Handler handler6 = pdfEditorSession.handler;
            File prepare = null;
            try {
                // A temporary copy is prepared from the session's source path, password and page
                // list; the callback is a session task created with byte 1.
                prepare = PdfEditorCopyStore.prepare(pdfEditorSession.getApplication(), pdfEditorSession.documentFile.getPath(), null, list2, new PdfSaveProgressListener(pdfEditorSession, (byte)1));
                // With the flag set, the copy is saved as a new download and the returned Uri
                // replaces the payload; otherwise it is written to the given Uri along with the
                // page range, and that Uri is kept.
                if (restoreDraft) {
                    uri = PdfEditorCopyStore.saveNewDownload(pdfEditorSession.getApplication(), prepare, pdfEditorSession.displayName, new PdfSaveProgressListener(pdfEditorSession, (byte)2));
                }
                else {
                    PdfEditorCopyStore.copyToNewDocument(pdfEditorSession.getApplication(), prepare, pdfEditorSession.displayName, pdfEditorSession.originalUri, uri, new PdfSaveProgressListener(pdfEditorSession, (byte)3));
                }
                // The journal is marked saved only after the copy has been written, then written
                // to the cache directory under the session's journal name.
                pdfEditorSession.draft.markSaved(list2);
                try {
                    pdfEditorSession.draft.writeJournal(pdfEditorSession.getApplication().getCacheDir(), pdfEditorSession.journalToken);
                }
                catch (IOException ex16) {
                    // the journal is only a convenience; the copy is already saved
                }
                // Session flags and the saved Uri are updated only on success; saveCount goes up
                // by one for each successful save.
                pdfEditorSession.copySaved = true;
                pdfEditorSession.savedCopy = uri;
                pdfEditorSession.lastSaveCopy = true;
                ++pdfEditorSession.saveSerial;
                try {
                    // The save state is written on this worker thread before the success notice is posted.
                    pdfEditorSession.writeSaveState();
                }
                catch (IOException ex17) {
                    // state refresh failures are ignored
                }
                // Success is reported as the copy-saved step (7); cancellation uses 8 and other
                // exceptions 0.
                handler6.post(new EditorPostAction(pdfEditorSession, (byte)7));
            }
            catch (CancellationException ex) {
                // CancellationException is an Exception, so this catch must come before the
                // general one to keep its own result.
                handler6.post(new EditorPostAction(pdfEditorSession, (byte)8));
            }
            catch (PdfEditorCopyStore.SourceUnavailableException ex18) {
                // An unavailable source is recorded on the session before the failure notice, so
                // the editor can offer to pick the source again.
                pdfEditorSession.copySourceUnavailable = true;
                handler6.post(new EditorPostAction(pdfEditorSession, (byte)0));
            }
            catch (Exception ex) {
                handler6.post(new EditorPostAction(pdfEditorSession, (byte)0));
            }
            catch (Error error) {
                // Errors are not posted to the handler; they go straight to reportError on this
                // worker thread.
                pdfEditorSession.reportError(error);
            }
            finally {
                // the prepared temporary copy is never kept
                if (prepare != null) {
                    // prepare stays null when preparing itself failed, so deletion runs only when
                    // a copy was actually created.
                    prepare.delete();
                }
            }
            break;
        }
        default: {
            CrashlyticsDiskWorker worker = (CrashlyticsDiskWorker)target;
            NonFatalEvent event = (NonFatalEvent)extra;
            EventMetadata metadata = (EventMetadata)payload;
            // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled
            // for that tag.
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null);
            }
            ((EventPersistence)worker.persistence).persistEvent(event, metadata.id, restoreDraft);
            // The restore flag is passed as the persistence call's boolean, and only the
            // metadata's id is used.
            break;
        }
        }
    }

    // Task kinds handled by run().
    static final byte KIND_CODE_LOAD = 0;
    /**
     * Each kind needs a distinct value; any byte outside these eight goes to the default branch of
     * run().
     */
    static final byte KIND_ERROR = 1;
    static final byte KIND_HTML_LOAD = 2;
    static final byte KIND_IPYNB_LOAD = 3;
    static final byte KIND_TEXT_AUTOSAVE = 4;
    static final byte KIND_MARKDOWN_LOAD = 5;
    static final byte KIND_PDF_EXIT = 6;
    static final byte KIND_RTF_LOAD = 7;
}
