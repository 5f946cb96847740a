/*
 * Gives typed references to the views of the activity_view_eml layout: the header's label and
 * value text views, an attachments image view, a footer, a loading view and a NestedScrollWebView.
 * inflate builds the tree and passes its root to bind. bind checks eighteen ids in a fixed order
 * and stops at the first that is absent. The constructor then fixes every reference once, so the
 * binding always points into the tree bind received.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements l57 through getRoot. One binding belongs to one inflated tree, and every inflation
 * needs its own.
 */
public final class ActivityViewEmlBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final ShapedImageView attachements;

  @NonNull
  public final AppCompatTextView bcc;

  @NonNull
  public final AppCompatTextView bccValue;

  /**
   * Typed as FooterViewMarkupBinding, whereas the CSV and DjVu bindings use
   * FooterViewMarkdownBinding. The view under bottom_buttons is therefore converted with
   * FooterViewMarkupBinding.bind.
   */
  @NonNull
  public final FooterViewMarkupBinding bottomButtons;

  @NonNull
  public final AppCompatTextView cc;

  @NonNull
  public final AppCompatTextView ccValue;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView dateValue;

  @NonNull
  public final AppCompatTextView from;

  @NonNull
  public final AppCompatTextView fromValue;

  /**
   * header is looked up on its own, like every label and value view. bind does not check that the
   * text views sit inside it, only that each id exists somewhere under the root.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final CmLoadingViewBinding loadingLayout;

  @NonNull
  public final AppCompatTextView subject;

  @NonNull
  public final AppCompatTextView subjectValue;

  @NonNull
  public final AppCompatTextView to;

  @NonNull
  public final AppCompatTextView toValue;

  @NonNull
  public final NestedScrollWebView webView;

  /**
   * Stores the nineteen arguments as given. Only bind guarantees that they come from one tree and
   * that none was missing.
   */
  public ActivityViewEmlBinding(@NonNull ConstraintLayout root,
      @NonNull CmAppbarViewerBinding appbar, @NonNull ShapedImageView attachements,
      @NonNull AppCompatTextView bcc, @NonNull AppCompatTextView bccValue,
      @NonNull FooterViewMarkupBinding bottomButtons, @NonNull AppCompatTextView cc,
      @NonNull AppCompatTextView ccValue, @NonNull AppCompatTextView date,
      @NonNull AppCompatTextView dateValue, @NonNull AppCompatTextView from,
      @NonNull AppCompatTextView fromValue, @NonNull ConstraintLayout header,
      @NonNull CmLoadingViewBinding loadingLayout, @NonNull AppCompatTextView subject,
      @NonNull AppCompatTextView subjectValue, @NonNull AppCompatTextView to,
      @NonNull AppCompatTextView toValue, @NonNull NestedScrollWebView webView) {
    this.root = root;
    this.appbar = appbar;
    this.attachements = attachements;
    this.bcc = bcc;
    this.bccValue = bccValue;
    this.bottomButtons = bottomButtons;
    this.cc = cc;
    this.ccValue = ccValue;
    this.date = date;
    this.dateValue = dateValue;
    this.from = from;
    this.fromValue = fromValue;
    this.header = header;
    this.loadingLayout = loadingLayout;
    this.subject = subject;
    this.subjectValue = subjectValue;
    this.to = to;
    this.toValue = toValue;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates without a parent, so the root stays detached and its XML layout params are dropped
   * until the caller attaches it.
   */
  @NonNull
  public static ActivityViewEmlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewEmlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attaching is
    // done below, so bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_view_eml, parent, false);
    // If attachToParent is true, the parent must not be null, or the addView call fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewEmlBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one breaks out to the error below.
    int id;
    // id is set before each of the eighteen lookups, so after a break it names the first absent
    // view. For example, a layout lacking cc_value leaves id at R.id.cc_value, and date and the
    // later ids are never checked.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Included layouts are found as plain View and converted with their own bind right away.
      // This happens for appbar, bottom_buttons and loading_layout.
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.attachements;
      ShapedImageView attachements = ViewBindings.findChildViewById(rootView, id);
      if (attachements == null) {
        break missingId;
      }

      id = R.id.bcc;
      // Each label and its value view are separate required ids. bcc and bcc_value must both
      // exist, and the same holds for cc, date, from, subject and to.
      AppCompatTextView bcc = ViewBindings.findChildViewById(rootView, id);
      if (bcc == null) {
        break missingId;
      }

      id = R.id.bcc_value;
      AppCompatTextView bccValue = ViewBindings.findChildViewById(rootView, id);
      if (bccValue == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      FooterViewMarkupBinding binding_bottomButtons = FooterViewMarkupBinding.bind(bottomButtons);

      id = R.id.cc;
      AppCompatTextView cc = ViewBindings.findChildViewById(rootView, id);
      if (cc == null) {
        break missingId;
      }

      id = R.id.cc_value;
      AppCompatTextView ccValue = ViewBindings.findChildViewById(rootView, id);
      if (ccValue == null) {
        break missingId;
      }

      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_value;
      AppCompatTextView dateValue = ViewBindings.findChildViewById(rootView, id);
      if (dateValue == null) {
        break missingId;
      }

      id = R.id.from;
      AppCompatTextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.from_value;
      AppCompatTextView fromValue = ViewBindings.findChildViewById(rootView, id);
      if (fromValue == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      CmLoadingViewBinding binding_loadingLayout = CmLoadingViewBinding.bind(loadingLayout);

      id = R.id.subject;
      AppCompatTextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.subject_value;
      AppCompatTextView subjectValue = ViewBindings.findChildViewById(rootView, id);
      if (subjectValue == null) {
        break missingId;
      }

      id = R.id.to;
      AppCompatTextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      id = R.id.to_value;
      AppCompatTextView toValue = ViewBindings.findChildViewById(rootView, id);
      if (toValue == null) {
        break missingId;
      }

      id = R.id.web_view;
      NestedScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed. The cast needs a ConstraintLayout root;
      // any other root type throws ClassCastException rather than giving the missing-view message.
      return new ActivityViewEmlBinding((ConstraintLayout) rootView, binding_appbar, attachements,
          bcc, bccValue, binding_bottomButtons, cc, ccValue, date, dateValue, from, fromValue,
          header, binding_loadingLayout, subject, subjectValue, to, toValue, webView);
    }
    // Only a break leads here, so id is the first absent view and getResourceName gives its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
