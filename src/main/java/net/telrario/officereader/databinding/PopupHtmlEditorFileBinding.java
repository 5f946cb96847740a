/*
 * Binds the popup_html_editor_file layout, whose LinearLayout root carries a single save-copy
 * MaterialButton. inflate creates the view and delegates to bind, which resolves that button. bind
 * then either wraps the button with the root or logs the missing id through FlagLogger and throws
 * NullPointerException.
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

public final class PopupHtmlEditorFileBinding implements ViewBinding {
    public final LinearLayout root;

    public final MaterialButton htmlEditorFileSaveCopy;

    public PopupHtmlEditorFileBinding(LinearLayout root,
            MaterialButton htmlEditorFileSaveCopy) {
        this.root = root;
        this.htmlEditorFileSaveCopy = htmlEditorFileSaveCopy;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PopupHtmlEditorFileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupHtmlEditorFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_html_editor_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupHtmlEditorFileBinding bind(View rootView) {
        int id;
        // With only one lookup, id can only be html_editor_file_save_copy when the failure message
        // is built.
        missingId: {
            id = R.id.html_editor_file_save_copy;
            MaterialButton htmlEditorFileSaveCopy = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (htmlEditorFileSaveCopy == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, as the cast throws ClassCastException otherwise.
            return new PopupHtmlEditorFileBinding((LinearLayout) rootView,
                    htmlEditorFileSaveCopy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
