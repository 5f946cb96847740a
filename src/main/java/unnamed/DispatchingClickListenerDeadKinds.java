/*
 * Holds two click bodies. kind23 opens a button group's overflow popup, and kind26 shows or masks
 * a password field's text. Both act on target, cast to the type each one needs. Each body ends by
 * breaking out of its dispatch case.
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
import com.google.android.material.button.MaterialButtonGroup;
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

// DispatchingClickListener's kinds that name Material internals (1.13 MaterialButtonGroup overflow, password-toggle delegate; onClick bodies, one method per kind); no constructor reaches them, kept out of the build
final class DispatchingClickListenerDeadKinds
{
    /**
     * group.m() runs before the popup helper is read from group.n.c. The popup opens at offset 0,0
     * only when it is not already showing. Without an anchor view it logs an error and shows
     * nothing.
     */
    final void kind23(View view) {
                MaterialButtonGroup group = (MaterialButtonGroup) target;
                Object t = MaterialButtonGroup.t;
                group.m();
                OverflowMenuPopup helper = (OverflowMenuPopup) group.n.c;
                if (!helper.isShowing()) {
                    if (helper.anchorView != null) {
                        helper.showAt(0, 0, false, false);
                    } else {
                        Log2.error("MenuPopupHelper cannot be used without an anchor");
                    }
                }
                break;
    }

    final void kind26(View view) {
                // Toggles password masking while keeping the cursor position
                PasswordToggleDelegate toggleDelegate = (PasswordToggleDelegate) target;
                // With no text view the whole toggle is skipped, including refreshState.
                if (toggleDelegate.textView != null) {
                    // The cursor is read before the transformation method is swapped.
                    // getSelectionEnd returns -1 when there is no selection, and the check below
                    // skips restoring it in that case.
                    int selection = toggleDelegate.textView.getSelectionEnd();
                    boolean hidden = false;
                    if (toggleDelegate.textView != null) {
                        TransformationMethod method = toggleDelegate.textView.getTransformationMethod();
                        // Only a PasswordTransformationMethod counts as masked. Any other
                        // transformation, or none, counts as visible, so the click masks it.
                        if (method instanceof PasswordTransformationMethod) {
                            hidden = true;
                        }
                    }
                    // Masked text gets no transformation, which shows it plainly. Visible text
                    // gets the shared password instance.
                    if (hidden) {
                        toggleDelegate.textView.setTransformationMethod(null);
                    } else {
                        toggleDelegate.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) {
                        toggleDelegate.textView.setSelection(selection);
                    }
                    toggleDelegate.refreshState();
                }
                break;
    }
}
