/*
 * Static setup helpers for Robolectric tests, each of which changes process-wide Robolectric state
 * and can be called on its own. network attaches an internet capability to the network the
 * shadowed ConnectivityManager reports as active. webView registers a fixed package record as the
 * current WebView package. mediaStore registers Media, which answers each query by walking the
 * external storage folder afresh.
 */
package net.telrario.officereader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's parts that a device has and Robolectric lacks (test code), for Start and the tests: a
 * network with internet, the WebView package, and a media store over the external storage folder.
 */
public final class Host {
    /**
     * Only static helpers; no instances.
     */
    private Host() {
    }

    /** The active network reaches the internet. */
    public static void network() {
        // The capability is attached to whatever network the manager reports as active, so code
        // that checks that network sees internet access.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** Android System WebView is installed. */
    public static void webView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "135.0.7049.111";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /** Registers {@link Media} for the media store's authority. */
    public static void mediaStore() {
        // After this, queries on the media store authority through the content resolver reach a
        // Media instance.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The media store: a row for each file under the external storage folder, with its name, size, date and type. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * selection, args and order are ignored, so every query returns every regular file under
         * the storage folder.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection, all seven columns are used; with one, MatrixCursor's row builder
            // drops values for columns not requested.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", "title",
                    "_display_name", "_data", "mime_type", "_size", "date_modified"});
            List<Path> files;
            // The walk runs on each query, so files written after registration show up;
            // try-with-resources closes the walk's stream.
            try (Stream<Path> walk = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                // Sorting by path keeps the _id numbering stable between queries, from 1 upward,
                // until a file is added or removed.
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            } catch (IOException e) {
                // If the folder cannot be walked, the cursor comes back with its columns and no
                // rows.
                return cursor;
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i).toFile();
                String name = file.getName();
                // dot > 0 leaves a name with only a leading dot whole: it is the title and has no
                // extension. "Report.v2.xlsx" gets the title "Report.v2" and the extension "xlsx".
                int dot = name.lastIndexOf('.');
                // The extension is lowercased so "PDF" and "pdf" look up the same MIME type, and
                // date_modified is in seconds, File.lastModified's milliseconds divided by 1000.
                cursor.newRow().add("_id", i + 1).add("title", dot > 0 ? name.substring(0, dot) : name)
                        .add("_display_name", name).add("_data", file.getPath())
                        .add("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(dot > 0 ? name.substring(dot + 1).toLowerCase() : ""))
                        .add("_size", file.length()).add("date_modified", file.lastModified() / 1000);
            }
            return cursor;
        }

        /**
         * Inserts, deletes and updates change nothing and report no result.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
