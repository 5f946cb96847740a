/*
 * Handles the create-file sheet's buttons, with the action fixed by the kind given at
 * construction. The shared CreationModel's busy flag gates every action: while a create runs,
 * cancel and close do nothing and the other buttons are ignored. Create reads the name, picks the
 * parent folder from the sheet's location and queues an EditorTask on the model's executor. The
 * destination button opens a popup whose rows write the sheet's location back and refresh the
 * sheet.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;

import net.telrario.officereader.databinding.HomeCreateLocationPopupBinding;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;

// Buttons of the create-file sheet: 0 the destination (Documents, Downloads or a picked folder),
// 1 cancel and 2 close, 3 create: the file is made on the model's worker and the result comes back
// through the model.
public final class DialogActionClickListener implements View.OnClickListener {
    public final HomeCreateFileDialog dialog;
    public final byte kind;

    public DialogActionClickListener(HomeCreateFileDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        HomeCreateFileDialog d = dialog;
        HomeCreateFileDialog.CreationModel model = d.creationModel;
        if (kind == 1 || kind == 2) {
            if (!model.busy) {
                d.dismiss();
            }
            return;
        }
        // This check also blocks the location popup, not only create, once the model is finished
        // or before nameInput is set.
        if (model.busy || model.finished || d.nameInput == null) {
            return;
        }
        if (kind == 0) {
            showLocations(v);
            return;
        }
        // A null Editable is read as an empty name.
        String name = d.nameInput.getText() == null ? "" : d.nameInput.getText().toString();
        // A picked folder must exist already; the public folders are created when missing.
        boolean picked = d.location == 3 && d.pickedFile != null;
        // Location 3 with no picked folder falls through to getPublicDirectory with 3; then picked
        // is false, so the EditorTask is asked to create the folder.
        File parent = picked ? d.pickedFile : HomeCreateFileDialog.getPublicDirectory(d.location);
        d.clearErrors();
        // busy is set and the UI refreshed before the task is queued, so a second tap on create
        // returns at the check above.
        model.busy = true;
        d.updateUi();
        model.executor.execute(new EditorTask(model, parent, !picked, d.extension, name, (byte) 0));
    }

    public final void showLocations(View anchor) {
        HomeCreateFileDialog d = dialog;
        HomeCreateLocationPopupBinding b = HomeCreateLocationPopupBinding.inflate(LayoutInflater.from(anchor.getContext()));
        // -2 is WRAP_CONTENT for the height; the popup is as wide as the anchor and focusable, so
        // it takes touches and the back press.
        PopupWindow popup = new PopupWindow(b.getRoot(), anchor.getWidth(), -2, true);
        d.popupWindow = popup;
        b.createLocationDocuments.setChecked(d.location == 1);
        b.createLocationDownloads.setChecked(d.location == 2);
        b.createLocationCustom.setChecked(d.location == 3);
        // The custom row only appears once a folder has been picked, and is labelled with that
        // folder's path.
        b.createLocationCustom.setVisibility(d.pickedFile == null ? View.GONE : View.VISIBLE);
        if (d.pickedFile != null) {
            b.createLocationCustom.setText(d.pickedFile.getPath());
        }
        b.createLocationDocuments.setOnClickListener(v -> choose(popup, 1));
        b.createLocationDownloads.setOnClickListener(v -> choose(popup, 2));
        b.createLocationCustom.setOnClickListener(v -> choose(popup, 3));
        b.createLocationOther.setOnClickListener(v -> {
            popup.dismiss();
            // launch(null) starts the folder picker with no starting input.
            d.pickerLauncher.launch(null);
        });
        b.createLocationClose.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(anchor);
    }

    /**
     * Stores the chosen location, closes the popup and clears earlier errors before updateUi
     * redraws the sheet.
     */
    public final void choose(PopupWindow popup, int location) {
        dialog.location = location;
        popup.dismiss();
        dialog.clearErrors();
        dialog.updateUi();
    }
}
