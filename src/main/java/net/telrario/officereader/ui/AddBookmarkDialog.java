/*
 * Builds and shows a themed dialog for naming a bookmark on a given page, prefilled with a default
 * name, and returns it or null. The confirm button and the keyboard action share one submit
 * handler, and one-element boolean arrays act as mutable flags shared with the handlers and the
 * dismiss task. A dismiss listener and a lifecycle observer are wired before the dialog is shown.
 * The same dismiss task also serves as cleanup when setup throws.
 */
package net.telrario.officereader.ui;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.BookmarkSubmitHandler;
import unnamed.Checks;
import unnamed.Dialog2;
import unnamed.DialogDismissTask;
import unnamed.ErrorLogger;
import unnamed.InputErrorWatcher;

/**
 * Themed Add Bookmark dialog.
 */
public final class AddBookmarkDialog {

    /**
     * Callback contract for the dialog: onAdd receives the typed name and returns a String, while
     * onAdded and onDismissed default to doing nothing, so implementers need only provide onAdd.
     */
    public interface OnAddListener {
        String onAdd(String name);

        default void onAdded(String normalizedName) {
        }

        default void onDismissed() {
        }
    }

    /**
     * Shows the add-bookmark dialog, or returns null if the activity is not active, the page is
     * out of range or the dialog could not be shown.
     */
    public static Dialog2 show(
            Activity activity,
            int pageIndex,
            int pageCount,
            OnAddListener listener
    ) {
        // Because && binds tighter than ||, the last test reads pageCount > 0 && pageIndex >
        // pageCount, so a non-positive pageCount skips the upper bound: page 5 of 0 passes, while
        // page 11 of 10 and page 0 are rejected.
        if (!isActive(activity) || listener == null || pageIndex < 1 || pageCount > 0 && pageIndex > pageCount) return null;

        // Declared outside the try so the catch block can dismiss a partly built dialog and run
        // cleanup.
        Dialog2 dialog = null;
        DialogDismissTask dismissTask = null;
        try {
            dialog = new Dialog2(activity, R.style.BookmarkDialogTheme);
            View root = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_add_bookmark, null);
            // The views looked up below all come from this same root, set as the dialog's view.
            dialog.setView(root);

            TextInputLayout inputLayout = root.findViewById(R.id.bookmark_input_layout);
            TextInputEditText input = root.findViewById(R.id.bookmark_input);
            View confirmButton = root.findViewById(R.id.bookmark_confirm);
            View cancelButton = root.findViewById(R.id.bookmark_cancel);

            TextView pageLabel = root.findViewById(R.id.bookmark_page);
            // With a known count the label shows both page and total; otherwise it shows only the
            // page number.
            pageLabel.setText(pageCount > 0
                ? activity.getString(R.string.thumbnail_page_summary, pageIndex, pageCount)
                : activity.getString(R.string.thumbnail_page, pageIndex));

            String defaultName = activity.getString(R.string.bookmark_default_name_format,
                activity.getString(R.string.lbl_bookmark), pageIndex);
            input.setText((CharSequence) defaultName);

            stackActionsVertically(root);

            // One-element arrays let the submit handler change a flag that everyone holding the
            // same array reference can then observe.
            boolean busy[] = {false};
            boolean completed[] = {false};
            BookmarkSubmitHandler submit =
                new BookmarkSubmitHandler(busy, completed, dialog, activity, input, inputLayout, confirmButton, listener);

            confirmButton.setOnClickListener(v -> submit.run());
            final Dialog2 shown = dialog;
            cancelButton.setOnClickListener(v -> shown.dismiss());
            input.setOnEditorActionListener((v, actionId, event) -> {
                submit.run();
                return true;
            });
            input.addTextChangedListener(new InputErrorWatcher(inputLayout));
            ViewCompat.setAccessibilityPaneTitle(root, activity.getString(R.string.lbl_add_bookmark));

            // Read before Checks.lockOrientation runs, so the dismiss task receives the
            // orientation the activity had before locking.
            int requestedOrientation = activity.getRequestedOrientation();
            DialogDismissLifecycleObserver lifecycle = new DialogDismissLifecycleObserver(dialog);
            boolean cleanedUp[] = {false};
            boolean ownerRegistered[] = {false};
            dismissTask = new DialogDismissTask(cleanedUp, activity, lifecycle, ownerRegistered,
                requestedOrientation, listener);
            final DialogDismissTask cleanup = dismissTask;
            dialog.setOnDismissListener(d -> cleanup.run());
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycle);
            }

            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // Set only after the observer was added and the window setup have
            // returned, so the flag is true only once those steps are done.
            ownerRegistered[0] = true;

            Checks.lockOrientation(activity);
            DialogUtils.showGuarded(dialog);
            // Focus and select-all run after showing, so the prefilled default name is highlighted
            // and typing replaces it.
            input.requestFocus();
            input.selectAll();
            return dialog;
        } catch (RuntimeException failure) {
            ErrorLogger.log(failure);
            DialogUtils.dismiss(dialog);
            // Runs the same task object a normal dismiss would use; it is still null if setup
            // failed before the task was built.
            if (dismissTask != null) dismissTask.run();
            return null;
        }
    }

    public static boolean isActive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && (!(activity instanceof LifecycleOwner) || ((LifecycleOwner) activity).getLifecycle()
                        .getCurrentState().isAtLeast(Lifecycle.State.STARTED));
    }

    /**
     * Stacks the action buttons vertically at large font scales.
     */
    public static void stackActionsVertically(View root) {
        // Example: a fontScale of 1.3 or above stacks the buttons, while at 1.15 the horizontal
        // row is kept.
        if (root.getResources().getConfiguration().fontScale < 1.3f) return;
        LinearLayout actions = root.findViewById(R.id.bookmark_actions);
        actions.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View child = actions.getChildAt(i);
            // Each child fills the width and drops its weight, and the first child's former end
            // margin becomes its bottom margin, so the gap between buttons carries over to the
            // vertical direction.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)child.getLayoutParams();
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.weight = 0f;
            layout.bottomMargin = i == 0 ? layout.getMarginEnd() : 0;
            layout.setMarginEnd(0);
            child.setLayoutParams(layout);
        }
    }
}
