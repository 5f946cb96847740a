/*
 * Wraps the item_convert_format layout, whose single view is a ConvertFormatCard, so the binding
 * holds only the root. Both inflate overloads route to bind, which checks for null and casts;
 * there are no children to look up.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.ConvertFormatCard;

import unnamed.Assertions;
import androidx.viewbinding.ViewBinding;

public final class ItemConvertFormatBinding implements ViewBinding {
  @NonNull
  public final ConvertFormatCard rootView;

  public ItemConvertFormatBinding(@NonNull ConvertFormatCard rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConvertFormatCard getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConvertFormatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConvertFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the card is added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_convert_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConvertFormatBinding bind(@NonNull View rootView) {
    // Checks for a null root at runtime despite @NonNull; Assertions.fail receives the parameter
    // name as its message.
    if (rootView == null) {
      Assertions.fail("rootView");
      return null;
    }
    // The cast throws ClassCastException if the layout's root is any type other than
    // ConvertFormatCard.
    return new ItemConvertFormatBinding((ConvertFormatCard) rootView);
  }
}
