/*
 * Runs one BaseViewerActivity operation chosen by the action byte given at construction. Most
 * codes forward to a single activity method. Code 3 picks a follow-up from the interstitial ad
 * state. Code 4 re-syncs an open action sheet with the tablet footer's menu items.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.R;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class ViewerActionRunnable implements Runnable {

    public final byte action;
    public final BaseViewerActivity activity;

    public ViewerActionRunnable(BaseViewerActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        byte action = this.action;
        BaseViewerActivity baseViewerActivity = activity;
        // Codes 0 to 10 each have a case; every other byte value, negatives included, falls to
        // askPermission.
        switch (action) {
            case 0:
                baseViewerActivity.refreshReadingThemeFromApp();
                return;
            case 1:
                // Starts the activity's permission launcher for the local-network permission with
                // a null second argument.
                baseViewerActivity.permissionLauncher.launch("android.permission.ACCESS_LOCAL_NETWORK", null);
                return;
            case 2:
                baseViewerActivity.onViewerContentReady();
                return;
            case 3:
                // Unless all four conditions hold, case 3 does nothing: no ad, no error and no
                // change to adState.
                if (baseViewerActivity.resumed && baseViewerActivity.pendingInterstitial && !baseViewerActivity.isFinishing() && !baseViewerActivity.isDestroyed()) {
                    // The state is read once and checked against each value in turn, so at most
                    // one branch runs; any other state leaves adState unchanged.
                    AdmobHelper.InterstitialAdState interstitialAdState = AdmobHelper.getInterstitialAdState();
                    // READY alone is not enough; if isInterstitialAdReady returns false, no later
                    // check matches READY and the case returns without acting.
                    if (interstitialAdState == AdmobHelper.InterstitialAdState.READY && AdmobHelper.isInterstitialAdReady()) {
                        baseViewerActivity.adState = BaseViewerActivity.ViewerAdState.READY;
                        baseViewerActivity.showInterstitialForDialog(baseViewerActivity.pendingDialog);
                        return;
                    }
                    if (interstitialAdState == AdmobHelper.InterstitialAdState.FAILED) {
                        baseViewerActivity.adState = BaseViewerActivity.ViewerAdState.FAILED;
                        baseViewerActivity.showPendingDialogError();
                        return;
                    }
                    // FAILED and CONSUMED both show the pending-dialog error and differ only in
                    // the adState they record.
                    if (interstitialAdState == AdmobHelper.InterstitialAdState.CONSUMED) {
                        baseViewerActivity.adState = BaseViewerActivity.ViewerAdState.CONSUMED;
                        baseViewerActivity.showPendingDialogError();
                        return;
                    }
                    // IDLE starts a new ad request instead of showing anything.
                    if (interstitialAdState == AdmobHelper.InterstitialAdState.IDLE) {
                        baseViewerActivity.adState = BaseViewerActivity.ViewerAdState.IDLE;
                        baseViewerActivity.requestViewerInterstitialAd();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Without a tablet footer, or once the activity is finishing or destroyed, no
                // fragment is inspected.
                if (baseViewerActivity.tabletFooter != null && !baseViewerActivity.isFinishing() && !baseViewerActivity.isDestroyed()) {
                    for (androidx.fragment.app.Fragment fragment : baseViewerActivity.getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ActionSheetFragment) {
                            ActionSheetFragment actionSheetFragment = (ActionSheetFragment) fragment;
                            // A sheet is touched only if it is attached, not being removed,
                            // showing its dialog, and holds the very same list instance as the
                            // footer, compared by reference.
                            if (actionSheetFragment.isAdded() && !actionSheetFragment.isRemoving() && actionSheetFragment.getDialog() != null && actionSheetFragment.getDialog().isShowing() && baseViewerActivity.tabletFooter.menuItems == actionSheetFragment.getMenuItems()) {
                                List menuItems = actionSheetFragment.getMenuItems();
                                // The snapshot must come before updateMenuItems so the loop below
                                // can compare old and new visibility.
                                boolean[] wasVisible = new boolean[menuItems.size()];
                                for (int i = 0; i < menuItems.size(); i++) {
                                    wasVisible[i] = ((MenuItem) menuItems.get(i)).isVisible();
                                }
                                baseViewerActivity.tabletFooter.updateMenuItems(menuItems);
                                // Refresh the sheet only when a visibility actually changed
                                for (int i = 0; i < menuItems.size(); i++) {
                                    // Example: if item 2 was visible before and hidden after, the
                                    // sheet is rebuilt once; if no item changed, its views stay as
                                    // they are.
                                    if (wasVisible[i] != ((MenuItem) menuItems.get(i)).isVisible()) {
                                        // The grid and quick grid are emptied and bound again from the items.
                                        View root = actionSheetFragment.getView();
                                        // A missing root or list container skips the rebuild, but
                                        // the break below still ends the scan.
                                        ViewGroup grid = root == null ? null : root.findViewById(R.id.sheet_list_container);
                                        if (grid != null) {
                                            grid.removeAllViews();
                                            ViewGroup quickGrid = root.findViewById(R.id.sheet_quick_options);
                                            if (quickGrid != null) quickGrid.removeAllViews();
                                            actionSheetFragment.bindGridLayout(root, actionSheetFragment.sheetConfig);
                                        }
                                        // One rebuild binds every item, so the scan stops at the
                                        // first difference; other fragments are still checked.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 5:
                // Cases 5 and 10 are the unlock and lock halves of the rotation hold during file
                // loading.
                baseViewerActivity.unlockScreenRotationAfterFileLoading();
                return;
            case 6:
                // Unlike case 3, this requests an ad with no check of resumed, pending or
                // lifecycle state.
                baseViewerActivity.requestViewerInterstitialAd();
                return;
            case 7:
                baseViewerActivity.refreshReadingDisplayOptions();
                return;
            case 8:
                baseViewerActivity.refreshTabletFooterAction();
                return;
            case 9:
                try {
                    baseViewerActivity.invalidateOptionsMenu();
                    return;
                } catch (RuntimeException e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 10:
                baseViewerActivity.lockScreenRotationWhileFileLoading();
                return;
            default:
                baseViewerActivity.askPermission();
                return;
        }
    }

}
