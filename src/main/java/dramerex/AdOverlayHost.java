// An ad overlay's host: the container (b) that gets a zero-height spacer view (e) unless the overlay is closed (d).
package dramerex;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdOverlayHost {
    public final ViewGroup b;
    public final AtomicBoolean d = new AtomicBoolean();
    public View e;

    public AdOverlayHost(ViewGroup b) {
        this.b = b;
    }
}
