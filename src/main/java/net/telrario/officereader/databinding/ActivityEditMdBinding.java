/*
 * Binds activity_edit_md's views to typed fields. bind casts the root to LinearLayout, and the
 * constructor fills each field with required, which throws on the first id not found, so a
 * finished binding has every field non-null. inflate builds the tree from the layout and passes
 * its root on to bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.MarkdownEditorWebView;

/**
 * Holds the views of R.layout.activity_edit_md, the Markdown editor: a header (back, file name with
 * its unsaved dot and menu, read, more, save), a formatting tool row with the mode and status
 * labels, and the editor WebView.
 */
public final class ActivityEditMdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageButton mdEditorBack;
  @NonNull
  public final View mdEditorDirty;
  @NonNull
  public final TextView mdEditorFilename;
  @NonNull
  public final LinearLayout mdEditorFilenameGroup;
  @NonNull
  public final ImageButton mdEditorFilenameMenu;
  @NonNull
  public final LinearLayout mdEditorHeader;
  @NonNull
  public final TextView mdEditorMode;
  @NonNull
  public final ImageButton mdEditorMore;
  @NonNull
  public final ImageButton mdEditorRead;
  @NonNull
  public final MaterialButton mdEditorSave;
  @NonNull
  public final TextView mdEditorStatus;
  @NonNull
  public final LinearLayout mdEditorTools;
  @NonNull
  public final MarkdownEditorWebView mdEditorWeb;

  /**
   * Lookups run in field order and mdEditorWeb is checked last, so a layout lacking several views
   * reports the earliest of them.
   */
  private ActivityEditMdBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.mdEditorBack = required(rootView, R.id.md_editor_back);
    this.mdEditorDirty = required(rootView, R.id.md_editor_dirty);
    this.mdEditorFilename = required(rootView, R.id.md_editor_filename);
    this.mdEditorFilenameGroup = required(rootView, R.id.md_editor_filename_group);
    this.mdEditorFilenameMenu = required(rootView, R.id.md_editor_filename_menu);
    this.mdEditorHeader = required(rootView, R.id.md_editor_header);
    this.mdEditorMode = required(rootView, R.id.md_editor_mode);
    this.mdEditorMore = required(rootView, R.id.md_editor_more);
    this.mdEditorRead = required(rootView, R.id.md_editor_read);
    this.mdEditorSave = required(rootView, R.id.md_editor_save);
    this.mdEditorStatus = required(rootView, R.id.md_editor_status);
    this.mdEditorTools = required(rootView, R.id.md_editor_tools);
    this.mdEditorWeb = required(rootView, R.id.md_editor_web);
  }

  /** A missing view throws, naming its id. */
  private static <T extends View> T required(View rootView, int id) {
    // Unlike ViewBindings.findChildViewById, findViewById also tests rootView itself, so a root
    // carrying one of these ids would be returned for it. T follows from the assigned field, and a
    // view of another class fails with ClassCastException at the assignment.
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditMdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditMdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The root is added afterwards when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_md, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditMdBinding bind(@NonNull View rootView) {
    // A root that is not a LinearLayout throws ClassCastException before any lookup.
    return new ActivityEditMdBinding((LinearLayout) rootView);
  }
}
