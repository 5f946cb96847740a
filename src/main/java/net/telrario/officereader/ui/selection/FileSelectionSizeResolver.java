/*
 * Totals the byte sizes of a set of selected files and hands a Summary to a Callback through a
 * main-looper executor. Files are first deduplicated by key. If every size is already known, the
 * summary is posted straight away. Otherwise a SerialTaskRunner is queued on the shared executor
 * with the files, an application context and the return executor. When the executor refuses the
 * task, the known-only summary is posted instead. queryFileSize reads a content URI's
 * OpenableColumns.SIZE and returns -1 whenever no size can be had.
 */
package net.telrario.officereader.ui.selection;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ExecutorSink;
import unnamed.SerialTaskRunner;
import unnamed.SizeSummaryAction;
import unnamed.ThreadFactoryImpl;

/**
 * Computes an aggregate size snapshot on a bounded background queue.
 * The callback is delivered on the main thread.
 */
public final class FileSelectionSizeResolver {

    public interface Callback {
        void onResolved(Summary summary);
    }

    /**
     * Immutable aggregate result. A summary is only complete when every size is
     * known and the total did not overflow.
     */
    public static final class Summary {
        /**
         * Sum of the known sizes, clamped to Long.MAX_VALUE once overflow is set.
         */
        public final long knownBytes;
        public final int unknownCount;
        public final int fileCount;
        public final boolean overflow;

        public Summary(long knownBytes, int unknownCount, int fileCount, boolean overflow) {
            this.knownBytes = knownBytes;
            this.unknownCount = unknownCount;
            this.fileCount = fileCount;
            this.overflow = overflow;
        }

        public long getKnownBytes() {
            return knownBytes;
        }

        public int getUnknownCount() {
            return unknownCount;
        }

        public int getFileCount() {
            return fileCount;
        }

        /**
         * Files whose size was known; for example, fileCount 5 with unknownCount 2 gives 3.
         */
        public int getKnownCount() {
            return fileCount - unknownCount;
        }

        public boolean isOverflow() {
            return overflow;
        }

        public boolean isComplete() {
            return unknownCount == 0 && !overflow;
        }
    }

    // One active and one queued job keeps the background work bounded.
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(2),
            new ThreadFactoryImpl((byte) 8));

    /**
     * Works only from sizes already stored on the files and runs no content queries. Sizes below
     * zero count as unknown and add nothing to the total.
     */
    public static Summary summarizeKnown(List<SelectedFile> files) {
        ArrayList<SelectedFile> uniqueFiles = dedupeByKey(files);
        int fileCount = 0;
        int unknownCount = 0;
        long knownBytes = 0;
        boolean overflow = false;
        for (SelectedFile file : uniqueFiles) {
            long size = file.getSizeBytes();
            fileCount++;
            if (size < 0) {
                unknownCount++;
            } else if (Long.MAX_VALUE - knownBytes < size) {
                overflow = true;
                knownBytes = Long.MAX_VALUE;
            } else {
                knownBytes += size;
            }
        }
        return new Summary(knownBytes, unknownCount, fileCount, overflow);
    }

    public static void resolve(Context context, List<SelectedFile> files, Callback callback) {
        // Results return through an executor built on a Handler for the main looper, including the
        // immediate cases below.
        ExecutorSink returnExecutor = new ExecutorSink(new Handler(Looper.getMainLooper()));
        ThreadPoolExecutor taskExecutor = executor;
        ArrayList<SelectedFile> uniqueFiles = dedupeByKey(files);
        // Falls back to the given context when no application context is available.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        Context resolverContext = appContext;

        Summary knownSummary = summarizeKnown(uniqueFiles);
        // With no unknown sizes there is nothing to query, so the result is posted without using
        // the background executor.
        if (knownSummary.getUnknownCount() == 0) {
            returnExecutor.execute(new SizeSummaryAction(callback, knownSummary, (byte) 0));
            return;
        }

        try {
            taskExecutor.execute(new SerialTaskRunner(uniqueFiles, resolverContext, returnExecutor, callback, (byte) 3));
        } catch (RejectedExecutionException e) {
            returnExecutor.execute(new SizeSummaryAction(callback, knownSummary, (byte) 1));
        }
    }

    public static long queryFileSize(Context context, Uri uri) {
        // Only content URIs are queried; file and other schemes report unknown.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return -1;
        }
        // Provider failures that surface as RuntimeException become -1, and the finally block
        // closes the cursor on every path that obtained one.
        try {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{OpenableColumns.SIZE},
                    null,
                    null,
                    null);
            if (cursor == null) {
                return -1;
            }
            try {
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A missing column or an SQL NULL, like a negative value, yields -1.
                    if (column >= 0 && !cursor.isNull(column)) {
                        long size = cursor.getLong(column);
                        return size < 0 ? -1 : size;
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException ignored) {
        }
        return -1;
    }

    public static ArrayList<SelectedFile> dedupeByKey(List<SelectedFile> files) {
        LinkedHashMap<String, SelectedFile> uniqueFiles = new LinkedHashMap<>();
        // files must not be null; null entries in it are skipped.
        for (SelectedFile file : files) {
            if (file == null) {
                continue;
            }
            // Among entries that share a key, the first one with a known size wins but keeps the
            // key's first position. For example, A(-1), B, A(100) gives A(100), B. A later unknown
            // size never replaces a known one.
            SelectedFile existing = uniqueFiles.get(file.getKey());
            if (existing == null || existing.getSizeBytes() < 0) {
                uniqueFiles.put(file.getKey(), file);
            }
        }
        return new ArrayList<>(uniqueFiles.values());
    }
}
