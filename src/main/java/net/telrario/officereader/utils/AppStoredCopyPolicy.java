package net.telrario.officereader.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.global.ContentPathUtils;
import net.telrario.officereader.global.ImportedDocumentStore;

/**
 * Which app-held copies of a document the user may delete: the copies the app made itself, in its
 * import store or its content-copy folder. Other cached files (conversions, previews) stay.
 */
public final class AppStoredCopyPolicy {
    private AppStoredCopyPolicy() {
    }

    public static boolean isManagedCopyPath(Context context, String path) {
        if (context == null || path == null) {
            return false;
        }
        return isInside(ImportedDocumentStore.getDirectory(context), path)
                || isInside(new File(context.getCacheDir(), ContentPathUtils.FALLBACK_COPY_FOLDER), path);
    }

    public static boolean canOfferDelete(Context context, String path) {
        return isManagedCopyPath(context, path) && new File(path).isFile();
    }

    private static boolean isInside(File dir, String path) {
        try {
            return new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
