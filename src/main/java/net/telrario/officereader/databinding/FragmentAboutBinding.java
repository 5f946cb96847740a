/*
 * Binds the fragment_about layout, whose root is a NestedScrollView, to one object with a typed
 * field for each labelled child: the icon, name, version and developer texts, section titles,
 * cards and row containers. The inflate overloads create the view tree and pass it to bind. bind
 * resolves each child by id in a fixed order and gives up at the first one it cannot find. The
 * scroll view is not looked up by id, because aboutScroll is simply the root cast to its type.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class FragmentAboutBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view handed to bind, so callers attach or remove the whole
   * screen through this reference.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final AppCompatImageView aboutAppIcon;

  @NonNull
  public final CompatLineHeightTextView aboutAppName;

  @NonNull
  public final MaterialTextView aboutAppSectionTitle;

  @NonNull
  public final CompatLineHeightTextView aboutDeveloper;

  @NonNull
  public final MaterialCardView aboutFamilyCard;

  @NonNull
  public final LinearLayout aboutFamilyRows;

  @NonNull
  public final MaterialTextView aboutFamilyTitle;

  @NonNull
  public final LinearLayout aboutPreferencesRows;

  /**
   * Always the same object as rootView. bind fills it from the root, not from an id lookup.
   */
  @NonNull
  public final NestedScrollView aboutScroll;

  @NonNull
  public final MaterialCardView aboutUpgradeCard;

  @NonNull
  public final LinearLayout aboutUpgradeRows;

  @NonNull
  public final CompatLineHeightTextView aboutVersion;

  @NonNull
  public final LinearLayout aboutViewerRows;

  @NonNull
  public final MaterialTextView aboutViewerSectionTitle;

  /**
   * Plain field assignment with no validation. Going through bind is what ensures every argument
   * came from the layout and none is null.
   */
  public FragmentAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatImageView aboutAppIcon, @NonNull CompatLineHeightTextView aboutAppName,
      @NonNull MaterialTextView aboutAppSectionTitle,
      @NonNull CompatLineHeightTextView aboutDeveloper,
      @NonNull MaterialCardView aboutFamilyCard, @NonNull LinearLayout aboutFamilyRows,
      @NonNull MaterialTextView aboutFamilyTitle,
      @NonNull LinearLayout aboutPreferencesRows, @NonNull NestedScrollView aboutScroll,
      @NonNull MaterialCardView aboutUpgradeCard, @NonNull LinearLayout aboutUpgradeRows,
      @NonNull CompatLineHeightTextView aboutVersion, @NonNull LinearLayout aboutViewerRows,
      @NonNull MaterialTextView aboutViewerSectionTitle) {
    this.rootView = rootView;
    this.aboutAppIcon = aboutAppIcon;
    this.aboutAppName = aboutAppName;
    this.aboutAppSectionTitle = aboutAppSectionTitle;
    this.aboutDeveloper = aboutDeveloper;
    this.aboutFamilyCard = aboutFamilyCard;
    this.aboutFamilyRows = aboutFamilyRows;
    this.aboutFamilyTitle = aboutFamilyTitle;
    this.aboutPreferencesRows = aboutPreferencesRows;
    this.aboutScroll = aboutScroll;
    this.aboutUpgradeCard = aboutUpgradeCard;
    this.aboutUpgradeRows = aboutUpgradeRows;
    this.aboutVersion = aboutVersion;
    this.aboutViewerRows = aboutViewerRows;
    this.aboutViewerSectionTitle = aboutViewerSectionTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate with no parent and no attaching. The resulting root has no layout params
   * from a container.
   */
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout params during inflation, because attachToRoot is false.
   * Attaching happens afterwards through addView, so passing attachToParent true with a null
   * parent would fail at that call.
   */
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Tracks the id of the latest lookup. If a lookup comes back null, this value is what the
    // failure path reports, not the name of the Java field.
    int id;
    missingId: {
      // Lookups run in the declared order of the fields, and the first missing view stops the
      // rest. For example, if both about_app_name and about_version are absent, only
      // about_app_name is reported.
      id = R.id.about_app_icon;
      AppCompatImageView aboutAppIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (aboutAppIcon == null) {
        break missingId;
      }

      id = R.id.about_app_name;
      CompatLineHeightTextView aboutAppName = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutAppName == null) {
        break missingId;
      }

      id = R.id.about_app_section_title;
      MaterialTextView aboutAppSectionTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutAppSectionTitle == null) {
        break missingId;
      }

      id = R.id.about_developer;
      CompatLineHeightTextView aboutDeveloper = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloper == null) {
        break missingId;
      }

      id = R.id.about_family_card;
      MaterialCardView aboutFamilyCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (aboutFamilyCard == null) {
        break missingId;
      }

      id = R.id.about_family_rows;
      LinearLayout aboutFamilyRows = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutFamilyRows == null) {
        break missingId;
      }

      id = R.id.about_family_title;
      MaterialTextView aboutFamilyTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutFamilyTitle == null) {
        break missingId;
      }

      id = R.id.about_preferences_rows;
      LinearLayout aboutPreferencesRows = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutPreferencesRows == null) {
        break missingId;
      }

      // Taken from the root, so no lookup or null check is needed. id keeps the value
      // about_preferences_rows until the next assignment.
      NestedScrollView aboutScroll = (NestedScrollView) rootView;

      // The following lookups find the upgrade card and the rows inside it separately, so each
      // must exist in the layout on its own.
      id = R.id.about_upgrade_card;
      MaterialCardView aboutUpgradeCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (aboutUpgradeCard == null) {
        break missingId;
      }

      id = R.id.about_upgrade_rows;
      LinearLayout aboutUpgradeRows = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutUpgradeRows == null) {
        break missingId;
      }

      id = R.id.about_version;
      CompatLineHeightTextView aboutVersion = (CompatLineHeightTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.about_viewer_rows;
      LinearLayout aboutViewerRows = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (aboutViewerRows == null) {
        break missingId;
      }

      id = R.id.about_viewer_section_title;
      MaterialTextView aboutViewerSectionTitle = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (aboutViewerSectionTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The root is passed both as rootView and,
      // through aboutScroll, as the scroll view.
      return new FragmentAboutBinding((NestedScrollView) rootView, aboutAppIcon, aboutAppName,
          aboutAppSectionTitle, aboutDeveloper, aboutFamilyCard, aboutFamilyRows,
          aboutFamilyTitle, aboutPreferencesRows, aboutScroll, aboutUpgradeCard, aboutUpgradeRows,
          aboutVersion, aboutViewerRows, aboutViewerSectionTitle);
    }
    // Reached only through a break. getResourceName gives package:id/entry text for the failed id.
    // After FlagLogger.fail, bind throws.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON
