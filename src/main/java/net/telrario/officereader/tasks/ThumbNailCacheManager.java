/*
 * Holds rendered thumbnails in a process-wide map of soft references keyed by cache file path, and
 * writes scaled JPEG copies to disk. Both thumbnail tasks call put and then saveThumbnail with the
 * same key. get returns a bitmap only while the garbage collector has not cleared it. The two save
 * methods differ only in which app directory they make sure exists before opening the file at the
 * given path.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralderen.utils.BitmapUtil;
import com.ralderen.utils.Logger;
import com.ralderen.utils.ObjectUtil;
import com.ralderen.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbNailCacheManager {

    /**
     * Soft references let the runtime reclaim bitmaps under memory pressure; the synchronized
     * wrapper serialises access from concurrent tasks.
     */
    private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public static Bitmap get(String key) {
        if(cache == null)
            return null;
        // A missing key returns null, and a present key whose bitmap was collected also returns
        // null through the reference's get.
        if(!cache.containsKey(key))
            return null;
        return cache.get(key).get();
    }

    /**
     * Converts density-independent pixels to physical pixels by multiplying by display density and
     * truncating, e.g. 120 at 2.75 gives 330.
     */
    public static int getSizeWithDensity(Context context, int pixelSize){
        final float density = context.getResources().getDisplayMetrics().density;
        return (int)(pixelSize * density);
    }


    public static void put(String key, Bitmap bitmap) {
        if(cache == null)
            cache = new HashMap<>();
        // A second put for the same key replaces the earlier reference.
        cache.put(key, new SoftReference<>(bitmap));
    }


    /**
     * pixelSize is in density-independent pixels; the method returns false for a null context or
     * bitmap and whenever a step throws.
     */
    public static boolean saveThumbnail(Context context, Bitmap bitmap, String cachePath, int pixelSize) {
        if(ObjectUtil.isAnyNull(context, bitmap)) return false;

        FileOutputStream fos = null;
        try {
            File dir = context.getExternalCacheDir();
            if(!dir.exists())
                dir.mkdirs();
            File file = new File(cachePath);
            if(!file.exists())
                file.createNewFile();
            // FileOutputStream truncates an existing file, so an older thumbnail at this path is
            // overwritten.
            fos = new FileOutputStream(file);
            // The stream is closed in finally whether or not resizing or compressing succeeds;
            // JPEG quality is 95.
            BitmapUtil.resize(bitmap, getSizeWithDensity(context, pixelSize)).compress(Bitmap.CompressFormat.JPEG, 95, fos);
            return true;
        } catch(Exception e) {
            Logger.error(e);
        }finally {
            StreamUtil.closeQuietly(fos);
        }
        return false;
    }


    /**
     * Same steps as saveThumbnail, but it ensures the external files directory exists instead of
     * the external cache directory.
     */
    public static boolean saveThumbnail2ExtFilesDir(Context context, Bitmap bitmap, String cachePath, int pixelSize) {
        if(ObjectUtil.isAnyNull(context, bitmap)) return false;

        FileOutputStream fos = null;
        try {
            File dir = context.getExternalFilesDir(null);
            if (!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(cachePath);
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            BitmapUtil.resize(bitmap, getSizeWithDensity(context, pixelSize)).compress(Bitmap.CompressFormat.JPEG, 95, fos);
            return true;
        } catch(Exception e){
            Logger.error(e);
        } finally{
            StreamUtil.closeQuietly(fos);
        }
        return false;
    }

}
