/*
 * Creates and caches a thumbnail image for an office document on a background thread. The image is
 * either a bitmap supplied by the caller or one rendered by a spreadsheet or presentation control;
 * word-processor and other controls give none. doInBackground skips locked or encrypted files,
 * reuses an existing thumbnail file, and brackets the work with ThumbnailManager.beginGeneration
 * and finishGeneration so one path is not generated twice at once. After saving, it sets
 * DocFragment.invalidate and notifies listeners through FileEventDispatcher. The task takes
 * ownership of the bitmap and recycles it on every exit path.
 */
package net.telrario.officereader.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.fragments.DocFragment;

import unnamed.CancellableTask;
import unnamed.DocumentUtils;
import unnamed.ErrorLogger;
import unnamed.StringUtils2;

public class CreateOfficeFilesThumbnailTask extends CancellableTask<String, Void, Boolean> {

    public final String filePath;
    public final Controllable controllable;
    public final Bitmap bitmap;
    public final Context appContext;
    public String thumbnailPath;

    public CreateOfficeFilesThumbnailTask(Context context, String path, Controllable controllable) {
        // Keeps only the application context. A null context makes doInBackground return at once.
        this.appContext = (context == null) ? null : context.getApplicationContext();
        filePath = path;
        this.controllable = controllable;
        this.bitmap = null;
    }

    public CreateOfficeFilesThumbnailTask(Context context, String path, Bitmap bitmap) {
        this.appContext = (context == null) ? null : context.getApplicationContext();
        filePath = path;
        this.controllable = null;
        this.bitmap = bitmap;
    }

	public final Bitmap renderThumbnail() throws InterruptedException {
        int thumbnailSize = ThumbnailManager.getTargetPixelSize(appContext, 320);
        // Up to three attempts with 150 ms pauses between them, stopping early on cancellation. A
        // null result or a RuntimeException is retried, while running out of memory ends the
        // attempts.
        for (int i = 0; i < 3 && !isCancelled(); i++) {
            try {
                if (controllable instanceof WPControl) {
                    return null;
                }

                Bitmap rendered = null;
                if (controllable instanceof SSControl) {
                    // Requests a square image thumbnailSize pixels on each side at scale 1.
                    rendered = ((SSControl) controllable).getThumbnail(
                            thumbnailSize, thumbnailSize, 1f);
                } else if (controllable instanceof PGControl) {
                    rendered = ((PGControl) controllable).getThumbnail(1, thumbnailSize);
                } else {
                    return null;
                }

                if (rendered != null) {
                    return rendered;
                }
            } catch (OutOfMemoryError error) {
                ErrorLogger.log(error);
                return null;
            } catch (RuntimeException ignore) {
                ErrorLogger.log(ignore);
            }
            if (i + 1 < 3) {
                Thread.sleep(150L);
            }
        }
        return null;
    }

	@Override
	public Boolean doInBackground(String... params) {

        Context context = appContext;
        Bitmap renderedBitmap = bitmap;
        boolean generationStarted = false;
        // A missing context or path returns null rather than false.
        if (context == null || StringUtils2.isEmpty(filePath)) {
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) { renderedBitmap.recycle(); }
            return null;
        }

        if(LockedFileHelper.isLockedFile(context, filePath) || DocumentUtils.isEncrypted(filePath, filePath)){
            // The file is remembered as locked and any stale thumbnail is removed.
            LockedFileHelper.addLockedFile(context, filePath);
            ThumbnailManager.deleteThumbnail(context, filePath);
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) { renderedBitmap.recycle(); }
            return false;
        }

        try {
            // Set before the cache check so thumbnailPath is available even when an existing file
            // is reused.
            thumbnailPath = ThumbnailManager.getThumbnailFilePath(context, filePath);
            if (ThumbnailManager.isThumbnailFileExist(context, filePath)) {
                return true;
            }
            generationStarted = ThumbnailManager.beginGeneration(filePath);
            // beginGeneration returning false means this task did not acquire the per-path guard,
            // so it gives up.
            if (!generationStarted) {
                return false;
            }
            // Re-check under the per-path guard before expensive render work.
            if (ThumbnailManager.isThumbnailFileExist(context, filePath)) {
                return true;
            }
            if ((controllable != null || renderedBitmap != null) && !isCancelled()) {
                if (renderedBitmap == null) {
                    renderedBitmap = renderThumbnail();
                }
                if (renderedBitmap == null || isCancelled()) {
                    return false;
                }
                // The lock state is checked again because rendering can take time.
                if (LockedFileHelper.isLockedFile(context, filePath)) {
                    return false;
                }

                boolean saved;
                // A supplied bitmap is saved at its own largest dimension, while a rendered one is
                // saved at 320.
                if (bitmap != null) {
                    int pixels = Math.max(renderedBitmap.getWidth(), renderedBitmap.getHeight());
                    saved = ThumbnailManager.saveThumbnailAtPixelSize(
                            context, renderedBitmap, thumbnailPath, pixels);
                } else {
                    saved = ThumbnailManager.saveThumbnail(
                            context, renderedBitmap, thumbnailPath, 320);
                }
                if (!saved) {
                    return false;
                }
                DocFragment.invalidate = true;
                FileEventDispatcher.getInstance().notifyThumbnailReady(filePath);
                return true;
            }
        } catch (InterruptedException ignore) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception ignore) {
            ErrorLogger.log(ignore);
            return false;
        } finally {
            // Recycling here comes after saving, so the caller must not use a bitmap it passed in
            // once the task has run.
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                renderedBitmap.recycle();
            }
            // The guard is released only if this task acquired it, leaving another task's
            // generation untouched.
            if (generationStarted) {
                ThumbnailManager.finishGeneration(filePath);
            }
        }
        // Reached when there is neither a control nor a bitmap, or when the task was cancelled
        // before rendering.
        return false;
    }

    @Override
    public void onPostExecute(Boolean results) {

	}

}
