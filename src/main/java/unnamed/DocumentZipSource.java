/*
 * Opens a ZIP document for reading in a way that can be cancelled. lock guards the registered
 * thread and closeable, and cancelled is checked before each step. openZip passes the shared
 * CancellationSignal to the resolver, then registers first the descriptor and then the stream as
 * the current closeable. If registration finds the source cancelled, the resource is closed and
 * OperationCancelledException is thrown. attachThread and detachThread record and clear the
 * working thread, and getAsBoolean reports the cancelled flag.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class DocumentZipSource implements BooleanSupplier {
    public final Object lock = new Object();
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    public volatile boolean cancelled;
    public Thread thread;
    public Closeable closeable;

    /**
     * An empty s gives the tree root itself; otherwise the tree document id, a "/" separator
     * (skipped when the id ends with ":") and s go to MathHelper.concat.
     */
    public static Uri childDocumentUri(final Uri uri, final String s) {
        final String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
        if (s.isEmpty()) {
            return DocumentsContract.buildDocumentUriUsingTree(uri, treeDocumentId);
        }
        return DocumentsContract.buildDocumentUriUsingTree(uri,
                MathHelper.concat(MathHelper.newBuilder(treeDocumentId), treeDocumentId.endsWith(":") ? "" : "/", s));
    }

    public final DocumentInputStream openZip(final ContentResolver contentResolver, final Uri uri) throws IOException {
        if (this.cancelled) {
            throw new OperationCancelledException();
        }
        // The shared signal lets the open itself be cancelled while it is still pending.
        final AssetFileDescriptor openAssetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r", this.cancellationSignal);
        // A null descriptor is logged and gives a null result, so callers must check for null as
        // well as catch exceptions.
        if (openAssetFileDescriptor != null) {
            // When already cancelled, registerCloseable has closed the descriptor itself, so
            // throwing here leaves nothing open.
            if (!this.registerCloseable(openAssetFileDescriptor)) {
                throw new OperationCancelledException();
            }
            try {
                final FileInputStream fileInputStream = openAssetFileDescriptor.createInputStream();
                final DocumentInputStream documentInputStream = new DocumentInputStream(this, fileInputStream, openAssetFileDescriptor);
                // The stream replaces the descriptor as the registered closeable.
                if (this.registerCloseable(documentInputStream)) {
                    return documentInputStream;
                }
                throw new OperationCancelledException();
            }
            catch (IOException | RuntimeException the) {
                // The registration is cleared only while it still points at this descriptor, so a
                // newer closeable registered meanwhile is kept.
                synchronized (this.lock) {
                    if (this.closeable == openAssetFileDescriptor) {
                        this.closeable = null;
                    }
                }
                try {
                    // Close errors are swallowed so that the original failure is the one rethrown.
                    openAssetFileDescriptor.close();
                }
                catch (IOException | RuntimeException ex) {}
                throw the;
            }
        }
        Logger3.error("Unreadable ZIP source");
        return null;
    }

    /**
     * Must be called before the work it guards; detachThread clears the record afterwards.
     */
    public final void attachThread() throws OperationCancelledException {
        synchronized (this.lock) {
            if (this.cancelled) {
                throw new OperationCancelledException();
            }
            this.thread = Thread.currentThread();
        }
    }

    // Closes the given resource right away when the source was already cancelled.
    public final boolean registerCloseable(final Closeable closeable) {
        // Only one closeable is tracked, and a new registration replaces the previous one without
        // closing it.
        synchronized (this.lock) {
            if (!this.cancelled) {
                this.closeable = closeable;
                return true;
            }
        }
        // The close runs outside the lock, and close failures are ignored.
        try {
            closeable.close();
        }
        catch (IOException | RuntimeException ex) {}
        return false;
    }

    public final void detachThread() {
        synchronized (this.lock) {
            this.thread = null;
        }
    }

    /**
     * Exposes the cancelled flag, which is read without taking the lock.
     */
    @Override
    public final boolean getAsBoolean() {
        return this.cancelled;
    }
}
