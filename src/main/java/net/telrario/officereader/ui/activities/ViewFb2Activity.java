/*
 * Displays an FB2 document in a WebView by loading a bundled HTML viewer page. The page's query
 * string carries the night-mode flag, a night background colour and a load generation, and a
 * JavaScript bridge gives the page access to the document source. Once permission is granted,
 * onPermissionAccepted finds a file path from the intent: an extra, a remote download, or a
 * content URI. setUpViewer then starts a new load generation. Asynchronous callbacks keep the
 * generation, source and URL they started with, and check isStillCurrent or isLoadCurrent so that
 * results from an earlier load or reload are dropped. onDestroy increments the counters so that
 * any outstanding work is invalidated.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewFb2Binding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.HtmlReadingStyle;

import unnamed.ViewerChromeClient;
import unnamed.CallbackAdapter;
import unnamed.Fb2JsBridge;
import unnamed.ViewTask;
import unnamed.ToastUtils;
import unnamed.DimenUtils;
import unnamed.DialogHandle;
import unnamed.LifecycleState;
import unnamed.WebViewScripts;
import unnamed.FileTypeChecks;
import unnamed.QueryTextListener;
import unnamed.WebSettingsHelper;
import unnamed.DispatchConsumer;
import unnamed.ProcessStateHolder;
import unnamed.ActionConsumer;
import unnamed.ScrollChangeListener;
import unnamed.ErrorLogger;
import unnamed.FeatureFlags;
import unnamed.LifecycleRegistryHolder;
import unnamed.FindResultListener;

/**
 * Implements the reading-dialog host, so font, line-height, night-mode and screen-on changes from
 * that dialog come back through the onMarkdown* handlers below.
 */
public class ViewFb2Activity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {

    /**
     * Zero serves as the starting currentPage and as the threshold in onPause, so only a positive
     * position is ever saved.
     */
    public static final int DEFAULT_FLAG = 0;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewFb2Activity.class);
    }

    public ActivityViewFb2Binding binding;
    /**
     * Every delayed post goes through this main-looper handler, so
     * removeCallbacksAndMessages(null) in setUpViewer and onDestroy cancels all of them at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A new source is made for each setUpViewer call, and the old one is closed first.
     * isStillCurrent compares sources by identity, so callbacks tied to a replaced source fail.
     */
    public volatile Fb2DocumentSource documentSource;
    public StableReadingChrome stableChrome;
    public ReadingScrollHandle scrollHandle;
    public MarkdownReadingPreferences readingPreferences;
    public WebViewThumbnailScheduler thumbnailScheduler;
    /**
     * Set only by applyReadingStyle when it is given a non-null callback. It is cleared by
     * setUpViewer, cancelPendingLoad and onDestroy.
     */
    public Runnable pendingCallback;

    public int currentPage = DEFAULT_FLAG;
    /**
     * Vertical scroll offset read from rememberService. onDocumentRendered applies it once and
     * then resets it to 0.
     */
    public int readingPageNumber;
    public Menu mOptionsMenu;
    public boolean contentReady;
    // The WebView's last vertical offset (the scroll listener's record).
    public int lastScrollY;
    public boolean documentLoaded;
    public boolean contentReadyNotified;
    public boolean loadInProgress;
    public boolean pendingShow;
    /**
     * Incremented for each reload and by every cancelPendingLoad call, so a reload's callbacks
     * stay valid only while their attempt number matches.
     */
    public int loadAttempt;
    /**
     * Incremented by each setUpViewer call and by onDestroy; callbacks holding an older value are
     * ignored.
     */
    public int loadGeneration;
    /**
     * Incremented for each reading-style script, and on new loads and destroy, so script results
     * from superseded requests can be recognised.
     */
    public int scriptRunId;
    public String viewerUrl;
    public DialogHandle convertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is restored from saved state first, so onPermissionAccepted can skip parsing
        // the intent after recreation.
        super.setFilePath(savedInstanceState);

        readingPreferences = MarkdownReadingPreferences.forFb2(this);
        binding = ViewBindingFactory.getActivityViewFb2Binding(this);
        registerReadingDisplayOptions(6);
        setReadyState(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        // The scroll handle drives binding.webView, and the chrome listener forwards
        // content-spacing changes to it.
        scrollHandle = new ReadingScrollHandle(binding.webView, new CallbackAdapter((byte) 13, this));
        stableChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView,
                binding.appbar.getRoot(), binding.bottomButtons.getRoot(),
                new ChromeToggleListener(this, (byte) 4));
        stableChrome.setContentSpacingListener(new DispatchConsumer((byte) 23, scrollHandle));

        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 4));
        binding.appbar.searchview.setOnQueryTextListener(new QueryTextListener((byte) 19, this));
        binding.appbar.searchview.setOnSearchViewListener(new Fb2SearchListener(this));
        setWebViewFocusHandler(binding.webView);
        WebViewScripts.setClient(binding.webView, null);
        WebViewScripts.configureSettings(binding.webView);
        WebViewScripts.configureForContext(mContext, binding.webView);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setAllowFileAccess(true);
        // Removes the "; wv" token that marks a WebView in the user-agent string, so the page sees
        // a plain browser agent.
        binding.webView.getSettings().setUserAgentString(
                binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        // Text zoom is derived from the saved font size here and set again on each load and style
        // change.
        binding.webView.getSettings().setTextZoom(
                HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        binding.webView.setPadding(4, 4, 4, 4);
        binding.webView.setWebChromeClient(new ViewerChromeClient((byte) 3, this));
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener(this, (byte) 1));
        refreshReadingDisplayOptions();
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 5));
        initAdmob();
        // Permission is requested last, after the WebView, search UI and back handling are
        // configured.
        super.askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_default, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        if (FileTypeChecks.isNotNull(searchMenu)) {
            binding.appbar.searchview.setMenuItem(searchMenu);
            // Shifts the search reveal animation's centre 40dp to the left of the search item.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DimenUtils.dpToPx(this, 40);
        }
        mOptionsMenu = menu;
        MenuItem cloudMenu = menu.findItem(R.id.menu_open_in_cloud_viewer);
        if (cloudMenu != null) {
            cloudMenu.setVisible(optionService.isSupportCloudViewerFeature());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem adMenu = menu.findItem(R.id.menu_ad);
        if (adMenu != null) {
            adMenu.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // While binding.appbar.searchview.searchShown is set, every item selection is consumed and none of
        // the branches below runs.
        if (binding.appbar.searchview.searchShown) {
            return true;
        } else if (itemId == android.R.id.home) {
            // As task root there is no screen beneath this one, so MainActivity is started before
            // finishing.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            } else {
                finish();
                return true;
            }
        } else if (itemId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        } else if (itemId == R.id.menu_ad) {
            // Both readiness and the show call can fail, and each failure shows the same toast.
            // Only a shown ad schedules the ViewTask, 500 ms later on the WebView.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            WebViewScripts.postDelayed(binding.webView, new ViewTask(this, itemId, (byte) 15), 500L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path restored in onCreate skips intent parsing entirely.
        if (FileTypeChecks.isNotEmpty(filePath)) {
            setUpViewer();
            return;
        }
        Intent intent = getIntent();
        final String action = intent.getAction();
        Uri intentFileUri = ContentPathFinder.getIntentFileUri(intent);
        // SEND intents never supply the "filePath" extra, so only other actions read it.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }

        if (FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            Uri data = intent.getData();
            // http and https VIEW intents are downloaded first. The callback continues from there,
            // so this method returns without calling setUpViewer.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(data, (downloaded, path) -> {
                    if (downloaded) {
                        filePath = path;
                        setUpViewer();
                    } else {
                        ToastUtils.showMessage(this, R.string.err_msg_load_file);
                        finish();
                    }
                });
                return;
            }
        }

        if (FileTypeChecks.isNotEmpty(filePath)) {
            setUpViewer();
            return;
        }
        // With no path, the intent's content URI is resolved asynchronously, and LoadStartTask
        // continues the load.
        resolveContentFileAsync(intentFileUri, intent.getType(), this::setUpViewer);
    }

    public final void setUpViewer() {
        cancelPendingLoad();
        // Example: with loadGeneration at 2, this load becomes generation 3. Any page-load, state
        // or script callback still carrying 2 then fails isStillCurrent.
        final int generation = ++loadGeneration;
        setReadyState(false);
        contentReadyNotified = false;
        pendingShow = false;
        documentLoaded = false;
        pendingCallback = null;
        scriptRunId++;
        // Drops every pending post, including a LoadStartTask or ReloadTimeoutTask left from the
        // previous load.
        mainHandler.removeCallbacksAndMessages(null);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_eml_more,
                this::updateMenuItems, () -> canInteract() && contentReady,
                this::handleMenuItem);

        binding.bottomButtons.viewMenuButton.setOnClickListener(v -> {
            // Reading settings, once: the tag blocks a second sheet.
            if (!canInteract() || !canUseReadingDisplayOptions()
                    || getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) return;
            MarkdownReadingDialogFragment.newInstance(readingPreferences.getFontSize(), readingPreferences.getLineHeight(),
                    rememberService.isDarkMode(filePath), optionService.isScreenAlwaysOn(filePath))
                    .showNow(getSupportFragmentManager(), "markdown_reading_settings");
        });
        binding.bottomButtons.shareButton.setOnClickListener(v -> {
            if (canInteract()) ShareItemExecutor.newInstance(this, filePath).execute();
        });
        binding.bottomButtons.convertButton.setOnClickListener(v -> showConvertDialog());
        binding.bottomButtons.printButton.setOnClickListener(v -> {
            // The page is reloaded with the current style first, then printed.
            if (canInteract() && contentReady) startReload(new Fb2PrintRunnable(this, (byte) 0));
        });
        binding.bottomButtons.moreButton.setOnClickListener(v -> openOptionsMenu());
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // WebView's own darkening is turned off in both forms, so night colours come only from the
        // page script and the background set below.
        if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
            WebSettingsHelper.setAlgorithmicDarkening(
                    binding.webView.getSettings(), false);
        }
        if (FeatureFlags.isSupported("FORCE_DARK")) {
            WebSettingsHelper.setForceDark(
                    binding.webView.getSettings(), 0);
        }

        showLoadingView(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        binding.webView.getSettings().setOffscreenPreRaster(true);

        final boolean nightMode = rememberService.isDarkMode(filePath);
        // Always the night background, whatever the remembered mode, masked to RGB and written as
        // six hex digits. For example, 0xFF121212 becomes "#121212".
        String backgroundColor = String.format(
                Locale.US, "#%06X", resolveBackgroundColor(true) & 0xFFFFFF);
        // The WebView's own background follows the remembered mode, so the area behind the page
        // matches before the page paints.
        binding.webView.setBackgroundColor(resolveBackgroundColor(nightMode));

        if (documentSource != null) {
            documentSource.close();
        }
        final Fb2DocumentSource source = new Fb2DocumentSource(new File(filePath));
        documentSource = source;
        // The bridge is bound to this source and generation. onDestroy removes it under the same
        // "AndroidThumbnail" name.
        binding.webView.addJavascriptInterface(
                new Fb2JsBridge(this, source, generation),
                "AndroidThumbnail");
        readingPageNumber = rememberService.getReadingDocPageNumber(filePath);
        String query = "generation=" + generation;
        // Example: night on, colour "#121212", generation 3 gives
        // "...index.html?nightMode=1&nightBackground=%23121212&generation=3". Uri.encode turns '#'
        // into %23, which stops the colour from being read as a fragment.
        viewerUrl = "file:///android_asset/fb2_viewer/index.html?nightMode="
                + (nightMode ? "1" : "0")
                + "&nightBackground=" + Uri.encode(backgroundColor)
                + "&" + query;
        binding.webView.getSettings().setTextZoom(
                HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));

        // The listener receives this load's source and generation so it can reject events from
        // earlier loads.
        WebViewScripts.setPageLoadListener(binding.webView,
                new Fb2WebViewClient(this, source, generation));
        WebViewScripts.loadUrl(binding.webView, viewerUrl);

        // A failure to record the recent item is only logged and does not stop the load.
        // LoadStartTask runs one second later.
        if (binding != null && WebViewScripts.isAvailable(binding.webView)) {
            try {
                new AddRecentItemExecutor(this, filePath).execute();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // A page that is already done by then is shown without waiting for its own report.
            mainHandler.postDelayed(() -> reportLoadState(viewerUrl, source, generation, true), 1000L);
        }
    }

    public final void onDocumentRendered() {
        // Runs only once per load, after a show has been requested and before the content is
        // marked ready.
        if (!pendingShow || contentReady) {
            return;
        }
        // Wait for the document before restoring a saved scroll position.
        if (readingPageNumber > 0 && !documentLoaded) {
            return;
        }
        // Ready state is set before runSearch, because runSearch only searches while contentReady
        // is true.
        setReadyState(true);
        showLoadingView(false);
        if (readingPageNumber > 0) {
            binding.webView.scrollTo(0, readingPageNumber);
        }
        // Reset so that a later render in the same load does not jump back to the saved offset.
        readingPageNumber = 0;
        runSearch();
        notifyContentReady();
    }

    public final void runSearch() {
        if (isFinishing() || isDestroyed() || binding == null
                || !WebViewScripts.isAvailable(binding.webView)) {
            return;
        }
        String searchQuery = binding.appbar.searchview.getSearchEditText().getText().toString();
        // Re-runs a query already typed in the search box so matches are highlighted in the newly
        // loaded content. An empty box does nothing.
        if (!searchQuery.isEmpty()) {
            binding.appbar.searchview.showCountPending();
            if (contentReady) {
                AccentInsensitiveWebViewSearch.search(
                        binding.webView, searchQuery, binding.appbar.searchview);
            }
        }
    }

    public final void setReadyState(boolean ready) {
        contentReady = ready;
        // Scrollbar visibility depends on contentReady, so it is recomputed on every change.
        applyReadingScrollbarVisibility(isReadingDisplayOptionEnabled(4));
        refreshTabletFooterAction();
        if (binding == null) {
            return;
        }
        // Convert and print stay disabled while a reload runs, even if content is ready, and are
        // dimmed to 45% opacity.
        boolean enabled = ready && !loadInProgress;
        binding.bottomButtons.convertButton.setEnabled(enabled);
        binding.bottomButtons.convertButton.setAlpha(enabled ? 1f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(enabled);
        binding.bottomButtons.printButton.setAlpha(enabled ? 1f : 0.45f);
    }

    public final void notifyContentReady() {
        // Needs both contentReady and documentLoaded. contentReadyNotified limits the thumbnail
        // hand-off to once per load; setUpViewer resets it.
        if (!contentReady || !documentLoaded || contentReadyNotified || thumbnailScheduler == null) {
            return;
        }
        contentReadyNotified = true;
        thumbnailScheduler.onContentReady(filePath, binding.webView);
    }

    public final void showConvertDialog() {
        // Refuses to open a second dialog while one is showing. Users who must see ads get the
        // feature dialog instead of the conversion list.
        if (!canInteract() || !contentReady || (convertDialog != null && convertDialog.isShowing())) {
            return;
        }
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
        } else {
            convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_fb2_arrays,
                    value -> {
                        // The only offer is PDF, made from the reloaded page.
                        if (canInteract() && contentReady) startReload(new Fb2PrintRunnable(this, (byte) 1));
                    });
        }
    }

    public final void reportLoadState(String readyUrl, Fb2DocumentSource source,
            int generation, boolean allowReady) {
        // Does nothing for a superseded load or once content is already ready.
        if (!isStillCurrent(readyUrl, source, generation) || contentReady) {
            return;
        }
        // Example: allowReady true gives the expression window.__officeReaderFb2State==='ready'.
        // Fb2StateCallback receives the result along with the same load context.
        String script = "window.__officeReaderFb2State==='" + (allowReady ? "ready" : "failed") + "'";
        WebViewScripts.evaluate(binding.webView, script,
                new Fb2LoadCallback(this, readyUrl, source, generation, allowReady));
    }

    public final boolean isStillCurrent(String readyUrl, Fb2DocumentSource source,
            int generation) {
        // Requires a live activity, the same source object, the same generation and a usable
        // WebView. Both the reported URL and the WebView's current URL must then equal viewerUrl.
        if (!isFinishing() && !isDestroyed()
                && binding != null
                && source != null
                && documentSource == source
                && generation == loadGeneration
                && viewerUrl != null
                && WebViewScripts.isAvailable(binding.webView)) {
            // Both URLs are compared without their fragment.
            String readyBaseUrl;
            if (readyUrl != null) {
                try {
                    // Example: "...&generation=3#s2" becomes "...&generation=3". A parse failure
                    // leaves null, which never equals viewerUrl.
                    readyBaseUrl = Uri.parse(readyUrl).buildUpon().fragment(null).build().toString();
                } catch (RuntimeException ignored) {
                    readyBaseUrl = null;
                }
            } else {
                readyBaseUrl = null;
            }
            if (viewerUrl.equals(readyBaseUrl)) {
                String currentBaseUrl = null;
                String currentUrl = binding.webView.getUrl();
                if (currentUrl != null) {
                    try {
                        currentBaseUrl = Uri.parse(currentUrl).buildUpon().fragment(null).build().toString();
                    } catch (RuntimeException ignored) {
                    }
                }
                if (viewerUrl.equals(currentBaseUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void showLoadError() {
        // The reload is cancelled before the toast, so buttons and the loading view are restored
        // even if the activity is closing.
        cancelPendingLoad();
        if (!isFinishing() && !isDestroyed()) {
            ToastUtils.showMessage(this, R.string.err_msg_load_file);
        }
    }

    public final boolean canInteract() {
        // Requires an unfinished activity, a file path, a binding, the two fragment-manager checks
        // and a lifecycle state of at least RESUMED.
        return !isFinishing()
                && !isDestroyed()
                && FileTypeChecks.isNotEmpty(filePath)
                && binding != null
                && !getSupportFragmentManager().isStateSaved()
                && !getSupportFragmentManager().isDestroyed()
                && ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0;
    }

    public final boolean isLoadCurrent(String expectedUrl,
            Fb2DocumentSource source, int generation, int expectedAttempt) {
        // Adds reload checks to isStillCurrent: a reload must be running and its attempt number
        // must match, so callbacks from a cancelled or replaced reload are ignored.
        return loadInProgress
                && expectedAttempt == loadAttempt
                && canInteract()
                && isStillCurrent(expectedUrl, source, generation);
    }

    public final void startReload(Runnable callback) {
        // Reloads start only from a ready, idle, interactive state, so two can never overlap.
        if (!canInteract() || !contentReady || loadInProgress) {
            return;
        }
        loadInProgress = true;
        final int attempt = ++loadAttempt;
        final int generation = loadGeneration;
        final Fb2DocumentSource source = documentSource;
        final String expectedUrl = viewerUrl;
        // The deadline uses elapsedRealtime, which wall-clock changes do not affect. For example,
        // a start at 50,000 ms gives 70,000 ms. The timeout task posted below uses the same
        // 20-second span.
        final long deadline = SystemClock.elapsedRealtime() + 20000L;
        // Called while loadInProgress is already true, so this disables convert, print and the
        // scroll handle without clearing readiness.
        setReadyState(true);
        showLoadingView(true);
        mainHandler.postDelayed(
                () -> {
                    // A reload that has not finished in time is given up.
                    if (isLoadCurrent(expectedUrl, source, generation, attempt)) {
                        cancelPendingLoad();
                        showLoadError();
                    }
                }, 20000L);
        applyReadingStyle(() -> {
            // The styled page is ready: the reload ends and its action runs, unless it timed out.
            if (!isLoadCurrent(expectedUrl, source, generation, attempt)) return;
            if (SystemClock.elapsedRealtime() > deadline) {
                cancelPendingLoad();
                showLoadError();
                return;
            }
            cancelPendingLoad();
            if (callback != null) callback.run();
        });
    }

    public final void cancelPendingLoad() {
        // Incremented even when idle, so any reload callback still in flight fails the attempt
        // check in isLoadCurrent.
        ++loadAttempt;
        if (!loadInProgress) {
            return;
        }
        loadInProgress = false;
        pendingCallback = null;
        // Re-applies the current readiness now that loadInProgress is false, which re-enables the
        // buttons and scroll handle.
        setReadyState(contentReady);
        showLoadingView(false);
    }

    @Override
    public void onPause() {
        // A reload never survives a pause. The scroll handle is disabled until it is enabled
        // again.
        cancelPendingLoad();
        if (scrollHandle != null) {
            scrollHandle.setEnabled(false);
        }
        super.onPause();
        // Only a positive position is saved, so an unset position never overwrites a stored one.
        if (filePath != null && currentPage > DEFAULT_FLAG) {
            rememberService.setReadingDocPageNumber(filePath, currentPage);
        }
    }

    @Override
    public void onDestroy() {
        if (stableChrome != null) {
            stableChrome.dispose();
        }
        if (scrollHandle != null) {
            scrollHandle.dispose();
        }
        contentReady = false;
        // Incrementing every counter and clearing viewerUrl makes any remaining callback fail its
        // currency check.
        ++loadGeneration;
        ++scriptRunId;
        pendingCallback = null;
        ++loadAttempt;
        loadInProgress = false;
        viewerUrl = null;
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        Fb2DocumentSource source = documentSource;
        // The field is cleared before close, so identity checks fail while the source shuts down.
        documentSource = null;
        if (source != null) {
            source.close();
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
        }
        if (binding != null) {
            if (WebViewScripts.isAvailable(binding.webView)) {
                // The page's viewer is disposed before the bridge is removed and the WebView
                // released.
                WebViewScripts.evaluate(binding.webView,
                        "window.Fb2Viewer&&window.Fb2Viewer.dispose()", null);
            }
            binding.webView.removeJavascriptInterface("AndroidThumbnail");
            WebViewScripts.release(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewScripts.isAvailable(binding.webView)) {
            // The false argument clears only the in-memory cache and keeps the disk files.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        // Returns false, so system-bar insets are not applied to the content.
        return false;
    }

    @Override
    public void toggleSystemUI(View... views) {
        if (stableChrome != null) {
            stableChrome.toggle();
        } else {
            super.toggleSystemUI(views);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stableChrome != null) {
            // Every touch goes to stableChrome first. The base dispatch still decides the return
            // value, so touches are not consumed here.
            stableChrome.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSizeLevel, float lineHeightMultiplier) {
        // Ignored unless the activity is interactive, display options are allowed, content is
        // ready and no reload is running. The new style is saved before it is applied.
        if (!canInteract() || !canUseReadingDisplayOptions()) return;
        if (!contentReady || loadInProgress) return;
        readingPreferences.setReadingStyle(fontSizeLevel, lineHeightMultiplier);
        applyReadingStyle(null);
    }

    @Override
    public void onMarkdownNightModeChanged(boolean enabled) {
        if (!canInteract() || !canUseReadingDisplayOptions()) return;
        if (!contentReady || loadInProgress) return;
        // The choice is stored per file, so setUpViewer starts the next load in the same mode.
        rememberService.setDarkMode(filePath, enabled);
        applyNightMode(enabled);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean enabled) {
        if (!canInteract() || !canUseReadingDisplayOptions()) return;
        if (!contentReady || loadInProgress) return;
        // The option is stored per file. setUpViewer reads it back through isScreenAlwaysOn on the
        // next load.
        optionService.setScreenAlwaysOnOption(filePath, enabled);
        setKeepScreenOn(enabled);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (scrollHandle != null) {
            // Enabled only when the option is on, content is ready and no reload is running.
            scrollHandle.setEnabled(visible && contentReady && !loadInProgress);
        }
    }

    public final void applyReadingStyle(Runnable callback) {
        if (isFinishing() || isDestroyed() || binding == null
                || !WebViewScripts.isAvailable(binding.webView)) {
            return;
        }
        // The request id and generation travel with the script result, so results from a newer
        // request or load can be told apart.
        int requestId = ++scriptRunId;
        int generation = loadGeneration;
        // A null callback leaves any pending callback in place instead of clearing it.
        if (callback != null) pendingCallback = callback;
        WebView targetWebView = binding.webView;
        // Font size is applied natively through text zoom, while line spacing is applied by a page
        // script.
        targetWebView.getSettings().setTextZoom(
                HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        String lineSpacingStyle = HtmlReadingStyle.lineSpacingScript(
                readingPreferences.getLineHeight());
        WebViewScripts.evaluate(targetWebView, lineSpacingStyle,
                value -> {
                    // Only the newest request of this load hands on its callback.
                    if (requestId != scriptRunId || generation != loadGeneration || binding == null
                            || binding.webView != targetWebView) return;
                    Runnable next = pendingCallback;
                    pendingCallback = null;
                    if (next != null) next.run();
                });
    }

    public final void applyNightMode(boolean nightMode) {
        if (scrollHandle != null) scrollHandle.setNightMode(nightMode);
        binding.webView.setBackgroundColor(resolveBackgroundColor(nightMode));
        // The page function is called only if it exists, so the call does nothing before the
        // viewer script has loaded. The boolean is joined in as "true" or "false".
        WebViewScripts.evaluate(binding.webView,
                "if (window.fb2SetNightMode) window.fb2SetNightMode(" + nightMode + ");", null);
    }

    public final int resolveBackgroundColor(boolean nightMode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // Replaces only the night bits of a copied configuration. For example, a system in night
        // mode (0x20) asked for day has those bits cleared and UI_MODE_NIGHT_NO (0x10) set, so the
        // colour does not depend on the system mode.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (nightMode ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration)
                .getColor(R.color.colorBackground);
    }

    public final void handleMenuItem(final int menuItemId) {
        if (!canInteract()) {
            return;
        }
        if (menuItemId == R.id.menu_view_source_code) {
            if (canInteract()) {
                Intent intent = new Intent(ViewFb2Activity.this, ViewCodeActivity.class);
                intent.putExtra("filePath", filePath);
                // The same path is passed as both "filePath" and "dbFilePath". CLEAR_TOP reuses an
                // existing ViewCodeActivity instance in the task.
                intent.putExtra("dbFilePath", filePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (menuItemId == R.id.menu_add_starred) {
            // Toggles the starred state: a favourite is removed and anything else is added.
            boolean isAdded = new FavoritesService().isFavoriteFile(filePath);
            if (isAdded) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_create_shortcut) {
            // Shortcuts are made only for files that are not cached copies, and only while the
            // process is in the foreground.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && ProcessStateHolder.getProcessInfo().importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_save_via_google_drive) {
            // Shares the file to the app with this package name.
            ShareItemExecutor.newInstance(this,
                    filePath, "com.google.android.apps.docs").execute();
        } else if (menuItemId == R.id.menu_delete) {
            // A cached copy can be deleted only when AppStoredCopyPolicy allows it. The same rule
            // enables the menu item in updateMenuItems.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem
                        .newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (menuItemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // Cache and favourite state are computed once outside the loop. The conditions match
        // handleMenuItem, so enabled items are the ones that actually act.
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem menuItem : menuItems) {
            final int menuItemId = menuItem.getItemId();
            if (menuItemId == R.id.menu_add_starred) {
                menuItem.setTitle(isFavoriteFile
                        ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isFavoriteFile
                        ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (menuItemId == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!isCachedFile);
            }
            if (menuItemId == R.id.menu_delete) {
                menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }
}
