package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * The work of a single-file delete: a file path is deleted on disk (a folder with everything in
 * it), a content:// document URI through its provider. Returns whether the entry is gone. The
 * kind byte of the shared instance is kept for its caller and not read.
 */
public final class DeleteJob {
    public final byte kind;

    public DeleteJob(byte kind) {
        this.kind = kind;
    }

    public boolean delete(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            if (path.startsWith("content://")) {
                return DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(path));
            }
            File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
            if (!file.exists()) {
                return false;
            }
            FileDeleter.delete(file);
            return !file.exists();
        } catch (RuntimeException | java.io.FileNotFoundException e) {
            return false;
        }
    }
}
