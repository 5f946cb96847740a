package unnamed;

import net.telrario.officereader.ui.activities.ViewHtmlActivity;

// HTML viewer callbacks: kind 0 re-applies the bars' spacing to the page, kind 1 loads the file
// once a shared content URI was resolved to a path.
public final class ViewHtmlCallback implements Runnable {
    public final ViewHtmlActivity activity;
    public final byte kind;

    public ViewHtmlCallback(ViewHtmlActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (kind == 0) {
            activity.runOnWebView(null);
        } else {
            activity.reload();
        }
    }
}
