package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/** The cloud files viewer's page client: each new page marks the viewer inactive and clears its scroll tracking. */
public final class WebViewPageClient extends WebViewClient {
    public final ViewCloudFilesActivity activity;
    public final byte kind;

    public WebViewPageClient(ViewCloudFilesActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.active = false;
        activity.resetScrollState();
    }
}
