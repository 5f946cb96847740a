// ViewerPostLoadRunnable's PGN kind 6 (scroll restore after load); no constructor reaches it, kept out of the build
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.Locale;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.utils.HwpDocumentSession;
import net.telrario.officereader.utils.MobiPrintReplica;

import unnamed.AsyncTaskRunner;
import unnamed.ErrorLogger;
import unnamed.WebViewHelper;
import net.telrario.officereader.ui.activities.*;

public final class PgnPostLoadRestore {

    /**
     * Acts only for type 6 and does nothing for any other type. The generation and the token
     * string in value identify the load.
     */
    public static void kind6(byte type, Object target, int generation, Object value) {
        switch (type) {
            case 6:
                ViewPgnActivity textActivity = (ViewPgnActivity) target;
                int textGeneration = generation;
                String textPendingToken = (String) value;
                // Returns early when a newer load has replaced this one or the reading options are
                // already ready, so a stale callback never scrolls or reveals the view.
                if (!textActivity.isCurrentLoad(textGeneration, textPendingToken)
                        || textActivity.readingOptionsReady) {
                    return;
                }
                // Same clamp as the notebook branch: scaled content height minus view height,
                // never below 0.
                int textMaxScrollY = Math.max(0, Math.round(textActivity.binding.webView.getContentHeight()
                        * textActivity.binding.webView.getScale()) - textActivity.binding.webView.getHeight());
                // Clamps the saved offset into 0..max. For example, content 2000 px at scale 1.5
                // in a 1200 px view gives a max of 1800, so a saved 2500 scrolls to 1800 and the
                // -1 marker scrolls to 0.
                textActivity.binding.webView.scrollTo(0,
                        Math.min(textMaxScrollY, Math.max(0, textActivity.pendingScrollY)));
                // Keeps the scroll the WebView actually took, not the requested value.
                textActivity.currentScrollY = textActivity.binding.webView.getScrollY();
                // -1 marks that no scroll is waiting to be restored.
                textActivity.pendingScrollY = -1;
                // The controls are enabled and the loading view hidden only after the position is
                // set, and the search runs after that.
                textActivity.setBottomControlsEnabled(true);
                textActivity.showLoadingView(false);
                textActivity.performSearch();
                try {
                    // Logged only, so a recent-list failure does not break the loaded view.
                    new AddRecentItemExecutor(textActivity, textActivity.filePath).execute();
                } catch (Exception error) {
                    ErrorLogger.log(error);
                }
                NestedScrollWebView textWebView = textActivity.binding.webView;
                if (textActivity.readingOptionsReady && textActivity.contentReadyListener != null
                        && !textActivity.isFinishing() && !textActivity.isDestroyed()) {
                    textActivity.contentReadyListener.onContentReady(textActivity.filePath, textWebView);
                }
                break;
        }
    }
}
