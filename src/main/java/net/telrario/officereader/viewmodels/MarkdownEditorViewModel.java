/*
 * Holds the state of a Markdown editor screen: the source text, selection, scroll and reading
 * mode, and the save, draft and error flags. open queues a load on the single-thread document
 * executor. applyEdit validates and splices text, keeps byteLength in step, and reposts
 * autoSaveTask on the main handler 350 ms after the latest edit. Draft snapshots pass through
 * pendingDraft to a separate single-thread draft executor, and draftScheduled keeps at most one
 * draft task queued at a time. Observers watch updates(), whose value is editCount + saveSerial;
 * onCleared queues one last draft task and then shuts both executors down.
 */
package net.telrario.officereader.viewmodels;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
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

import net.telrario.officereader.services.MarkdownEditorDocumentStore;

import unnamed.BudgetCalculator;
import unnamed.EditorTaskRunnable;
import unnamed.FileDeleteTask;
import unnamed.MarkdownDraftWrite;
import unnamed.MarkdownLoadFailedUpdate;
import unnamed.MarkdownSaveOriginalTask;
import unnamed.SaveCopyTask;
import unnamed.StringIndexHelper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.BaseViewModel;

public final class MarkdownEditorViewModel extends BaseViewModel {

	/**
	 * Codes stored in the errorCode byte and returned by getError; applyEdit and clearError reset
	 * it to ERROR_NONE.
	 */
	public static final int ERROR_NONE = 0;
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_SAVE = 2;
    public static final int ERROR_CONFLICT = 3;
    // Size limit for the source, checked both in characters and in encoded bytes.
    private static final long MAX_SOURCE_BYTES = 8388608L;

	/**
	 * publishState calls LiveData.setValue, which must run on the main thread, so this handler is
	 * bound to the main looper.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread with an unbounded queue runs loads and saves one at a time, in submission order.
     */
    public final ThreadPoolExecutor documentExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()
    );
    /**
     * Draft writes and deletes run on their own single thread, serialized with each other but not
     * with document loads and saves.
     */
    public final ThreadPoolExecutor draftExecutor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()
    );
    public final MutableLiveData<Integer> updateFlow = new MutableLiveData<>(0);
    public final MarkdownLoadFailedUpdate autoSaveTask = new MarkdownLoadFailedUpdate(this, (byte) 2);
    /**
     * Newest draft snapshot; each set replaces any snapshot not yet taken, and discardDraft sets
     * it to null.
     */
    public final AtomicReference pendingDraft = new AtomicReference();
    /**
     * Set while a draft task is queued, so scheduleDraftSave queues only one task at a time.
     */
    public final AtomicBoolean draftScheduled = new AtomicBoolean();

    public MarkdownEditorDocumentStore.LoadedDocument loadedDocument;
    public File file;
    public File draftFile;
    public String source = "";
    public String originalSource = "";
    public String draftToken;
	public int activeStart = -1;
    public int saveSerial;
    public int editCount;
    public int scrollY;
    public int selectionStart;
    public int selectionEnd;
    /**
     * Encoded size of source as estimated by encodedLength; applyEdit adjusts it per edit instead
     * of re-encoding the whole text.
     */
    public long byteLength;

    public byte errorCode;

	public boolean opened;
    public boolean ready;
    public boolean copyOnly;
    public boolean modified;
    public boolean saving;
    public boolean recovered;
    public boolean reading;
    public boolean savedOriginal;
    public boolean savedCopy;
    public boolean lastSaveCopy;
    /**
     * Both volatile flags are read on the executor threads and written on the caller's thread.
     */
    public volatile boolean cleared;
    public volatile boolean draftDiscarded;

	/**
	 * Only the first call has any effect; later calls return at once.
	 */
	public void open(Context context, String filePath, String savedDraftToken, int pos,
			int scroll, boolean readingMode) {
		if (opened)
			return;

		opened = true;
        Context appContext = context.getApplicationContext();
        // Accepts only a 36-character token of lowercase hex digits and hyphens, the shape of a
        // UUID string; otherwise a fresh UUID is used and the task receives valid as false.
        boolean valid = savedDraftToken != null && savedDraftToken.matches("[a-f0-9-]{36}");
        draftToken = valid ? savedDraftToken : UUID.randomUUID().toString();
        activeStart = pos;
        this.scrollY = Math.max(0, scroll);
        this.reading = readingMode;
        documentExecutor.execute(new EditorTaskRunnable(this, appContext, valid, filePath, (byte) 5));
	}

	public boolean isReady() {
        return ready;
    }
	
    public boolean isReading() {
        return reading;
    }

    public boolean isSaving() {
        return saving;
    }

    public boolean isCopyOnly() {
        return copyOnly;
    }

    public boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public boolean hasSavedCopy() {
        return savedCopy;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }

    public boolean isRecovered() {
        return recovered;
    }

	/**
	 * Always false before the document is ready; after that, dirty if the modified flag is set or
	 * the text differs from originalSource.
	 */
	public boolean isDirty() {
	    return ready && (modified || !source.equals(originalSource));
	}

	public String getSource() {
        return source;
    }
	
    public int getActiveStart() {
        return activeStart;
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

	public int getSaveSerial() {
        return saveSerial;
    }

	public int getError() {
        return errorCode;
    }

	public String getDraftToken() {
        return draftToken;
    }

	public String getFileName() {
        return file == null ? "document.md" : file.getName();
    }

    /**
     * Position and scroll changes are stored silently; observers are notified only when reading
     * mode flips.
     */
    public void updatePosition(int pos, int scroll, boolean readingMode) {
        boolean previous = reading;
        activeStart = BudgetCalculator.clampOffset(pos, -1, source);
        scrollY = Math.max(0, scroll);
        reading = readingMode;
        if (previous != readingMode) publishState();
    }

    public void updateSelection(int start, int end) {
        selectionStart = BudgetCalculator.clampOffset(start, 0, source);
        selectionEnd = BudgetCalculator.clampOffset(end, selectionStart, source);
    }

	/**
	 * Rejects the edit unless the range lies within source, leaves no surrogate pair split, and
	 * keeps the length within the limit. For example, replacing [2,5) of a 10-char source with 4
	 * chars gives 10 - 3 + 4 = 11 chars.
	 */
	public boolean applyEdit(int start, int end, String text) {
        if (!ready || cleared || text == null || start < 0
                || end < start || end > source.length()
                || (long) source.length() - (end - start) + text.length() > MAX_SOURCE_BYTES
                || isInsideSurrogatePair(start, source)
                || isInsideSurrogatePair(end, source)) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ' && c != '\t' && c != '\r' && c != '\n' || c == 0x7f
                    || Character.isLowSurrogate(c)) return false;
            // A high surrogate needs a low one right after it; ++i steps over that low half so the
            // next pass does not reject it as a stray.
            if (Character.isHighSurrogate(c)
                    && (++i >= text.length()
                    || !Character.isLowSurrogate(text.charAt(i)))) return false;
        }
        // Subtracts the bytes of the replaced range and adds those of the new text. In UTF-8,
        // swapping "é" (2 bytes) for "ab" (2 bytes) leaves byteLength unchanged.
        long updated = byteLength - encodedLength(loadedDocument.getCharset(), source, start, end)
                + encodedLength(loadedDocument.getCharset(), text, 0, text.length());
        if (updated > MAX_SOURCE_BYTES) return false;
        source = source.substring(0, start) + text
                + source.substring(end);
        byteLength = updated;
        // Re-clamps the old selection against the new source, since the edit may have shortened
        // it.
        updateSelection(selectionStart, selectionEnd);
        editCount++;
        errorCode = ERROR_NONE;
        // Removing before posting restarts the 350 ms delay, so a burst of edits leaves one
        // pending autoSaveTask.
        handler.removeCallbacks(autoSaveTask);
        handler.postDelayed(autoSaveTask, 350L);
        publishState();
        return true;
    }

    public void saveOriginal() {

		if (!ready || saving || copyOnly || cleared) return;
        
		// Writes the draft first, then snapshots source and document so that edits made while the
		// save is queued do not change what it writes.
		persistDraft();
        String currentSource = source;
        MarkdownEditorDocumentStore.LoadedDocument currentDocument = loadedDocument;
        // saving blocks any further saveOriginal or saveCopy call until it is cleared.
        saving = true;
        publishState();
        documentExecutor.execute(new MarkdownSaveOriginalTask(this, currentDocument, currentSource, (byte) 0));
    }

	public void saveCopy(Context context, Uri uri) {

		if (!ready || saving || uri == null || cleared) return;

		// Only content URIs are accepted; any other scheme sets ERROR_SAVE and starts no task.
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			errorCode = ERROR_SAVE;
            publishState();
            return;
        }

        persistDraft();
        Context appContext = context.getApplicationContext();
        String currentSource = source;
        MarkdownEditorDocumentStore.LoadedDocument currentDocument = loadedDocument;
        saving = true;
        publishState();
        documentExecutor.execute(new SaveCopyTask(this, currentDocument, currentSource, appContext, uri, (byte) 8));
    }

	public void discardDraft() {
		// Runs once; it drops any pending snapshot and cancels autoSaveTask, so no later draft
		// write is scheduled.
		if (draftDiscarded)
			return;

		draftDiscarded = true;
        pendingDraft.set(null);
        handler.removeCallbacks(autoSaveTask);

		File currentDraft = draftFile;
        if (currentDraft != null)
			draftExecutor.execute(new FileDeleteTask(currentDraft, (byte) 4));
    }

	public void persistDraft() {
        handler.removeCallbacks(autoSaveTask);
        if (!ready || cleared || draftDiscarded || draftFile == null) return;
        // The snapshot carries isDirty, so a clean document makes writeDraft delete the draft file
        // instead of writing one.
        pendingDraft.set(new MarkdownDraftWrite(source, isDirty(), loadedDocument, draftFile));
        scheduleDraftSave();
    }
	
    public LiveData<Integer> updates() {
        return updateFlow;
    }

    public void clearError() {
        errorCode = ERROR_NONE;
    }

	@Override
	public void onCleared() {
		// The final snapshot is set directly, without persistDraft, so it is still taken as
		// cleared becomes true.
		if (ready && !draftDiscarded && draftFile != null) {
            pendingDraft.set(new MarkdownDraftWrite(source, isDirty(), loadedDocument, draftFile));
        }
        cleared = true;
        handler.removeCallbacks(autoSaveTask);
        // Queued before shutdown, which lets tasks already queued run but makes later execute
        // calls throw RejectedExecutionException.
        draftExecutor.execute(new MarkdownLoadFailedUpdate(this, (byte) 3));
        draftExecutor.shutdown();
        documentExecutor.shutdown();
    }

	// True when offset points at the low half of a surrogate pair.
	public static boolean isInsideSurrogatePair(int offset, String text) {
        return offset > 0 && offset < text.length()
                && StringIndexHelper.isHighSurrogateBefore(offset, 1, text)
                && Character.isLowSurrogate(text.charAt(offset));
    }

	public final void publishState() {
        // The value changes when an edit raises editCount or saveSerial changes.
        updateFlow.setValue(editCount + saveSerial);
    }

    public final void scheduleDraftSave() {
        if (cleared || draftDiscarded) return;
        if (!draftScheduled.compareAndSet(false, true)) return;
        try {
            draftExecutor.execute(new MarkdownLoadFailedUpdate(this, (byte) 0));
        } catch (RejectedExecutionException error) {
            // The executor has been shut down and the task will never run, so the flag is released
            // here.
            draftScheduled.set(false);
        }
    }

    // Writes the draft to a temporary file and moves it into place atomically;
    // a clean document removes the draft instead.
    public static void writeDraft(MarkdownDraftWrite drafts) {
        File tempFile = null;
        try {
            if (!drafts.dirty) {
                Files.deleteIfExists(drafts.draftFile.toPath());
                return;
            }
            byte[] bytes = MarkdownEditorDocumentStore.encode(drafts.loadedDocument, drafts.source);
            // The temporary file is created in the draft's own directory, so the atomic move stays
            // on one file system.
            tempFile = File.createTempFile(".draft-", ".tmp", drafts.draftFile.getParentFile());
            try (java.io.FileOutputStream argBundle = new java.io.FileOutputStream(tempFile)) {
                argBundle.write(bytes);
                // Forces the bytes to disk before the rename, so the draft is never swapped for a
                // partly written file.
                argBundle.getFD().sync();
            }
            Files.move(tempFile.toPath(), drafts.draftFile.toPath(),
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            // Moved into place; nothing left to clean up.
            tempFile = null;
        } catch (IOException | SecurityException ignored) {
        } finally {
            // Any failure leaves the old draft untouched; only the temporary file is removed, and
            // errors during that removal are ignored.
            if (tempFile != null) {
                try { Files.deleteIfExists(tempFile.toPath()); } catch (IOException | SecurityException cleanup) { /* best-effort */ }
            }
        }
    }

	// Estimated encoded size of text[start, end): two bytes per char for UTF-16, UTF-8 sizes otherwise.
	public static long encodedLength(Charset charset, String source, int start, int end) {
        if (StandardCharsets.UTF_16LE.equals(charset)
                || StandardCharsets.UTF_16BE.equals(charset)) return (long) (end - start) << 1;
        long length = 0;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c <= 0x7f) {
                length++;
            } else if (c <= 0x7ff) {
                length += 2;
            } else if (Character.isHighSurrogate(c)) {
                length += 4;
                i++;
            } else {
                length += 3;
            }
        }
        return length;
    }
		
}
