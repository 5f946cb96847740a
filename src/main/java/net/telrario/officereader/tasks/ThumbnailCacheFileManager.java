/*
 * Maps a document path to a thumbnail file in the app's external cache directory and checks
 * whether that file is usable. The file name is the path's hashCode, so a given path always maps
 * to the same file, and both thumbnail tasks use this check to decide whether to render.
 */
package net.telrario.officereader.tasks;

import android.content.Context;

import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;

import java.io.File;

public class ThumbnailCacheFileManager {


    public static String getCacheFilePath(Context context, String documentPath) throws Exception{
        if(ObjectUtil.isAnyNull(context, documentPath)) return null;
        // hashCode can be negative, giving names such as -12345, and two paths with equal hash
        // codes share one file.
        return  context.getExternalCacheDir().getCanonicalPath() + "/" + documentPath.hashCode();
    }


    public static boolean isCacheFileExist(Context context, String documentPath) {
        if(ObjectUtil.isAnyNull(context, documentPath)) return false;

        try {
            File cacheFile = new File(getCacheFilePath(context, documentPath));

            if(!cacheFile.exists()){
                return false;
            }else{
                // files under 100 bytes are treated as broken and removed
                if (cacheFile.length() < 100){
                    // Deleting the file and returning false makes the calling task render and
                    // write it again.
                    cacheFile.delete();
                    return false;
                }else{
                    return true;
                }
            }
        }catch (Exception e){
            // Any failure resolving the path reports no cache file.
            Logger.error(e);
        }

        return false;
    }
}
