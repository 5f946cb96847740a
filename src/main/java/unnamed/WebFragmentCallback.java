/*
 * Observer that routes a delivered value to one of three fragment actions chosen by kind. Kind 0
 * reloads the current page, kind 1 applies the navigation target, and any other kind reports a
 * resource failure. It reads and writes the fragment's fields directly, so each action depends on
 * the fragment's state when the value arrives.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Future;
import java.util.regex.Pattern;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.WebFragment;

public final class WebFragmentCallback implements ValueObserver {
    public final WebFragment fragment;
    public final byte kind;

    public WebFragmentCallback(WebFragment fragment, byte kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) {
        byte kind = this.kind;
        WebFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // The delivered number is not used. The reload is skipped when there is no page
                // index or no content view.
                Integer num = (Integer) obj;
                Pattern pattern = WebFragment.TAG_PATTERN;
                if (fragment.pageIndex >= 0 && fragment.webView != null) {
                    Future pageLoad = fragment.loadFuture;
                    if (pageLoad != null) {
                        // Any load still in flight is cancelled, with interruption, before a new
                        // one starts.
                        pageLoad.cancel(true);
                    }
                    Activity activity = fragment.getActivity();
                    boolean isMobiMode = activity instanceof ViewMobiActivity;
                    // This flag is true in both the EPUB and the MOBI activity, while isMobiMode
                    // is true only in the MOBI one.
                    boolean isMultiSheetVisibility = activity instanceof ViewEpubActivity || isMobiMode;
                    boolean shouldUseCache = fragment.viewModel.isLegacyPaginated();
                    String bookTitle = fragment.viewModel.getTitle();
                    String pageLabel = fragment.viewModel.getPageFilePath(fragment.pageIndex);
                    // The incremented id goes to the callback, so it can be compared with the
                    // fragment's latest request id.
                    int nextRequestId = ++fragment.contentVersionSeen;
                    // These are reset before loading so the previous page is not reported as
                    // loaded while the new one is pending.
                    fragment.contentReady = false;
                    fragment.pageVisible = false;
                    PageRenderOptions options = new PageRenderOptions(bookTitle, isMobiMode, isMultiSheetVisibility, shouldUseCache);
                    PageLoadCallback callback = new PageLoadCallback(fragment, nextRequestId, pageLabel);
                    fragment.loadFuture = fragment.viewModel.loadPageAsync(fragment.pageIndex, options, callback);
                    return;
                }
                return;
            case 1:
                // The delivered target is not passed on; only applyNavigationTarget is called.
                EpubContentViewModel.NavigationTarget navTarget = (EpubContentViewModel.NavigationTarget) obj;
                Pattern pattern2 = WebFragment.TAG_PATTERN;
                fragment.scrollToNavigationTarget();
                return;
            default:
                Integer scrollY = (Integer) obj;
                Pattern pattern3 = WebFragment.TAG_PATTERN;
                Activity activity2 = fragment.getActivity();
                // The message shows only when the view exists, the activity is alive, and the view
                // model consumes a failure for this value. consumeResourceFailure is evaluated
                // last, so it does not run when an earlier check fails.
                if (fragment.webView != null && activity2 != null && !activity2.isFinishing() && !activity2.isDestroyed() && fragment.viewModel.consumeResourceFailure(scrollY)) {
                    SnackbarUtils.showMessage(fragment.webView, activity2, R.string.err_msg_open_failed);
                    return;
                }
                return;
        }
    }
}
