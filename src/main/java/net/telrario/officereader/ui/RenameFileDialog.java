/*
 * Builds, wires and shows a Material alert dialog for renaming a file, and returns the dialog or
 * null when it cannot be shown. It first walks the context's wrapper chain to find a live
 * Activity. It then inflates the layout and splits the file name into an editable base name and a
 * fixed suffix. Every view and the listener go to one RenameAction, which both the confirm button
 * and the keyboard's editor action run. A lifecycle observer is registered on the activity before
 * showing, and a one-slot cleanup holder lets the dismiss listener and the failure path remove it.
 */
package net.telrario.officereader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.FileExtensions2;
import unnamed.MaintenanceTask;
import unnamed.AccessibilityUtils;
import unnamed.ErrorLogger;
import unnamed.InputErrorWatcher;
import unnamed.RenameAction;

/** Shows a dialog for renaming a file. */
public final class RenameFileDialog {

    public interface OnRenameListener {
        boolean onRename(File renamedFile);
    }

    public static AlertDialog show(
            Context context, File fileToRename, OnRenameListener listener) {
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity turns up. A wrapper whose base context
        // is itself ends the loop, so it cannot spin forever, and a context that is not a wrapper
        // leaves activity null.
        for (Context c = context; c instanceof ContextWrapper; ) {
            if (c instanceof Activity) { activity = (Activity) c; break; }
            Context b = ((ContextWrapper) c).getBaseContext();
            if (b == c) break;
            c = b;
        }
        // A missing, finishing or destroyed activity returns null before anything is built or
        // registered.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        if (fileToRename == null || listener == null) return null;

        // Holder so the dismiss listener runs whichever cleanup is current.
        Runnable[] cleanupTask = {new MaintenanceTask((byte) 11)};
        // Declared outside the try so the catch block can dismiss a dialog that was created before
        // a later step threw.
        AlertDialog dialog = null;
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.RenameDialogTheme);
            // Inflating through the builder's context applies RenameDialogTheme to the view. The
            // null parent means the inflater does not apply the XML root's layout params.
            android.view.View dialogView =
                    LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_rename_file, null);
            builder.setView(dialogView);

            // Created before the listeners and RenameAction below, because they capture this
            // instance.
            dialog = builder.create();

            TextInputLayout layout = (TextInputLayout) dialogView.findViewById(R.id.rename_input_layout);
            TextInputEditText input = (TextInputEditText) dialogView.findViewById(R.id.rename_input);

            View confirmButton = dialogView.findViewById(R.id.rename_confirm);

            // At a font scale of 1.3 or more, the action row is stacked vertically and each button
            // spans the full width.
            if (dialogView.getResources().getConfiguration().fontScale >= 1.3f) {
                LinearLayout actions = (LinearLayout) dialogView.findViewById(R.id.rename_actions);
                actions.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < actions.getChildCount(); ++i) {
                    android.view.View child = actions.getChildAt(i);
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.weight = 0f;
                    // The first child's end margin becomes its bottom margin, so the gap that
                    // split the buttons sideways now splits them vertically. For example, an end
                    // margin of 8 px on child 0 gives bottomMargin 8 and marginEnd 0.
                    params.bottomMargin = i == 0 ? params.getMarginEnd() : 0;
                    params.setMarginEnd(0);
                    child.setLayoutParams(params);
                }
            }

            String fileName = fileToRename.getName();
            String extension = "";
            int index = FileExtensions2.indexOfExtension(fileName);
            // Directories never get a suffix. Only an extension index above zero counts, so an
            // index of 0 or below keeps the whole name editable.
            if (!fileToRename.isDirectory() && index > 0) {
                extension = FileExtensions2.getExtension(fileName, true, false);
            }

            // Cuts as many characters from the end as the extension string holds. A 5-character
            // extension on an 11-character name keeps the first 6 characters, and an empty
            // extension keeps the whole name.
            String baseName = fileName.substring(0, fileName.length() - extension.length());
            // Shows the extension as fixed suffix text; null hides the suffix when there is no
            // extension.
            layout.setSuffixText(extension.isEmpty() ? null : extension);
            input.setText(baseName);

            // One-element array so RenameAction can share a mutable flag that starts as false.
            final boolean[] dialogActive = {false};
            RenameAction renameAction = new RenameAction(
                    dialogActive, dialog, activity, input, layout, context,
                    fileToRename, extension, baseName, confirmButton, listener);

            confirmButton.setOnClickListener(v -> renameAction.run());
            // Effectively final copy for the lambda, since dialog is reassigned above.
            final AlertDialog shown = dialog;
            dialogView.findViewById(R.id.rename_cancel).setOnClickListener(v -> shown.dismiss());
            // Returning true consumes every editor action, so the IME action key or Enter always
            // runs the rename attempt.
            input.setOnEditorActionListener((v, actionId, event) -> {
                renameAction.run();
                return true;
            });

            input.addTextChangedListener(new InputErrorWatcher(layout));

            AccessibilityUtils.setPaneTitle(
                    dialogView, context.getString(R.string.lbl_rename));

            DialogDismissLifecycleObserver lifecycleObserver =
                    new DialogDismissLifecycleObserver(dialog);
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
            }

            final Activity owner = activity;
            // Replaces the initial task in the holder once the observer exists, so both dismissal
            // and the catch block remove this observer from the activity's lifecycle.
            cleanupTask[0] = () -> {
                if (owner instanceof LifecycleOwner) {
                    ((LifecycleOwner) owner).getLifecycle().removeObserver(lifecycleObserver);
                }
            };
            // Removing the observer on dismiss stops the activity's lifecycle from holding a
            // reference to a closed dialog.
            dialog.setOnDismissListener(d -> cleanupTask[0].run());

            Window window = dialog.getWindow();
            if (window != null) {
                // Asks for the soft keyboard with the dialog and resizes the window around it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            DialogUtils.showGuarded(dialog);
            // Focus and select-all run after showing, so the first keystroke replaces the whole
            // base name.
            input.requestFocus();
            input.selectAll();
            return dialog;
        } catch (Exception error) {
            // The cleanup run here is whichever task the holder holds: the initial task if the
            // failure came before the observer was registered. The error is logged and any created
            // dialog is dismissed before null is returned.
            cleanupTask[0].run();
            ErrorLogger.log(error);
            DialogUtils.dismiss(dialog);
            return null;
        }
    }
}
