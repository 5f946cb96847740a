/*
 * Shows an OpenDocument text or presentation by parsing its content.xml on one background thread
 * into a single HTML string, then loading that string into a WebView with file, content and
 * network access turned off. Each load increments loadGeneration. Later callbacks carry that
 * generation and the path, and they must pass isCurrentLoad before touching state, so results from
 * superseded loads, other files or a destroyed activity are dropped. onDocumentConverted loads the
 * HTML and posts an OdfLoadStep. onPageVisualReady then sets the ready flags, enables the controls
 * and records page data. A password-protected file only loads once cachedFile is set. Scroll
 * offset, reading anchor and slide anchor are stored per path in the odf_viewport preferences.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewOdfBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.tasks.OdfPasswordTask;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.OdfUtils;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.DialogHandle;
import unnamed.DispatchingConsumer;
import unnamed.DispatchingIntConsumer;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.OdfLoadStep;
import unnamed.PageLoadWebClient;
import unnamed.ScrollChangeListener;
import unnamed.ScrollRestoreTask;
import unnamed.ScrollToCallback;
import unnamed.SlidePosition;
import unnamed.StringUtils2;
import unnamed.ToastUtils;
import unnamed.ViewerQueryListener;
import unnamed.WebViewHelper;

/**
 * Viewer for OpenDocument text (.odt) and presentations (.odp): content.xml is turned into HTML
 * that the WebView shows; pages are split at soft page breaks, slides at draw:page.
 */
public final class ViewOdfActivity extends BaseViewerActivity {
    public static final int NO_FLAGS = 0;
    public static final int UNSET_FLAG = 0;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Posts background conversion results back to the main thread. onDestroy clears its queue, so
     * no pending result runs after teardown.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs conversions one at a time, in the order submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ActivityViewOdfBinding binding;
    public StableReadingChrome readingChrome;
    public Menu optionsMenu;
    public DialogHandle convertDialog;
    public PasswordDialog passwordDialog;
    public OdfPasswordTask passwordTask;
    /** Decrypted copy of a password-protected file; loaded in place of filePath. */
    public File cachedFile;
    public String documentUrl;
    /**
     * Saved as JSON text next to the scroll offset in saveViewportState. restoreReadingPosition
     * prefers it over the offset.
     */
    public String readingAnchor;
    public SlidePosition pendingSlideAnchor;

    /**
     * Incremented by every loadDocument and by onDestroy. A callback whose captured generation
     * differs from this value is ignored.
     */
    public int loadGeneration;
    public int renderGeneration;
    public int readingRevision;
    public long layoutRequestId;
    public long visualStateStamp;
    public long lastPresentationStamp;
    public long lastReadingStamp;
    /**
     * Its parity encodes the pinch state: odd while a pinch is active, even otherwise.
     */
    public long pinchGeneration;
    /**
     * Incremented for each search, so isSearchCurrent rejects any request that is no longer the
     * latest.
     */
    public int searchRequest;
    public String searchQuery;
    /**
     * Counts from 1. pageCount is at least 1 after a successful conversion.
     */
    public int currentPageNumber;
    public int pageCount;
    public int lastScrollX;
    public int lastScrollY;
    public int anchorScrollX;
    public int anchorScrollY;
    /**
     * NaN means no scale has been saved; isValidScale rejects it.
     */
    public float savedScale = Float.NaN;

    public boolean presentation;
    public boolean documentReady;
    public boolean contentLoaded;
    public boolean pageLoaded;
    public boolean pageReady;
    public boolean closing;
    public boolean released;
    public boolean paused;
    public boolean odfResumed;
    public boolean initialRenderStarted;
    public boolean initialLayoutSynced;
    public boolean readingOptionsApplied;
    public boolean readingOptionsPending;
    public boolean horizontalLayout;
    public boolean horizontalPagesEnabled;
    public boolean writerPageViewOn;
    public boolean writerPageHorizontal;
    public boolean writerPageChanging;
    public boolean presentationHorizontal;
    public boolean presentationDirectionChanging;
    public boolean slidesHorizontalStart;
    public boolean pinchInProgress;
    public boolean pinchPending;
    public boolean zooming;
    public boolean restoringPosition;
    public boolean restoringScale;
    public boolean scrollRestoreEnabled = true;
    public boolean searchActive;
    public boolean pageJumping;

    /**
     * NaN, infinities, zero and negative values all fail.
     */
    public static boolean isValidScale(float scale) {
        return Float.isFinite(scale) && scale > 0f;
    }

    /**
     * Example: 0.05 is valid but not usable; 10 is usable, 10.5 is not.
     */
    public static boolean isUsableScale(float scale) {
        return isValidScale(scale) && scale >= 0.1f && scale <= 10f;
    }

    /**
     * Both values must be whole numbers, with 1 <= current <= total <= 3000. Example: 3 of 10
     * passes, while 2.5 of 10, 4 of 3 and 1 of 3001 fail.
     */
    public static boolean isValidPageRange(double current, double total) {
        return total >= 1 && total <= 3000 && current >= 1 && current <= total
                && current == Math.floor(current) && total == Math.floor(total);
    }

    /** A reading anchor is kept as its JSON text; null stays null. */
    public static String encodeReadingAnchor(JSONObject anchor) {
        return anchor == null ? null : anchor.toString();
    }

    /** Script run before the first render; it hides the page until layout is done. */
    public static String preRenderScript(boolean hide) {
        // With hide false the same script makes the page visible again. Either way, the script
        // evaluates to true.
        return "document.documentElement.style.visibility='" + (hide ? "hidden" : "visible") + "';true";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFilePath(savedInstanceState);
        binding = ActivityViewOdfBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.appbar.searchview.setOnQueryTextListener(new ViewerQueryListener(this));
        binding.appbar.searchview.setOnSearchViewListener(new OdfSearchListener(this));

        NestedScrollWebView webView = binding.webView;
        setWebViewFocusHandler(webView);
        WebViewHelper.configureWebView(webView, new PageLoadWebClient((byte) 10, this));
        // The page comes from a string, so the WebView is denied file access, content URIs and
        // network loads.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setBlockNetworkLoads(true);
        // Pinch zoom works through built-in zoom, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setOnTouchListener(new OdfTouchListener(this, webView));
        webView.setOnScrollChangeListener(new ScrollChangeListener(this, (byte) 3));

        // The byte tells the shared toolbar listener which of the three buttons it serves.
        binding.bottomButtons.viewMenuButton.setOnClickListener(new OdfToolbarClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new OdfToolbarClickListener(this, (byte) 1));
        binding.bottomButtons.printButton.setOnClickListener(new OdfToolbarClickListener(this, (byte) 2));
        binding.bottomButtons.convertButton.setOnClickListener(v -> showConvertDialog());
        binding.bottomButtons.moreButton.setOnClickListener(v -> showMoreSheet());
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_epub_more,
                new DispatchingConsumer((byte) 27, this), this::isReadyForInteraction,
                new DispatchingIntConsumer((byte) 20, this));
        registerReadingDisplayOptions(6);
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 14));
        readingChrome = new StableReadingChrome(this, binding.getRoot(), webView,
                binding.appbar.getRoot(), binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 10));
        // Controls stay disabled and the loading view stays up until onPageVisualReady succeeds
        // for the current load.
        setControlsEnabled(false);
        showLoadingView(true);
        initAdmob();
        askPermission();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path restored from saved state is used first, then the intent's filePath extra.
        // Otherwise the intent's content URI is resolved asynchronously, with loadDocument as the
        // callback.
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        resolveContentFileAsync(ContentPathFinder.getIntentFileUri(intent), intent.getType(), this::loadDocument);
    }

    /** Starts a new load of filePath (or its decrypted copy); older loads become stale. */
    public final void loadDocument() {
        // A destroyed or finishing activity, or one without a path, starts no load.
        if (destroyed || isFinishing() || StringUtils2.isEmpty(filePath)) return;
        File source = cachedFile != null ? cachedFile : new File(filePath);
        // A protected file without a decrypted copy stops here: the spinner is hidden and the
        // password dialog is shown instead.
        if (cachedFile == null && OdfUtils.isPasswordProtectedOdf(source)) {
            showLoadingView(false);
            showPasswordDialog();
            return;
        }
        // The generation and path are captured so onDocumentConverted can recognise a result from
        // an older load, or one for a different file, and drop it.
        final int generation = ++loadGeneration;
        final String path = filePath;
        // Whether the file is a presentation is decided by the path's extension and stays fixed
        // for this load.
        presentation = FileExtensions.isOdp(path);
        documentReady = false;
        contentLoaded = false;
        readingOptionsApplied = false;
        setControlsEnabled(false);
        showLoadingView(true);
        executor.execute(() -> {
            String html;
            // A one-element array lets convertToHtml return the page count alongside the HTML.
            int[] pages = new int[1];
            try {
                html = convertToHtml(source, presentation, pages);
            } catch (Exception e) {
                ErrorLogger.log(e);
                html = null;
            }
            final String result = html;
            // Results are always posted, even stale ones; the generation check on the main thread
            // discards them there.
            mainHandler.post(() -> onDocumentConverted(generation, path, result, pages[0]));
        });
    }

    public final void onDocumentConverted(int generation, String path, String html, int pages) {
        if (!isCurrentLoad(generation, path)) return;
        if (html == null) {
            onLoadError(generation, path);
            return;
        }
        documentUrl = "file:///odf/" + Uri.encode(new File(path).getName());
        // Clamped to at least 1, even if the converter reported 0.
        pageCount = Math.max(1, pages);
        currentPageNumber = 1;
        pageLoaded = true;
        boolean dark = rememberService.isDarkMode(path);
        applyDarkMode(dark);
        binding.webView.loadDataWithBaseURL(documentUrl,
                dark ? html.replaceFirst("<html>", "<html class='dark'>") : html, "text/html", "utf-8", null);
        // Posting defers the next step until after this load call. The byte selects the slide step
        // (1) or the text step (2).
        binding.webView.post(new OdfLoadStep(this, generation, path, presentation ? (byte) 1 : (byte) 2));
    }

    /** The rendered page is on screen: the viewer becomes interactive. */
    public final void onPageVisualReady(int generation, String path) {
        // Runs once per load: documentReady turns repeat calls into no-ops until loadDocument
        // clears it.
        if (!isCurrentLoad(generation, path) || documentReady) return;
        pageReady = true;
        contentLoaded = true;
        documentReady = true;
        readingOptionsApplied = true;
        readingOptionsPending = false;
        initialLayoutSynced = true;
        showLoadingView(false);
        setControlsEnabled(true);
        updatePageCounter();
        // Records the total page count and marks page 1 as read.
        rememberService.setTotalDocPageCount(path, pageCount);
        rememberService.addReadedPageNumbers(path, 1);
        // A failure while adding the recent item is logged and does not stop the viewer.
        try {
            new AddRecentItemExecutor(this, path).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // A query typed before the document was ready runs now.
        if (searchQuery != null && !searchQuery.isEmpty()) performSearch();
    }

    public final void onReadyToShow() {
        // Uses the current generation and path, so it succeeds only while the latest load is alive
        // and not yet ready.
        onPageVisualReady(loadGeneration, filePath);
    }

    public final void requestVisualReady() {
        onPageVisualReady(loadGeneration, filePath);
    }

    public final void onLoadError(int generation, String url) {
        // Only the generation and the lifecycle are checked here. A failed current load shows a
        // toast and closes the viewer.
        if (generation != loadGeneration || destroyed || isFinishing()) return;
        showLoadingView(false);
        ToastUtils.showMessage(mContext, R.string.err_msg_open_failed);
        finish();
    }

    public final void showPasswordDialog() {
        if (isFinishing() || isDestroyed()) return;
        // At most one password dialog is shown; a new one opens only if none exists or the
        // previous one is no longer showing.
        if (passwordDialog == null || !passwordDialog.isShowing()) {
            passwordDialog = PasswordDialog.show(this, new File(filePath).getName(),
                    new OdfOpenListener(this), this::finish);
        }
    }

    public final boolean isCurrentLoad(int generation, String path) {
        // True only for the latest generation and the same path on a live activity; a null path
        // never matches.
        return generation == loadGeneration && !destroyed && !isFinishing() && !isDestroyed()
                && path != null && path.equals(filePath);
    }

    /**
     * Request ids here share the load generation counter.
     */
    public final boolean isCurrentRequest(int requestId, String path) {
        return isCurrentLoad(requestId, path);
    }

    public final boolean isPageCurrent(int generation, String path) {
        return isCurrentLoad(generation, path) && pageLoaded;
    }

    public final boolean isSearchCurrent(int requestId, String query) {
        // Example: typing a new query increments searchRequest, so a request still holding the old
        // id or text fails this check.
        return requestId == searchRequest && query != null && query.equals(searchQuery) && isViewerAlive();
    }

    public final boolean isViewerAlive() {
        return !destroyed && !isFinishing() && !isDestroyed() && binding != null
                && WebViewHelper.isAlive(binding.webView);
    }

    public final boolean isWebViewUsable() {
        return isViewerAlive() && contentLoaded;
    }

    public final boolean isContentLoaded() {
        return contentLoaded && isViewerAlive();
    }

    public final boolean isReadyForInteraction() {
        return documentReady && isViewerAlive();
    }

    public final boolean canSearch() {
        // Search waits while reading options are still pending.
        return isReadyForInteraction() && !readingOptionsPending;
    }

    public final boolean canStartPinch() {
        return isReadyForInteraction() && !zooming;
    }

    public final boolean supportsWriterPageView() {
        return !presentation && FileExtensions.isOdt(filePath);
    }

    public final boolean isConvertible() {
        return FileExtensions.isOdt(filePath) || FileExtensions.isOdp(filePath);
    }

    public final boolean isReadingScrollDragging() {
        return isScrollbarDragging();
    }

    public final void setPinching(boolean pinching) {
        // An odd generation marks a pinch in progress.
        if (pinching == ((pinchGeneration & 1L) != 0L)) return;
        pinchGeneration++;
        zooming = pinching;
        pinchInProgress = pinching;
        // On release pinchInProgress has just become false, so schedulePinchEnd clears zooming and
        // saves the viewport at once.
        if (!pinching) schedulePinchEnd();
    }

    public final void schedulePinchEnd() {
        // While a pinch is still running, its end is only marked as pending.
        if (pinchInProgress) {
            pinchPending = true;
            return;
        }
        zooming = false;
        saveViewportState();
    }

    public final void saveViewportState() {
        // Nothing is stored before the document is ready, so a half-loaded page cannot overwrite
        // the saved position.
        if (!documentReady || filePath == null) return;
        // Keys are prefixed with the path, so each file keeps its own entry. Storing a null anchor
        // removes the saved one.
        getSharedPreferences("odf_viewport", Context.MODE_PRIVATE).edit()
                .putInt("scroll-y:" + filePath, lastScrollY)
                .putString("anchor:" + filePath, readingAnchor)
                .apply();
    }

    public final void restoreReadingPosition(int generation, String path) {
        if (!isCurrentLoad(generation, path)) return;
        SharedPreferences viewport = getSharedPreferences("odf_viewport", Context.MODE_PRIVATE);
        restoringPosition = true;
        // The saved reading anchor, if any, wins over the saved offset.
        new ScrollToCallback(this, generation, path, 0, Math.max(0, viewport.getInt("scroll-y:" + path, 0)), binding.webView,
                new ScrollRestoreTask(this, generation, path)).onReceiveValue(viewport.getString("anchor:" + path, null));
    }

    public final void runAfterVisualState(int generation, String path, Runnable step) {
        if (!isCurrentLoad(generation, path)) return;
        // The step is posted to the WebView's queue, so it runs after work already queued there,
        // and only for the current load.
        binding.webView.post(step);
    }

    public final void restoreSlideAnchor(int generation, String path, SlidePosition anchor) {
        if (!isCurrentLoad(generation, path)) return;
        pendingSlideAnchor = anchor;
        // showSlide counts from 1, so the anchor's slide index is shifted; for example, slide 0
        // shows page-1.
        showSlide(anchor.slide + 1);
        requestVisualReady();
    }

    public final void recordSlideAnchor(int generation, String path, SlidePosition anchor) {
        if (!isCurrentLoad(generation, path) || anchor == null) return;
        getSharedPreferences("odf_viewport", Context.MODE_PRIVATE).edit()
                .putString("slide-anchor:" + path, anchor.toJson()).apply();
    }

    public final void querySlideState(int generation, String path) {
        if (!isCurrentLoad(generation, path) || !presentation) return;
        updatePageCounter();
    }

    public final void startSlideReporting() {
        lastPresentationStamp++;
    }

    public final void setHorizontalWriterView(int generation, String path, boolean horizontal,
                                              boolean save, Runnable done) {
        if (!isCurrentLoad(generation, path)) return;
        // Horizontal layout takes effect only while writer page view is on. The requested value is
        // still passed on to OdfViewportRunnable.
        writerPageHorizontal = horizontal && writerPageViewOn;
        horizontalLayout = writerPageHorizontal;
        new OdfViewportRunnable(generation, path, this, horizontal).run();
        if (done != null) done.run();
    }

    public final void onScaleUpdated() {
        readingRevision++;
    }

    public final void onContentScrolled() {
        // Single-page and not-yet-ready documents leave the counter unchanged.
        if (!documentReady || pageCount <= 1) return;
        // Content height is reported in CSS pixels, so it is multiplied by the scale to match
        // scroll offsets.
        int height = Math.round(binding.webView.getContentHeight() * binding.webView.getScale());
        if (height <= 0) return;
        // Example: with 4 pages, a scaled height of 4000 and a scroll of 2500, the result is 1 +
        // 2500*4/4000 = 1 + 2 = page 3. min() keeps the bottom edge at pageCount.
        int page = Math.min(pageCount, 1 + (int) ((long) lastScrollY * pageCount / height));
        if (page != currentPageNumber) {
            currentPageNumber = page;
            // Each newly reached page is recorded as read.
            rememberService.addReadedPageNumbers(filePath, page);
            updatePageCounter();
        }
    }

    public final void updatePageCounter() {
        if (binding == null) return;
        String title = new File(filePath).getName();
        // Example: "report.odt (2/5)". A single-page document shows only the name.
        if (pageCount > 1) title = title + " (" + currentPageNumber + "/" + pageCount + ")";
        binding.appbar.toolbar.setTitle(title);
    }

    public final void showSlide(int page) {
        // Out-of-range pages are ignored. Valid numbers match the page-N section ids that
        // convertToHtml writes.
        if (page < 1 || page > pageCount) return;
        WebViewHelper.evaluateJavascript(binding.webView,
                "document.getElementById('page-" + page + "')?.scrollIntoView();", null);
        currentPageNumber = page;
        updatePageCounter();
    }

    public final void applyDarkMode(boolean dark) {
        if (binding == null) return;
        setWebReadingScrollbarNightMode(dark);
        // The boolean second argument forces the class on or off instead of flipping it.
        WebViewHelper.evaluateJavascript(binding.webView,
                "document.documentElement.classList.toggle('dark'," + dark + ");", null);
    }

    public final boolean needsPreRenderScript() {
        return presentation;
    }

    public final void submitSearch() {
        searchQuery = binding.appbar.searchview.getSearchEditText().getText().toString();
        performSearch();
    }

    public final void performSearch() {
        // Reads the search box's current text rather than the stored query, and gives it a fresh
        // request id.
        if (!isWebViewUsable()) return;
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        searchQuery = query;
        startSearch(++searchRequest, query);
    }

    public final void startSearch(int requestId, String query) {
        // Empty queries and superseded requests start no search.
        if (!isSearchCurrent(requestId, query) || query.isEmpty()) return;
        searchActive = true;
        AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
        searchActive = false;
    }

    public final void openExternalLink(String href) {
        if (TextUtils.isEmpty(href)) return;
        Uri uri = Uri.parse(href);
        String scheme = uri.getScheme();
        // Only http, https, mailto and tel links leave the app. A null scheme fails every
        // equalsIgnoreCase check, so such links are ignored.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                && !"mailto".equalsIgnoreCase(scheme) && !"tel".equalsIgnoreCase(scheme)) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (RuntimeException e) {
            ToastUtils.showMessage(mContext, R.string.err_msg_open_failed);
        }
    }

    public final void setControlsEnabled(boolean enabled) {
        // Reading display options are refreshed even when binding is null.
        refreshReadingDisplayOptions();
        if (binding == null) return;
        for (View button : new View[]{binding.bottomButtons.viewMenuButton, binding.bottomButtons.shareButton,
                binding.bottomButtons.convertButton, binding.bottomButtons.printButton,
                binding.bottomButtons.moreButton}) {
            button.setEnabled(enabled);
            // Disabled buttons are dimmed to 0.45 alpha.
            button.setAlpha(enabled ? 1f : 0.45f);
        }
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
        }
        refreshTabletFooterAction();
    }

    public final void showConvertDialog() {
        // Conversion needs a ready document with reading options applied, and only one dialog can
        // be open at a time.
        if (!isReadyForInteraction() || !readingOptionsApplied) return;
        if (convertDialog != null && convertDialog.isShowing()) return;
        // While ads are shown, the feature-needed dialog appears instead of the format list.
        if (optionService.needToShowAd()) {
            showConvertFeatureNeedDialog();
            return;
        }
        convertDialog = ConvertFormatDialog.show(this, filePath,
                presentation ? R.array.convert_odp_arrays : R.array.convert_odt_arrays,
                new ConvertOptionSelectListener(this, (byte) 12));
    }

    public final void showMoreSheet() {
        if (!isReadyForInteraction()) return;
        // The fragment tag blocks a second sheet while one is open.
        if (getSupportFragmentManager().findFragmentByTag("odf_more") != null) return;
        unnamed.ActionMenuDialog dialog = new unnamed.ActionMenuDialog(this, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_epub_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(getString(R.string.md_more), getString(R.string.lbl_close));
        dialog.menuListener = new unnamed.TaggedWrapper(this, (byte) 25);
        dialog.create().showNow(getSupportFragmentManager(), "odf_more");
    }

    public final void onMenuAction(int menuId) {
        if (isReadyForInteraction()) handleMenuAction(menuId);
    }

    public final void handleMenuAction(int menuId) {
        if (!isReadyForInteraction()) return;
        if (menuId == R.id.menu_add_starred) {
            // Starring acts as a toggle, based on the current favorite state.
            if (new FavoritesService().isFavoriteFile(filePath)) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuId == R.id.menu_delete) {
            // Delete does nothing for a cached file.
            if (!ContentPathFinder.isCachedFile(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // The star title follows the favorite state. Delete and shortcut are disabled for cached
        // files.
        boolean cached = ContentPathFinder.isCachedFile(this, filePath);
        boolean favorite = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem item : menuItems) {
            int id = item.getItemId();
            if (id == R.id.menu_add_starred) {
                item.setTitle(favorite ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
            } else if (id == R.id.menu_delete || id == R.id.menu_create_shortcut) {
                item.setEnabled(!cached);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_rtf, menu);
        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null) binding.appbar.searchview.setMenuItem(search);
        optionsMenu = menu;
        // The menu may be built before or after loading, so its search item follows documentReady.
        setControlsEnabled(documentReady);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button goes through the back dispatcher, so the registered back
            // callback handles it.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return documentReady;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        odfResumed = true;
    }

    @Override
    public void onPause() {
        paused = true;
        odfResumed = false;
        // The viewport is saved on every pause.
        saveViewportState();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        closing = true;
        released = true;
        destroyed = true;
        // Incrementing the generation makes every callback still in flight fail isCurrentLoad.
        loadGeneration++;
        // The worker is stopped and queued main-thread posts are removed before the WebView is
        // destroyed.
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        if (readingChrome != null) readingChrome.dispose();
        if (passwordDialog != null) passwordDialog.dismiss();
        if (binding != null) WebViewHelper.destroy(binding.webView, false);
        super.onDestroy();
    }

    /** Reads content.xml of an ODF package into one HTML page; pages[0] gets the page count. */
    public static String convertToHtml(File file, boolean slides, int[] pages) throws Exception {
        org.w3c.dom.Document doc;
        // The file must be a ZIP archive containing content.xml; otherwise an exception propagates
        // to loadDocument.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("content.xml");
            if (entry == null) throw new java.io.IOException("content.xml missing");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Entity references are not expanded while content.xml is parsed.
            factory.setExpandEntityReferences(false);
            try (InputStream in = zip.getInputStream(entry)) {
                doc = factory.newDocumentBuilder().parse(in);
            }
        }
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1'><style>"
                + "body{margin:0;padding:16px;font:16px/1.5 sans-serif;overflow-wrap:anywhere}"
                + "html.dark body{background:#121212;color:#e6e1e5}table{border-collapse:collapse}"
                + "td{border:1px solid #888;padding:4px}section{margin-bottom:24px}"
                + "section.slide{border:1px solid #888;padding:12px}</style></head><body>");
        // The first section is opened before the tree is walked. Each break closes it and opens
        // the next, numbered page-1, page-2 and so on.
        pages[0] = 1;
        html.append("<section id='page-1'").append(slides ? " class='slide'>" : ">");
        appendChildren(doc.getDocumentElement(), html, slides, pages);
        html.append("</section></body></html>");
        return html.toString();
    }

    /**
     * Text is HTML-escaped. Node types other than text and elements, such as comments, are
     * skipped.
     */
    private static void appendChildren(Node parent, StringBuilder html, boolean slides, int[] pages) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE) {
                html.append(TextUtils.htmlEncode(n.getNodeValue()));
            } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                appendElement((Element) n, html, slides, pages);
            }
        }
    }

    private static void appendElement(Element e, StringBuilder html, boolean slides, int[] pages) {
        String name = e.getLocalName();
        String ns = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
        // Namespaces are matched by URI suffix. Styles, font declarations and scripts are dropped
        // together with everything inside them.
        if (ns.endsWith(":office:1.0") && ("automatic-styles".equals(name) || "font-face-decls".equals(name)
                || "scripts".equals(name))) return;
        // Presentation notes are left out of the HTML.
        if (ns.endsWith(":presentation:1.0") && "notes".equals(name)) return;
        String tag = null;
        if (ns.endsWith(":text:1.0")) {
            switch (name) {
                case "h":
                    String level = e.getAttributeNS(ns, "outline-level");
                    // Outline levels 1 to 6 map to h1 to h6; a missing level or any other value,
                    // such as 7, gives h2.
                    tag = "h" + (level.matches("[1-6]") ? level : "2");
                    break;
                case "p": tag = "p"; break;
                // Every list is rendered unordered.
                case "list": tag = "ul"; break;
                case "list-item": tag = "li"; break;
                case "span": tag = "span"; break;
                // Line breaks, tabs and space runs become a break, an em space and a single space,
                // and have no children to walk.
                case "line-break": html.append("<br>"); return;
                case "tab": html.append("&emsp;"); return;
                case "s": html.append(' '); return;
                case "a":
                    // The href is kept for http, https, mailto, tel (matched case-insensitively)
                    // or no scheme. Any other scheme gives a bare <a>, but its text is still
                    // shown.
                    String href = e.getAttributeNS("http://www.w3.org/1999/xlink", "href");
                    String scheme = Uri.parse(href).getScheme();
                    html.append(scheme == null || scheme.matches("(?i)https?|mailto|tel")
                            ? "<a href=\"" + TextUtils.htmlEncode(href) + "\">" : "<a>");
                    appendChildren(e, html, slides, pages);
                    html.append("</a>");
                    return;
                case "soft-page-break":
                    // Presentations ignore soft page breaks. In text, each break increments
                    // pages[0] and starts the next section.
                    if (slides) return;
                    pages[0]++;
                    html.append("</section><section id='page-").append(pages[0]).append("'>");
                    return;
                // Notes, tracked changes and sequence declarations are dropped with their content.
                case "note": case "tracked-changes": case "sequence-decls": return;
                default: break;
            }
        } else if (ns.endsWith(":table:1.0")) {
            // Covered cells of merged ranges are skipped. Other table elements fall through and
            // only contribute their children.
            if ("table".equals(name)) tag = "table";
            else if ("table-row".equals(name)) tag = "tr";
            else if ("table-cell".equals(name)) tag = "td";
            else if ("covered-table-cell".equals(name)) return;
        } else if (ns.endsWith(":drawing:1.0") && "page".equals(name) && slides) {
            // The first slide opens in the section written before the body.
            if (html.indexOf("data-slide") >= 0) {
                // Later slides close the current section and open the next; for example, the third
                // draw:page opens page-3.
                pages[0]++;
                html.append("</section><section class='slide' id='page-").append(pages[0]).append("'>");
            }
            // The marker div carries the slide number, and the check above looks for it to detect
            // a slide that is not the first.
            html.append("<div data-slide='").append(pages[0]).append("'></div>");
            // Slide children are walked in slide mode, whatever flag was passed in.
            appendChildren(e, html, true, pages);
            return;
        }
        // Unmapped elements add no tag but still contribute their children's text.
        if (tag != null) html.append('<').append(tag).append('>');
        appendChildren(e, html, slides, pages);
        if (tag != null) html.append("</").append(tag).append('>');
    }
}
