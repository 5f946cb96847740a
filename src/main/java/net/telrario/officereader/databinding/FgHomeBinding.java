/*
 * Binds the fg_home layout, a ConstraintLayout, to nine typed child views: image views, linear and
 * relative layouts, a plain divider view, a TabLayout and a ViewPager. inflate builds the tree and
 * attaches it to a parent only through addView, then passes the root to bind. bind looks the
 * children up one by one in a fixed order. It either returns a binding with all nine references
 * set or throws a NullPointerException naming the first id not found. The binding holds references
 * only; it sets no listeners and keeps no other state.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.telrario.common.views.ShapedImageView;
import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapedImageView aboutButton;

  @NonNull
  public final LinearLayout adContainer;

  /**
   * Typed as a plain View, so whatever class the layout uses for divider satisfies the lookup;
   * only its presence is checked.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout menuContainer;

  @NonNull
  public final ShapedImageView openExternalStorageButton;

  @NonNull
  public final ShapedImageView openInternalStorageButton;

  @NonNull
  public final LinearLayout storageButtonContainer;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private FgHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ShapedImageView aboutButton,
      @NonNull LinearLayout adContainer, @NonNull View divider,
      @NonNull RelativeLayout menuContainer,
      @NonNull ShapedImageView openExternalStorageButton,
      @NonNull ShapedImageView openInternalStorageButton,
      @NonNull LinearLayout storageButtonContainer, @NonNull TabLayout tabs,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
    this.adContainer = adContainer;
    this.divider = divider;
    this.menuContainer = menuContainer;
    this.openExternalStorageButton = openExternalStorageButton;
    this.openInternalStorageButton = openInternalStorageButton;
    this.storageButtonContainer = storageButtonContainer;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout_ attributes on the fg_home root take effect only once the
   * caller places it in a container.
   */
  @NonNull
  public static FgHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater does not attach, so inflate gets back the ConstraintLayout root rather than
   * parent, which bind requires. A non-null parent still shapes the root's layout parameters.
   * attachToParent true needs parent to be non-null.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgHomeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The nine lookups form a chain: each must succeed before the next runs. For example, if tabs
    // is absent, the first six views have been found, id holds R.id.tabs, view_pager is never
    // searched, and the exception names tabs.
    missingId: {
      id = R.id.about_button;
      ShapedImageView aboutButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutButton == null) {
        break missingId;
      }

      id = R.id.ad_container;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      // findChildViewById searches the descendants of rootView, not rootView itself, so each id
      // must sit below the root, at any depth.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.menu_container;
      RelativeLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.open_external_storage_button;
      ShapedImageView openExternalStorageButton = ViewBindings.findChildViewById(rootView, id);
      if (openExternalStorageButton == null) {
        break missingId;
      }

      id = R.id.open_internal_storage_button;
      ShapedImageView openInternalStorageButton = ViewBindings.findChildViewById(rootView, id);
      if (openInternalStorageButton == null) {
        break missingId;
      }

      id = R.id.storage_button_container;
      LinearLayout storageButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (storageButtonContainer == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All nine references are non-null here; the root must be a ConstraintLayout for the cast to
      // succeed.
      return new FgHomeBinding((ConstraintLayout) rootView, aboutButton, adContainer, divider,
          menuContainer, openExternalStorageButton, openInternalStorageButton,
          storageButtonContainer, tabs, viewPager);
    }
    // Reached only through a break, so id is the one lookup that returned null; getResourceName
    // turns it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
