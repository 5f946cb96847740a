/*
 * Routes a click to one action chosen by the mode byte, casting target to the type that mode
 * expects. The actions include running a Runnable or handler, dismissing dialogs, sheets and
 * popups, clearing an edit field, cancelling a conversion and launching a folder picker. Mode is
 * fixed at construction, so each instance always performs the same action. Mode and target must
 * agree, because a mismatched target fails its cast with ClassCastException at click time. Byte
 * values with no case fall to the default branch, which hands the click to SSControl.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;


import net.telrario.office.ss.control.SSControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.ui.activities.edit.BaseEditorActivity;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.ComicBookmarksDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.ComicThumbnailDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.OfficeThumbnailDialogFragment;
import net.telrario.officereader.utils.DocumentCompanionResources;

public final class DispatchingClickListener implements View.OnClickListener {
    public final byte mode;
    public final Object target;

    /**
     * Nothing is checked here, so a mode/target mismatch surfaces only on the first click.
     */
    public DispatchingClickListener(byte mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Modes 0, 13 to 18, 24, 27 and 28 share one behaviour: target is run as a Runnable.
            case 0:
                ((Runnable) target).run();
                break;
            case 1:
                BaseEditorActivity activity = (BaseEditorActivity) target;
                if (activity.showCoffeeAd()) {
                    // The view leaves the layout once showCoffeeAd returns true.
                    view.setVisibility(View.GONE);
                } else {
                    // When showCoffeeAd returns false the view stays, and the activity recomputes
                    // ad visibility itself.
                    activity.updateAdVisibility();
                }
                break;
            case 2:
                ((DeferredTask) target).run();
                break;
            case 3:
                ActionSheetFragment sheet = (ActionSheetFragment) target;
                // The flag is raised before dismissing, so it already reads true while the
                // dismissal runs.
                sheet.isDismissing = true;
                sheet.dismissAllowingStateLoss();
                break;
            case 4:
                ((DismissibleDialog) target).dismiss();
                break;
            case 5:
                // Clears the field's text, keeping focus on it when the clear button had focus
                ClearTextDelegate clearDelegate = (ClearTextDelegate) target;
                // A null field makes the click a no-op, and refreshState is skipped as well.
                EditText editText = clearDelegate.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    // Focus moves to the field only when the clicked view held it, so focus is not
                    // pulled from elsewhere.
                    if (view.hasFocus()) {
                        clearDelegate.editText.requestFocus();
                    }
                    // refreshState still runs when getText returns null, so the delegate updates
                    // even without a clear.
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.refreshState();
                }
                break;
            case 6:
                ((ComicBookmarksDialogFragment) target).dismissAllowingStateLoss();
                break;
            case 7:
                ComicReadingDialogFragment fragment = (ComicReadingDialogFragment) target;
                // Setting dismissed before dismissing means a second click finds it true and does
                // nothing. Requiring isAdded skips fragments that are not attached.
                if (!fragment.dismissed && fragment.isAdded()) {
                    fragment.dismissed = true;
                    fragment.dismissAllowingStateLoss();
                }
                break;
            case 8:
                ((ComicThumbnailDialogFragment) target).dismissAllowingStateLoss();
                break;
            case 9:
                ((ContentsDialogFragment) target).dismissAllowingStateLoss();
                break;
            case 10:
                ConversionProgressDialog dialog = (ConversionProgressDialog) target;
                // The view is disabled first, so it receives no further clicks that would call
                // cancel again.
                view.setEnabled(false);
                dialog.cancel();
                break;
            case 11:
                DocumentCompanionResources resources = (DocumentCompanionResources) target;
                // When canShowUi is false, the click does nothing at all.
                if (resources.canShowUi()) {
                    // Grants prefix, persistable and read URI permission for the picked tree.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            .addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        resources.pickerLauncher.launch(intent, null);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        ToastUtils.show(resources.activity, R.string.html_resources_picker_unavailable);
                        resources.showMissingSnackbar();
                    }
                }
                break;
            case 12:
                ((ClickHandler) target).onClick(view);
                break;
            case 13:
                ((Runnable) target).run();
                break;
            case 14:
                ((Runnable) target).run();
                break;
            // Modes 14 through 18 all run a Runnable.
            case 15:
                ((Runnable) target).run();
                break;
            case 16:
                ((Runnable) target).run();
                break;
            case 17:
                ((Runnable) target).run();
                break;
            case 18:
                ((Runnable) target).run();
                break;
            case 19:
                ((DismissiblePopup) target).dismiss();
                break;
            case 20:
                FolderAdapter.ItemViewHolder holder = (FolderAdapter.ItemViewHolder) target;
                // The holder only leads to its adapter, which owns the folder-creation action.
                holder.adapter.createFolderAction.run();
                break;
            case 21:
                ((PopupWindow) target).dismiss();
                break;
            case 22:
                ((HwpThumbnailDialogFragment) target).dismissAllowingStateLoss();
                break;
            case 24:
                ((Runnable) target).run();
                break;
            case 25:
                ((OfficeThumbnailDialogFragment) target).dismissAllowingStateLoss();
                break;
            case 27:
                ((Runnable) target).run();
                break;
            case 28:
                ((Runnable) target).run();
                break;
            // Reached by every mode without a case, such as 23, 26, any value above 28 or any
            // negative byte, so target must then be an SSControl.
            default:
                SSControl.handleViewClick((SSControl) target, view);
                break;
        }
    }
}
