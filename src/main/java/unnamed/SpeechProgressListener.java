/*
 * Forwards text-to-speech progress callbacks as tasks posted to the session controller's handler,
 * so they run later on that handler's thread. onStart, onStop and onDone post an
 * UtteranceEventTask with mode 0, 1 and 2. Both onError overloads post an UtteranceErrorTask, and
 * the one without a code passes -1.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechProgressListener extends UtteranceProgressListener {

    public final SpeechSessionHolder owner;

    public SpeechProgressListener(SpeechSessionHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(String utteranceId) {
        net.telrario.officereader.ui.speech.SpeechSession session = owner.session;
        // owner.session is read on every callback, and its generation is captured when the task is
        // posted, not when it runs.
        session.controller.handler.post(new UtteranceEventTask(session,session.generation,utteranceId,(byte) 0));
    }

    @Override
    public void onDone(String utteranceId) {
        net.telrario.officereader.ui.speech.SpeechSession session = owner.session;
        session.controller.handler.post(new UtteranceEventTask(session,session.generation,utteranceId,(byte) 2));
        }

    @Override
    public void onError(String utteranceId) {
        net.telrario.officereader.ui.speech.SpeechSession session = owner.session;
        session.controller.handler.post(new UtteranceErrorTask(session,session.generation,utteranceId, -1));
        }

    @Override
    public void onError(String utteranceId, int errorCode) {
        net.telrario.officereader.ui.speech.SpeechSession session = owner.session;
        session.controller.handler.post(new UtteranceErrorTask(session, session.generation, utteranceId, errorCode));
        }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        net.telrario.officereader.ui.speech.SpeechSession session = owner.session;
        session.controller.handler.post(new UtteranceEventTask(session,session.generation,utteranceId,(byte) 1));
    }
}
