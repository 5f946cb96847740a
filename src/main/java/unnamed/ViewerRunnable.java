// The base viewer's main-thread steps, selected by kind: reading theme (0), content ready (2), a pending interstitial
// (3), rotation unlock/lock (5, 10), orientation policy (6), the ad check (7), the tablet footer action (8) and the
// permission check (11); for the PDF viewer also hiding the selection toolbar (2) and the deferred view setup (4); for
// the DjVu viewer the removal of the ad menu item (1).
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

public final class ViewerRunnable implements Runnable {
    public final Object target;
    public final int arg;
    public final byte kind;
    // Set by the constructor with an argument (a menu item or a load token).
    public final boolean hasArg;

    public ViewerRunnable(Object target, byte kind) {
        this.target = target;
        this.arg = 0;
        this.kind = kind;
        this.hasArg = false;
    }

    public ViewerRunnable(Object target, int arg, byte kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
        this.hasArg = true;
    }

    @Override
    public void run() {
        BaseViewerActivity activity = (BaseViewerActivity) target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (hasArg) {
            if (kind == 1 && activity instanceof ViewDjvuActivity) {
                ViewDjvuActivity djvu = (ViewDjvuActivity) activity;
                if (djvu.mOptionsMenu != null) {
                    djvu.mOptionsMenu.removeItem(arg);
                }
            }
            // DjVu: the chrome spacing of load arg is applied, so the restored document is shown and its controls enabled.
            if (kind == 0 && activity instanceof ViewDjvuActivity && ((ViewDjvuActivity) activity).isCurrentLoad(arg)) {
                ((ViewDjvuActivity) activity).updateControlsEnabled(true);
                activity.showLoadingView(false);
            }
            return;
        }
        if (activity instanceof ViewPdfActivity) {
            ViewPdfActivity pdf = (ViewPdfActivity) activity;
            if (kind == 2) {
                pdf.viewBinding.selectionToolbar.setVisibility(View.GONE);
                return;
            }
            if (kind == 4) {
                pdf.setupPosted = false;
                pdf.setupPdfView();
                return;
            }
        }
        switch (kind) {
            case 0:
                activity.refreshReadingThemeFromApp();
                return;
            case 2:
                activity.onViewerContentReady();
                return;
            case 3:
                activity.showInterstitialForDialog(activity.pendingDialog);
                return;
            case 5:
                activity.unlockScreenRotationAfterFileLoading();
                return;
            case 6:
                activity.restoreReadingOrientationPolicy();
                return;
            case 7:
                activity.requestViewerInterstitialAd();
                return;
            case 8:
                activity.refreshTabletFooterAction();
                return;
            case 10:
                activity.lockScreenRotationWhileFileLoading();
                return;
            case 11:
                activity.askPermission();
                return;
            default:
        }
    }
}
