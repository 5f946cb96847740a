/*
 * Runs off the main thread to insert a MediaStore image row with a timestamped PNG name, stream
 * the bitmap into it and return the name, or null on any failure. The main-thread callbacks then
 * clear the activity's bitmapSaveInProgress flag whether the task finishes or is cancelled. A
 * toast is shown only while the activity is still alive.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.BaseActivity;

// Saves a bitmap as a PNG into Pictures/Office Reader in the background and tells the user the
// file name; the activity's save-in-progress flag is cleared when it ends.
public final class BitmapSaveTask extends CancellableTask<Object, Void, String> {
    public final BaseActivity activity;
    public final Bitmap bitmap;

    public BitmapSaveTask(BaseActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Locale.ROOT keeps the digits ASCII whatever the device locale; the name is Image_, then
        // 8 date digits, an underscore, 6 time digits and .png.
        String name = "Image_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Office Reader");
        // Declared outside the try so the catch can delete a row that was inserted but never
        // filled.
        Uri uri = null;
        try {
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return null;
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                // compress returns false when it cannot encode; turning that, and a null stream,
                // into an exception sends both cases to the catch, which removes the empty row.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new java.io.IOException("Image not written");
            }
            return name;
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (uri != null) activity.getContentResolver().delete(uri, null, null);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String name) {
        // Cleared before the liveness check, so a save that ends after the activity finishes still
        // releases the flag.
        activity.bitmapSaveInProgress.set(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ToastHelper.showMessage(activity, name != null
                ? activity.getString(R.string.msg_save_ok, name) : activity.getString(R.string.err_save_error));
    }

    @Override
    protected void onCancelled(String name) {
        // A cancelled task skips onPostExecute, so the flag must be released here as well.
        activity.bitmapSaveInProgress.set(false);
    }
}
