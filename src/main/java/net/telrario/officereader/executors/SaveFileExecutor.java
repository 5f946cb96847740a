package net.telrario.officereader.executors;

import com.ralderen.utils.OrientationUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.FileAlreadyExistsException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.SaveOnEditorActionListener;
import unnamed.ToastHelper;
import unnamed.DialogDismissObserver;
import unnamed.InputErrorClearer;
import unnamed.DialogHandle;
import unnamed.RenameTask;
import unnamed.InsetsAwareDialog;
import unnamed.LifecycleState;
import unnamed.FileNameValidator;
import unnamed.ThreadFactoryImpl;
import unnamed.FileExtensions2;
import unnamed.LifecycleOwner;
import unnamed.AccessibilityUtils;
import unnamed.LifecycleRegistry;
import unnamed.ErrorLogger;
import unnamed.TaskRunnable;

/**
 * "Save as" bottom sheet: the user names the file, which is then saved into
 * Documents/Office Reader on a single background worker.
 * <ul>
 *   <li>A 13-digit numeric scanner name is shown as {@code Scan_<date>}.</li>
 *   <li>The page count is shown for multi-page saves.</li>
 *   <li>After saving, the file is opened if requested, otherwise a toast is shown.</li>
 * </ul>
 * A request id rejects stale callbacks and the controls are disabled while a
 * save is running.
 *
 * <p>Names longer than 196 characters, names rejected by the file name check
 * and names containing control characters are refused.
 */
public class SaveFileExecutor extends AbsExecutor {

    /** Single background worker for saves, with a small bounded queue. */
    public static final ThreadPoolExecutor WORKER;
    public static final Handler MAIN_HANDLER;
    /**
     * This aliases the shared static worker, so every instance saves on the same single thread and
     * queue.
     */
    public final ThreadPoolExecutor executor = SaveFileExecutor.WORKER;

    public InsetsAwareDialog dialog;
    public View contentView;
    public TextInputLayout inputLayout;
    public TextInputEditText inputEdit;
    public MaterialCheckBox openCheckBox;

    public int pageCount;
    /** Incremented for each dialog; callbacks carrying an older id are ignored. */
    public int requestId;
    public boolean busy;
    /** Set once the dialog is dismissed, so a keyboard step posted on show does nothing. */
    public boolean dismissing;

    static {
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
        // With core size 0 and max 1, a thread is started on demand and ends after 30 s idle. At
        // most one save runs and four wait, and any further submission throws
        // RejectedExecutionException, which confirmSave handles.
        WORKER = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(4), new ThreadFactoryImpl((byte) 27));
    }

    public static SaveFileExecutor newInstance(Context context, String cacheFilePath) {
        // A page count of 0 hides the page count line and turns off the scanner-name rewrite.
        return newInstance(context, cacheFilePath, 0);
    }

    public static SaveFileExecutor newInstance(Context context, String cacheFilePath, int pageCount) {
        SaveFileExecutor executor = new SaveFileExecutor();
        executor.context = context;
        executor.filePath = cacheFilePath;
        executor.pageCount = pageCount;
        return executor;
    }

    @Override
    public void execute() {
        // Nothing is shown while a save runs, while the host is finishing or destroyed, or when
        // there is no source path.
        if (busy || !isHostAlive() || TextUtils.isEmpty(filePath)) return;
        // Only one dialog is open at a time.
        if (dialog != null && dialog.isShowing()) return;

        File destFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Office Reader");
        try {
            DialogUtils.showGuarded(createDialog(destFolder));
        } catch (Exception e) {
            // Showing can fail when the host window is already gone.
            ErrorLogger.log(e);
            DialogUtils.dismiss(dialog);
        }
    }

    public final DialogHandle createDialog(File destFolder) {
        // The increment comes before any listener captures the id, so opening a new dialog makes
        // every callback of the previous one stale.
        final int myRequestId = ++requestId;
        dismissing = false;
        final File tmpFile = new File(filePath);
        String baseName = FileExtensions2.getBaseName(tmpFile.getName());
        // The extension is shown as a fixed suffix and passed to the save. The user only edits the
        // base name.
        String suffix = FileExtensions2.getExtension(tmpFile.getName(), true);

        dialog = new InsetsAwareDialog(context, R.style.ScanPdfSaveDialogTheme);
        contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.save_file_dialog, null);
        dialog.setContentView(contentView);

        final BottomSheetBehavior sheet = dialog.getBehavior();
        sheet.setHideable(true);
        sheet.setDraggable(false);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        inputLayout = contentView.findViewById(R.id.save_file_dialog_input_layout);
        inputEdit = contentView.findViewById(R.id.save_file_dialog_input);
        openCheckBox = contentView.findViewById(R.id.save_file_dialog_open);

        // An empty extension shows no suffix instead of an empty one.
        inputLayout.setSuffixText(suffix.isEmpty() ? null : suffix);
        // Scanner names are epoch milliseconds; turn them into a readable name.
        String editName = baseName;
        // This applies only with a page count and exactly 13 digits, which parseLong cannot
        // overflow. The date uses the default time zone, and Locale.ROOT keeps the digits ASCII,
        // giving a name like Scan_yyyy-MM-dd_HHmmss.
        if (pageCount > 0 && baseName.matches("[0-9]{13}")) {
            editName = "Scan_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.ROOT)
                    .format(new Date(Long.parseLong(baseName)));
        }
        inputEdit.setText(editName);

        TextView pageCountView = contentView.findViewById(R.id.save_file_dialog_page_count);
        // With no pages the view keeps the visibility set in the layout.
        if (pageCount > 0) {
            pageCountView.setText(contentView.getResources().getQuantityString(
                    R.plurals.tablet_preview_total_pages, pageCount, pageCount));
            pageCountView.setVisibility(View.VISIBLE);
        }

        ((TextView) contentView.findViewById(R.id.save_file_dialog_destination)).setText(destFolder.getAbsolutePath());
        // Confirm and the keyboard action carry this dialog's request id, so confirmSave ignores
        // taps from an older dialog.
        View.OnClickListener confirmClick = v -> confirmSave(myRequestId, destFolder, suffix, openCheckBox.isChecked());
        contentView.findViewById(R.id.save_file_dialog_confirm).setOnClickListener(confirmClick);
        // The cancel and close buttons share one listener and behave the same.
        // Closing keeps the cached source file, so the save can be offered again.
        View.OnClickListener cancelClick = v -> {
            if (!busy && dialog != null) dialog.dismiss();
        };
        contentView.findViewById(R.id.save_file_dialog_cancel).setOnClickListener(cancelClick);
        contentView.findViewById(R.id.save_file_dialog_close).setOnClickListener(cancelClick);

        // Done or Enter saves, once, on the key release without repeats; both are consumed.
        inputEdit.setOnEditorActionListener(new SaveOnEditorActionListener(this, myRequestId, destFolder, suffix));

        inputEdit.addTextChangedListener(new InputErrorClearer(inputLayout, (byte) 2));

        // At 130% font scale stack the actions vertically; the first action
        // keeps its end margin as the gap below it.
        if (contentView.getResources().getConfiguration().fontScale >= 1.3f) {
            LinearLayout actions = contentView.findViewById(R.id.save_file_dialog_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < actions.getChildCount(); i++) {
                View child = actions.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.weight = 0f;
                // For example, a first button with an 8dp end margin gets an 8dp bottom margin,
                // and every other button gets none.
                lp.bottomMargin = (i == 0 ? lp.getMarginEnd() : 0);
                lp.setMarginEnd(0);
                child.setLayoutParams(lp);
            }
        }

        AccessibilityUtils.setTitle(contentView, context.getString(R.string.scan_pdf_save_title));

        // Original orientation and a shared flag for the show and dismiss listeners.
        final Activity host = (Activity) context;
        final int original = host.getRequestedOrientation();
        // A one-element array gives the show and dismiss listeners one mutable flag to share.
        final boolean[] captured = new boolean[]{false};
        // Observes the host's lifecycle on behalf of the dialog.
        final DialogDismissObserver observer = new DialogDismissObserver((byte) 4, dialog);
        // The observer is registered only when the host exposes a lifecycle.
        if (host instanceof LifecycleOwner) ((LifecycleOwner) host).getLifecycle().addObserver(observer);
        // Dismissal unregisters the observer and gives back the orientation locked on show.
        dialog.setOnDismissListener(d -> {
            dismissing = true;
            if (host instanceof LifecycleOwner) ((LifecycleOwner) host).getLifecycle().removeObserver(observer);
            if (captured[0]) {
                captured[0] = false;
                if (!host.isFinishing() && !host.isDestroyed()) host.setRequestedOrientation(original);
            }
        });
        // Showing locks the orientation (so the typed name survives) and puts the caret in the
        // name with the keyboard up.
        dialog.setOnShowListener(d -> {
            if (!isHostAlive()) return;
            captured[0] = true;
            OrientationUtil.lockOrientation(host);
            inputEdit.requestFocus();
            inputEdit.selectAll();
            inputEdit.post(new TaskRunnable(this, dialog, inputEdit, (byte) 9));
        });
        // Resize for the keyboard and show it right away.
        Window savedWin = dialog.getWindow();
        // The window can be null, and then the soft input mode is left alone.
        if (savedWin != null) savedWin.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /** Trimmed, extension-free name the user typed. */
    private String getNameBase() {
        CharSequence t = inputEdit.getText();
        // Null text counts as an empty name.
        return (t == null ? "" : t.toString()).trim();
    }

    /** Updates the dialog once a save has finished or failed. */
    public final void onSaveFinished(int myRequestId, File dest, String nameBase, boolean wantOpen, Exception error) {
        // Errors are logged even when the result arrives for a stale request.
        if (error != null) ErrorLogger.log(error);
        // A result for an older request, a dead host or a closed dialog changes no UI.
        if (myRequestId != requestId || !isHostAlive() || dialog == null || !dialog.isShowing()) return;
        // Controls are re-enabled before an error is shown, so the user can edit and retry.
        setBusy(false);
        if (dest == null) {
            // Keep the dialog open so the user can choose another name.
            if (error instanceof FileAlreadyExistsException) {
                // An existing target gets a message naming the file; every other failure gets the
                // generic save error.
                inputLayout.setError(context.getString(R.string.err_rename_exist, nameBase));
            } else {
                inputLayout.setError(context.getString(R.string.err_save_error));
            }
            return;
        }
        // The dialog is dismissed before the saved file is opened.
        dialog.dismiss();
        Activity host = (Activity) context;
        // Only open the file or show the toast while the host is resumed.
        boolean started = !(host instanceof LifecycleOwner)
                || ((LifecycleRegistry) ((LifecycleOwner) host).getLifecycle())
                    .state.compareTo(LifecycleState.RESUMED) >= 0;
        if (wantOpen && started) {
            OpenFileExecutor.newInstance(context, dest.getAbsolutePath()).execute();
        } else if (started) {
            ToastHelper.showMessage(context,
                    context.getString(R.string.msg_save_ok, nameBase));
        }
    }

    public final boolean isHostAlive() {
        return context instanceof Activity
                && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }

    public final void confirmSave(int myRequestId, File dest, String suffix, boolean wantOpen) {
        // These checks also block a second submit while one is running, and a confirm from a stale
        // dialog.
        if (myRequestId != requestId || busy || !isHostAlive()
                || dialog == null || !dialog.isShowing()) return;

        String nameBase = getNameBase();
        if (nameBase.isEmpty()) {
            inputLayout.setError(context.getString(R.string.msg_input_filename));
            return;
        }
        // The 196 limit counts UTF-16 units, so a surrogate-pair character counts as 2. The suffix
        // is not part of the count.
        if (nameBase.length() > 196 || !FileNameValidator.isValid(nameBase) || hasControlCharacter(nameBase)) {
            inputLayout.setError(context.getString(R.string.msg_rename_invalid_name));
            return;
        }

        inputLayout.setError(null);
        // Busy is set before submitting, so a second tap is refused by the busy check above.
        setBusy(true);

        File sourceFile = new File(filePath);
        Context appContext = context.getApplicationContext();
        // The task gets the application context and a weak reference, so a queued save does not
        // keep the activity or this executor alive.
        WeakReference<SaveFileExecutor> self = new WeakReference<>(this);
        try {
            executor.execute(new RenameTask(self, myRequestId, appContext, sourceFile, dest, nameBase, suffix, wantOpen));
        } catch (RejectedExecutionException e) {
            // A full queue is reported as an ordinary failure: dest is null, controls are
            // re-enabled and the generic error is shown.
            onSaveFinished(myRequestId, null, nameBase, false, e);
        }
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
        // While busy the dialog cannot be cancelled by back or by an outside touch.
        dialog.setCancelable(!busy);
        dialog.setCanceledOnTouchOutside(!busy);
        inputEdit.setEnabled(!busy);
        openCheckBox.setEnabled(!busy);
        contentView.findViewById(R.id.save_file_dialog_close).setEnabled(!busy);
        contentView.findViewById(R.id.save_file_dialog_cancel).setEnabled(!busy);
        contentView.findViewById(R.id.save_file_dialog_confirm).setEnabled(!busy);
        contentView.findViewById(R.id.save_file_dialog_progress).setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private static boolean hasControlCharacter(String value) {
        // This walks code points so a surrogate pair is tested as one character. isISOControl
        // matches U+0000 to U+001F and U+007F to U+009F.
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (Character.isISOControl(cp)) return true;
            i += Character.charCount(cp);
        }
        return false;
    }
}
