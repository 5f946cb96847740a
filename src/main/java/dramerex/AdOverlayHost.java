// An ad overlay's host: the container that gets a zero-height spacer view unless the overlay is closed.
package dramerex;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdOverlayHost {
    public final ViewGroup container;
    public final AtomicBoolean closed = new AtomicBoolean();
    public View spacer;

    public AdOverlayHost(ViewGroup container) {
        this.container = container;
    }
}
