package net.telrario.officereader.ui.activities;

import android.graphics.Bitmap;

import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.tasks.CreateOfficeFilesThumbnailTask;

import unnamed.AsyncTaskRunner;
import unnamed.ErrorLogger;

/**
 * One Word thumbnail attempt (kind 2), posted on the Word view: draws the current thumbnail page and
 * hands it to a background save, once per load; a stale or failed attempt releases the thumbnail state.
 */
public final class WordThumbnailRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final WPControl control;
    public final Word word;
    public final byte kind;

    public WordThumbnailRunnable(ViewOfficeActivity activity, WPControl control, Word word, byte kind) {
        this.activity = activity;
        this.control = control;
        this.word = word;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewOfficeActivity a = activity;
        if (a.wordThumbnailRunnable == this) a.wordThumbnailRunnable = null;
        if (a.wpControl != control || a.thumbnailWord != word || a.wordThumbnailSaved) return;
        if (a.isFinishing() || a.isDestroyed()) {
            a.releaseWordThumbnailState();
            return;
        }
        Bitmap thumbnail = null;
        try {
            thumbnail = control.getThumbnail(a.thumbnailPageIndex + 1);
        } catch (OutOfMemoryError | RuntimeException e) {
            ErrorLogger.log(e);
        }
        if (thumbnail != null) {
            a.wordThumbnailSaved = true;
            AsyncTaskRunner.run(new CreateOfficeFilesThumbnailTask(a.getApplicationContext(), a.filePath, thumbnail), null);
        }
        a.releaseWordThumbnailState();
    }
}
