package unnamed;

import android.view.MenuItem;
import android.view.View;

import java.util.Map;

/**
 * Records the checked state by item id in the host's map, then sets the toggle view to match;
 * always returns Unit.INSTANCE.
 */
public final class MenuItemCheckAction implements kotlin.jvm.functions.Function0 {
   public final ActionSheetFragment host;
   public final MenuItem item;
   public final View view;
   public final boolean checked;

   public MenuItemCheckAction(ActionSheetFragment context, MenuItem menuItem, boolean checked, View toggleView) {
      this.host = context;
      this.item = menuItem;
      this.checked = checked;
      this.view = toggleView;
   }

   @Override
   public final Object invoke() {
      Map checkStates = this.host.checkStates;
      Integer itemId = this.item.getItemId();
      boolean checked = this.checked;
      checkStates.put(itemId, checked);
      Boolean checkedValue = checked;
      ActionSheetFragment.setToggleState(this.view, checkedValue);
      return kotlin.Unit.INSTANCE;
   }
}
