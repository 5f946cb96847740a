package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabHolder {
  public int position;

  public Drawable icon;
  public CharSequence text;

  public String tag;

  public View customView;

  public TabLayout parent;

  public TabLayout.TabView view;

  public void updateView() {
    // The real tab behind the view redraws itself, and its layout too where the gravity or mode
    // needs it.
    TabLayout.Tab tab = view == null ? null : view.getTab();
    if (tab != null) {
      tab.setText(text).setIcon(icon).setTag(tag);
    }
  }

  public void setIconResource(int iconResourceId) {
    if (parent == null) {
      ErrorReporter2.reportUsageError("Tab not attached to a TabLayout");
      return;
    }
    icon = ResourceUtils3.getDrawable(parent.getContext(), iconResourceId);
    updateView();
  }
}
