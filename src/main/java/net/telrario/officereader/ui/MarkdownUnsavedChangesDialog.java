/*
 * Builds and shows a bottom sheet for unsaved markdown edits. Every choice handler, the cancel
 * handler and the dismiss handler receive one shared AtomicBoolean. The sheet also registers an
 * observer on the activity lifecycle. dismissIfActive acts only while the sheet is showing and the
 * activity is at least STARTED. It then claims the flag with compareAndSet, so its
 * dismiss-and-callback runs at most once per sheet.
 */
package net.telrario.officereader.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.AccessibilityHelper;
import unnamed.CancelAction;
import unnamed.CancelListener;
import unnamed.ChoiceClickListener;
import unnamed.DismissListener;
import unnamed.DismissOnStopObserver;

/**
 * Bottom sheet for unsaved markdown changes: Save (or Save as a copy), Discard and Keep editing.
 */
public final class MarkdownUnsavedChangesDialog {

    public static Dialog show(AppCompatActivity activity, String fileName, boolean savesShareCopy,
                              Runnable onSave, Runnable onKeepEditing, Runnable onDiscard) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.MdUnsavedSheetTheme);

        // Inflating against a throwaway FrameLayout lets the root's XML layout params be resolved.
        // Passing false as the last argument keeps the view detached until setContentView.
        View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_md_unsaved_changes,
                new FrameLayout(dialog.getContext()), false);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.md_unsaved_filename)).setText(fileName);
        ((TextView) view.findViewById(R.id.md_unsaved_save)).setText(
                savesShareCopy ? R.string.md_edit_save_copy : R.string.md_edit_save);

        // At >=1.3x font scale, stack the actions full-width
        float density = activity.getResources().getDisplayMetrics().density;
        // A font scale of 1.3 qualifies, while 1.25 keeps the default arrangement.
        boolean largeText = activity.getResources().getConfiguration().fontScale >= 1.3f;
        if (largeText) {
            LinearLayout actions = view.findViewById(R.id.md_unsaved_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < actions.getChildCount(); i++) {
                // Each action button's layout params are replaced outright with full-width,
                // wrap-height params.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every button after the first gets an 8dp top gap. For example, at density 2.75
                // this is round(22.0) = 22px.
                if (i > 0) p.topMargin = Math.round(density * 8);
                actions.getChildAt(i).setLayoutParams(p);
            }
        }

        // Accessibility title for the sheet and heading role for its title
        AccessibilityHelper.setAccessibilityTitle(view,
                activity.getString(R.string.md_edit_discard_title));
        AccessibilityHelper.setHeading(view.findViewById(R.id.md_unsaved_title), true);

        // Starts false. Whichever handler claims it first resolves the sheet.
        AtomicBoolean kept = new AtomicBoolean();
        CancelAction keep = new CancelAction(kept, activity, onKeepEditing, (byte) 20);
        view.findViewById(R.id.md_unsaved_keep_editing).setOnClickListener(
                new ChoiceClickListener(activity, dialog, kept, onKeepEditing, (byte) 0));
        view.findViewById(R.id.md_unsaved_save).setOnClickListener(
                new ChoiceClickListener(activity, dialog, kept, onSave, (byte) 1));
        view.findViewById(R.id.md_unsaved_discard).setOnClickListener(
                new ChoiceClickListener(activity, dialog, kept, onDiscard, (byte) 2));

        // A back press or outside tap goes through the keep action, which uses the same shared
        // flag.
        dialog.setOnCancelListener(new CancelListener((byte) 3, keep));
        dialog.setCanceledOnTouchOutside(true);

        // The observer and the dismiss listener both hold the flag and the dialog, so lifecycle
        // events and dismissal share one resolution state.
        DismissOnStopObserver dismissObserver = new DismissOnStopObserver(kept, dialog, (byte) 1);
        dialog.setOnDismissListener(new DismissListener(kept, activity, dismissObserver, (byte) 2));
        activity.getLifecycle().addObserver(dismissObserver);

        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // The bottom-sheet call is made both before and after showing.
        DialogUtils.showGuarded(dialog);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    public static void dismissIfActive(AppCompatActivity activity, BottomSheetDialog dialog, AtomicBoolean kept, Runnable callback) {
        // compareAndSet is evaluated last, so the flag is consumed only when the dismissal is
        // actually going to happen. A second call finds it already true and does nothing.
        if (dialog.isShowing() && isActivityActive(activity) && kept.compareAndSet(false, true)) {
            DialogUtils.dismiss(dialog);
            callback.run();
        }
    }

    public static boolean isActivityActive(AppCompatActivity activity) {
        // Requires the lifecycle state to be STARTED or later, and the activity to be neither
        // finishing nor destroyed.
        return !activity.isFinishing() && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
