/*
 * Keeps the state of a delimited-text editor: the text, its encoded byte length, line-ending
 * tallies, selection and scroll positions, and load, save and error flags. open starts a load on a
 * single worker thread. applyEdit changes the text on the caller's thread and schedules a recovery
 * draft a short time later. persistDraft stores a snapshot in pendingDraft and hands it to a
 * second single worker, so draft writes never wait behind a load or save. Saves capture the text
 * and document first and queue on the load worker; onCleared flushes a last snapshot before both
 * workers shut down.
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

import net.telrario.officereader.services.XsvEditorDocumentStore;

import unnamed.FileDeleteTask;
import unnamed.SaveCopyTask;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.NotebookLayout;
import unnamed.ErrorTask;
import unnamed.EditorTask;
import unnamed.SaveOriginalTask;
import unnamed.DraftSnapshot;
import unnamed.BudgetCalculator;
import unnamed.BaseViewModel;
import unnamed.StringIndexHelper;

/**
 * Holds the CSV/TSV editor state. Loading and saving run on one worker thread,
 * recovery drafts are written on another.
 */
public final class XsvEditorViewModel extends BaseViewModel {

    public static final int ERROR_CONFLICT = 3;

    public static final int ERROR_LOAD = 1;

    public static final int ERROR_NONE = 0;

    public static final int ERROR_SAVE = 2;

    /**
     * Each pool has one thread and an unbounded queue, so its tasks run one at a time in the order
     * they were submitted.
     */
    public final ThreadPoolExecutor draftExecutor;

    public final ThreadPoolExecutor loadExecutor;

    /**
     * Posts to the main looper; the only use shown is the delayed draft trigger.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set while a draft task is queued from scheduleDraftPersist, so bursts of requests queue at
     * most one task.
     */
    public final AtomicBoolean draftScheduled = new AtomicBoolean();

    /**
     * The latest draft snapshot; a newer snapshot replaces an older one that has not been written
     * yet, and discardDraft sets it to null.
     */
    public final AtomicReference<DraftSnapshot> pendingDraft = new AtomicReference<>();

    /**
     * Posted with a 350 ms delay after every edit and cancelled first each time, so a burst of
     * typing triggers it once.
     */
    public final ErrorTask persistRunnable = new ErrorTask(this, (byte) 3);

    public final MutableLiveData<Integer> updateFlow = new MutableLiveData<>(0);

    /**
     * -1 is the starting value and the lower bound used when updatePosition clamps it.
     */
    public int activeStart = -1;

    /**
     * Encoded size of source, updated per edit instead of re-encoding; applyEdit keeps it at or
     * below 8388608.
     */
    public long byteLength;

    /**
     * Volatile because its checks may run on a different thread from the one that sets it.
     */
    public volatile boolean cleared;

    public boolean copyOnly;

    /**
     * Line-ending tallies for the whole text; a CR directly followed by LF counts only in
     * crlfCount.
     */
    public int crCount;

    public int crlfCount;

    public volatile boolean discarded;

    public XsvEditorDocumentStore.LoadedDocument document;

    public File draftFile;

    public String draftToken;

    public int editCount;

    public int saveSerial;

    public boolean edited;

    public byte errorCode;

    public File file;

    public boolean lastSaveCopy;

    public int lfCount;

    public boolean opened;

    public boolean ready;

    public boolean reading;

    public boolean recovered;

    public boolean savedCopy;

    public boolean saving;

    public boolean savedOriginal;

    public int scrollX;

    public int scrollY;

    public int selectedColumn;

    public int selectedRow;

    public int selectionEnd;

    public int selectionStart;

    public String baseline = "";

    public String source = "";



    public XsvEditorViewModel() {
        loadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        draftExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Counts UTF-16 charsets as two bytes per char and all other charsets with UTF-8 widths. For
     * example, 'A' is 1, 'é' (0xE9) is 2, '€' (0x20AC) is 3, and a surrogate pair is 4, with the
     * low half skipped.
     */
    public static long utf8Length(Charset charset, String source, int start, int end) {
        if (StandardCharsets.UTF_16LE.equals(charset) || StandardCharsets.UTF_16BE.equals(charset)) {
            return (long) (end - start) << 1;
        }
        long bytes = 0L;
        for (int index = start; index < end; index++) {
            char value = source.charAt(index);
            if (value <= 0x7F) bytes += 1L;
            else if (value <= 0x7FF) bytes += 2L;
            else if (Character.isHighSurrogate(value)) {
                bytes += 4L;
                // Skips the low half so the pair is not counted again as a 3-byte char.
                index++;
            } else bytes += 3L;
        }
        return bytes;
    }

    /**
     * True only when offset lies strictly inside the string, a low surrogate sits at offset, and
     * the helper check on the preceding char passes; applyEdit rejects such offsets.
     */
    public static boolean isInsideSurrogatePair(int offset, String source) {
        return offset > 0 && offset < source.length()
            && StringIndexHelper.isHighSurrogateBefore(offset, 1, source)
            && Character.isLowSurrogate(source.charAt(offset));
    }

    /**
     * A clean snapshot deletes the draft file. A dirty one is written to a temporary file in the
     * same directory, synced, and then moved over the draft atomically, so a crash leaves either
     * the old draft or the new one.
     */
    public static void writeDraft(DraftSnapshot request) {
        File temporary = null;
        try {
            if (!request.dirty) {
                Files.deleteIfExists(request.file.toPath());
                return;
            }
            byte[] encoded = XsvEditorDocumentStore.encodeDraft((XsvEditorDocumentStore.LoadedDocument) request.document, request.text);
            temporary = File.createTempFile(".draft-", ".tmp", request.file.getParentFile());
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                output.write(encoded);
                output.getFD().sync();
            }
            // Creating the temporary file beside the target keeps this a rename inside one
            // directory, which ATOMIC_MOVE requires.
            Files.move(temporary.toPath(), request.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | SecurityException ignored) {
            // Recovery drafts are best effort.
        } finally {
            if (temporary != null) {
                try {
                    // Removes the temporary file only if the move did not happen; after a
                    // successful move the path no longer exists and this does nothing.
                    Files.deleteIfExists(temporary.toPath());
                } catch (IOException | SecurityException ignored) {
                }
            }
        }
    }

    /**
     * Returns false without changing anything if the editor is not ready, the range is invalid,
     * either end splits a surrogate pair, or the result would go over 8388608 chars or encoded
     * bytes.
     */
    public boolean applyEdit(int start, int end, String replacement) {
        if (!ready || cleared || replacement == null || start < 0 || end < start || end > source.length()
            || source.length() - (long) (end - start) + replacement.length() > 8388608L
            || isInsideSurrogatePair(start, source) || isInsideSurrogatePair(end, source)) return false;
        for (int index = 0; index < replacement.length(); index++) {
            char value = replacement.charAt(index);
            // Only tab, CR and LF are allowed among control chars; DEL and unpaired surrogates are
            // rejected as well.
            if ((value < 32 && value != '\t' && value != '\r' && value != '\n') || value == 127
                || Character.isLowSurrogate(value)) return false;
            if (Character.isHighSurrogate(value)) {
                index++;
                if (index >= replacement.length() || !Character.isLowSurrogate(replacement.charAt(index))) return false;
            }
        }
        long updatedByteLength = byteLength - utf8Length(document.getCharset(), source, start, end)
            + utf8Length(document.getCharset(), replacement, 0, replacement.length());
        if (updatedByteLength > 8388608L) return false;
        // Widens the window by one char on each side, because a CR just before start or an LF just
        // after end can join with the replacement to form or break a CRLF.
        int affectedStart = Math.max(0, start - 1);
        int affectedEnd = Math.min(source.length(), end + 1);
        int oldCrlf = 0;
        int oldLf = 0;
        int oldCr = 0;
        boolean previousCarriageReturn = false;
        for (int index = affectedStart; index < affectedEnd; index++) {
            char value = source.charAt(index);
            if (value == '\n') {
                // An LF after a CR turns that CR into one CRLF, so the CR tally is reduced again.
                // For example, "x\r\ny" counts as crlf 1, cr 0.
                if (previousCarriageReturn) {
                    oldCr--;
                    oldCrlf++;
                } else oldLf++;
            } else if (value == '\r') oldCr++;
            previousCarriageReturn = value == '\r';
        }
        // Rescans the same window with the new text in place; the new tallies minus the old ones
        // give the change applied to the totals.
        NotebookLayout replacementLayout = new NotebookLayout((byte) 3);
        replacementLayout.scan(affectedStart, start, source);
        replacementLayout.scan(0, replacement.length(), replacement);
        replacementLayout.scan(end, affectedEnd, source);
        crlfCount += replacementLayout.crlfCount - oldCrlf;
        lfCount += replacementLayout.lfCount - oldLf;
        crCount += replacementLayout.crCount - oldCr;
        source = source.substring(0, start) + replacement + source.substring(end);
        byteLength = updatedByteLength;
        edited = true;
        // Clamps the old selection against the shortened or lengthened text.
        updateSelection(selectionStart, selectionEnd);
        editCount++;
        errorCode = ERROR_NONE;
        mainHandler.removeCallbacks(persistRunnable);
        mainHandler.postDelayed(persistRunnable, 350L);
        notifyChanged();
        return true;
    }

    public final void notifyChanged() {
        // The value passed grows whenever an edit or a save serial advances.
        updateFlow.setValue(editCount + saveSerial);
    }

    public final void scheduleDraftPersist() {
        if (cleared || discarded || !draftScheduled.compareAndSet(false, true)) return;
        try {
            draftExecutor.execute(new ErrorTask(this, (byte) 0));
        } catch (RejectedExecutionException exception) {
            // Clears the flag when the worker has been shut down, so a refused submission does not
            // block later requests.
            draftScheduled.set(false);
        }
    }

    public void clearError() {
        errorCode = ERROR_NONE;
    }

    /**
     * Runs only once. Deletion is queued on the draft worker, so it runs after any draft write
     * already queued and is not overwritten by it.
     */
    public void discardDraft() {
        if (discarded) return;
        discarded = true;
        pendingDraft.set(null);
        mainHandler.removeCallbacks(persistRunnable);
        File staleDraft = draftFile;
        if (staleDraft != null) draftExecutor.execute(new FileDeleteTask(staleDraft, (byte) 9));
    }

    public int getActiveStart() {
        return activeStart;
    }

    public char getDelimiter() {
        return document == null ? ',' : document.getDelimiter();
    }

    public String getDraftToken() {
        return draftToken;
    }

    public String getEncodingLabel() {
        if (document == null) return "";
        // For example, "UTF-8 · BOM" when the document has a byte-order mark.
        return document.getCharsetName() + (document.hasBom() ? " · BOM" : "");
    }

    public int getError() {
        return errorCode;
    }

    public String getFileName() {
        return file == null ? "document.csv" : file.getName();
    }

    public String getLineEndingLabel() {
        // Counts how many kinds of line ending are present; CRLF 3 with LF 1 gives 2 kinds and
        // "Mixed".
        int kinds = (crlfCount > 0 ? 1 : 0) + (lfCount > 0 ? 1 : 0) + (crCount > 0 ? 1 : 0);
        if (kinds > 1) return "Mixed";
        if (crlfCount > 0) return "CRLF";
        if (lfCount > 0) return "LF";
        if (crCount > 0) return "CR";
        return "None";
    }

    public String getReviewBaseline() {
        // Returns null after an edit, and also for baselines over 1048576 chars unless they still
        // equal the text.
        return ready && !edited && (baseline.length() <= 1048576 || baseline.equals(source)) ? baseline : null;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getSelectedColumn() {
        return selectedColumn;
    }

    public int getSelectedRow() {
        return selectedRow;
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
        // True once edited is set, even if the text matches the baseline again.
        return ready && (edited || !source.equals(baseline));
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
        // Takes the last snapshot before cleared is set, because persistDraft refuses to run once
        // cleared is true.
        if (ready && !discarded && draftFile != null) {
            pendingDraft.set(new DraftSnapshot(source, isDirty(), document, draftFile));
        }
        cleared = true;
        mainHandler.removeCallbacks(persistRunnable);
        // Queued before shutdown; shutdown still runs tasks already queued but rejects new ones.
        draftExecutor.execute(new ErrorTask(this, (byte) 2));
        draftExecutor.shutdown();
        loadExecutor.shutdown();
    }

    public void open(Context context, String documentKey, String restoredToken, int restoredActiveStart,
        int restoredScrollY, boolean restoredReading) {
        open(context, documentKey, restoredToken, restoredActiveStart, restoredScrollY, restoredReading, null);
    }

    public void open(Context context, String documentKey, String restoredToken, int restoredActiveStart,
        int restoredScrollY, boolean restoredReading, String defaultName) {
        // Later calls do nothing, so repeated calls start only one load.
        if (opened) return;
        opened = true;
        Context applicationContext = context.getApplicationContext();
        // Accepts a restored token only if it has 36 lowercase hex digits and hyphens; otherwise a
        // fresh random UUID is used.
        boolean restoredValid = restoredToken != null && restoredToken.matches("[a-f0-9-]{36}");
        draftToken = restoredValid ? restoredToken : UUID.randomUUID().toString();
        activeStart = restoredActiveStart;
        scrollY = Math.max(0, restoredScrollY);
        reading = restoredReading;
        loadExecutor.execute(new EditorTask(this, applicationContext, restoredValid, documentKey, defaultName,
            (byte) 3));
    }

    /**
     * Cancels the pending delayed trigger, then snapshots the current text and dirty state for the
     * draft worker.
     */
    public void persistDraft() {
        mainHandler.removeCallbacks(persistRunnable);
        if (!ready || cleared || discarded || draftFile == null) return;
        pendingDraft.set(new DraftSnapshot(source, isDirty(), document, draftFile));
        scheduleDraftPersist();
    }

    public void saveCopy(Context context, Uri destinationUri) {
        if (!ready || saving || destinationUri == null || cleared) return;
        // Only content URIs are accepted; any other scheme sets ERROR_SAVE and notifies without
        // saving.
        if (!"content".equalsIgnoreCase(destinationUri.getScheme())) {
            errorCode = ERROR_SAVE;
            notifyChanged();
            return;
        }
        // Flushes the draft first, then captures the text and document so edits made later do not
        // change what gets written.
        persistDraft();
        Context applicationContext = context.getApplicationContext();
        String content = source;
        XsvEditorDocumentStore.LoadedDocument loadedDocument = document;
        // The saving flag blocks a second save until the queued task finishes.
        saving = true;
        notifyChanged();
        loadExecutor.execute(new SaveCopyTask(this, loadedDocument, content, applicationContext, destinationUri,
            (byte) 19));
    }

    public void saveOriginal() {
        // Not available when the document is copy-only.
        if (!ready || saving || copyOnly || cleared) return;
        persistDraft();
        String content = source;
        XsvEditorDocumentStore.LoadedDocument loadedDocument = document;
        saving = true;
        notifyChanged();
        loadExecutor.execute(new SaveOriginalTask(this, loadedDocument, content, (byte) 0));
    }

    public void updatePosition(int restoredActiveStart, int restoredScrollY, boolean restoredReading) {
        boolean readingChanged = reading != restoredReading;
        activeStart = BudgetCalculator.clamp(restoredActiveStart, -1, source);
        scrollY = Math.max(0, restoredScrollY);
        reading = restoredReading;
        // Notifies only when reading mode flips; position and scroll changes stay silent.
        if (readingChanged) notifyChanged();
    }

    public void updateSelection(int restoredStart, int restoredEnd) {
        selectionStart = BudgetCalculator.clamp(restoredStart, 0, source);
        selectionEnd = BudgetCalculator.clamp(restoredEnd, selectionStart, source);
    }

    public void updateTablePosition(int row, int column, int restoredScrollY, int restoredScrollX) {
        // Row is held to 0..1048575 and column to 0..16383; scroll values are floored at 0.
        selectedRow = Math.max(0, Math.min(1048575, row));
        selectedColumn = Math.max(0, Math.min(16383, column));
        scrollY = Math.max(0, restoredScrollY);
        scrollX = Math.max(0, restoredScrollX);
    }

    public LiveData<Integer> updates() {
        return updateFlow;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }
}
