/*
 * Binds the home layout to an object that exposes its ad container, divider, menu and
 * storage-button containers, tabs and a ViewPager2 held inside a NestedScrollableHost. Inflation
 * always goes through bind, which finds each of the eight children by id and builds the object
 * only if all are present. Unlike the other bindings here, no field aliases the root: every child
 * comes from its own lookup.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.NestedScrollableHost;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// CHECKSTYLE:OFF
public final class HomeBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the received view to LinearLayout, so the layout's root must
   * be a LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  /**
   * Typed as plain View because bind does no cast for it. Any view class with this id therefore
   * satisfies the binding.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout menuContainer;

  @NonNull
  public final MaterialButton openStoragesButton;

  @NonNull
  public final LinearLayout storageButtonContainer;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Found by id separately from viewPager. Both must exist, and the binding does not check whether
   * one contains the other.
   */
  @NonNull
  public final NestedScrollableHost viewPagerHost;

  /**
   * Assigns the references as passed. bind is the only path shown that checks each one was found.
   */
  public HomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout adContainer,
      @NonNull View divider, @NonNull RelativeLayout menuContainer,
      @NonNull MaterialButton openStoragesButton, @NonNull LinearLayout storageButtonContainer,
      @NonNull TabLayout tabs, @NonNull ViewPager2 viewPager,
      @NonNull NestedScrollableHost viewPagerHost) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.divider = divider;
    this.menuContainer = menuContainer;
    this.openStoragesButton = openStoragesButton;
    this.storageButtonContainer = storageButtonContainer;
    this.tabs = tabs;
    this.viewPager = viewPager;
    this.viewPagerHost = viewPagerHost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, then calls addView only when attachToParent is
   * true. A true flag therefore needs a non-null parent.
   */
  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, on a null result, the failure path can report which id was
    // being sought.
    int id;
    missingId: {
      id = R.id.ad_container;
      LinearLayout adContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast is applied, so only a missing view can stop binding at this step, never a type
      // mismatch.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.menu_container;
      RelativeLayout menuContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.open_storages_button;
      MaterialButton openStoragesButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (openStoragesButton == null) {
        break missingId;
      }

      id = R.id.storage_button_container;
      LinearLayout storageButtonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (storageButtonContainer == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_pager_host;
      NestedScrollableHost viewPagerHost = (NestedScrollableHost) ViewBindings.findChildViewById(rootView, id);
      if (viewPagerHost == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. The first missing id in the order
      // above is the one reported.
      return new HomeBinding((LinearLayout) rootView, adContainer, divider, menuContainer,
          openStoragesButton, storageButtonContainer, tabs, viewPager, viewPagerHost);
    }
    // Converts the failed id to package:id/entry text for FlagLogger.fail, and bind throws
    // afterwards.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.fail("Missing required view with ID: ".concat(missingId));
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
// CHECKSTYLE:ON
