/*
 * Binds the about_row layout by looking up arrow, icon, state stub, subtitle and title by id
 * through mt9.b, in that order, and storing them with the root LinearLayout. inflate inflates
 * detached, attaches only when asked and then calls bind. The first lookup that returns null
 * breaks out of the labeled block with id naming that view; its resource name is reported and
 * NullPointerException is thrown.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AboutRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView aboutRowArrow;

  @NonNull
  public final AppCompatImageView aboutRowIcon;

  /**
   * Held as a ViewStub; once the stub is inflated it is replaced in the hierarchy, and the view it
   * produces is not stored in this binding.
   */
  @NonNull
  public final ViewStub aboutRowStateStub;

  @NonNull
  public final CompatLineHeightTextView aboutRowSubtitle;

  @NonNull
  public final CompatLineHeightTextView aboutRowTitle;

  public AboutRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView aboutRowArrow, @NonNull AppCompatImageView aboutRowIcon,
      @NonNull ViewStub aboutRowStateStub, @NonNull CompatLineHeightTextView aboutRowSubtitle,
      @NonNull CompatLineHeightTextView aboutRowTitle) {
    this.rootView = rootView;
    this.aboutRowArrow = aboutRowArrow;
    this.aboutRowIcon = aboutRowIcon;
    this.aboutRowStateStub = aboutRowStateStub;
    this.aboutRowSubtitle = aboutRowSubtitle;
    this.aboutRowTitle = aboutRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached, with addView done by hand, so bind receives the layout root; a
    // true attach flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.about_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutRowBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that, after a break, it identifies the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.about_row_arrow;
      AppCompatImageView aboutRowArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (aboutRowArrow == null) {
        break missingId;
      }

      id = R.id.about_row_icon;
      AppCompatImageView aboutRowIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (aboutRowIcon == null) {
        break missingId;
      }

      id = R.id.about_row_state_stub;
      // Cast to ViewStub; any other view type under this id throws ClassCastException rather than
      // being reported as missing.
      ViewStub aboutRowStateStub = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (aboutRowStateStub == null) {
        break missingId;
      }

      id = R.id.about_row_subtitle;
      CompatLineHeightTextView aboutRowSubtitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutRowSubtitle == null) {
        break missingId;
      }

      id = R.id.about_row_title;
      CompatLineHeightTextView aboutRowTitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutRowTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of a type other than LinearLayout throws
      // here after all five lookups succeed.
      return new AboutRowBinding((LinearLayout) rootView, aboutRowArrow, aboutRowIcon,
          aboutRowStateStub, aboutRowSubtitle, aboutRowTitle);
    }
    // If about_row_subtitle is absent, id still holds R.id.about_row_subtitle, and the report
    // names it in the form package:id/about_row_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    // Throws rather than returning null, which @NonNull forbids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
