/*
 * Holds the bytes of an HWP document exported from the editing UI, together with its dirty, saving
 * and error flags and the view position. The task open starts, each draft checkpoint, both saves
 * and draft deletion all go to one single-thread executor, so they run in submission order.
 * checkpoint validates bytes against a budget derived from the heap size, then stores them and
 * queues a draft write tagged with editSerial. Saves capture the bytes and the serial at call
 * time. Each state change bumps the counter in updateState. open must run before checkpoint, since
 * it sets appContext and byteBudget.
 */
package net.telrario.officereader.viewmodels;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.services.HwpEditorDocumentStore;
import net.telrario.officereader.services.HwpOriginalDocumentStore;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore;
import net.telrario.officereader.utils.HwpDocumentSession;

import unnamed.FileDeleteTask;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import unnamed.DispatchRunnable2;
import unnamed.BaseViewModel;
import unnamed.TaggedRunnable;
import unnamed.HwpEditorSaveTask;
import unnamed.SerialTaskRunner;

public final class HwpEditorViewModel extends BaseViewModel {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_SAVE = 2;
    public static final int ERROR_CONFLICT = 3;
    public static final int ERROR_RECOVERY = 4;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread handles all background work, so a save queued after a checkpoint runs only after
     * that checkpoint's draft write has finished.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MutableLiveData<Integer> updateState = new MutableLiveData<>(0);
    /**
     * This field is volatile, so the array stored here is seen by other threads. It is null until
     * bytes are stored, which is what isReady checks.
     */
    public volatile byte[] documentBytes;
    public File sourceFile;
    public File draftFile;
    public Context appContext;
    public String token;
    public boolean opened;
    public boolean dirty;
    public boolean saving;
    public boolean savedCopy;
    public boolean savedOriginal;
    public boolean savedProviderOriginal;
    public boolean lastSaveCopy;
    /**
     * Starts true, so saveOriginal does nothing until this flag is set to false.
     */
    public boolean copyOnly = true;
    public boolean recoveryRequired;
    public boolean cleared;
    public boolean draftDiscarded;
    public boolean uiFlushPending;
    public HwpOriginalDocumentStore.Baseline originalBaseline;
    public HwpProviderOriginalDocumentStore.Baseline providerBaseline;
    public Uri sourceProviderUri;
    public long originalLength = -1;
    public long originalLastModified = -1;
    public long providerLength = -1;
    public long providerLastModified = -1;
    public int editSerial;
    public byte error;
    public int saveSerial;
    public int scrollTop;
    public int pageIndex;
    public int zoomLevel;
    public int scrollLeft;
    /**
     * Upper bound in bytes for an exported document, derived in open from the runtime's maxMemory.
     */
    public long byteBudget;

    public void open(Context context, String source, String token, boolean restoredDraft,
            int scrollTop, int pageIndex) {
        if (opened) {
            return;
        }
        opened = true;
        appContext = context.getApplicationContext();
        // A null or malformed token is replaced with a random UUID, which matches the same
        // 36-character pattern.
        this.token = token != null && token.matches("[a-f0-9-]{36}") ? token : UUID.randomUUID().toString();
        sourceFile = source == null ? null : new File(source);
        byteBudget = HwpDocumentSession.inputBudget(Runtime.getRuntime().maxMemory());
        position(scrollTop, pageIndex);
        executor.execute(new SerialTaskRunner(this, appContext, source, this.token, (byte) 6));
    }

    public LiveData<Integer> updates() {
        return updateState;
    }

    public boolean isReady() {
        return documentBytes != null;
    }

    public boolean isUiFlushPending() {
        return uiFlushPending;
    }

    public void setUiFlushPending(boolean pending) {
        uiFlushPending = pending;
        notifyRevision();
    }

    public byte[] getBytes() {
        return documentBytes;
    }

    public String getToken() {
        return token;
    }

    public String getFileName() {
        return sourceFile == null ? "document.hwp" : sourceFile.getName();
    }

    public boolean requiresRecovery() {
        return recoveryRequired;
    }

    public boolean isDirty() {
        return dirty;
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

    public boolean wasLastSaveCopy() {
        return lastSaveCopy;
    }

    public boolean hasSavedCopy() {
        return savedCopy;
    }

    public boolean hasSavedProviderOriginal() {
        return savedProviderOriginal;
    }

    public int getError() {
        return error;
    }

    public int getSaveSerial() {
        return saveSerial;
    }

    public long getByteBudget() {
        return byteBudget;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getZoom() {
        return zoomLevel;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public void position(int scrollTop, int pageIndex) {
        this.scrollTop = Math.max(0, scrollTop);
        this.pageIndex = Math.max(0, pageIndex);
    }

    public void zoom(int zoom, int scrollLeft) {
        // Only 0, 100, 150 and 200 are kept, and any other value leaves zoomLevel unchanged.
        // scrollLeft is still updated and floored at 0.
        if (zoom == 0 || zoom == 100 || zoom == 150 || zoom == 200) {
            zoomLevel = zoom;
        }
        this.scrollLeft = Math.max(0, scrollLeft);
    }

    public Uri getSourceProviderUri() {
        return sourceProviderUri;
    }

    public void clearError() {
        error = ERROR_NONE;
    }

    public boolean checkpoint(byte[] bytes, boolean dirty) {
        return checkpoint(bytes, dirty, true);
    }

    public boolean checkpoint(byte[] bytes, boolean dirty, boolean releaseUiLease) {
        try {
            // Bytes that fail validation against byteBudget are rejected before any state changes.
            HwpEditorDocumentStore.validateExport(bytes, byteBudget);
        } catch (IOException ignored) {
            return false;
        }
        // Refusing here also keeps execute from being called on an executor that onCleared has
        // shut down.
        if (draftDiscarded || cleared) {
            return false;
        }
        documentBytes = bytes;
        this.dirty = dirty;
        // When releaseUiLease is false, uiFlushPending is left as it was.
        if (releaseUiLease) {
            uiFlushPending = false;
        }
        // The draft write carries editSerial as of this call.
        executor.execute(new HwpEditorSaveTask(this, bytes, draftFile, appContext, editSerial, (byte) 15));
        notifyRevision();
        return true;
    }

    public void discardDraft() {
        draftDiscarded = true;
        // Because it is queued on the same executor, the delete runs after any draft write already
        // submitted. draftDiscarded then makes checkpoint refuse later writes.
        executor.execute(new FileDeleteTask(draftFile, (byte) 2));
    }

    public void changed(boolean dirty) {
        // Counts every change, even when dirty does not flip, but only a flip notifies observers.
        editSerial++;
        if (this.dirty != dirty) {
            this.dirty = dirty;
            notifyRevision();
        }
    }

    public void saveOriginal() {
        // Saving needs a baseline for either the local file or the provider source, loaded bytes,
        // and an editable original.
        if (cleared || (originalBaseline == null && providerBaseline == null)
                || saving || documentBytes == null || copyOnly) {
            return;
        }
        // The bytes and serial are captured now, so edits made while the task runs do not alter
        // what is saved.
        byte[] snapshot = documentBytes;
        int serial = editSerial;
        Context context = appContext;
        saving = true;
        error = ERROR_NONE;
        notifyRevision();
        executor.execute(new HwpEditorSaveTask(this, snapshot, null, context, serial, (byte) 2));
    }

    public void saveCopy(Context context, Uri destination) {
        if (cleared || saving || documentBytes == null || destination == null) return;
        // Only content: URIs are accepted. Any other scheme is reported as ERROR_SAVE without
        // queuing a task.
        if (!"content".equalsIgnoreCase(destination.getScheme())) {
            error = ERROR_SAVE;
            notifyRevision();
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        final byte[] snapshot = documentBytes;
        final int serial = editSerial;
        saving = true;
        notifyRevision();
        executor.execute(new HwpEditorSaveTask(this, snapshot, destination, applicationContext, serial, (byte) 3));
    }

    public final void notifyRevision() {
        MutableLiveData<Integer> state = updateState;
        // Increments the counter, starting from 1 if the value is null. setValue must run on the
        // main thread.
        state.setValue(state.getValue() == null ? 1 : state.getValue() + 1);
    }

    @Override public void onCleared() {
        // shutdown lets queued saves and draft writes finish but accepts no new tasks.
        cleared = true;
        executor.shutdown();
    }

    // True when the path is missing, cached, or inside the draft directory; also on lookup errors.
    public static boolean isAllowedPath(Context context, String path) {
        try {
            if (path == null || ContentPathFinder.isCachedFile(context, path)) return true;
            // The canonical form resolves ".." and symbolic links before the prefix check.
            // Path.startsWith compares whole name elements, so a sibling directory named
            // hwp-editor-drafts2 does not match.
            File file = new File(path).getCanonicalFile();
            return ContentPathFinder.isCachedFile(context, file.getPath())
                    || file.toPath().startsWith(
                    new File(context.getNoBackupFilesDir(), "hwp-editor-drafts").getCanonicalFile()
                            .toPath());
        } catch (IOException | RuntimeException error) {
            return true;
        }
    }

    // Compares the URIs directly, then by document id when they share an authority.
    public static boolean sameDocument(Uri original, Uri destination) {
        if (original == null) return false;
        // destination must not be null. URIs that are equal after normalizeScheme, for example
        // ones differing only in scheme case, match at once.
        if (original.normalizeScheme().equals(destination.normalizeScheme())) {
            return true;
        }
        if (!Objects.equals(original.getAuthority(), destination.getAuthority())) return false;
        // getDocumentId throws IllegalArgumentException for a URI that is not a document URI, and
        // that case counts as a different document.
        try {
            return android.provider.DocumentsContract.getDocumentId(original)
                    .equals(android.provider.DocumentsContract.getDocumentId(destination));
        } catch (IllegalArgumentException malformed) {
            return false;
        }
    }
}
