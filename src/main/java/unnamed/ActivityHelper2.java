/*
 * Static wrappers around single platform calls: a delegate-last class loader, turning off text
 * classification on a view, leaving a page after a safe-browsing hit, and showing an ad activity
 * over the lock screen.
 */
package unnamed;

import android.view.textclassifier.TextClassifier;
import android.webkit.SafeBrowsingResponse;

import com.google.android.libraries.ads.mobile.sdk.common.AdActivity;

import dalvik.system.DelegateLastClassLoader;

public abstract class ActivityHelper2 {
    /**
     * The loader looks in dexPath before asking the given parent, so classes in the dex path win
     * over the parent's.
     */
    public static DelegateLastClassLoader createClassLoader(
            ClassLoader classLoader, String dexPath) {
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    public static void noOp() {}

    public static void disableTextClassifier(android.widget.TextView textView) {
        textView.setTextClassifier(TextClassifier.NO_OP);
    }

    public static void goBackToSafety(SafeBrowsingResponse response) {
        response.backToSafety(true);
    }

    public static void showOverLockScreen(AdActivity adActivity) {
        adActivity.setShowWhenLocked(true);
    }
}
