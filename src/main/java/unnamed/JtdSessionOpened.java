// Hands an opened JTD session to the viewer on the UI thread and loads the reader page; a stale session is closed.
package unnamed;

import java.io.File;

import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.utils.JtdDocumentSession;
import net.telrario.officereader.utils.JtdThumbnailCache;

public final class JtdSessionOpened implements Runnable {
    private final ViewJtdActivity activity;
    private final int generation;
    private final JtdDocumentSession session;
    private final File file;
    private final long length;
    private final long lastModified;

    public JtdSessionOpened(ViewJtdActivity activity, int generation, JtdDocumentSession session,
            File file, long length, long lastModified) {
        this.activity = activity;
        this.generation = generation;
        this.session = session;
        this.file = file;
        this.length = length;
        this.lastModified = lastModified;
    }

    @Override
    public void run() {
        if (!activity.isLoadCurrent(generation)) {
            session.close();
            return;
        }
        if (activity.documentSession != null) activity.documentSession.close();
        activity.documentSession = session;
        if (activity.thumbnailCache != null) activity.thumbnailCache.close();
        // The page's thumbnail names this session (TaggedRunnable kind 15 hands its token to accept), so the token is the key.
        activity.thumbnailCache = new JtdThumbnailCache(activity, file, session.getToken(), length,
                lastModified, new JtdProgressListener(activity, generation, (byte) 0));
        activity.binding.webView.loadUrl("https://jtd.reader.invalid/viewer/index.html");
    }
}
