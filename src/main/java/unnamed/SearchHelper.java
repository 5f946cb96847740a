package unnamed;

import android.app.Activity;

// Before jumping to another search hit, the keyboard goes away so the hit is not hidden behind it.
public final class SearchHelper {
    public static void prepareMove(Activity activity) {
        ActivityChecks.hideKeyboard(activity);
    }
}
