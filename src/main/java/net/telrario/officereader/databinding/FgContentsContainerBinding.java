/*
 * Binds the tabbed contents container: a LinearLayout root with a TabLayout and a ViewPager.
 * inflate creates the view without attaching, adds it to the parent if asked, then calls bind.
 * bind must find both children by id, otherwise it throws with the absent id's name.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.telrario.officereader.R;

public final class FgContentsContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout contentTab;

  @NonNull
  public final ViewPager contentViewpager;

  /**
   * Stores both children as given; only bind calls this, after checking that neither is null.
   */
  private FgContentsContainerBinding(@NonNull LinearLayout rootView, @NonNull TabLayout contentTab,
      @NonNull ViewPager contentViewpager) {
    this.rootView = rootView;
    this.contentTab = contentTab;
    this.contentViewpager = contentViewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FgContentsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FgContentsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent contributes layout params only; a true attachToParent needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fg_contents_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FgContentsContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_tab;
      TabLayout contentTab = ViewBindings.findChildViewById(rootView, id);
      if (contentTab == null) {
        break missingId;
      }

      id = R.id.content_viewpager;
      ViewPager contentViewpager = ViewBindings.findChildViewById(rootView, id);
      if (contentViewpager == null) {
        break missingId;
      }

      // The root is cast, so any root other than a LinearLayout throws ClassCastException here.
      return new FgContentsContainerBinding((LinearLayout) rootView, contentTab, contentViewpager);
    }
    // id holds the lookup that broke out, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
