/*
 * After each edit of the folder name field, clears any error shown on the fragment's name layout
 * and asks the fragment to refresh its controls; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.telrario.officereader.files.CreateFolderDialogFragment;

// Typing a folder name clears the last error and re-checks whether the name can be created.
public final class TextChangeHandler implements TextWatcher {
    public final byte kind;
    public final CreateFolderDialogFragment fragment;

    public TextChangeHandler(byte kind, CreateFolderDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // When the layout is null, only the refresh runs.
        if (fragment.nameLayout != null) {
            fragment.nameLayout.setError(null);
        }
        fragment.updateControls();
    }
}
