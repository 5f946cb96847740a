/*
 * Opens a content URI read-only and returns a snapshot of the descriptor and its fstat data, but
 * only after several checks pass. The context must be present, the scheme must be content, and
 * read permission must be granted. The descriptor must be a regular file with one hard link and at
 * least 512 bytes, opened read-only or read-write. SecurityException becomes PermissionException,
 * and other failures become the store's unsafe-save exception. The returned snapshot owns the
 * descriptor; on every other exit the finally block closes it.
 */
package net.telrario.officereader.services.officeedit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.IOException;

import unnamed.OfficeDocumentSnapshot;

public final class ReadOnlyDocumentOpener {
    public final Context context;
    public final Uri uri;

    public ReadOnlyDocumentOpener(Context context, Uri target) {
        this.context = context;
        this.uri = target;
    }

    public final OfficeDocumentSnapshot openReadOnlyDescriptor() throws IOException {
        ParcelFileDescriptor activeDescriptor = null;
        Context activeContext = this.context;
        if (activeContext == null
                || this.uri == null
                || !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(this.uri.getScheme())) {
            throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
        }
        // Checking the grant before opening makes a missing read grant surface as
        // PermissionException, the same type a SecurityException from the open is mapped to.
        if (activeContext.checkUriPermission(
                this.uri,
                android.os.Process.myPid(),
                android.os.Process.myUid(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            throw new OfficeProviderOriginalDocumentStore.PermissionException();
        }
        try {
            ParcelFileDescriptor provided = activeContext.getContentResolver().openFileDescriptor(this.uri, "r");
            activeDescriptor = provided;
            if (provided == null) {
                throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
            }
            StructStat activeStructStat = Os.fstat(activeDescriptor.getFileDescriptor());
            int activeFlags = OfficeProviderOriginalDocumentStore.readDescriptorFlags(activeDescriptor);
            // For example, a 400-byte file fails the size test, a file with two hard links fails
            // the link test, and a write-only descriptor fails the access-mode test.
            if (!OsConstants.S_ISREG(activeStructStat.st_mode)
                    || activeStructStat.st_nlink != 1
                    || activeStructStat.st_size < 512
                    || ((activeFlags & OsConstants.O_ACCMODE) != OsConstants.O_RDONLY
                    && (activeFlags & OsConstants.O_ACCMODE) != OsConstants.O_RDWR)) {
                throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
            }
            // No file is passed because this path never resolves the descriptor to a filesystem
            // path.
            OfficeDocumentSnapshot snapshot = new OfficeDocumentSnapshot(null, activeDescriptor, activeStructStat, (byte) 1);
            // Clearing the local hands the descriptor to the snapshot so the finally block does
            // not close it.
            activeDescriptor = null;
            return snapshot;
        } catch (SecurityException error) {
            throw new OfficeProviderOriginalDocumentStore.PermissionException();
        } catch (IOException | ErrnoException | RuntimeException error) {
            // I/O, errno and runtime failures all collapse into the unsafe-save exception, so
            // callers deal with only two outcomes besides success.
            throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
        } finally {
            try {
                if (activeDescriptor != null) activeDescriptor.close();
            } catch (IOException ignored) {}
        }
    }
}
