/*
 * Bridges the bookmark options dialog to the adapter. accept checks a shared one-element flag so
 * that only the first pick acts, closes the dialog, and asks the adapter whether the row still
 * shows this item at this generation. The rename path builds a Dialog2, wires its save button and
 * keyboard action to a single BackgroundTask runnable, and stores the dialog in the adapter's
 * renameDialog slot, which BookmarkDialogDismissListener clears again when the dialog closes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.utils.DialogUtils;

/**
 * Acts on the option picked in a bookmark's options dialog, once: the options dialog closes, then
 * rename opens the rename dialog (the add-bookmark layout, prefilled with the name; its save is
 * BackgroundTask's bookmark rename) and delete hands the bookmark to the adapter's update callback
 * as removed. Nothing happens once the row was rebound or the activity is going away.
 */
public final class BookmarkOptionsHandler implements BookmarkOptionHandler {
    public final BookmarkItemItemAdapter adapter;
    /**
     * A one-element array shared with the code that built this handler, so every handler given the
     * same array sees a single pick.
     */
    public final boolean[] handled;
    public final Dialog2 dialog;
    public final BookmarkItemItem item;
    public final int generation;
    public final View popupButton;

    public BookmarkOptionsHandler(BookmarkItemItemAdapter adapter, boolean[] handled, Dialog2 dialog,
                                  BookmarkItemItem item, int generation, View popupButton) {
        this.adapter = adapter;
        this.handled = handled;
        this.dialog = dialog;
        this.item = item;
        this.generation = generation;
        this.popupButton = popupButton;
    }

    @Override
    public void accept(int optionId) {
        if (handled[0]) {
            return;
        }
        // Set before dismissing, so a pick that arrives while the dialog is closing is ignored.
        handled[0] = true;
        DialogUtils.dismiss(dialog);
        // Checked after the dismissal, so the options dialog still closes when the row or the
        // activity is no longer valid.
        if (!adapter.isItemBound(item, generation) || !adapter.isActivityAlive()) {
            return;
        }
        if (optionId == R.id.bookmark_options_rename) {
            showRenameDialog();
        } else if (optionId == R.id.bookmark_options_delete) {
            OnUpdateCallback callback = adapter.updateCallback;
            if (callback != null) {
                // A failing callback is logged instead of thrown, so the click does not propagate
                // the exception.
                try {
                    callback.onUpdate(OnUpdateCallback.FUNC_REMOVE, item);
                } catch (RuntimeException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public void showRenameDialog() {
        Dialog2 current = adapter.renameDialog;
        // Only one rename dialog at a time: one that is still showing blocks a second.
        if (current != null && current.isShowing()) {
            return;
        }
        Context context = adapter.context;
        Dialog2 rename = new Dialog2(context, R.style.BookmarkDialogTheme);
        View root = LayoutInflater.from(rename.getContext()).inflate(R.layout.dialog_add_bookmark, null);
        rename.setView(root);
        ThemeUtils.setPaneTitle(root, context.getString(R.string.lbl_rename_bookmark));
        ((TextView) root.findViewById(R.id.bookmark_page))
                .setText(context.getString(R.string.thumbnail_page, item.pageNumber));
        TextInputLayout inputLayout = root.findViewById(R.id.bookmark_input_layout);
        TextInputEditText input = root.findViewById(R.id.bookmark_input);
        TextView save = root.findViewById(R.id.bookmark_confirm);
        // A null name prefills an empty field.
        input.setText((CharSequence) (item.name == null ? "" : item.name));
        input.addTextChangedListener(new InputErrorWatcher(inputLayout));
        // One array handed to the BackgroundTask, which both the save button and the keyboard
        // action run, so both submits see the same flag.
        boolean[] saving = {false};
        Runnable submit = new BackgroundTask(adapter, saving, rename, item, generation, input, inputLayout, save);
        save.setOnClickListener(v -> submit.run());
        root.findViewById(R.id.bookmark_cancel).setOnClickListener(v -> rename.dismiss());
        // Every editor action submits and is reported as handled.
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit.run();
            return true;
        });
        // Kind 1 makes the dismiss listener clear renameDialog rather than optionsDialog.
        rename.setOnDismissListener(new BookmarkDialogDismissListener(adapter, rename, popupButton, (byte) 1));
        Window window = rename.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Stored before showing; the check below undoes it if showing fails.
        adapter.renameDialog = rename;
        DialogUtils.showGuarded(rename);
        // showGuarded may leave the dialog hidden. The slot is then cleared, but only if nothing
        // has replaced it, and focusing is skipped.
        if (!rename.isShowing() && adapter.renameDialog == rename) {
            adapter.renameDialog = null;
            return;
        }
        // Focus plus select-all lets typing replace the old name at once.
        input.requestFocus();
        input.selectAll();
    }
}
