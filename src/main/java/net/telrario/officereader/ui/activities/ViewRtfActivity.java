/*
 * Displays an RTF document in a WebView. After the permission request, onPermissionAccepted
 * resolves the file path from restored state, the intent extra, an http(s) download or a content
 * URI, and setupDocumentView then starts an RtfViewerTask on a single background thread. Each load
 * takes a new loadGeneration, and the preview response, style, dark-mode and content-loaded steps
 * compare against it (mostly through isLoadCurrent) so that work from an older load is dropped.
 * Controls stay disabled until onContentLoaded restores the scroll offset, reruns any typed
 * search, records the recent item and hands the page to the thumbnail scheduler. Scroll is held in
 * pendingScrollY before a load finishes and in currentScrollY afterwards, and is written to
 * instance state and, on pause, to the remembered reading position.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewRtfBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.HtmlReadingStyle;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.PreviewLoad;
import unnamed.DialogHandle;
import unnamed.DispatchingIntConsumer;
import unnamed.ActivityResultContract;
import unnamed.DensityUtils;
import unnamed.ErrorLogger;
import unnamed.FindResultListener;
import unnamed.FooterClickListener;
import unnamed.CancelSignal3;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.AppUtils;
import unnamed.SearchQueryTextListener;
import unnamed.ReadingStyleAppliedCallback;
import unnamed.RtfViewerTask;
import unnamed.RunnableDispatcher2;
import unnamed.ScrollChangeListener;
import unnamed.StringUtils2;
import unnamed.ThumbnailReadyBridge;
import unnamed.TimeoutRunnable;
import unnamed.PageLoadWebClient;
import unnamed.WebViewHelper;

public class ViewRtfActivity extends BaseViewerActivity
        implements MarkdownReadingDialogFragment.Host {

    public static final int DEFAULT_STATE = 0;
    /**
     * MIME type reported for the in-memory document that buildPreviewResponse serves.
     */
    private static final String PREVIEW_MIME = "application/rtf";
    /**
     * Bundle key for the scroll offset, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SCROLL_Y = "rtf_scroll_y";

    public ActivityViewRtfBinding binding;
    /**
     * Held so showConvertDialog can refuse to open a second dialog while one is showing, and so
     * onDestroy can dismiss it.
     */
    public DialogHandle convertDialog;
    /**
     * Null until onCreateOptionsMenu runs, so setControlsEnabled, which is first called from
     * onCreate, has to check it.
     */
    public Menu optionsMenu;
    public StableReadingChrome readingChrome;
    public MarkdownReadingPreferences readingPreferences;
    public WebViewThumbnailScheduler thumbnailScheduler;
    public ActivityResultLauncher editorLauncher;

    /**
     * onDestroy removes every callback and message posted to this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the load tasks one at a time, in the order they were submitted;
     * onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final String instanceId = UUID.randomUUID().toString();

    /**
     * -1 means no offset is waiting. setupDocumentView fills it from the remembered position, and
     * onContentLoaded applies it and sets it back to -1.
     */
    public int pendingScrollY = -1;
    /**
     * Offset read back after a load is applied; saved by onPause and onSaveInstanceState once the
     * view is ready.
     */
    public int currentScrollY = 0;
    /**
     * NaN means no scale is stored. It is recorded just before the editor is launched, kept across
     * instance state, and cleared when content loads.
     */
    public float pendingScale = Float.NaN;
    /**
     * Scroll offset recorded when the editor is launched, or -1 when there is none; kept across
     * instance state.
     */
    public int pendingEditorScrollY = -1;
    /**
     * Incremented by setupDocumentView, applyReadingStyle and onDestroy; applyReadingStyle passes
     * the new value to its callback as a render id.
     */
    public int renderGeneration;
    // Bumped on every load; callbacks carrying an older value are ignored.
    public volatile int loadGeneration;
    /**
     * Preview data for the running load, cleared when a new load starts and on destroy;
     * buildPreviewResponse compares its id and key.
     */
    public volatile PreviewLoad currentLoad;
    /**
     * URL the current load expects the WebView to show; isLoadCurrent requires it to equal both
     * the callback's URL and the WebView's URL.
     */
    public String pendingUrl;
    /**
     * True only between onContentLoaded and the next setupDocumentView or onDestroy; always set
     * through setControlsEnabled or onDestroy.
     */
    public boolean ready;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewRtfActivity.class);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the file path from the saved state, so onPermissionAccepted can skip parsing
        // the intent.
        super.setFilePath(savedInstanceState);
        // Registered here because AndroidX requires registerForActivityResult to be called before
        // the activity reaches STARTED.
        editorLauncher = registerForActivityResult(
                new ActivityResultContract((byte) 4),
                new net.telrario.officereader.ui.activities.RtfEditorResultListener(this));
        this.readingPreferences = MarkdownReadingPreferences.forRtf(this);
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SCROLL_Y)) {
            // Clamped to 0, so even a negative saved value counts as a set offset. A saved -1
            // becomes 0, and setupDocumentView then does not fall back to the remembered position.
            this.pendingScrollY = Math.max(0, savedInstanceState.getInt(EXTRA_SCROLL_Y));
        }
        if (savedInstanceState != null) {
            // The defaults -1 and NaN keep the "no editor state" meaning when the keys are absent.
            this.pendingEditorScrollY = savedInstanceState.getInt("rtf_editor_scroll", -1);
            this.pendingScale = savedInstanceState.getFloat("rtf_editor_scale", Float.NaN);
        }

        this.binding = ViewBindingFactory.getActivityViewRtfBinding(this);
        // Controls stay disabled until onContentLoaded; only the footer buttons exist at this
        // point, because the options menu is not yet created.
        setControlsEnabled(false);

        thumbnailScheduler = new WebViewThumbnailScheduler(this);
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 11));
        binding.appbar.searchview.setOnQueryTextListener(new SearchQueryTextListener((byte) 21, this));
        binding.appbar.searchview.setOnSearchViewListener(new net.telrario.officereader.ui.activities.RtfSearchListener(this));

        setWebViewFocusHandler(binding.webView);
        WebViewHelper.configureWebView(binding.webView, new PageLoadWebClient((byte) 12, this));
        WebViewHelper.allowLocalFileAccess(binding.webView);
        WebViewHelper.applyForceDark(mContext, binding.webView);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setAllowFileAccess(true);
        // Removes the "; wv" marker from the default user-agent string.
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        binding.webView.setPadding(0, 0, 0, 0);
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // The touch listener is attached only while the WebView is alive.
            binding.webView.setOnTouchListener(new net.telrario.officereader.ui.activities.TouchGestureListener(this, binding.webView, (byte) 10));
        }
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener(this, (byte) 5));

        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this,
                new ViewerBackPressedCallback(this, (byte) 16));

        // Wraps the root, WebView, app bar and bottom bar; the ViewerStateCondition is passed in,
        // and onDestroy disposes it.
        this.readingChrome = new StableReadingChrome(this, binding.getRoot(),
                binding.webView, binding.appbar.getRoot(),
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 12));
        initAdmob();
        // Loading continues in onPermissionAccepted once the permission flow completes.
        super.askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_rtf, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchMenu)) {
            binding.appbar.searchview.setMenuItem(searchMenu);
            Point point = binding.appbar.searchview.getRevealAnimationCenter();
            // Moves the x of the returned reveal-animation point 40 dp (8 × 5) to the left.
            point.x -= DensityUtils.dpToPx(this, 8 * 5);
        }
        optionsMenu = menu;
        // Reapplies the current state because the menu did not exist when controls were first set;
        // if the load already finished, ready is true and the items come up enabled.
        setControlsEnabled(ready);
        MenuItem cloudViewer = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (cloudViewer != null) {
            cloudViewer.setVisible(optionService.isSupportCloudViewerFeature());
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
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path that is already known, for example one restored from saved state, skips all
        // intent parsing.
        if (StringUtils2.isNotEmpty(filePath)) {
            setupDocumentView();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri intentUri = ContentPathFinder.getIntentFileUri(intent);
        String type = intent.getType();
        // For ACTION_SEND the path keeps its current, empty value; for any other action it is
        // taken from the "filePath" extra.
        filePath = Intent.ACTION_SEND.equals(action) ? filePath : intent.getStringExtra("filePath");

        Uri intentData = intent.getData();
        String intentScheme = intent.getScheme();
        // Only a VIEW intent with an http or https scheme and no path is downloaded; the listener
        // receives the result.
        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)
                && ("http".equalsIgnoreCase(intentScheme)
                || "https".equalsIgnoreCase(intentScheme))) {
            downloadRemoteDocument(intentData, new net.telrario.officereader.ui.activities.RtfEditorResultListener(this));
            return;
        }

        if (StringUtils2.isNotEmpty(filePath)) {
            setupDocumentView();
            return;
        }
        // Any remaining case resolves the intent URI asynchronously, and the dispatcher receives
        // the result.
        resolveContentFileAsync(intentUri, type, new RunnableDispatcher2((byte) 10, this));
    }

    public final void setupDocumentView() {
        // Returns early once the activity is finishing or destroyed, or the WebView is no longer
        // alive, so no load starts on a dead view.
        if (isFinishing() || isDestroyed() || !WebViewHelper.isAlive(binding.webView)) return;
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_epub_more, this::updateMenuItems,
                new CancelSignal3((byte) 2, this),
                new DispatchingIntConsumer((byte) 25, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new ToolbarClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new ToolbarClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new FooterClickListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new ToolbarClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new FooterClickListener(this, (byte) 1));

        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        setControlsEnabled(false);

        // The new generation invalidates every callback from earlier loads. pendingUrl and
        // currentLoad are cleared so that isLoadCurrent and buildPreviewResponse reject everything
        // until new values are set.
        final int generation = ++loadGeneration;
        pendingUrl = null;
        currentLoad = null;
        renderGeneration++;
        // A saved-state offset takes priority; otherwise the remembered position is used. For
        // example, a fresh open with a remembered value of 1200 gives pendingScrollY = 1200.
        if (pendingScrollY < 0) {
            pendingScrollY = Math.max(0, rememberService.getReadingDocPageNumber(filePath));
        }
        // The bridge is bound to this generation, and it replaces any earlier bridge registered
        // under the same name.
        binding.webView.addJavascriptInterface(new ThumbnailReadyBridge(this, generation), "ThumbnailReadyBridge");
        showLoadingView(true);

        // Captured so the task works on the path as it was when the task was submitted.
        final String path = filePath;
        executor.execute(new RtfViewerTask(this, generation, path, (byte) 2));
    }

    // Serves the in-memory document only to the load that is still current; anything else gets an empty 404.
    public static WebResourceResponse buildPreviewResponse(PreviewLoad load, int generation, String url) {
        // Returns null for any URL outside the preview path; only preview URLs get a response
        // built here.
        if (url == null || !url.startsWith("file:///android_asset/rtf_viewer/_preview/")) {
            return null;
        }

        // The load must exist, belong to the requested generation and have a key equal to the
        // requested URL, otherwise the request gets an empty 404.
        boolean isCurrent = load != null
                && load.id == generation
                && ((String) load.key).equals(url);

        // no-store keeps the WebView from caching a document that a later load replaces, and
        // nosniff holds it to the declared MIME type.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-store");
        headers.put("X-Content-Type-Options", "nosniff");
        return new WebResourceResponse(
                PREVIEW_MIME,
                "ISO-8859-1",
                isCurrent ? 200 : 404,
                isCurrent ? "OK" : "Not Found",
                headers,
                new ByteArrayInputStream(isCurrent ? (byte[]) load.value : new byte[0])
        );
    }

    public final void onContentLoaded(int generation, String url) {
        // Drops stale calls and repeated calls; ready already being true means this load was
        // handled before.
        if (!isLoadCurrent(generation, url) || ready) return;

        pendingScale = Float.NaN;
        float contentHeight = binding.webView.getContentHeight();
        // Largest scroll offset in view pixels. For example, content height 2000 × scale 1.5 =
        // 3000, minus a view height of 1000, gives 2000, so a pending 2500 is clamped to 2000.
        int rawBottom = Math.max(0, Math.round(contentHeight * binding.webView.getScale()) - binding.webView.getHeight());
        binding.webView.scrollTo(0, Math.min(rawBottom, Math.max(0, pendingScrollY)));
        // Reads the offset back, because the WebView may land somewhere other than the requested
        // value.
        currentScrollY = binding.webView.getScrollY();
        pendingScrollY = -1;

        setControlsEnabled(true);
        showLoadingView(false);
        // Reruns a query typed while loading; runSearchQuery skips the search while ready is
        // false.
        runSearchQuery();
        // A failure to record the recent item is logged and does not stop the rest of the load
        // steps.
        try {
            new AddRecentItemExecutor(this, filePath).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        NestedScrollWebView webView = binding.webView;
        if (ready && thumbnailScheduler != null && !isFinishing() && !isDestroyed()) {
            thumbnailScheduler.onContentReady(filePath, webView);
        }
    }

    public final void applyReadingStyle(int generation, RtfViewerTask afterApply) {
        // pendingUrl is compared with itself here, so this checks only the generation, the
        // activity and WebView state, and that the WebView still shows pendingUrl.
        if (!isLoadCurrent(generation, pendingUrl)) return;
        final int renderId = ++renderGeneration;
        // Font size is applied through text zoom and line height through a script. The callback
        // receives the generation, the render id and the follow-up task, which is null when a
        // style change triggers the call.
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(
                readingPreferences.getFontSize()));
        WebViewHelper.evaluateJavascript(binding.webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                new ReadingStyleAppliedCallback(this, generation, renderId, afterApply, (byte) 3));
    }

    public final void applyDarkModeAndSpacing(int generation, String appliedUrl) {
        if (!isLoadCurrent(generation, appliedUrl) || ready) return;
        boolean darkMode = rememberService.isDarkMode(filePath);
        // The call runs only if the page defines window.rtfSetNightMode.
        String js = "if (window.rtfSetNightMode) window.rtfSetNightMode(" + darkMode + ");";
        WebViewHelper.evaluateJavascript(binding.webView, js, null);
        // Spacing is updated by readingChrome, which is given an RtfViewerTask with mode 0 for
        // this generation and URL.
        readingChrome.updateWebViewSpacing(binding.webView, new RtfViewerTask(this, generation, appliedUrl, (byte) 0));
    }

    public final boolean isLoadCurrent(int generation, String url) {
        if (generation != loadGeneration || isFinishing() || isDestroyed()
                || binding == null || !WebViewHelper.isAlive(binding.webView)
                || pendingUrl == null || !pendingUrl.equals(url)) return false;
        // Requires the WebView to actually show the expected URL as well, so a callback for a URL
        // that matches but was never loaded is rejected.
        return pendingUrl.equals(binding.webView.getUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();
        // While the search view is open, every menu item is consumed without acting.
        if (binding.appbar.searchview.searchOpen) return true;

        if (menuId == android.R.id.home) {
            // As the task root, the main screen is started before finishing, which alone would
            // leave no screen behind.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                finish();
            }
            return true;
        }

        if (menuId == R.id.menu_edit_code) {
            // Scroll and scale are recorded before the editor is launched. If the WebView is gone,
            // the last known currentScrollY and a NaN scale are used instead.
            if (net.telrario.officereader.services.RtfEditorDocumentStore.supportsPath(filePath)
                    && isViewReady() && editorLauncher != null) {
                boolean webReady = binding != null && WebViewHelper.isAlive(binding.webView);
                pendingEditorScrollY = Math.max(0, webReady ? binding.webView.getScrollY() : currentScrollY);
                pendingScale = webReady ? binding.webView.getScale() : Float.NaN;
                Intent editIntent = net.telrario.officereader.ui.activities.edit.EditRtfActivity.newIntent(this, filePath);
                editorLauncher.launch(editIntent, null);
            }
            return true;
        }


        if (menuId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }


        if (menuId == R.id.menu_ad) {
            // The runnable is posted 500 ms after the ad is shown, and only when showCoffeeAd
            // returns true.
            if (showCoffeeAd()) {
                WebViewHelper.postDelayed(binding.webView, new TimeoutRunnable(this, menuId, (byte) 26), 500L);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        outState.putInt("rtf_editor_scroll", pendingEditorScrollY);
        outState.putFloat("rtf_editor_scale", pendingScale);
        // Saves the live offset once the view is ready, otherwise the offset still waiting to be
        // applied. For example, a rotation mid-load with pendingScrollY 800 saves 800, clamped to
        // at least 0.
        outState.putInt(EXTRA_SCROLL_Y, ready ? Math.max(0, currentScrollY) : Math.max(0, pendingScrollY));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only after a load, so a half-loaded view never overwrites the remembered position with
        // 0.
        if (filePath != null && ready) {
            rememberService.setReadingDocPageNumber(filePath, Math.max(0, currentScrollY));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: ready goes false and the generation is bumped first, so in-flight
        // callbacks fail isLoadCurrent. The executor is interrupted and the handler cleared, and
        // the JS interface is removed before the WebView is destroyed.
        ready = false;
        if (readingChrome != null) readingChrome.dispose();
        loadGeneration++;
        currentLoad = null;
        executor.shutdownNow();
        renderGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
            thumbnailScheduler = null;
        }
        if (binding != null) {
            binding.webView.removeJavascriptInterface("ThumbnailReadyBridge");
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    public final void handleMenuAction(int menuId) {
        // Every action is ignored unless isViewReady holds.
        if (!isViewReady()) return;
        if (menuId == R.id.menu_add_starred) {
            // Starring toggles: a favorite is removed, anything else is added.
            boolean isFavorite = new FavoritesService().isFavoriteFile(filePath);
            if (isFavorite) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuId == R.id.menu_create_shortcut) {
            // A shortcut is created only for a file that is not a cached copy, and only while the
            // process is in the foreground.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && AppUtils.getCurrentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (menuId == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (menuId == R.id.menu_delete) {
            // Delete is allowed for a non-cached file, or for a cached copy when
            // AppStoredCopyPolicy allows it; updateMenuItems enables the item under the same rule.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
            new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // Computed once per call and reused for every item in the list.
        boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem menuItem : menuItems) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_add_starred) {
                menuItem.setTitle(isFavoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!cachedFile);
            }
            if (itemId == R.id.menu_delete) {
                menuItem
                        .setEnabled(!cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    public final void setControlsEnabled(boolean enabled) {
        // Assigned before refreshReadingDisplayOptions so that isReadingDisplayOptionsReady
        // already returns the new value.
        ready = enabled;
        refreshReadingDisplayOptions();
        if (binding != null) {
            binding.bottomButtons.viewMenuButton.setEnabled(enabled);
            binding.bottomButtons.convertButton.setEnabled(enabled);
            binding.bottomButtons.printButton.setEnabled(enabled);
            // Disabled buttons are dimmed to 45 % opacity; the share and more buttons are not in
            // this list and stay enabled.
            float alpha = enabled ? 1.0f : 0.45f;
            for (View button : new View[]{binding.bottomButtons.viewMenuButton,
                    binding.bottomButtons.convertButton, binding.bottomButtons.printButton}) {
                button.setAlpha(alpha);
            }
            if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
                optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
            }
            if (optionsMenu != null && optionsMenu.findItem(R.id.menu_edit_code) != null) {
                MenuItem editItem = optionsMenu.findItem(R.id.menu_edit_code);
                // The edit item is shown only for supported paths. Its icon alpha is 255 when
                // supported and 97 otherwise, and mutate keeps that change off other users of the
                // drawable.
                boolean editSupported = net.telrario.officereader.services.RtfEditorDocumentStore.supportsPath(filePath);
                editItem.setVisible(editSupported);
                editItem.setEnabled(editSupported);
                if (editItem.getIcon() != null) editItem.getIcon().mutate().setAlpha(editSupported ? 255 : 97);
            }
        }
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return ready;
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, visible);
        }
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        // Ignored unless display options are usable and the view is ready. The new style is saved,
        // then applied to the current generation with no follow-up task.
        if (!canUseReadingDisplayOptions() || !isViewReady()) return;
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        if (ready) applyReadingStyle(loadGeneration, null);
    }

    @Override
    public void onMarkdownNightModeChanged(boolean darkMode) {
        if (!canUseReadingDisplayOptions() || !isViewReady()) return;
        // Night mode is saved per file, then applied to the scrollbar and to the page.
        rememberService.setDarkMode(filePath, darkMode);
        setWebReadingScrollbarNightMode(darkMode);
        String js = "if (window.rtfSetNightMode) window.rtfSetNightMode(" + darkMode + ");";
        WebViewHelper.evaluateJavascript(binding.webView, js, null);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean keepScreenOn) {
        if (!canUseReadingDisplayOptions() || !isViewReady()) return;
        optionService.setScreenAlwaysOnOption(filePath, keepScreenOn);
        setKeepScreenOn(keepScreenOn);
    }

    public final void showConvertDialog() {
        // Needs a ready view and a finished load, and refuses while a convert dialog is already
        // showing.
        if (!isViewReady() || !ready) return;
        if (convertDialog != null && convertDialog.isShowing()) return;
        // When ads are required, the feature-needed dialog is shown instead of the format list.
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
        } else {
            convertDialog = ConvertFormatDialog.show(this, filePath,
                    R.array.convert_rtf_arrays, new ConvertOptionSelectListener(this, (byte) 14));
        }
    }

    public final void runSearchQuery() {
        if (isFinishing() || isDestroyed() || binding == null || !WebViewHelper.isAlive(binding.webView)) return;
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        // An empty query does nothing, so any earlier search state is left untouched.
        if (query.isEmpty()) return;
        // State is reset even before a load finishes, and the search itself runs only when ready;
        // onContentLoaded calls this again.
        binding.appbar.searchview.resetSearchState();
        if (ready) AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
    }

    public final boolean isViewReady() {
        // Besides requiring a path and a live activity, this rules out use after state is saved
        // and requires the lifecycle to be at least RESUMED.
        return !isFinishing() && !isDestroyed() && StringUtils2.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistry) getLifecycle()).currentState
                .isAtLeast(LifecycleState.RESUMED);
    }
}
