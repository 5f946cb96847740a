/*
 * Names and checks per-page thumbnail cache files kept in the app's external files directory. A
 * name combines the source path's hash, the source file's length and the page position, and the
 * existence check also discards files too small to be valid.
 */
package net.telrario.officereader.tasks.thumbnailview;

import android.content.Context;

import java.io.File;

import unnamed.ErrorLogger;
import unnamed.StringUtils2;

public class ThumbnailViewFileCacheManager {

    public static String getCacheFileName(Context context, String filePath, int position) throws Exception {

        // Null context or path yields no name.
        if(StringUtils2.isAnyNull(context, filePath))
            return null;
        File dir = context.getExternalFilesDir(null);
        String dirPath = dir.getCanonicalPath();
        File file = new File(filePath);
        // For example, hash 12345, length 2048 and page 3 give "12345_2048_3"; changing the file's
        // length changes the name, so the old cache is missed.
        String cacheFileName = filePath.hashCode() + "_" + file.length() + "_" + position;
        cacheFileName = dirPath +"/" + cacheFileName;

        return cacheFileName;
    }

    public static boolean isCacheFileExist(Context context, String filePath, int position) {
        if(StringUtils2.isAnyNull(context, filePath))
            return false;

        try {
            String cacheFile = getCacheFileName(context, filePath, position);
            File file = new File(cacheFile);
            if (file.exists()) {
                // Files under 100 bytes are treated as broken: they are deleted and reported as
                // missing.
                if (file.length() < 100) {
                    file.delete(); // delete the undersized cache file
                    return false;
                }
                return true;
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }

        return false;
    }

}
