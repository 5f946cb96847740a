/*
 * Receives the result of a viewer's reading-style script and then runs the given follow-up. It
 * does so only when the activity is still alive and its load and render counters still equal the
 * values captured when the script was sent. The script's returned value itself is ignored.
 */
package unnamed;

import android.webkit.ValueCallback;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

/** After a viewer's reading-style script (1 notebook, 3 RTF): the follow-up runs only for the newest style pass of the current load. */
public final class ReadingStyleAppliedCallback implements ValueCallback<String> {
    public final BaseViewerActivity activity;
    public final int generation;
    public final int renderId;
    public final Runnable afterApply;
    public final byte kind;

    public ReadingStyleAppliedCallback(BaseViewerActivity activity, int generation, int renderId, Runnable afterApply, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.renderId = renderId;
        this.afterApply = afterApply;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        // A null follow-up makes the callback do nothing.
        if (afterApply == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The counters come from the RTF viewer, or otherwise from the notebook viewer. Both must
        // match, so either a newer load or a newer style pass of the same load makes this
        // follow-up stale.
        boolean current = activity instanceof ViewRtfActivity
                ? ((ViewRtfActivity) activity).renderGeneration == renderId && ((ViewRtfActivity) activity).loadGeneration == generation
                : ((ViewIpynbActivity) activity).renderGeneration == renderId && ((ViewIpynbActivity) activity).loadGeneration == generation;
        if (current) {
            afterApply.run();
        }
    }
}
