// Maps between local storage paths and content URIs: a media store URI for a file the app cannot read
// directly, and the local folder behind a storage-provider tree URI.
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public final class FileProviderHelper {
    private FileProviderHelper() {
    }

    /** The media store URI of the file, or null when the store does not know it (or, if asked, it cannot be opened). */
    public static Uri getContentUri(Context context, File file, boolean mustOpen) {
        Uri collection = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
            if (mustOpen) {
                try (ParcelFileDescriptor ignored = context.getContentResolver().openFileDescriptor(uri, "r")) {
                    if (ignored == null) return null;
                }
            }
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    /** The local folder of a tree URI picked from the external storage provider, or null for any other URI. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null || !"com.android.externalstorage.documents".equals(uri.getAuthority())) return null;
        String id;
        try {
            id = DocumentsContract.isTreeUri(uri) ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = id.indexOf(':');
        if (colon < 0) return null;
        String volume = id.substring(0, colon);
        String relative = id.substring(colon + 1);
        File root = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
        return relative.isEmpty() ? root.getPath() : new File(root, relative).getPath();
    }
}
