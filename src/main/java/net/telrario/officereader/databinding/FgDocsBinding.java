/*
 * Binds the fg_docs layout to typed references: a RelativeLayout root holding an image view, a
 * RecyclerView and a SwipeRefreshLayout. The inflate overloads build the view tree and hand its
 * root to bind. bind looks up each child by id and throws, naming the missing id, if any child is
 * absent. The constructor is private and only bind calls it, after all three lookups succeed, so a
 * binding never holds a null child.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgDocsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView emptyView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FgDocsBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView emptyView,
      @NonNull RecyclerView recyclerview, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerview = recyclerview;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout parameters from, so the root's
   * layout_ attributes from the XML are dropped until the caller adds it to a container.
   */
  @NonNull
  public static FgDocsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so it returns the inflated root rather than parent, and
   * bind needs that root. parent, when given, still supplies layout parameters. Attaching
   * afterwards with addView gives the same result. If attachToParent is true, parent must not be
   * null.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgDocsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_docs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgDocsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block to the throw below. For example, if recyclerview
    // is absent, id still equals R.id.recyclerview, the swipe_refresh_layout lookup never runs,
    // and the message names recyclerview.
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

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast requires the fg_docs root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FgDocsBinding((RelativeLayout) rootView, emptyView, recyclerview,
          swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
