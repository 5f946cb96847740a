package net.telrario.officereader.global;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import unnamed.ErrorLogger;

/**
 * Turns a document uri into local paths: a file uri is used in place, a content uri is copied
 * into the app's cache (folder ContentPathUtils.FALLBACK_COPY_FOLDER). The pair's first value is
 * the key the document's state is kept under, its second the file to read.
 */
public final class ContentPathFinder {
    private ContentPathFinder() {
    }

    /** Lets the UI stop a running copy; the copy then deletes what it wrote and gives null. */
    public static final class CopyCancellation {
        public volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void throwIfCancelled() throws InterruptedIOException {
            if (cancelled || Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("copy cancelled");
            }
        }
    }

    /** The document an intent points at: its data, or the stream a send intent carries. */
    public static Uri getIntentFileUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri data = intent.getData();
        if (data == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return data;
    }

    public static Pair<String, String> getFilePath(Context context, Uri uri) {
        return getFilePath(context, uri, new CopyCancellation(), null);
    }

    public static Pair<String, String> getFilePath(Context context, Uri uri, CopyCancellation cancellation,
                                                   String fileName) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path == null ? null : new Pair<>(path, path);
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String name = fileName != null && !fileName.isEmpty() ? fileName : queryDisplayName(context, uri);
        File folder = new File(context.getCacheDir(), ContentPathUtils.FALLBACK_COPY_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File target = new File(folder, name.replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                cancellation.throwIfCancelled();
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            target.delete();
            if (!(e instanceof InterruptedIOException)) {
                ErrorLogger.log(e);
            }
            return null;
        }
        if (cancellation.isCancelled()) {
            target.delete();
            return null;
        }
        return new Pair<>(uri.toString(), target.getAbsolutePath());
    }

    private static String queryDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        String last = uri.getLastPathSegment();
        return last != null ? last.substring(last.lastIndexOf('/') + 1) : "document";
    }

    /** True for a file inside the app's internal or external cache (a copy the app made). */
    public static boolean isCachedFile(Context context, String path) {
        if (context == null || path == null) {
            return false;
        }
        return isUnder(context.getCacheDir(), path) || isUnder(context.getExternalCacheDir(), path);
    }

    /** The same test from plain paths: under dataDir/cache or the package's external cache. */
    public static boolean isCachedFilePath(String packageName, String dataDir, String path) {
        if (path == null) {
            return false;
        }
        return (dataDir != null && path.startsWith(dataDir + "/cache/"))
                || (packageName != null && path.contains("/Android/data/" + packageName + "/cache/"));
    }

    private static boolean isUnder(File dir, String path) {
        if (dir == null) {
            return false;
        }
        try {
            String root = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(root) || path.startsWith(dir.getAbsolutePath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
