// XDW viewer readiness: kind 0 for the tablet footer, kind 1 whether the reading chrome may hide and show.
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ViewerChromeCallback implements BooleanSupplier {
    public final ViewXdwActivity activity;
    public final byte kind;

    public ViewerChromeCallback(ViewXdwActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        if (kind == 0) return activity.isInteractive() && activity.documentReady;
        return activity.canShowReadingScrollbar();
    }
}
