/*
 * Gives callers the delete-confirmation layout's views as fifteen typed final fields. Both inflate
 * overloads build the view tree from R.layout.file_selection_delete and pass its root to bind.
 * bind finds each required child by id, casts it to its field type and builds the binding in one
 * constructor call. When any child is absent, bind stops at that lookup and passes the missing
 * id's resource name to Assertions.fail. The root LinearLayout ends up in two fields, rootView and
 * fileSelectionDeleteRoot, because bind passes the same object for both.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import unnamed.Assertions;

public final class FileSelectionDeleteBinding implements ViewBinding {
    /**
     * Outermost view returned by getRoot; when the binding comes from bind it is the very view
     * that was passed in, and the same object as fileSelectionDeleteRoot.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout fileSelectionDeleteBody;

    @NonNull
    public final MaterialButton fileSelectionDeleteCancel;

    @NonNull
    public final MaterialCardView fileSelectionDeleteCard;

    @NonNull
    public final MaterialButton fileSelectionDeleteClose;

    @NonNull
    public final MaterialButton fileSelectionDeleteConfirm;

    @NonNull
    public final TextView fileSelectionDeleteCount;

    @NonNull
    public final LinearLayout fileSelectionDeleteFooter;

    @NonNull
    public final LinearLayout fileSelectionDeleteHeader;

    @NonNull
    public final RecyclerView fileSelectionDeleteList;

    /**
     * Not looked up by id: bind fills it with the root view itself, so it never refers to a child.
     */
    @NonNull
    public final LinearLayout fileSelectionDeleteRoot;

    @NonNull
    public final NestedScrollView fileSelectionDeleteScroll;

    @NonNull
    public final TextView fileSelectionDeleteSize;

    @NonNull
    public final CompatLineHeightTextView fileSelectionDeleteTitle;

    @NonNull
    public final TextView fileSelectionRemoveHint;

    /**
     * Only assigns the given views and performs no lookups, so code calling it directly supplies
     * every view itself; bind is the path that checks each view exists before construction.
     */
    public FileSelectionDeleteBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout fileSelectionDeleteBody,
            @NonNull MaterialButton fileSelectionDeleteCancel,
            @NonNull MaterialCardView fileSelectionDeleteCard,
            @NonNull MaterialButton fileSelectionDeleteClose,
            @NonNull MaterialButton fileSelectionDeleteConfirm,
            @NonNull TextView fileSelectionDeleteCount, @NonNull LinearLayout fileSelectionDeleteFooter,
            @NonNull LinearLayout fileSelectionDeleteHeader,
            @NonNull RecyclerView fileSelectionDeleteList,
            @NonNull LinearLayout fileSelectionDeleteRoot,
            @NonNull NestedScrollView fileSelectionDeleteScroll,
            @NonNull TextView fileSelectionDeleteSize,
            @NonNull CompatLineHeightTextView fileSelectionDeleteTitle,
            @NonNull TextView fileSelectionRemoveHint) {
        this.rootView = rootView;
        this.fileSelectionDeleteBody = fileSelectionDeleteBody;
        this.fileSelectionDeleteCancel = fileSelectionDeleteCancel;
        this.fileSelectionDeleteCard = fileSelectionDeleteCard;
        this.fileSelectionDeleteClose = fileSelectionDeleteClose;
        this.fileSelectionDeleteConfirm = fileSelectionDeleteConfirm;
        this.fileSelectionDeleteCount = fileSelectionDeleteCount;
        this.fileSelectionDeleteFooter = fileSelectionDeleteFooter;
        this.fileSelectionDeleteHeader = fileSelectionDeleteHeader;
        this.fileSelectionDeleteList = fileSelectionDeleteList;
        this.fileSelectionDeleteRoot = fileSelectionDeleteRoot;
        this.fileSelectionDeleteScroll = fileSelectionDeleteScroll;
        this.fileSelectionDeleteSize = fileSelectionDeleteSize;
        this.fileSelectionDeleteTitle = fileSelectionDeleteTitle;
        this.fileSelectionRemoveHint = fileSelectionRemoveHint;
    }

    /**
     * Satisfies ViewBinding by returning the top-level LinearLayout, which callers add to a window
     * or parent.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileSelectionDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout params from a
        // parent and stays detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileSelectionDeleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root rather than the parent, and
        // bind needs that root as its starting point; parent, when given, still supplies the
        // root's layout params.
        View root = inflater.inflate(R.layout.file_selection_delete, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation lets the same root view reach bind whether or not
            // it was attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileSelectionDeleteBinding bind(@NonNull View rootView) {
        // id is reassigned just before each lookup, so after a failed lookup it still holds that
        // view's id and the error message names the first missing view.
        int id = R.id.file_selection_delete_body;
        // Every failed lookup breaks out of this labeled block to the error path below; the
        // block's end is reached only through the return, after all thirteen lookups succeed.
        missingId: {
            // The cast fails with ClassCastException if a view with this id exists but has another
            // type; a null result means no such view was found and triggers the break.
            LinearLayout fileSelectionDeleteBody = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteBody == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_cancel;
            MaterialButton fileSelectionDeleteCancel = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteCancel == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_card;
            MaterialCardView fileSelectionDeleteCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteCard == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_close;
            MaterialButton fileSelectionDeleteClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteClose == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_confirm;
            MaterialButton fileSelectionDeleteConfirm = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteConfirm == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_count;
            TextView fileSelectionDeleteCount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteCount == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_footer;
            LinearLayout fileSelectionDeleteFooter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteFooter == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_header;
            LinearLayout fileSelectionDeleteHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteHeader == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_list;
            RecyclerView fileSelectionDeleteList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteList == null) {
                break missingId;
            }

            // The root needs no lookup because it is rootView itself; this cast throws
            // ClassCastException when the layout's top element is not a LinearLayout. Its place in
            // the sequence follows the alphabetical order of the field names.
            LinearLayout fileSelectionDeleteRoot = (LinearLayout) rootView;

            id = R.id.file_selection_delete_scroll;
            NestedScrollView fileSelectionDeleteScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteScroll == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_size;
            TextView fileSelectionDeleteSize = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteSize == null) {
                break missingId;
            }

            id = R.id.file_selection_delete_title;
            CompatLineHeightTextView fileSelectionDeleteTitle =
                    (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionDeleteTitle == null) {
                break missingId;
            }

            id = R.id.file_selection_remove_hint;
            TextView fileSelectionRemoveHint = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionRemoveHint == null) {
                break missingId;
            }

            // fileSelectionDeleteRoot fills both the rootView and fileSelectionDeleteRoot
            // parameters, so the two fields refer to one object.
            return new FileSelectionDeleteBinding(fileSelectionDeleteRoot, fileSelectionDeleteBody,
                    fileSelectionDeleteCancel, fileSelectionDeleteCard, fileSelectionDeleteClose,
                    fileSelectionDeleteConfirm, fileSelectionDeleteCount, fileSelectionDeleteFooter,
                    fileSelectionDeleteHeader, fileSelectionDeleteList, fileSelectionDeleteRoot,
                    fileSelectionDeleteScroll, fileSelectionDeleteSize, fileSelectionDeleteTitle,
                    fileSelectionRemoveHint);
        }
        // Example: if body and cancel are found but the card is missing, id still equals
        // R.id.file_selection_delete_card, and the message ends with that resource's full name as
        // given by getResourceName.
        Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        // Reached only if Assertions.fail returns normally.
        return null;
    }
}
