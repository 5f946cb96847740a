/*
 * Runs as a deferred Runnable check. It asks a SelectionReadAloudController whether detection is
 * unavailable for a stored start, end and duration plus a text selection, and if so shows the
 * read_aloud_detection_unavailable message.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;

public final class DetectionCheckTask implements Runnable {
    public final long startMillis;
    public final long endMillis;
    public final long durationMillis;
    public final SelectionReadAloudController controller;
    public final TextSelection selection;

    public DetectionCheckTask(SelectionReadAloudController controller, long startMillis, long endMillis, long durationMillis, TextSelection selection) {
        this.controller = controller;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.durationMillis = durationMillis;
        this.selection = selection;
    }

    @Override
    public final void run() {
        long duration = durationMillis;
        TextSelection selection = this.selection;
        SelectionReadAloudController controller = this.controller;
        // Uses the times given at construction and the same selection object, so the check
        // reflects the values captured when the task was created.
        if (controller.isDetectionUnavailable(startMillis, endMillis, duration, selection)) {
            controller.showMessage(R.string.read_aloud_detection_unavailable);
        }
    }
}
