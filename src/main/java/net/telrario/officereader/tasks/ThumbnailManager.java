/*
 * Stores and validates JPEG thumbnails in a cache directory, one file per source path.
 * getThumbnailFilePath maps a source path to a cache file name. The save methods write to a
 * temporary file and move it into place, and isThumbnailFileExist decides whether a cached file is
 * still current, deleting it when it is not. For .ods sources the image is paired with a marker
 * file holding the source's stat signature, and work on both is serialized on one of 16 striped
 * locks chosen by path hash. beginGeneration and finishGeneration mark a path as being generated
 * through a shared tracker.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;

import unnamed.RequestManagerFactory;
import unnamed.AdFormatUtils;
import unnamed.BitmapDecoder;
import unnamed.FileExtensions;
import unnamed.StringUtils2;
import unnamed.ExternalCacheLocator;
import unnamed.ErrorLogger;

public class ThumbnailManager {
    /**
     * Holds the resolved cache directory once it is known; getCacheDirectory reads its cacheDir
     * field directly.
     */
    public static final ExternalCacheLocator directoryCache = new ExternalCacheLocator();
    public static final RequestManagerFactory generationTracker = new RequestManagerFactory((byte) 1);
    /**
     * Sixteen monitors shared by all paths: one path always maps to the same lock, and unrelated
     * paths that share a lock only contend with each other.
     */
    public static final Object[] locks = new Object[16];

    static {
        for (int index = 0; index < locks.length; index++) {
            locks[index] = new Object();
        }
    }

    public static Object lockFor(String path) {
        // Masking clears the sign bit so the remainder is 0 to 15 even for negative hash codes;
        // e.g. a hash of -17 becomes 2147483631, giving index 15.
        int index = (path.hashCode() & Integer.MAX_VALUE) % locks.length;
        return locks[index];
    }

    /**
     * On the main thread this only starts warm-up and returns null, so no directory lookup runs
     * there and UI-thread callers get null until cacheDir has been set; other threads resolve the
     * directory synchronously.
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = directoryCache.cacheDir;
        if (cacheDir != null) return cacheDir;
        if (context == null) return null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            directoryCache.warmUp(context);
            return null;
        }
        return directoryCache.getCacheDir(context);
    }

    /**
     * Marks thumbnail generation as started for a source path; the counterpart is
     * {@link #finishGeneration(String)}.
     */
    public static boolean beginGeneration(String absolutePath) {
        return generationTracker.tryBegin(absolutePath);
    }

    /**
     * Returns a metadata version string used to detect same-path overwrites. Nanosecond
     * timestamps are appended on API 27 and above.
     */
    public static String getFileSignature(File file) {
        // Device, inode, size and whole-second modify and change times together give a rewritten
        // or replaced file at the same path a new string, e.g. "5:42:2048:100:100".
        try {
            StructStat st = Os.stat(file.getPath());
            // Non-regular files such as directories, unreadable files and any stat failure give
            // null, which never equals a stored signature.
            if (!OsConstants.S_ISREG(st.st_mode) || !file.canRead()) return null;
            String signature = st.st_dev + ":" + st.st_ino + ":" + st.st_size + ":"
                    + st.st_mtime + ":" + st.st_ctime;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                signature += ":" + st.st_mtim.tv_nsec + ":" + st.st_ctim.tv_nsec;
            }
            return signature;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The marker sits beside the thumbnail with ".source" appended, so both live in the same
     * directory.
     */
    public static File getSourceMarkerFile(File thumbnailFile) {
        return new File(thumbnailFile.getPath() + ".source");
    }

    /**
     * Returns true when neither the thumbnail nor, for .ods sources, its marker remains; a file
     * that was already absent counts as deleted.
     */
    public static boolean deleteThumbnail(Context context, String sourcePath) {
        if (StringUtils2.isAnyEmpty(context, sourcePath)) return false;
        try {
            String thumbnailPath = getThumbnailFilePath(context, sourcePath);
            if (StringUtils2.isEmpty(thumbnailPath)) return false;
            File thumbnailFile = new File(thumbnailPath);
            if (!FileExtensions.hasExtension(sourcePath, "ods")) {
                return !thumbnailFile.exists() || thumbnailFile.delete();
            }
            // Holds the same lock that the .ods existence check takes for this thumbnail path, so
            // deletion cannot interleave with that check.
            synchronized (lockFor(thumbnailPath)) {
                File markerFile = getSourceMarkerFile(thumbnailFile);
                boolean markerDeleted = !markerFile.exists() || markerFile.delete();
                boolean thumbnailDeleted = !thumbnailFile.exists() || thumbnailFile.delete();
                return markerDeleted && thumbnailDeleted;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * An atomic rename means readers see either the old file or the complete new one; where the
     * file system cannot move atomically, a plain replacing move is used instead.
     */
    public static void moveFile(File source, File destination) throws IOException {
        try {
            Files.move(source.toPath(), destination.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(source.toPath(), destination.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Saves a thumbnail together with a marker file holding the source file's signature.
     * Both are removed again if saving fails or the source changes in the meantime.
     */
    public static boolean saveVersionedThumbnail(Context context, File odsFile,
            String expectedSignature, Bitmap thumbnail, String sourcePath) {
        // Here sourcePath is the thumbnail's own path, since both the image and its marker are
        // written there.
        synchronized (lockFor(sourcePath)) {
            // Stops early if the source changed after the caller computed the signature, or can no
            // longer be stat'ed.
            if (!expectedSignature.equals(getFileSignature(odsFile))) return false;
            File thumbnailFile = new File(sourcePath);
            File markerFile = getSourceMarkerFile(thumbnailFile);
            File temporaryMarker = null;
            boolean saved = false;
            try {
				// The old marker is removed first, so a stale marker never vouches for a
				// half-written new image.
				Files.deleteIfExists(markerFile.toPath());
                // savePreparedThumbnail takes this same striped lock again, which works because
                // Java monitors are reentrant.
                if (!savePreparedThumbnail(context, thumbnail, sourcePath)) return false;
                // The temporary marker is created in the thumbnail's directory so the later move
                // stays on one file system and can be atomic.
                temporaryMarker = File.createTempFile("ods-version-", ".tmp", thumbnailFile.getParentFile());
				Files.write(temporaryMarker.toPath(), expectedSignature.getBytes(StandardCharsets.US_ASCII));
                // This second check catches a source that was modified while the image was being
                // written; the finally block then removes both files.
                if (!expectedSignature.equals(getFileSignature(odsFile))) return false;
                moveFile(temporaryMarker, markerFile);
                // Cleared so the finally block does not delete the marker that was just moved into
                // place.
                temporaryMarker = null;
                saved = true;
                return true;
            } catch (Exception ignored) {
                return false;
            } finally {
                if (temporaryMarker != null) temporaryMarker.delete();
                // Any early return or exception leaves saved false, which removes the image and
                // the marker so no unverified pair remains.
                if (!saved) {
                    markerFile.delete();
                    thumbnailFile.delete();
                }
            }
        }
    }

    public static void finishGeneration(String absolutePath) {
        generationTracker.finish(absolutePath);
    }

    /**
     * Multiplies the dp width by the density factor and clamps the result to 1 to 640; e.g. 200 dp
     * at 2.75 gives 550, while 300 dp at 3.0 gives 900, which is capped at 640. A null context or
     * non-positive width gives 0.
     */
    public static int getTargetPixelSize(Context context, int thumbnailDpWidth) {
        if (context == null || thumbnailDpWidth <= 0) return 0;
        int targetPixels = (int) (thumbnailDpWidth * AdFormatUtils.getDensity(context));
        return Math.max(1, Math.min(targetPixels, 640));
    }

    public static String getThumbnailFilePath(Context context, String sourcePath) throws Exception {
        if (StringUtils2.isAnyEmpty(context, sourcePath)) return null;
        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) return null;

        String filename;
        // For .ods sources, a SHA-256 digest of the path in URL-safe Base64 without padding gives
        // a 43-character name after "ods-"; other types use the 32-bit String hash, so two paths
        // can share one file and the name may be negative.
        if (FileExtensions.hasExtension(sourcePath, "ods")) {
            byte[] pathDigest = MessageDigest.getInstance("SHA-256")
                    .digest(sourcePath.getBytes(StandardCharsets.UTF_8));
            filename = "ods-" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(pathDigest);
        } else {
            filename = Integer.toString(sourcePath.hashCode());
        }
        return new File(cacheDir, filename).getPath();
    }

    /**
     * Resolves the cache directory ahead of the first thumbnail request.
     */
    public static void initializeCacheDirectory(Context context) {
        directoryCache.warmUp(context);
    }

    /**
     * Takes the source path and checks its cached thumbnail; whenever an existing thumbnail is
     * judged invalid it is deleted, so the false result also clears the entry.
     */
    public static boolean isThumbnailFileExist(Context context, String targetImageFilePath) {
        if (StringUtils2.isAnyEmpty(context, targetImageFilePath)) {
            return false;
        }

        try {
            String thumbnailImageFilePath = getThumbnailFilePath(context, targetImageFilePath);
            if (StringUtils2.isEmpty(thumbnailImageFilePath)) {
                return false;
            }
            File thumbnailImageFile = new File(thumbnailImageFilePath);
            if (FileExtensions.hasExtension(targetImageFilePath, "ods")) {
                // An .ods thumbnail is valid only if it holds at least 100 bytes and its marker, 1
                // to 256 bytes long, matches the source's current signature exactly; a missing
                // marker reports length 0 and fails before any read.
                synchronized (lockFor(thumbnailImageFilePath)) {
                    if (!thumbnailImageFile.isFile()) return false;
                    File markerFile = getSourceMarkerFile(thumbnailImageFile);
                    String expectedSignature = getFileSignature(new File(targetImageFilePath));
                    long markerLength = markerFile.length();
                    boolean valid = thumbnailImageFile.length() >= 100
                            && expectedSignature != null
                            && markerLength > 0
                            && markerLength <= 256
                            && expectedSignature.equals(new String(Files.readAllBytes(markerFile.toPath()),
                                    StandardCharsets.US_ASCII));
                    if (!valid) {
                        markerFile.delete();
                        thumbnailImageFile.delete();
                    }
                    return valid;
                }
            }
            if (!thumbnailImageFile.exists()) return false;
            // Thumbnails under 100 bytes are treated as broken and removed; this is the same
            // minimum the save methods require.
            if (thumbnailImageFile.length() < 100) {
                thumbnailImageFile.delete();
                return false;
            }

            File targetFile = new File(targetImageFilePath);
            // Freshness for other types goes by timestamp: a source modified after the thumbnail
            // was written invalidates it, while a missing source keeps the thumbnail.
            if (targetFile.exists() && targetFile.lastModified() > thumbnailImageFile.lastModified()) {
                thumbnailImageFile.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            // Failures for .ods sources return false without being logged.
            if (!FileExtensions.hasExtension(targetImageFilePath, "ods")) {
                ErrorLogger.log(e);
            }
            return false;
        }
    }

    /**
     * Saves an already prepared thumbnail as JPEG without scaling or recycling it.
     */
    public static boolean savePreparedThumbnail(Context context, Bitmap thumbnail, String targetImageFilePath) {
        if (context == null || thumbnail == null || thumbnail.isRecycled()
                || StringUtils2.isEmpty(targetImageFilePath)) {
            return false;
        }

        File cacheDirectory = null;
        File targetFile = null;
        File tempFile = null;
        try {
            cacheDirectory = getCacheDirectory(context);
            if (cacheDirectory == null) return false;
            // Fails when the cache directory is unknown or cannot be created; the JPEG is written
            // to a temp file there and moved onto the target only if compression succeeded and
            // produced at least 100 bytes.
            if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) return false;

            targetFile = new File(targetImageFilePath);
            synchronized (lockFor(targetImageFilePath)) {
                // The temp file is named after the target plus a random suffix, and creating it in
                // the cache directory keeps the move on one file system.
                tempFile = File.createTempFile(targetFile.getName() + ".", ".tmp", cacheDirectory);

                boolean success;
                try (OutputStream outputStream =
                             new BufferedOutputStream(new FileOutputStream(tempFile))) {
                    success = thumbnail.compress(Bitmap.CompressFormat.JPEG, 88, outputStream);
                }

                if (success && tempFile.length() >= 100) {
                    moveFile(tempFile, targetFile);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            // After a successful move the temp file no longer exists, so this only removes
            // leftovers of failed attempts.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    public static boolean saveThumbnail(Context context,
                                        Bitmap originalBitmap,
                                        String targetImageFilePath,
                                        int thumbnailDpWidth) {
        // A null context makes the pixel size 0, but saveThumbnailAtPixelSize then returns false
        // on that null context anyway.
        return saveThumbnailAtPixelSize(
                context,
                originalBitmap,
                targetImageFilePath,
                getTargetPixelSize(context, thumbnailDpWidth));
    }

    /**
     * Unlike savePreparedThumbnail, this scales the bitmap first, and it flushes and syncs the
     * data to disk before moving the file onto the target.
     */
    public static boolean saveThumbnailAtPixelSize(Context context,
                                                   Bitmap originalBitmap,
                                                   String targetImageFilePath,
                                                   int targetWidth) {
        if (context == null || originalBitmap == null) return false;

        Bitmap thumbnailBitmap = null;
        File outputFile = null;
        File tempFile = null;
        try {
            File cacheDirectory = getCacheDirectory(context);
            if (cacheDirectory == null) return false;

            if (!cacheDirectory.exists()) cacheDirectory.mkdirs();

            File targetFile = new File(targetImageFilePath);
            synchronized (lockFor(targetImageFilePath)) {
                tempFile = File.createTempFile(targetFile.getName() + ".", ".tmp", cacheDirectory);
                outputFile = tempFile;
                // The width is clamped again to 1 to 640, so a 0 from getTargetPixelSize becomes
                // 1.
                thumbnailBitmap = BitmapDecoder.scaleToWidth(
                        originalBitmap,
                        Math.max(1, Math.min(targetWidth, 640)));

                boolean success;
                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                    try (OutputStream outputStream = new BufferedOutputStream(fos)) {
                        success = thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                        outputStream.flush();
                        // The flush above pushes the buffered bytes into fos first, so the sync
                        // covers everything written.
                        fos.getFD().sync();
                    }
                }
                if (success && tempFile.length() >= 100) {
                    moveFile(tempFile, targetFile);
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            // Only a bitmap newly produced by scaling is recycled; the caller's bitmap is never
            // recycled here.
            if (thumbnailBitmap != null
                    && thumbnailBitmap != originalBitmap
                    && !thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }

            // outputFile aliases tempFile; after a successful move it is gone, so only a failed
            // temp file is removed.
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete(); // delete temp file if encountered error
            }
        }
    }

    /**
     * Writes straight to the target path with no temp file or lock, truncating any existing
     * content; the width is dp times density without the 640 clamp, and a null external files
     * directory returns false.
     */
    public static boolean saveThumbnailToExternalDirectory(Context context,
                                                           Bitmap originalBitmap,
                                                           String targetImageFilePath,
                                                           int thumbnailDpWidth) {
        if (context == null || originalBitmap == null) return false;

        Bitmap thumbnailBitmap = null;
        try {
            File appExtDir = context.getExternalFilesDir(null);
            if (appExtDir == null) return false;

            if (!appExtDir.exists()) {
                appExtDir.mkdirs();
            }

            File thumbnailFile = new File(targetImageFilePath);
            if (!thumbnailFile.exists()) {
                thumbnailFile.createNewFile();
            }

            try (OutputStream outputStream = new BufferedOutputStream(
                    Files.newOutputStream(thumbnailFile.toPath()))) {
                int targetWidth = (int) (thumbnailDpWidth * AdFormatUtils.getDensity(context));
                thumbnailBitmap = BitmapDecoder.scaleToWidth(originalBitmap, targetWidth);
                return thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            if (thumbnailBitmap != null && thumbnailBitmap != originalBitmap && !thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }
        }
    }

}
