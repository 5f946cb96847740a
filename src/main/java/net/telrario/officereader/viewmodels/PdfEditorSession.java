/*
 * Holds one PDF editing session as a view model. Opening, rendering, mark edits, draft persistence
 * and saving each set a busy flag and queue work on one single-thread executor, so background jobs
 * run one at a time in submission order. Every state change reaches observers through
 * changeSignal, which notifyChange sets to a rising counter. Each render or persist request also
 * takes a fresh number from renderSerial or persistSerial. restoreState decides whether saving
 * over the original is allowed, either by capturing a new baseline of the source or by reloading
 * one from a small save-state file that writeSaveState replaces atomically.
 */
package net.telrario.officereader.viewmodels;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.edit.pdf.PdfEditorDraft;
import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;
import net.telrario.officereader.ui.edit.pdf.PdfOriginalDocumentStore;
import net.telrario.officereader.ui.edit.pdf.PdfProviderOriginalDocumentStore;

import unnamed.ApplicationViewModel;
import unnamed.DispatchTask;
import unnamed.EditorPostAction;
import unnamed.ObservableState;
import unnamed.MutableState;
import unnamed.RenderTask;
import unnamed.RenderFailureTask;
import unnamed.TaskRunnable;
import unnamed.Logger2;
import unnamed.SerialTaskRunner;

public final class PdfEditorSession extends ApplicationViewModel {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs every background job in order, so the job onCleared queues runs after
     * all jobs already submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts at 0, and notifyChange stores 1, 2, 3 and so on, so each change posts a value
     * different from the one before.
     */
    public final MutableState changeSignal = new MutableState(0);
    public final AtomicInteger renderSerial = new AtomicInteger();
    public final AtomicInteger persistSerial = new AtomicInteger();
    public PdfEditorDraft draft = new PdfEditorDraft();

    public PdfiumCore pdfiumCore;
    public PdfDocument pdfDocument;
    public File documentFile;
    public Bitmap image;
    public String documentPath;
    public String displayName;
    public Uri originalUri;
    public String journalToken;
    public float pageWidthPoints;
    public float pageHeightPoints;
    public int pageCount;
    /**
     * -1 until a page has been rendered.
     */
    public int renderedPage = -1;
    /**
     * Viewport centre, starting at 0.5 on each axis and replaced by every viewport call.
     */
    public float centerX = 0.5F;
    public float centerY = 0.5F;
    public boolean ready;
    public boolean rendering;
    public boolean opening;
    public boolean saving;
    public boolean failed;
    public boolean unsupported;
    public boolean copySaved;
    public Uri savedCopy;
    /**
     * Starts true and becomes false only when restoreState obtains a baseline, so saveOriginal
     * stays blocked until then.
     */
    public boolean copyOnly = true;
    public boolean savedOriginal;
    public boolean lastSaveCopy;
    public int saveSerial;
    public int changeSerial;
    public boolean originalConflict;
    public boolean released;
    public PdfOriginalDocumentStore.Baseline originalBaseline;
    public PdfProviderOriginalDocumentStore.Baseline providerBaseline;

    /**
     * Volatile because onCleared sets it and other threads may read it, for example through
     * persistDraft or notifyChange.
     */
    public volatile boolean cleared;
    /**
     * Null means no pending answer from checkCopySource.
     */
    public Boolean copySourceReadable;
    public boolean copySourceUnavailable;

    public PdfEditorSession(Application application) {
        super(application);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return rendering || opening;
    }

    public boolean isSaving() {
        return saving;
    }

    public String getJournalToken() {
        return journalToken;
    }

    public boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public ObservableState changes() {
        return changeSignal;
    }

    public boolean hasFailed() {
        return failed;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public boolean hasSavedCopy() {
        return copySaved;
    }

    public boolean isOriginalConflict() {
        return originalConflict;
    }

    public Uri getSavedCopy() {
        return savedCopy;
    }

    public PdfEditorDraft getDraft() {
        return draft;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRenderedPage() {
        return renderedPage;
    }

    public Bitmap getImage() {
        return image;
    }

    public float getPageWidthPoints() {
        return pageWidthPoints;
    }

    public float getPageHeightPoints() {
        return pageHeightPoints;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public boolean isCopyOnly() {
        return copyOnly;
    }

    @Override
    public void onCleared() {
        // Setting cleared first makes later persistDraft and notifyChange calls do nothing.
        // Raising renderSerial makes any serial taken earlier out of date. shutdown still lets the
        // queued jobs finish but refuses new ones.
        cleared = true;
        renderSerial.incrementAndGet();
        executor.execute(new EditorPostAction(this, (byte) 6));
        executor.shutdown();
    }

    public void open(String path, String name, Uri uri, String state, int orientation) {
        // Ignored while opening, after success, or after failure; once clearError resets failed,
        // open can run again if the session is not ready.
        if (opening || ready || failed) return;
        documentPath = path;
        displayName = name;
        originalUri = uri;
        // Reuses the given token only if it is exactly 32 lowercase hex digits. Uppercase hex or
        // any other length gets a new token. getSaveStateFile uses the same pattern.
        journalToken = state != null && state.matches("[0-9a-f]{32}")
                ? state
                : PdfEditorDraft.newJournalToken();
        opening = true;
        notifyChange();
        executor.execute(new DispatchTask(this, path, state, orientation, (byte) 7));
    }

    public void renderPage(int page) {
        // The page must lie in [0, pageCount): with 3 pages, 3 is rejected.
        if (!ready || saving || page < 0 || page >= pageCount) return;
        draft.setSelectedPage(page);
        rendering = true;
        // The counter rises before the job is queued, so a later call always carries a higher
        // serial than this one.
        int serial = renderSerial.incrementAndGet();
        notifyChange();
        executor.execute(new RenderTask(this, serial, page, (byte) 1));
        // Persists after setSelectedPage so the draft records the newly chosen page.
        persistDraft();
    }

    public void add(PdfEditorMark mark) {
        // Adding is refused while a page renders, but undo and redo check only saving.
        if (!ready || rendering || saving) return;
        draft.add(mark);
        notifyChange();
        persistDraft();
    }

    public void undo() {
        // draft.undo returning false means nothing changed, so no notify or persist follows; redo
        // works the same way.
        if (saving || !draft.undo()) return;
        notifyChange();
        persistDraft();
    }

    public void redo() {
        if (saving || !draft.redo()) return;
        notifyChange();
        persistDraft();
    }

    /**
     * Has no readiness guard and sends no change signal, but still persists the draft.
     */
    public void viewport(float zoom, float x, float y) {
        draft.setZoom(zoom);
        draft.setCenter(x, y);
        centerX = x;
        centerY = y;
        persistDraft();
    }

    public void clearError() {
        failed = false;
        originalConflict = false;
        notifyChange();
    }

    public void saveCopy(Uri destination) {
        // Reads the marks list here, before queuing, and clears earlier error flags so the UI sees
        // a fresh attempt.
        if (!ready || saving || rendering || destination == null) return;
        saving = true;
        failed = false;
        originalConflict = false;
        List<PdfEditorMark> marks = draft.getMarks();
        notifyChange();
        executor.execute(new TaskRunnable(this, marks, destination, (byte) 0));
    }

    public void saveOriginal() {
        // Needs a baseline from restoreState; copyOnly alone is not checked against a null
        // baseline.
        if (!ready
                || saving
                || rendering
                || copyOnly
                || (originalBaseline == null && providerBaseline == null)) {
            return;
        }
        saving = true;
        failed = false;
        originalConflict = false;
        List<PdfEditorMark> marks = draft.getMarks();
        PdfOriginalDocumentStore.Baseline baseline = originalBaseline;
        // Both baselines are read into locals now, so the job gets the values at call time even if
        // the fields change later.
        PdfProviderOriginalDocumentStore.Baseline providerBaseline = this.providerBaseline;
        notifyChange();
        executor.execute(new SerialTaskRunner(this, marks, providerBaseline, baseline, (byte) 10));
    }

    /** Checks off the UI thread whether the document copy a saved copy is made from can still be read; the answer comes through takeCopySourceReadable. */
    public void checkCopySource() {
        if (!ready || saving) return;
        // documentFile is read on the calling thread, so the background check uses the file
        // current at call time.
        File source = documentFile;
        executor.execute(() -> {
            // A zero-length or missing file counts as unreadable.
            boolean readable = source != null && source.canRead() && source.length() > 0;
            // Posted to the main looper, so the flags change and notifyChange runs there rather
            // than on the executor thread.
            handler.post(() -> {
                copySourceReadable = readable;
                copySourceUnavailable = !readable;
                notifyChange();
            });
        });
    }

    /** The answer of checkCopySource, once; null while there is none. */
    public Boolean takeCopySourceReadable() {
        Boolean readable = copySourceReadable;
        copySourceReadable = null;
        return readable;
    }

    public boolean isCopySourceUnavailable() {
        return copySourceUnavailable;
    }

    public void discardDraft() {
        PdfEditorDraft.deleteJournal(getApplication().getCacheDir(), journalToken);
    }

    public final void reportError(Error error) {
        // Wraps the error in one of the same broad kind with a fixed message, and carries over the
        // original stack trace.
        Error failure = error instanceof OutOfMemoryError
                ? new OutOfMemoryError("PDF editor operation failed")
                : new AssertionError("PDF editor operation failed");
        failure.setStackTrace(error.getStackTrace());
        // Thrown inside a main-looper runnable, so it surfaces on the main thread instead of the
        // executor thread.
        handler.post(() -> { throw failure; });
    }

    public void persistDraft() {
        if (journalToken == null || cleared) return;
        int serial = persistSerial.incrementAndGet();
        executor.execute(new RenderFailureTask(this, serial, (byte) 1));
    }

    public final void restoreState(boolean verifyCurrent) {
        try {
            // Resetting first means any early return or exception leaves no baselines and copyOnly
            // true.
            originalBaseline = null;
            providerBaseline = null;
            copyOnly = true;
            if (verifyCurrent) {
                File file = getSaveStateFile();
                // A valid state is at most 534 bytes (26 bytes of fixed fields plus 512 of
                // checkpoint), so anything over 1024 or missing is left alone.
                if (!file.isFile() || file.length() > 1024) return;
                try (DataInputStream input = new DataInputStream(
                        new FileInputStream(file))) {
                    // Save-state header: magic number and format version.
                    if (input.readInt() != 0x50444F45
                            || input.readInt() != 1) {
                        throw new IOException("PDF save state unavailable");
                    }
                    boolean restoredOriginal = input.readBoolean();
                    boolean restoredCopy = input.readBoolean();
                    int restoredSerial = input.readInt();
                    int mode = input.readInt();
                    int length = input.readInt();
                    // Bounds the checkpoint length before allocating its buffer.
                    if (restoredSerial < 0 || length < 0 || length > 512) {
                        throw new IOException("PDF save state unavailable");
                    }
                    byte[] stateBytes = new byte[length];
                    input.readFully(stateBytes);
                    // Trailing bytes after the checkpoint make the whole file invalid.
                    if (input.read() != -1) {
                        throw new IOException("PDF save state unavailable");
                    }
                    savedOriginal = restoredOriginal;
                    lastSaveCopy = restoredCopy;
                    saveSerial = restoredSerial;
                    // Mode 1 restores a file baseline and mode 2 a content-provider one. Any other
                    // mode, or a URI or path that no longer fits, leaves both null, so copyOnly
                    // ends true while the save flags are still restored.
                    if (mode == 1
                            && isCapturableFile()) {
                        originalBaseline = PdfOriginalDocumentStore.restore(
                                new File(documentPath),
                                stateBytes);
                    } else if (mode == 2
                            && originalUri != null
                            && "content".equalsIgnoreCase(originalUri.getScheme())) {
                        providerBaseline = PdfProviderOriginalDocumentStore.restore(
                                getApplication(),
                                originalUri,
                                stateBytes);
                    }
                }
            } else if (originalUri != null
                    && "content".equalsIgnoreCase(originalUri.getScheme())) {
                providerBaseline = PdfProviderOriginalDocumentStore.capture(
                        getApplication(), originalUri, documentFile);
            } else if (isCapturableFile()) {
                originalBaseline = PdfOriginalDocumentStore.capture(new File(documentPath),
                        documentFile);
            }
            copyOnly = originalBaseline == null && providerBaseline == null;
            // Only a fresh capture writes the state file. If that write throws, the catch below
            // sets copyOnly true even though a baseline was captured.
            if (!verifyCurrent) writeSaveState();
        } catch (PdfOriginalDocumentStore.ConflictException exception) {
            // Reported to the UI through isOriginalConflict.
            originalConflict = true;
            copyOnly = true;
        } catch (IOException | RuntimeException exception) {
            copyOnly = true;
        }
    }

    public final void writeSaveState() throws IOException {
        File target = getSaveStateFile();
        // The temp file sits in the target's directory so the later move can be atomic.
        File temp = File.createTempFile("pdf-save-state-", ".part",
                target.getParentFile());
        try {
            // The provider baseline wins if both are set, and its mode numbers match those read
            // back in restoreState.
            int mode = providerBaseline != null ? 2 : originalBaseline != null ? 1 : 0;
            byte[] checkpoint = providerBaseline != null
                    ? PdfProviderOriginalDocumentStore.checkpoint(providerBaseline)
                    : originalBaseline != null
                    ? PdfOriginalDocumentStore.checkpoint(originalBaseline)
                    : new byte[0];
            try (FileOutputStream stream = new FileOutputStream(temp);
                 DataOutputStream output = new DataOutputStream(stream)) {
                output.writeInt(0x50444F45);
                output.writeInt(1);
                output.writeBoolean(savedOriginal);
                output.writeBoolean(lastSaveCopy);
                output.writeInt(saveSerial);
                output.writeInt(mode);
                output.writeInt(checkpoint.length);
                output.write(checkpoint);
                output.flush();
                // Syncing before the move ensures the renamed file's contents are already on disk.
                stream.getFD().sync();
            }
            Files.move(temp.toPath(), target.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable error) {
            // On any failure the partial file is removed and the previous state file is left
            // unchanged.
            temp.delete();
            throw error;
        }
    }

    public final File getSaveStateFile() {
        if (documentFile == null
                || journalToken == null
                || !journalToken.matches("[0-9a-f]{32}")) {
            Logger2.log("PDF save state unavailable");
            return null;
        }
        // The state file is named after the journal token and stored beside the working document.
        return new File(documentFile.getParentFile(), journalToken + ".original");
    }

    public final boolean isCapturableFile() {
        try {
            // Because && binds tighter than ||, this rejects a null path, or a URI whose scheme is
            // not file; a null URI passes.
            if (documentPath == null
                    || originalUri != null
                    && !"file".equalsIgnoreCase(originalUri.getScheme())) {
                return false;
            }

            String path = new File(documentPath).getCanonicalPath();
            // Both the given path and its canonical form are checked, so a path that reaches a
            // cached file through links or ".." is also rejected.
            return !ContentPathFinder.isCachedFile(getApplication(), documentPath)
                    && !ContentPathFinder.isCachedFile(getApplication(), path);
        } catch (IOException | RuntimeException exception) {
            return false;
        }
    }

    public final void notifyChange() {
        // Does nothing after onCleared, and the pre-increment makes every posted value new.
        if (!cleared) changeSignal.setValue(++changeSerial);
    }
}
