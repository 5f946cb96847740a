/*
 * Wraps the main toolbar icon layout, whose root is itself an AppCompatImageView, so no child
 * lookup is needed. bind casts the root once and stores that one view as both rootView and
 * aboutButton.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class MainToolbarIconBinding implements ViewBinding {
  @NonNull
  public final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView aboutButton;

  public MainToolbarIconBinding(@NonNull AppCompatImageView rootView,
                                 @NonNull AppCompatImageView aboutButton) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_toolbar_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarIconBinding bind(@NonNull View rootView) {
    // A null root is reported under the name rootView and yields null instead of a binding.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }
    // The about button is the root view itself; a root of any other class throws
    // ClassCastException here.
    AppCompatImageView aboutButton = (AppCompatImageView) rootView;

    return new MainToolbarIconBinding((AppCompatImageView) rootView, aboutButton);
  }
}
