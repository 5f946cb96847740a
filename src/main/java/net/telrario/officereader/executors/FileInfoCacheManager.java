/*
 * Stores one string per file in the app's shared preferences, under a key built from the File's
 * hash code, length and modification time. A change in size or timestamp therefore produces a new
 * key, and the previous value is no longer found for that file. Reads return null and writes are
 * dropped when the application object or the preferences are unavailable.
 */
package net.telrario.officereader.executors;

import android.content.SharedPreferences;

import java.io.File;

import net.telrario.officereader.OfficeApp;

import com.ralderen.utils.PrefsUtil;

public final class FileInfoCacheManager {

   public static final FileInfoCacheManager INSTANCE = new FileInfoCacheManager();

   // Cache key built from the file's hash code, length and modification time
   public static String buildCacheKey(File file) {
      // Hash code 123, length 2048 and lastModified 0 give "properties_123_2048_0". For a file
      // that does not exist, File reports 0 for both length and lastModified.
      String key = "properties_" + file.hashCode() + "_" + file.length() + "_" + file.lastModified();

      return key;
   }

   public static final String getValue(File file) {
      // Stays null for a null file, a missing app, missing preferences, or a key that was never
      // written.
      String value = null;
      if(file != null) {
         OfficeApp app = OfficeApp.getApp();
         String key = buildCacheKey(file);
         SharedPreferences prefs = null;

         if(app != null) {
            prefs = PrefsUtil.get(app);
         }

      if(prefs != null) {
         value = prefs.getString(key, null);
         }
      }

      return value;
   }

   public static final void setValue(File file, String value) {
      // Throws NullPointerException for a null file before any lookup, unlike getValue, which
      // tolerates null.
      file.getClass();
      OfficeApp app = OfficeApp.getApp();
      String key = buildCacheKey(file);
   SharedPreferences prefs;

      if(app != null) {
         prefs = PrefsUtil.get(app);

         SharedPreferences.Editor editor = null;
         if(prefs != null) {
            editor = prefs.edit();
         }

         if(editor != null) {
            SharedPreferences.Editor result = editor.putString(key, value);
            if(result != null) {
               // apply persists the change in the background without reporting failure.
               result.apply();
            }
         }
      }
   }
}
