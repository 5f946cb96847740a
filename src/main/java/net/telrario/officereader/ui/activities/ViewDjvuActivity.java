/*
 * Shows a DjVu document in a WebView that loads a packaged HTML viewer page, and connects that
 * page to native toolbar, search, selection, read-aloud, page-jump and night-mode controls.
 * Loading starts in onPermissionAccepted, which resolves a file path and calls loadDocument.
 * loadDocument raises loadToken and registers a JSBridge bound to the new token, and later
 * callbacks and script results are checked against the current token through isCurrentLoad, so
 * work from an older load or a destroyed activity is dropped. The page reports progress, page
 * changes, selections and search results through JSBridge, which hands each report to the main
 * thread. Native code drives the page by evaluating scripts, mostly through runViewerCommand.
 * viewerReady, set through updateControlsEnabled, gates menus, buttons, selection and saving of
 * the reading page.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewDjvuBinding;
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
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.impl.DjvuSearchController;
import net.telrario.officereader.ui.activities.impl.DjvuSelectionController;
import net.telrario.officereader.ui.activities.impl.OfficePageJumpDialog;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.ViewerFileUrls;

import unnamed.AppUtils;
import unnamed.BackPressCallback;
import unnamed.BitmapDecoder;
import unnamed.BridgeRunnable;
import unnamed.ChromeCallback;
import unnamed.DensityUtils;
import unnamed.Dialog2;
import unnamed.DialogHandle;
import unnamed.DispatchingIntConsumer;
import unnamed.DjvuActionListener;
import unnamed.GestureRunnable;
import unnamed.MultiTypeCallback;
import unnamed.PageJumpListener;
import unnamed.ReadAloudListener;
import unnamed.RunnableDispatcher2;
import unnamed.ScrollChangeListener;
import unnamed.SearchResultRunnable;
import unnamed.SelectionRunnable;
import unnamed.StringUtils2;
import unnamed.StyledText;
import unnamed.TaggedValueHolder;
import unnamed.TaskRunnable;
import unnamed.ToastHelper;
import unnamed.ViewerRunnable;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebResourceRequest;
import unnamed.WebViewHelper;
import androidx.webkit.WebViewFeature;
import androidx.webkit.WebSettingsCompat;
import unnamed.LifecycleState;

public class ViewDjvuActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {

    /**
     * Bundle key for the reading page number that is restored across recreation; despite the key's
     * wording, the value is a page number, not a pixel offset.
     */
    private static final String SAVED_SCROLL_Y = "djvu_scroll_y";
    public static final int INITIAL_PAGE = 0;

    /**
     * Page to restore for the current load; -1 means none is known yet. It is filled from the
     * saved state in onCreate, or else from rememberService in loadDocument. Any value above 0
     * makes maybeRestoreReading wait until the scroll restore is reported.
     */
    public int savedScrollY = -1;
    // The WebView's last vertical offset once the viewer is ready (the scroll listener's record).
    public int lastScrollY;
    // Selection handle images served to the page in place of its bundled ones; null serves the bundled ones.
    public unnamed.TextSelectHandles selectionHandles;
    /**
     * Page that onPause writes to rememberService and onSaveInstanceState writes to the Bundle
     * once the viewer is ready; it starts at the restored page.
     */
    public int readingPage = INITIAL_PAGE;

    /**
     * True only between a finished restore and the next load or destroy; updateControlsEnabled is
     * the usual way it changes.
     */
    public boolean viewerReady = false;
    /**
     * Tracks onResume and onPause, so that selection is only enabled while the activity is in the
     * foreground.
     */
    public boolean djvuResumed = false;
    /**
     * Volatile because JSBridge methods read it on the WebView's JavaScript thread, not on the
     * main thread.
     */
    public volatile boolean destroyed = false;

    /**
     * Raised by each loadDocument and by onDestroy. A JSBridge or callback holding an older value
     * fails isCurrentLoad and does nothing. Volatile for the same cross-thread reads as destroyed.
     */
    public volatile int loadToken = 0;

    /**
     * Page count and current page as last reported by the viewer page; both are reset to
     * INITIAL_PAGE at each load and feed the page-number menu label.
     */
    public int pageCount = 0;
    public int currentPage = 0;
    /**
     * Restore flags for one load: restoreStarted keeps maybeRestoreReading from running twice, and
     * scrollRestored and documentReady are the conditions it waits for.
     */
    public boolean restoreStarted = false;
    public boolean scrollRestored = false;
    public boolean documentReady = false;
    public boolean searchActive;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewDjvuActivity.class);
    }

    public ActivityViewDjvuBinding binding;
    public DjvuSearchController searchController;
    public Dialog2 pageJumpDialog;
    public Menu mOptionsMenu;
    public MenuItem pageNumberItem;
    public StableReadingChrome readingChrome;
    public ReadingScrollHandle djvuScrollHandle;
    /**
     * Top and bottom content insets from readingChrome (X holds the top, Y the bottom), passed on
     * to the page by applyChromeSpacing.
     */
    public int chromeOffsetX;
    public int chromeOffsetY;

    /**
     * Main-thread handler for bridge callbacks; onDestroy removes all of its pending posts.
     */
    public final Handler djvuHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread that writes the first-page thumbnail off the main thread. Once it is shut down
     * in onDestroy, onFirstPageThumbnail stops submitting work.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set once a thumbnail has been handed to backgroundExecutor, so that only one write is queued
     * per activity instance; it is cleared again if the executor rejects the task.
     */
    public final AtomicBoolean thumbnailRequested = new AtomicBoolean(false);
    public DialogHandle convertDialog;
    public DjvuSelectionController selectionController;
    /**
     * Marks a selection that is under way before the controller reports it. It is cleared whenever
     * selection is disabled, on pause and on every new load.
     */
    public boolean selectionPending;
    public SelectionReadAloudController readAloudController;
    public android.content.res.Resources resourceHelper;

    /**
     * Adjusts the overflow items before they are shown. The star item switches between add and
     * remove by the current favorite state. Shortcuts are disabled for cached copies. Delete stays
     * enabled for a cached copy only when AppStoredCopyPolicy allows it.
     */
    public final void updateMenuItems(List menus) {
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
        Iterator<MenuItem> menuIterator = menus.iterator();
        while (menuIterator.hasNext()) {
            MenuItem menuItem = menuIterator.next();
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_add_starred) {
                menuItem.setTitle(isFavoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }

            if (itemId == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!isCachedFile);
            }

            if (itemId == R.id.menu_delete) {
                menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent restores filePath from the saved state. When a path comes back,
        // onPermissionAccepted loads it directly without reading the intent again.
        super.setFilePath(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_SCROLL_Y)) {
            // A negative stored value is raised to INITIAL_PAGE. Copying it into savedScrollY
            // makes loadDocument skip the page remembered by rememberService, so the recreated
            // activity returns to where it was.
            readingPage = Math.max(INITIAL_PAGE, savedInstanceState.getInt(SAVED_SCROLL_Y));
            savedScrollY = readingPage;
        }

        binding = ViewBindingFactory.getActivityViewDjvuBinding(this);
        try {
            resourceHelper = getResources();
        } catch (Exception e) {
            // the helper is optional; the viewer works without it
        }
        readAloudController = new SelectionReadAloudController(this, new ReadAloudListener(this));
        selectionController = new DjvuSelectionController(this::runViewerCommand, new DjvuSelectionListener(this));
        // Puts the read-aloud button into its idle look before any speech state arrives.
        updateReadAloudState(SelectionReadAloudController.State.IDLE);
        binding.btnCopy.setOnClickListener(new DjvuActionListener(this, (byte) 2));
        binding.btnSelectPage.setOnClickListener(new DjvuActionListener(this, (byte) 3));
        binding.btnTranslate.setOnClickListener(new DjvuActionListener(this, (byte) 4));
        binding.btnReadAloud.setOnClickListener(new DjvuActionListener(this, (byte) 5));
        binding.btnWebSearch.setOnClickListener(new DjvuActionListener(this, (byte) 6));
        binding.btnDismissSelection.setOnClickListener(new DjvuActionListener(this, (byte) 7));
        djvuScrollHandle = new ReadingScrollHandle(binding.webView, new MultiTypeCallback((byte) 8, this));
        registerReadingDisplayOptions(7);
        // Controls start disabled and are enabled only once the viewer page finishes its restore.
        updateControlsEnabled(false);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        searchController = new DjvuSearchController(this::runViewerCommand, new DjvuSearchController.Listener() {
            @Override
            public void count(String text) {
                binding.appbar.searchview.setSearchCount(text);
            }

            @Override
            public void noText() {
                binding.appbar.searchview.setSearchCount("");
            }

            @Override
            public void noResults() {
                binding.appbar.searchview.setSearchCount("");
                ToastHelper.show(ViewDjvuActivity.this, R.string.msg_no_result_found);
            }

            @Override
            public void limitedResults() {
                ToastHelper.show(ViewDjvuActivity.this, R.string.xdw_search_limited);
            }
        });
        // Caps search queries at 512 characters before they are passed into a viewer script.
        binding.appbar.searchview.getSearchEditText().setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(512)});
        binding.appbar.searchview.setOnQueryTextListener(new unnamed.ViewerQueryListener(this));
        binding.appbar.searchview.setOnSearchViewListener(new DjvuSearchListener(this));

        super.setWebViewFocusHandler(binding.webView);

        WebViewHelper.configureWebView(binding.webView, null);
        WebViewHelper.allowLocalFileAccess(binding.webView);
        WebViewHelper.applyForceDark(mContext, binding.webView);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setAllowFileAccess(true);
        // Removes the "; wv" token from the default user agent, so the page sees the same string
        // as a browser on the same system.
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        binding.webView.setPadding(0, 0, 0, 0);
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener(this, (byte) 0));
        // The back press goes through BackPressCallback, registered with this activity as its
        // lifecycle owner so it is dropped on destroy.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 16, this));
        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView, binding.appbar.getRoot(), binding.bottomButtons.getRoot(), new ChromeCallback(this, (byte) 0));
        readingChrome.setContentSpacingListener((top, bottom) -> {
            // The chrome's insets reach the page and the scroll handle.
            chromeOffsetX = top;
            chromeOffsetY = bottom;
            djvuScrollHandle.setTrackInsets(top, bottom);
            applyChromeSpacing(loadToken, null);
        });

        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            WebViewHelper.setClient(binding.webView, new WebViewClient() {
                // The viewer page stays in place; only its own asset files load.
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                    // Returning true cancels the navigation, so a tapped http or https link inside
                    // the page does not replace the viewer; file URLs load as usual.
                    return !"file".equals(request.getUrl().getScheme());
                }
            });
            binding.webView.setOnTouchListener(new DjvuTouchListener(this, binding.webView));
        }

        initAdmob();
        super.askPermission();
    }

    public final void showConvertDialog() {
        // The dialog needs a resumed, non-saved state and a ready viewer; otherwise the request is
        // ignored.
        if (!isUiAlive() || !viewerReady) {
            return;
        }
        // A second tap while the dialog is showing does nothing. When an ad is needed, the feature
        // dialog is shown in place of the convert dialog.
        if (convertDialog == null || !convertDialog.isShowing()) {
            if (optionService.needToShowAd()) {
                super.showConvertFeatureNeedDialog();
            } else {
                convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_fb2_arrays, new ConvertOptionSelectListener(this, (byte) 2));
            }
        }
    }

    public final void updatePageNumberMenu() {
        if (pageNumberItem == null) {
            return;
        }
        // The item is visible only when the viewer is ready and page numbers are turned on for
        // this file. It can be tapped only when there is more than one page to jump to.
        pageNumberItem.setVisible(viewerReady && rememberService.isShowPageNumber(filePath));
        pageNumberItem.setEnabled(viewerReady && pageCount > 1);
        // The label is built from currentPage and pageCount, for example page 3 of 12; the same
        // label is wrapped for the accessibility description.
        String pageLabel = getString(R.string.pdf_page_indicator_format, currentPage, pageCount);
        String description = getString(R.string.properties_page_position, pageLabel);
        pageNumberItem.setTitle(StyledText.buildAppearance(this, pageLabel, getColor(R.color.colorMenuItemIcon)));
        pageNumberItem.setContentDescription(description);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        // Display options also require a live WebView, because applying them evaluates scripts in
        // it.
        return viewerReady && !destroyed && binding != null && WebViewHelper.isAlive(binding.webView);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (djvuScrollHandle != null) {
            // The scroll handle stays disabled until the viewer is ready, even when the user has
            // turned the scrollbar on.
            djvuScrollHandle.setEnabled(visible && viewerReady);
        }
    }

    @Override
    public void applyReadingPageNumberVisibility(boolean visible) {
        updatePageNumberMenu();
    }

    public final void updateSelectionEnabled() {
        if (selectionController == null || binding == null) {
            return;
        }
        // Selection is allowed only while resumed, ready and not searching. Turning it off also
        // drops a pending selection, so no half-started selection survives a pause or the opening
        // of search.
        boolean enabled = djvuResumed && viewerReady && !binding.appbar.searchview.searchShown;
        if (!enabled) {
            selectionPending = false;
        }
        selectionController.setEnabled(enabled);
    }

    public final void updateReadAloudState(SelectionReadAloudController.State state) {
        boolean preparing = state == SelectionReadAloudController.State.PREPARING;
        boolean speaking = state == SelectionReadAloudController.State.SPEAKING;
        boolean active = preparing || speaking;
        // PREPARING and SPEAKING both count as active and show a stop icon. The label says cancel
        // while preparing, stop while speaking, and read aloud otherwise.
        binding.btnReadAloud.setImageResource(active ? R.drawable.ic_stop_reading_24dp : R.drawable.ic_text_to_speech_line_24dp);
        binding.btnReadAloud.setActivated(active);
        int label = preparing ? R.string.lbl_cancel_reading : speaking ? R.string.lbl_stop_reading : R.string.lbl_read_aloud;
        binding.btnReadAloud.setContentDescription(getString(label));
        binding.btnReadAloud.setTooltipText(getString(label));
        if (!active) {
            binding.selectionSpeechStatus.setVisibility(View.GONE);
            return;
        }
        binding.selectionSpeechStatusIcon.setImageResource(preparing ? R.drawable.ic_text_to_speech_line_24dp : R.drawable.ic_read_aloud_24dp);
        binding.selectionSpeechStatusText.setText(preparing ? R.string.read_aloud_preparing_hint : R.string.read_aloud_speaking_hint);
        // The speech status strip appears only next to a visible selection toolbar; when nothing
        // is active it is always hidden.
        binding.selectionSpeechStatus.setVisibility(binding.selectionToolbar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    public final void updateControlsEnabled(boolean enabled) {
        // The single place where readiness is switched on. It also refreshes selection, display
        // options, buttons, the search item and the page label.
        viewerReady = enabled;
        updateSelectionEnabled();
        // The selection controller learns the page count only after a load has reported a positive
        // count.
        if (enabled && pageCount > 0 && selectionController != null) {
            selectionController.ready(pageCount);
        }
        // Losing readiness closes any open page-jump dialog, so its callback cannot act on a
        // document that is reloading.
        if (!enabled) {
            DialogUtils.dismiss(pageJumpDialog);
            pageJumpDialog = null;
        }
        refreshReadingDisplayOptions();
        if (binding == null) {
            return;
        }
        binding.bottomButtons.viewMenuButton.setEnabled(enabled);
        binding.bottomButtons.convertButton.setEnabled(enabled);
        binding.bottomButtons.printButton.setEnabled(enabled);
        LinearLayout[] actionButtons = new LinearLayout[] {
            binding.bottomButtons.viewMenuButton,
            binding.bottomButtons.convertButton,
            binding.bottomButtons.printButton
        };
        for (LinearLayout actionButton : actionButtons) {
            // Disabled buttons are dimmed to 45 percent opacity in addition to being disabled.
            actionButton.setAlpha(enabled ? 1f : 0.45f);
        }
        if (mOptionsMenu != null && mOptionsMenu.findItem(R.id.menu_search) != null) {
            mOptionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
        }
        updatePageNumberMenu();
    }

    public final boolean isUiAlive() {
        // UI actions need an unfinished activity, a file path, a fragment manager whose state is
        // not yet saved (dialogs would fail otherwise), and at least the RESUMED state.
        return !isFinishing()
            && !isDestroyed()
            && StringUtils2.isNotEmpty(filePath)
            && !getSupportFragmentManager().isStateSaved()
            && LifecycleState.of(getLifecycle().getCurrentState()).isAtLeast(LifecycleState.RESUMED);
    }

    public final boolean isCurrentLoad(int token) {
        // True only for the newest load on a live activity and WebView; a token captured before a
        // reload or destroy fails the equality check.
        return !destroyed && token == loadToken && !isFinishing() && !isDestroyed() && binding != null && WebViewHelper.isAlive(binding.webView);
    }

    public final boolean hasActiveSelection() {
        // A selection counts as active either while it is pending from the page or once the
        // controller holds one.
        return selectionPending || (selectionController != null && selectionController.hasSelection());
    }

    @Override
    public void onMarkdownReadingStyleChanged(int styleId, float textScale) {
    }

    @Override
    public void onMarkdownNightModeChanged(boolean isNightMode) {
        // Night mode is stored per file and applied at once, but only while the UI is alive and
        // display options can be used.
        if (!isUiAlive() || !canUseReadingDisplayOptions()) {
            return;
        }
        rememberService.setDarkMode(filePath, isNightMode);
        applyNightMode(isNightMode);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean isScreenAlwaysOn) {
        // The keep-screen-on choice is stored per file and applied to the window at once.
        if (!isUiAlive() || !canUseReadingDisplayOptions()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, isScreenAlwaysOn);
        setKeepScreenOn(isScreenAlwaysOn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_djvu, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Moves the search reveal animation's origin 40dp to the left of the default centre
            // taken from the menu item.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        mOptionsMenu = menu;
        pageNumberItem = menu.findItem(R.id.menu_page_number);
        updatePageNumberMenu();

        // The menu can be created before or after the viewer becomes ready, so the enabled state
        // is applied again here to the new items.
        updateControlsEnabled(viewerReady);
        MenuItem openInCloudViewer = mOptionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (openInCloudViewer != null) {
            // The cloud viewer item is shown only when optionService reports support for that
            // feature.
            openInCloudViewer.setVisible(optionService.isSupportCloudViewerFeature());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuAd = menu.findItem(R.id.menu_ad);
        if (menuAd != null) {
            // The ad item is shown only when optionService says an ad is due; this runs each time
            // the menu is prepared.
            menuAd.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // While search is open, every menu item is consumed; the home button only closes search.
        if (binding.appbar.searchview.searchShown) {
            if (id == android.R.id.home) {
                binding.appbar.searchview.close(true);
            }
            return true;
        }
        if (id == android.R.id.home) {
            // When this activity is the root of its task, MainActivity is started before
            // finishing, so the task does not end when the viewer closes.
            if (super.isTaskRoot()) {
                Intent launchIntent = new Intent(ViewDjvuActivity.this, MainActivity.class);
                startActivity(launchIntent);
                finish();
                return true;
            }
            finish();
            return true;
        }
        if (id == R.id.menu_page_number) {
            if (isUiAlive() && viewerReady && pageCount > 1) {
                if (pageJumpDialog == null || !pageJumpDialog.isShowing()) {
                    // The load token is captured, so a page chosen after a reload or destroy fails
                    // isCurrentLoad and is ignored.
                    int token = loadToken;
                    // Clears any selection and the WebView's focus before the dialog takes over.
                    selectionController.clear();
                    binding.webView.clearFocus();
                    pageJumpDialog = OfficePageJumpDialog.show(this, currentPage, new PageJumpListener(this, token), page -> {
                        // The dialog's page is 1-based; the viewer page is asked to show it.
                        if (isCurrentLoad(token)) runViewerCommand("goToPage(" + page + ")");
                    });
                }
            }
            return true;
        }
        if (id == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }
        if (id == R.id.menu_ad) {
            // The interstitial is shown only when it is loaded; in both failure paths the same
            // not-loaded toast appears.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            boolean success = AdmobHelper.showInterstitialAd(ViewDjvuActivity.this);
            if (!success) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            // After a shown ad, a follow-up runnable is posted on the WebView with a 500 ms delay.
            WebViewHelper.postDelayed(binding.webView, new ViewerRunnable(this, id, (byte) 1), 500L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void handleMenuAction(final int id) {
        // Menu actions from the footer and the overflow menu are ignored unless the UI is alive.
        if (!isUiAlive()) {
            return;
        }
        if (id == R.id.menu_add_starred) {
            // The favorite state is read again at tap time, so the action matches the current
            // state even if the menu was built earlier.
            boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
            if (isFavoriteFile) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (id == R.id.menu_create_shortcut) {
            // A shortcut is created only for a file that is not a cached copy, and only while the
            // process is in the foreground.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && AppUtils.currentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (id == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (id == R.id.menu_delete) {
            // The same rule as the delete item in updateMenuItems is checked again here before
            // deleting.
            if (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (id == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        djvuResumed = true;
        // Resuming may enable selection again if the viewer is ready and search is closed.
        updateSelectionEnabled();
    }

    @Override
    public void onPause() {
        // Pausing ends any speech and disables selection and the scroll handle;
        // updateSelectionEnabled restores selection on resume.
        djvuResumed = false;
        selectionPending = false;
        if (readAloudController != null) {
            readAloudController.stop();
        }
        if (selectionController != null) {
            selectionController.setEnabled(false);
        }
        if (djvuScrollHandle != null) {
            djvuScrollHandle.setEnabled(false);
        }
        super.onPause();
        // The page is saved only once a restore has finished; an unfinished load could otherwise
        // overwrite the remembered page with its starting value.
        if (filePath != null && viewerReady) {
            rememberService.setReadingDocPageNumber(filePath, readingPage);
        }
    }

    @Override
    public void onStop() {
        // Speech is stopped again here, for the case where stop arrives without going through this
        // pause path.
        if (readAloudController != null) {
            readAloudController.stop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the viewer is ready, the pending page is kept. Nothing is saved while savedScrollY
        // is -1, because no page has been set.
        if (viewerReady || savedScrollY >= 0) {
            outState.putInt(SAVED_SCROLL_Y, viewerReady ? readingPage : savedScrollY);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Marking the activity destroyed and raising the token first makes every pending bridge
        // callback and script result fail isCurrentLoad during the teardown below.
        destroyed = true;
        viewerReady = false;
        loadToken++;
        if (readAloudController != null) {
            readAloudController.shutdown();
        }
        if (selectionController != null) {
            selectionController.close();
        }
        resourceHelper = null;
        if (searchController != null) {
            searchController.close();
        }
        // Drops selection, gesture and search posts still queued from the bridge.
        djvuHandler.removeCallbacksAndMessages(null);
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        if (djvuScrollHandle != null) {
            djvuScrollHandle.dispose();
        }
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        DialogUtils.dismiss(pageJumpDialog);
        pageJumpDialog = null;
        // After shutdown, onFirstPageThumbnail sees isShutdown and stops queuing writes; any task
        // already running is left to finish.
        backgroundExecutor.shutdown();
        if (createWebViewThumbnailTask != null) {
            createWebViewThumbnailTask.clearPendingTask();
        }
        if (binding != null) {
            HwpExportPreparation.setEnabled(binding.webView, false);
            if (WebViewHelper.isAlive(binding.webView)) {
                // The page's dispose runs while the WebView is still alive and before the bridge
                // is removed, so the page can release its own data first.
                WebViewHelper.evaluateJavascript(binding.webView, "window.DjvuViewer && window.DjvuViewer.dispose()", null);
                binding.webView.removeJavascriptInterface("Android");
            }
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // Asks the viewer page to trim its memory, then clears the WebView's cache, history
            // and form data, keeping files on disk.
            WebViewHelper.evaluateJavascript(binding.webView, "window.DjvuViewer && window.DjvuViewer.trimMemory()", null);
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path restored from saved state or already set skips the intent and loads right away.
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = ContentPathFinder.getIntentFileUri(intent);
        // Shared items (ACTION_SEND) never take the filePath extra; they are resolved from the
        // intent Uri below.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }
        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            Uri itemURI = intent.getData();
            // An http or https VIEW intent with no local path is downloaded first, and loading
            // continues through the callback.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(itemURI, new ViewerCallback((byte) 2, this));
                return;
            }
        }
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
        } else {
            // Without a path, the content Uri is resolved to a file off the main thread, and the
            // dispatcher continues from there.
            resolveContentFileAsync(uri, intent.getType(), new RunnableDispatcher2((byte) 4, this));
        }
    }

    public final void loadDocument() {
        // Everything that describes the previous document is reset before the new page loads:
        // selection, readiness, restore flags, counts and the page label.
        selectionPending = false;
        selectionController.resetDocument();
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_epub_more, this::updateMenuItems, new ChromeCallback(this, (byte) 1), new DispatchingIntConsumer((byte) 9, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new DjvuClickListener(this, (byte) 2));
        binding.bottomButtons.shareButton.setOnClickListener(new DjvuClickListener(this, (byte) 0));
        binding.bottomButtons.convertButton.setOnClickListener(new DjvuActionListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new DjvuClickListener(this, (byte) 1));
        binding.bottomButtons.moreButton.setOnClickListener(new DjvuActionListener(this, (byte) 1));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        updateControlsEnabled(false);
        restoreStarted = false;
        scrollRestored = false;
        documentReady = false;
        HwpExportPreparation.release(binding.webView);
        HwpExportPreparation.setEnabled(binding.webView, true);
        // The new token is taken before the bridge is registered, so callbacks from the page
        // loaded by the earlier bridge fail isCurrentLoad.
        int token = ++loadToken;
        // A page restored from the saved state wins over the remembered one. Otherwise the
        // remembered page is used, raised to INITIAL_PAGE if negative.
        if (savedScrollY < 0) {
            savedScrollY = Math.max(INITIAL_PAGE, rememberService.getReadingDocPageNumber(filePath));
        }
        readingPage = savedScrollY;
        pageCount = INITIAL_PAGE;
        currentPage = INITIAL_PAGE;
        updatePageNumberMenu();
        // The WebView's own darkening is switched off, because applyNightMode darkens the content
        // with its own color filter and both together would change the colors twice.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }
        applyNightMode(rememberService.isDarkMode(filePath));
        showLoadingView(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        binding.webView.getSettings().setOffscreenPreRaster(false);
        // The bridge is registered under the name "Android" before the URL loads, so the page can
        // call it as soon as its scripts run.
        binding.webView.addJavascriptInterface(new JSBridge(token), "Android");
        // The packaged viewer page is opened with the document's path in its URL.
        WebViewHelper.loadUrl(binding.webView, ViewerFileUrls.packagedViewerUrl("djvu_viewer/index.html", filePath));
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            try {
                new AddRecentItemExecutor(this, filePath).execute();
            } catch (Exception ignore) {
                // adding to the recent list is best effort
            }
        }
    }

    public final void applyNightMode(boolean isNightMode) {
        // Night mode sets the scroll handle, the WebView background, a CSS variable, the page's
        // selection colors and a hardware layer filter; day mode undoes each of them.
        djvuScrollHandle.setNightMode(isNightMode);
        if (isNightMode) {
            Configuration nightConfiguration = new Configuration(getResources().getConfiguration());
            // A copy of the configuration with the night bit forced on lets the night page color
            // resolve even when the system is in day mode.
            nightConfiguration.uiMode = (nightConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
            int nightPage = createConfigurationContext(nightConfiguration).getColor(R.color.colorViewerNightPage);
            int pageBackground = getPageBackgroundColor(true);
            // color that the inverting filter below turns into the night page background
            int canvasInput = Color.rgb(
                Math.round((255 - Color.red(pageBackground)) * 255f / (255 - Color.red(nightPage))),
                Math.round((255 - Color.green(pageBackground)) * 255f / (255 - Color.green(nightPage))),
                Math.round((255 - Color.blue(pageBackground)) * 255f / (255 - Color.blue(nightPage))));
            // The background goes through the same layer filter as the page content. With a night
            // page color of 40 in each channel and a background of 40, the input is 255 * 215 /
            // 215 = 255, and the filter turns that white back into 40.
            binding.webView.setBackgroundColor(canvasInput);
            // Only the RGB part is sent to the page as a six-digit hex color; the mask drops
            // alpha.
            String canvasInputColor = String.format(Locale.ROOT, "#%06X", 0xFFFFFF & canvasInput);
            WebViewHelper.evaluateJavascript(binding.webView, "document.documentElement.style.setProperty('--djvu-canvas-input','" + canvasInputColor + "');", null);
            WebViewHelper.evaluateJavascript(binding.webView, "window.DjvuSelection&&window.DjvuSelection.setNightMode(" + Color.red(nightPage) + "," + Color.green(nightPage) + "," + Color.blue(nightPage) + ")", null);
            // For each channel the matrix computes 255 - c * (255 - n) / 255, where n is the night
            // page channel. White (c = 255) becomes n and black (c = 0) becomes 255, so the page
            // is inverted onto the night page color.
            float[] nightMatrix = new float[]{
                (Color.red(nightPage) - 255) / 255f, 0, 0, 0, 255,
                0, (Color.green(nightPage) - 255) / 255f, 0, 0, 255,
                0, 0, (Color.blue(nightPage) - 255) / 255f, 0, 255,
                0, 0, 0, 1, 0
            };
            Paint nightPaint = new Paint();
            nightPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(nightMatrix)));
            // A hardware layer with this paint applies the matrix to everything the WebView draws.
            binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, nightPaint);
        } else {
            binding.webView.setBackgroundColor(getPageBackgroundColor(false));
            WebViewHelper.evaluateJavascript(binding.webView, "document.documentElement.style.removeProperty('--djvu-canvas-input');", null);
            WebViewHelper.evaluateJavascript(binding.webView, "window.DjvuSelection&&window.DjvuSelection.setNightMode()", null);
            // Removing the layer takes the filter off again; the page's variable and selection
            // colors are reset by the scripts above.
            binding.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Forces a redraw, so the new filter or background shows at once.
        binding.webView.invalidate();
    }

    public final int getPageBackgroundColor(boolean isNightMode) {
        // Resolves colorBackground for the requested mode, whatever the current system mode is.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
            | (isNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(R.color.colorBackground);
    }

    public final void applyChromeSpacing(int token, ViewerRunnable callback) {
        if (!isCurrentLoad(token)) {
            return;
        }
        // Negative insets are raised to 0, and the width to at least 1. With a top of 56, a bottom
        // of 48, a width of 1080 and a density of 2.75 the call is
        // setChromeSpacing(56,48,1080,2.75).
        String script = "window.DjvuViewer&&window.DjvuViewer.setChromeSpacing(" + Math.max(0, chromeOffsetX) + ","
            + Math.max(0, chromeOffsetY) + "," + Math.max(1, binding.webView.getWidth()) + ","
            + getResources().getDisplayMetrics().density + ")";
        WebViewHelper.evaluateJavascript(binding.webView, script, value -> {
            // The follow-up runs only if the same load is still current when the script returns.
            if (isCurrentLoad(token) && callback != null) callback.run();
        });
    }

    public final void maybeRestoreReading(int token) {
        // Restore waits for the document to be ready and, when a page above 0 is pending, for the
        // scroll restore too. For example, with savedScrollY at 5 it returns until scrollRestored
        // is set. It also never runs twice per load or after the viewer is ready.
        if (!isCurrentLoad(token) || viewerReady || restoreStarted || !documentReady || (savedScrollY > 0 && !scrollRestored)) {
            return;
        }
        restoreStarted = true;
        // Night mode and geometry are applied again before the spacing is sent, because the page
        // may have loaded after the earlier calls.
        applyNightMode(rememberService.isDarkMode(filePath));
        if (readingChrome != null) {
            readingChrome.refreshGeometry();
        }
        applyChromeSpacing(token, new ViewerRunnable(this, token, (byte) 0));
    }

    @Override
    public void toggleSystemUI(View... otherViews) {
        if (readingChrome != null) {
            // The reading chrome takes over toggling whenever it exists; the parent's toggle is
            // used only without it.
            readingChrome.toggle();
        } else {
            super.toggleSystemUI(otherViews);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (readingChrome != null) {
            // The chrome sees every touch before normal dispatch, and dispatch is not blocked.
            readingChrome.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public static boolean isValidThumbnail(Context appContext, String filePath) {
        // A thumbnail counts as valid only if the file exists, can be decoded and is not blank; in
        // every other case it is deleted and false is returned.
        if (!ThumbnailManager.isThumbnailFileExist(appContext, filePath)) {
            return false;
        }
        Bitmap thumbnail = null;
        try {
            String thumbnailPath = ThumbnailManager.getThumbnailFilePath(appContext, filePath);
            thumbnail = BitmapDecoder.decodeSampled(thumbnailPath, 64, Bitmap.Config.ARGB_8888);
            if (thumbnail != null && !isBlankBitmap(thumbnail)) {
                return true;
            }
        } catch (Exception ignore) {
        } finally {
            // The decoded bitmap is only used for the check, so it is recycled on every path,
            // including a failed decode.
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
        }
        ThumbnailManager.deleteThumbnail(appContext, filePath);
        return false;
    }

    // Samples up to 32x32 pixels; a nearly uniform, very light or very dark image counts as blank.
    public static boolean isBlankBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap with no pixels counts as blank.
        if (width <= 0 || height <= 0) {
            return true;
        }
        int sampleW = Math.min(32, width);
        int sampleH = Math.min(32, height);
        int min = 255;
        int max = 0;
        long total = 0L;
        int count = 0;
        for (int y = 0; y < sampleH; y++) {
            // Samples are spread evenly from the first to the last row and column. For a width of
            // 100 and 32 samples, sourceX = 99 * x / 31, so x = 31 reads column 99.
            int sourceY = sampleH == 1 ? 0 : (height - 1) * y / (sampleH - 1);
            for (int x = 0; x < sampleW; x++) {
                int sourceX = sampleW == 1 ? 0 : (width - 1) * x / (sampleW - 1);
                int color = bitmap.getPixel(sourceX, sourceY);
                // The weights 77, 150 and 29 add up to 256, so shifting right by 8 gives a 0 to
                // 255 luminance; pure white gives 255.
                int luminance = (Color.red(color) * 77 + Color.green(color) * 150 + Color.blue(color) * 29) >> 8;
                min = Math.min(min, luminance);
                max = Math.max(max, luminance);
                total += luminance;
                count++;
                // A spread of more than 18 between the lightest and darkest sample means real
                // content, and the scan stops early.
                if (max - min > 18) {
                    return false;
                }
            }
        }
        int average = count == 0 ? 255 : (int) (total / count);
        // A uniform image is blank only when it is very light (average 242 or more) or very dark
        // (13 or less); a uniform mid-gray counts as content.
        return average >= 242 || average <= 13;
    }

    /**
     * Methods called by the viewer page. They run on the WebView's JavaScript thread, so each one
     * passes its work to the main thread. The token fixes the load that the bridge belongs to.
     */
    public class JSBridge {
        public final ViewDjvuActivity activity = ViewDjvuActivity.this;
        public final int token;

        public JSBridge(int token) {
            this.token = token;
        }

        @JavascriptInterface
        public void onPageLoaded() {
            // The page's load, failure and layout reports are handed to the main thread as tagged
            // runnables.
            runOnUiThread(new BridgeRunnable(this, (byte) 0));
        }

        @JavascriptInterface
        public void onLoadFailed() {
            runOnUiThread(new BridgeRunnable(this, (byte) 1));
        }

        @JavascriptInterface
        public void onPageChanged(int page, int count) {
            runOnUiThread(new DjvuPageUpdateRunnable(this, count, page));
        }

        @JavascriptInterface
        public void onPageLayoutReady() {
            runOnUiThread(new BridgeRunnable(this, (byte) 2));
        }

        @JavascriptInterface
        public void onSelectionChanged(int page, int pageCount, String text, int rectCount, boolean copyable) {
            // Selections longer than 20000 characters, and reports from an older load or a
            // destroyed activity, are dropped before anything is posted.
            if (text != null && text.length() <= 20000 && !destroyed && token == loadToken) {
                djvuHandler.post(new SelectionRunnable(this, page, pageCount, text, rectCount, copyable, (byte) 0));
            }
        }

        @JavascriptInterface
        public void onSelectionGesture(boolean active) {
            // The gesture state is posted to the main-thread handler, so onDestroy can discard it.
            djvuHandler.post(new GestureRunnable(this, active, (byte) 6));
        }

        @JavascriptInterface
        public void onFirstPageThumbnail(String dataUrl) {
            // Only a non-empty JPEG data URL for the current load is accepted, and only while the
            // executor is running. The compare-and-set lets the first such call through.
            if (!destroyed && token == loadToken && !StringUtils2.isEmpty(dataUrl) && dataUrl.startsWith("data:image/jpeg;base64,") && !StringUtils2.isEmpty(filePath) && !backgroundExecutor.isShutdown() && thumbnailRequested.compareAndSet(false, true)) {
                Context appContext = getApplicationContext();
                // The path is copied, so the background task writes the thumbnail for the document
                // that produced it.
                String targetFilePath = filePath;
                try {
                    backgroundExecutor.execute(new TaskRunnable(this, appContext, targetFilePath, dataUrl));
                } catch (RuntimeException rejected) {
                    // A rejected submission clears the flag, so a later call can try again.
                    thumbnailRequested.set(false);
                }
            }
        }

        @JavascriptInterface
        public void onSearchResults(int queryId, int totalMatches, int matchedPages, boolean limited, boolean capped, boolean timedOut) {
            // Search counts and the query id are posted together, so the main thread can match
            // them to the query they answer.
            djvuHandler.post(new SearchResultRunnable(this, queryId, totalMatches, matchedPages, limited, capped, timedOut));
        }
    }

    /** Runs a command of the viewer page ("window.DjvuViewer.<command>") while the load is current. */
    public final void runViewerCommand(String command) {
        // The command is sent only while the current load is alive, and the && guard makes it a
        // no-op before the page defines window.DjvuViewer. For example, "goToPage(3)" becomes
        // "window.DjvuViewer&&window.DjvuViewer.goToPage(3)".
        if (isCurrentLoad(loadToken)) {
            WebViewHelper.evaluateJavascript(binding.webView, "window.DjvuViewer&&window.DjvuViewer." + command, null);
        }
    }
}
