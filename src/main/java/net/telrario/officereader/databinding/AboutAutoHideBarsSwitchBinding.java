/*
 * Binds the about_auto_hide_bars_switch layout, whose root view is itself the
 * AboutMenuVisibilitySwitch, so both fields point to the same object. inflate always inflates
 * detached, adds the view to the parent only on request, then calls bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.AboutMenuVisibilitySwitch;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class AboutAutoHideBarsSwitchBinding implements ViewBinding {
  @NonNull
  public final AboutMenuVisibilitySwitch rootView;

  @NonNull
  public final AboutMenuVisibilitySwitch aboutAutoHideBarsSwitch;

  public AboutAutoHideBarsSwitchBinding(@NonNull AboutMenuVisibilitySwitch rootView,
      @NonNull AboutMenuVisibilitySwitch aboutAutoHideBarsSwitch) {
    this.rootView = rootView;
    this.aboutAutoHideBarsSwitch = aboutAutoHideBarsSwitch;
  }

  @Override
  @NonNull
  public AboutMenuVisibilitySwitch getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutAutoHideBarsSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutAutoHideBarsSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding manually keeps the returned root as the inflated view
    // rather than the parent; passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.about_auto_hide_bars_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutAutoHideBarsSwitchBinding bind(@NonNull View rootView) {
    // A null root is reported and null is returned despite the @NonNull annotation, so callers
    // that rely on the annotation get no binding.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }
    // The cast throws ClassCastException if the layout's root is not an AboutMenuVisibilitySwitch.
    return new AboutAutoHideBarsSwitchBinding((AboutMenuVisibilitySwitch) rootView,
        (AboutMenuVisibilitySwitch) rootView);
  }
}
