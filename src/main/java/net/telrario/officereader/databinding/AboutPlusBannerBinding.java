/*
 * Binds the about_plus_banner layout by looking up nine child views by id, in a fixed order,
 * through mt9.b. Each result is cast to its widget type and stored, together with the root
 * LinearLayout, in final fields. inflate inflates detached, attaches only on request and then
 * calls bind. A failed lookup leaves the labeled block with id still naming that view; the code
 * after the block reports its resource name and throws NullPointerException instead of returning
 * a binding.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.AboutPlusBenefitsLayout;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AboutPlusBannerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CompatLineHeightTextView aboutBannerAction;

  @NonNull
  public final LinearLayout aboutBannerActionContainer;

  @NonNull
  public final AppCompatImageView aboutBannerArrow;

  @NonNull
  public final CompatLineHeightTextView aboutBannerBenefitCoffee;

  @NonNull
  public final CompatLineHeightTextView aboutBannerBenefitPremium;

  @NonNull
  public final LinearLayout aboutBannerBenefits;

  @NonNull
  public final AboutPlusBenefitsLayout aboutBannerContent;

  @NonNull
  public final AppCompatImageView aboutBannerEmblem;

  @NonNull
  public final CompatLineHeightTextView aboutBannerTitle;

  /**
   * Not looked up by id: bind fills it with the root view itself.
   */
  @NonNull
  public final LinearLayout aboutUpgrade;

  public AboutPlusBannerBinding(@NonNull LinearLayout rootView,
      @NonNull CompatLineHeightTextView aboutBannerAction,
      @NonNull LinearLayout aboutBannerActionContainer,
      @NonNull AppCompatImageView aboutBannerArrow,
      @NonNull CompatLineHeightTextView aboutBannerBenefitCoffee,
      @NonNull CompatLineHeightTextView aboutBannerBenefitPremium,
      @NonNull LinearLayout aboutBannerBenefits, @NonNull AboutPlusBenefitsLayout aboutBannerContent,
      @NonNull AppCompatImageView aboutBannerEmblem,
      @NonNull CompatLineHeightTextView aboutBannerTitle, @NonNull LinearLayout aboutUpgrade) {
    this.rootView = rootView;
    this.aboutBannerAction = aboutBannerAction;
    this.aboutBannerActionContainer = aboutBannerActionContainer;
    this.aboutBannerArrow = aboutBannerArrow;
    this.aboutBannerBenefitCoffee = aboutBannerBenefitCoffee;
    this.aboutBannerBenefitPremium = aboutBannerBenefitPremium;
    this.aboutBannerBenefits = aboutBannerBenefits;
    this.aboutBannerContent = aboutBannerContent;
    this.aboutBannerEmblem = aboutBannerEmblem;
    this.aboutBannerTitle = aboutBannerTitle;
    this.aboutUpgrade = aboutUpgrade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutPlusBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutPlusBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; attachToParent true with
    // a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.about_plus_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutPlusBannerBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it holds the id of the lookup that just
    // failed.
    int id;
    // The block ends only by return or break, so the report code after it runs only when some
    // lookup returned null.
    missingId: {
      id = R.id.about_banner_action;
      // The lookup's result is cast straight to the expected type; a view of another type under
      // this id throws ClassCastException instead of reaching the missing-id report.
      CompatLineHeightTextView aboutBannerAction = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerAction == null) {
        break missingId;
      }

      id = R.id.about_banner_action_container;
      LinearLayout aboutBannerActionContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerActionContainer == null) {
        break missingId;
      }

      id = R.id.about_banner_arrow;
      AppCompatImageView aboutBannerArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerArrow == null) {
        break missingId;
      }

      // Lookups stop at the first null, so a failure here means the action, container and arrow
      // were found but the remaining views were never checked.
      id = R.id.about_banner_benefit_coffee;
      CompatLineHeightTextView aboutBannerBenefitCoffee = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerBenefitCoffee == null) {
        break missingId;
      }

      id = R.id.about_banner_benefit_premium;
      CompatLineHeightTextView aboutBannerBenefitPremium = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerBenefitPremium == null) {
        break missingId;
      }

      id = R.id.about_banner_benefits;
      LinearLayout aboutBannerBenefits = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerBenefits == null) {
        break missingId;
      }

      id = R.id.about_banner_content;
      AboutPlusBenefitsLayout aboutBannerContent = (AboutPlusBenefitsLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerContent == null) {
        break missingId;
      }

      id = R.id.about_banner_emblem;
      AppCompatImageView aboutBannerEmblem = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerEmblem == null) {
        break missingId;
      }

      id = R.id.about_banner_title;
      CompatLineHeightTextView aboutBannerTitle = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutBannerTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the layout's root must be a LinearLayout or this line
      // throws ClassCastException.
      LinearLayout aboutUpgrade = (LinearLayout) rootView;

      return new AboutPlusBannerBinding((LinearLayout) rootView, aboutBannerAction,
          aboutBannerActionContainer, aboutBannerArrow, aboutBannerBenefitCoffee,
          aboutBannerBenefitPremium, aboutBannerBenefits, aboutBannerContent, aboutBannerEmblem,
          aboutBannerTitle, aboutUpgrade);
    }
    // With a null result for about_banner_arrow, id still equals R.id.about_banner_arrow and
    // getResourceName gives a name of the form package:id/about_banner_arrow for the report.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: ".concat(missingId));
    // Throws instead of returning null, so callers never receive a missing binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
