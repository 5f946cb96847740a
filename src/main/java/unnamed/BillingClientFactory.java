/*
 * One small object for several roles, picked by kind: 1 a running link download (cancel), 2 the
 * billing client's application holder (target), 6 a comic bookmark list refresh after a change,
 * 19 an e-book scrollbar seek, 26 a folder's "created child folder" result.
 */
package unnamed;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentResultListener;

import java.util.Objects;

import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.RemoteDocumentDownloadController;
import net.telrario.officereader.ui.activities.epub.EbookReadingScrollbar;
import net.telrario.officereader.ui.fragments.dialogs.ComicBookmarksDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class BillingClientFactory implements RemoteDocumentDownloadController.Download, OnUpdateCallback,
        ReadingScrollHandle.OnSeek, FragmentResultListener {
    public final byte kind;
    public final Object target;

    public BillingClientFactory(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void cancel() {
        ((GetLinkFileNOpenTask) target).cancelDownload();
    }

    @Override
    public void onUpdate(int func, AbsItem newItem) {
        // A renamed or removed bookmark rebuilds the list from the stored bookmarks.
        ((ComicBookmarksDialogFragment) target).refreshBookmarks();
    }

    @Override
    public void seek(float relativePosition) {
        EbookReadingScrollbar scrollbar = (EbookReadingScrollbar) target;
        WebView webView = scrollbar.webViewSupplier.get();
        if (webView == null) {
            return;
        }
        boolean vertical = scrollbar.verticalScroll;
        int position = Math.round(ReadingScrollHandle.webViewMaxScroll(webView, vertical) * relativePosition);
        if (vertical) {
            webView.scrollTo(webView.getScrollX(), position);
        } else {
            webView.scrollTo(position, webView.getScrollY());
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // A folder created inside the shown folder appears after a reload that keeps the selection.
        FolderFragment fragment = (FolderFragment) target;
        if (Objects.equals(result.getString("folder_path"), fragment.getFolderPath())) {
            fragment.reload(true);
        }
    }
}
