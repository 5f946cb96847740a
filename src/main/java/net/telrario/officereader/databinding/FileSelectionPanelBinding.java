/*
 * Gives callers the selection panel layout as twelve typed final fields. These cover the root, the
 * action row, select-all and zip buttons, a close image button, count and size labels, the list, a
 * CoordinatorLayout host and two FileSelectionActionButton views for delete and share. inflate
 * builds the tree from R.layout.file_selection_panel and hands its root to bind. bind casts the
 * root first, then resolves the ten children by id in alphabetical order of their field names. A
 * missing child ends the sequence and its resource name goes to Assertions.fail. The root object
 * is stored as both rootView and fileSelectionPanel.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.selection.FileSelectionActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import unnamed.Assertions;

public final class FileSelectionPanelBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Same object as rootView when built by bind; it is the root itself, not a child found by id.
     */
    @NonNull
    public final LinearLayout fileSelectionPanel;

    @NonNull
    public final LinearLayout fileSelectionPanelActions;

    @NonNull
    public final MaterialButton fileSelectionPanelAll;

    @NonNull
    public final CoordinatorLayout fileSelectionPanelBatchHost;

    @NonNull
    public final AppCompatImageButton fileSelectionPanelClose;

    @NonNull
    public final TextView fileSelectionPanelCount;

    /**
     * Typed as the app's own FileSelectionActionButton, so bind's cast requires the layout to use
     * that class, or a subclass, for this id.
     */
    @NonNull
    public final FileSelectionActionButton fileSelectionPanelDelete;

    @NonNull
    public final RecyclerView fileSelectionPanelList;

    @NonNull
    public final FileSelectionActionButton fileSelectionPanelShare;

    @NonNull
    public final TextView fileSelectionPanelSize;

    @NonNull
    public final MaterialButton fileSelectionPanelZip;

    /**
     * Only assigns its arguments; it checks nothing, so bind is the path that guarantees each view
     * was found.
     */
    public FileSelectionPanelBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout fileSelectionPanel, @NonNull LinearLayout fileSelectionPanelActions,
            @NonNull MaterialButton fileSelectionPanelAll,
            @NonNull CoordinatorLayout fileSelectionPanelBatchHost,
            @NonNull AppCompatImageButton fileSelectionPanelClose, @NonNull TextView fileSelectionPanelCount,
            @NonNull FileSelectionActionButton fileSelectionPanelDelete,
            @NonNull RecyclerView fileSelectionPanelList,
            @NonNull FileSelectionActionButton fileSelectionPanelShare,
            @NonNull TextView fileSelectionPanelSize, @NonNull MaterialButton fileSelectionPanelZip) {
        this.rootView = rootView;
        this.fileSelectionPanel = fileSelectionPanel;
        this.fileSelectionPanelActions = fileSelectionPanelActions;
        this.fileSelectionPanelAll = fileSelectionPanelAll;
        this.fileSelectionPanelBatchHost = fileSelectionPanelBatchHost;
        this.fileSelectionPanelClose = fileSelectionPanelClose;
        this.fileSelectionPanelCount = fileSelectionPanelCount;
        this.fileSelectionPanelDelete = fileSelectionPanelDelete;
        this.fileSelectionPanelList = fileSelectionPanelList;
        this.fileSelectionPanelShare = fileSelectionPanelShare;
        this.fileSelectionPanelSize = fileSelectionPanelSize;
        this.fileSelectionPanelZip = fileSelectionPanelZip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FileSelectionPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the panel detached and without parent layout params; the caller decides where to
        // add it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FileSelectionPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the panel's own root instead of the parent, which bind relies
        // on; parent still shapes the root's layout params when present.
        View root = inflater.inflate(R.layout.file_selection_panel, parent, false);
        if (attachToParent) {
            // Adding after inflation keeps root pointing at the panel whether or not it was
            // attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FileSelectionPanelBinding bind(@NonNull View rootView) {
        // The cast happens before any lookup, so a top element that is not a LinearLayout fails
        // with ClassCastException before any child is checked.
        LinearLayout fileSelectionPanel = (LinearLayout) rootView;

        // id is updated before each lookup, so when a lookup breaks out it holds the id that
        // failed.
        int id = R.id.file_selection_panel_actions;
        // Any null lookup breaks to the error path after the block; leaving the block any other
        // way goes through the return.
        missingId: {
            LinearLayout fileSelectionPanelActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelActions == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_all;
            MaterialButton fileSelectionPanelAll = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelAll == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_batch_host;
            CoordinatorLayout fileSelectionPanelBatchHost =
                    (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelBatchHost == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_close;
            AppCompatImageButton fileSelectionPanelClose =
                    (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelClose == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_count;
            TextView fileSelectionPanelCount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelCount == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_delete;
            // Fails with ClassCastException if the view with this id is not a
            // FileSelectionActionButton; a null result means the id was not found.
            FileSelectionActionButton fileSelectionPanelDelete =
                    (FileSelectionActionButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelDelete == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_list;
            RecyclerView fileSelectionPanelList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelList == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_share;
            FileSelectionActionButton fileSelectionPanelShare =
                    (FileSelectionActionButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelShare == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_size;
            TextView fileSelectionPanelSize = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelSize == null) {
                break missingId;
            }

            id = R.id.file_selection_panel_zip;
            MaterialButton fileSelectionPanelZip = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (fileSelectionPanelZip == null) {
                break missingId;
            }

            // fileSelectionPanel is passed for both the rootView and fileSelectionPanel
            // parameters, so the two fields share one instance.
            return new FileSelectionPanelBinding(fileSelectionPanel, fileSelectionPanel,
                    fileSelectionPanelActions, fileSelectionPanelAll, fileSelectionPanelBatchHost,
                    fileSelectionPanelClose, fileSelectionPanelCount, fileSelectionPanelDelete,
                    fileSelectionPanelList, fileSelectionPanelShare, fileSelectionPanelSize,
                    fileSelectionPanelZip);
        }
        // Example: if the first nine lookups succeed and the zip button is missing, id equals
        // R.id.file_selection_panel_zip and the message ends with its full resource name.
        Assertions.fail("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        return null;
    }
}
