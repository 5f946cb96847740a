// A step of an ODF load run after the layout is drawn: 1 restores the saved slide of a presentation, 2 the reading position.
package unnamed;

import android.content.Context;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class OdfLoadStep implements Runnable {
    public final ViewOdfActivity activity;
    /**
     * Together with path, this identifies the load the step was queued for.
     */
    public final int loadGeneration;
    public final String path;
    public final byte step;

    public OdfLoadStep(ViewOdfActivity activity, int loadGeneration, String path, byte step) {
        this.activity = activity;
        this.loadGeneration = loadGeneration;
        this.path = path;
        this.step = step;
    }

    @Override
    public void run() {
        // A step left over from a load that has since been replaced does nothing.
        if (!activity.isCurrentLoad(loadGeneration, path)) return;
        if (step == 1) {
            // The anchor is read from the private odf_viewport preferences under "slide-anchor:"
            // plus the path; a missing key passes null to fromJson.
            SlidePosition anchor = SlidePosition.fromJson(activity.getSharedPreferences("odf_viewport",
                    Context.MODE_PRIVATE).getString("slide-anchor:" + path, null));
            if (anchor != null) {
                activity.restoreSlideAnchor(loadGeneration, path, anchor);
            } else {
                // With no saved anchor, the view is declared ready at once, so the load does not
                // wait on a restore.
                activity.requestVisualReady();
            }
        } else {
            // Any step other than 1 restores the reading position.
            activity.restoreReadingPosition(loadGeneration, path);
        }
    }
}
