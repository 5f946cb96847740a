/*
 * Opens a content URI read-write and returns an OfficeDocumentSnapshot only when the descriptor
 * refers to a plain on-disk file. The caller needs both read and write grants, and the descriptor
 * must pass size, link-count and access-mode checks. Its /proc path must also lead back to the
 * same inode outside the cache and draft folders. On success the snapshot holds the open
 * descriptor.
 */
package net.telrario.officereader.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.global.ContentPathFinder;

import unnamed.OfficeDocumentSnapshot;

public final class UriFileOpener {
  public final Context context;
  public final Uri uri;

  public UriFileOpener(final Context context, final Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  public OfficeDocumentSnapshot open() throws IOException {
    // Only content URIs are accepted; file and other schemes are rejected before any descriptor is
    // opened.
    if (this.context == null || this.uri == null
        || !"content".equalsIgnoreCase(this.uri.getScheme())) {
      throw HwpProviderOriginalDocumentStore.documentUnavailable();
    }
    // Read and write grants are checked together in one call, because the descriptor is opened in
    // rw mode.
    if (this.context.checkUriPermission(
            this.uri,
            Process.myPid(),
            Process.myUid(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        != PackageManager.PERMISSION_GRANTED) {
      throw new HwpProviderOriginalDocumentStore.PermissionException();
    }
    ParcelFileDescriptor descriptor = null;
    try {
      try {
        descriptor = this.context.getContentResolver().openFileDescriptor(this.uri, "rw");
        if (descriptor == null) {
          throw HwpProviderOriginalDocumentStore.documentUnavailable();
        }
        // Only a single-linked regular file of at least 512 bytes opened read-write is accepted.
        final StructStat descriptorState =
            Os.fstat(descriptor.getFileDescriptor());
        final int descriptorMode = HwpProviderOriginalDocumentStore.readOpenFlags(descriptor);
        if (!OsConstants.S_ISREG(descriptorState.st_mode)
            || descriptorState.st_nlink != 1L
            || descriptorState.st_size < 512L
            || (descriptorMode & OsConstants.O_ACCMODE) != OsConstants.O_RDWR) {
          throw HwpProviderOriginalDocumentStore.documentUnavailable();
        }
        // Rewinds to offset 0 so the descriptor handed to the snapshot starts at the beginning of
        // the file.
        Os.lseek(
            descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
        // Resolve the real path behind the descriptor and make sure it is the same inode.
        final String procPath =
            "/proc/self/fd/" + descriptor.getFd();
        final String resolved =
            Os.readlink(procPath);
        // Linux appends " (deleted)" to the link target of an unlinked file, so such a descriptor
        // no longer has a usable path.
        if (resolved == null || !resolved.startsWith("/")
            || resolved.endsWith(" (deleted)")) {
          throw HwpProviderOriginalDocumentStore.documentUnavailable();
        }
        final File file =
            new File(resolved).getCanonicalFile();
        // lstat does not follow a final symlink, so matching st_dev and st_ino proves the
        // canonical path names the very file the descriptor has open.
        final StructStat pathState =
            Os.lstat(file.getPath());
        if (!OsConstants.S_ISREG(pathState.st_mode)
            || pathState.st_nlink != 1L
            || pathState.st_dev != descriptorState.st_dev
            || pathState.st_ino != descriptorState.st_ino
            || ContentPathFinder.isCachedFile(this.context, file.getPath())) {
          throw HwpProviderOriginalDocumentStore.documentUnavailable();
        }
        // Files inside the app's own draft folder are never treated as originals.
        final File draftRoot =
            new File(
                this.context.getNoBackupFilesDir(),
                "hwp-editor-drafts").getCanonicalFile();
        if (file.toPath().startsWith(draftRoot.toPath())) {
          throw HwpProviderOriginalDocumentStore.documentUnavailable();
        }
        return new OfficeDocumentSnapshot(file, descriptor, descriptorState, (byte) 0);
      } catch (final SecurityException denied) {
        throw new HwpProviderOriginalDocumentStore.PermissionException();
      } catch (final IOException | ErrnoException | RuntimeException ignored) {
        throw HwpProviderOriginalDocumentStore.documentUnavailable();
      }
    } catch (final Throwable failure) {
      // The descriptor stays open in the returned snapshot; it is closed only on failure.
      if (descriptor != null) {
        try {
          descriptor.close();
        } catch (final IOException ignored) {
        }
      }
      throw failure;
    }
  }
}
