/*
 * Holds the state of one RTF editing session and coordinates its background work. open must run
 * first; it queues the document load on ioExecutor, and a second call is ignored. Edits are
 * refused until ready is set. applyEdit changes source synchronously and keeps the byte count,
 * line-ending tallies and selection in step with it, and the undo and redo methods are built on
 * top of it. Drafts are staged as DraftSnapshot values in pendingDraft and run on the
 * single-thread draftExecutor. Saves capture source and loadedDocument and run on ioExecutor, and
 * observers are signalled through updateStream after each state change.
 */
package net.telrario.officereader.viewmodels;

import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.officereader.services.RtfEditorDocumentStore;

import unnamed.EditorTaskRunnable;
import unnamed.DraftSnapshot;
import unnamed.EditRecord;
import unnamed.FileDeleteTask;
import unnamed.NotebookLayout;
import unnamed.RtfLoadFailedUpdate;
import unnamed.SaveCopyTask;
import unnamed.SaveOriginalTask;
import unnamed.StringIndexHelper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.BaseViewModel;

public final class RtfEditorViewModel extends BaseViewModel {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_SAVE = 2;
    public static final int ERROR_CONFLICT = 3;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread and an unbounded FIFO queue, so the load and any saves run one at a time, in the
     * order they were submitted.
     */
    public final ThreadPoolExecutor ioExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    /**
     * Separate single-thread queue for draft writes and deletes, so draft I/O never waits behind a
     * long load or save and runs strictly in submission order.
     */
    public final ThreadPoolExecutor draftExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    public final MutableLiveData<Integer> updateStream = new MutableLiveData<>(0);
    public final RtfLoadFailedUpdate flushTask = new RtfLoadFailedUpdate(this, (byte) 4);
    public File file;
    public File draftFile;
    public String draftToken;
    public String source = "";
    public String savedSource = "";
    public final AtomicReference pendingDraft = new AtomicReference<>();
    public final AtomicBoolean draftQueued = new AtomicBoolean();
    public volatile boolean closed;
    public volatile boolean draftDiscarded;
    /**
     * -1 means no active position; updatePosition keeps it clamped with -1 as the lower bound.
     */
    public int activeStart = -1;
    public String activeBlockId = "";
    public int scrollY;
    public boolean reading;
    public boolean ready;
    public boolean opened;
    public boolean saving;
    public boolean copyOnly;
    public boolean recovered;
    public boolean forceDirty;
    public boolean savedOriginal;
    public boolean savedCopy;
    public boolean lastSaveCopy;
    public RtfEditorDocumentStore.LoadedDocument loadedDocument;
    public int editSerial;
    public int saveSerial;
    /**
     * Holds one of the ERROR_ constants; a successful applyEdit resets it to ERROR_NONE.
     */
    public byte error;
    public long documentBytes;
    public int crlfCount;
    public int lfCount;
    public int crCount;

    public int selectionStart;
    public int selectionEnd;


    /**
     * Stores EditRecord entries with the newest at the end; applyRichEdit trims it from the front.
     */
    public final ArrayDeque undoStack = new ArrayDeque<>();
    public final ArrayDeque redoStack = new ArrayDeque<>();
    /**
     * Sum of oldText and newText lengths over undoStack, in characters, used to cap undo memory at
     * 1 MiB.
     */
    public int undoBytes;
    public boolean uiFlushPending;

    public static boolean isSplitSurrogate(int index, String text) {
        // True only when index lies strictly inside text, the helper accepts it, and the character
        // there is a low surrogate, so a cut at that index would land between the two halves of a
        // pair.
        return index > 0 && index < text.length() && StringIndexHelper.isHighSurrogateBefore(index, 1, text) && Character.isLowSurrogate(text.charAt(index));
    }

    // Writes the draft through a temporary file that atomically replaces the old one; a clean draft is deleted.
    public static void writeDraft(DraftSnapshot snapshot) {
        File temp = null;
        try {
            // The temporary file sits in the draft's own directory so the move stays on one file
            // system and can be atomic.
            if (!snapshot.dirty) Files.deleteIfExists(snapshot.file.toPath());
            else {
                byte[] bytes = RtfEditorDocumentStore.encodeDraft((RtfEditorDocumentStore.LoadedDocument) snapshot.document, snapshot.text);
                temp = File.createTempFile(".draft-", ".tmp", snapshot.file.getParentFile());
                try (FileOutputStream output = new FileOutputStream(temp)) {
                    output.write(bytes);
                    // Syncing before the move means the draft that replaces the old one already
                    // has its bytes on disk.
                    output.getFD().sync();
                }
                Files.move(temp.toPath(), snapshot.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | SecurityException ignored) {
        } finally {
            // Runs only when something failed before or during the move; after a successful move
            // the temp path no longer exists and this is a no-op. Any failure leaves the previous
            // draft file untouched.
            if (temp != null) try {
                Files.deleteIfExists(temp.toPath());
            } catch (IOException | SecurityException ignored) {
            }
        }
    }

    public final void notifyChanged() {
        // Publishes the sum of the two serials, so any edit or save produces a new value.
        updateStream.setValue(editSerial + saveSerial);
    }

    public void open(Context context, String contentUri, String draftToken, int activeStart, int scrollY, boolean reading) {
        if (opened) return;
        opened = true;
        Context app = context.getApplicationContext();
        // Only a 36-character string of lowercase hex digits and hyphens, the length of a UUID
        // string, is reused. Otherwise a fresh random UUID names the draft, and the load task is
        // told the token was not valid.
        boolean validDraftToken = draftToken != null && draftToken.matches("[a-f0-9-]{36}");
        this.draftToken = validDraftToken ? draftToken : UUID.randomUUID().toString();
        this.activeStart = activeStart;
        this.scrollY = Math.max(0, scrollY);
        this.reading = reading;
        ioExecutor.execute(new EditorTaskRunnable(this, app, validDraftToken, contentUri, (byte) 7));
    }

    public boolean applyEdit(int start, int end, String text) {
        // Rejects a bad range or a result over 8388608 characters. For example, replacing 10
        // characters with 4 in a 100-character source gives 94.
        if (!ready || closed || text == null || start < 0 || end < start || end > source.length() || source.length() - (long) (end - start) + text.length() > 8388608L) {
            return false;
        }
        if (isSplitSurrogate(start, source) || isSplitSurrogate(end, source)) return false;
        for (int index = 0; index < text.length(); index++) {
            char value = text.charAt(index);
            // Allowed characters are 32 to 255 except 127, plus tab, CR and LF; anything above 255
            // fails here.
            if (value > 255 || (value < 32 && value != '\t' && value != '\r' && value != '\n') || value == 127 || Character.isLowSurrogate(value))
                return false;
            if (Character.isHighSurrogate(value) && (++index >= text.length() || !Character.isLowSurrogate(text.charAt(index))))
                return false;
        }
        // Every accepted character takes one byte in the document's charset.
        loadedDocument.getCharset();
        int length = text.length();
        loadedDocument.getCharset();
        // Example: with documentBytes 1000, replacing 5 characters with 2 gives 997; above 8388608
        // the edit is refused before anything changes.
        long nextBytes = documentBytes - (end - start) + length;
        if (nextBytes > 8388608L) return false;
        // The window is widened by one character on each side, so a CR LF pair that the edit joins
        // or splits at its edges is recounted.
        int oldStart = Math.max(0, start - 1);
        int oldEnd = Math.min(source.length(), end + 1);
        String before = source;
        int beforeCrlf = 0, beforeLf = 0, beforeCr = 0;
        boolean beforePreviousCr = false;
        for (int index = oldStart; index < oldEnd; index++) {
            char value = before.charAt(index);
            if (value == '\n') {
                // An LF right after a CR turns the CR counted a step earlier into one CRLF.
                if (beforePreviousCr) {
                    beforeCr--;
                    beforeCrlf++;
                } else beforeLf++;
            } else if (value == '\r') beforeCr++;
            beforePreviousCr = value == '\r';
        }
        NotebookLayout delta = new NotebookLayout((byte) 2);
        delta.copyRange(oldStart, start, before);
        delta.copyRange(0, text.length(), text);
        delta.copyRange(end, oldEnd, before);
        // Tallies are updated by difference: the counts from the old window come off, and the
        // counts delta reports for the same window rebuilt with text in place of the replaced
        // range go on.
        crlfCount += delta.crlfCount - beforeCrlf;
        lfCount += delta.lfCount - beforeLf;
        crCount += delta.crCount - beforeCr;
        source = new StringBuilder(source.substring(0, start)).append(text).append(source.substring(end)).toString();
        documentBytes = nextBytes;
        // Re-clamps the existing selection against the new source length; the selection is not
        // shifted by the edit.
        updateSelection(selectionStart, selectionEnd);
        editSerial++;
        error = ERROR_NONE;
        mainHandler.removeCallbacks(flushTask);
        // Each edit restarts a 350 ms delay, so a burst of edits runs flushTask only once, after
        // the last one.
        mainHandler.postDelayed(flushTask, 350);
        notifyChanged();
        return true;
    }

    public boolean applyRichEdit(int start, int end, String replacement) {
        if (start < 0 || end < start || end > source.length() || replacement == null) return false;
        String oldText = source.substring(start, end);
        // An identical replacement counts as success but adds no undo record and leaves the redo
        // stack alone.
        if (oldText.equals(replacement)) return true;
        if (!applyEdit(start, end, replacement)) return false;
        undoStack.addLast(new EditRecord(start, oldText, replacement));
        redoStack.clear();
        undoBytes += oldText.length() + replacement.length();
        // Evicts the oldest records until at most 100 remain and under 1 MiB is held. For example,
        // replacing "ab" with "xyz" adds 5 to undoBytes.
        while (undoStack.size() > 100 || undoBytes > 1_048_576) {
            EditRecord removed = (EditRecord) undoStack.removeFirst();
            undoBytes -= removed.oldText.length() + removed.newText.length();
        }
        notifyChanged();
        return true;
    }

    public final void scheduleDraftWrite() {
        // The compare-and-set lets only one draft task be queued at a time; later calls only find
        // the newest snapshot waiting in pendingDraft.
        if (!closed && !draftDiscarded && draftQueued.compareAndSet(false, true)) {
            try {
                draftExecutor.execute(new RtfLoadFailedUpdate(this, (byte) 5));
            } catch (RejectedExecutionException e) {
                // A rejected task, for example after shutdown, must clear the flag, or no draft
                // could ever be queued again.
                draftQueued.set(false);
            }
        }
    }

    public void updateSelection(int start, int end) {
        selectionStart = StringIndexHelper.clamp(start, 0, source);
        selectionEnd = StringIndexHelper.clamp(end, selectionStart, source);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean undoRichEdit() {
        if (undoStack.isEmpty() || saving) return false;
        EditRecord record = (EditRecord) undoStack.peekLast();
        // After the recorded edit, newText occupies start to start plus its length. The record is
        // only moved to the redo stack once applyEdit succeeds, so a refused undo leaves both
        // stacks unchanged.
        if (!applyEdit(record.start, record.start + record.newText.length(), record.oldText)) return false;
        undoStack.removeLast();
        redoStack.addLast(record);
        undoBytes -= record.oldText.length() + record.newText.length();
        notifyChanged();
        return true;
    }

    public boolean redoRichEdit() {
        if (redoStack.isEmpty() || saving) return false;
        EditRecord record = (EditRecord) redoStack.peekLast();
        // Mirrors undo: oldText occupies the range now and newText is put back; the redo stack is
        // not cleared here, unlike in applyRichEdit.
        if (!applyEdit(record.start, record.start + record.oldText.length(), record.newText)) return false;
        redoStack.removeLast();
        undoStack.addLast(record);
        undoBytes += record.oldText.length() + record.newText.length();
        notifyChanged();
        return true;
    }

    public void setUiFlushPending(boolean pending) {
        if (uiFlushPending != pending) {
            uiFlushPending = pending;
            notifyChanged();
        }
    }

    public boolean isUiFlushPending() {
        return uiFlushPending;
    }

    /** The save button: a copy-only document goes to the save-as picker, any other is saved over its file. */
    public void save(EditRtfActivity host) {
        if (copyOnly) host.launchSaveAsPicker();
        else saveOriginal();
    }

    public void saveOriginal() {
        // A copy-only document can be saved only through saveCopy. The draft is flushed first, and
        // source and loadedDocument are captured before saving is set, so the task works on a
        // fixed snapshot while saving blocks undo, redo and further saves.
        if (!ready || saving || copyOnly || closed) return;
        persistDraft();
        String text = source;
        RtfEditorDocumentStore.LoadedDocument document = loadedDocument;
        saving = true;
        notifyChanged();
        ioExecutor.execute(new SaveOriginalTask(this, document, text, (byte) 0));
    }

    public void persistDraft() {
        // Cancels the pending debounced flushTask, since the snapshot is handed over right now.
        mainHandler.removeCallbacks(flushTask);
        if (ready && !closed && !draftDiscarded && draftFile != null) {
            pendingDraft.set(new DraftSnapshot(source, isDirty(), loadedDocument, draftFile));
            scheduleDraftWrite();
        }
    }

    public void saveCopy(Context context, Uri uri) {
        if (!ready || saving || uri == null || closed) return;
        // Only content URIs are accepted; any other scheme sets ERROR_SAVE and notifies observers
        // without writing anything.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            error = ERROR_SAVE;
            notifyChanged();
            return;
        }
        persistDraft();
        Context app = context.getApplicationContext();
        String text = source;
        RtfEditorDocumentStore.LoadedDocument document = loadedDocument;
        saving = true;
        notifyChanged();
        ioExecutor.execute(new SaveCopyTask(this, document, text, app, uri, (byte) 15));
    }

    public void updatePosition(int activeStart, int scrollY, boolean reading) {
        boolean readingChanged = this.reading != reading;
        this.activeStart = StringIndexHelper.clamp(activeStart, -1, source);
        this.scrollY = Math.max(0, scrollY);
        this.reading = reading;
        // Only a change of reading mode notifies observers; position and scroll changes are stored
        // silently.
        if (readingChanged) notifyChanged();
    }

    public void setActiveBlockId(String blockId) {
        // An id that is null or not 1 to 40 letters, digits, underscores or hyphens is ignored,
        // and the previous id is kept.
        if (blockId != null && blockId.matches("[A-Za-z0-9_-]{1,40}")) activeBlockId = blockId;
    }

    public void clearError() {
        error = ERROR_NONE;
    }

    public LiveData<Integer> updates() {
        return updateStream;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public String getSource() {
        return source;
    }

    public String getFileName() {
        return file == null ? "document.rtf" : file.getName();
    }

    public int getActiveStart() {
        return activeStart;
    }

    public String getActiveBlockId() {
        return activeBlockId;
    }

    public int getScrollY() {
        return scrollY;
    }

    public boolean isReading() {
        return reading;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public String getDraftToken() {
        return draftToken;
    }

    public boolean isRecovered() {
        return recovered;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean isDirty() {
        // Always false before the document is ready; forceDirty marks the text dirty even when it
        // matches savedSource.
        return ready && (forceDirty || !source.equals(savedSource));
    }

    public String getEncodingLabel() {
        return loadedDocument == null ? "" : "RTF";
    }

    public boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public boolean isCopyOnly() {
        return copyOnly;
    }

    public boolean hasSavedCopy() {
        return savedCopy;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }

    public int getError() {
        return error;
    }

    public String getLineEndingLabel() {
        // Counts how many kinds of line ending occur. For example, 3 CRLF and 1 LF is two kinds,
        // giving "Mixed"; no line endings at all gives "None".
        return (crlfCount > 0 ? 1 : 0) + (lfCount > 0 ? 1 : 0) + (crCount > 0 ? 1 : 0) > 1
                ? "Mixed"
                : crlfCount > 0 ? "CRLF" : lfCount > 0 ? "LF" : crCount > 0 ? "CR" : "None";
    }

    public void discardDraft() {
        // Later calls do nothing, and scheduleDraftWrite and persistDraft refuse to queue writes
        // once this flag is set.
        if (draftDiscarded) return;
        draftDiscarded = true;
        pendingDraft.set(null);
        mainHandler.removeCallbacks(flushTask);
        // Deletion goes through the same single-thread queue, so it runs after any draft write
        // that is already queued.
        if (draftFile != null) draftExecutor.execute(new FileDeleteTask(draftFile, (byte) 6));
    }

    @Override
    public void onCleared() {
        // The final snapshot is set directly because persistDraft refuses once closed is true, and
        // closed must be set before the last task is queued so no new draft writes get scheduled.
        if (ready && !draftDiscarded && draftFile != null)
            pendingDraft.set(new DraftSnapshot(source, isDirty(), loadedDocument, draftFile));
        closed = true;
        mainHandler.removeCallbacks(flushTask);
        draftExecutor.execute(new RtfLoadFailedUpdate(this, (byte) 1));
        // shutdown still lets tasks that are already queued run, including the final draft task
        // and any save in progress, but new submissions are rejected.
        draftExecutor.shutdown();
        ioExecutor.shutdown();
    }
}
