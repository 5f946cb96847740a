/*
 * Packs the arguments of one background job into generic Object slots plus a kind byte, and run
 * switches on that byte to cast them back and do the job. Kind 0 validates and applies a bookmark
 * rename, and kind 1 resolves a document URI and hands the result to the UI thread. Kind 12
 * prepares a recovered workbook file, and any other kind, including the 2 set by the PDF
 * constructor, shows the contents dialog. Each constructor fills the slots in the order its case
 * reads them, so slot assignments and casts must change together.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Objects;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.ui.activities.OfficeFileLoadedRunnable;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DialogUtils;

public final class BackgroundTask implements Runnable {
    /**
     * Slots are reused across kinds: activity holds an activity, adapter or save model, and
     * context holds a Context, binding, saving-flag array or copy proof, depending on taskKind.
     */
    public final Object activity;
    public final Object context;
    /**
     * Selects the branch in run; the typed constructors set 0, 1 or 2, and the last constructor
     * stores whatever kind the caller passes.
     */
    public final byte taskKind;
    public final Object uri;
    public final Object arg4;
    public final Object arg5;
    public final Object arg6;
    public final int arg7;
    public final Object arg8;

    public BackgroundTask(ViewOfficeActivity activity, Context context, Uri uri, ContentPathFinder.CopyCancellation arg4, String arg5, String arg6, int arg7, Runnable arg8) {
        this.taskKind = 1;
        this.activity = activity;
        this.context = context;
        this.uri = uri;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
    }

    /**
     * Kind 2: the load token goes in arg7 and is compared with the activity's loadToken in run
     * before anything else happens.
     */
    public BackgroundTask(ViewPdfActivity activity, int token, ActivityViewPdfBinding binding, PdfFile pdf, String path, androidx.fragment.app.FragmentManager fragmentManager, ArrayList contentTitles, ArrayList contentPages) {
        this.taskKind = 2;
        this.activity = activity;
        this.arg7 = token;
        this.context = binding;
        this.uri = pdf;
        this.arg4 = path;
        this.arg5 = fragmentManager;
        this.arg6 = contentTitles;
        this.arg8 = contentPages;
    }

    /**
     * Kind 0: the one-element boolean array is the caller's own array, so the saving flag set
     * inside run is visible to the caller and to any task sharing that array.
     */
    public BackgroundTask(BookmarkItemItemAdapter adapter, boolean[] savingFlag, Dialog2 dialog, BookmarkItemItem item, int position, TextInputEditText nameField, TextInputLayout nameLayout, TextView saveButton) {
        this.taskKind = 0;
        this.activity = adapter;
        this.context = savingFlag;
        this.uri = dialog;
        this.arg4 = item;
        this.arg7 = position;
        this.arg5 = nameField;
        this.arg6 = nameLayout;
        this.arg8 = saveButton;
    }

    // Kind 12: prepares the recovered legacy workbook as a temp file for saving (from the verified copy, else the recovered bytes).
    public BackgroundTask(RecoveredWorkbookSaveModel model, LegacyExcelFirstFatPreview.CopyProof copyProof, File file, byte[] recoveredBytes, byte kind) {
        this.taskKind = kind;
        this.activity = model;
        this.context = copyProof;
        this.uri = file;
        this.arg4 = recoveredBytes;
        this.arg5 = null;
        this.arg6 = null;
        this.arg7 = 0;
        this.arg8 = null;
    }

    @Override
    public void run() {
        Pair pair;
        switch (this.taskKind) {
            case 12: {
                RecoveredWorkbookSaveModel model = (RecoveredWorkbookSaveModel) this.activity;
                LegacyExcelFirstFatPreview.CopyProof copyProof = (LegacyExcelFirstFatPreview.CopyProof) this.context;
                File cacheDir = model.getApplication().getCacheDir();
                File prepared = null;
                try {
                    if (copyProof != null) {
                        // With a copy proof, the verified copy is made from the file, and the
                        // lambda returns the current model.cancelled each time it is called.
                        prepared = copyProof.createVerifiedCopy((File) this.uri, cacheDir, () -> model.cancelled);
                    } else {
                        // Without a proof, the recovered bytes go into a new temp file in the
                        // cache directory, such as recovered-123.xls when extension is "xls".
                        prepared = File.createTempFile("recovered-", "." + model.extension, cacheDir);
                        java.nio.file.Files.write(prepared.toPath(), (byte[]) this.arg4);
                    }
                } catch (IOException | RuntimeException e) {
                    // An I/O or runtime failure deletes any partly written file and reports
                    // failure as a null result; Errors are not caught.
                    if (prepared != null) prepared.delete();
                    prepared = null;
                }
                File result = prepared;
                // The state moves on the main thread; a cleared model drops the file.
                model.mainHandler.post(() -> {
                    // A model cancelled before this runs leaves tempFile and state untouched.
                    if (model.cancelled) {
                        if (result != null) result.delete();
                        return;
                    }
                    model.tempFile = result;
                    model.state.set(result != null ? SaveState.READY : SaveState.FAILED);
                });
                return;
            }
            case 0:
                BookmarkItemItemAdapter adapter = (BookmarkItemItemAdapter) this.activity;
                boolean[] savingFlag = (boolean[]) this.context;
                Dialog2 dialog = (Dialog2) this.uri;
                BookmarkItemItem item = (BookmarkItemItem) this.arg4;
                int position = this.arg7;
                TextInputEditText nameField = (TextInputEditText) this.arg5;
                TextInputLayout nameLayout = (TextInputLayout) this.arg6;
                TextView saveButton = (TextView) this.arg8;
                OnUpdateCallback callback = adapter.updateCallback;
                Context context = adapter.context;
                // Every guard must hold: not already saving, this dialog still the adapter's
                // rename dialog and showing, the item still bound at position, and the activity
                // alive; otherwise nothing happens.
                if (!savingFlag[0] && adapter.renameDialog == dialog && dialog.isShowing() && adapter.isItemBound(item, position) && adapter.isActivityAlive()) {
                    // Null text counts as empty, and trimming means a name of only spaces is
                    // rejected too.
                    String newName = nameField.getText() == null ? "" : nameField.getText().toString().trim();
                    if (newName.isEmpty()) {
                        nameLayout.setError(context.getString(R.string.msg_input_bookmark_name));
                        return;
                    }
                    // The flag and the disabled button block a second save while this one runs;
                    // the finally block restores both on every exit from the try.
                    savingFlag[0] = true;
                    saveButton.setEnabled(false);
                    String oldName = item.name;
                    try {
                        // The rename goes ahead only if the name changed, no other adapter item
                        // uses it, and the service has no bookmark of that name for the same file
                        // and page; an unchanged name also gets the name-exists error.
                        if (!Objects.equals(oldName, newName) && !adapter.isDuplicate(item, newName) && !BookmarkService.newInstance().exist(item.filePath, newName, item.pageNumber)) {
                            // A missing callback or a name over 512 characters gives the generic
                            // save error; exactly 512 characters is accepted.
                            if (callback != null && newName.length() <= 512) {
                                // The item is renamed before the callback, and the catch puts
                                // oldName back if anything in the try throws a RuntimeException.
                                item.name = newName;
                                callback.onUpdate(1, item);
                                DialogUtils.dismiss(dialog);
                            } else {
                                nameLayout.setError(context.getString(R.string.err_save_error));
                            }
                        } else {
                            nameLayout.setError(context.getString(R.string.err_bookmark_name_exist, newName));
                        }
                    } catch (RuntimeException runtimeException) {
                        item.name = oldName;
                        ErrorLogger.log(runtimeException);
                        nameLayout.setError(context.getString(R.string.err_save_error));
                    } finally {
                        savingFlag[0] = false;
                        saveButton.setEnabled(true);
                    }
                }
                break;
            case 1:
                ViewOfficeActivity activity = (ViewOfficeActivity) this.activity;
                Context context2 = (Context) this.context;
                Uri uri = (Uri) this.uri;
                ContentPathFinder.CopyCancellation copyCancellation = (ContentPathFinder.CopyCancellation) this.arg4;
                String fileName = (String) this.arg5;
                String ext = (String) this.arg6;
                int position2 = this.arg7;
                Runnable arg8 = (Runnable) this.arg8;
                try {
                    pair = ContentPathFinder.getFilePath(context2, uri, copyCancellation, fileName);
                    try {
                        // With a path, an extension and no cancellation, copyDocumentState runs
                        // for that path, and a false result drops the whole pair to null.
                        if (pair != null && ext != null && StringUtils2.hasText(pair.second) && !copyCancellation.isCancelled() && !new RememberService(context2).copyDocumentState(ext, (String) pair.second)) {
                            pair = null;
                        }
                    } catch (Exception ignore) {
                        pair = null;
                        copyCancellation.isCancelled();
                    }
                } catch (Exception ignore) {
                    pair = null;
                    copyCancellation.isCancelled();
                }
                // The UI step runs in every case, with a null pair on any failure, so
                // OfficeFileLoadedRunnable always receives the completion Runnable.
                activity.runOnUiThread(new OfficeFileLoadedRunnable(activity, position2, copyCancellation, pair, arg8));
                break;
            default:
                ViewPdfActivity activity2 = (ViewPdfActivity) this.activity;
                int position3 = this.arg7;
                ActivityViewPdfBinding binding = (ActivityViewPdfBinding) this.context;
                PdfFile pdf = (PdfFile) this.uri;
                String path = (String) this.arg4;
                androidx.fragment.app.FragmentManager fragmentManager = (androidx.fragment.app.FragmentManager) this.arg5;
                ArrayList contentTitles = (ArrayList) this.arg6;
                ArrayList contentPages = (ArrayList) this.arg8;
                // A token different from the activity's loadToken stops the task before active is
                // cleared.
                if (position3 != activity2.loadToken) {
                    return;
                }
                activity2.active = false;
                // Shows only if the same document is still current, the activity is at least
                // RESUMED, state is not saved (showNow would throw then), and no "agenda" fragment
                // already exists.
                if (!activity2.isDocumentCurrent(position3, binding, pdf, path) || !activity2.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED) || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag("agenda") != null) {
                    return;
                }
                // Two separate ContentsNavigator instances built from the same arguments serve as
                // the two listeners; showNow adds the fragment at once, so a later run's tag check
                // finds it.
                ContentsDialogFragment.newInstance(path, contentTitles, contentPages, binding.pdfView.getCurrentPage(), binding.pdfView.getPageCount(), new ContentsNavigator(activity2, position3, binding, pdf, path), new ContentsNavigator(activity2, position3, binding, pdf, path)).showNow(fragmentManager, "agenda");
                break;
        }
    }
}
