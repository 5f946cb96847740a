/*
 * Keeps the text of an HTML document under edit and accepts each edit only after checking its
 * range, its characters and its size in characters and in encoded bytes. An accepted edit updates
 * a running byte count, bumps a revision published through updateState, and restarts a 350 ms
 * main-thread timer for persistTask. Draft snapshots pass through pendingDraft to the
 * single-thread draftExecutor, where writeDraft replaces the draft file, or deletes it when the
 * text is clean. The task started by open and both saves run on a separate single-thread
 * taskExecutor. open must come first, and edits are refused until ready is true.
 */
package net.telrario.officereader.viewmodels;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.officereader.services.HtmlEditorDocumentStore;

import unnamed.SaveOriginalTask;
import unnamed.DraftSnapshot;
import unnamed.FileDeleteTask;
import unnamed.EditorTaskRunnable;
import unnamed.SaveCopyTask;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.HtmlLoadFailedUpdate;
import unnamed.BudgetCalculator;
import unnamed.BaseViewModel;
import unnamed.StringIndexHelper;

public final class HtmlEditorViewModel extends BaseViewModel {

    /**
     * Error codes are stored in the byte field error and read back through getError.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_SAVE = 2;
    public static final int ERROR_CONFLICT = 3;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread and an unbounded queue make this a serial worker: the task started by open and
     * each save run one at a time, in submission order.
     */
    public final ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * This executor has the same one-thread shape but is kept apart from taskExecutor, so draft
     * writes and deletions stay in order among themselves without waiting behind a save.
     */
    public final ThreadPoolExecutor draftExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    public final MutableLiveData<Integer> updateState = new MutableLiveData<>(0);
    /**
     * This task is posted 350 ms after each accepted edit. A newer edit, persistDraft,
     * discardDraft or onCleared removes it first, so a burst of typing yields one run.
     */
    public final HtmlLoadFailedUpdate persistTask = new HtmlLoadFailedUpdate(this, (byte) 5);
    public HtmlEditorDocumentStore.LoadedDocument document;
    public File sourceFile;
    public File draftFile;
    public String source = "";
    public String savedSource = "";
    public String draftToken;
    public boolean opened;
    public boolean ready;
    public boolean saving;
    public boolean copyOnly;
    public boolean recovered;
    public boolean savedOriginal;
    public boolean savedCopy;
    public boolean lastSaveCopy;
    /**
     * These are volatile, so a write on one thread is visible to reads on any other without
     * locking.
     */
    public volatile boolean cleared;
    public volatile boolean draftDiscarded;
    /**
     * Holds the latest snapshot waiting to be written. Setting a new one drops any older snapshot
     * that was never written, and discardDraft sets it to null.
     */
    public final AtomicReference<DraftSnapshot> pendingDraft = new AtomicReference<DraftSnapshot>();
    /**
     * True while a draft write task is queued. scheduleDraftWrite sets it with compareAndSet, so
     * concurrent calls queue only one task.
     */
    public final AtomicBoolean draftWriteScheduled = new AtomicBoolean();
    public boolean forceDirty;
    /**
     * Byte length of source in the document's charset, kept in step by applyEdit instead of
     * re-encoding the whole text.
     */
    public long encodedSize;
    public int editRevision;
    public byte error;
    public int saveSerial;
    public int activeStart = -1;
    public int scrollY;
    public int selectionStart;
    public int selectionEnd;
    public boolean reading;

    public void open(Context context, String sourcePath, String draftToken, int active, int scrollY,
            boolean reading) {
        // A second call is ignored, so it cannot start a second background task.
        if (opened) {
            return;
        }
        opened = true;
        Context appContext = context.getApplicationContext();
        // Only a 36-character string of lowercase hex digits and dashes is reused. Anything else,
        // null included, gets a fresh random UUID, which has the same form. The boolean tells the
        // background task whether the caller's token was kept.
        boolean token = draftToken != null && draftToken.matches("[a-f0-9-]{36}");
        this.draftToken = token ? draftToken : UUID.randomUUID().toString();
        this.activeStart = active;
        this.scrollY = Math.max(0, scrollY);
        this.reading = reading;
        // The worker gets the application context rather than the caller's context.
        taskExecutor.execute(new EditorTaskRunnable(this, appContext, token, sourcePath, (byte) 2));
    }

    public LiveData<Integer> updates() {
        return updateState;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean isCopyOnly() {
        return copyOnly;
    }

    public boolean isRecovered() {
        return recovered;
    }

    public String getSource() {
        return source;
    }

    public String getCharsetName() {
        // Falls back to UTF-8 until a document is loaded.
        return document == null ? "UTF-8" : document.getCharsetName();
    }

    public String getDraftToken() {
        return draftToken;
    }

    public String getFileName() {
        return sourceFile == null ? "document.html" : sourceFile.getName();
    }

    public int getError() {
        return error;
    }

    public boolean isDirty() {
        // Never dirty before ready. forceDirty marks the text dirty even when it equals
        // savedSource.
        return ready && (forceDirty || !source.equals(savedSource));
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }

    public boolean hasSavedCopy() {
        return savedCopy;
    }

    /**
     * Replaces source[start, end) with replacement and returns true, or returns false and changes
     * nothing. Both ends must lie within the string and not split a surrogate pair. Example: in
     * "abc", applyEdit(1, 2, "XY") checks 3 - 1 + 2 = 4 characters and yields "aXYc".
     */
    public boolean applyEdit(int start, int end, String replacement) {
        // Both the character count and the encoded size are capped at 8 MiB.
        if (!ready || cleared || replacement == null || start < 0 || end < start || end > source.length()
                || source.length() - (long) (end - start) + replacement.length() > 8388608 || isLowSurrogateAt(start, source)
                || isLowSurrogateAt(end, source)) {
            return false;
        }
        // Below space only tab, CR and LF are allowed. DEL and lone low surrogates are refused,
        // and each high surrogate must be followed by a low one, which the loop then skips.
        for (int i = 0; i < replacement.length(); i++) {
            char value = replacement.charAt(i);
            if ((value < ' ' && value != '\t' && value != '\r' && value != '\n') || value == 127
                    || Character.isLowSurrogate(value)) {
                return false;
            }
            if (Character.isHighSurrogate(value)) {
                i++;
                if (i >= replacement.length() || !Character.isLowSurrogate(replacement.charAt(i))) {
                    return false;
                }
            }
        }
        // Adjusts the running total by the bytes removed and added instead of encoding the whole
        // text. If the charset cannot encode the replacement, the edit ends with false.
        final long encodedBytes;
        try {
            encodedBytes = encodedSize
                    - encodedLength(document.getCharset(), source, start, end)
                    + encodedLength(document.getCharset(), replacement, 0, replacement.length());
        } catch (HtmlEditorDocumentStore.EncodingException ignored) {
            return false;
        }
        if (encodedBytes > 8388608) {
            return false;
        }
        // State changes only after every check has passed.
        source = new StringBuilder(source.substring(0, start)).append(replacement).append(source.substring(end)).toString();
        encodedSize = encodedBytes;
        // Re-clamps the stored selection against the new text, which may be shorter.
        updateSelection(selectionStart, selectionEnd);
        editRevision++;
        error = ERROR_NONE;
        // Restarting the timer means the draft is written 350 ms after the last edit in a run.
        mainHandler.removeCallbacks(persistTask);
        mainHandler.postDelayed(persistTask, 350);
        notifyRevision();
        return true;
    }

    public void updateSelection(int start, int end) {
        selectionStart = BudgetCalculator.clampIndex(start, 0, source);
        selectionEnd = BudgetCalculator.clampIndex(end, selectionStart, source);
    }

    public void updatePosition(int active, int scrollY, boolean reading) {
        boolean revisionChanged = this.reading != reading;
        activeStart = BudgetCalculator.clampIndex(active, -1, source);
        this.scrollY = Math.max(0, scrollY);
        this.reading = reading;
        if (revisionChanged) {
            notifyRevision();
        }
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getActiveStart() {
        return activeStart;
    }

    public boolean isReading() {
        return reading;
    }

    /**
     * The snapshot records isDirty() as of this call, and writeDraft uses that flag to decide
     * whether to write or delete the draft file.
     */
    public void persistDraft() {
        mainHandler.removeCallbacks(persistTask);
        if (!ready || cleared || draftDiscarded || draftFile == null) {
            return;
        }
        pendingDraft.set(new DraftSnapshot(source, isDirty(), document, draftFile));
        scheduleDraftWrite();
    }

    public void clearError() {
        error = ERROR_NONE;
    }

    public void discardDraft() {
        // Runs only once. Clearing pendingDraft drops any snapshot not yet written, and the delete
        // is queued on draftExecutor behind any write already submitted there.
        if (draftDiscarded) {
            return;
        }
        draftDiscarded = true;
        pendingDraft.set(null);
        mainHandler.removeCallbacks(persistTask);
        if (draftFile != null) {
            draftExecutor.execute(new FileDeleteTask(draftFile, (byte) 1));
        }
    }

    public void saveOriginal() {
        if (!ready || saving || copyOnly || cleared) {
            return;
        }
        // Writes the draft first, so it holds the same text that is being saved.
        persistDraft();
        // saving blocks a second save until it is reset, and the notification lets observers show
        // the busy state.
        saving = true;
        notifyRevision();
        taskExecutor.execute(new SaveOriginalTask(this, document, source, (byte) 0));
    }

    public void saveCopy(Context context, Uri destination) {
        if (!ready || saving || destination == null || cleared) {
            return;
        }
        // Only content: URIs are accepted. Any other scheme, such as file:, is reported as
        // ERROR_SAVE without starting a task.
        if (!"content".equalsIgnoreCase(destination.getScheme())) {
            error = ERROR_SAVE;
            notifyRevision();
            return;
        }
        persistDraft();
        Context appContext = context.getApplicationContext();
        // source is an immutable String, so the task saves exactly the text present now, even if
        // edits follow.
        final String value = source;
        final HtmlEditorDocumentStore.LoadedDocument loaded = document;
        saving = true;
        notifyRevision();
        taskExecutor.execute(new SaveCopyTask(this, loaded, value, appContext, destination, (byte) 6));
    }

    @Override public void onCleared() {
        // Stores one last snapshot here, because scheduleDraftWrite refuses once cleared is set.
        if (ready && !draftDiscarded && draftFile != null) {
            pendingDraft.set(new DraftSnapshot(source, isDirty(), document, draftFile));
        }
        cleared = true;
        mainHandler.removeCallbacks(persistTask);
        // This task is submitted before shutdown, which still runs queued tasks but rejects new
        // ones.
        draftExecutor.execute(new HtmlLoadFailedUpdate(this, (byte) 3));
        draftExecutor.shutdown();
        taskExecutor.shutdown();
    }

    // Queues at most one pending draft write on the draft executor.
    public final void scheduleDraftWrite() {
        if (cleared || draftDiscarded || !draftWriteScheduled.compareAndSet(false, true)) {
            return;
        }
        try {
            draftExecutor.execute(new HtmlLoadFailedUpdate(this, (byte) 4));
        } catch (RejectedExecutionException ignored) {
            // If the executor has been shut down and refuses the task, the flag is reset so it
            // does not stay set with nothing queued.
            draftWriteScheduled.set(false);
        }
    }

    // Writes a dirty snapshot atomically through a temporary file; a clean one removes the draft.
    public static void writeDraft(final DraftSnapshot snapshot) {
        if (!snapshot.dirty) {
            try {
                Files.deleteIfExists(snapshot.file.toPath());
            } catch (IOException | SecurityException ignored) {
            }
            return;
        }
        File temporary = null;
        try {
            byte[] container = HtmlEditorDocumentStore.encodeDraft(
                    (HtmlEditorDocumentStore.LoadedDocument) snapshot.document, snapshot.source);
            // The temporary file is created in the draft's own directory, so the move is a rename
            // on one file system, as ATOMIC_MOVE needs. Readers see the old draft or the new one,
            // never a partial file.
            temporary = File.createTempFile(".draft-", ".tmp", snapshot.file.getParentFile());
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                output.write(container);
                // sync forces the bytes to storage before the rename makes them the draft.
                output.getFD().sync();
            }
            Files.move(temporary.toPath(), snapshot.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | SecurityException ignored) {
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes
            // leftovers from a failure. Errors are otherwise swallowed, and the previous draft
            // stays in place.
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary.toPath());
                } catch (IOException | SecurityException ignored) {
                }
            }
        }
    }

    public final void notifyRevision() {
        // LiveData.setValue must run on the main thread, so every caller of this method has to be
        // there.
        updateState.setValue(editRevision + saveSerial);
    }

    // Number of bytes the given range takes in the charset.
    public static long encodedLength(Charset charset, String value, int start, int end)
            throws HtmlEditorDocumentStore.EncodingException {
        // UTF-16 without a byte-order mark takes two bytes per char, surrogates included, so 3
        // chars give 6 bytes.
        if (StandardCharsets.UTF_16LE.equals(charset)
                || StandardCharsets.UTF_16BE.equals(charset)) {
            return (long) (end - start) * 2L;
        }
        if (!StandardCharsets.UTF_8.equals(charset)) {
            // Other charsets are measured by the store, which may throw EncodingException.
            return HtmlEditorDocumentStore.encodedLength(charset, value, start, end);
        }
        // UTF-8 is counted from the code units. Example: "aé€😀" gives 1 + 2 + 3 + 4 = 10, with the
        // pair's low half skipped.
        long total = 0L;
        for (int i = start; i < end; i++) {
            char c = value.charAt(i);
            if (c <= 0x007f) {
                total += 1;
            } else if (c <= 0x07ff) {
                total += 2;
            } else if (Character.isHighSurrogate(c)) {
                total += 4;
                i++;
            } else {
                total += 3;
            }
        }
        return total;
    }

    // True when the index falls between the two halves of a surrogate pair.
    public static boolean isLowSurrogateAt(int index, String value) {
        return index > 0 && index < value.length()
                && StringIndexHelper.isHighSurrogateBefore(index, 1, value)
                && Character.isLowSurrogate(value.charAt(index));
    }
}
