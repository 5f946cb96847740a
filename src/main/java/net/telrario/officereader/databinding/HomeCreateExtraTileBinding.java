/*
 * Binds a layout whose root is a single Chip. The binding has no child fields, so bind only checks
 * the root and casts it.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

// CHECKSTYLE:OFF
public final class HomeCreateExtraTileBinding implements ViewBinding {
  /**
   * The whole layout is this one Chip. Callers style it or set listeners through this field.
   */
  @NonNull
  public final Chip rootView;

  public HomeCreateExtraTileBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCreateExtraTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeCreateExtraTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_create_extra_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeCreateExtraTileBinding bind(@NonNull View rootView) {
    // The only check bind makes, since no children are looked up. A null root is reported through
    // FlagLogger.fail and null is returned.
    if (rootView == null) {
      FlagLogger.fail("rootView");
      return null;
    }

    // The cast requires the layout root to be a Chip.
    return new HomeCreateExtraTileBinding((Chip) rootView);
  }
}
// CHECKSTYLE:ON
