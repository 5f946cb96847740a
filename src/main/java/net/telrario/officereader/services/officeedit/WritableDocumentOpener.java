/*
 * Opens a provider URI read-write and returns a snapshot holding the canonical file behind the
 * descriptor, the descriptor itself, and its fstat data. The URI must be supported, with both read
 * and write grants. The descriptor must be a regular single-link file of at least 512 bytes opened
 * O_RDWR. Its real path, read from /proc/self/fd, must be absolute, not deleted, and outside both
 * the app's cache files and its office-editor-drafts directory. Failures map to
 * PermissionException or the unsafe-save exception, and the descriptor is closed unless the
 * snapshot has taken it.
 */
package net.telrario.officereader.services.officeedit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.global.ContentPathFinder;

import unnamed.OfficeDocumentSnapshot;
import unnamed.ServiceCallbackAdapter;

public final class WritableDocumentOpener {
    public final Context context;
    public final Uri uri;

    public WritableDocumentOpener(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public final OfficeDocumentSnapshot openWritableDescriptor() throws IOException {
        Context activeContext = this.context;
        // The URI is accepted through isSupportedProviderUri rather than by a bare content-scheme
        // test as in the read-only opener.
        if (! (activeContext != null && OfficeProviderOriginalDocumentStore.isSupportedProviderUri(this.uri))) {
            throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
        } else if (activeContext.checkUriPermission(this.uri,
                android.os.Process.myPid(),
                android.os.Process.myUid(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            throw new OfficeProviderOriginalDocumentStore.PermissionException();
        } else {
            ParcelFileDescriptor activeDescriptor = null;
            try {
                activeDescriptor = activeContext.getContentResolver().openFileDescriptor(this.uri, "rw");
                if (activeDescriptor == null) throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                StructStat activeStructStat = Os.fstat(activeDescriptor.getFileDescriptor());
                int activeFlags = OfficeProviderOriginalDocumentStore.readDescriptorFlags(activeDescriptor);
                if (! (OsConstants.S_ISREG(activeStructStat.st_mode) && activeStructStat.st_nlink == 1
                        && activeStructStat.st_size >= 512
                        && (activeFlags & OsConstants.O_ACCMODE) == OsConstants.O_RDWR)) {
                    throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                }
                // Rewinding to offset 0 makes later reads through the snapshot's descriptor start
                // at the beginning of the file.
                Os.lseek(activeDescriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
                // Resolve the real file behind the descriptor
                String providerPath = Os.readlink("/proc/self/fd/" + activeDescriptor.getFd());
                // The kernel appends " (deleted)" to the link target of an unlinked file, and
                // non-file descriptors such as pipes or sockets have targets that do not start
                // with "/". Both cases are rejected.
                if (providerPath == null || !providerPath.startsWith("/")
                        || providerPath.endsWith(" (deleted)")) {
                    throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                }
                File canonicalFile = OfficeProviderOriginalDocumentStore.resolveRealPath(providerPath,
                        Environment.getExternalStorageDirectory(),
                        new ServiceCallbackAdapter((byte) 7, activeStructStat));
                // Refuse files that live in the app's own cache or draft storage
                if (ContentPathFinder.isCachedFile(activeContext, canonicalFile.getPath())) {
                    throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                }
                // The directory is canonicalized so that it is compared in the same resolved form
                // as canonicalFile. Path.startsWith matches whole name elements, so a file in
                // "office-editor-drafts2" is not treated as inside "office-editor-drafts".
                File draftDir = new File(activeContext.getNoBackupFilesDir(),
                        "office-editor-drafts").getCanonicalFile();
                if (canonicalFile.toPath().startsWith(draftDir.toPath())) {
                    throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                }
                OfficeDocumentSnapshot snapshot =
                        new OfficeDocumentSnapshot(canonicalFile, activeDescriptor, activeStructStat, (byte) 1);
                // Clearing the local passes ownership of the descriptor to the snapshot so the
                // finally block leaves it open.
                activeDescriptor = null;
                return snapshot;
            } catch (SecurityException error) {
                throw new OfficeProviderOriginalDocumentStore.PermissionException();
            } catch (IOException | ErrnoException | RuntimeException error) {
                // Any I/O, errno or runtime failure, including one from path resolution, is
                // reported as the unsafe-save exception.
                throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
            } finally {
                try {
                    if (activeDescriptor != null) activeDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
