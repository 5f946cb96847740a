/*
 * Binds the large text section actions layout: a jump MaterialButton and next and previous image
 * buttons under a LinearLayout root. inflate builds R.layout.large_text_section_actions,
 * optionally adds it to a parent, and passes the root to bind. bind finds the three children by
 * id, in the order jump, next, previous. If one is missing, it reports that id's resource name and
 * throws.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LargeTextSectionActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton largeEditJump;

  @NonNull
  public final AppCompatImageButton largeEditNext;

  @NonNull
  public final AppCompatImageButton largeEditPrevious;

  public LargeTextSectionActionsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton largeEditJump, @NonNull AppCompatImageButton largeEditNext,
      @NonNull AppCompatImageButton largeEditPrevious) {
    this.rootView = rootView;
    this.largeEditJump = largeEditJump;
    this.largeEditNext = largeEditNext;
    this.largeEditPrevious = largeEditPrevious;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LargeTextSectionActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LargeTextSectionActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below instead of by the inflater; when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.large_text_section_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LargeTextSectionActionsBinding bind(@NonNull View rootView) {
    // Keeps the id that was tried last, so the report names the first missing view.
    int id;
    missingId: {
      id = R.id.large_edit_jump;
      MaterialButton largeEditJump = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (largeEditJump == null) {
        break missingId;
      }

      id = R.id.large_edit_next;
      AppCompatImageButton largeEditNext = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (largeEditNext == null) {
        break missingId;
      }

      id = R.id.large_edit_previous;
      AppCompatImageButton largeEditPrevious = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (largeEditPrevious == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children have been found.
      return new LargeTextSectionActionsBinding((LinearLayout) rootView, largeEditJump,
          largeEditNext, largeEditPrevious);
    }
    // Reached only through a break; the exception means no binding was built.
    String missingId = rootView.getResources().getResourceName(id);
    FlagLogger.report("Missing required view with ID: " + missingId);
    throw new NullPointerException("Missing required view with ID: " + missingId);
  }
}
