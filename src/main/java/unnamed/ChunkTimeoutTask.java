/*
 * A delayed check made for one chunk of read-aloud speech, which reports a failure through the
 * controller only if that chunk is still the one being spoken when the check runs.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.speech.SpeechSession;

// A chunk the engine never got ready for ends the request with an error.
public final class ChunkTimeoutTask implements Runnable {
    public final SelectionReadAloudController controller;
    /**
     * Together with speechSession these ids pin the task to one chunk of one request.
     */
    public final long session, request, chunk;
    public final SpeechSession speechSession;

    public ChunkTimeoutTask(SelectionReadAloudController controller, long session, long request, long chunk,
                            SpeechSession speechSession) {
        this.controller = controller;
        this.session = session;
        this.request = request;
        this.chunk = chunk;
        this.speechSession = speechSession;
    }

    @Override
    public void run() {
        // If the session, request or chunk has moved on, the task does nothing, so a stale timeout
        // cannot end a newer request.
        if (controller.isCurrentChunk(session, request, chunk, speechSession)) {
            controller.reportError(R.string.read_aloud_failed);
        }
    }
}
