/*
 * Binds the popup_md_editor_file layout to fields for its read, save-copy and source buttons under
 * a LinearLayout root. Both inflate overloads end in bind, which fetches the three buttons one
 * after another. The first null result sends that id's name to FlagLogger.fail and makes bind
 * throw NullPointerException instead of returning a binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupMdEditorFileBinding implements ViewBinding {
    public final LinearLayout root;

    public final MaterialButton mdEditorFileRead;

    public final MaterialButton mdEditorFileSaveCopy;

    public final MaterialButton mdEditorFileSource;

    public PopupMdEditorFileBinding(LinearLayout root, MaterialButton mdEditorFileRead,
            MaterialButton mdEditorFileSaveCopy, MaterialButton mdEditorFileSource) {
        this.root = root;
        this.mdEditorFileRead = mdEditorFileRead;
        this.mdEditorFileSaveCopy = mdEditorFileSaveCopy;
        this.mdEditorFileSource = mdEditorFileSource;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PopupMdEditorFileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupMdEditorFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent is given only for layout params. The view is attached separately by addView, and
        // only when attachToParent is true, which then also requires a non-null parent.
        View root = inflater.inflate(R.layout.popup_md_editor_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupMdEditorFileBinding bind(View rootView) {
        int id;
        // Example: if md_editor_file_read and md_editor_file_save_copy resolve but
        // md_editor_file_source does not, id was last set to md_editor_file_source, so that is the
        // name reported.
        missingId: {
            id = R.id.md_editor_file_read;
            MaterialButton mdEditorFileRead = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (mdEditorFileRead == null) {
                break missingId;
            }

            id = R.id.md_editor_file_save_copy;
            MaterialButton mdEditorFileSaveCopy = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (mdEditorFileSaveCopy == null) {
                break missingId;
            }

            id = R.id.md_editor_file_source;
            MaterialButton mdEditorFileSource = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (mdEditorFileSource == null) {
                break missingId;
            }

            return new PopupMdEditorFileBinding((LinearLayout) rootView, mdEditorFileRead,
                    mdEditorFileSaveCopy, mdEditorFileSource);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
