/*
 * Binds the views of the activity_view_ods layout to typed fields. inflate builds the tree from
 * that layout and hands its root to bind, which looks up each required child by id, wraps the app
 * bar, footer and loading views in their own bindings, and builds the object only when every
 * lookup succeeded. If a view is missing, bind passes the resource name of the first id not found
 * to Assertions.fail. The root must be a LinearLayout, because bind casts it to one.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityViewOdsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final FooterViewOfficeBinding bottomButtons;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final TextView odsError;

  @NonNull
  public final LinearLayout spreadsheetCellPreview;

  @NonNull
  public final TextView spreadsheetCellPreviewAddress;

  @NonNull
  public final TextView spreadsheetCellPreviewText;

  @NonNull
  public final WebView webView;

  public ActivityViewOdsBinding(@NonNull LinearLayout root, @NonNull CmAppbarViewerBinding appbar,
      @NonNull FooterViewOfficeBinding bottomButtons, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull TextView odsError, @NonNull LinearLayout spreadsheetCellPreview,
      @NonNull TextView spreadsheetCellPreviewAddress, @NonNull TextView spreadsheetCellPreviewText,
      @NonNull WebView webView) {
    this.root = root;
    this.appbar = appbar;
    this.bottomButtons = bottomButtons;
    this.loadingLayout = loadingLayout;
    this.odsError = odsError;
    this.spreadsheetCellPreview = spreadsheetCellPreview;
    this.spreadsheetCellPreviewAddress = spreadsheetCellPreviewAddress;
    this.spreadsheetCellPreviewText = spreadsheetCellPreviewText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityViewOdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewOdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the inflater can create layout params for
    // the root from it. Attaching is done separately below, and it needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_view_ods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewOdsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the view that
    // was missing. Lookups run in field order, so when several views are absent only the first is
    // reported.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewOfficeBinding binding_bottomButtons = FooterViewOfficeBinding.bind(bottomButtons);

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.ods_error;
      // findChildViewById is generic, and assigning its result to TextView casts it. A view of
      // another class under this id therefore throws ClassCastException rather than breaking out.
      TextView odsError = ViewBindings.findChildViewById(rootView, id);
      if (odsError == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview;
      LinearLayout spreadsheetCellPreview = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreview == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview_address;
      TextView spreadsheetCellPreviewAddress = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreviewAddress == null) {
        break missingId;
      }

      id = R.id.spreadsheet_cell_preview_text;
      TextView spreadsheetCellPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (spreadsheetCellPreviewText == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityViewOdsBinding((LinearLayout) rootView, binding_appbar,
          binding_bottomButtons, binding_loadingLayout, odsError, spreadsheetCellPreview,
          spreadsheetCellPreviewAddress, spreadsheetCellPreviewText, webView);
    }
    // Example: appbar, bottom_buttons and loading_layout are found but ods_error is not. Then id
    // is R.id.ods_error here, and the message ends in the name getResourceName returns for it, in
    // package:id/ods_error form.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
