package unnamed;

import java.io.File;

import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewerPreviewRunnable;
import net.telrario.officereader.ui.edit.RtfViewerObjectPreviews;

/**
 * Steps of the RTF viewer's load, by kind: 2 prepares the document and its object previews off
 * the main thread and hands them to the page; 0 (spacing applied) applies the reading style; 1
 * (style applied) marks the content loaded.
 */
public final class RtfViewerTask implements Runnable {
    public final ViewRtfActivity activity;
    public final int generation;
    public final String value;
    public final byte kind;

    public RtfViewerTask(ViewRtfActivity activity, int generation, String value, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewRtfActivity a = activity;
        switch (kind) {
            case 2: {
                RtfViewerObjectPreviews.Inspection inspection = RtfViewerObjectPreviews.inspect(new File(value));
                a.runOnUiThread(new ViewerPreviewRunnable(a, generation, value, inspection, (byte) 1));
                break;
            }
            case 0:
                a.applyReadingStyle(generation, new RtfViewerTask(a, generation, value, (byte) 1));
                break;
            default:
                a.onContentLoaded(generation, value);
                break;
        }
    }
}
