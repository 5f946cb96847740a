/*
 * Builds a thumbnail bitmap for a media file path on a background thread, then shows it in an
 * ImageView only if that view still wants the same path. doInBackground picks a route by file
 * extension. Images use the MediaStore thumbnail and are rotated by their EXIF orientation. Audio
 * files use embedded cover art scaled to half size, and videos use the platform video thumbnail.
 * The view is held weakly and only the application context is kept. A finished bitmap that does
 * not reach the view is recycled in onCancelled or onPostExecute.
 */
package net.telrario.officereader.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.AsyncTaskBase;
import unnamed.ErrorLogger;
import unnamed.ExifReader;
import unnamed.ExifTag;
import unnamed.FileExtensions;
import com.ralderen.utils.StreamUtil;
import unnamed.StringUtils2;

public class GetMediaThumbnailTask extends AsyncTaskBase<String, Void, Bitmap> {
    public final Context appContext;

    public final WeakReference<ImageView> viewRef;
    public final String path;
    /**
     * Requested thumbnail size. It starts at 240 and the constructor can only raise it, so it is
     * never below 240.
     */
    public int thumbnailSize = 240;

    public GetMediaThumbnailTask(final Context context, final ImageView view, final String filePath, final int size) {
        this(context, view, filePath, size, 0);
    }

    public GetMediaThumbnailTask(final Context contextParam, final ImageView view, final String filePath, final int size, final int contentVersion) {
        super(2, 1);
        // The application context is kept instead of the caller's context. A null context stays
        // null, and doInBackground then returns no bitmap.
        appContext = contextParam == null ? null : contextParam.getApplicationContext();
        // Held weakly so a pending task does not keep the view alive after its screen is gone;
        // onPostExecute handles a collected view.
        viewRef = new WeakReference<>(view);
        path = filePath;
        // Sizes of 240 or less keep the default. For example, 180 leaves 240, while 320 becomes
        // 320.
        if (size > 240) {
            thumbnailSize = size;
        }
    }

    /**
     * Maps the EXIF Orientation tag to a rotation in degrees: 6 gives 90, 3 gives 180 and 8 gives
     * 270. Any other value, a missing tag, an unreadable number or a logged exception gives 0.
     */
    public static int getExifOrientation(final String path) {
        try {
            final ExifReader exifReader = new ExifReader(path);
            final ExifTag orientation = exifReader.getTag("Orientation");
            int value = 0;
            if (orientation != null) {
                try {
                    // The tag is read with the file's own byte order. A NumberFormatException
                    // leaves value at 0.
                    value = orientation.readInt(exifReader.byteOrder);
                } catch (final NumberFormatException ignore) {
                }
            }
            if (value == 6)
                return 90;
            if (value == 3)
                return 180;
            if (value == 8)
                return 270;
            return 0;
        } catch (final Exception e) {
            ErrorLogger.log(e);
            return 0;
        }
    }

    /**
     * The varargs are ignored because the path comes from the constructor. Returns null for a null
     * context, an empty path, an extension in no list, or any exception, which is logged.
     */
    @Override
    public Bitmap doInBackground(final String... ignore) {
        if (appContext == null)
            return null;
        if (path == null || path.isEmpty())
            return null;
        try {
            if (FileExtensions.hasExtensionIn(path, FileExtensions.imageFormats)) {
                final Bitmap imageThumbnail = getImageThumbnail(appContext.getContentResolver(), path);
                // If the MediaStore gives no valid thumbnail, control falls through to the audio
                // and video checks instead of returning.
                if (StringUtils2.isValidBitmap(imageThumbnail)) {
                    final int orientation = getExifOrientation(path);
                    if (orientation != 0) {
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        // Builds a new, filtered bitmap. A 90 or 270 degree turn swaps the sides,
                        // so 320x240 becomes 240x320.
                        return Bitmap.createBitmap(imageThumbnail, 0, 0, imageThumbnail.getWidth(), imageThumbnail.getHeight(), matrix, true);
                    }
                    return imageThumbnail;
                }
            }
            if (FileExtensions.hasExtensionIn(path, FileExtensions.audioFormats)) {
                return getAudioThumbnail(path);
            }
            if (FileExtensions.hasExtensionIn(path, FileExtensions.videoFormats)) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            }
        } catch (final Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * Decodes the embedded cover picture and halves both sides, so 600x600 art gives 300x300. The
     * full-size decode is recycled once scaled. No picture gives null, and the retriever is
     * released on every path through finally.
     */
    public Bitmap getAudioThumbnail(final String path) throws IOException {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            final byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data == null || data.length == 0)
                return null;
            final Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            final Bitmap scaled = Bitmap.createScaledBitmap(decoded, decoded.getWidth() / 2, decoded.getHeight() / 2, false);
            decoded.recycle();
            return scaled;
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(e);
            // Out of memory is logged and a garbage collection is requested before returning null.
            System.gc();
            return null;
        } catch (final Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Finds the MediaStore _ID of the image row whose DATA column equals the path, then asks
     * MediaStore for that image's stored thumbnail. No matching row gives null.
     */
    public Bitmap getImageThumbnail(final ContentResolver cr, final String path) throws Exception {
        Cursor ca = null;
        try {
            ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media._ID},
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path}, null);
            if (ca != null && ca.moveToFirst()) {
                final int thumbnailKind = thumbnailSize >= 240 ?
                        MediaStore.Images.Thumbnails.MINI_KIND :
                        MediaStore.Images.Thumbnails.MICRO_KIND;
                return MediaStore.Images.Thumbnails.getThumbnail(cr, ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID)), thumbnailKind, null);
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on both return and exception.
            StreamUtil.closeQuietly(ca);
        }
    }

    @Override
    public void onCancelled(final Bitmap bitmap) {
        // A cancelled task's bitmap is never shown, so it is recycled here.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    @Override
    public void onPostExecute(final Bitmap bitmap) {
        if (bitmap != null) {
            final ImageView imageView = viewRef.get();
            // The view's tag holds the path it currently wants. A collected view, or a view reused
            // for another path, gets nothing, and the bitmap is recycled.
            if (imageView == null || path == null || !path.equals(imageView.getTag())) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    }

}
