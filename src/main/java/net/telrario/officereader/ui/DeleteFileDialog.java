package net.telrario.officereader.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AccessibilityUtils;
import unnamed.ActivityHelper;
import unnamed.AppActivity;
import unnamed.DeleteCancelListener;
import unnamed.DeleteClickListener;
import unnamed.DeleteListenerAdapter;
import unnamed.DeleteSheetDialog;
import unnamed.DialogHandle;
import unnamed.DispatchRunnable;
import unnamed.DismissListener;
import unnamed.ErrorLayoutListener;

/**
 * Bottom-sheet confirmation for deleting a file. A failed delete is reported
 * inside the same sheet.
 */
public final class DeleteFileDialog {
    /**
     * Receives the outcome of a delete.
     */
    public interface Completion {
        void onComplete(boolean deleted);
    }

    public interface PendingDelete {
        /**
         * Stops pending work once the owning dialog has been dismissed.
         */
        void cancel();
    }

    /**
     * Stricter than STARTED: the lifecycle must be at least RESUMED.
     */
    public static boolean isActivityResumed(AppActivity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** Synchronous delete handler. */
    public interface OnDeleteListener {
        boolean onDelete();
    }

    /** Delete handler that reports its outcome through a {@link Completion}. */
    public interface OnAsyncDeleteListener {
        PendingDelete onDelete(Completion completion);
    }

    @Nullable
    public static DialogHandle show(
            @Nullable Context context,
            @Nullable String fileName,
            @Nullable String pathOrTreeUri,
            @Nullable OnDeleteListener onDelete
    ) {
        // A size of -1 leaves the size out of the summary.
        return show(context, fileName, pathOrTreeUri, -1, onDelete);
    }

    @Nullable
    public static DialogHandle show(
            @Nullable Context context,
            @Nullable String fileName,
            @Nullable String pathOrTreeUri,
            long fileSize,
            @Nullable OnDeleteListener onDelete
    ) {
        // A null handler is rejected before wrapping, because the wrapper itself would pass
        // showAsync's null check.
        if (onDelete == null) {
            return null;
        }
        return showAsync(context, fileName, pathOrTreeUri, fileSize, new DeleteListenerAdapter((byte) 17, onDelete));
    }

    @Nullable
    public static DialogHandle showAsync(
            @Nullable Context context,
            @Nullable String fileName,
            @Nullable String pathOrTreeUri,
            long fileSize,
            @Nullable OnAsyncDeleteListener onDelete
    ) {
        // Off the main thread it returns null rather than building views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        // Unwrap the context chain to its host activity, stopping on a cycle.
        final Set<Context> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        Context current = context;
        AppActivity activity = null;
        while (current != null && visited.add(current)) {
            if (current instanceof AppActivity) {
                activity = (AppActivity) current;
                break;
            }
            // A context that is neither the activity nor a wrapper ends the search, leaving
            // activity null.
            if (!(current instanceof ContextWrapper)) {
                break;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (!isActivityResumed(activity)
                || fileName == null
                || fileName.trim().isEmpty()
                || onDelete == null) {
            return null;
        }

        View anchor = activity.getWindow().getDecorView();
        Object activeOwner = anchor.getTag(R.id.delete_dialog_owner);
        if (activeOwner instanceof DeleteFileDialog activeDialog) {
            // Only one delete dialog per window; a stale one is released first.
            if (!activeDialog.dismissed && activeDialog.dialog.isShowing()) {
                return null;
            }
            // A stale owner is dismissed here, which clears its tag, lifecycle observer and
            // orientation lock.
            activeDialog.dismiss();
        }

        DeleteFileDialog deleteDialog = null;
        try {
            deleteDialog = new DeleteFileDialog(
                    activity, context, fileName, pathOrTreeUri, fileSize, onDelete);
            DeleteSheetDialog dialog = deleteDialog.dialog;
            // The tag is registered before showing, so a second call sees this owner.
            anchor.setTag(R.id.delete_dialog_owner, deleteDialog);
            activity.getLifecycle().addObserver(deleteDialog.lifecycleObserver);
            // The flag is set before locking, so dismiss() restores the orientation even if
            // locking or showing throws.
            deleteDialog.orientationLocked = true;
            ActivityHelper.lockOrientation(activity);
            DialogUtils.showGuarded(dialog);
            dialog.findViewById(R.id.delete_scroll).requestFocus();
            return dialog;
        } catch (RuntimeException ignored) {
            // Release the partly shown dialog below.
        }
        // dismiss() releases the tag, observer and orientation, and DialogUtils.dismiss closes the
        // window.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            DialogUtils.dismiss(deleteDialog.dialog);
        }
        return null;
    }

    public DeleteFileDialog(
            @NonNull AppActivity activity,
            @NonNull Context context,
            @NonNull String fileName,
            @Nullable String pathOrTreeUri,
            long fileSize,
            @NonNull OnAsyncDeleteListener onDelete
    ) {
        this.activity = activity;
        this.listener = onDelete;
        // This is read in the constructor, before showAsync locks the orientation.
        this.originalOrientation = activity.getRequestedOrientation();
        this.dialog = new DeleteSheetDialog(context, R.style.DeleteFileDialogTheme);
        final View view = LayoutInflater.from(dialog.getContext())
                .inflate(R.layout.dialog_delete_file, null);
        // At a font scale of 1.3 or more the buttons stack vertically at full width, with 8 dp
        // gaps. At density 2.75 a gap is round(22.0) = 22 px.
        if (view.getResources().getConfiguration().fontScale >= 1.3f) {
            final LinearLayout actions = view.findViewById(R.id.delete_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < actions.getChildCount(); i++) {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.topMargin = Math.round(
                            view.getResources().getDisplayMetrics().density * 8);
                }
                actions.getChildAt(i).setLayoutParams(params);
            }
        }
        dialog.setContentView(view);

        // Open expanded, capped at 90% of the screen height.
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setDraggable(false);
        behavior.setMaxHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.90f));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView fileNameView = view.findViewById(R.id.delete_file_name);
        fileNameView.setText(fileName);
        String fileNameLower = fileName.toLowerCase(Locale.ROOT);

        ImageView iconView = view.findViewById(R.id.delete_file_icon);
        iconView.setImageResource(DrawableUtils.getImageResourceId(fileNameLower));

        TextView summaryView = view.findViewById(R.id.delete_file_summary);
        // An extension needs a dot that is neither first nor last. ".bashrc" and "report." give
        // "", and "a.tar.gz" gives "gz".
        int dotIndex = fileName.lastIndexOf('.');
        String extension = dotIndex > 0 && dotIndex < fileName.length() - 1
                ? fileName.substring(dotIndex + 1)
                : "";
        if (!extension.matches("[A-Za-z0-9]{1,10}")) {
            extension = "";
        }

        String summary = extension.toUpperCase(Locale.ROOT);
        // The summary becomes "PDF · 1.2 MB", or only one of the parts, and the view is hidden
        // when both are empty.
        if (fileSize >= 0) {
            String size = Formatter.formatShortFileSize(context, fileSize);
            summary = summary.isEmpty()
                    ? size
                    : summary + " \u00b7 " + size;
        }
        summaryView.setText(summary);
        summaryView.setVisibility(summaryView.length() == 0 ? View.GONE : View.VISIBLE);

        TextView pathView = view.findViewById(R.id.delete_file_path);
        // For an app-stored copy, the path, title, button and warning texts are all replaced.
        boolean appStoredCopy = AppStoredCopyPolicy.canOfferDelete(context, pathOrTreeUri);
        if (appStoredCopy) {
            pathView.setText(R.string.properties_storage_private);
            pathView.setContentDescription(context.getString(R.string.properties_storage_private));
            ((TextView) view.findViewById(R.id.delete_title)).setText(R.string.lbl_delete_app_copy);
            ((TextView) view.findViewById(R.id.delete_confirm)).setText(R.string.lbl_delete_app_copy);
            ((TextView) view.findViewById(R.id.delete_message)).setText(R.string.msg_delete_app_copy_warning);
        } else if (pathOrTreeUri != null && !pathOrTreeUri.trim().isEmpty()) {
            // "/sdcard/Docs/a.pdf" named "a.pdf" shows "/sdcard/Docs", and "/a.pdf" shows "/".
            // When the last segment differs from the name, the whole string is shown.
            int separator = pathOrTreeUri.lastIndexOf('/');
            boolean separatesParent = separator >= 0 && pathOrTreeUri.substring(separator + 1).equals(fileName);
            String parent = separatesParent ? separator == 0 ? "/" : pathOrTreeUri.substring(0, separator) : pathOrTreeUri;
            pathView.setText(parent);
            // The parent folder is shown, the full path is announced.
            pathView.setContentDescription(pathOrTreeUri);
        } else {
            pathView.setVisibility(View.GONE);
            view.findViewById(R.id.delete_path_group).setVisibility(View.GONE);
        }

        confirmButton = view.findViewById(R.id.delete_confirm);
        cancelButton = view.findViewById(R.id.delete_cancel);
        closeButton = view.findViewById(R.id.delete_close);
        errorView = view.findViewById(R.id.delete_error);
        progressView = view.findViewById(R.id.delete_progress);
        errorView.addOnLayoutChangeListener(new ErrorLayoutListener((byte) 3, this));
        AccessibilityUtils.setAccessibilityTitle(view,
                context.getString(appStoredCopy ? R.string.lbl_delete_app_copy : R.string.lbl_delete));
        lifecycleObserver = new DeleteFileDialogDismissOnDestroy(this);

        confirmButton.setOnClickListener(new DeleteClickListener(this, (byte) 0));
        cancelButton.setOnClickListener(new DeleteClickListener(this, (byte) 1));
        closeButton.setOnClickListener(new DeleteClickListener(this, (byte) 2));
        dialog.setOnCancelListener(new DeleteCancelListener((byte) 0, this));
        dialog.setOnDismissListener(d -> dismiss());
        // Unlike the convert picker, an outside touch does not cancel this sheet.
        dialog.setCanceledOnTouchOutside(false);
    }

    public final DeleteSheetDialog dialog;
    public final AppActivity activity;
    public final int originalOrientation;
    public final DeleteFileDialogDismissOnDestroy lifecycleObserver;
    public final View confirmButton;
    public final View cancelButton;
    public final View closeButton;
    public final TextView errorView;
    public final View progressView;
    public OnAsyncDeleteListener listener;
    public @Nullable PendingDelete pendingDelete;
    /**
     * Compared against the completion's generation, so results from an earlier run are dropped.
     */
    public int generation;
    public boolean inProgress;
    public boolean dismissed;
    public boolean needsErrorScroll;
    public boolean orientationLocked;

    /**
     * The result is ignored after dismissal, when no delete is running, or when it belongs to an
     * older generation. Success, or an activity no longer resumed, closes the sheet. Failure shows
     * the error and re-enables the controls.
     */
    public final void onDeleteFinished(int completedGeneration, boolean deleted) {
        if (dismissed || !inProgress || generation != completedGeneration) {
            return;
        }
        pendingDelete = null;
        DeleteSheetDialog dialog = this.dialog;
        if (deleted || !isActivityResumed(activity)) {
            dismiss();
            DialogUtils.dismiss(dialog);
            return;
        }
        // The sheet may already be hidden, and then there is no error to show.
        if (dismissed || !dialog.isShowing()) {
            return;
        }
        errorView.setText(R.string.err_delete_failed);
        needsErrorScroll = true;
        errorView.setVisibility(View.VISIBLE);
        inProgress = false;
        confirmButton.setEnabled(true);
        cancelButton.setEnabled(true);
        closeButton.setEnabled(true);
        dialog.setCancelable(true);
        progressView.setVisibility(View.GONE);
        AccessibilityUtils.setStateDescription(confirmButton, null);
        // The scroll is posted so that it runs after the error view has been laid out.
        errorView.post(new DispatchRunnable((byte) 26, this));
    }

    /**
     * Idempotent. Bumping generation makes any in-flight completion stale. pendingDelete and
     * listener are cleared before cancel() runs, so a re-entrant callback finds this dialog
     * already dismissed.
     */
    public final void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        generation++;
        PendingDelete pendingDelete = this.pendingDelete;
        this.pendingDelete = null;
        listener = null;
        if (pendingDelete != null) {
            pendingDelete.cancel();
        }

        activity.getLifecycle().removeObserver(lifecycleObserver);
        View anchor = activity.getWindow().getDecorView();
        // The tag is cleared only while this instance still owns it, so a newer dialog on the same
        // window keeps its registration.
        if (anchor.getTag(R.id.delete_dialog_owner) == this) {
            anchor.setTag(R.id.delete_dialog_owner, null);
        }
        confirmButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        // Orientation is restored at most once, skipped on a destroyed activity, and failures to
        // set it are ignored.
        if (orientationLocked) {
            orientationLocked = false;
            if (!activity.isDestroyed()) {
                try {
                    activity.setRequestedOrientation(originalOrientation);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * This runs once per failure and returns early while the error view still awaits layout,
     * because its bottom edge is not settled yet.
     */
    public final void scrollToError() {
        if (!needsErrorScroll || dismissed || !dialog.isShowing()) {
            return;
        }
        if (errorView.getVisibility() != View.VISIBLE || errorView.isLayoutRequested()) {
            return;
        }
        needsErrorScroll = false;
        NestedScrollView scrollView = dialog.findViewById(R.id.delete_scroll);
        scrollView.scrollTo(0, errorView.getBottom());
    }
}
