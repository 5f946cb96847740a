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

  public TabItemView view;

  public void updateView() {
    if (view != null) {
      view.update();
    }
  }

  public void setIconResource(int iconResourceId) {
    if (parent == null) {
      ErrorReporter2.reportUsageError("Tab not attached to a TabLayout");
      return;
    }
    icon = ResourceUtils3.getDrawable(parent.getContext(), iconResourceId);
    if (parent.A == 1 || parent.D == 2) {
      parent.o(true);
    }
    updateView();
  }
}
