package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

// Follows the "hide the bars while scrolling" option: turning it off brings back bars that
// scrolling (not the user) had hidden.
public final class AutoHideObserverCallback implements Consumer<Boolean> {
    public final BaseViewerActivity activity;
    public final byte kind;

    public AutoHideObserverCallback(BaseViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean enabled) {
        activity.autoChromeEnabled = Boolean.TRUE.equals(enabled);
        // Registering the listener again shows the bars when scrolling had hidden them.
        activity.setChromeVisibilityListener(activity.chromeVisibilityListener);
    }
}
