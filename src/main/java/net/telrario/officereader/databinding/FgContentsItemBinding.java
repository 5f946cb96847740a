/*
 * Binds one plain contents row: a ConstraintLayout root with a name text and a page-number text.
 * These are the same two ids the bookmark row uses, without its divider and popup button. inflate
 * produces the view unattached and passes it to bind, which throws naming the missing id if either
 * text view cannot be found.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.common.views.CustomCompatTextView;
import net.telrario.officereader.R;

public final class FgContentsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomCompatTextView fgContentsItemName;

  @NonNull
  public final CustomCompatTextView fgContentsItemPageNumber;

  private FgContentsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomCompatTextView fgContentsItemName,
      @NonNull CustomCompatTextView fgContentsItemPageNumber) {
    this.rootView = rootView;
    this.fgContentsItemName = fgContentsItemName;
    this.fgContentsItemPageNumber = fgContentsItemPageNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FgContentsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FgContentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_contents_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FgContentsItemBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the text view that was not found.
    missingId: {
      id = R.id.fg_contents_item_name;
      CustomCompatTextView fgContentsItemName = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemName == null) {
        break missingId;
      }

      id = R.id.fg_contents_item_page_number;
      CustomCompatTextView fgContentsItemPageNumber = ViewBindings.findChildViewById(rootView, id);
      if (fgContentsItemPageNumber == null) {
        break missingId;
      }

      // The root is cast, so a layout topped by anything but a ConstraintLayout throws
      // ClassCastException.
      return new FgContentsItemBinding((ConstraintLayout) rootView, fgContentsItemName,
          fgContentsItemPageNumber);
    }
    // The resource name, not the raw integer, goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
