package unnamed;

import android.webkit.WebView;

import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

// A viewer's scroll and load listeners, by kind:
// 1  a link download finished: the loading view goes away and the result goes on to target;
// 2  the reading scroll handle was dragged: the WebView target scrolls to that share of its content;
// 28 the office page list scrolled: the office scroll handle follows;
// 29 Word pages became visible: they are recorded as read.
public final class ScrollProgressListener implements GetLinkFileNOpenTask.OnCompleteListener, ReadingScrollHandle.OnSeek,
        APageListView.OnScrollProgressListener, Word.OnReadingPagesListener {
    public final Object owner;
    public final Object target;
    public final byte kind;

    public ScrollProgressListener(Object owner, Object target, byte kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCompleted(boolean success, String filePath) {
        ((BaseViewerActivity) owner).showLoadingView(false);
        ((GetLinkFileNOpenTask.OnCompleteListener) target).onCompleted(success, filePath);
    }

    @Override
    public void onLocalNetworkPermissionRequired() {
        ((BaseViewerActivity) owner).showLoadingView(false);
        ((GetLinkFileNOpenTask.OnCompleteListener) target).onLocalNetworkPermissionRequired();
    }

    @Override
    public void seek(float relativePosition) {
        WebView webView = (WebView) target;
        if (!WebViewHelper.isAlive(webView)) return;
        int range = (int) (webView.getContentHeight() * webView.getScale()) - webView.getHeight();
        float share = Math.max(0f, Math.min(1f, relativePosition));
        webView.scrollTo(webView.getScrollX(), Math.max(0, Math.round(range * share)));
    }

    @Override
    public void onScrollProgressChanged(float progress) {
        ViewOfficeActivity activity = (ViewOfficeActivity) owner;
        if (activity.officeScrollHandle != null && activity.wordPageListView == target) {
            activity.officeScrollHandle.queueScrollProgress(progress);
        }
    }

    @Override
    public void onPagesVisible(int[] pages, int count, boolean finished) {
        ((ViewOfficeActivity) owner).recordReadPages((Word) target, pages, count, finished);
    }
}
