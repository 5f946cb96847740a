/*
 * Shows a document inside a WebView that has JavaScript turned on but file, content and network
 * access turned off, and that talks to native code through the JtdNative interface. onCreate
 * builds the screen and checks whether the file path or the intent's content uri can be opened. It
 * then either asks for permission or goes through onPermissionAccepted to startLoading.
 * startLoading submits a JtdLoadTask tagged with a load generation, and background results count
 * only while isLoadCurrent still matches that generation. setControlsEnabled sets documentReady,
 * which gates search, dialogs, the page counter and reading options, and onDestroy invalidates the
 * generation before releasing the executor, bridge, caches and session.
 */
package net.telrario.officereader.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.system.DocumentFailureReporter;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewJtdBinding;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.JtdDocumentSession;
import net.telrario.officereader.utils.JtdThumbnailCache;

import org.json.JSONObject;

import unnamed.JtdActivityRunnable;
import unnamed.ButtonClickListener;
import unnamed.DialogBuilder;
import unnamed.DismissibleDialogFragment;
import unnamed.DialogHandle;
import unnamed.GestureTouchListener;
import unnamed.JtdNativeBridge;
import unnamed.JtdViewerWebViewClient;
import unnamed.PagesJumpListener;
import unnamed.QueryTextListener;
import android.webkit.WebChromeClient;
import unnamed.ScrollChangeListener;
import unnamed.SearchViewEventListener;
import unnamed.SpannedTextFactory;
import unnamed.WebViewScripts;

/**
 * Viewer for JTD documents, rendered by a bundled reader inside a locked-down WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class ViewJtdActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
    /**
     * Names of the reader's bundled files, held in an unmodifiable set so callers can read it but
     * not change it.
     */
    public static final Set<String> ASSET_FILES = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(
            "index.html", "jtd-reader.js", "jtd-worker.js", "jtd.css",
            "rjtd_wasm.js", "rjtd_wasm_bg.wasm")));
    public ActivityViewJtdBinding binding;
    public Menu optionsMenu;
    public java.util.concurrent.Future<?> loadFuture;
    /**
     * One thread, so loads run one at a time in submission order; onDestroy calls shutdownNow, so
     * it takes no work after that.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final DocumentFailureReporter failureReporter = new DocumentFailureReporter();
    /**
     * "none" means no failure has been recorded; reportLoadFailure changes it to "native" only
     * while it is still "none", so any other value set earlier is kept.
     */
    public String failureReason = "none";
    /**
     * Read here only by getJtdResourceCountsForTest; atomic so they can be updated from threads
     * other than the main one.
     */
    public final AtomicInteger assetCount = new AtomicInteger();
    public final AtomicInteger inputCount = new AtomicInteger();
    /**
     * Volatile so the write in onDestroy is seen by other threads that check it through
     * isLoadCurrent or evaluateScript.
     */
    public volatile boolean destroyed;
    public volatile JtdDocumentSession documentSession;
    /**
     * Incremented by startLoading for each load and again by onDestroy, so every generation handed
     * out earlier stops matching in isLoadCurrent.
     */
    public volatile int loadGeneration;
    /**
     * Page numbers are 1-based; a restored value is clamped to at least 1.
     */
    public int currentPage = 1;
    public int pageCount;
    public JtdThumbnailCache thumbnailCache;
    public PdfPagesJumpUi pagesJumpUi;
    public StableReadingChrome readingChrome;
    public DialogHandle formatDialog;
    public boolean layoutReady;
    public boolean pendingScroll;
    public boolean failureReported;
    public boolean documentReady;
    public int pageCounterColor;
    public double scrollOffset;
    /**
     * Stays 0 when no scale was saved, because 0f is the default read back in onCreate.
     */
    public float zoomScale;

    /**
     * Drops the alpha byte and prints six upper-case hex digits; for example 0x80FF0000 gives
     * "#FF0000" and 0xFF336699 gives "#336699".
     */
    public static String toCssColor(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    /** Whether the uri points at the reader's virtual https origin. */
    public static boolean isReaderUri(Uri uri) {
        return uri != null && "https".equals(uri.getScheme()) && "jtd.reader.invalid".equals(uri.getHost())
                && uri.getPort() == -1 && uri.getUserInfo() == null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filePath must be set before the readability check below uses it.
        setFilePath(savedInstanceState);
        binding = ActivityViewJtdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (savedInstanceState != null) {
            currentPage = Math.max(1, savedInstanceState.getInt("jtd.page", 1));
            scrollOffset = savedInstanceState.getDouble("jtd.offset", 0d);
            zoomScale = savedInstanceState.getFloat("jtd.scale", 0f);
        }
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        configureWebView(binding.webView);
        SimpleSearchView searchView = binding.appbar.searchview;
        searchView.setDocumentViewerSearchEnabled(true);
        searchView.setNavigationToolbar(binding.appbar.toolbar);
        searchView.setHint(getString(R.string.md_search_hint));
        searchView.setOnQueryTextListener(new QueryTextListener((byte) 20, this));
        searchView.setOnSearchViewListener(new SearchViewEventListener((byte) 18, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new ViewerClickListener(this, (byte) 0));
        binding.bottomButtons.jumpPageButton.setOnClickListener(new ButtonClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new ViewerClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new ButtonClickListener(this, (byte) 1));
        binding.bottomButtons.moreButton.setOnClickListener(new ButtonClickListener(this, (byte) 2));
        // Dialogs that the fragment manager restored after recreation are dismissed;
        // showPagesDialog refuses to open while a fragment tagged jtd_pages exists, so a leftover
        // one would block it.
        for (String tag : new String[] {"jtd_more", "jtd_pages"}) {
            if (getSupportFragmentManager().findFragmentByTag(tag) instanceof DismissibleDialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }
        }
        registerReadingDisplayOptions(7);
        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView,
                binding.topChrome, binding.bottomButtons.getRoot(), () -> documentReady && isViewerAlive());
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 9));
        // Everything starts disabled, with documentReady false, until a load enables the controls.
        setControlsEnabled(false);
        initAdmob();
        boolean canOpen = false;
        try {
            // A readable local file opens directly. Otherwise any content-scheme uri from the
            // intent is accepted on its scheme alone, without being opened here. A
            // SecurityException leaves canOpen false, which leads to askPermission.
            if (filePath != null && new File(filePath).canRead()) {
                canOpen = true;
            } else {
                Uri intentFileUri = ContentPathFinder.getIntentFileUri(getIntent());
                canOpen = intentFileUri != null && "content".equalsIgnoreCase(intentFileUri.getScheme());
            }
        } catch (SecurityException ignored) {
            // Without access the user is asked for permission.
        }
        if (canOpen) {
            onPermissionAccepted(savedInstanceState);
        } else {
            askPermission();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureWebView(NestedScrollWebView webView) {
        setWebViewFocusHandler(webView);
        android.webkit.WebSettings settings = webView.getSettings();
        // The reader page needs JavaScript and the bridge; every other way for the page to reach
        // files, content providers, the network, storage or new windows is switched off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(true);
        settings.setBlockNetworkImage(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        HwpExportPreparation.setEnabled(webView, true);
        // The name "JtdNative" must match the one removed in onDestroy.
        webView.addJavascriptInterface(new JtdNativeBridge(this), "JtdNative");
        webView.setWebChromeClient(new WebChromeClient());
        WebViewScripts.attach(webView, new JtdViewerWebViewClient(this));
        GestureDetector detector = webReadingGestures(webView,
                new GestureDetector.SimpleOnGestureListener() {
                    // A tap shows or hides the reading chrome once the document is shown.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (documentReady && readingChrome != null) readingChrome.toggle();
                        return false;
                    }
                });
        webView.setOnTouchListener(new GestureTouchListener(detector, (byte) 0));
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (readingChrome != null && Math.abs(scrollY - oldScrollY) > Math.abs(scrollX - oldScrollX)) {
                readingChrome.onScroll(scrollY - oldScrollY);
            }
        });
    }

    /**
     * Does nothing until the document is ready, or while a format dialog is already showing, so
     * repeated taps cannot stack dialogs.
     */
    public final void showConvertDialog() {
        if (!isViewerAlive() || (formatDialog != null && formatDialog.isShowing())) {
            return;
        }
        if (optionService.needToShowAd()) {
            showConvertFeatureNeedDialog();
        } else {
            formatDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_txt_arrays,
                    new ConvertOptionSelectListener(this, (byte) 8));
        }
    }

    public final void showFileDetails() {
        if (isViewerAlive()) {
            net.telrario.officereader.executors.ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final void showPagesDialog() {
        // showNow commits the fragment at once, so the tag check sees it on the very next call and
        // a second pages dialog cannot be added.
        if (!isViewerAlive() || getSupportFragmentManager().findFragmentByTag("jtd_pages") != null) return;
        DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
        builder.setMenu(R.menu.view_menu_jtd_pages);
        builder.setTitle(R.string.lbl_pages);
        builder.setButtons(0, getString(R.string.lbl_pages), getString(R.string.lbl_close));
        builder.layoutRes = R.layout.office_pages_quick_jump;
        builder.listener = new PagesJumpListener(this);
        builder.build().showNow(getSupportFragmentManager(), "jtd_pages");
    }

    @ColorInt
    public final int themedColor(@ColorRes int resource, boolean dark) {
        // Works on a copy of the configuration so the activity's own is not changed. It replaces
        // only the night-mode bits, so a color can be resolved for dark or light whatever the
        // system theme is.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK
                | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(resource);
    }

    @Override public boolean shouldApplySystemBarInsetsToContent() { return false; }

    /**
     * Before readingChrome is built in onCreate, the base class toggle is used.
     */
    @Override public void toggleSystemUI() {
        if (readingChrome != null) readingChrome.toggle(); else super.toggleSystemUI();
    }

    @Override public void toggleSystemUI(View... views) {
        if (readingChrome != null) readingChrome.toggle(); else super.toggleSystemUI(views);
    }

    /**
     * Every touch goes to readingChrome first and then through normal dispatch, so it also sees
     * touches that the WebView consumes.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        if (readingChrome != null) readingChrome.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The item shows only when the document is ready, pageCount is positive and the user's
     * page-number setting is on. The title is still rebuilt while hidden if pageCount is positive,
     * for example currentPage 3 and pageCount 10 formatted into the indicator string. Rebuilding
     * is skipped when both the title text and the color are unchanged.
     */
    public final void updatePageNumberIndicator() {
        if (optionsMenu == null) return;
        MenuItem item = optionsMenu.findItem(R.id.menu_page_number);
        if (item == null) return;
        boolean shown = documentReady && pageCount > 0
                && rememberService.isShowPageNumber(filePath);
        if (item.isVisible() != shown) item.setVisible(shown);
        if (item.isEnabled() != shown) item.setEnabled(shown);
        if (pageCount <= 0) return;
        CharSequence title = getString(R.string.pdf_page_indicator_format, currentPage, pageCount);
        int color = ViewerPageCounterColors.formatColor(this,
                getColor(DrawableUtils.getColorResId(filePath)));
        if (TextUtils.equals(item.getTitle(), title) && pageCounterColor == color) return;
        pageCounterColor = color;
        item.setTitle(SpannedTextFactory.create(this, title, color));
        item.setContentDescription(getString(R.string.properties_page_position, title));
    }

    /**
     * The menu can be created before or after loading finishes, so search and the page counter
     * take their state from documentReady here.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_jtd, menu);
        optionsMenu = menu;
        binding.appbar.searchview.setMenuItem(menu.findItem(R.id.menu_search));
        menu.findItem(R.id.menu_search).setEnabled(documentReady);
        updatePageNumberIndicator();
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the back dispatcher so that the ViewerBackPressedCallback
        // registered in onCreate handles it the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_page_number) {
            showPagesDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a known path the load starts at once; otherwise the intent uri is resolved
     * asynchronously, and JtdActivityRunnable carries on from there.
     */
    @Override public void onPermissionAccepted(@Nullable Bundle savedInstanceState) {
        if (filePath != null && !filePath.isEmpty()) {
            startLoading();
            return;
        }
        Intent intent = getIntent();
        resolveContentFileAsync(ContentPathFinder.getIntentFileUri(intent), intent.getType(),
                new JtdActivityRunnable(this, (byte) 1));
    }

    /**
     * Ignored once the activity is destroyed or finishing.
     */
    public final void startLoading() {
        if (destroyed || isFinishing()) return;
        setControlsEnabled(false);
        showLoadingView(true);
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // cancel(true) interrupts the previous task; the new generation also covers a task that
        // keeps running despite the interrupt.
        if (loadFuture != null) loadFuture.cancel(true);
        // Each load gets a new generation so stale background results can be ignored.
        int generation = ++loadGeneration;
        loadFuture = executor.submit(new JtdSessionLoader(this, generation));
    }

    /**
     * Example: a load starts with generation 1, and a second startLoading moves loadGeneration to
     * 2, so the first task's isLoadCurrent(1) returns false and its result is dropped.
     */
    public final boolean isLoadCurrent(int generation) {
        return !destroyed && !isFinishing() && !isDestroyed() && loadGeneration == generation;
    }

    public final boolean isViewerAlive() {
        return documentReady && !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * Reports only the first failure, and never one that DocumentFailure classifies as CANCELLED,
     * such as a load interrupted by startLoading or onDestroy. The error dialog is shown even when
     * the reporter throws.
     */
    public final void reportLoadFailure(@NonNull Throwable error) {
        if (destroyed || failureReported || DocumentFailure.classify(error, true)
                == DocumentFailure.CANCELLED) return;
        failureReported = true;
        if ("none".equals(failureReason)) failureReason = "native";
        setControlsEnabled(false);
        showLoadingView(false, false);
        try {
            failureReporter.report(error, true, "jtd");
        } catch (Exception | OutOfMemoryError ignored) {
            // Load error reporting must never cause a second fatal error.
        }
        AppMessageDialog.show(this, R.string.app_name, R.string.err_msg_load_file,
                R.string.lbl_close, new JtdActivityRunnable(this, (byte) 0), 0, null);
    }

    /**
     * Accessors that expose internal state for tests.
     */
    public int getJtdCurrentPageForTest() { return currentPage; }
    public String getJtdFailureReasonForTest() { return failureReason; }
    public int getJtdPageCountForTest() { return pageCount; }
    public String getJtdResourceCountsForTest() {
        return "assets=" + assetCount.get() + ";inputs=" + inputCount.get();
    }
    public WebView getJtdWebViewForTest() { return binding.webView; }

    public final void searchDocument(@Nullable String query) {
        if (!documentReady || destroyed) return;
        // Cuts the query to at most 512 characters and JSON-quotes it so it becomes one JavaScript
        // string literal; a 600-character query sends its first 512 characters, and null sends "".
        evaluateScript("window.JtdReader.search(" + JSONObject.quote(query == null ? "" : query.substring(0, Math.min(512, query.length()))) + ")");
    }

    /**
     * Also sets documentReady, so disabling the controls marks the document as not ready for
     * search, dialogs and reading options.
     */
    public final void setControlsEnabled(boolean enabled) {
        documentReady = enabled;
        binding.bottomButtons.viewMenuButton.setEnabled(enabled);
        binding.bottomButtons.jumpPageButton.setEnabled(enabled);
        binding.bottomButtons.shareButton.setEnabled(enabled);
        binding.bottomButtons.convertButton.setEnabled(enabled);
        binding.bottomButtons.moreButton.setEnabled(enabled);
        if (optionsMenu != null) optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
        updatePageNumberIndicator();
        refreshReadingDisplayOptions();
    }

    public final void evaluateScript(@NonNull String script) {
        // Does nothing after onDestroy, when the bridge and scripts have been torn down.
        if (!destroyed) WebViewScripts.evaluate(binding.webView, script, null);
    }

    @Override public boolean isReadingDisplayOptionsReady() { return documentReady && !destroyed; }

    /**
     * The argument is ignored; updatePageNumberIndicator reads the saved page-number setting
     * itself.
     */
    @Override public void applyReadingPageNumberVisibility(boolean visible) {
        updatePageNumberIndicator();
    }

    @Override public void applyReadingScrollbarVisibility(boolean visible) {
        if (binding != null) applyWebReadingScrollbar(binding.webView, visible);
    }

    /**
     * Saves the choice, resolves the background color in the chosen mode, and tells the page. The
     * window.JtdReader&& guard keeps the script from failing if the reader object does not exist
     * yet.
     */
    @Override public void onMarkdownNightModeChanged(boolean nightMode) {
        rememberService.setDarkMode(filePath, nightMode);
        setWebReadingScrollbarNightMode(nightMode);
        binding.webView.setBackgroundColor(themedColor(nightMode
                ? R.color.colorBackground : R.color.colorDocumentBackground, nightMode));
        evaluateScript("window.JtdReader&&window.JtdReader.night(" + nightMode + ")");
    }

    /**
     * Font size and line height changes are not applied to this viewer.
     */
    @Override public void onMarkdownReadingStyleChanged(int fontSizeSp, float lineHeight) {}

    @Override public void onMarkdownScreenOnChanged(boolean keepScreenOn) {
        optionService.setScreenAlwaysOnOption(filePath, keepScreenOn);
        setKeepScreenOn(keepScreenOn);
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("jtd.page", currentPage);
        outState.putDouble("jtd.offset", scrollOffset);
        // The scale is read live from the WebView, not from zoomScale, so zooming done since the
        // restore is kept.
        if (binding != null) outState.putFloat("jtd.scale", binding.webView.getScale());
        super.onSaveInstanceState(outState);
    }

    public boolean isJtdReadyForTest() { return documentReady && !destroyed; }

    /**
     * destroyed and the generation are changed first, so a running load already fails
     * isLoadCurrent before it is cancelled. The bridge is removed and scripts are made inactive
     * before the session closes, and super.onDestroy runs last.
     */
    @Override public void onDestroy() {
        destroyed = true;
        loadGeneration++;
        if (loadFuture != null) loadFuture.cancel(true);
        executor.shutdownNow();
        if (pagesJumpUi != null) pagesJumpUi.close();
        if (thumbnailCache != null) {
            thumbnailCache.close();
            thumbnailCache = null;
        }
        DialogUtils.dismiss(formatDialog);
        formatDialog = null;
        if (readingChrome != null) readingChrome.dispose();
        if (binding != null) {
            HwpExportPreparation.setEnabled(binding.webView, false);
            binding.webView.removeJavascriptInterface("JtdNative");
            WebViewScripts.setActive(binding.webView, false);
        }
        if (documentSession != null) {
            documentSession.close();
            documentSession = null;
        }
        super.onDestroy();
    }
}
