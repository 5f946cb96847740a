/*
 * Gives callers the review layout as typed final fields: close and zip image buttons, a count
 * label, a list and a title. inflate builds the tree from R.layout.file_selection_review and
 * passes its root to bind. bind resolves the five children by id in alphabetical order and casts
 * the root only after all are found. The first missing child stops the sequence, and its resource
 * name goes to Assertions.fail.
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
import androidx.recyclerview.widget.RecyclerView;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import unnamed.Assertions;

public final class FileSelectionReviewBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton fileSelectionReviewClose;

    @NonNull
    public final TextView fileSelectionReviewCount;

    @NonNull
    public final RecyclerView fileSelectionReviewList;

    @NonNull
    public final CompatLineHeightTextView fileSelectionReviewTitle;

    @NonNull
    public final AppCompatImageButton fileSelectionReviewZip;

    /**
     * Stores the views without looking anything up; bind supplies views it has confirmed exist.
     */
    public FileSelectionReviewBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton fileSelectionReviewClose,
            @NonNull TextView fileSelectionReviewCount,
            @NonNull RecyclerView fileSelectionReviewList,
            @NonNull CompatLineHeightTextView fileSelectionReviewTitle,
            @NonNull AppCompatImageButton fileSelectionReviewZip) {
        this.rootView = rootView;
        this.fileSelectionReviewClose = fileSelectionReviewClose;
        this.fileSelectionReviewCount = fileSelectionReviewCount;
        this.fileSelectionReviewList = fileSelectionReviewList;
        this.fileSelectionReviewTitle = fileSelectionReviewTitle;
        this.fileSelectionReviewZip = fileSelectionReviewZip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileSelectionReviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached panel with no parent layout params; the caller attaches it later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileSelectionReviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view the layout's own root rather than the parent, and the
        // optional attach follows by hand.
        View root = inflater.inflate(R.layout.file_selection_review, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileSelectionReviewBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so on failure it names the child that was not found.
        int id = R.id.file_selection_review_close;
        // A null from any lookup breaks to the error path after the block; the block is left
        // normally only through the return.
        missingId: {
            AppCompatImageButton fileSelectionReviewClose =
                    (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewClose == null) {
                break missingId;
            }

            id = R.id.file_selection_review_count;
            TextView fileSelectionReviewCount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewCount == null) {
                break missingId;
            }

            id = R.id.file_selection_review_list;
            RecyclerView fileSelectionReviewList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewList == null) {
                break missingId;
            }

            id = R.id.file_selection_review_title;
            // The cast requires the title view to be a CompatLineHeightTextView, or a subclass;
            // another type with this id throws ClassCastException.
            CompatLineHeightTextView fileSelectionReviewTitle =
                    (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewTitle == null) {
                break missingId;
            }

            id = R.id.file_selection_review_zip;
            AppCompatImageButton fileSelectionReviewZip =
                    (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionReviewZip == null) {
                break missingId;
            }

            // The root is cast only here, after every child was found, so a missing child is
            // reported before a root that is not a LinearLayout.
            return new FileSelectionReviewBinding((LinearLayout) rootView, fileSelectionReviewClose,
                    fileSelectionReviewCount, fileSelectionReviewList, fileSelectionReviewTitle,
                    fileSelectionReviewZip);
        }
        // Example: if close, count and list are found but the title is missing, id equals
        // R.id.file_selection_review_title and the message carries that resource's full name.
        Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
