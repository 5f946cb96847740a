/*
 * Holds the editing state of one text document: the text, its encoded byte size, line-ending
 * counts, selection and scroll, and save and draft flags. open queues the load on a single worker
 * thread, and both kinds of save later queue on that same thread. applyEdit checks and splices
 * each edit on the caller's thread, updates the counts incrementally and restarts a delayed draft
 * task. Draft writes and deletes run on a second single-thread executor: pendingDraft holds the
 * latest snapshot, and draftScheduled stops a second task from being queued while it is set.
 * Observers get a change signal through stateFlow, whose value is editCount + saveSerial.
 */
package net.telrario.officereader.viewmodels;

import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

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

import net.telrario.officereader.services.CodeEditorDocumentStore;

import unnamed.EditorTaskRunnable;
import unnamed.DocumentSaveRunnable;
import unnamed.DraftSnapshot;
import unnamed.EditorArgs;
import unnamed.FileDeleteTask;
import unnamed.ListUtils;
import unnamed.LoadFailedUpdate;
import unnamed.MutableState;
import unnamed.ObservableState;
import unnamed.StringIndexHelper;
import unnamed.EditCounter;
import unnamed.UriSaveRunnable;

public final class CodeEditorViewModel extends EditorArgs {
	/**
	 * Values for the byte field error. ERROR_NONE is restored by clearError and by every accepted
	 * edit.
	 */
	public static final int ERROR_NONE = 0, ERROR_LOAD = 1, ERROR_SAVE = 2, ERROR_CONFLICT =
			3;

	/**
	 * One thread with an unbounded queue, so the load and every save run one at a time in the
	 * order they were requested; a save queued during loading waits for the load to finish.
	 */
	public final ThreadPoolExecutor workerExecutor = new ThreadPoolExecutor(1, 1, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
	/**
	 * Draft writes and deletes get their own thread, so they queue separately from the load and
	 * saves; a delete from discardDraft runs after any draft task already queued.
	 */
	public final ThreadPoolExecutor draftExecutor = new ThreadPoolExecutor(1, 1, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final MutableState stateFlow = new MutableState(0);
	/**
	 * The runnable posted on mainHandler 350 ms after each accepted edit; persistDraft,
	 * discardDraft and onCleared all remove it first.
	 */
	public final LoadFailedUpdate draftSaver = new LoadFailedUpdate(this, (byte) 2);
	/**
	 * savedSource is the text isDirty compares against; draftToken is the 36-character id checked
	 * in open.
	 */
	public String source = "", savedSource = "", draftToken;
	public File file, draftFile;
	public CodeEditorDocumentStore.LoadedDocument loadedDocument;
	public long documentBytes;
	/**
	 * lfCount counts lone LF, crlfCount counts CRLF pairs and crCount counts lone CR in source.
	 * activeStart is -1 until a position is set.
	 */
	public int lfCount, crlfCount, crCount, activeStart = -1, selectionStart,
			selectionEnd, scrollY, saveSerial, editCount;
	public boolean ready, opened, reading, saving, recovered, copyOnly, forceDirty;
	public boolean savedOriginal, savedCopy, lastSaveCopy;
	public byte error;
	/**
	 * Volatile so that a change made on one thread is seen by the draft and worker threads.
	 */
	public volatile boolean cleared, discarded;
	/**
	 * Each set replaces the previous value, so an older snapshot not yet taken is dropped.
	 */
	public final AtomicReference<DraftSnapshot> pendingDraft = new AtomicReference<>();
	public final AtomicBoolean draftScheduled = new AtomicBoolean();

	public void open(Context context, String path,
			String token, int start, int scroll, boolean readingMode) {
		// Only the first call loads; any later call on the same view model is ignored.
		if (opened) return;
		opened = true;
		Context appContext = context.getApplicationContext();
		// A token is kept only if it is 36 characters of lowercase hex digits and hyphens, the
		// length of UUID.toString; otherwise a new random UUID is used and validToken=false is
		// passed to the load task.
		boolean validToken = token != null && token.matches("[a-f0-9-]{36}");
		draftToken = validToken
				? token
				: UUID.randomUUID()
						.toString();
		activeStart = start;
		scrollY = Math.max(0, scroll);
		reading = readingMode;
		workerExecutor.execute(
				new EditorTaskRunnable(this, appContext, validToken, path, (byte) 0));
	}

	public ObservableState updates() { return stateFlow; }
	public String getSource() { return source; }

	public String getFileName() {
		return file == null ? "document.txt" : file.getName();
	}

	public String getDraftToken() { return draftToken; }
	public int getActiveStart() { return activeStart; }
	public int getScrollY() { return scrollY; }
	public int getSelectionStart() { return selectionStart; }
	public int getSelectionEnd() { return selectionEnd; }
	public int getSaveSerial() { return saveSerial; }
	public boolean isReady() { return ready; }
	public boolean isReading() { return reading; }
	public boolean isSaving() { return saving; }
	public boolean isCopyOnly() { return copyOnly; }
	public boolean hasSavedOriginal() { return savedOriginal; }
	public boolean hasSavedCopy() { return savedCopy; }
	public boolean wasLastSaveCopy() { return lastSaveCopy; }
	public boolean isRecovered() { return recovered; }
	public int getError() { return error; }

	/**
	 * Never dirty before loading ends; forceDirty makes the document dirty even when the text
	 * equals savedSource.
	 */
	public boolean isDirty() {
		return ready && (forceDirty || !source.equals(savedSource));
	}

	public String getEncodingLabel() {
		if (loadedDocument == null) return "";
		return loadedDocument.getCharsetName() + (loadedDocument.hasBom() ? " · BOM" : "");
	}

	public String getLineEndingLabel() {
		// Counts how many of the three styles occur. For example, 3 CRLF and 1 LF give 2, so the
		// label is "Mixed"; a text with no line breaks gives "None".
		int styles = (crlfCount > 0 ? 1 : 0) + (lfCount > 0 ? 1 : 0) + (crCount > 0 ? 1 : 0);
		if (styles > 1) return "Mixed";
		return crlfCount > 0 ? "CRLF" : lfCount > 0 ? "LF" : crCount > 0 ? "CR" :
				"None";
	}

	public void updateSelection(int start, int end) {
		// Start is clamped first so that it serves as the lower argument when clamping end.
		selectionStart = ListUtils.clampOffset(start, 0, source);
		selectionEnd = ListUtils.clampOffset(end, selectionStart, source);
	}

	public void updatePosition(int start, int scroll, boolean readingMode) {
		boolean modeChanged = reading != readingMode;
		activeStart = ListUtils.clampOffset(start, -1, source);
		scrollY = Math.max(0, scroll);
		reading = readingMode;
		// Observers are told only about a change of mode; position and scroll changes alone
		// publish nothing.
		if (modeChanged) publishState();
	}

	public void persistDraft() {
		mainHandler.removeCallbacks(draftSaver);
		// Nothing is queued before loading ends, after clearing or discarding, or when there is no
		// draft file.
		if (ready && !cleared && !discarded && draftFile != null) {
			pendingDraft.set(new DraftSnapshot(
					source, isDirty(), loadedDocument, draftFile));
			scheduleDraftSave();
		}
	}

	public boolean applyEdit(int start, int end, String replacement) {
		// Rejects the edit when the result would exceed 8388608 characters (8 MiB), or when either
		// boundary falls between a high and a low surrogate. The long cast keeps the length sum
		// from overflowing int.
		if (!ready || cleared || replacement == null || start < 0 || end < start || end > source.length() || (long) source.length() - (end - start) + replacement.length() > 8388608L ||
				isInsideSurrogatePair(start, source) ||
				isInsideSurrogatePair(end, source))
			return false;
		// Only tab, CR, LF and non-control characters may be inserted. DEL, the other C0 controls
		// and a lone low surrogate are refused, and a high surrogate must be followed directly by
		// a low one.
		for (int i = 0; i < replacement.length(); i++) {
			char ch = replacement.charAt(i);
			if ((ch < 32 && ch != 9 && ch != 13 && ch != 10) || ch == 127 ||
					Character.isLowSurrogate(ch)) return false;
			if (Character.isHighSurrogate(ch)) {
				if (++i >= replacement.length() ||
						!Character.isLowSurrogate(replacement.charAt(i)))
					return false;
			}
		}
		// Byte size is tracked incrementally: the encoded size of the replaced range is subtracted
		// and that of the replacement added, with the same 8388608 cap.
		long nextBytes = documentBytes -
				utf8Length(loadedDocument.getCharset(), source, start, end);
		nextBytes += utf8Length(
				loadedDocument.getCharset(), replacement, 0, replacement.length());
		if (nextBytes > 8388608L) return false;

		// Recount line endings around the edit, one character wider on each side
		// so that CRLF pairs split or joined by the edit are counted correctly.
		int changedStart = Math.max(0, start - 1);
		int changedEnd = Math.min(source.length(), end + 1), removedCr = 0;
		int removedLf = 0, removedCrlf = 0;
		boolean previousCr = false;
		// First pass counts the endings in the old widened window. A '\n' right after '\r' turns
		// the CR counted as lone into a CRLF: "a\r\nb" gives removedCr 0, removedLf 0, removedCrlf
		// 1.
		for (int i = changedStart; i < changedEnd; i++) {
			char ch = source.charAt(i);
			if (ch == '\n') {
				if (previousCr) {
					removedCr--;
					removedCrlf++;
				} else removedLf++;
			} else if (ch == '\r') removedCr++;
			previousCr = ch == '\r';
		}
		// The three scanRange calls on one counter cover the same widened window as it will read
		// after the edit: the character before, the replacement, then the character after.
		EditCounter changedText = new EditCounter((byte) 0);
		changedText.scanRange(changedStart, start, source);
		changedText.scanRange(0, replacement.length(), replacement);
		changedText.scanRange(end, changedEnd, source);
		crlfCount += changedText.crlfCount - removedCrlf;
		lfCount += changedText.lfCount - removedLf;
		crCount += changedText.crCount - removedCr;

		source = new StringBuilder(source.substring(0, start)).append(replacement)
				.append(source, end, source.length())
				.toString();
		documentBytes = nextBytes;
		// Re-clamps the old selection to the new text; offsets are not shifted by the edit.
		updateSelection(selectionStart, selectionEnd);
		editCount++;
		error = ERROR_NONE;
		mainHandler.removeCallbacks(draftSaver);
		// Restarts the delay, so a burst of typing posts the draft task once, 350 ms after the
		// last edit.
		mainHandler.postDelayed(draftSaver, 350);
		publishState();
		return true;
	}

	public void clearError() { error = ERROR_NONE; }

	/** The save button: a copy-only document goes to the create-document picker, any other is saved over its file. */
	public void save(EditCodeActivity host) {
		if (copyOnly) host.launchCreateDocument();
		else saveOriginal();
	}

	public void saveOriginal() {
		// Ignored while a save is running; a copy-only document is never written over its file.
		if (!ready || saving || copyOnly || cleared) return;
		persistDraft();
		// The text and document are captured on the main thread, so the save writes exactly this
		// version even if editing continues.
		String currentSource = source;
		CodeEditorDocumentStore.LoadedDocument document = loadedDocument;
		saving = true;
		publishState();
		workerExecutor.execute(
				new DocumentSaveRunnable(this, document, currentSource, (byte) 1));
	}

	public void saveCopy(Context context, Uri uri) {
		if (!ready || saving || uri == null || cleared) return;
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			error = ERROR_SAVE;
			publishState();
			return;
		}
		persistDraft();
		Context appContext = context.getApplicationContext();
		String currentSource = source;
		CodeEditorDocumentStore.LoadedDocument document = loadedDocument;
		saving = true;
		publishState();
		workerExecutor.execute(
				new UriSaveRunnable(this, document, currentSource, appContext, uri, (byte) 3));
	}

	public void discardDraft() {
		if (discarded) return;
		// Stays set, so persistDraft, scheduleDraftSave and onCleared no longer queue new
		// snapshots.
		discarded = true;
		pendingDraft.set(null);
		mainHandler.removeCallbacks(draftSaver);
		File currentDraft = draftFile;
		if (currentDraft != null) {
			draftExecutor.execute(new FileDeleteTask(currentDraft, (byte) 0));
		}
	}

	@Override
	public void onCleared() {
		// A last snapshot is stored before cleared is set, because persistDraft would do nothing
		// after it.
		if (ready && !discarded && draftFile != null) {
			pendingDraft.set(new DraftSnapshot(
					source, isDirty(), loadedDocument, draftFile));
		}
		cleared = true;
		mainHandler.removeCallbacks(draftSaver);
		draftExecutor.execute(new LoadFailedUpdate(this, (byte) 1));
		// shutdown still runs tasks already queued, including the one above and any pending save,
		// but refuses new ones; a later scheduleDraftSave catches that rejection.
		draftExecutor.shutdown();
		workerExecutor.shutdown();
	}

	public final void scheduleDraftSave() {
		// compareAndSet lets only one caller queue a task while the flag is set. If the executor
		// refuses it after shutdown, the flag is cleared so it does not stay set.
		if (cleared || discarded || !draftScheduled.compareAndSet(false, true))
			return;
		try {
			draftExecutor.execute(new LoadFailedUpdate(this, (byte) 3));
		} catch (RejectedExecutionException ignored) {
			draftScheduled.set(false);
		}
	}

	// Writes the draft through a temporary file, or deletes it when the text is clean.
	public static void writeDraft(DraftSnapshot snapshot) {
		byte[] bytes = null;
		File temp = null;
		// Clean text needs no draft, so the existing file is removed instead.
		try { if (!snapshot.dirty) {
				Files.deleteIfExists(snapshot.file.toPath());
				return;
			}
			bytes = CodeEditorDocumentStore.encodeDraft(
					(CodeEditorDocumentStore.LoadedDocument) snapshot.document, snapshot.text);
			// The temporary file sits in the draft's own directory, so ATOMIC_MOVE is a rename in
			// one file system. The bytes are synced before the move, so the renamed file already
			// has all of them.
			temp = File.createTempFile(".draft-", ".tmp",
					snapshot.file.getParentFile());
			try (FileOutputStream output = new FileOutputStream(temp)) {
				output.write(bytes);
				output.getFD().sync();
			}
			Files.move(temp.toPath(), snapshot.file.toPath(),
					StandardCopyOption.ATOMIC_MOVE,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | SecurityException ignored) {
		} finally {
			// After a successful move the temporary path no longer exists; after a failure this
			// removes the partial file. Errors are swallowed.
			if (temp != null) try {
				Files.deleteIfExists(temp.toPath());
			} catch (IOException | SecurityException ignored) {
			}
		}
	}

	// Number of bytes text[start, end) takes in the given charset.
	public static long utf8Length(Charset charset, String text, int start,
			int end) {
		// UTF-16 takes 2 bytes per char, and a surrogate pair 4, with no pairing needed. Any other
		// charset is counted with UTF-8 widths: 1, 2 or 3 bytes per char, and 4 per pair with the
		// low half skipped. For example, "é€" gives 2 + 3 = 5.
		if (StandardCharsets.UTF_16LE.equals(charset) ||
				StandardCharsets.UTF_16BE.equals(charset)) {
			return (long) (end - start) * 2;
		}
		long total = 0;
		for (int i = start; i < end; i++) {
			char ch = text.charAt(i);
			if (ch <= 0x7F) total++;
			else if (ch <= 0x7FF) total += 2;
			else if (Character.isHighSurrogate(ch)) {
				total += 4;
				i++;
			} else total += 3;
		}
		return total;
	}

	public static boolean isInsideSurrogatePair(
			int offset, String text) {
		// True only strictly inside the text where the char at offset is a low surrogate, so
		// cutting there would split a pair; offsets 0 and length are always false.
		return offset > 0 && offset < text.length() &&
				StringIndexHelper.isValidIndex(offset, 1, text) &&
				Character.isLowSurrogate(text.charAt(offset));
	}

	/**
	 * The published value is a change signal; with editCount 4 and saveSerial 1, observers receive
	 * 5.
	 */
	public final void publishState() { stateFlow.set(editCount + saveSerial); }
}
