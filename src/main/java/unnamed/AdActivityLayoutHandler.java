/*
 * Gives each ad activity a new LinearLayout as its content view, then passes both to the subclass
 * to fill in.
 */
package unnamed;

import android.widget.LinearLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdActivity;

public abstract class AdActivityLayoutHandler implements AdActivityCallback {
    @Override
    public final void setUp(AdActivity adActivity) {
        LinearLayout linearLayout = new LinearLayout(adActivity);
        adActivity.setContentView(linearLayout);
        // Runs after setContentView, so subclasses add views to a layout the activity already
        // shows.
        onCreateLayout(adActivity, linearLayout);
    }

    public abstract void onCreateLayout(AdActivity adActivity, LinearLayout linearLayout);
}
