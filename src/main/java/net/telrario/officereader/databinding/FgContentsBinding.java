/*
 * Binds the contents layout: a RelativeLayout root with an empty-state image and a RecyclerView.
 * inflate builds the view unattached and hands it to bind, which must find both children by id or
 * throw naming the absent one.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.officereader.R;

public final class FgContentsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView emptyView;

  @NonNull
  public final RecyclerView recyclerview;

  private FgContentsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView emptyView, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FgContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FgContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so the parent only supplies layout params; the view is
    // added below only on request.
    View root = inflater.inflate(R.layout.fg_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FgContentsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, with id naming
    // the view it sought.
    missingId: {
      id = R.id.empty_view;
      AppCompatImageView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // Both children were found; the root is cast, so any other root type throws
      // ClassCastException.
      return new FgContentsBinding((RelativeLayout) rootView, emptyView, recyclerview);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
