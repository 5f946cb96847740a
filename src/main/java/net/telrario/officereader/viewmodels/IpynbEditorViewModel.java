/*
 * Holds the editing state of one notebook's raw text for the screen, and moves loading, saving and
 * draft writing onto background threads. open() starts the load on loadExecutor, and applyEdit()
 * changes the text while keeping byte and line-ending totals up to date without rescanning. Each
 * edit restarts a 350 ms timer on the main handler. Saves take a snapshot of source and
 * loadedDocument on the calling thread and hand it to loadExecutor. Draft snapshots go through
 * pendingSnapshot and the draftScheduled flag to saveExecutor. Listeners watch updateNotifier,
 * which carries editRevision + saveSerial.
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
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.officereader.services.IpynbEditorDocumentStore;

import unnamed.SurrogateUtils;
import unnamed.OfficeUtils;
import androidx.lifecycle.LiveData;
import unnamed.DocumentTarget;
import unnamed.ValueNotifier;
import unnamed.FileDeleteTask;
import unnamed.EditorTaskRunnable;
import unnamed.SaveCopyTask;
import unnamed.EditCounter;
import unnamed.ProcessStateHolder;
import unnamed.AutoSaveRunnable;
import unnamed.SaveOriginalTask;
import unnamed.DocumentHandle;

public final class IpynbEditorViewModel extends DocumentTarget {
    /**
     * Values stored in error, and returned by getError.
     */
    public static final int ERROR_NONE = 0, ERROR_LOAD = 1, ERROR_SAVE = 2, ERROR_CONFLICT = 3;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each executor has one thread and an unbounded FIFO queue, so its tasks run one at a time in
     * the order they were submitted.
     */
    public final ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    public final ThreadPoolExecutor saveExecutor = new ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    public final ValueNotifier updateNotifier = new ValueNotifier(0);
    public final AutoSaveRunnable autoSaveTask = new AutoSaveRunnable(this, (byte) 0);
    /**
     * originalSource is the baseline isDirty compares against.
     */
    public String source = "", originalSource = "";
    /**
     * Holds the latest DocumentHandle waiting to be written as a draft; discardDraft sets it to
     * null.
     */
    public final AtomicReference pendingSnapshot = new AtomicReference();
    /**
     * True while a draft task is queued, so repeated requests queue at most one task.
     */
    public final AtomicBoolean draftScheduled = new AtomicBoolean();
    public File file, draftFile;
    public String draftToken;
    public IpynbEditorDocumentStore.LoadedDocument loadedDocument;
    /**
     * Encoded size of source in the document's charset, updated by applyEdit for each edit rather
     * than recomputed.
     */
    public long encodedLength;
    public int selectionStart, selectionEnd, activeStart = -1, scrollY;
    public int editRevision, saveSerial;
    public byte error = 0;
    /**
     * Counts of CRLF, lone LF and lone CR in source, adjusted for each edit and read by
     * getLineEndingLabel.
     */
    public int crlfCount, lfCount, crCount;
    public boolean opened;
    public boolean reading;
    public boolean ready;
    public boolean saving;
    public boolean copyOnly;
    /**
     * Volatile because background tasks read them while the main thread sets them.
     */
    public volatile boolean cleared, discarded;
    public boolean recovered;
    public boolean savedOriginal, savedCopy, lastSaveCopy;
    public boolean dirtyFlag;
    public List<String> outputSources = Collections.emptyList();

    /**
     * Counts the encoded bytes of a text range: two bytes per char for UTF-16, UTF-8 lengths otherwise.
     */
    public static long encodedByteLength(Charset charset, String text, int start, int end) {
        // Every UTF-16 char is two bytes, so the length is just the char count shifted left by
        // one, e.g. 5 chars gives 10 bytes.
        if (StandardCharsets.UTF_16LE.equals(charset) || StandardCharsets.UTF_16BE.equals(charset)) {
            return (long) (end - start) << 1;
        }
        long total = 0L;

        for (
                int index = start;
                index < end;
                index++
        ) {
            char current = text.charAt(index);

            if (current <= '\u007f') {
                total += 1L;
            } else if (current <= '\u07ff') {
                total += 2L;
            } else if (Character.isHighSurrogate(current)) {
                total += 4L;
                index++;
            } else {
                total += 3L;
            }
        }
        return total;
    }

    /**
     * True when index is strictly inside the text, passes SurrogateUtils.isCodePointBoundary, and
     * lands on a low surrogate; edits must not start or end there.
     */
    public static boolean isMidSurrogate(int index, String text) {
        return index > 0 && index < text.length() && SurrogateUtils.isCodePointBoundary(index, 1, text)
                && Character.isLowSurrogate(text.charAt(index));
    }

    /**
     * Writes the draft atomically through a temp file, or removes it when the document is clean.
     */
    public static void writeDraft(DocumentHandle snapshot) {
        File tempFile = null;

        try {
            boolean dirty = snapshot.readOnly;
            File target = snapshot.file;

            // A clean document keeps no draft, so any stale one is deleted instead of written.
            if (!dirty) {
                Files.deleteIfExists(target.toPath());
                return;
            }
            byte[] data = IpynbEditorDocumentStore.encodeDraft(snapshot.document, snapshot.name);
            // The temp file is created in the target's own directory so the rename below stays on
            // one file system and can be atomic.
            tempFile = File.createTempFile(".draft-", ".tmp", target.getParentFile());

            try (FileOutputStream stream = new FileOutputStream(tempFile)) {
                stream.write(data);
                // Forces the bytes to disk before the rename, so the draft file is never seen
                // holding partial data.
                stream.getFD().sync();
            }
            Files.move(tempFile.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | SecurityException e) {
            // I/O and security failures are swallowed after the temp file is removed, so a failed
            // draft write leaves any previous draft untouched.
            if (tempFile != null) {
                try {
                    Files.deleteIfExists(tempFile.toPath());
                } catch (IOException | SecurityException ignored) {
                }
            }
        } catch (Throwable t) {
            if (tempFile != null) {
                try {
                    Files.deleteIfExists(tempFile.toPath());
                } catch (IOException | SecurityException ignored) {
                }
            }
            // Any other throwable also removes the temp file but is rethrown.
            throw t;
        }
    }

    public boolean applyEdit(int startIndex, int endIndex, String replacement) {
        // Rejects edits before loading or after clearing, bad ranges, a result above 8388608
        // chars, and ranges that would split a surrogate pair.
        if (!ready || cleared || replacement == null || startIndex < 0 ||
                endIndex < startIndex || endIndex > source.length() ||
                source.length() - (long) (endIndex - startIndex)
                        + replacement.length() > 8388608L ||
                isMidSurrogate(startIndex, source) ||
                isMidSurrogate(endIndex, source)) return false;
        for (
                int index = 0;
                index < replacement.length();
                index++
        ) {
            char current = replacement.charAt(index);

            // The replacement may contain tab, CR and LF but no other control character, no DEL
            // (127), and no unpaired surrogate.
            if (
                    (current < ' ' && current != '\t' && current != '\r'
                            && current != '\n') || current == 127 ||
                            Character.isLowSurrogate(current)
            ) {
                return false;
            }

            // A high surrogate must be followed by a low one; ++index consumes that partner so the
            // loop does not treat it as a lone low surrogate.
            if (Character.isHighSurrogate(current) && (
                    index + 1 >= replacement.length() ||
                            !Character.isLowSurrogate(replacement.charAt(++index))
            )) {
                return false;
            }
        }
        // New byte size = old size minus the bytes of the removed range plus the bytes of the
        // replacement, all in the loaded charset.
        long nextEncoded = encodedLength -
                encodedByteLength(loadedDocument.getCharset(),
                        source, startIndex, endIndex) + encodedByteLength(
                loadedDocument.getCharset(), replacement, 0,
                replacement.length()
        );

        if (nextEncoded > 8388608L) {
            return false;
        }
        // Widens the window by one char on each side so CR/LF pairs that cross an edit boundary
        // are counted again.
        int scanStart = Math.max(0, startIndex - 1), scanEnd = Math.min(source.length(),
                endIndex + 1
        );
        // Counts the line endings the window holds now, so they can be subtracted and replaced by
        // the window's counts after the edit.
        int oldCrlf = 0, oldLf = 0, oldCr = 0;
        boolean oldPrevCr = false;

        for (
                int index = scanStart;
                index < scanEnd;
                index++
        ) {
            char current = source.charAt(index);

            if (current == '\n') {
                // An LF after a CR turns that CR into part of a CRLF, so the lone-CR count drops
                // again; e.g. "\r\n" ends with crlf 1, cr 0.
                if (oldPrevCr) {
                    oldCrlf++;
                    oldCr--;
                } else {
                    oldLf++;
                }
            } else if (current == '\r') {
                oldCr++;
            }
            oldPrevCr = current == '\r';
        }
        // Scans the window as it will be after the edit, in order: the prefix before startIndex,
        // the replacement, then the suffix from endIndex.
        EditCounter counts = new EditCounter((byte) 1);
        counts.scanRange(scanStart, startIndex, source);
        counts.scanRange(0, replacement.length(), replacement);
        counts.scanRange(endIndex, scanEnd, source);
        crlfCount += counts.crlfCount - oldCrlf;
        lfCount += counts.lfCount - oldLf;
        crCount += counts.crCount - oldCr;
        // Builds the text before startIndex plus the replacement and passes it to spliceTail with
        // the old source and endIndex.
        source = ProcessStateHolder.spliceTail(endIndex, new StringBuilder(source.substring(0,
                startIndex
        )).append(replacement), source);
        encodedLength = nextEncoded;
        // Clamps the stored selection again, since the new source may be shorter.
        updateSelection(selectionStart, selectionEnd);
        editRevision++;
        error = ERROR_NONE;
        // Removing before posting restarts the 350 ms timer, so the auto-save task runs only after
        // edits pause.
        mainHandler.removeCallbacks(autoSaveTask);
        mainHandler.postDelayed(autoSaveTask, 350);
        notifyUpdate();
        return true;
    }

    public final void notifyUpdate() {
        // The published value is the sum of editRevision and saveSerial, so an increase in either
        // gives listeners a new value.
        updateNotifier.publish(editRevision + saveSerial);
    }

    public final void scheduleDraftSave() {
        // compareAndSet lets only the first caller queue a task while one is already pending.
        if (cleared || discarded || !draftScheduled.compareAndSet(false, true)) return;

        try {
            saveExecutor.execute(new AutoSaveRunnable(
                    this, (byte) 3
            ));
        } catch (RejectedExecutionException ignored) {
            // If the executor refuses the task, the flag is reset so a later request can queue
            // again.
            draftScheduled.set(false);
        }
    }

    public void clearError() {
        error = ERROR_NONE;
    }

    public void discardDraft() {
        // Only the first call has an effect.
        if (discarded) {
            return;
        }
        discarded = true;
        pendingSnapshot.set(null);
        mainHandler.removeCallbacks(autoSaveTask);
        File draft = draftFile;

        if (draft != null) {
            // Deletion runs on saveExecutor, so it follows any draft write already queued there.
            saveExecutor.execute(new FileDeleteTask(draft, (byte) 3));
        }
    }

    public int getActiveStart() {
        return activeStart;
    }

    public String getDraftToken() {
        return draftToken;
    }

    public String getEncodingLabel() {
        if (loadedDocument == null) {
            return "";
        }
        return loadedDocument.getCharsetName() +
                (loadedDocument.hasBom() ? " · BOM" : "");
    }

    public int getError() {
        return error;
    }

    public String getFileName() {
        return file == null ? "document.ipynb" : file.getName();
    }

    public String getLineEndingLabel() {
        // Counts how many kinds of line ending occur; e.g. crlf 2, lf 1, cr 0 gives two kinds and
        // "Mixed".
        int kinds = (crlfCount > 0 ? 1 : 0) + (lfCount > 0 ? 1 : 0) + (crCount > 0 ? 1 : 0);

        if (kinds > 1) {
            return "Mixed";
        }

        if (crlfCount > 0) {
            return "CRLF";
        }

        if (lfCount > 0) {
            return "LF";
        }

        if (crCount > 0) {
            return "CR";
        }
        return "None";
    }

    public List<String> getOutputSources() {
        return outputSources;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public String getSource() {
        return source;
    }

    public boolean hasSavedCopy() {
        return savedCopy;
    }

    public boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public boolean isCopyOnly() {
        return copyOnly;
    }

    public boolean isDirty() {
        // Never dirty before loading; after that, dirty when dirtyFlag is set or the text differs
        // from the baseline.
        return ready && (dirtyFlag || !source.equals(originalSource));
    }

    public boolean isReading() {
        return reading;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRecovered() {
        return recovered;
    }

    public boolean isSaving() {
        return saving;
    }

    @Override
    public void onCleared() {
        // The final snapshot is taken before cleared is set, because persistDraft would refuse
        // once cleared is true.
        if (ready && !discarded && draftFile != null) {
            pendingSnapshot.set(new DocumentHandle(source, isDirty(),
                    loadedDocument, draftFile
            ));
        }
        cleared = true;
        mainHandler.removeCallbacks(autoSaveTask);
        // Queued before shutdown(), which still runs tasks already in the queue, so this final
        // task is not dropped.
        saveExecutor.execute(new AutoSaveRunnable(
                this, (byte) 2
        ));
        saveExecutor.shutdown();
        loadExecutor.shutdown();
    }

    public void open(
            android.content.Context context, String path, String token,
            int start, int scroll, boolean readingMode
    ) {
        // Only the first call opens a document.
        if (opened) {
            return;
        }
        opened = true;
        android.content.Context app = context.getApplicationContext();
        // A token is reused, and restoring is requested, only when it is exactly 36 chars of
        // lowercase hex digits and hyphens; otherwise a fresh random UUID becomes the draft token.
        boolean restore = token != null && token.matches("[a-f0-9-]{36}");
        draftToken = restore ? token : UUID.randomUUID().toString();
        activeStart = start;
        scrollY = Math.max(0, scroll);
        reading = readingMode;
        // The load runs on loadExecutor and receives the application context rather than the
        // caller's context.
        loadExecutor.execute(new EditorTaskRunnable(
                this, app, restore, path, (byte) 3
        ));
    }

    public void persistDraft() {
        // Cancels the pending debounced task whether or not a snapshot is then taken.
        mainHandler.removeCallbacks(autoSaveTask);

        if (!ready || cleared || discarded || draftFile == null) {
            return;
        }
        // Stores only the latest state; a queued draft task that has not run yet sees this newer
        // snapshot in pendingSnapshot.
        pendingSnapshot.set(new DocumentHandle(source,
                isDirty(), loadedDocument, draftFile
        ));
        scheduleDraftSave();
    }

    public void saveCopy(android.content.Context context, Uri destination) {
        if (!ready || saving || destination == null || cleared) {
            return;
        }

        // Only content-scheme destinations are accepted; any other scheme sets ERROR_SAVE and
        // notifies instead of saving.
        if (!"content".equalsIgnoreCase(
                destination.getScheme()
        )) {
            error = ERROR_SAVE;
            notifyUpdate();
            return;
        }
        // Writes the draft first so it matches the text being saved.
        persistDraft();

        android.content.Context app = context.getApplicationContext();
        // Both values are captured here so the background task works on exactly this state even if
        // editing goes on.
        String sourceSnapshot = source;
        IpynbEditorDocumentStore.LoadedDocument documentSnapshot = loadedDocument;
        saving = true;
        notifyUpdate();
        // Runs on loadExecutor, so a save queued during loading waits for the load to finish.
        loadExecutor.execute(new SaveCopyTask(this,
                documentSnapshot, sourceSnapshot, app, destination, (byte) 7
        ));
    }

    public void saveOriginal() {
        // A copy-only document can only be saved through saveCopy.
        if (!ready || saving || copyOnly || cleared) {
            return;
        }
        persistDraft();
        String sourceSnapshot = source;
        IpynbEditorDocumentStore.LoadedDocument documentSnapshot = loadedDocument;
        saving = true;
        notifyUpdate();
        loadExecutor.execute(new SaveOriginalTask(this,
                documentSnapshot, sourceSnapshot, (byte) 1
        ));
    }

    public void updatePosition(int start, int scroll, boolean readingMode) {
        boolean readingChanged = reading != readingMode;
        // Here -1 is passed as the lower bound, whereas updateSelection passes 0.
        activeStart = OfficeUtils.clampToLength(start, -1, source);
        scrollY = Math.max(0, scroll);
        reading = readingMode;

        // Only a change of reading mode is published; cursor and scroll changes are stored
        // silently.
        if (readingChanged) {
            notifyUpdate();
        }
    }

    public void updateSelection(int start, int end) {
        selectionStart = OfficeUtils.clampToLength(start, 0, source);
        // The end is clamped using the clamped start as the lower bound, so end is never before
        // start.
        selectionEnd = OfficeUtils.clampToLength(end, selectionStart, source);
    }

    public LiveData<Integer> updates() {
        return updateNotifier;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }
}
