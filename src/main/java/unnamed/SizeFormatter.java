// Storage paths (the primary storage, a removable volume by its UUID, the folder a granted document tree stands for),
// path containment, and a readable size.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.Locale;

public final class SizeFormatter {
    static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    public static String getExternalStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // A removable volume is mounted under /storage/<uuid>; no UUID means the primary storage.
    public static String getStoragePathByUuid(Context context, String uuid) {
        return uuid == null ? getExternalStoragePath(context) : "/storage/" + uuid;
    }

    // The folder a document tree URI ("primary:Docs" or "<uuid>:Docs") stands for, or null for other URIs.
    public static String getPathFromUri(Context context, Uri treeUri) {
        if (treeUri == null || !DocumentsContract.isTreeUri(treeUri)) {
            return null;
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = documentId.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String volume = documentId.substring(0, colon);
        String relative = documentId.substring(colon + 1);
        String root = "primary".equalsIgnoreCase(volume) ? getExternalStoragePath(context) : "/storage/" + volume;
        return relative.isEmpty() ? root : root + File.separator + relative;
    }

    // True when target is root itself or lies inside it.
    public static boolean containsPath(String root, String target) {
        if (root == null || target == null) {
            return false;
        }
        String base = root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    // 1536 gives "1.5 KB".
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, UNITS[unit]);
    }
}
