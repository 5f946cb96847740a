/*
 * Binds the inflated activity_edit_code layout to typed fields. inflate builds the view tree and
 * hands its root to bind. bind looks up each required child by id and passes them all to the
 * private constructor, so a binding exists only when every view was found. Callers then reach the
 * header and editor views through the public final fields, and getRoot gives the LinearLayout to
 * set as content.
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
import net.telrario.officereader.ui.CodeEditorWebView;

/**
 * Holds the views of R.layout.activity_edit_code, the screen every text editor shares: a header
 * (back, file name with its unsaved dot and menu, save) above the editor WebView and its spinner.
 */
public final class ActivityEditCodeBinding implements ViewBinding {
  /**
   * The root the layout inflated to. bind casts it to LinearLayout, so a layout whose root is
   * another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageButton codeEditorBack;
  @NonNull
  public final View codeEditorDirty;
  @NonNull
  public final TextView codeEditorFilename;
  @NonNull
  public final LinearLayout codeEditorFilenameGroup;
  @NonNull
  public final ImageButton codeEditorFilenameMenu;
  @NonNull
  public final LinearLayout codeEditorHeader;
  @NonNull
  public final ProgressBar codeEditorLoading;
  @NonNull
  public final MaterialButton codeEditorSave;
  @NonNull
  public final CodeEditorWebView codeEditorWeb;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each field stays non-null for
   * the object's life.
   */
  private ActivityEditCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton codeEditorBack,
      @NonNull View codeEditorDirty, @NonNull TextView codeEditorFilename,
      @NonNull LinearLayout codeEditorFilenameGroup, @NonNull ImageButton codeEditorFilenameMenu,
      @NonNull LinearLayout codeEditorHeader, @NonNull ProgressBar codeEditorLoading,
      @NonNull MaterialButton codeEditorSave, @NonNull CodeEditorWebView codeEditorWeb) {
    this.rootView = rootView;
    this.codeEditorBack = codeEditorBack;
    this.codeEditorDirty = codeEditorDirty;
    this.codeEditorFilename = codeEditorFilename;
    this.codeEditorFilenameGroup = codeEditorFilenameGroup;
    this.codeEditorFilenameMenu = codeEditorFilenameMenu;
    this.codeEditorHeader = codeEditorHeader;
    this.codeEditorLoading = codeEditorLoading;
    this.codeEditorSave = codeEditorSave;
    this.codeEditorWeb = codeEditorWeb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater make layout params for the root from
    // parent, yet it returns the root itself rather than parent, which bind needs. attachToParent
    // true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Every view must be there; a missing one throws, naming its id. */
  @NonNull
  public static ActivityEditCodeBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so when a lookup yields null the throw below names
    // that view. Lookups stop at the first miss, in this order.
    int id = R.id.code_editor_back;
    ImageButton back = ViewBindings.findChildViewById(rootView, id);
    if (back != null) {
      id = R.id.code_editor_dirty;
      View dirty = ViewBindings.findChildViewById(rootView, id);
      if (dirty != null) {
        id = R.id.code_editor_filename;
        TextView filename = ViewBindings.findChildViewById(rootView, id);
        if (filename != null) {
          id = R.id.code_editor_filename_group;
          LinearLayout group = ViewBindings.findChildViewById(rootView, id);
          if (group != null) {
            id = R.id.code_editor_filename_menu;
            ImageButton menu = ViewBindings.findChildViewById(rootView, id);
            if (menu != null) {
              id = R.id.code_editor_header;
              LinearLayout header = ViewBindings.findChildViewById(rootView, id);
              if (header != null) {
                id = R.id.code_editor_loading;
                ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
                if (loading != null) {
                  id = R.id.code_editor_save;
                  MaterialButton save = ViewBindings.findChildViewById(rootView, id);
                  if (save != null) {
                    id = R.id.code_editor_web;
                    CodeEditorWebView web = ViewBindings.findChildViewById(rootView, id);
                    if (web != null) {
                      // All nine lookups found a view; the cast is the only check on the root's
                      // own type.
                      return new ActivityEditCodeBinding((LinearLayout) rootView, back, dirty,
                          filename, group, menu, header, loading, save, web);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when some lookup returned null, with id still set to that view's id. For
    // example, a layout without code_editor_save passes the loading check, stops there and names
    // code_editor_save.
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
  }
}
