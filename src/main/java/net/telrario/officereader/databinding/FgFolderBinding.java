/*
 * Binds the fg_folder layout to typed references: a FrameLayout root with an image view, a
 * RecyclerView and a SwipeRefreshLayout. inflate builds the tree and passes its root to bind. bind
 * resolves the three children by id in a fixed order and throws, naming the first one that is
 * absent. It only reaches the private constructor once every lookup has returned a view.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.telrario.officereader.R;

@SuppressWarnings("ALL")
public final class FgFolderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView folderEmptyView;

  @NonNull
  public final RecyclerView folderRecyclerview;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FgFolderBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView folderEmptyView,
      @NonNull RecyclerView folderRecyclerview, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.folderEmptyView = folderEmptyView;
    this.folderRecyclerview = folderRecyclerview;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes from XML are not turned into layout
   * parameters; they apply only once a container is involved.
   */
  @NonNull
  public static FgFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is not allowed to attach, so it returns the fg_folder root instead of parent, and
   * that root is what bind must receive. When attachToParent is true, parent must be non-null for
   * addView.
   */
  @SuppressWarnings("InlinedApi")
  @NonNull
  public static FgFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fg_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressWarnings("ReassignedVariable")
  @NonNull
  public static FgFolderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in the order written, so when several views are absent only the first is
    // reported. For example, with folder_recyclerview and swipe_refresh_layout both missing, id
    // stops at R.id.folder_recyclerview and the message names that one.
    missingId: {
      id = R.id.folder_empty_view;
      AppCompatImageView folderEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (folderEmptyView == null) {
        break missingId;
      }

      id = R.id.folder_recyclerview;
      RecyclerView folderRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (folderRecyclerview == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // All three children were found; the cast still requires the fg_folder root to be a
      // FrameLayout.
      return new FgFolderBinding((FrameLayout) rootView, folderEmptyView, folderRecyclerview,
          swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
