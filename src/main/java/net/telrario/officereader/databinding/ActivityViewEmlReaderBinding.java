/*
 * Holds typed references to every view of the activity_view_eml_reader layout: an appbar, label
 * and value text pairs for from, to, cc, bcc, date and subject, an attachment image, a web view, a
 * loading overlay and a footer. Callers get an instance either from inflate, which builds the
 * layout and hands its root to bind, or by passing an already inflated root straight to bind. bind
 * looks up the nineteen children by ID in a fixed order and wraps the three included layouts in
 * their own binding classes. It constructs the object only when every child is found, so all
 * fields are final and non-null afterwards.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

import unnamed.Assertions;

public final class ActivityViewEmlReaderBinding implements ViewBinding {
  /**
   * The layout's top view, cast to ConstraintLayout in bind; getRoot hands back this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Binding for the included appbar layout, built from the view found under R.id.appbar rather
   * than holding that raw view.
   */
  @NonNull
  public final CmAppbarViewerBinding appbar;

  @NonNull
  public final ShapedImageView attachements;

  @NonNull
  public final AppCompatTextView bcc;

  @NonNull
  public final AppCompatTextView bccValue;

  /**
   * Uses FooterViewMarkdownBinding, the same footer class the FB2, HTML and notebook bindings here
   * use.
   */
  @NonNull
  public final FooterViewMarkdownBinding bottomButtons;

  @NonNull
  public final AppCompatTextView cc;

  @NonNull
  public final AppCompatTextView ccValue;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final AppCompatTextView dateValue;

  /**
   * A container checked like any other child; because every lookup starts from rootView, views
   * nested inside it are found without going through this reference.
   */
  @NonNull
  public final LinearLayout emailTopChrome;

  @NonNull
  public final AppCompatTextView from;

  @NonNull
  public final AppCompatTextView fromValue;

  @NonNull
  public final ConstraintLayout header;

  /**
   * Binding over the included loading layout; its inner views are reached through this object, not
   * through fields of this class.
   */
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
   * Only stores references and does no lookups or checks, so code that builds an instance directly
   * must pass the views in exactly this parameter order.
   */
  public ActivityViewEmlReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CmAppbarViewerBinding appbar, @NonNull ShapedImageView attachements,
      @NonNull AppCompatTextView bcc, @NonNull AppCompatTextView bccValue,
      @NonNull FooterViewMarkdownBinding bottomButtons, @NonNull AppCompatTextView cc,
      @NonNull AppCompatTextView ccValue, @NonNull AppCompatTextView date,
      @NonNull AppCompatTextView dateValue, @NonNull LinearLayout emailTopChrome,
      @NonNull AppCompatTextView from, @NonNull AppCompatTextView fromValue,
      @NonNull ConstraintLayout header, @NonNull CmLoadingViewBinding loadingLayout,
      @NonNull AppCompatTextView subject, @NonNull AppCompatTextView subjectValue,
      @NonNull AppCompatTextView to, @NonNull AppCompatTextView toValue,
      @NonNull NestedScrollWebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.attachements = attachements;
    this.bcc = bcc;
    this.bccValue = bccValue;
    this.bottomButtons = bottomButtons;
    this.cc = cc;
    this.ccValue = ccValue;
    this.date = date;
    this.dateValue = dateValue;
    this.emailTopChrome = emailTopChrome;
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
    return rootView;
  }

  @NonNull
  public static ActivityViewEmlReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere; the caller must place it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViewEmlReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than the
    // parent; parent only supplies layout params here, and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_view_eml_reader, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViewEmlReaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its ID.
    int id;
    // Labeled block: each failed lookup breaks to the code after the block while id still holds
    // the ID that was not found. Example: if bcc_value is absent but appbar, attachements and bcc
    // exist, id equals R.id.bcc_value at the break, that name is reported, and no later ID is
    // searched.
    missingId: {
      id = R.id.appbar;
      // findChildViewById searches beneath rootView; the result is cast to the variable's declared
      // type, so a child of another class throws ClassCastException rather than yielding null.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Included layouts are bound right after their view is found, so the nested bind runs before
      // any of the remaining IDs here are checked.
      CmAppbarViewerBinding binding_appbar = CmAppbarViewerBinding.bind(appbar);

      id = R.id.attachements;
      ShapedImageView attachements = ViewBindings.findChildViewById(rootView, id);
      if (attachements == null) {
        break missingId;
      }

      id = R.id.bcc;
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
      FooterViewMarkdownBinding binding_bottomButtons = FooterViewMarkdownBinding.bind(bottomButtons);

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

      id = R.id.email_top_chrome;
      LinearLayout emailTopChrome = ViewBindings.findChildViewById(rootView, id);
      if (emailTopChrome == null) {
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

      // The cast assumes the layout's top element is a ConstraintLayout; any other root class
      // throws here, after all children were already found.
      return new ActivityViewEmlReaderBinding((ConstraintLayout) rootView, binding_appbar,
          attachements, bcc, bccValue, binding_bottomButtons, cc, ccValue, date, dateValue,
          emailTopChrome, from, fromValue, header, binding_loadingLayout, subject, subjectValue, to,
          toValue, webView);
    }
    // getResourceName turns the numeric ID into its full resource name so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    Assertions.fail("Missing required view with ID: ".concat(missingId));
    // Reached only if Assertions.fail returns normally, in which case the caller receives null.
    return null;
  }
}
