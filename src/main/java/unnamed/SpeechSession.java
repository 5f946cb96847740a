package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.speech.SpeechEngineCallback;

// One text-to-speech engine of the read-aloud controller. Engine events arrive on the main thread;
// a finished chunk asks for the next one, an engine error ends the request.
public final class SpeechSession {
    public final TextToSpeech engine;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SelectionReadAloudController controller;
    public final long session;
    public int generation;

    public SpeechSession(Context context, SpeechEngineCallback callback) {
        this.controller = callback.owner;
        this.session = callback.generation;
        engine = new TextToSpeech(context, callback);
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mainHandler.post(() -> {
                    if (controller.isCurrentUtterance(session, utteranceId)) {
                        controller.speakNextChunkText();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(() -> {
                    if (controller.isCurrentUtterance(session, utteranceId)) {
                        controller.reportError(R.string.read_aloud_failed);
                    }
                });
            }
        });
    }

    // The engine needs no per-text setup; the chunk goes out on the next main-thread turn.
    public void prepare(String text, Runnable onReady) {
        final int expected = generation;
        mainHandler.post(() -> {
            if (generation == expected) {
                onReady.run();
            }
        });
    }

    public void onStopped() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void shutdown() {
        generation++;
        onStopped();
        engine.shutdown();
    }
}
