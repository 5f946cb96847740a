package net.telrario.officereader.ui.activities;

import java.util.function.Consumer;

import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.Word;

/**
 * Result of the Word thumbnail cache check: a cached thumbnail ends the attempt, otherwise one capture is
 * queued once the pages have been drawn. Results for another Word control are ignored.
 */
public final class WordThumbnailCheckCallback implements Consumer<Boolean> {
    /** Delay before the capture, so the first page has been laid out. */
    private static final long CAPTURE_DELAY_MS = 1000L;

    public final ViewOfficeActivity activity;
    public final WPControl control;
    public final Word word;

    public WordThumbnailCheckCallback(ViewOfficeActivity activity, WPControl control, Word word) {
        this.activity = activity;
        this.control = control;
        this.word = word;
    }

    @Override
    public void accept(Boolean exists) {
        ViewOfficeActivity a = activity;
        if (a.wpControl != control) return;
        a.wordThumbnailCheck = null;
        if (a.isFinishing() || a.isDestroyed()) {
            a.releaseWordThumbnailState();
            return;
        }
        if (Boolean.TRUE.equals(exists)) {
            a.wordThumbnailSaved = true;
            a.releaseWordThumbnailState();
            return;
        }
        a.scheduleWordThumbnail(CAPTURE_DELAY_MS);
    }
}
