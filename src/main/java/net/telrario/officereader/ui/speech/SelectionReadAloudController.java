/*
 * Reads a selected string aloud in chunks sized to the engine's input limit, and reports an idle,
 * preparing or speaking state to a UI listener. toggle either stops playback or starts a request:
 * it bumps requestId, then either creates a SpeechSession with a start timeout or, if an engine is
 * already active, calls speakNextChunk. speakNextChunk arms a per-chunk timeout and asks the
 * session to prepare. speakNextChunkText cuts the next slice and passes it to the engine, and
 * calls reset once the text is used up. The counters requestId, sessionId and utteranceSeq, and
 * the utteranceId string, are shared with the callback and timeout objects, which check them
 * through the isCurrent methods before acting.
 */
package net.telrario.officereader.ui.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.telrario.officereader.R;

import unnamed.ChunkTimeoutTask;
import unnamed.ContextHolder;
import unnamed.SpeakCallback;
import unnamed.StartTimeoutTask;

/**
 * Reads a text selection aloud with {@link TextToSpeech}, split into chunks that fit the engine's input limit.
 *
 * <p>Engine events are checked against the current request, session, chunk and utterance id, so late events
 * from a superseded request are ignored.
 */
public final class SelectionReadAloudController {

    /** UI state observer. */
    public interface Listener {
        /**
         * No-op by default, so a listener that only needs the active flag and errors can leave it
         * out.
         */
        default void onStateChanged(State state) { }

        /** {@code recording} is true while preparing or speaking. */
        void onActiveChanged(boolean recording);

        /** One-shot event for a current request that had to be terminated, not for a superseded request. */
        void onError(@StringRes int messageRes);
    }

    public enum State { IDLE, PREPARING, SPEAKING }

    /**
     * Delay for the start timeout task, which is posted only when a new engine is created.
     */
    private static final long START_TIMEOUT_MS = 15000L;

    /**
     * Holds only the application context, so the controller keeps no reference to the context
     * passed in.
     */
    public final ContextHolder engineFactory;
    public final Handler handler;
    public Listener listener;
    public State state = State.IDLE;
    /**
     * Mirrors state: setState makes it true for any state other than IDLE.
     */
    public boolean running;
    /**
     * Speaking is attempted only while this is true; release clears it together with the engine.
     */
    public boolean active;
    public boolean shutDown;
    public SpeechSession tts;
    public StartTimeoutTask startTimeout;
    public ChunkTimeoutTask chunkTimeout;

    /** Incremented on each start and reset; late callbacks compare against it. */
    public long requestId;
    /** Incremented each time an engine is created or released. */
    public long sessionId;
    /**
     * Bumped for every chunk and on every chunk-timeout cancellation, so a callback holding an
     * older value fails isCurrentChunk.
     */
    public long utteranceSeq;
    /**
     * Id passed to speak for the chunk in flight, or null after reset; isCurrentUtterance compares
     * engine events against it.
     */
    public String utteranceId;
    public String text;
    /**
     * Index in text where the next chunk starts; it equals the text length once everything has
     * been handed to the engine.
     */
    public int offset;
    public int chunkCount;

    public SelectionReadAloudController(final Context context, final Listener listener) {
        this.engineFactory = new ContextHolder(context.getApplicationContext());
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    /**
     * Reports running, which covers any non-idle state, not the active field.
     */
    public boolean isActive() { return running; }
    public State getState() { return state; }

    /** Toggles playback. Blank selections are ignored and never initialize TTS. */
    public void toggle(@Nullable final String requestedText) {
        if (shutDown) return;
        if (running) { stop(); return; }
        if (requestedText == null) return;
        // Blank means every code point is whitespace or a Unicode space character, so text of only
        // no-break spaces is ignored too; stepping by charCount keeps surrogate pairs together.
        boolean blank = true;
        for (int i = 0; i < requestedText.length(); ) {
            final int code = requestedText.codePointAt(i);
            if (!Character.isWhitespace(code) && !Character.isSpaceChar(code)) { blank = false; break; }
            i += Character.charCount(code);
        }
        if (blank) return;
        // Bumping the id before publishing any state makes callbacks from earlier requests stale.
        final long expectedRequestId = ++requestId;
        text = requestedText;
        offset = 0;
        chunkCount = 0;
        setState(State.PREPARING);
        // setState calls the listener, which may stop or restart playback; if it did, this request
        // is no longer current and must go no further.
        if (!isCurrentRequest(expectedRequestId)) return;
        if (tts == null) {
            final SpeechEngineCallback factoryCallback;
            final long expectedSession;
            // A fresh session id binds the engine callback and the start timeout to this engine,
            // so both are ignored once it is released.
            expectedSession = ++sessionId;
            factoryCallback = new SpeechEngineCallback(this, expectedSession);
            try {
                tts = new SpeechSession(engineFactory.context, factoryCallback);
                startTimeout = new StartTimeoutTask(this, expectedSession, (byte) 2);
                handler.postDelayed(startTimeout, START_TIMEOUT_MS);
            } catch (final RuntimeException error) {
                // release drops the half-built session and bumps sessionId before the error resets
                // the request.
                release();
                reportError(R.string.read_aloud_unavailable);
            }
            // Nothing is spoken here for a new engine; only an engine that is already active goes
            // straight to speakNextChunk.
            return;
        }
        if (active) speakNextChunk();
    }

    public final void speakNextChunk() {
        // These captured ids go into the timeout and the prepare callback, which use them to tell
        // whether this chunk is still the one in flight.
        final long expectedRequestId = requestId;
        final long expectedSession = sessionId;
        final SpeechSession speechSession = tts;
        if (!isCurrentRequest(expectedRequestId) || speechSession == null || !active) return;
        final long expectedChunk = ++utteranceSeq;
        chunkTimeout = new ChunkTimeoutTask(this, expectedSession, expectedRequestId, expectedChunk,
                speechSession);
        handler.postDelayed(chunkTimeout, 10000L);
        try {
            speechSession.prepare(text, new SpeakCallback(this, expectedSession, expectedRequestId, expectedChunk,
                    speechSession));
        } catch (final RuntimeException error) {
            // A failure is reported only while this chunk is still current; a superseded chunk
            // fails silently.
            if (isCurrentChunk(expectedSession, expectedRequestId, expectedChunk, speechSession)) reportError(R.string.read_aloud_failed);
        }
    }

    public final void speakNextChunkText() {
        if (!running || shutDown || !active || tts == null || text == null) return;
        final int length = text.length();
        // Reaching the end of the text ends the request by resetting to IDLE, with no error.
        if (offset == length) { reset(); return; }
        try {
            final int maxInputLength = TextToSpeech.getMaxSpeechInputLength();
            int next = offset;
            // A limit of zero or less leaves next at offset, which is reported as a failure below.
            if (maxInputLength > 0) {
                // With a limit of 4000, a 10000-character text and offset 0, next is 4000; if
                // chars 3999 and 4000 form a surrogate pair it drops to 3999, so the pair is not
                // split.
                next = offset + Math.min(maxInputLength, text.length() - offset);
                if (next > offset && next < length && Character.isHighSurrogate(text.charAt(next - 1))
                        && Character.isLowSurrogate(text.charAt(next))) next--;
                // Prefer whitespace in the second half of each bounded slice as the chunk boundary.
                if (next != length) {
                    // Continuing that example, the search runs from index 4000 down to 2001 and
                    // cuts just after the last whitespace found, so the space ends this chunk; if
                    // none is found the hard cut stands.
                    final int minimumSearchBoundary = offset + ((next - offset) / 2);
                    for (int index = next; index > minimumSearchBoundary; index--) {
                        final char character = text.charAt(index - 1);
                        if (Character.isWhitespace(character) || Character.isSpaceChar(character)) { next = index; break; }
                    }
                }
            }
            // Rejects a zero-length slice, which would not advance offset.
            if (next <= offset) { reportError(R.string.read_aloud_failed); return; }
            final String chunk = text.substring(offset, next); offset = next;
            // Ids such as selected-text-7-0 and selected-text-7-1 name the request and the chunk
            // index, so engine events can be matched to one exact chunk.
            utteranceId = "selected-text-" + requestId + "-" + chunkCount++;
            // QUEUE_FLUSH drops anything still queued in the engine before this chunk.
            final int result = tts.engine.speak(chunk, TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId);
            if (result != TextToSpeech.SUCCESS) reportError(R.string.read_aloud_failed);
        } catch (final RuntimeException error) {
            reportError(R.string.read_aloud_failed);
        }
    }

    /** Idempotent terminal shutdown; releases the engine and drops the listener. */
    public void shutdown() {
        if (shutDown) return;
        shutDown = true;
        // reset stops speech and reports IDLE while the listener is still set; release then shuts
        // the engine down, and clearing the handler removes any pending timeout.
        reset();
        release();
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops playback or clears the non-active preparing state. */
    public void stop() {
        if (shutDown) return;
        reset();
    }

    public final void reportError(@StringRes final int messageRes) {
        // With requestId at 5, reset makes it 6; if the IDLE notification led the listener to
        // start a new request, the id is 7 and running is true, so the stale error is not
        // reported.
        final long expectedRequestId = requestId;
        reset();
        // Report only if no newer request was started while resetting.
        if (!shutDown && !running && requestId == expectedRequestId + 1) {
            final Listener currentListener = listener; if (currentListener != null) currentListener.onError(messageRes);
        }
    }

    /** Ends the current request and stops any speech in progress. */
    public final void reset() {
        // Incrementing first makes every callback from this request stale, including those
        // triggered by stopping the engine below.
        requestId++;
        cancelChunkTimeout();
        // Clearing utteranceId makes isCurrentUtterance false until the next chunk is spoken.
        utteranceId = null; text = null; offset = 0;
        final SpeechSession speechSession = tts;
        if (speechSession != null) {
            try {
                // The engine is stopped but kept, so the next toggle can reuse it, and only
                // release shuts it down; exceptions are swallowed so reset always reaches IDLE.
                speechSession.generation++;
                try { speechSession.engine.stop(); } finally { speechSession.onStopped(); }
            } catch (final RuntimeException ignored) { }
        }
        setState(State.IDLE);
    }

    public final void cancelChunkTimeout() {
        // Bumped even when no task is pending, so a chunk timeout or prepare callback that is
        // already running sees a stale sequence.
        ++utteranceSeq;
        if (chunkTimeout != null) { handler.removeCallbacks(chunkTimeout); chunkTimeout = null; }
    }

    public final void release() {
        if (startTimeout != null) { handler.removeCallbacks(startTimeout); startTimeout = null; }
        cancelChunkTimeout();
        // A new sessionId invalidates callbacks tied to the old engine; tts is cleared before
        // shutdown, so any callback during shutdown finds no engine.
        ++sessionId;
        active = false;
        final SpeechSession speechSession = tts; tts = null;
        if (speechSession != null) try { speechSession.shutdown(); } catch (final RuntimeException ignored) { }
    }

    public final void setState(final State newState) {
        if (state == newState) return;
        state = newState;
        final boolean wasRunning = running; final boolean nowRunning = newState != State.IDLE; running = nowRunning;
        // The request id and listener are captured because onActiveChanged may call back into this
        // controller.
        final long expectedRequest = requestId; final Listener currentListener = listener;
        if (currentListener == null) return;
        if (wasRunning != nowRunning) currentListener.onActiveChanged(nowRunning);
        // onStateChanged is skipped if that first callback replaced the listener, changed the
        // state again, or started or ended a request.
        if (listener == currentListener && state == newState && requestId == expectedRequest) currentListener.onStateChanged(newState);
    }

    public final boolean isCurrentRequest(final long expectedRequestId) {
        return !shutDown && running && expectedRequestId == requestId;
    }
    public final boolean isCurrentChunk(final long expectedSession, final long expectedRequestId,
                                   final long expectedUtteranceSequence, final SpeechSession expectedSpeechSession) {
        // Adds the session id, the exact engine instance and the chunk sequence to the request
        // check.
        return isCurrentRequest(expectedRequestId) && active && expectedSession == sessionId
                && tts == expectedSpeechSession && expectedUtteranceSequence == utteranceSeq;
    }

    public final boolean isCurrentUtterance(final long expectedSession, final String expectedUtteranceId) {
        // Does not compare requestId directly; the utterance id string already contains it.
        return !shutDown && running && expectedSession == sessionId && utteranceId != null
                && utteranceId.equals(expectedUtteranceId);
    }
}
