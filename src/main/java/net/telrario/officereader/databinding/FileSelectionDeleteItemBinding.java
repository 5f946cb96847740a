/*
 * Gives one file row's root LinearLayout and its icon, name, path and metadata views as typed
 * final fields. inflate builds the row from R.layout.file_selection_delete_item and passes its
 * root to bind. bind resolves the four children by id in alphabetical order of their field names.
 * It stops at the first one missing and passes that id's resource name to Assertions.fail.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import unnamed.Assertions;

public final class FileSelectionDeleteItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView fileSelectionDeleteIcon;

    @NonNull
    public final TextView fileSelectionDeleteMetadata;

    @NonNull
    public final TextView fileSelectionDeleteName;

    @NonNull
    public final TextView fileSelectionDeletePath;

    /**
     * Only stores the views it is given; bind is the path that verifies each child exists before
     * calling it.
     */
    public FileSelectionDeleteItemBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView fileSelectionDeleteIcon,
            @NonNull TextView fileSelectionDeleteMetadata,
            @NonNull TextView fileSelectionDeleteName, @NonNull TextView fileSelectionDeletePath) {
        this.rootView = rootView;
        this.fileSelectionDeleteIcon = fileSelectionDeleteIcon;
        this.fileSelectionDeleteMetadata = fileSelectionDeleteMetadata;
        this.fileSelectionDeleteName = fileSelectionDeleteName;
        this.fileSelectionDeletePath = fileSelectionDeletePath;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileSelectionDeleteItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileSelectionDeleteItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the row's own root rather than the parent, while parent
        // still supplies layout params; attaching happens on the next lines if requested.
        View root = inflater.inflate(R.layout.file_selection_delete_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileSelectionDeleteItemBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so the failure message below names the
        // view that was not found.
        int id = R.id.file_selection_delete_icon;
        missingId: {
            AppCompatImageView fileSelectionDeleteIcon =
                    (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteIcon == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_metadata;
            TextView fileSelectionDeleteMetadata = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteMetadata == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_name;
            TextView fileSelectionDeleteName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteName == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_path;
            TextView fileSelectionDeletePath = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeletePath == null) {
                break missingId;
            }

            // The root is not looked up but cast directly, which throws ClassCastException if the
            // row's top element is not a LinearLayout; because this cast runs after the four
            // lookups, a missing child is reported before a wrong root type.
            return new FileSelectionDeleteItemBinding((LinearLayout) rootView,
                    fileSelectionDeleteIcon, fileSelectionDeleteMetadata, fileSelectionDeleteName,
                    fileSelectionDeletePath);
        }
        // Example: if the icon and metadata are found but the name is not, id equals
        // R.id.file_selection_delete_name and the message carries that resource's full name.
        Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
