/*
 * Builds an edited copy of a PDF and stores it where the user can reach it. prepare renders
 * text-mark appearances and has PdfiumCore write the edited copy into a temp file in the cache
 * directory. The caller then passes that file to saveNewDownload, which uses MediaStore on Q and
 * later and a direct Downloads file before that, or to copyToNewDocument, which fills an empty
 * target document after proving it is not the source. Every step polls throwIfCancelled. Most
 * failures collapse into the single storageError IOException, and partial outputs are removed once
 * writing has begun.
 */
package net.telrario.officereader.ui.edit.pdf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import androidx.core.content.FileProvider;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfEditOperation;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;

import unnamed.AppUtil;
import unnamed.CancelCheck;
import unnamed.CompatHelper;

/**
 * Has no fields, so all state lives in method locals and in the files and descriptors passed in.
 */
public final class PdfEditorCopyStore {

    /**
     * Returns a fresh cache temp file holding the edited PDF, which is left for the caller to use.
     * On any failure that file is deleted before the exception leaves. The input allows at most
     * 500 marks and no null entries.
     */
    public static File prepare(Context context, String sourcePath, String password,
                               List<PdfEditorMark> marks, BooleanSupplier cancelled)
            throws IOException {
        if (context == null || sourcePath == null || marks == null || marks.size() > 500) {
            throw storageError();
        }
        throwIfCancelled(cancelled);
        File source = new File(sourcePath);
        if (!source.isFile()) {
            throw storageError();
        }
        // Snapshotting the list means the null check and the loop see the same elements, even if
        // the caller's list changes afterwards.
        ArrayList<PdfEditorMark> safeMarks = new ArrayList<>(marks);
        if (safeMarks.contains(null)) {
            throw storageError();
        }
        File destination;
        try {
            // createTempFile picks a unique name, so concurrent prepares never share a destination
            // file.
            destination = File.createTempFile("pdf-edited-", ".pdf", context.getCacheDir());
        } catch (IOException error) {
            throw storageError();
        }
        // Bitmaps are kept here so the finally block can recycle every one, including those made
        // before a failure. They must stay unrecycled until saveEditedCopy has consumed the
        // operations that reference them.
        ArrayList<Bitmap> appearances = new ArrayList<>();
        // Set only after the document and both descriptors are closed without error; while false,
        // the finally block deletes the temp file.
        boolean complete = false;
        try {
            PdfiumCore core = new PdfiumCore(context);
            try (ParcelFileDescriptor input = ParcelFileDescriptor.open(source,
                    ParcelFileDescriptor.MODE_READ_ONLY);
                 ParcelFileDescriptor output = ParcelFileDescriptor.open(destination,
                         ParcelFileDescriptor.MODE_READ_WRITE
                                 | ParcelFileDescriptor.MODE_TRUNCATE)) {
                PdfDocument document = core.newDocument(input, password);
                try {
                    // SecurityException is not an IOException, so it escapes the catch below
                    // unchanged, though the finally block still recycles bitmaps and deletes the
                    // file.
                    if (!core.canEditAnnotations(document)) {
                        throw new SecurityException("PDF annotation editing is restricted");
                    }
                    int pageCount = core.getPageCount(document);
                    ArrayList<PdfEditOperation> operations =
                            new ArrayList<>(safeMarks.size());
                    long appearanceBudget = 0L;
                    for (PdfEditorMark mark : safeMarks) {
                        throwIfCancelled(cancelled);
                        // A page index past the end is rejected before any page is opened for it.
                        if (mark.getPageIndex() >= pageCount) throw storageError();
                        Bitmap appearance = null;
                        // Only type 0 marks get a pre-rendered bitmap, sized from the page's width
                        // and height in points. Every other type passes a null appearance.
                        if (mark.getType() == 0) {
                            core.openPage(document, mark.getPageIndex());
                            try {
                                appearance = PdfEditorTextAppearance.render(
                                        mark,
                                        core.getPageWidthPoint(document, mark.getPageIndex()),
                                        core.getPageHeightPoint(document, mark.getPageIndex()));
                            } finally {
                                // The page is opened only to read its size, and is closed here
                                // even if rendering throws.
                                core.closePage(document, mark.getPageIndex());
                            }
                            appearances.add(appearance);
                            // The budget sums real allocation sizes. For example, bitmaps of
                            // 2,000,000 bytes each let 16 marks pass, but the 17th brings the
                            // total to 34,000,000, which is over 33554432.
                            appearanceBudget += appearance.getAllocationByteCount();
                            if (appearanceBudget > 33554432L) {
                                // This message never reaches the caller, because the catch below
                                // replaces every IOException with storageError.
                                throw new IOException("PDF annotation appearance budget reached");
                            }
                        }
                        operations.add(new PdfEditOperation(
                                mark.getType(),
                                mark.getPageIndex(),
                                mark.getPoints(),
                                mark.getColor(),
                                mark.getStrokeWidthPoints(),
                                mark.getText(),
                                appearance));
                    }
                    // A false result from the save is treated as cancellation, not as a storage
                    // error.
                    if (!core.saveEditedCopy(document, operations, output,
                            new CancelCheck(cancelled, (byte) 0))) {
                        throw new CancellationException();
                    }
                    throwIfCancelled(cancelled);
                    // A zero-length output counts as failure even when the save reported success.
                    if (destination.length() <= 0L) throw storageError();
                } finally {
                    // The document is closed before try-with-resources closes the input and output
                    // descriptors.
                    core.closeDocument(document);
                }
            }
            complete = true;
        } catch (IOException error) {
            throw storageError();
        } finally {
            for (Bitmap appearance : appearances) {
                if (!appearance.isRecycled()) appearance.recycle();
            }
            if (!complete) destination.delete();
        }
        return destination;
    }

    /**
     * Stores the edited file as a new public download and returns its URI. Cancellation is
     * rethrown unchanged, while IO, errno and runtime failures all become storageError.
     */
    public static Uri saveNewDownload(Context context, File edited, String title,
                                      BooleanSupplier cancelled)
            throws IOException {
        if (context == null || edited == null || !edited.isFile() || edited.length() <= 0L) {
            throw storageError();
        }
        throwIfCancelled(cancelled);
        // Replaces characters that many filesystems reserve. For example, title "a:b" becomes
        // "a:b_edited.pdf" from suggestedName, then "a_b_edited.pdf" here.
        String displayName = suggestedName(title).replaceAll("[\\\\/:*?\"<>|]", "_");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return saveToMediaStore(context.getContentResolver(), edited, displayName,
                        cancelled);
            }
            return saveToDownloadsLegacy(context, edited, displayName, cancelled);
        } catch (CancellationException error) {
            throw error;
        } catch (IOException | ErrnoException | RuntimeException error) {
            throw storageError();
        }
    }

    /**
     * Writes the edited bytes into targetUri, which must be a content URI to an empty regular
     * file. The title argument is opened as a local file path, and its inode and device identify
     * the original source. sourceUri, when it is a content URI, is checked the same way.
     */
    public static void copyToNewDocument(Context context, File edited, String title,
                                         Uri sourceUri, Uri targetUri,
                                         BooleanSupplier cancelled) throws IOException {
        if (context == null || edited == null || !edited.isFile() || edited.length() <= 0L
                || title == null || targetUri == null
                || !"content".equals(targetUri.getScheme())
                || sameDocumentUri(sourceUri, targetUri)) {
            throw storageError();
        }
        // Despite its name, this turns true just before the target is truncated. From then on, any
        // failure deletes the target document.
        boolean sourceWasReplaced = false;
        try {
            throwIfCancelled(cancelled);
            // Both sources are opened before any write. If either cannot be opened,
            // SourceUnavailableException leaves while the flag is still false, so the target is
            // kept.
            try (ParcelFileDescriptor originalSource =
                         openSourceDescriptor(context, null, title);
                 ParcelFileDescriptor authorizedSource =
                         sourceUri == null || !"content".equals(sourceUri.getScheme())
                                 ? null : openSourceDescriptor(context, sourceUri, null);
                 ParcelFileDescriptor destination = context.getContentResolver()
                         .openFileDescriptor(targetUri, "rw")) {
                if (destination == null) throw storageError();
                StructStat destinationStat = Os.fstat(destination.getFileDescriptor());
                StructStat sourceStat = Os.fstat(originalSource.getFileDescriptor());
                // Rejects a target that is not a regular file, is not empty, has an unknown inode,
                // or is the same file as either source. That last case catches two different URIs
                // that lead to the same storage.
                if (!OsConstants.S_ISREG(destinationStat.st_mode)
                        || destinationStat.st_size != 0L
                        || destinationStat.st_ino == 0L
                        || sourceStat.st_ino == 0L
                        || sameFile(sourceStat, destinationStat)
                        || (authorizedSource != null && sameFile(
                        Os.fstat(authorizedSource.getFileDescriptor()), destinationStat))) {
                    throw storageError();
                }
                throwIfCancelled(cancelled);
                sourceWasReplaced = true;
                // Truncate and seek run even though the size was just checked to be zero, so
                // writing always starts at offset 0 of an empty file.
                Os.ftruncate(destination.getFileDescriptor(), 0L);
                Os.lseek(destination.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
                try (FileInputStream input = new FileInputStream(edited);
                     OutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(
                             ParcelFileDescriptor.dup(destination.getFileDescriptor()))) {
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        throwIfCancelled(cancelled);
                        output.write(buffer, 0, count);
                    }
                    throwIfCancelled(cancelled);
                    output.flush();
                    Os.fsync(destination.getFileDescriptor());
                }
            }
            throwIfCancelled(cancelled);
        } catch (SourceUnavailableException error) {
            if (sourceWasReplaced) discardNewDocument(context, targetUri);
            throw error;
        } catch (IOException | ErrnoException | SecurityException error) {
            if (sourceWasReplaced) discardNewDocument(context, targetUri);
            throw storageError();
        } catch (Throwable error) {
            if (sourceWasReplaced) discardNewDocument(context, targetUri);
            throw error;
        }
    }

    /**
     * Opens readablePath when uri is null and the URI otherwise. It never returns null: a null
     * descriptor, an IOException or a RuntimeException all become SourceUnavailableException.
     */
    public static ParcelFileDescriptor openSourceDescriptor(Context context, Uri uri,
                                                            String readablePath)
            throws SourceUnavailableException {
        try {
            ParcelFileDescriptor descriptor = uri == null
                    ? ParcelFileDescriptor.open(new File(readablePath),
                    ParcelFileDescriptor.MODE_READ_ONLY)
                    : context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) return descriptor;
        } catch (IOException | RuntimeException ignored) {
            // Any failure to open is reported as an unavailable source.
        }
        throw new SourceUnavailableException("PDF copy source unavailable");
    }

    /**
     * Inserts a pending Downloads row, fills it, then clears IS_PENDING to publish it. An
     * unfinished row this method created is deleted.
     */
    public static Uri saveToMediaStore(ContentResolver resolver, File edited,
                                       String displayName, BooleanSupplier cancelled)
            throws IOException {
        Uri collection = CompatHelper.getDownloadsContentUri();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.DISPLAY_NAME, displayName);
        values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
        values.put(MediaStore.Downloads.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + "/");
        values.put(MediaStore.Downloads.IS_PENDING, 1);
        Uri pendingUri = resolver.insert(collection, values);
        // The returned URI must equal the collection plus a positive id. This ensures the cleanup
        // delete can only target a row in that collection.
        if (pendingUri == null || ContentUris.parseId(pendingUri) <= 0L
                || !ContentUris.withAppendedId(collection, ContentUris.parseId(pendingUri))
                .equals(pendingUri)) {
            throw storageError();
        }
        boolean complete = false;
        // Cleared only when the new row already holds data, so the finally block never deletes
        // content this method did not write.
        boolean ownsEntry = true;
        try {
            throwIfCancelled(cancelled);
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(pendingUri, "rw")) {
                if (descriptor == null) {
                    throw storageError();
                }
                if (descriptor.getStatSize() != 0L) {
                    // An entry that already holds data is left in place.
                    ownsEntry = false;
                    throw storageError();
                }
                try (FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor())) {
                    copyFileToStream(edited, output, cancelled);
                }
                // The size is read after the output stream is closed and must match the source
                // length exactly.
                if (descriptor.getStatSize() != edited.length()) throw storageError();
            }
            throwIfCancelled(cancelled);
            values.clear();
            values.put(MediaStore.Downloads.IS_PENDING, 0);
            // Exactly one updated row counts as published; anything else deletes the pending
            // entry.
            if (resolver.update(pendingUri, values, null, null) != 1) {
                throw storageError();
            }
            complete = true;
            return pendingUri;
        } finally {
            if (!complete && ownsEntry) {
                try {
                    resolver.delete(pendingUri, null, null);
                } catch (RuntimeException ignored) {
                    // best-effort pending-entry cleanup
                }
            }
        }
    }

    /**
     * Before Q: writes straight into the public Downloads directory under a name not already
     * taken. This requires WRITE_EXTERNAL_STORAGE.
     */
    public static Uri saveToDownloadsLegacy(Context context, File edited,
                                            String displayName, BooleanSupplier cancelled)
            throws IOException, ErrnoException {
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw storageError();
        }
        File publicRoot = Environment.getExternalStorageDirectory().getCanonicalFile();
        File downloads = new File(publicRoot, Environment.DIRECTORY_DOWNLOADS);
        // The Downloads path must already be in canonical form. The second isDirectory covers the
        // directory appearing between the first check and mkdir.
        if (!downloads.equals(downloads.getCanonicalFile())
                || !downloads.isDirectory() && !downloads.mkdir() && !downloads.isDirectory()) {
            throw storageError();
        }
        // displayName must be a bare file name, with no directory part, ending in ".pdf".
        if (displayName == null || !displayName.equals(new File(displayName).getName())
                || !displayName.endsWith(".pdf")) {
            throw storageError();
        }
        String stem = AppUtil.dropLast(4, 0, displayName);
        // Tries displayName, then the stem followed by " (1).pdf" up to " (999).pdf". If all 1000
        // names exist, it fails with storageError.
        for (int offset = 0; offset < 1000; offset++) {
            throwIfCancelled(cancelled);
            String candidate = offset == 0
                    ? displayName
                    : stem + " (" + offset + ").pdf";
            File target = new File(downloads, candidate);
            FileDescriptor descriptor;
            try {
                // O_CREAT with O_EXCL creates the file only if absent, and O_NOFOLLOW refuses a
                // symbolic link as the final component. The file is created with owner-only read
                // and write. EEXIST moves on to the next name, while any other errno propagates.
                descriptor = Os.open(target.getPath(),
                        OsConstants.O_WRONLY | OsConstants.O_CREAT | OsConstants.O_EXCL
                                | OsConstants.O_NOFOLLOW,
                        OsConstants.S_IRUSR | OsConstants.S_IWUSR);
            } catch (ErrnoException error) {
                if (error.errno != OsConstants.EEXIST) throw error;
                continue;
            }
            StructStat created = null;
            Uri completedUri;
            try {
                // The descriptor's device and inode are recorded so later checks can confirm the
                // path still names this same file.
                created = Os.fstat(descriptor);
                if (!OsConstants.S_ISREG(created.st_mode) || created.st_size != 0L
                        || created.st_ino == 0L) {
                    throw storageError();
                }
                completedUri = FileProvider.getUriForFile(context,
                        context.getString(R.string.app_file_provider), target);
                try (FileOutputStream output = new FileOutputStream(descriptor)) {
                    copyFileToStream(edited, output, cancelled);
                }
                // lstat does not follow links. The path must still be the created file and hold
                // exactly the source length.
                StructStat written = Os.lstat(target.getPath());
                if (!sameFile(created, written) || written.st_size != edited.length()) {
                    throw storageError();
                }
                throwIfCancelled(cancelled);
            } catch (Throwable error) {
                try {
                    if (created != null && sameFile(created, Os.lstat(target.getPath()))) {
                        Os.remove(target.getPath());
                    }
                } catch (ErrnoException ignored) {
                    // best-effort removal of a verified partial object
                } finally {
                    Os.close(descriptor);
                }
                throw error;
            }
            Os.close(descriptor);
            return completedUri;
        }
        throw storageError();
    }

    /**
     * Does nothing for null or non-content URIs, and swallows any deletion failure.
     */
    public static void discardNewDocument(Context context, Uri targetUri) {
        if (context == null || targetUri == null
                || !"content".equals(targetUri.getScheme())) return;
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), targetUri);
        } catch (Exception ignored) {
            // best-effort removal
        }
    }

    /**
     * Two URIs count as the same if they are equal after normalizeScheme, or if they are content
     * URIs with the same authority and document id. URIs that carry no document id make
     * getDocumentId throw, which yields false.
     */
    public static boolean sameDocumentUri(Uri sourceUri, Uri targetUri) {
        if (sourceUri == null || targetUri == null) return false;
        if (sourceUri.normalizeScheme().equals(targetUri.normalizeScheme())) return true;
        if (!"content".equals(sourceUri.getScheme())
                || !"content".equals(targetUri.getScheme())
                || !Objects.equals(sourceUri.getAuthority(), targetUri.getAuthority())) {
            return false;
        }
        try {
            return DocumentsContract.getDocumentId(sourceUri)
                    .equals(DocumentsContract.getDocumentId(targetUri));
        } catch (IllegalArgumentException error) {
            return false;
        }
    }

    /**
     * An inode of 0 is treated as unknown, so two stats that both report 0 never match.
     */
    public static boolean sameFile(StructStat first, StructStat second) {
        return first != null
                && second != null
                && first.st_ino != 0L
                && first.st_dev == second.st_dev
                && first.st_ino == second.st_ino;
    }

    /**
     * Copies exactly source.length() bytes and syncs them to storage. Reading more than that
     * length aborts during the loop, and an empty or short copy fails afterwards.
     */
    public static void copyFileToStream(File source, FileOutputStream output,
                                        BooleanSupplier cancelled) throws IOException {
        long expectedBytes = source.length();
        long copiedBytes = 0L;
        try (FileInputStream input = new FileInputStream(source)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                throwIfCancelled(cancelled);
                copiedBytes += count;
                if (copiedBytes > expectedBytes) throw storageError();
                output.write(buffer, 0, count);
            }
        }
        if (copiedBytes == 0L || copiedBytes != expectedBytes) throw storageError();
        throwIfCancelled(cancelled);
        output.flush();
        output.getFD().sync();
    }

    /**
     * isInterrupted does not clear the interrupt flag, so later checks on the same thread also
     * cancel.
     */
    public static void throwIfCancelled(BooleanSupplier cancelled) {
        if (Thread.currentThread().isInterrupted()
                || cancelled != null && cancelled.getAsBoolean()) {
            throw new CancellationException();
        }
    }

    /**
     * A new instance is returned on each call, and callers throw it themselves.
     */
    public static IOException storageError() {
        return new IOException("PDF copy storage operation failed");
    }

    /**
     * For example, "docs/Report.v2.pdf" gives "Report.v2", then "Report.v2_edited.pdf". A name
     * that starts with its only dot, such as ".pdf", keeps that dot because the index 0 is not
     * greater than 0.
     */
    public static String suggestedName(String relativePath) {
        String name = relativePath == null
                ? "document"
                : new File(relativePath).getName();
        int extension = name.lastIndexOf('.');
        if (extension > 0) name = name.substring(0, extension);
        name = name.replaceAll("[\\p{Cntrl}/\\\\]", "_");
        if (name.length() > 70) {
            // Cuts to 69 characters when index 69 holds a high surrogate, so a surrogate pair is
            // never split.
            int end = Character.isHighSurrogate(name.charAt(69)) ? 69 : 70;
            name = name.substring(0, end);
        }
        // An empty or whitespace-only name falls back to "document".
        if (name.trim().isEmpty()) name = "document";
        return name + "_edited.pdf";
    }

    /**
     * A separate subtype lets callers tell an unreadable source apart from target failures;
     * copyToNewDocument rethrows it unwrapped.
     */
    public static final class SourceUnavailableException extends IOException {
        public SourceUnavailableException(String message) {
            super(message);
        }
    }
}
