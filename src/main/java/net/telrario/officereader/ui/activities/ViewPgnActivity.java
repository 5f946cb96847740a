/*
 * Shows a PGN file in a WebView by loading a packaged HTML viewer page whose query string carries
 * the file path, generation, font size, line height, saved reading state and night colours, then
 * turns on the reading controls once the page's style script has run. Two counters guard the
 * asynchronous callbacks. loadGeneration is raised by each loadDocument and by onDestroy, and
 * isCurrentLoad drops callbacks from an older page or a dead activity. scriptSequence lets only
 * the newest style script continue. The scroll position comes from saved state or rememberService,
 * is pushed into the page after load, and is tracked from WebView scroll events while controls are
 * ready. It is written back in onPause and onSaveInstanceState. Menu, footer and dialog actions
 * are gated on isViewerReady and readingOptionsReady.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.lifecycle.Lifecycle;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.List;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewPgnBinding;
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
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.ViewerFileUrls;

import unnamed.DialogHandle;
import unnamed.DensityUtils;
import unnamed.ObjectUtils;
import unnamed.AppUtils;
import unnamed.PgnMoreClickListener;
import unnamed.TypedHolder;
import unnamed.MultiTypeCallback;
import unnamed.DispatchRunnable2;
import unnamed.ReaderScriptBridge;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public class ViewPgnActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {

    /**
     * Starting value of scrollY before any scroll event has been recorded.
     */
    public static final int INITIAL_SCROLL_Y = 0;
    public static Intent newIntent(Context context) {
        return new Intent(context, ViewPgnActivity.class);
    }

    /**
     * Bound to the main looper; onDestroy removes all of its pending callbacks and messages.
     */
    public final Handler pgnHandler = new Handler(Looper.getMainLooper());
    public ActivityViewPgnBinding binding;

    public Menu optionsMenu;
    public DialogHandle convertDialog;
    public StableReadingChrome readingChrome;
    public boolean chromeHidden;
    /**
     * Raised by each loadDocument and by onDestroy; a callback carrying an older value fails
     * isCurrentLoad and does nothing.
     */
    public int loadGeneration;
    /**
     * Token counter for style scripts: applyReadingStyle takes a new value, and loadDocument and
     * onDestroy raise it, so only the latest script's callback runs its follow-up.
     */
    public int scriptSequence;
    /**
     * Set only through setReadingControlsEnabled, except in onDestroy; true once the first style
     * script of the current load has completed.
     */
    public boolean readingOptionsReady;
    public String documentUrl;
    public String readingState;
    public MarkdownReadingPreferences readingPreferences;
    /**
     * -1 means no target chosen yet. It is set from saved state in onCreate, otherwise from the
     * remembered position in loadDocument, and is only applied after load when greater than 0.
     */
    public int restoredScrollY = -1;
    /**
     * Pixel scroll of the page, updated by the scroll listener only while readingOptionsReady is
     * true and after a restore script completes.
     */
    public int scrollY = INITIAL_SCROLL_Y;
    public WebViewThumbnailScheduler thumbnailScheduler;
    public ReadingScrollHandle pgnScrollHandle;
    // Whether the scroll handle is shown after a drag; a content scroll hides it before moving it.
    public boolean handleShown;

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFilePath(savedInstanceState);
        readingPreferences = MarkdownReadingPreferences.forPgn(this);
        // A saved negative value is clamped to 0, so restoredScrollY leaves -1 and the remembered
        // position is then not consulted in loadDocument.
        if (savedInstanceState != null && savedInstanceState.containsKey("pgn_scroll_y")) {
            restoredScrollY = Math.max(0, savedInstanceState.getInt("pgn_scroll_y"));
        }
        if (savedInstanceState != null) {
            readingState = savedInstanceState.getString("pgn_game_reading");
        }
        binding = ViewBindingFactory.getActivityViewPgnBinding(this);
        // Controls start disabled so the buttons and search cannot act before a page has loaded.
        setReadingControlsEnabled(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> binding.appbar.searchview.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting));
        // A non-empty query runs runSearch; an empty one clears the matches and the results.
        binding.appbar.searchview.setOnQueryTextListener(new TypedHolder((byte) 17, this));
        binding.appbar.searchview.setOnSearchViewListener(new PgnSearchListener(this));
        setWebViewFocusHandler(binding.webView);
        // The bars' insets are handled by readingChrome (native viewport insets, below).
        WebViewHelper.configureWebView(binding.webView, null);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setAllowFileAccess(true);
        // The WebView's default user agent contains a "; wv" token; it is removed from the string,
        // leaving the rest as is.
        WebSettings webSettings = binding.webView.getSettings();
        String defaultUserAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(defaultUserAgent.replace("; wv", ""));
        binding.webView.setPadding(0, 0, 0, 0);

        if (binding != null && WebViewHelper.isAvailable(binding.webView)) {
            // A single tap shows or hides the bars.
            binding.webView.setOnTouchListener(new WebViewTouchListener(this, binding.webView, (byte) 2));
        }
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setHorizontalScrollBarEnabled(false);
        pgnScrollHandle = new ReadingScrollHandle(binding.webView,
                new MultiTypeCallback((byte) 11, this));
        // Scroll events during loading are ignored so they cannot overwrite the position that is
        // about to be restored.
        binding.webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (readingOptionsReady) ViewPgnActivity.this.scrollY = scrollY;
        });
        registerReadingDisplayOptions(6);

        // Back closes the search, then clears a text selection, then finishes.
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 15));

        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView,
                binding.appbar.getRoot(), binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 11));
        readingChrome.setNativeViewportInsets(true);

        initAdmob();
        askPermission();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {

        // A path already set, for example by setFilePath from saved state, skips intent parsing
        // entirely.
        if (ObjectUtils.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri fileUri = ContentPathFinder.getIntentFileUri(intent);
        // For ACTION_SEND the current filePath is kept, and it is empty here because of the check
        // above; any other action reads the "filePath" extra.
        filePath = Intent.ACTION_SEND.equals(action) ? filePath : intent.getStringExtra("filePath");

        if (ObjectUtils.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            // An http or https VIEW intent without a path is downloaded first, and loading
            // continues through the callback.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(uri, new ViewerCallback((byte) 13, this));
                return;
            }
        }
        if (ObjectUtils.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        // Remaining cases, such as content URIs, are resolved off the main flow, and the runnable
        // receives the result.
        resolveContentFileAsync(fileUri, intent.getType(), new DispatchRunnable2((byte) 13, this));
    }

    public final void loadDocument() {
        // Does nothing once the activity is going away or the WebView is unusable, so late async
        // callers are harmless.
        if (isFinishing() || isDestroyed() || !WebViewHelper.isAvailable(binding.webView)) return;
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // The tablet footer action is enabled only while both readingOptionsReady and
        // isViewerReady hold.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_eml_more, this::updateMenuItems, () -> readingOptionsReady && isViewerReady(), this::menuAction);
        binding.bottomButtons.viewMenuButton.setOnClickListener(new PgnToolbarClickListener(this, (byte) 2));
        binding.bottomButtons.shareButton.setOnClickListener(new PgnToolbarClickListener(this, (byte) 0));
        binding.bottomButtons.convertButton.setOnClickListener(v -> showConvertDialog());
        binding.bottomButtons.printButton.setOnClickListener(new PgnToolbarClickListener(this, (byte) 1));
        binding.bottomButtons.moreButton.setOnClickListener(new PgnMoreClickListener(this));

        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        setReadingControlsEnabled(false);
        // Captures this load's generation; the bridge and the URL carry it so callbacks can be
        // matched to this load.
        int generation = ++loadGeneration;
        // Invalidates any style-script callback still pending from a previous load.
        scriptSequence++;
        // The remembered position is used only when nothing was restored from saved state.
        if (restoredScrollY < 0) restoredScrollY = Math.max(0, rememberService.getReadingDocPageNumber(filePath));
        binding.webView.addJavascriptInterface(new ReaderScriptBridge(this, generation), "ThumbnailReadyBridge");
        showLoadingView(true);
        // WebView automatic darkening and force dark are turned off, and night mode is passed to
        // the page as a parameter instead.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }
        // A fixed 100% text zoom leaves the fontSize parameter as the only size control.
        binding.webView.getSettings().setTextZoom(100);
        boolean nightMode = rememberService.isDarkMode(filePath);
        // Resolve the background color of the night theme for the viewer page
        Configuration nightConfiguration = new Configuration(getResources().getConfiguration());
        // Clears the night bits of uiMode and sets NIGHT_YES, so colorBackground resolves from the
        // night resources whatever theme is active now.
        nightConfiguration.uiMode = (nightConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        int nightBackground = createConfigurationContext(nightConfiguration).getColor(R.color.colorBackground);
        // Drops the alpha byte and formats six hex digits; e.g. 0xFF1A1A1A becomes "#1A1A1A".
        String backgroundColor = String.format(Locale.US, "#%06X", nightBackground & 0x00FFFFFF);
        Uri uri = Uri.parse(ViewerFileUrls.packagedViewerUrl("pgn_viewer/index.html", filePath)).buildUpon()
                .appendQueryParameter("generation", String.valueOf(generation))
                .appendQueryParameter("fontSize", String.valueOf(readingPreferences.getFontSize()))
                .appendQueryParameter("lineHeight", String.format(Locale.US, "%.1f", readingPreferences.getLineHeight()))
                .appendQueryParameter("readingState", readingState != null ? readingState : "")
                .appendQueryParameter("nightMode", nightMode ? "1" : "0")
                .appendQueryParameter("nightBackground", backgroundColor)
                .build();
        // Kept so isCurrentLoad can compare it with both the callback's URL and the WebView's
        // current URL.
        documentUrl = uri.toString();
        WebViewHelper.loadUrl(binding.webView, documentUrl);
    }

    public final void onDocumentLoaded(int generation, String url) {
        // Ignores stale loads and repeat notifications once controls are already enabled.
        if (!isCurrentLoad(generation, url) || readingOptionsReady) return;
        if (readingChrome != null)
            readingChrome.refreshGeometry();
        boolean nightMode = rememberService.isDarkMode(filePath);
        WebViewHelper.evaluateJavascript(binding.webView, "if (window.pgnSetNightMode) window.pgnSetNightMode(" + nightMode + ");", null);
        // Controls are enabled only after the style script has finished. The check is repeated
        // inside because a reload or a second completion may happen while it runs.
        applyReadingStyle(generation, () -> {
            if (!isCurrentLoad(generation, url) || readingOptionsReady) return;
            setReadingControlsEnabled(true);
            applyReadingScrollbarVisibility(pgnScrollHandle != null && pgnScrollHandle.isEnabled());
            // A restore to 0 is skipped, since the page already starts at the top.
            if (restoredScrollY > 0 && canUseReadingDisplayOptions()) {
                String restoreScrollYScript = "if (typeof pgnSetViewScrollY === \"function\") pgnSetViewScrollY("
                        + restoredScrollY + ");";
                // scrollY takes the restored value only after the page script has run and the load
                // is still current.
                WebViewHelper.evaluateJavascript(binding.webView, restoreScrollYScript, value -> {
                    if (isCurrentLoad(generation, url)) scrollY = restoredScrollY;
                });
            }
            // The file is added to recent items and the thumbnail scheduler is told content is
            // ready, both only after a successful load.
            new AddRecentItemExecutor(this, filePath).execute();
            if (thumbnailScheduler != null) thumbnailScheduler.onContentReady(filePath, binding.webView);
        });
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (pgnScrollHandle == null) return;
        pgnScrollHandle.setNightMode(rememberService.isDarkMode(filePath));
        // The handle is shown only when requested and display options are usable; night mode is
        // synced first so it matches the page.
        pgnScrollHandle.setEnabled(visible && canUseReadingDisplayOptions());
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    @Override
    public void onMarkdownNightModeChanged(boolean nightMode) {
        // Changes from the reading dialog are persisted and applied only when the viewer is ready,
        // otherwise they are dropped.
        if (canUseReadingDisplayOptions() && isViewerReady()) {
            rememberService.setDarkMode(filePath, nightMode);
            if (pgnScrollHandle != null) pgnScrollHandle.setNightMode(nightMode);
            // Skipped before load completes; onDocumentLoaded sends the stored night mode anyway.
            if (readingOptionsReady) {
                WebViewHelper.evaluateJavascript(binding.webView, "if (window.pgnSetNightMode) window.pgnSetNightMode("
                        + nightMode + ");", null);
            }
        }
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (canUseReadingDisplayOptions() && isViewerReady()) {
            readingPreferences.setReadingStyle(fontSize, lineHeight);
            // Uses the current generation with no follow-up, so a stale page cannot receive the
            // new style.
            if (readingOptionsReady) applyReadingStyle(loadGeneration, null);
        }
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean screenOn) {
        if (canUseReadingDisplayOptions() && isViewerReady()) {
            optionService.setScreenAlwaysOnOption(filePath, screenOn);
            setKeepScreenOn(screenOn);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // While ready the live scroll is saved. Before that the pending target is saved if one was
        // chosen, e.g. restoredScrollY 800 during loading saves 800, so a recreation keeps the
        // target.
        if (readingOptionsReady || restoredScrollY >= 0) {
            outState.putInt("pgn_scroll_y", readingOptionsReady
                    ? Math.max(0, scrollY)
                    : restoredScrollY);
        }
        if (readingState != null) outState.putString("pgn_game_reading", readingState);
        super.onSaveInstanceState(outState);
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // Cached state and the favourite flag are computed once per call and reused for every
        // item.
        boolean isCached = ContentPathFinder.isCachedFile(this, filePath);
        FavoritesService favoritesService = new FavoritesService();
        boolean isStarred = favoritesService.isFavoriteFile(filePath);

        for(MenuItem menuItem : menuItems) {
            int itemId = menuItem.getItemId();

            if (itemId == R.id.menu_add_starred) {
                menuItem.setTitle(isStarred ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isStarred ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }

            if (itemId == R.id.menu_create_shortcut) {
                // Cached copies cannot get a shortcut; deletion is allowed for them only when
                // AppStoredCopyPolicy allows it.
                menuItem.setEnabled(!isCached);
            }

            if (itemId == R.id.menu_delete) {
                menuItem.setEnabled(!isCached || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (readingChrome != null) readingChrome.dispose();
        if (pgnScrollHandle != null) {
            pgnScrollHandle.dispose();
            pgnScrollHandle = null;
        }
        // Together with the counter bumps below, this makes every pending load or style callback
        // fail isCurrentLoad or its token check.
        readingOptionsReady = false;
        loadGeneration++;
        scriptSequence++;
        pgnHandler.removeCallbacksAndMessages(null);
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
            thumbnailScheduler = null;
        }
        if (binding != null) {
            // The bridge is detached before the WebView is destroyed.
            binding.webView.removeJavascriptInterface("ThumbnailReadyBridge");
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only cache, history and form data are cleared; the loaded page stays.
        if(binding != null && WebViewHelper.isAvailable(binding.webView)) {
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll handle is hidden while paused.
        if (pgnScrollHandle != null) pgnScrollHandle.setEnabled(false);
        if (filePath != null && readingOptionsReady) {
            // The pixel scrollY is stored through the reading page number setter, and loadDocument
            // reads it back as the restore target.
            rememberService.setReadingDocPageNumber(filePath, Math.max(0, scrollY));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches readingChrome before normal dispatch; the return value still comes
        // from the default dispatch.
        if (readingChrome != null) readingChrome.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void toggleSystemUI(View... views) {
        // readingChrome handles showing and hiding the bars once it exists; before that the base
        // implementation is used.
        if (readingChrome != null) readingChrome.toggle();
        else super.toggleSystemUI(views);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_default, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if(ObjectUtils.isNotNull(searchMenuItem)) {
            binding.appbar.searchview.setMenuItem(searchMenuItem);
            // Moves the search reveal animation origin 40 dp to the left.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        optionsMenu = menu;
        // The menu may be created after the controls changed state, so the search item's enabled
        // state is re-applied here.
        setReadingControlsEnabled(readingOptionsReady);
        MenuItem openInCloudViewerMenuItem = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        // The cloud viewer item is visible only when optionService reports support for that
        // feature.
        if(openInCloudViewerMenuItem != null) openInCloudViewerMenuItem.setVisible(optionService.isSupportCloudViewerFeature());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem adItem = menu.findItem(R.id.menu_ad);
        if(adItem != null) adItem.setVisible(optionService.needToShowAd());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // While searchview.searchShown is set, every menu item is consumed without action.
        if (binding.appbar.searchview.searchShown) return true;

        // As task root, MainActivity is started and this activity is not finished; otherwise Up
        // just finishes.
        if (itemId == android.R.id.home) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else finish();
            return true;
        }

        if (itemId == R.id.menu_open_in_cloud_viewer){
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }

        if (itemId == R.id.menu_ad) {
            // Both a missing ad and a failed show end with the same toast; the event is logged
            // only when an ad was ready.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }

            // The follow-up is posted through the WebView with a 500 ms delay.
            WebViewHelper.postDelayed(binding.webView, () -> menuAction(itemId), 500L);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void menuAction(int itemId) {
        // Every action is blocked unless isViewerReady holds, including during a saved-state
        // window.
        if (!isViewerReady()) return;
        if (itemId == R.id.menu_view_source_code) {
            Intent intent = ViewCodeActivity.newIntent(this);
            intent.putExtra("filePath", filePath);
            // The same path is passed under both extras.
            intent.putExtra("dbFilePath", filePath);
            startActivity(intent);
            return;
        }
        if (itemId == R.id.menu_add_starred) {
            FavoritesService favoritesService = new FavoritesService();
            if (favoritesService.isFavoriteFile(filePath)) new StarItemQuickRemoveExecutor(this, filePath).execute();
            else new StarItemQuickAddExecutor(this, filePath).execute();
            return;
        }
        if (itemId == R.id.menu_create_shortcut) {
            // A shortcut is created only for non-cached files and only while the app process
            // reports foreground importance.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && AppUtils.getCurrentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
            return;
        }
        if (itemId == R.id.menu_save_via_google_drive) {
            // Shares the file with the package name given as the share target.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
            return;
        }
        if (itemId == R.id.menu_delete) {
            // Deletion is offered under the same rule that updateMenuItems uses for the menu item.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
            return;
        }
        if (itemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final void runSearch() {
        if (isFinishing() || isDestroyed() || binding == null || !WebViewHelper.isAvailable(binding.webView)) return;
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        // An empty query is ignored here; clearing is handled by the query listener.
        if (query.isEmpty()) return;
        // The pending count is shown even before load completes, and the search itself then waits
        // for readiness.
        binding.appbar.searchview.showCountPending();
        if (!readingOptionsReady) return;
        // Runs the accent-insensitive search, whose results come back through the WebView find
        // listener set in onCreate.
        AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview);
    }

    /**
     * Requires a live activity, a non-empty path, an available WebView, and the RESUMED state. It
     * is false whenever getSupportFragmentManager().isStateSaved() is true.
     */
    public final boolean isViewerReady() {
        // Each failing condition returns false before the lifecycle check.
        if (isFinishing() || isDestroyed() || !ObjectUtils.isNotEmpty(filePath)
                || binding == null || !WebViewHelper.isAvailable(binding.webView)) return false;
        if (getSupportFragmentManager().isStateSaved()) return false;
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public final boolean isCurrentLoad(int generation, String url) {
        // The WebView's own URL must also match, so navigating the WebView elsewhere invalidates
        // callbacks just like a new generation.
        return generation == loadGeneration && !isFinishing() && !isDestroyed()
                && binding != null && WebViewHelper.isAvailable(binding.webView)
                && documentUrl != null && documentUrl.equals(url)
                && documentUrl.equals(binding.webView.getUrl());
    }

    public final void setReadingControlsEnabled(boolean enabled) {
        readingOptionsReady = enabled;
        // Disabling also resets chromeHidden.
        if (!enabled) chromeHidden = false;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        if (binding == null) return;
        // Only the view menu, convert and print buttons are toggled; share and more stay enabled.
        binding.bottomButtons.viewMenuButton.setEnabled(enabled);
        binding.bottomButtons.convertButton.setEnabled(enabled);
        binding.bottomButtons.printButton.setEnabled(enabled);
        for (View button : new View[]{binding.bottomButtons.viewMenuButton,
                binding.bottomButtons.convertButton, binding.bottomButtons.printButton}) {
            // Disabled buttons are dimmed to 45% opacity instead of being hidden.
            button.setAlpha(enabled ? 1f : 0.45f);
        }
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
        }
    }

    public final void applyReadingStyle(int generation, Runnable afterStyle) {
        // documentUrl is compared with itself, so in effect this checks the generation, a live
        // activity and the WebView's current URL.
        if (!isCurrentLoad(generation, documentUrl)) return;
        // Each call takes a new token; if another style script starts before this one returns,
        // this callback does nothing.
        int token = ++scriptSequence;
        String readingStyleScript = "if(window.pgnSetReadingStyle)window.pgnSetReadingStyle("
                + readingPreferences.getFontSize() + ","
                + String.format(Locale.US, "%.1f", readingPreferences.getLineHeight())
                + ");";
        WebViewHelper.evaluateJavascript(binding.webView, readingStyleScript,
                value -> {
                    // Both the load and the token are checked again, because the script result
                    // arrives asynchronously.
                    if (!isCurrentLoad(generation, documentUrl) || token != scriptSequence) return;
                    if (afterStyle != null) afterStyle.run();
                });
    }

    public final void showConvertDialog() {
        if (!isViewerReady() || !readingOptionsReady) return;
        // An already visible convert dialog is not opened a second time.
        if (convertDialog != null && convertDialog.isShowing()) return;
        // When ads are required, a feature dialog is shown instead of the conversion options.
        if (optionService.needToShowAd()) {
            showConvertFeatureNeedDialog();
            return;
        }
        convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_rtf_arrays,
                new ConvertOptionSelectListener(this, (byte) 13));
    }
}
