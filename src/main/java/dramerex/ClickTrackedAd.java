/* The ad SDK's loaded ad: clicked is set once the ad was clicked. */
package dramerex;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClickTrackedAd {
    public final AtomicBoolean clicked = new AtomicBoolean();
}
