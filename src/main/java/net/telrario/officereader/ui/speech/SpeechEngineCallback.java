package net.telrario.officereader.ui.speech;

import android.speech.tts.TextToSpeech;

import net.telrario.officereader.R;

/**
 * Start of a read-aloud engine: a ready engine speaks the pending request, a failed one is released
 * and reported. Events of an engine that was already replaced are ignored.
 */
public final class SpeechEngineCallback implements TextToSpeech.OnInitListener {
    public final SelectionReadAloudController controller;
    public final long expectedSession;

    public SpeechEngineCallback(SelectionReadAloudController controller, long expectedSession) {
        this.controller = controller;
        this.expectedSession = expectedSession;
    }

    @Override
    public void onInit(int status) {
        controller.mainHandler.post(() -> {
            SelectionReadAloudController c = controller;
            if (c.shutDown || c.sessionId != expectedSession || c.tts == null) {
                return;
            }
            if (c.startTimeout != null) {
                c.mainHandler.removeCallbacks(c.startTimeout);
                c.startTimeout = null;
            }
            if (status != TextToSpeech.SUCCESS) {
                c.release();
                if (c.running) {
                    c.reportError(R.string.read_aloud_unavailable);
                }
                return;
            }
            c.active = true;
            if (c.running) {
                c.speakNextChunk();
            }
        });
    }
}
