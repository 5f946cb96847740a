/*
 * Office editor toolbar: kind 3 saves (into the original, or as a copy when the original cannot be written) after
 * taking the page's latest edits; kind 4 opens the file menu (save a copy, allow saving into the original).
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final EditOfficeActivity activity;
    public final byte kind;

    public ToolbarClickListener(EditOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        EditOfficeActivity a = activity;
        if (a.destroyed || !a.viewModel.isReady() || a.isBusy() || a.pickerOpen) return;
        if (kind == 3) {
            a.requestSnapshot(() -> {
                if (a.viewModel.isCopyOnly()) a.launchSaveCopy();
                else a.viewModel.saveOriginal();
            });
            return;
        }
        a.dismissPopup();
        View content = a.getLayoutInflater().inflate(R.layout.popup_code_editor_file, a.binding.getRoot(), false);
        content.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
        content.findViewById(R.id.code_editor_file_save_copy).setOnClickListener(v -> {
            a.dismissPopup();
            a.requestSnapshot(a::launchSaveCopy);
        });
        View original = content.findViewById(R.id.code_editor_file_enable_original_save);
        original.setVisibility(a.viewModel.canRequestOriginalWritePermission() ? View.VISIBLE : View.GONE);
        original.setOnClickListener(v -> {
            a.dismissPopup();
            // The original is picked again so the provider grants write access to it.
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            a.pickerOpen = true;
            a.refreshUi();
            try {
                a.openOriginalLauncher.launch(pick, null);
            } catch (ActivityNotFoundException e) {
                a.pickerOpen = false;
                a.refreshUi();
            }
        });
        a.popupWindow = EditorChrome.createFileMenu(view, content);
        a.popupWindow.showAsDropDown(view, 0, Math.round(4 * a.getResources().getDisplayMetrics().density), Gravity.END);
    }
}
