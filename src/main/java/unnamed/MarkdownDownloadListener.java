package unnamed;

import android.webkit.DownloadListener;

/** Download handler of the markdown preview (kind 0): the preview starts no downloads, so a link to a file is ignored. */
public final class MarkdownDownloadListener implements DownloadListener {
    public final byte kind;

    public MarkdownDownloadListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Deliberately nothing: the preview only shows the document.
    }
}
