/*
 * Opens a content URI read-write and returns a snapshot only when the descriptor refers to a
 * regular, single-link file with a real path outside the app's cache. It checks the URI scheme and
 * the read-write grant first, then the descriptor's type, link count, size and access mode. It
 * then resolves the descriptor's kernel path and confirms that path names the same inode. A
 * SecurityException becomes a PermissionException, other failures become the generic unsafe-save
 * error, and the descriptor is closed on every failure path.
 */
package net.telrario.officereader.ui.edit.pdf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.global.ContentPathFinder;

import unnamed.OfficeDocumentSnapshot;

public final class UriDocumentOpener {
    public final Context context;
    public final Uri uri;

    public UriDocumentOpener(
            final Context context,
            final Uri uri
    ) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * On success the caller owns the returned snapshot and its descriptor and must close it.
     */
    public OfficeDocumentSnapshot openDocument() throws IOException {

        if (context == null || uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            throw PdfProviderOriginalDocumentStore.unsafeSaveException();
        }
        // Read and write grants are checked together, so a read-only grant is refused before
        // anything is opened.
        if (context.checkUriPermission(
                uri,
                android.os.Process.myPid(),
                android.os.Process.myUid(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        ) != PackageManager.PERMISSION_GRANTED) {
            throw new PdfProviderOriginalDocumentStore.PermissionException();
        }
        ParcelFileDescriptor descriptor = null;
        try {
            try {
                descriptor = context.getContentResolver().openFileDescriptor(uri, "rw");
                if (descriptor == null) {
                    throw PdfProviderOriginalDocumentStore.unsafeSaveException();
                }
                final StructStat fdMetadata = Os.fstat(descriptor.getFileDescriptor());
                final int fdFlags = PdfProviderOriginalDocumentStore.readFdFlags(descriptor);
                // Masking with O_ACCMODE extracts the access mode; it must actually be O_RDWR even
                // though "rw" was requested from the resolver.
                if (
                        !OsConstants.S_ISREG(fdMetadata.st_mode)
                                || fdMetadata.st_nlink != 1L
                                || fdMetadata.st_size < 16L
                                || (fdFlags & OsConstants.O_ACCMODE) != OsConstants.O_RDWR
                ) {
                    throw PdfProviderOriginalDocumentStore.unsafeSaveException();
                }
                // The /proc/self/fd link gives the kernel's path for the open file, and the "
                // (deleted)" suffix marks a file that has already been unlinked.
                final String fdPath = Os.readlink("/proc/self/fd/" + descriptor.getFd());
                if (fdPath == null || !fdPath.startsWith("/") || fdPath.endsWith(" (deleted)")) {
                    throw PdfProviderOriginalDocumentStore.unsafeSaveException();
                }
                final File file = new File(fdPath).getCanonicalFile();
                // lstat does not follow a final symlink; matching device and inode ties the
                // resolved path to the very file the descriptor holds.
                final StructStat pathMetadata = Os.lstat(file.getPath());
                if (
                        !OsConstants.S_ISREG(pathMetadata.st_mode)
                                || pathMetadata.st_nlink != 1L
                                || pathMetadata.st_dev != fdMetadata.st_dev
                                || pathMetadata.st_ino != fdMetadata.st_ino
                                || ContentPathFinder.isCachedFile(context, file.getPath())
                ) {
                    throw PdfProviderOriginalDocumentStore.unsafeSaveException();
                }
                return new OfficeDocumentSnapshot(file, descriptor, fdMetadata, (byte) 2);
            } catch (final SecurityException exception) {
                throw new PdfProviderOriginalDocumentStore.PermissionException();
            } catch (final IOException | ErrnoException | RuntimeException exception) {
                throw PdfProviderOriginalDocumentStore.unsafeSaveException();
            }
        } catch (final Throwable exception) {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (final IOException ignored) {
                }
            }
            throw exception;
        }
    }
}
