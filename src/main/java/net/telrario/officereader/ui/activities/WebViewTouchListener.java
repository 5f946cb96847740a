package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/** Taps on a web viewer's page (0 notebook, 1 MathML, 2 PGN): a single tap with no text selected shows or hides the reading bars; the page still gets every touch. */
public final class WebViewTouchListener implements View.OnTouchListener {
    public final BaseViewerActivity activity;
    public final WebView webView;
    public final byte kind;
    private final GestureDetector detector;

    public WebViewTouchListener(BaseViewerActivity activity, WebView webView, byte kind) {
        this.activity = activity;
        this.webView = webView;
        this.kind = kind;
        this.detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!activity.isTextSelected && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.toggleSystemUI();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
