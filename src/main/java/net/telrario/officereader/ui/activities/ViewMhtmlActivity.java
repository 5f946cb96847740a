/*
 * Shows a local document in a WebView, with in-page search, a night mode drawn through a color
 * filter, text zoom taken from saved reading preferences, and a footer of file actions. onCreate
 * sets up the views and the WebView. onPermissionAccepted then finds the path from saved state,
 * intent extras, a remote download or a content lookup, and loadDocument starts the page load.
 * loadGeneration, callbackSequence and expectedUrl are shared with isCurrentPage so that callbacks
 * from an earlier load, or from after destroy, are ignored. readingOptionsReady gates the convert
 * and print buttons, the reading display options and the start of a search.
 */
package net.telrario.officereader.ui.activities;

import androidx.webkit.WebViewFeature;
import android.webkit.WebSettings;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewMhtmlBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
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
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.HtmlReadingStyle;
import net.telrario.officereader.utils.ViewerFileUrls;

import unnamed.AppUtils;
import unnamed.CancelSignal3;
import unnamed.ClickHandler;
import unnamed.DensityUtils;
import unnamed.DialogHandle;
import unnamed.DispatchingConsumer;
import unnamed.DispatchingIntConsumer;
import unnamed.FeatureFlags;
import unnamed.FindResultListener;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.RunnableDispatcher2;
import unnamed.ScrollChangeListener;
import unnamed.SearchQueryListener;
import unnamed.SearchQueryTextListener;
import unnamed.StringUtils2;
import unnamed.TimeoutRunnable;
import unnamed.ToastHelper;
import unnamed.WebSettingsCompat;
import unnamed.WebViewHelper;

/**
 * Implements the reading dialog host, so the dialog's font, night-mode and screen-on changes
 * arrive through the three onMarkdown callbacks below, and each is ignored until the display
 * options are usable.
 */
public class ViewMhtmlActivity extends BaseViewerActivity
        implements MarkdownReadingDialogFragment.Host {

    public static final int NONE;

    static {
        NONE = 0;
    }

    public ActivityViewMhtmlBinding binding;
    public Menu optionsMenu;
    public String searchQuery;
    public int searchMatchIndex;
    public MarkdownReadingPreferences readingPreferences;
    /**
     * Bumped by every loadDocument and by onDestroy. A page callback counts only while its
     * captured value still equals this field: a late callback from load 1 is dropped once a reload
     * has made it 2.
     */
    public int loadGeneration;
    /**
     * Source of ids for visual-state requests. loadDocument, onDestroy and each
     * applyVisualStateIfReady bump it, so the id held by any earlier request no longer matches.
     */
    public int callbackSequence;
    /**
     * Mirrors whether the footer's convert and print buttons are enabled; it is also returned as
     * display-options readiness and checked in performSearch before a find is started.
     */
    public boolean readingOptionsReady;
    public boolean pendingLoad;
    public boolean pageLoaded;
    public boolean scrollSuppressed;
    /**
     * URL of the current load, compared with the WebView's actual URL in isCurrentPage. It is null
     * after destroy, so every check fails from then on.
     */
    public String expectedUrl;
    public StableReadingChrome readingChrome;
    public WebViewThumbnailScheduler thumbnailScheduler;
    public DialogHandle activeDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewMhtmlActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setFilePath(savedInstanceState);

        binding = ViewBindingFactory.getActivityViewMhtmlBinding(this);
        readingPreferences = MarkdownReadingPreferences.forMhtml(this);
        // Must come after the binding is created, because it touches the footer buttons; the page
        // starts with those actions disabled.
        setBottomActionsEnabled(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));

        // Find results come back through this listener; performSearch only starts the asynchronous
        // search.
        binding.webView.setFindListener(new FindResultListener(this, (byte) 8));
        binding.appbar.searchview.setOnQueryTextListener(new SearchQueryTextListener((byte) 19, this));
        binding.appbar.searchview.setOnSearchViewListener(new MhtmlSearchViewListener(this));
        super.setWebViewFocusHandler(binding.webView);

        WebViewHelper.configureWebView(binding.webView, null);
        WebViewHelper.applyForceDark(mContext, binding.webView);
        // Lets the WebView open the local file URL that loadDocument builds from filePath.
        binding.webView.getSettings().setAllowFileAccess(true);
        // Removing the "; wv" token makes the page see the user agent of a regular Chrome browser
        // instead of the WebView marker.
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 7, this));
        binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 5));
        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 12));

        // Built after all other listeners are set up; dispatchTouchEvent and toggleSystemUI
        // null-check it because they can run before this point.
        readingChrome = new StableReadingChrome(
                this,
                binding.getRoot(),
                binding.webView,
                binding.appbar.getRoot(),
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 9));
        readingChrome.setNativeViewportInsets(true);
        readingChrome.setExpandNativeViewportWhenHidden(true);

        initAdmob();
        super.askPermission();
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        // Returns false so the base class leaves content insets alone; readingChrome handles them
        // through the native viewport insets switched on just after it is built.
        return false;
    }

    public final void setBottomActionsEnabled(boolean enabled) {
        readingOptionsReady = enabled;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        binding.bottomButtons.convertButton.setEnabled(enabled);
        // Disabled buttons are dimmed to 45% opacity rather than hidden, so the footer layout does
        // not shift while a page loads.
        binding.bottomButtons.convertButton.setAlpha(enabled ? 1f : .45f);
        binding.bottomButtons.printButton.setEnabled(enabled);
        binding.bottomButtons.printButton.setAlpha(enabled ? 1f : .45f);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        // Guard against calls that arrive before the binding exists or after the WebView has been
        // destroyed.
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, visible);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (readingChrome != null) {
            readingChrome.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    public final void applyNightMode(boolean nightMode) {
        // The view background is always the light variant. In night mode the layer paint below
        // filters everything the view draws, so this background is remapped together with the page
        // content.
        int backgroundColor = backgroundColorFor(false);
        binding.webView.setBackgroundColor(backgroundColor);
        if (nightMode) {
            int darkBackgroundColor = backgroundColorFor(true);
            View darkView = binding.webView;
            // Inverts the page so that white becomes the dark background color
            float darkR = (Color.red(darkBackgroundColor) - 255f) / 255f;
            // Worked example: with a dark red channel of 30, darkR is (30 - 255) / 255, about
            // -0.88, so white input (255) gives -225 + 255 = 30 and black input (0) gives 255;
            // black text becomes white.
            float darkG = (Color.green(darkBackgroundColor) - 255f) / 255f;
            float darkB = (Color.blue(darkBackgroundColor) - 255f) / 255f;
            // Row-major 4x5 matrix: each color channel is scaled by its negative factor with 255
            // added, and the fourth row passes alpha through unchanged.
            float[] matrix = new float[] {
                    darkR, 0, 0, 0, 255, 0,
                                darkG, 0, 0, 255, 0, 0,
                    darkB, 0, 255, 0, 0, 0, 1, 0
            };
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
            darkView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // A hardware layer with no paint removes the color filter without changing the layer
            // type.
            binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        binding.webView.invalidate();
    }

    public final int backgroundColorFor(boolean nightMode) {
        // Works on a copy with only the night bits overridden, so the color resource resolves in
        // the requested mode whatever the system mode is, and the activity's own configuration is
        // left untouched.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (nightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(R.color.colorBackground);
    }

    public final void applyTextZoom() {
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        }
    }

    @Override
    public void toggleSystemUI(View... views) {
        // Once readingChrome exists it owns showing and hiding the bars; the base behavior is used
        // only before it is created.
        if (readingChrome != null) {
            readingChrome.toggle();
            return;
        }
        super.toggleSystemUI(views);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // The false argument clears only the in-memory cache and keeps disk cache files.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onDestroy() {
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        // Bumping both counters and clearing expectedUrl makes isCurrentPage fail for any client
        // or visual-state callback still pending.
        loadGeneration++;
        callbackSequence++;
        expectedUrl = null;
        DialogUtils.dismiss(activeDialog);
        activeDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
            thumbnailScheduler = null;
        }
        if (binding != null) {
            // The WebView is torn down before super.onDestroy runs.
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path that is already set, for example one restored in onCreate, is loaded directly and
        // the intent is not read again.
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // The source URI is taken before the extra is read, because it is needed later for the
        // content lookup if no path is found.
        Uri sourceUri = ContentPathFinder.getIntentFileUri(intent);
        // Share intents never supply the path through the extra.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }
        // A view intent with an http or https scheme and no path is downloaded first, and the
        // callback continues from there instead of falling through.
        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(intent.getData(), new ViewerCallback((byte) 10, this));
                return;
            }
        }
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        // Last resort: the content URI and MIME type are resolved to a file asynchronously.
        resolveContentFileAsync(sourceUri, intent.getType(), new RunnableDispatcher2((byte) 7, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_md_html, menu);
        MenuItem viewSourceCodeMenu = menu.findItem(R.id.menu_view_source_code);
        if (viewSourceCodeMenu != null) {
            viewSourceCodeMenu.setVisible(false);
        }

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchMenuItem)) {
            binding.appbar.searchview.setMenuItem(searchMenuItem);

            // Moves the reveal animation's center 40 dp toward the left, away from the search
            // icon's default position.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While search is open, every item, home included, is consumed without any action.
        if (binding.appbar.searchview.searchOpen) {
            return true;
        }

        if (id == android.R.id.home) {
            // As task root, MainActivity is started and this activity is finished.
            if (isTaskRoot()) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.menu_view_source_code) {
            openSourceCode();
            return true;
        }  else if (id == R.id.menu_ad) {
            // A toast is shown both when no ad is ready and when showing it fails, and the event
            // is logged only after the readiness check passes.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this))  {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            // Runs 500 ms after the ad is shown, posted on the WebView, with the item id passed
            // along.
            WebViewHelper.postDelayed(binding.webView, new TimeoutRunnable(this, id, (byte) 19), 500L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem viewSourceCodeMenu = menu.findItem(R.id.menu_view_source_code);
        if (viewSourceCodeMenu != null) {
            viewSourceCodeMenu.setVisible(false);
        }
        MenuItem adMenu = menu.findItem(R.id.menu_ad);
        if (adMenu != null) {
            // The ad item is shown only when the option service asks for ads, each time the menu
            // is prepared.
            adMenu.setVisible(optionService.needToShowAd());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float scrollPercent) {
        if (canUseReadingDisplayOptions()) {
            // Line height is always 1.7; only the font size comes from the dialog.
            readingPreferences.setReadingStyle(fontSize, 1.7F);
            applyTextZoom();
            if (pageLoaded) {
                // Re-runs the visual-state step only after a page has loaded, and that step
                // disables the footer actions again until its callback.
                applyVisualStateIfReady(loadGeneration, binding.webView);
            }
        }
    }

    @Override
    public void onMarkdownNightModeChanged(boolean nightMode) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // Night mode is stored per file, so reopening the same path restores it in loadDocument.
        rememberService.setDarkMode(filePath, nightMode);
        setWebReadingScrollbarNightMode(nightMode);
        applyNightMode(nightMode);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean screenOn) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, screenOn);
        setKeepScreenOn(screenOn);
    }

    public final boolean isInteractable() {
        // Requires a resumed lifecycle and state that is not saved, so executors and dialogs start
        // only while the activity can still show them. The cast assumes getLifecycle returns a
        // LifecycleRegistry.
        return !isFinishing()
                && !isDestroyed()
                && StringUtils2.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistry) getLifecycle()).currentState.isAtLeast(LifecycleState.RESUMED);
    }

    public final void handleMenuAction(int id) {
        if (!isInteractable()) {
            return;
        }
        if(id == R.id.menu_view_source_code) {
            openSourceCode();

        } else if (id == R.id.menu_add_starred) {
            FavoritesService favoritesService = new FavoritesService();
            // Chooses remove or add from the current favorite state, so a second tap undoes the
            // first.
            boolean isFavorite = favoritesService.isFavoriteFile(filePath);
            if (isFavorite) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (id == R.id.menu_create_shortcut) {
            // Only offered while the app process is in the foreground
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && AppUtils.currentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }

        } else if (id == R.id.menu_save_via_google_drive) {
            // Shares the file aimed at the Google Drive app's package.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();

        } else if (id == R.id.menu_delete) {
            // Cached copies can be deleted only when the stored-copy policy allows it, the same
            // rule that updateMenuItems uses to enable the item.
            if (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                DocItem docItem = DocItem.newInstance(filePath);
                new DeleteItemExecutor(mContext, docItem, updateListenerImpl).execute();
            }

        } else if (id == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl).execute();
        }
    }

    public final boolean isCurrentPage(int generation, WebView view) {
        // Every condition must hold. Matching expectedUrl against the WebView's current URL also
        // rejects callbacks after the page has navigated away from the loaded file.
        return !isFinishing()
                && !isDestroyed()
                && binding != null
                && view == binding.webView
                && WebViewHelper.isAlive(view)
                && generation == loadGeneration
                && expectedUrl != null
                && expectedUrl.equals(view.getUrl());
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // These enable rules mirror the checks in handleMenuAction and must be kept in step with
        // them. The shortcut action there also requires the process to be in the foreground.
        boolean moveFileToPrivate = ContentPathFinder.isCachedFile(this, filePath);
        FavoritesService favoritesService = new FavoritesService();
        boolean isFavorite = favoritesService.isFavoriteFile(filePath);

        for (MenuItem menuItem : menuItems) {
            int id = menuItem.getItemId();
            if (id == R.id.menu_add_starred) {
                menuItem.setTitle(isFavorite ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isFavorite ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (id == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!moveFileToPrivate);
            }
            if (id == R.id.menu_delete) {
                menuItem.setEnabled(!moveFileToPrivate || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }


    public final void loadDocument() {
        // The generation is captured before anything else, so the client created below carries
        // this load's value.
        final int generation = ++loadGeneration;
        // Invalidates any visual-state request posted for the previous page.
        callbackSequence++;
        pendingLoad = false;
        pageLoaded = false;
        scrollSuppressed = false;
        // Set before the client and the load, because isCurrentPage compares against it.
        expectedUrl = ViewerFileUrls.fileUrl(filePath);
        setBottomActionsEnabled(false);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // The tablet footer and its listeners are registered again on every load.
        registerTabletFooterAction(
                binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_eml_more,
                new DispatchingConsumer((byte) 25, this),
                new CancelSignal3((byte) 28, this),
                new DispatchingIntConsumer((byte) 18, this));
        // Every button gets the same listener class, told apart by its own tag.
        binding.bottomButtons.viewMenuButton.setOnClickListener(new MhtmlMenuClickListener(this, (byte) 1));
        binding.bottomButtons.shareButton.setOnClickListener(new MhtmlMenuClickListener(this, (byte) 2));
        binding.bottomButtons.convertButton.setOnClickListener(new MhtmlMenuClickListener(this, (byte) 3));
        binding.bottomButtons.printButton.setOnClickListener(new MhtmlMenuClickListener(this, (byte) 0));
        binding.bottomButtons.moreButton.setOnClickListener(new ClickHandler((byte) 7, this));

        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        applyTextZoom();
        // The WebView's own darkening is switched off so that applyNightMode's color filter is the
        // only darkening and the page is not darkened twice.
        if (FeatureFlags.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), false);
        }
        if (FeatureFlags.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }
        applyNightMode(rememberService.isDarkMode(filePath));
        // Search state from the previous page is cleared, because its matches belong to the old
        // content.
        searchQuery = null;
        searchMatchIndex = 0;
        binding.appbar.searchview.setQuery("", false);
        binding.webView.clearMatches();
        binding.appbar.searchview.clearSearchStatus();
        // The client receives this load's generation and is installed before loadUrl, so it sees
        // the whole load.
        WebViewHelper.setClient(binding.webView, new DocumentWebViewClient(this, generation));
        WebViewHelper.loadUrl(binding.webView, expectedUrl);
        // The file is recorded as recent as soon as the load starts, not when it finishes.
        new AddRecentItemExecutor(this, filePath).execute();
    }

    public final void applyVisualStateIfReady(int generation, WebView view) {
        // Returns nothing when the page is stale or not yet loaded, or while scrolling is
        // suppressed.
        if (!isCurrentPage(generation, view) || !pageLoaded || scrollSuppressed) {
            return;
        }
        // Actions stay disabled from here until the posted callback runs.
        setBottomActionsEnabled(false);
        int callbackId = ++callbackSequence;
        // Geometry is refreshed before posting, so the visual state reflects the current chrome
        // layout.
        readingChrome.refreshGeometry();
        // The callback receives the generation and this id; any later request, reload or destroy
        // bumps callbackSequence, so this id stops matching the field.
        view.postVisualStateCallback(callbackId, new VisualStateReadyCallback(this, view, generation, callbackId));
    }


    public final void openSourceCode() {
        if (!isInteractable()) {
            return;
        }
        Intent intent = new Intent(this, ViewCodeActivity.class);
        intent.putExtra("filePath", filePath);
        // The same path is passed under both extras, and clear-top reuses an existing code view
        // activity already in the task.
        intent.putExtra("dbFilePath", filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void performSearch() {
        if (isFinishing() || isDestroyed() || binding == null) {
            return;
        }
        if (!WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        // The query is read from the edit text each time, and the match index always restarts at
        // 0.
        searchQuery = binding.appbar.searchview.getSearchEditText().getText().toString();
        searchMatchIndex = 0;
        boolean emptyQuery = StringUtils2.isEmpty(searchQuery);
        if (emptyQuery) {
            binding.webView.clearMatches();
            binding.appbar.searchview.clearSearchStatus();
            return;
        }
        binding.appbar.searchview.showSearchStatus();
        // Before the page is ready, the search status is shown but no find is started; the query
        // is still kept in searchQuery.
        if (readingOptionsReady) {
            binding.webView.findAllAsync(searchQuery);
        }
    }

}
