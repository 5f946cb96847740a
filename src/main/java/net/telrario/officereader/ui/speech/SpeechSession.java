package net.telrario.officereader.ui.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import unnamed.SpeechProgressListener;
import unnamed.SpeechSessionHolder;

// One text-to-speech engine of the read-aloud controller; SpeechProgressListener hands its utterance
// events to the controller's handler.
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
        engine.setOnUtteranceProgressListener(new SpeechProgressListener(new SpeechSessionHolder(this)));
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
