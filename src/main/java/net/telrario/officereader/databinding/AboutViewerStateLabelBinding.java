/*
 * Binds the about_viewer_state_label layout, whose root is itself the text view, so both fields
 * refer to one CompatLineHeightTextView. inflate inflates detached, attaches when asked and calls
 * bind.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class AboutViewerStateLabelBinding implements ViewBinding {
  @NonNull
  public final CompatLineHeightTextView rootView;

  @NonNull
  public final CompatLineHeightTextView aboutAutoHideBarsState;

  public AboutViewerStateLabelBinding(@NonNull CompatLineHeightTextView rootView,
      @NonNull CompatLineHeightTextView aboutAutoHideBarsState) {
    this.rootView = rootView;
    this.aboutAutoHideBarsState = aboutAutoHideBarsState;
  }

  @Override
  @NonNull
  public CompatLineHeightTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutViewerStateLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutViewerStateLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding to the parent by hand keeps the inflated label as the returned root; a true flag with
    // a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.about_viewer_state_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutViewerStateLabelBinding bind(@NonNull View rootView) {
    // A null root is reported and null returned even though the method is annotated @NonNull.
    if (rootView == null) {
      FlagLogger.report("rootView");
      return null;
    }
    // Both casts throw ClassCastException if the layout's root is not a CompatLineHeightTextView.
    return new AboutViewerStateLabelBinding((CompatLineHeightTextView) rootView,
        (CompatLineHeightTextView) rootView);
  }
}
