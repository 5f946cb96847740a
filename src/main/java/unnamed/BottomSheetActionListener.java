/*
 * Connects an action sheet's lifecycle to a ViewTextActivity. Showing the sheet locks orientation
 * and adjusts its menu, selecting an enabled item records its id, and dismissal restores
 * orientation and then runs the recorded action.
 */
package unnamed;

import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.ui.activities.ViewTextActivity;

public final class BottomSheetActionListener implements ActionSheetCallback {
  /** The action selected within the sheet, dispatched after the sheet finishes dismissing. */
  public  int pendingAction;
  public final Object target;
  public BottomSheetActionListener(ReaderHost target, int pendingAction){
    Checks.require(target);
    this.target = target;
    this.pendingAction = pendingAction;
  }
  public BottomSheetActionListener(ViewTextActivity target)
  {
    super();
    this.target = target;
  }

  @Override
  public void onSheetShown(ActionSheetFragment sheet, Object obj3) {
    // Every callback casts target to ViewTextActivity, whichever constructor set it.
    final ViewTextActivity activity = (ViewTextActivity) target;
    // Lock the current orientation while the sheet is shown.
    OfficeDocumentJson.lockOrientation(activity);
    List menuItems;
    menuItems = sheet.getMenuItems();
    int defaultState = ViewTextActivity.DEFAULT_STATE;
    activity.updateMenuItems(menuItems);
    activity.hidePromotedTabletAction(sheet.getMenuItems());
  }

  @Override
  public void onSheetItemSelected(ActionSheetFragment sheet, MenuItem item, Object object3) {
        if (item.isEnabled()) {
          // Taps on disabled items keep any earlier choice, so only the latest enabled selection
          // is run.
          pendingAction = item.getItemId();
        }
  }

  @Override
  public void onSheetDismissed(ActionSheetFragment sheet, Object obj3, int foo) {
    ViewTextActivity activity = (ViewTextActivity) target;
    activity.restoreReadingOrientationPolicy();
    int action = pendingAction;
    // The action is cleared before it is dispatched, so a later dismissal cannot replay it. A
    // value of 0 means nothing was chosen.
    pendingAction = 0;
    if (action != 0 && activity.isReadyForDisplayOptions()) {
      activity.handleMenuAction(action);
    }
  }
}
