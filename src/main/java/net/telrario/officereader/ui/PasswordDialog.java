/*
 * Password prompt. The constructor builds the dialog, binds the layout's views, installs click,
 * editor-action, text, cancel and dismiss handlers, and registers a lifecycle observer; show()
 * creates and displays it after checking that the activity is alive. submit() reads the field and
 * rejects a blank entry unless allowEmpty. Otherwise it enters a submitting state before calling
 * the listener, and showError() leaves that state and shows the message on the field. The
 * submitting flag blocks repeat submits, dismissed makes isShowing false for good, and completed
 * lets the dismiss callback run at most once.
 */
package net.telrario.officereader.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.AccessibilityHelper;
import unnamed.CancelListener;
import unnamed.Checks;
import unnamed.RunnableDispatcher;
import unnamed.DismissHandler;
import unnamed.EditorActionHandler;
import unnamed.ErrorLogger;
import unnamed.PasswordDialogClickListener;
import unnamed.ScrollRunnable;

/**
 * Password prompt dialog for opening protected files.
 */
public final class PasswordDialog {

    /**
     * Receives the entered text, which can be empty only when the dialog allows a blank password.
     */
    public interface OnSubmitListener {
        void onSubmit(String password);
    }

    public final AppCompatActivity activity;
    public final boolean allowEmpty;
    public final OnSubmitListener submitListener;
    public final Runnable onDismissCallback;
    public final AlertDialog dialog;
    public final PasswordDialogLayout contentView;
    public final TextInputLayout inputLayout;
    public final TextInputEditText editText;
    public final View confirmButton;
    public final View progressView;
    /**
     * Set in the constructor and consumed by dismiss(), which nulls it before running it, so it
     * runs at most once.
     */
    public RunnableDispatcher dismissAction;
    public boolean submitting;
    public boolean completed;
    public boolean dismissed;

    public PasswordDialog(AppCompatActivity activity, @Nullable String fileName,
                          boolean allowEmpty, OnSubmitListener submitListener,
                          @Nullable Runnable onDismissCallback) {
        this.activity = activity;
        this.submitListener = submitListener;
        this.onDismissCallback = onDismissCallback;
        this.allowEmpty = allowEmpty;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.PasswordDialogTheme);
        // 12dp converted to pixels, for example 36px at density 3, and used for both the top and
        // bottom inset.
        int inset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f,
                activity.getResources().getDisplayMetrics()));
        builder.setBackgroundInsetTop(inset);
        builder.setBackgroundInsetBottom(inset);

        // Inflated with a null parent, so root layout params declared in the XML are not applied
        // here.
        contentView = (PasswordDialogLayout) LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_password, null);
        builder.setView(contentView);

        dialog = builder.create();

        inputLayout = contentView.findViewById(R.id.password_inputlayout);
        editText = contentView.findViewById(R.id.password_edittext);
        confirmButton = contentView.findViewById(R.id.password_confirm);
        progressView = contentView.findViewById(R.id.password_progress);

        TextView fileNameView = contentView.findViewById(R.id.password_filename);
        fileNameView.setText(fileName);
        // The name row is hidden when the name is null or empty.
        fileNameView.setVisibility((fileName == null || fileName.isEmpty()) ? View.GONE : View.VISIBLE);

        // At >=1.3x font scale, stack the actions full-width
        if (contentView.getResources().getConfiguration().fontScale >= 1.3f) {
            LinearLayout actions = contentView.findViewById(R.id.password_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < actions.getChildCount(); i++) {
                View child = actions.getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) child.getLayoutParams();
                p.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Weight is cleared so the MATCH_PARENT width takes effect in the vertical stack.
                p.weight = 0f;
                // Only the first button keeps a gap, moving its former end margin below it. The
                // last button ends flush with the bottom.
                p.bottomMargin = (i == 0) ? p.getMarginEnd() : 0;
                p.setMarginEnd(0);
                child.setLayoutParams(p);
            }
        }

        confirmButton.setOnClickListener(new PasswordDialogClickListener(this, (byte) 0));
        contentView.findViewById(R.id.password_cancel).setOnClickListener(
                new PasswordDialogClickListener(this, (byte) 1));

        // Outside taps do not close the prompt, while a back press still cancels through the
        // cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelListener((byte) 4, this));
        editText.setOnEditorActionListener(new EditorActionHandler((byte) 5, this));
        editText.addTextChangedListener(new PasswordErrorClearWatcher(this));

        AccessibilityHelper.setAccessibilityTitle(contentView, activity.getString(R.string.lbl_input_password));

        PasswordDialogDestroyObserver lifecycleObserver = new PasswordDialogDestroyObserver(this);
        // Pairs the activity with the observer registered just below, and is run once from
        // dismiss().
        dismissAction = new RunnableDispatcher(activity, lifecycleObserver, (byte) 9);
        dialog.setOnDismissListener(new DismissHandler((byte) 6, this));
        activity.getLifecycle().addObserver(lifecycleObserver);

        // Show the keyboard and resize the window for it
        Window w = dialog.getWindow();
        // The window can be null before the dialog is attached, in which case the keyboard
        // settings are skipped.
        if (w != null) w.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static PasswordDialog show(AppCompatActivity activity, @Nullable String fileName,
                                        OnSubmitListener submitListener,
                                        @Nullable Runnable onDismissCallback) {
        return show(activity, fileName, false, submitListener, onDismissCallback);
    }

    /** allowEmpty permits submitting a blank password. */
    public static PasswordDialog show(AppCompatActivity activity, @Nullable String fileName,
                                        boolean allowEmpty,
                                        OnSubmitListener submitListener,
                                        @Nullable Runnable onDismissCallback) {
        // Returns null rather than throwing when the activity is gone or no listener is given, so
        // callers must handle a null result.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || submitListener == null) {
            return null;
        }
        PasswordDialog pd = null;
        try {
            pd = new PasswordDialog(activity, fileName, allowEmpty, submitListener, onDismissCallback);
            Checks.beginDialogShow(activity);
            DialogUtils.showGuarded(pd.dialog);
            pd.editText.requestFocus();
            return pd;
        } catch (RuntimeException ignored) {
            ErrorLogger.log(ignored);
            if (pd != null) {
                pd.dismiss();
            }
            Checks.endDialogShow(activity);
            return null;
        }
    }

    public void dismissWithCallback() {
        // Does nothing after an earlier completion or after a plain dismiss(), which also sets
        // dismissed.
        if (completed || dismissed) {
            return;
        }
        // Set before dismiss(), so any re-entrant call made during dismissal returns early.
        completed = true;
        dismiss();
        // Host activity-owned callbacks must not run against a destroyed activity
        if (!activity.isFinishing() && !activity.isDestroyed()
                && onDismissCallback != null) {
            onDismissCallback.run();
        }
    }

    public void submit() {
        // Ignores repeat taps while a submission is in flight, or once the dialog or its activity
        // is gone.
        if (submitting || !isShowing()) return;

        // A null Editable is treated as an empty string.
        String password = editText.getText() == null
                ? "" : editText.getText().toString();

        if (password.isEmpty() && !allowEmpty) {
            showError(R.string.lbl_input_password);
            return;
        }

        inputLayout.setError(null);
        setSubmitting(true);
        try {
            // The dialog stays in the submitting state after this returns. In this code only
            // showError or an explicit setSubmitting(false) leaves it.
            submitListener.onSubmit(password);
        } catch (RuntimeException ignored) {
            ErrorLogger.log(ignored);
            // showError resets the submitting state, so the user can retry after a listener
            // failure.
            showError(R.string.err_msg_open_failed);
        }
    }

    public void dismiss() {
        DialogUtils.dismiss(dialog);
        // From here on isShowing returns false, which turns submit, setSubmitting and showError
        // into no-ops.
        dismissed = true;
        RunnableDispatcher action = dismissAction;
        // The field is cleared before running the action, so a second dismiss() or a throw inside
        // it cannot run it again.
        dismissAction = null;
        if (action == null) {
            return;
        }
        try {
            action.run();
        } catch (RuntimeException ignored) {
            // Failures are logged and swallowed, so dismiss() does not propagate an exception from
            // the action.
            ErrorLogger.log(ignored);
        }
    }

    public boolean isShowing() {
        // The flag and activity state are checked first, so a dismissed dialog reads as not
        // showing even before the window goes away.
        if (dismissed || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return dialog.isShowing();
    }

    public void setSubmitting(boolean value) {
        // Once the dialog is gone, neither the flag nor the views are updated.
        if (!isShowing()) return;
        submitting = value;
        confirmButton.setEnabled(!value);
        inputLayout.setEnabled(!value);
        progressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void showError(int messageResId) {
        if (!isShowing()) return;
        // Re-enables the button and field so the user can correct the entry.
        setSubmitting(false);
        String error = activity.getString(messageResId);
        inputLayout.setError(error);
        editText.requestFocus();
        // Selecting the whole entry lets the next keystrokes replace the rejected password.
        editText.selectAll();
        // Scroll the error into view after the next layout pass
        contentView.scrollView.post(() -> contentView.scrollView.smoothScrollTo(0, contentView.inputLayout.getBottom()));
    }
}
