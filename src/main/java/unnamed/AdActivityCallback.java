// Called when an AdActivity is created, to set up its content.
package unnamed;

import com.google.android.libraries.ads.mobile.sdk.common.AdActivity;

public interface AdActivityCallback {
    void setUp(AdActivity adActivity);
}
