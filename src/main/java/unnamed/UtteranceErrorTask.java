/*
 * Handles an engine error for a read-aloud session. It acts only when the session's generation
 * still equals the one captured here and the controller confirms utteranceId is the current
 * utterance of session.session. Errors from a restarted session or an earlier chunk are dropped
 * silently.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.speech.SpeechSession;

// An engine error of the chunk in flight ends the request with a message.
public final class UtteranceErrorTask implements Runnable {
    public final SpeechSession session;
    public final int generation;
    public final String utteranceId;
    public final int errorCode;

    public UtteranceErrorTask(SpeechSession session, int generation, String utteranceId, int errorCode) {
        this.session = session;
        this.generation = generation;
        this.utteranceId = utteranceId;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Both checks must pass; for example, after a restart bumps session.generation, a late
        // error for the old chunk reports nothing.
        if (session.generation == generation && session.controller.isCurrentUtterance(session.session, utteranceId)) {
            session.controller.reportError(R.string.read_aloud_failed);
        }
    }
}
