/*
 * Binds activity_edit_html's views to twenty typed fields. bind casts the root to LinearLayout,
 * and the private constructor fills each field through find, which throws at the first id with no
 * matching child, in the constructor's order. inflate builds the tree from the layout and passes
 * its root to bind. Callers then reach the header, tool row, inspector, workspace and preview
 * views through the public fields and use getRoot as content.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.MarkdownEditorWebView;

/** View binding of activity_edit_html (the HTML editor screen). */
public final class ActivityEditHtmlBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is the bind argument after the cast, so a root that is not a
     * LinearLayout throws ClassCastException before any lookup.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageButton htmlEditorBack;
    @NonNull public final View htmlEditorDirty;
    @NonNull public final TextView htmlEditorFilename;
    @NonNull public final LinearLayout htmlEditorFilenameGroup;
    @NonNull public final ImageButton htmlEditorFilenameMenu;
    @NonNull public final TextView htmlEditorFontSize;
    @NonNull public final LinearLayout htmlEditorHeader;
    @NonNull public final LinearLayout htmlEditorInspector;
    @NonNull public final ImageButton htmlEditorLink;
    @NonNull public final ProgressBar htmlEditorLoading;
    @NonNull public final ImageButton htmlEditorMore;
    @NonNull public final TextView htmlEditorNotice;
    @NonNull public final TextView htmlEditorPanelStyle;
    @NonNull public final MarkdownEditorWebView htmlEditorPreview;
    @NonNull public final MaterialButton htmlEditorSave;
    @NonNull public final View htmlEditorSplitDivider;
    @NonNull public final TextView htmlEditorStatus;
    @NonNull public final TextView htmlEditorStyle;
    @NonNull public final LinearLayout htmlEditorTools;
    @NonNull public final LinearLayout htmlEditorWorkspace;

    /**
     * Fields are found in declaration order. The first one absent from the layout throws, and
     * later fields are never looked up.
     */
    private ActivityEditHtmlBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        htmlEditorBack = find(rootView, R.id.html_editor_back);
        htmlEditorDirty = find(rootView, R.id.html_editor_dirty);
        htmlEditorFilename = find(rootView, R.id.html_editor_filename);
        htmlEditorFilenameGroup = find(rootView, R.id.html_editor_filename_group);
        htmlEditorFilenameMenu = find(rootView, R.id.html_editor_filename_menu);
        htmlEditorFontSize = find(rootView, R.id.html_editor_font_size);
        htmlEditorHeader = find(rootView, R.id.html_editor_header);
        htmlEditorInspector = find(rootView, R.id.html_editor_inspector);
        htmlEditorLink = find(rootView, R.id.html_editor_link);
        htmlEditorLoading = find(rootView, R.id.html_editor_loading);
        htmlEditorMore = find(rootView, R.id.html_editor_more);
        htmlEditorNotice = find(rootView, R.id.html_editor_notice);
        htmlEditorPanelStyle = find(rootView, R.id.html_editor_panel_style);
        htmlEditorPreview = find(rootView, R.id.html_editor_preview);
        htmlEditorSave = find(rootView, R.id.html_editor_save);
        htmlEditorSplitDivider = find(rootView, R.id.html_editor_split_divider);
        htmlEditorStatus = find(rootView, R.id.html_editor_status);
        htmlEditorStyle = find(rootView, R.id.html_editor_style);
        htmlEditorTools = find(rootView, R.id.html_editor_tools);
        htmlEditorWorkspace = find(rootView, R.id.html_editor_workspace);
    }

    /**
     * T is inferred from the field being assigned, so a view with the right id but the wrong class
     * throws ClassCastException at that assignment rather than here.
     */
    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName gives the full package:type/entry name, so the message says which id
            // the layout lacks.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEditHtmlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEditHtmlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflated detached, with parent used only for layout params, so the root comes back
        // rather than parent. Attaching afterwards needs parent non-null.
        View root = inflater.inflate(R.layout.activity_edit_html, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEditHtmlBinding bind(@NonNull View rootView) {
        // bind does no lookups itself; the constructor's find calls do them and throw.
        return new ActivityEditHtmlBinding((LinearLayout) rootView);
    }
}
