/*
 * Gives one review row's root LinearLayout and its icon, name, metadata and remove button as typed
 * final fields. inflate builds the row from R.layout.file_selection_review_item and passes its
 * root to bind. bind resolves the four children by id in alphabetical order. It stops at the first
 * missing one and passes that id's resource name to Assertions.fail.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import unnamed.Assertions;

public final class FileSelectionReviewItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView fileSelectionReviewIcon;

    @NonNull
    public final TextView fileSelectionReviewMetadata;

    @NonNull
    public final TextView fileSelectionReviewName;

    /**
     * The only interactive view in the row; bind casts it to AppCompatImageButton, so the layout
     * must use that type or a subclass for this id.
     */
    @NonNull
    public final AppCompatImageButton fileSelectionReviewRemove;

    /**
     * Only assigns its arguments; verification that each view exists happens in bind before this
     * is called.
     */
    public FileSelectionReviewItemBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView fileSelectionReviewIcon,
            @NonNull TextView fileSelectionReviewMetadata,
            @NonNull TextView fileSelectionReviewName,
            @NonNull AppCompatImageButton fileSelectionReviewRemove) {
        this.rootView = rootView;
        this.fileSelectionReviewIcon = fileSelectionReviewIcon;
        this.fileSelectionReviewMetadata = fileSelectionReviewMetadata;
        this.fileSelectionReviewName = fileSelectionReviewName;
        this.fileSelectionReviewRemove = fileSelectionReviewRemove;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileSelectionReviewItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileSelectionReviewItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false returns the row's own root instead of the parent, which bind needs; parent still
        // provides layout params when given.
        View root = inflater.inflate(R.layout.file_selection_review_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileSelectionReviewItemBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the failure message names the first view not found.
        int id = R.id.file_selection_review_icon;
        missingId: {
            AppCompatImageView fileSelectionReviewIcon =
                    (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewIcon == null) {
                break missingId;
            }

            id = R.id.file_selection_review_metadata;
            TextView fileSelectionReviewMetadata = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewMetadata == null) {
                break missingId;
            }

            id = R.id.file_selection_review_name;
            TextView fileSelectionReviewName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewName == null) {
                break missingId;
            }

            id = R.id.file_selection_review_remove;
            AppCompatImageButton fileSelectionReviewRemove =
                    (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewRemove == null) {
                break missingId;
            }

            // The root is cast after the four lookups, so a missing child is reported first; a top
            // element that is not a LinearLayout then throws ClassCastException.
            return new FileSelectionReviewItemBinding((LinearLayout) rootView, fileSelectionReviewIcon,
                    fileSelectionReviewMetadata, fileSelectionReviewName, fileSelectionReviewRemove);
        }
        // Example: if the icon is missing, the very first lookup breaks out with id still equal to
        // R.id.file_selection_review_icon, and the message names that resource.
        Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
