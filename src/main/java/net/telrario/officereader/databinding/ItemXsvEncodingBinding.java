/*
 * Wraps the item_xsv_encoding layout, whose only view is a CompatLineHeightTextView, so the
 * binding holds just that root. Both inflate overloads route to bind, which checks for null and
 * casts, with no child lookups.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;

public final class ItemXsvEncodingBinding implements ViewBinding {
  @NonNull
  public final CompatLineHeightTextView rootView;

  public ItemXsvEncodingBinding(@NonNull CompatLineHeightTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CompatLineHeightTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemXsvEncodingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemXsvEncodingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the text view is added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_xsv_encoding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemXsvEncodingBinding bind(@NonNull View rootView) {
    // Checks for a null root at runtime despite @NonNull; Assertions.fail receives the parameter
    // name as its message.
    if (rootView == null) {
      Assertions.fail("rootView");
      return null;
    }
    // The cast throws ClassCastException if the layout's root is any type other than
    // CompatLineHeightTextView.
    return new ItemXsvEncodingBinding((CompatLineHeightTextView) rootView);
  }
}
