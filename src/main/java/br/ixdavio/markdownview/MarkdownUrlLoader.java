package br.ixdavio.markdownview;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URL;

/**
 * Downloads the file to a String.
 */
public class MarkdownUrlLoader extends Worker {

    private static final String logTag = "MarkdownUrlLoader";

    public static final String OUTPUT_DATA = "result";

    public MarkdownUrlLoader(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing "url" input makes the URL constructor throw, ending in the failure result below.
        final var url = getInputData().getString("url");

        try {
            final var connection = new URL(url).openConnection();
            // Values are milliseconds: 10 s per read, 5 s to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            try (final var stream = connection.getInputStream()) {
                return Result.success(new Data.Builder()
                        .putString(OUTPUT_DATA, org.apache.commons.io.IOUtils.toString(stream, java.nio.charset.StandardCharsets.UTF_8))
                        .build());
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            // Failures return a failure result, so observers can tell them apart from an empty file.
            return Result.failure();
        }
    }
}
