/*
 * Binds the fg_thumbnails layout, a LinearLayout root, to a RecyclerView and a text view. The
 * inflate overloads create the tree and pass its root to bind. bind finds both children by id, or
 * throws with the name of the first one missing. The private constructor runs only after both
 * lookups succeed.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgThumbnailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final AppCompatTextView titleView;

  private FgThumbnailsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerview,
      @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_ attributes are not applied at inflation time.
   */
  @NonNull
  public static FgThumbnailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Not attaching in the inflater keeps its return value as the fg_thumbnails root, which bind
   * casts. If attachToParent is true, parent must be non-null for addView.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgThumbnailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_thumbnails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgThumbnailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // R.id.recyclerview is a single app-wide id, and the fg_docs layout uses it too. The search is
    // limited to this rootView's subtree, so only this layout's RecyclerView can match.
    missingId: {
      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // Reached only if recyclerview was found; if title_view is missing, id now holds
      // R.id.title_view and the exception names it.
      id = R.id.title_view;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException.
      return new FgThumbnailsBinding((LinearLayout) rootView, recyclerview, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
