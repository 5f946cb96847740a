/*
 * Edits a large text file one page at a time, with WindowedTextEditorStore holding the data behind
 * the current page. Opening, page changes, saving, persisting and closing all go to one
 * single-thread executor, so they never overlap. busyFlag blocks edits and further work while a
 * task is running. Results come back to the main thread through mainHandler: problems through
 * postProblem and TextSearchTask, and updates through updateNotifier, which carries saveSerial.
 * Edits change only the current page's text and restart a 350 ms refresh timer.
 */
package net.telrario.officereader.viewmodels;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.telrario.officereader.ui.text.WindowedTextEditorStore;

import unnamed.SurrogateUtils;
import unnamed.OfficeUtils;
import androidx.lifecycle.LiveData;
import unnamed.DocumentTarget;
import unnamed.ValueNotifier;
import unnamed.OpenTextEditorTask;
import unnamed.NavigateTask;
import unnamed.TaggedRunnable;
import unnamed.LargeTextEditorTask;
import unnamed.RefreshRunnable;
import unnamed.DestinationConflictException;
import unnamed.TextSearchTask;
import unnamed.ProcessStateHolder;

public final class LargeTextEditorViewModel extends DocumentTarget {

    /**
     * Kinds of failure reported to the screen, read once through takeProblem.
     */
    public enum Problem {
        OPEN, SECTION, SAVE, CONFLICT, ENCODING, NEW_COPY
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ValueNotifier updateNotifier = new ValueNotifier(0);
    public final RefreshRunnable refreshTask = new RefreshRunnable(this, (byte) 0);
    public Future loadTask;
    public Context context;
    public File file;
    public String text = "", originalText = "", session, encodingLabel = "", lineEndingLabel = "";
    public WindowedTextEditorStore.EndingContext endingContext;
    public WindowedTextEditorStore store;
    /**
     * page is -1 until a page is loaded, and every editing and saving entry point refuses work
     * while it is negative.
     */
    public int page = -1, pageCount, cursorPosition, selectionEnd, scrollY, saveSerial;
    /**
     * dirty() compares revision with lastSavedRevision; lastSavedRevision starts at -1 so it never
     * matches the initial revision of 0.
     */
    public long revision, lastSavedRevision = -1;
    public Problem problem;
    public int invalidSectionIndex;
    public boolean forcedDirty, opened, closed, discardOnExitFlag;
    public boolean busyFlag, savingFlag, copyOnlyFlag, lastSaveCopyFlag, originalSavedFlag,
            copySavedFlag;
    public boolean persisting;

    /**
     * Stages the current document and copies it into an empty destination that is not the original file.
     */
    public final void exportCopy(Uri destination) throws IOException {
        // The staged copy is written inside the store's session directory and is always deleted in
        // the finally block.
        Path staged = Files.createTempFile(store.sessionDirectory().toPath(), "export-", ".tmp");
        try {
            store.writeStagedCopy(staged.toFile());
            try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(destination, "rw")) {
                if (descriptor == null) {
                    throw new IOException("Unavailable document destination");
                }
                StructStat target = Os.fstat(descriptor.getFileDescriptor());
                // Only an empty destination is accepted, so existing content is never overwritten.
                if (target.st_size != 0L) {
                    throw new DestinationConflictException();
                }
                if (file != null && file.isFile()) {
                    StructStat original = Os.stat(file.getPath());
                    // If the destination has the same device and inode as the opened file, it is
                    // the original itself, and the export is refused.
                    if (target.st_dev == original.st_dev && target.st_ino == original.st_ino) {
                        throw new DestinationConflictException();
                    }
                }
                // Writes through a duplicated descriptor, so closing the stream does not close the
                // descriptor the outer try is still managing.
                try (OutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(
                        ParcelFileDescriptor.dup(descriptor.getFileDescriptor()))) {
                    Files.copy(staged, stream);
                    stream.flush();
                }
            } catch (ErrnoException e) {
                // Errors from the stat calls are reported as a plain IOException.
                throw new IOException("Cannot verify copy destination");
            }
        } finally {
            Files.deleteIfExists(staged);
        }
    }

    public boolean applyEdit(int startIndex, int endIndex, String replacement) {
        // Rejects edits before a page loads, while busy or closed, bad or surrogate-splitting
        // ranges, and page text longer than 32768 chars.
        if (page < 0 || busyFlag || closed || replacement == null || startIndex < 0 ||
                endIndex < startIndex || endIndex > text.length() || text.length() - (long)
                (endIndex - startIndex) + replacement.length() > 32768L
                || isMidSurrogate(startIndex) || isMidSurrogate(endIndex)) {
            return false;
        }
        for (int index = 0; index < replacement.length(); index++) {
            char current = replacement.charAt(index);
            if ((current < ' ' && current != '\t' && current != '\r' && current != '\n') ||
                    current == 127 || Character.isLowSurrogate(current)) {
                return false;
            }
            if (Character.isHighSurrogate(current) && (index + 1 >= replacement.length() ||
                    !Character.isLowSurrogate(replacement.charAt(++index)))) {
                return false;
            }
        }
        // Replacing a range with identical text succeeds without changing revision, so it does not
        // make the page dirty.
        if (replacement.length() == endIndex - startIndex &&
                text.regionMatches(startIndex, replacement, 0, replacement.length())) {
            return true;
        }
        boolean wasDirty = dirty();
        String oldLineEnding = lineEndingLabel;
        text = ProcessStateHolder.spliceTail(endIndex, new StringBuilder(text.substring(0, startIndex))
                .append(replacement), text);
        revision++;
        // The line-ending label is recomputed from the whole page text after every change.
        lineEndingLabel = endingContext.labelFor(text);
        setPosition(cursorPosition, selectionEnd, scrollY);
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, 350);
        // Notifies only when the dirty state or line-ending label changes, so ordinary typing does
        // not republish.
        if (wasDirty != dirty() || !oldLineEnding.equals(lineEndingLabel)) {
            notifyUpdate();
        }
        return true;
    }

    public final void notifyUpdate() { updateNotifier.publish(saveSerial); }

    public boolean busy() { return busyFlag; }

    public final void postProblem(Problem nextProblem, int nextInvalidSection) {
        // Posted to the main thread, so background tasks can report a problem and its section
        // index.
        mainHandler.post(new TextSearchTask(this, nextProblem, nextInvalidSection, (byte) 9));
    }

    public boolean copyOnly() { return copyOnlyFlag; }
    public boolean copySaved() { return copySavedFlag; }
    public int cursor() { return cursorPosition; }

    public final boolean isMidSurrogate(int index) {
        return index > 0 && index < text.length() &&
                SurrogateUtils.isCodePointBoundary(index, 1, text) &&
                Character.isLowSurrogate(text.charAt(index));
    }

    /**
     * Dirty needs both an unsaved revision and a difference from the baseline, unless forcedDirty
     * is set.
     */
    public boolean dirty() {
        return lastSavedRevision != revision && (forcedDirty || !originalText.equals(text));
    }

    public void discardOnExit() { discardOnExitFlag = true; }
    /**
     * Replaces the whole page text through applyEdit's checks.
     */
    public boolean edit(String nextText) { return applyEdit(0, text.length(), nextText); }
    public String getEncodingLabel() { return encodingLabel; }
    public String getLineEndingLabel() { return lineEndingLabel; }
    public int invalidSection() { return invalidSectionIndex; }
    public boolean lastSaveCopy() { return lastSaveCopyFlag; }

    public void navigate(int nextPage, boolean preserveOffset) {
        if (page < 0 || busyFlag || closed || nextPage < 0 || nextPage >= pageCount) {
            return;
        }
        // Going to the current page does not reload it; with preserveOffset the cursor moves to
        // the end of the text.
        if (nextPage == page) {
            if (preserveOffset) {
                setCursor(text.length());
                notifyUpdate();
            }
            return;
        }
        // The current page number and its text are captured before the task is queued, so the task
        // writes out exactly this state.
        String textToSave = text;
        mainHandler.removeCallbacks(refreshTask);
        busyFlag = true;
        notifyUpdate();
        executor.execute(new NavigateTask(this, page, textToSave, nextPage,
                preserveOffset));
    }

    @Override
    public void onCleared() {
        closed = true;
        mainHandler.removeCallbacks(refreshTask);
        // The session is discarded when asked to, or when there is none to resume.
        boolean discardSession = discardOnExitFlag || session == null;
        int pageToClear = page;
        String textToSave = text;
        Future running = loadTask;
        // Interrupts a load that is still running, so the close task queued next does not wait
        // behind it.
        if (running != null) running.cancel(true);
        executor.execute(new LargeTextEditorTask(this, discardSession,
                pageToClear, textToSave));
        // shutdown() still runs the close task already in the queue.
        executor.shutdown();
    }
    public void open(Context appContext, String uriText, String bookmarkFingerprint, long bookmarkSize,
                     String resumeSession, int bookmarkPage, int cursor, int bookmarkSelectionEnd,
                     int scroll, boolean originalSaved, boolean copySaved) {
        // Only the first call opens a document.
        if (opened) return;
        opened = true;
        context = appContext.getApplicationContext();
        file = uriText != null && !uriText.isEmpty() ? new File(uriText) : null;
        session = resumeSession;
        busyFlag = true;
        originalSavedFlag = originalSaved;
        copySavedFlag = copySaved;
        // The Future is kept so onCleared can cancel the load.
        loadTask = executor.submit(new OpenTextEditorTask(this, uriText, resumeSession,
                bookmarkFingerprint, bookmarkPage, bookmarkSize, cursor, bookmarkSelectionEnd,
                scroll));
    }

    public void open(Context appContext, String uriText, String bookmarkFingerprint, long bookmarkSize,
                     String resumeSession, int bookmarkPage, int cursor, boolean originalSaved,
                     boolean copySaved) {
        // Uses the cursor as the selection end too, so the selection is empty, and starts at
        // scroll 0.
        open(appContext, uriText, bookmarkFingerprint, bookmarkSize, resumeSession, bookmarkPage, cursor,
                cursor, 0, originalSaved, copySaved);
    }

    public boolean originalSaved() { return originalSavedFlag; }
    public int page() { return page; }
    public int pageCount() { return pageCount; }

    public void persist() {
        mainHandler.removeCallbacks(refreshTask);
        // Skips when nothing changed from the baseline or a persist task is already running.
        if (page < 0 || busyFlag || closed || persisting || text.equals(originalText)) {
            return;
        }
        persisting = true;
        String textToSave = text;
        int pageToSave = page;
        executor.execute(new TextSearchTask(this, pageToSave, textToSave, (byte) 10));
    }

    public void save(android.net.Uri destination) {
        int pageToSave = page;
        // In copy-only mode a null destination is refused.
        if (pageToSave < 0 || busyFlag || closed || copyOnlyFlag && destination == null) return;
        String textToSave = text;
        // Both flags are set before the task is queued, so edits and other work are blocked until
        // the task finishes.
        savingFlag = true;
        mainHandler.removeCallbacks(refreshTask);
        busyFlag = true;
        notifyUpdate();
        executor.execute(new TaggedRunnable(this, pageToSave, textToSave,
                destination, (byte) 6));
    }

    public int saveSerial() { return saveSerial; }
    public boolean saving() { return savingFlag; }
    public int scrollY() { return scrollY; }
    public int selectionEnd() { return selectionEnd; }
    public String session() { return session; }

    public void setCursor(int value) { setPosition(value, value, scrollY); }

    public void setPosition(int cursor, int selectionEndOffset, int scroll) {
        // Both offsets are clamped to the current text; the clamped cursor is the floor for the
        // selection end.
        cursorPosition = OfficeUtils.clampToLength(cursor, 0, text);
        selectionEnd = OfficeUtils.clampToLength(selectionEndOffset, cursorPosition, text);
        scrollY = Math.max(0, scroll);
    }

    public Problem takeProblem() {
        // Returns the pending problem and clears it, so each one is handled once.
        Problem current = problem;
        problem = null;
        return current;
    }

    public String text() { return text; }
    public LiveData<Integer> updates() { return updateNotifier; }
}
