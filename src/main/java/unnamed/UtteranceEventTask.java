package unnamed;

import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.speech.SpeechSession;

// An engine event of the chunk in flight, on the main thread: kind 0 (start) shows speaking, kind 2
// (done) speaks the next chunk; kind 1 (stop) and events of a stopped session or an older chunk do nothing.
public final class UtteranceEventTask implements Runnable {
    public final SpeechSession session;
    public final int generation;
    public final String utteranceId;
    public final byte kind;

    public UtteranceEventTask(SpeechSession session, int generation, String utteranceId, byte kind) {
        this.session = session;
        this.generation = generation;
        this.utteranceId = utteranceId;
        this.kind = kind;
    }

    @Override
    public void run() {
        SelectionReadAloudController controller = session.controller;
        if (session.generation != generation || !controller.isCurrentUtterance(session.session, utteranceId)) return;
        if (kind == 0) {
            controller.setState(SelectionReadAloudController.State.SPEAKING);
        } else if (kind == 2) {
            controller.speakNextChunkText();
        }
    }
}
