/*
 * Guesses a file extension from file content and can append it to a path; two tag-gated logging
 * helpers sit alongside. detectExtension tries a quick content check first and falls back to a
 * general detector. It refuses to run on the main thread and checks for thread interruption before
 * and after the slower detection. appendDetectedExtension builds the new path from that result.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import com.j256.simplemagic.ContentInfo;
import com.ralderen.file.FileContentTypeDetector;

public abstract class ContentTypeDetector {

    public static final String detectExtension(final String path) throws IOException {
        Looper mainLooper = Looper.getMainLooper();
        // Returns null rather than reading the file on the main thread; the null check on the main
        // looper covers environments that have none.
        if (mainLooper != null && Looper.myLooper() == Looper.getMainLooper()) {
            AppLogger.illegalState("File content detection must run off the main thread");
            return null;
        } else {
            if (Thread.currentThread().isInterrupted()) {
                Cancellation.report("Detection cancelled");
                return null;
            } else {
                File file = new File(path);
                String knownExtension = FormatSniffer.detectByMagic(file, false);
                // A hit from the quick check is returned as-is, without lowercasing or the
                // exclusion test below.
                if (knownExtension != null) {
                    return knownExtension;
                } else {
                    ContentInfo result = FileContentTypeDetector.MagicHolder.UTIL.findMatch(new File(path));
                    if (Thread.currentThread().isInterrupted()) {
                        Cancellation.report("Detection cancelled");
                        return null;
                    } else {
                        String[] extensions = result != null ? result.getFileExtensions() : null;
                        String extension;
                        if (extensions != null && extensions.length != 0) {
                            extension = extensions[0];
                            Locale locale = Locale.ROOT;
                            // Locale.ROOT keeps the lowercasing independent of the device locale.
                            String lowerCased = extension.toLowerCase(locale);
                            extension = lowerCased;
                        } else {
                            extension = "";
                        }

                        // Exclusion is tested through a synthetic file name, and an excluded
                        // extension becomes the empty string.
                        if (FileTypeDetector.isExcluded("detected." + extension)) {
                            extension = "";
                        }

                        return extension;
                    }
                }
            }
        }
    }

    public static final String appendDetectedExtension(final String path) throws IOException {
        String extension = detectExtension(path);
        if (extension == null || extension.isEmpty()) {
            return path;
        } else {
            String baseName = MathHelper.baseName(path);
            // Avoids a double dot when path already ends with '.'.
            String separator = path.endsWith(".") ? "" : ".";
            return MathHelper.join(baseName, separator, extension);
        }
    }

    public static void logVerbose(String msg) {
        // Nothing is written unless the tag is enabled at that level.
        if (Log.isLoggable("InstallReferrerClient", Log.VERBOSE)) {
            Log.v("InstallReferrerClient", msg);
        }
    }

    public static void logWarning(String msg) {
        if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
            Log.w("InstallReferrerClient", msg);
        }
    }
}
