/* The ad SDK's loaded ad (shrunk names): g is set once the ad was clicked. */
package dramerex;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClickTrackedAd {
    public final AtomicBoolean g = new AtomicBoolean();
}
