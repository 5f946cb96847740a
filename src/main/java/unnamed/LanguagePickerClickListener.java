/*
 * Handles clicks on the language picker's buttons, where action selects the behaviour. Action 0
 * closes the picker. Any other action confirms: it marks the fragment dismissed, dismisses it, and
 * posts pendingLanguage under key "language" as result "language_picker_result" to the parent
 * fragment manager.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import net.telrario.officereader.ui.fragments.LanguagePickerDialogFragment;

public final class LanguagePickerClickListener implements View.OnClickListener {
    public final byte action;
    public final LanguagePickerDialogFragment languagePickerDialogFragment;

    public LanguagePickerClickListener(LanguagePickerDialogFragment fragment, byte action) {
        this.action = action;
        this.languagePickerDialogFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Closes the picker without sending a result.
                if (languagePickerDialogFragment.isAdded()) {
                    languagePickerDialogFragment.dismissed = true;
                    // This variant also closes the dialog after its state has been saved.
                    languagePickerDialogFragment.dismissAllowingStateLoss();
                }
                return;
            default:
                // Nothing happens when isInteractionSafe returns false.
                if (languagePickerDialogFragment.isInteractionSafe()) {
                    languagePickerDialogFragment.dismissed = true;
                    // The manager is read before dismiss, because a fragment no longer attached to
                    // a manager makes getParentFragmentManager throw.
                    FragmentManager fragmentManager = languagePickerDialogFragment.getParentFragmentManager();
                    Bundle result = new Bundle();

                    result.putString("language", languagePickerDialogFragment.pendingLanguage);
                    languagePickerDialogFragment.dismiss();

                    fragmentManager.setFragmentResult("language_picker_result", result);
                }
                return;
        }
    }
}
