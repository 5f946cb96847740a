package unnamed;

import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.speech.SpeechSession;

// The engine is ready for the next chunk; it is spoken only if this chunk is still the one in flight.
public final class SpeakCallback implements Runnable {
    public final SelectionReadAloudController controller;
    public final long session, request, chunk;
    public final SpeechSession speechSession;

    public SpeakCallback(SelectionReadAloudController controller, long session, long request, long chunk,
                         SpeechSession speechSession) {
        this.controller = controller;
        this.session = session;
        this.request = request;
        this.chunk = chunk;
        this.speechSession = speechSession;
    }

    @Override
    public void run() {
        if (controller.isCurrentChunk(session, request, chunk, speechSession)) {
            controller.cancelChunkTimeout();
            controller.speakNextChunkText();
        }
    }
}
