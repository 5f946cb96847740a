/*
 * Caches a per-file properties string in app preferences through PrefsUtil, keyed by the file's
 * absolute path and length, so a change in size makes the old entry unreachable.
 */
package net.telrario.officereader.executors;

import androidx.annotation.Nullable;

import com.ralderen.utils.PrefsUtil;

import java.io.File;

import net.telrario.officereader.OfficeApp;

public class ShowPropertiesCache {

    /**
     * For example, /sdcard/a.docx of 2048 bytes gives properties_/sdcard/a.docx_2048.
     */
    private static String buildCacheKey(File file) {
        StringBuilder sb = new StringBuilder();
        sb.append("properties_").append(file.getAbsolutePath()).append("_").append(file.length());
        return sb.toString();
    }

    @Nullable
    public static String getCachedValue(File file) {
        if (file == null) return null;

        return PrefsUtil.getString(OfficeApp.getApp(), buildCacheKey(file));
    }

    public static void setCacheValue(File file, String cacheValue) {
        PrefsUtil.putString(OfficeApp.getApp(), buildCacheKey(file), cacheValue);
    }
}
