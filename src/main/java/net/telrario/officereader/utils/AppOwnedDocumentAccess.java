package net.telrario.officereader.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import unnamed.ContentUriGrant;

// Files in the app's own storage (internal files and cache, and the app's external folders) can
// be read without any storage permission.
public final class AppOwnedDocumentAccess {

    public static boolean canRead(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) return false;
        // Files the app wrote and recorded count as its own wherever they are.
        if (ContentUriGrant.isGranted(context, path) && new File(path).canRead()) return true;
        try {
            File file = new File(path).getCanonicalFile();
            if (!file.isFile() || !file.canRead()) return false;
            String target = file.getPath();
            for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null), context.getExternalCacheDir()}) {
                if (dir != null && target.startsWith(dir.getCanonicalPath() + File.separator)) return true;
            }
        } catch (IOException | SecurityException e) {
            return false;
        }
        return false;
    }
}
