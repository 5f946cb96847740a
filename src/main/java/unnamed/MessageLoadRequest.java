package unnamed;

import java.lang.ref.WeakReference;

import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;

/**
 * Which MSG viewer and which of its loads a background message read belongs to. The activity is
 * held weakly so a queued read does not keep it alive; the generation lets a stale result be
 * dropped.
 */
public final class MessageLoadRequest {
    public final WeakReference<ViewEmailMsgActivity> activityRef;
    public final int generation;

    public MessageLoadRequest(ViewEmailMsgActivity activity, int generation) {
        this.activityRef = new WeakReference<>(activity);
        this.generation = generation;
    }
}
