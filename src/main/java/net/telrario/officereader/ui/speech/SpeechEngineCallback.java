package net.telrario.officereader.ui.speech;

import android.speech.tts.TextToSpeech;

import net.telrario.officereader.R;

/**
 * Start of a read-aloud engine, handed to the controller's handler: a ready engine speaks the
 * pending request, a failed one is released and reported. Events of an engine that was already
 * replaced (another session) are ignored.
 */
public final class SpeechEngineCallback implements TextToSpeech.OnInitListener {


    public final SelectionReadAloudController owner;
    public final long generation;

    public SpeechEngineCallback(SelectionReadAloudController owner, long generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void onInit(int status) {
        SelectionReadAloudController owner = this.owner;
        owner.handler.post(() -> {
            if (owner.shutDown || owner.sessionId != generation || owner.tts == null) return;
            if (owner.startTimeout != null) {
                owner.handler.removeCallbacks(owner.startTimeout);
                owner.startTimeout = null;
            }
            if (status != TextToSpeech.SUCCESS) {
                owner.release();
                if (owner.running) owner.reportError(R.string.read_aloud_unavailable);
                return;
            }
            owner.active = true;
            if (owner.running) owner.speakNextChunk();
        });
    }


}
