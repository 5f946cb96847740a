/*
 * Runs one follow-up step after a viewer's content has loaded, for the viewer selected by type.
 * The constructor stores a target activity, an int that is either a load generation or a page or
 * section index, and a value whose class depends on the branch. Most branches first check that the
 * activity is alive and that this load is still current, so a stale run returns early, retries a
 * thumbnail or releases what it holds. The thumbnail branches start a CreateWebViewThumbnailTask,
 * and the others restore scroll or zoom, finish the loading state and record the file as recent.
 */
package net.telrario.officereader.ui.activities;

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

/**
 * Post-load task for the WebView-based viewers; {@code type} selects the viewer it works on.
 */
public final class ViewerPostLoadRunnable implements Runnable {

    /**
     * Which viewer branch run() takes: 0 EPUB thumbnail, 1 HTML scroll restore, 2 HWP session
     * hand-off, 3 notebook, 4 MOBI print replica, 5 MOBI thumbnail (the PGN viewer restores itself). Any other value goes to
     * the UDF branch.
     */
    public final byte type;
    /**
     * Cast in run() to the activity class that matches type.
     */
    public final Object target;
    /**
     * For types 0 and 5, this is the index of the section or page in the activity's WebView map.
     * Otherwise it is a load generation compared with the activity's current one.
     */
    public final int generation;
    /**
     * A WebView, an HwpDocumentSession, a String token or a File, depending on type.
     */
    public final Object value;

    public ViewerPostLoadRunnable(Object target, int generation, Object value, byte type) {
        this.type = type;
        this.target = target;
        this.generation = generation;
        this.value = value;
    }

    /**
     * Builds the HWP hand-off (type 2), carrying the session as value.
     */
    public ViewerPostLoadRunnable(ViewHwpActivity activity, HwpDocumentSession session, int loadGeneration) {
        this.type = 2;
        this.target = activity;
        this.value = session;
        this.generation = loadGeneration;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ViewEpubActivity epubActivity = (ViewEpubActivity) target;
                int epubPage = generation;
                WebView epubPageWebView = (WebView) value;
                // pendingThumbnail is cleared first, so the activity stops treating this runnable
                // as pending whether it captures or retries.
                epubActivity.pendingThumbnail = null;
                // A WebView that was replaced in webViewsBySection, detached from a window,
                // unmeasured or still without content cannot be captured. For example, a section
                // whose WebView still has width 0 goes to retryThumbnail instead.
                if (epubActivity.isFinishing()
                        || epubActivity.isDestroyed()
                        || epubActivity.webViewsBySection.get(epubPage) != epubPageWebView
                        || epubPageWebView.getWindowToken() == null
                        || epubPageWebView.getWidth() <= 0
                        || epubPageWebView.getHeight() <= 0
                        || epubPageWebView.getContentHeight() <= 0) {
                    // thumbnailScheduled is cleared before retryThumbnail, so the flag does not
                    // stay set while no capture is running.
                    epubActivity.thumbnailScheduled = false;
                    epubActivity.retryThumbnail(epubPage, epubPageWebView);
                    return;
                }
                CreateWebViewThumbnailTask epubThumbnailTask = new CreateWebViewThumbnailTask(
                        epubActivity.mContext,
                        epubActivity.filePath,
                        epubPageWebView,
                        new WebViewThumbnailListener(
                                epubActivity,
                                epubPage,
                                epubPageWebView,
                                (byte) 0));
                // No extra wait is added, because the checks above already found laid-out content;
                // the capture is taken at thumbnail size.
                epubThumbnailTask.setWaitingDurationMillis(0L);
                epubThumbnailTask.setCaptureAtThumbnailSize(true);
                // The activity keeps a reference to the task it started.
                epubActivity.createWebViewThumbnailTask = epubThumbnailTask;
                AsyncTaskRunner.execute(epubThumbnailTask, new String[]{""});
                break;
            case 1:
                ViewHtmlActivity htmlActivity = (ViewHtmlActivity) target;
                int htmlGeneration = generation;
                WebView htmlWebView = (WebView) value;
                // Scroll is restored only for the load that created this runnable, and only when
                // the open file is the one returnPath was saved for. A newer load or a different
                // file keeps its own position.
                if (htmlActivity.isFinishing()
                        || htmlActivity.isDestroyed()
                        || htmlGeneration != htmlActivity.loadGeneration
                        || !htmlActivity.filePath.equals(htmlActivity.returnPath)) {
                    return;
                }
                htmlWebView.scrollTo(htmlActivity.returnScrollX, htmlActivity.returnScrollY);
                break;
            case 2:
                ViewHwpActivity hwpActivity = (ViewHwpActivity) target;
                HwpDocumentSession hwpSession = (HwpDocumentSession) value;
                int hwpGeneration = generation;
                // compareAndSet takes the session out of pendingSession only if it is still the
                // one this runnable carries. If the session was replaced or already taken, this
                // runnable does not own it and leaves it alone.
                if (!hwpActivity.pendingSession.compareAndSet(hwpSession, null)) {
                    return;
                }
                // Once taken, the session belongs to this runnable, so a stale generation or a
                // dying activity closes it here instead of leaving it open.
                if (hwpGeneration != hwpActivity.loadGeneration
                        || hwpActivity.isFinishing()
                        || hwpActivity.isDestroyed()) {
                    hwpSession.close();
                    return;
                }
                hwpActivity.documentSession = hwpSession;
                hwpActivity.loadFuture = null;
                // documentSession is null only when both the carried session and pendingSession
                // were null; in that case nothing is loaded.
                if (hwpActivity.documentSession != null) {
                    ViewHwpActivity.RhwpBridge rhwpBridge = hwpActivity.webBridge;
                    // Before the page is loaded, the bridge gets a new state holding this file
                    // path and generation.
                    rhwpBridge.state = new BridgeState(hwpActivity.filePath, hwpGeneration);
                    boolean darkMode = hwpActivity.rememberService.isDarkMode(hwpActivity.filePath);
                    Locale locale = Locale.US;
                    // The & 0xffffff mask drops the alpha byte, so the format prints exactly six
                    // hex digits; 0xFF202124 becomes "#202124". Locale.US keeps the output in
                    // ASCII digits.
                    String nightBackground = String.format(locale, "#%06X",
                            Integer.valueOf(hwpActivity.getNightColor(R.color.colorBackground) & 0xffffff));
                    String nightPage = String.format(locale, "#%06X",
                            Integer.valueOf(hwpActivity.getNightColor(R.color.colorViewerNightPage) & 0xffffff));
                    // Viewer page URL carrying the document location and display options
                    hwpActivity.loadedUrl = new StringBuilder("https://documents.example/assets/hwp_viewer/index.html?documentUrl=")
                            .append(Uri.encode("https://documents.example/document/" + hwpActivity.documentSession.getToken()
                                    + "/input"))
                            .append("&loadGeneration=").append(hwpGeneration)
                            .append(hwpActivity.horizontalMode
                                    ? "&horizontal=1&startPage=" + Math.max(1, hwpActivity.currentPage) : "")
                            .append("&nightMode=").append(darkMode ? "1" : "0")
                            .append("&nightBackground=").append(Uri.encode(nightBackground))
                            .append("&nightPage=").append(Uri.encode(nightPage))
                            .append("&chromeTop=").append(hwpActivity.pxToDp(hwpActivity.getActionBarHeight()))
                            .append("&chromeBottom=").append(hwpActivity.pxToDp(hwpActivity.getBottomButtonsHeight()))
                            .toString();
                    // The URL saved in loadedUrl carries the encoded session document URL and the
                    // generation. In horizontal mode it also carries a start page of at least 1,
                    // so page 0 becomes 1. It then adds the night flag and colours, and the bar
                    // heights converted from px to dp.
                    WebViewHelper.loadUrl(hwpActivity.binding.webView, hwpActivity.loadedUrl);
                    // The file is recorded as recent only when a session was actually loaded.
                    new AddRecentItemExecutor(hwpActivity, hwpActivity.filePath).execute();
                }
                break;
            case 3:
                ViewIpynbActivity ipynbActivity = (ViewIpynbActivity) target;
                int ipynbGeneration = generation;
                String ipynbPendingToken = (String) value;
                // isCurrentLoad compares both the generation and the pending token, so a run from
                // a replaced load returns early. A run while footerEnabled is set also returns
                // early.
                if (!ipynbActivity.isCurrentLoad(ipynbGeneration, ipynbPendingToken)
                        || ipynbActivity.footerEnabled) {
                    return;
                }
                // NaN in editorScale means no zoom is waiting. zoomBy takes a factor relative to
                // the current scale, so a saved 1.5 at a current 1.0 zooms by 1.5. A current scale
                // of 0 skips the zoom, but editorScale is still reset, so a saved zoom is applied
                // at most once.
                if (Float.isFinite(ipynbActivity.editorScale) && ipynbActivity.editorScale > 0F) {
                    float currentScale = ipynbActivity.binding.webView.getScale();
                    if (currentScale > 0F) {
                        ipynbActivity.binding.webView.zoomBy(ipynbActivity.editorScale / currentScale);
                    }
                    ipynbActivity.editorScale = Float.NaN;
                }
                // The largest scroll is the content height scaled to pixels minus the view height,
                // never below 0. Content of 2000 at scale 1.5 in a 1000 px view gives 2000.
                // pendingScrollY is clamped into that range, so -1 scrolls to the top.
                int ipynbMaxScrollY = Math.max(0, Math.round(ipynbActivity.binding.webView.getContentHeight()
                        * ipynbActivity.binding.webView.getScale()) - ipynbActivity.binding.webView.getHeight());
                ipynbActivity.binding.webView.scrollTo(0,
                        Math.min(ipynbMaxScrollY, Math.max(0, ipynbActivity.pendingScrollY)));
                // The scroll actually applied is read back, since it can differ from the requested
                // value.
                ipynbActivity.currentScrollY = ipynbActivity.binding.webView.getScrollY();
                // -1 marks that no scroll position is waiting.
                ipynbActivity.pendingScrollY = -1;
                ipynbActivity.setBottomControlsEnabled(true);
                ipynbActivity.showLoadingView(false);
                ipynbActivity.performSearch();
                // A failure while recording the recent item is logged and does not stop the rest
                // of the branch.
                try {
                    new AddRecentItemExecutor(ipynbActivity, ipynbActivity.filePath).execute();
                } catch (Exception error) {
                    ErrorLogger.log(error);
                }
                NestedScrollWebView ipynbWebView = ipynbActivity.binding.webView;
                if (ipynbActivity.footerEnabled && ipynbActivity.thumbnailScheduler != null
                        && !ipynbActivity.isFinishing() && !ipynbActivity.isDestroyed()) {
                    ipynbActivity.thumbnailScheduler.onContentReady(ipynbActivity.filePath, ipynbWebView);
                }
                break;
            case 4:
                ViewMobiActivity mobiPrintActivity = (ViewMobiActivity) target;
                int mobiPrintGeneration = generation;
                File mobiPrintReplicaPdf = (File) value;
                // For a stale generation or a dying activity, the replica PDF is not opened; it is
                // released along with the source MOBI file and the cache directory.
                if (mobiPrintGeneration != mobiPrintActivity.loadGeneration
                        || mobiPrintActivity.isFinishing()
                        || mobiPrintActivity.isDestroyed()) {
                    MobiPrintReplica.release(new File(mobiPrintActivity.filePath), mobiPrintReplicaPdf, mobiPrintActivity.getCacheDir());
                    return;
                }
                // The PDF viewer gets the MOBI path as both filePath and dbFilePath, plus the
                // absolute path of the replica PDF.
                Intent pdfIntent = new Intent(mobiPrintActivity, ViewPdfActivity.class)
                        .putExtra("filePath", mobiPrintActivity.filePath)
                        .putExtra("dbFilePath", mobiPrintActivity.filePath)
                        .putExtra("mobi_print_replica_pdf", mobiPrintReplicaPdf.getAbsolutePath());
                Uri pdfIntentData = ContentPathFinder.getIntentFileUri(mobiPrintActivity.getIntent());
                // The data URI and MIME type of the original intent are passed on only when that
                // intent has a file URI.
                if (pdfIntentData != null) {
                    pdfIntent.setDataAndType(pdfIntentData, mobiPrintActivity.getIntent().getType());
                }
                mobiPrintActivity.startActivity(pdfIntent);
                // The MOBI viewer finishes right after starting the PDF viewer, so the PDF viewer
                // takes its place.
                mobiPrintActivity.finish();
                break;
            case 5:
                ViewMobiActivity mobiThumbnailActivity = (ViewMobiActivity) target;
                int mobiThumbnailPage = generation;
                WebView mobiPageWebView = (WebView) value;
                // Same checks and retry as type 0, using webViewsByPage, and the thumbnail
                // listener is built with type 1.
                mobiThumbnailActivity.pendingThumbnailTask = null;
                if (mobiThumbnailActivity.isFinishing()
                        || mobiThumbnailActivity.isDestroyed()
                        || mobiThumbnailActivity.webViewsByPage.get(mobiThumbnailPage) != mobiPageWebView
                        || mobiPageWebView.getWindowToken() == null
                        || mobiPageWebView.getWidth() <= 0
                        || mobiPageWebView.getHeight() <= 0
                        || mobiPageWebView.getContentHeight() <= 0) {
                    mobiThumbnailActivity.thumbnailScheduled = false;
                    mobiThumbnailActivity.retryThumbnail(mobiThumbnailPage, mobiPageWebView);
                    return;
                }
                CreateWebViewThumbnailTask mobiThumbnailTask = new CreateWebViewThumbnailTask(
                        mobiThumbnailActivity.mContext,
                        mobiThumbnailActivity.filePath,
                        mobiPageWebView,
                        new WebViewThumbnailListener(
                                mobiThumbnailActivity,
                                mobiThumbnailPage,
                                mobiPageWebView,
                                (byte) 1));
                mobiThumbnailTask.setWaitingDurationMillis(0L);
                mobiThumbnailTask.setCaptureAtThumbnailSize(true);
                mobiThumbnailActivity.createWebViewThumbnailTask = mobiThumbnailTask;
                AsyncTaskRunner.execute(mobiThumbnailTask, new String[]{""});
                break;
            default:
                // The target here is the UDF viewer and value is its WebView.
                int udfGeneration = generation;
                WebView udfWebView = (WebView) value;
                ViewUdfActivity udfActivity = (ViewUdfActivity) target;
                // A run from an earlier load does nothing.
                if (!udfActivity.isCurrentLoad(udfGeneration)) {
                    return;
                }
                // Only the saved scroll offsets are applied here, and savedScale is reset to 0.
                udfActivity.savedScale = 0.0F;
                udfWebView.scrollTo(udfActivity.savedScrollX, udfActivity.savedScrollY);
                // Content is enabled and the loading view hidden before the file is recorded as
                // recent and the search is run.
                udfActivity.setContentEnabled(true);
                udfActivity.showLoadingView(false);
                new AddRecentItemExecutor(udfActivity, udfActivity.filePath).execute();
                udfActivity.runSearch();
                break;
        }
    }
}
