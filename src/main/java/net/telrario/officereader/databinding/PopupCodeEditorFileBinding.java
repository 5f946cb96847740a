/*
 * Binds the popup_code_editor_file layout, a LinearLayout of three MaterialButtons, to final
 * fields. Callers either inflate it, optionally attaching it to a parent, or hand an existing view
 * to bind. bind resolves the buttons in declaration order. If one is absent, it reports that id
 * through FlagLogger.fail and throws NullPointerException.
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

public final class PopupCodeEditorFileBinding implements ViewBinding {
    public final LinearLayout root;

    /**
     * Set once in the constructor. All three buttons are non-null in any binding that bind
     * returns, because bind exits before construction when a lookup fails.
     */
    public final MaterialButton codeEditorFileEnableOriginalSave;

    public final MaterialButton codeEditorFileSaveCopy;

    public final MaterialButton codeEditorFileWrap;

    public PopupCodeEditorFileBinding(LinearLayout root,
            MaterialButton codeEditorFileEnableOriginalSave, MaterialButton codeEditorFileSaveCopy,
            MaterialButton codeEditorFileWrap) {
        this.root = root;
        this.codeEditorFileEnableOriginalSave = codeEditorFileEnableOriginalSave;
        this.codeEditorFileSaveCopy = codeEditorFileSaveCopy;
        this.codeEditorFileWrap = codeEditorFileWrap;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static PopupCodeEditorFileBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container, and
        // attachToParent is false, so the null parent is never used for addView.
        return inflate(inflater, null, false);
    }

    public static PopupCodeEditorFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_code_editor_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PopupCodeEditorFileBinding bind(View rootView) {
        int id;
        // Order matters only for reporting: if every button is missing, the message names
        // code_editor_file_enable_original_save, the first id tried.
        missingId: {
            id = R.id.code_editor_file_enable_original_save;
            MaterialButton codeEditorFileEnableOriginalSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (codeEditorFileEnableOriginalSave == null) {
                break missingId;
            }

            id = R.id.code_editor_file_save_copy;
            MaterialButton codeEditorFileSaveCopy = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (codeEditorFileSaveCopy == null) {
                break missingId;
            }

            id = R.id.code_editor_file_wrap;
            MaterialButton codeEditorFileWrap = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (codeEditorFileWrap == null) {
                break missingId;
            }

            return new PopupCodeEditorFileBinding((LinearLayout) rootView,
                    codeEditorFileEnableOriginalSave, codeEditorFileSaveCopy, codeEditorFileWrap);
        }
        String missingId = rootView.getResources().getResourceName(id);
        FlagLogger.fail("Missing required view with ID: ".concat(missingId));
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
