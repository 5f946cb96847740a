/*
 * Downloads the URI with OkHttp to a uniquely named file in the "Office Reader" folder of external
 * storage. Afterwards, on the main thread, it grants content access to the file and reports its
 * path to the listener. doInBackground marks the download as active under the lock, runs
 * downloadFile, and on failure searches the cause chain for a local network permission error. The
 * output file is deleted whenever the download did not complete or was cancelled. cancelDownload,
 * checkCancelled and the shared lock coordinate cancellation between the caller and the worker
 * thread.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.utils.LocalNetworkAccess;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.CancellableTask;
import unnamed.ContentUriGrant;
import unnamed.IoErrors;
import unnamed.TypeSwitch;

public class GetLinkFileNOpenTask extends CancellableTask {

    public interface OnCompleteListener {
        void onCompleted(boolean success, String filePath);

        default void onLocalNetworkPermissionRequired() {
            onCompleted(false, null);
        }
    }

    public final Context appContext;
    public final Uri uri;

    public final OnCompleteListener listener;
    /**
     * Only the builder is kept; downloadFile builds a client from it for each call.
     */
    public final OkHttpClient.Builder client;
    public final File downloadDir;
    public final Object lock = new Object();

    /**
     * True only while doInBackground is inside the download; cancelDownload deletes the file
     * itself only when this is false and otherwise leaves deletion to the worker's finally block.
     */
    public boolean downloading;
    public boolean finished;
    public boolean localNetworkPermissionRequired;
    public File outputFile;
    /**
     * Volatile because cancelDownload reads it from another thread to abort the request.
     */
    public volatile Call httpCall;

    public GetLinkFileNOpenTask(Context context, Uri uri, OnCompleteListener listener) {
        this.appContext = context.getApplicationContext();
        this.uri = uri;
        this.listener = listener;
        this.client = new OkHttpClient.Builder();
        this.downloadDir = new File(Environment.getExternalStorageDirectory(), "Office Reader");
        TimeUnit unit = TimeUnit.SECONDS;
        this.client.connectTimeout(20000, TimeUnit.MILLISECONDS);
        this.client.readTimeout(120L, unit);
        // With zero idle connections allowed, no connection is kept for reuse after the download.
        this.client.connectionPool(new ConnectionPool(0, 1L, unit));
        // Lookups go through LocalNetworkAccess's wrapper around the system resolver;
        // doInBackground later searches failures for its PermissionRequiredException.
        this.client.dns(LocalNetworkAccess.permissionAwareDns(appContext, Dns.SYSTEM));
    }

    public String doInBackground(String... strings) {
        // Checking and flagging under the lock means a cancel either comes first, so null is
        // returned, or sees downloading set and defers deletion to the finally block.
        synchronized (lock) {
            if (isCancelled()) {
                return null;
            }
            downloading = true;
        }

        boolean downloaded = false;
        try {
            String path = downloadFile();
            downloaded = true;
            return path;
        } catch (Exception e) {
            // Look through the cause chain for a missing local network permission.
            boolean permissionRequired = false;
            // The identity set stops a cause chain that loops back on itself from spinning
            // forever.
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Throwable cause = e;
            while (cause != null && seen.add(cause)) {
                if (cause instanceof LocalNetworkAccess.PermissionRequiredException) {
                    permissionRequired = true;
                    break;
                }
                cause = cause.getCause();
            }
            localNetworkPermissionRequired = permissionRequired;
            isCancelled();
        } finally {
            httpCall = null;
            synchronized (lock) {
                downloading = false;
                // Removes a partial file after a failure, or a complete one if a cancel raced the
                // finish.
                if (!downloaded || isCancelled()) {
                    deleteOutputFile();
                }
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }

    public final String downloadFile() throws IOException {
        checkCancelled();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri.toString());
        Request request = requestBuilder.build();

        // The call is published before the cancel check, so a cancel landing after the store
        // aborts it through cancelDownload, and one landing before is caught below.
        Call httpCall = client.build().newCall(request);
        this.httpCall = httpCall;

        if (isCancelled()) {
            httpCall.cancel();
            checkCancelled();
        }

        Response response = httpCall.execute();
        ResponseBody body = response.body();

        try {
            int code = response.code();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP download failed");
            }
            if (body == null) {
                throw new IOException("Missing download body");
            }

            checkCancelled();
            long expectedLength = body.contentLength();

            try (InputStream input = body.byteStream();
                 OutputStream output = new BufferedOutputStream(
                         createUniqueOutputStream(safeFileName(uri)))) {
                byte[] buffer = new byte[32768];
                long copiedBytes = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    checkCancelled();
                    output.write(buffer, 0, read);
                    copiedBytes += read;
                }
                checkCancelled();
                // A negative length means the length is unknown and skips the check; for example,
                // a Content-Length of 1000 with 900 bytes copied throws.
                if (expectedLength >= 0 && copiedBytes != expectedLength) {
                    throw new IOException("Incomplete download body");
                }
            }
        } catch (Throwable e) {
            if (body != null) {
                try {
                    body.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }

        body.close();
        checkCancelled();
        synchronized (lock) {
            return outputFile.getAbsolutePath();
        }
    }

    public final OutputStream createUniqueOutputStream(String fileName) throws IOException {
        Files.createDirectories(downloadDir.toPath());

        // Tries name, 1_name, 2_name and so on up to 999_name; CREATE_NEW claims each name
        // atomically, so an existing file is never overwritten.
        for (int index = 0; index < 1000; index++) {
            checkCancelled();
            File candidate = new File(downloadDir, index == 0 ? fileName : index + "_" + fileName);
            try {
                OutputStream output = Files.newOutputStream(
                        candidate.toPath(),
                        StandardOpenOption.CREATE_NEW,
                        StandardOpenOption.WRITE);
                synchronized (lock) {
                    outputFile = candidate;
                }
                return output;
            } catch (FileAlreadyExistsException ignored) {
            }
        }
        IoErrors.fail("No unused download filename");
        return null;
    }

    /**
     * Example: a last segment of "..my:file.pdf" becomes "..my_file.pdf", then "my_file.pdf". An
     * extension is split off when its dot is not the first character and it is at most 16 chars
     * long, counting the dot. The base is cut by UTF-8 byte size per code point, so ".pdf" leaves
     * 176 bytes and surrogate pairs are never split. An empty result becomes "download".
     */
    public static String safeFileName(Uri uri) {
        String name = uri == null ? null : uri.getLastPathSegment();
        if (name == null) {
            name = "";
        }
        name = name.replaceAll("[\\p{Cntrl}/\\\\<>:\"|?*]", "_").trim();
        while (name.startsWith(".")) {
            name = name.substring(1);
        }
        if (name.isEmpty()) {
            return "download";
        }

        int dot = name.lastIndexOf('.');
        String extension = "";
        String baseName = name;
        if (dot > 0 && name.length() - dot <= 16) {
            extension = name.substring(dot);
            baseName = name.substring(0, dot);
        }
        int budget = 180 - extension.getBytes(StandardCharsets.UTF_8).length;
        int total = 0;
        int index = 0;
        while (index < baseName.length()) {
            int codePoint = baseName.codePointAt(index);
            int size = codePoint <= 0x7F ? 1 : codePoint <= 0x7FF ? 2
                    : codePoint <= 0xFFFF ? 3 : 4;
            if (total + size > budget) {
                break;
            }
            total += size;
            index += Character.charCount(codePoint);
        }
        return baseName.substring(0, index) + extension;
    }

    /**
     * Does nothing once onPostExecute has finished; otherwise it cancels the task and the HTTP
     * call under the lock.
     */
    public void cancelDownload() {
        synchronized (lock) {
            if (finished) {
                return;
            }
            cancel(true);
            Call pendingCall = httpCall;
            if (pendingCall != null) {
                pendingCall.cancel();
            }
            if (!downloading) {
                deleteOutputFile();
            }
        }
    }

    public final void deleteOutputFile() {
        if (outputFile == null) {
            return;
        }
        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }
        outputFile = null;
    }

    public final void checkCancelled() {
        // An interrupt from cancel(true) also counts as cancellation.
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            TypeSwitch.throwInterrupted("Download cancelled");
        }
    }

    public void onPostExecute(String result) {
        synchronized (lock) {
            // A cancelled task deletes its file and never notifies the listener.
            if (isCancelled()) {
                deleteOutputFile();
                return;
            }
            if (finished) {
                return;
            }
            finished = true;
            // outputFile is cleared before the grant, so later deleteOutputFile calls leave the
            // delivered file in place; a failed grant still reports success.
            if (result != null && outputFile != null) {
                File openedFile = outputFile;
                outputFile = null;
                try {
                    ContentUriGrant.grant(appContext, openedFile);
                } catch (RuntimeException ignored) {
                }
                if (listener != null) {
                    listener.onCompleted(true, result);
                }
                return;
            }
            if (listener != null) {
                // The listener's default implementation turns the permission case into a plain
                // failure.
                if (localNetworkPermissionRequired) {
                    listener.onLocalNetworkPermissionRequired();
                } else {
                    listener.onCompleted(false, null);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((String) result);
    }

    public void onCancelled(String result) {
        cancelDownload();
    }

    @Override
    public void onCancelled(Object result) {
        onCancelled((String) result);
    }
}
