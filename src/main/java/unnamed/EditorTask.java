/*
 * Runs one of four background jobs, chosen by kind, whose inputs are packed into untyped fields
 * and cast back in each branch of run(). Kind 0 creates a file, optionally making its parent
 * folder first, and posts the outcome. Kind 1 opens an office document for editing, possibly
 * restoring a saved draft, and posts a ready, preview or error task through the view model's
 * mainHandler. Kind 2 exports an ODS sheet to PDF and reports through the activity's UI thread.
 * Any other kind loads a text document for the XSV editor, preferring a saved draft when asked.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.ods.OdsSheetPdf;
import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.services.officeedit.PowerPointEditorCodec;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.OdsConvertCallback;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;
import net.telrario.officereader.viewmodels.XsvEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meaning of context, path, target, flag and data depends on kind, so each branch of run()
 * casts them to the types it expects.
 */
public final class EditorTask implements Runnable {
    // 0 = create file or folder, 1 = open office editor, 2 = export ODS sheet to PDF, otherwise load XSV editor
    public final byte kind;
    /**
     * A parent directory for kind 0, a Context for kind 1 and the XSV load, and the output base
     * directory for kind 2.
     */
    public final Object context;
    /**
     * A raw file name for kind 0, a sheet name for kind 1, an OdsDocument.Sheet for kind 2 and the
     * document name for the XSV load.
     */
    public final Object path;
    public final Object target;
    /**
     * Folder-creation mode for kind 0, draft restore for kinds 1 and XSV, and print rather than
     * convert for kind 2.
     */
    public final boolean flag;
    /**
     * Passed to FileNameResolver.create for kind 0, the target path for kind 2, and the source
     * path otherwise.
     */
    public final String data;

    public EditorTask(ViewOdsActivity target, File base, boolean forPrint, OdsDocument.Sheet sheet, String targetPath) {
        this.kind = 2;
        this.target = target;
        this.context = base;
        this.flag = forPrint;
        this.path = sheet;
        this.data = targetPath;
    }

    /**
     * The caller supplies kind, so target and context must be the types run() casts them to for
     * that kind.
     */
    public EditorTask(BaseViewModel target, Object context, boolean flag, String data, String path, byte kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.flag = flag;
        this.data = data;
        this.path = path;
    }

    /**
     * Re-checks isClosing after each load step so a closing view model gets no ready task posted
     * to it.
     */
    private final void openEditor() {
        OfficeEditorViewModel viewModel = (OfficeEditorViewModel) this.target;
        Context context = (Context) this.context;
        String sheetName = (String) this.path;
        Handler handler = viewModel.mainHandler;
        if (!viewModel.isClosing()) {
            // set once a legacy-format document was opened from a legacy editor path
            boolean legacyPath = false;
            try {
                // Drafts live under the no-backup files dir, keyed by the view model token:
                // token.zip holds the document archive and token.json the pending edits.
                File editorDraftDir = new File(context.getNoBackupFilesDir(), "office-editor-drafts");
                Files.createDirectories(editorDraftDir.toPath());
                File draftArchive = new File(editorDraftDir, viewModel.token + ".zip");
                File draftEdits = new File(editorDraftDir, viewModel.token + ".json");
                // With flag set, a missing zip but present json gives restoreDraft false yet
                // pending true.
                boolean restoreDraft = this.flag && draftArchive.isFile();
                viewModel.pending = this.flag && (restoreDraft || draftEdits.isFile());
                // Both paths are stored even on a fresh open, because the baseline is later
                // written to tempFile.
                viewModel.tempFile = draftArchive;
                viewModel.draftFile = draftEdits;
                if (viewModel.isClosing()) {
                    return;
                }
                // The draft archive replaces the source only when restoring; otherwise null is
                // passed.
                OfficeEditorDocumentStore.LoadedDocument loaded = OfficeEditorDocumentStore.openForEditor(
                        viewModel.file,
                        restoreDraft ? viewModel.tempFile : null,
                        viewModel.memoryGuard);
                if (viewModel.isClosing()) {
                    return;
                }
                // An unreadable source comes back as null (openSourceFile): the open fails like any I/O error.
                if (loaded == null) {
                    throw new IOException();
                }
                String sourcePath = this.data;
                if (restoreDraft) {
                    loaded = OfficeEditorDocumentStore.forSourceFormat(loaded, sourcePath);
                }
                // Decides below whether a DocumentMemoryGuardException falls back to
                // checkSourceReadable or to handleFailure.
                legacyPath = loaded.isLegacyFormat() && OfficeEditorDocumentStore.isLegacyEditorPath(sourcePath);
                // Without a restorable draft the edit list parses from the empty JSON array, so a
                // fresh open starts with no edits.
                JsMessage editorUpdate = OfficeEditorViewModel.parseDraft(
                        restoreDraft && viewModel.draftFile.isFile()
                                ? new String(OfficeEditorViewModel.readBytes(viewModel.draftFile), StandardCharsets.UTF_8)
                                : "[]");
                // Edits that need PowerPoint are rejected unless the loaded document is a
                // non-legacy powerpoint file.
                if (editorUpdate.requiresPowerPoint && (!"powerpoint".equals(loaded.getKind()) || loaded.isLegacyFormat())) {
                    throw new IOException();
                }
                ImportedDocumentStore.Source source = ImportedDocumentStore.getSource(context, sourcePath);
                Uri uri = source == null ? null : source.getUri();
                OfficeProviderOriginalDocumentStore.Baseline capture = null;
                // The provider original is captured only for a fresh legacy open from a supported
                // provider URI.
                boolean skipCapture = restoreDraft || uri == null || !loaded.isLegacyFormat()
                        || !OfficeProviderOriginalDocumentStore.isSupportedProviderUri(uri);
                if (!skipCapture) {
                    try {
                        capture = OfficeProviderOriginalDocumentStore.capture(context, uri, loaded);
                    } catch (DocumentMemoryGuardException ex) {
                        throw ex;
                    } catch (IOException | RuntimeException ignored) {
                        // the original copy is optional; continue without it
                        capture = null;
                    }
                }
                // True for a fresh legacy open whose URI uses the content scheme.
                boolean uriDraft = !restoreDraft && uri != null && "content".equalsIgnoreCase(uri.getScheme()) && loaded.isLegacyFormat();
                // True when no original was captured and the file cannot be saved in place; for
                // example, a cached copy or one with a read-only parent gives true.
                boolean useSafDoc = capture == null && !(!loaded.isCopyOnly() && !restoreDraft && source == null && !ContentPathFinder.isCachedFile(context, sourcePath) && viewModel.file != null && viewModel.file.canWrite() && viewModel.file.getParentFile() != null && viewModel.file.getParentFile().canWrite());
                if (!viewModel.isClosing()) {
                    JSONObject response;
                    try {
                        // An empty presentation from a fresh open is handed to EditorPostTask;
                        // during a restore it fails like an I/O error.
                        response = loaded.describeForEditorSheet(sheetName);
                    } catch (PowerPointEditorCodec.EmptyPresentationException editorEx) {
                        if (restoreDraft) {
                            throw new IOException();
                        }
                        handler.post(new EditorPostTask(viewModel, loaded, uri, capture, useSafDoc, uriDraft));
                        return;
                    }
                    // A legacy copy-only powerpoint that the response flags previewOnly may open
                    // even when it is not editable.
                    boolean previewOnly = loaded.isLegacyFormat() && "powerpoint".equals(loaded.getKind()) && loaded.isCopyOnly() && response.optBoolean("previewOnly", false);
                    if (!response.optBoolean("editable", false) && !previewOnly) {
                        throw new IOException();
                    }
                    if (!viewModel.isClosing()) {
                        if (!restoreDraft) {
                            // Only a fresh open writes the baseline archive, so a later restore
                            // finds it at tempFile.
                            OfficeEditorViewModel.writeAtomically(viewModel.tempFile, loaded::writeBaselineTo);
                        }
                        handler.post(new EditorReadyTask(viewModel, loaded, response, editorUpdate, uri, capture, useSafDoc, uriDraft, (byte) 1));
                    }
                }
            } catch (PowerPointEditorCodec.EmptyPresentationException ex) {
                // Empty-presentation errors from the other steps post task 5, while I/O, JSON and
                // security errors post task 6.
                handler.post(new OfficeEditorTask(viewModel, (byte) 5));
            } catch (OfficeEditorDocumentStore.LegacyOpenMemoryException ex) {
                viewModel.checkSourceReadable();
            } catch (DocumentMemoryGuardException ex) {
                if (legacyPath) {
                    viewModel.checkSourceReadable();
                } else {
                    viewModel.handleFailure(ex);
                }
            } catch (OfficeEditorDocumentStore.EditorMemoryException ex) {
                viewModel.handleFailure(ex);
            } catch (OutOfMemoryError ex) {
                viewModel.handleFailure(ex);
            } catch (IOException | JSONException | SecurityException ex) {
                handler.post(new OfficeEditorTask(viewModel, (byte) 6));
            }
        }
    }

    @Override
    public void run() {
        // Each branch returns after posting its own result task.
        switch (this.kind) {
            case 0:
                HomeCreateFileDialog.CreationModel creationModel = (HomeCreateFileDialog.CreationModel) this.target;
                File parent = (File) this.context;
                String rawName = (String) this.path;
                boolean mkdirMode = this.flag;
                // Starts as write failure and becomes 0, meaning success, only once the file is
                // created.
                int messageId = R.string.create_file_write_failed;
                File created = null;
                try {
                    if (parent == null) {
                        throw new IOException();
                    }
                    // In folder mode the parent is made with createDirectory, so its own parent
                    // must already exist; a parent that already exists as a directory is accepted.
                    if (mkdirMode && !parent.isDirectory()) {
                        try {
                            Files.createDirectory(parent.toPath());
                        } catch (FileAlreadyExistsException ex) {
                            if (!parent.isDirectory()) {
                                throw new IOException();
                            }
                        }
                    }
                    // A FileAlreadyExistsException here maps to folder_create_exists and an
                    // IllegalArgumentException to invalid name.
                    created = FileNameResolver.create(parent, this.data, rawName);
                    messageId = 0;
                } catch (FileAlreadyExistsException ex) {
                    messageId = R.string.folder_create_exists;
                } catch (IllegalArgumentException ex) {
                    messageId = R.string.create_file_invalid_name;
                } catch (IOException | SecurityException ex) {
                    messageId = R.string.create_file_write_failed;
                }
                // On any failure created stays null and only messageId tells which error occurred.
                CreateFileResult result = new CreateFileResult(created, messageId);
                creationModel.mainHandler.post(new UiResultTask(creationModel, result, (byte) 12));
                return;
            case 1:
                openEditor();
                return;
            case 2:
                ViewOdsActivity activity = (ViewOdsActivity) this.target;
                File baseDir = (File) this.context;
                boolean forPrint = this.flag;
                OdsDocument.Sheet sheet = (OdsDocument.Sheet) this.path;
                String odsTargetPath = this.data;
                File outputFile = null;
                int odsErrorMessage;
                try {
                    // The second isDirectory check accepts a directory that appeared even though
                    // mkdirs returned false.
                    if (!baseDir.isDirectory() && !baseDir.mkdirs() && !baseDir.isDirectory()) {
                        odsErrorMessage =
                                forPrint ? R.string.err_print_file : R.string.msg_convert_file_err;
                    } else {
                        outputFile = OdsSheetPdf.create(
                                baseDir,
                                sheet,
                                new PdfProgressListener(activity, (byte) 2));
                        odsErrorMessage = 0;
                    }
                } catch (OdsSheetPdf.ExportException ex) {
                    // A cancelled export leaves outputFile null with message 0, so the callback
                    // receives neither a file nor an error.
                    switch (ex.failure) {
                        case EMPTY:
                            odsErrorMessage =
                                    forPrint ? R.string.msg_print_empty_sheet : R.string.msg_convert_empty_sheet;
                            break;
                        case LIMIT:
                            odsErrorMessage = R.string.ods_output_limit;
                            break;
                        case FAILED:
                            odsErrorMessage =
                                    forPrint ? R.string.err_print_file : R.string.msg_convert_file_err;
                            break;
                        case CANCELLED:
                            odsErrorMessage = 0;
                            break;
                        default:
                            throw new IncompatibleClassChangeError();
                    }
                } catch (SecurityException ex) {
                    odsErrorMessage = forPrint ? R.string.err_print_file : R.string.msg_convert_file_err;
                }
                // The callback gets outputFile and message together; on error outputFile is null.
                activity.runOnUiThread(new OdsConvertCallback(activity, outputFile, odsTargetPath, forPrint, odsErrorMessage));
                return;
            default:
                XsvEditorViewModel xsvViewModel = (XsvEditorViewModel) this.target;
                Context context = (Context) this.context;
                String xsvName = (String) this.path;
                String xsvSourcePath = this.data;
                boolean xsvRestoreDraft = this.flag;
                Handler xsvHandler = xsvViewModel.mainHandler;
                XsvEditorDocumentStore.LoadedDocument xsvSourceDocument = null;
                try {
                    // XSV drafts are single token.draft files in their own no-backup directory.
                    File xsvEditorDraftDir = new File(context.getNoBackupFilesDir(), "xsv-editor-drafts");
                    Files.createDirectories(xsvEditorDraftDir.toPath());
                    File xsvDraftFile = new File(xsvEditorDraftDir, xsvViewModel.draftToken + ".draft");
                    // Read only when restoring and the draft file exists; otherwise null.
                    XsvEditorDocumentStore.LoadedDocument xsvDraftDocument =
                            xsvRestoreDraft && xsvDraftFile.isFile()
                                    ? XsvEditorDocumentStore.readDraft(xsvDraftFile, xsvSourcePath)
                                    : null;
                    // A null or empty source path gives a null file, which is still passed to
                    // read.
                    File xsvSourceFile = xsvSourcePath == null || xsvSourcePath.isEmpty() ? null : new File(xsvSourcePath);
                    try {
                        // A failed source read is tolerated only when a draft was loaded; then
                        // xsvSourceDocument stays null and the file counts as missing.
                        xsvSourceDocument = XsvEditorDocumentStore.read(xsvSourceFile, xsvName);
                    } catch (IOException | SecurityException ex) {
                        if (xsvDraftDocument == null) {
                            throw ex;
                        }
                    }
                    boolean xsvFileMissing = xsvSourceDocument == null;
                    boolean xsvDraftRestored = xsvDraftDocument != null;
                    // The draft wins when present, and a missing source makes the file text equal
                    // the visible text, so the two start identical.
                    XsvEditorDocumentStore.LoadedDocument xsvVisibleDocument = xsvDraftRestored ? xsvDraftDocument : xsvSourceDocument;
                    String xsvText = xsvVisibleDocument.getSource();
                    String xsvFileText = xsvFileMissing ? xsvText : xsvSourceDocument.getSource();
                    TextEditBuffer xsvEditBuffer = new TextEditBuffer((byte) 3);
                    // The new buffer is loaded by replacing the range from 0 to the text length
                    // with the whole visible text.
                    xsvEditBuffer.replace(0, xsvText.length(), xsvText);
                    boolean xsvChangedOutsideEditor = DraftChecker.isChangedOutsideEditor(xsvSourceFile, ContentPathFinder.isCachedFile(context, xsvSourcePath), xsvDraftRestored);
                    xsvHandler.post(new LoadedDocumentWithTextUpdate(xsvViewModel, xsvSourceFile, xsvVisibleDocument, xsvFileText, xsvText, xsvEditBuffer, xsvFileMissing, xsvDraftFile, xsvDraftRestored, xsvChangedOutsideEditor, (byte) 2));
                } catch (IOException | SecurityException ex) {
                    // Errors from the draft directory or source read post task 4 instead of a
                    // loaded document.
                    xsvHandler.post(new ErrorTask(xsvViewModel, (byte) 4));
                }
        }
    }
}
