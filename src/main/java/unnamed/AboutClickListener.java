/*
 * One listener class serves both About clicks, chosen by kind. Kind 1 asks a hosting AboutActivity
 * to purchase, and every other kind opens the app's store page. openStorePage is public and is
 * also called after a failed review request; it picks the Amazon or the default store depending on
 * the device.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import common.app.store.AmazonAppStore;
import common.app.store.DefaultAppStore;

import net.telrario.officereader.ui.activities.AboutActivity;
import net.telrario.officereader.ui.fragments.AboutFragment;
import net.telrario.officereader.utils.AppCheckUtil;

// About screen clicks: 0 the developer line opens the app's store page, 1 the upgrade banner starts the purchase.
public final class AboutClickListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final byte kind;

    public AboutClickListener(AboutFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // A click that arrives after the fragment has detached, or while the activity is
        // finishing, does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (kind == 1) {
            // In any other host activity the purchase click is ignored.
            if (activity instanceof AboutActivity) {
                ((AboutActivity) activity).purchase();
            }
            return;
        }
        openStorePage(activity, activity.getPackageName());
    }

    public static void openStorePage(Activity activity, String packageName) {
        if (AppCheckUtil.isAmazonDevice()) {
            AmazonAppStore.getInstance().openAppPage(activity, packageName);
        } else {
            DefaultAppStore.getInstance().openAppPage(activity, packageName);
        }
    }
}
