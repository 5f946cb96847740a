/*
 * Both callbacks first return if the activity is finishing or destroyed, and both hide the loading
 * view.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import unnamed.LoadListener;
import unnamed.ToastUtil;

/** The code viewer's page listener: a shown source ends the loading state, a failed one closes the viewer. */
public final class PageLoadListener implements LoadListener {
    public final ViewCodeActivity activity;

    public PageLoadListener(ViewCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        ViewCodeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        a.showLoadingView(false);
        a.setReadingOptionsReady(true);
        // Only a shown source hands the file path and WebView to the thumbnail scheduler.
        a.thumbnailScheduler.onContentReady(a.filePath, a.binding.webView);
    }

    @Override
    public void onLoadFailed(Exception error) {
        ViewCodeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        a.showLoadingView(false);
        ToastUtil.show(a, R.string.err_msg_load_file);
        // The viewer closes after the toast, since there is nothing to show.
        a.finish();
    }
}
