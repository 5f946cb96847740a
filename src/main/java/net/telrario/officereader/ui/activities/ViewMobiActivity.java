/*
 * Shows a MOBI book as a horizontally paged reader, one WebView per pager position, with reading
 * style, night colours, progress, chapters and file actions layered on top. After permission is
 * granted, onPermissionAccepted resolves a file path from the saved state, the intent, an http(s)
 * download or a content URI, and then calls loadDocument. loadDocument either reuses the book held
 * by the view model or submits a load to a single background thread. The result arrives in
 * onSuccessfulExecute, which installs the pager adapter and opens the remembered section. From
 * then on, the onEBook* callbacks keep a set of per-position maps and sets in step with each
 * WebView's life, and updateBottomButtons and updateProgress read that state to refresh the
 * controls.
 */
package net.telrario.officereader.ui.activities;

import androidx.webkit.WebViewFeature;
import android.webkit.WebSettings;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewMobiBinding;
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
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.epub.Chapter;
import net.telrario.officereader.ui.activities.epub.EBookPageClick;
import net.telrario.officereader.ui.activities.epub.EBookProgressListener;
import net.telrario.officereader.ui.activities.epub.EBookRenderListener;
import net.telrario.officereader.ui.activities.epub.EBookSearchViewListenerImpl;
import net.telrario.officereader.ui.activities.epub.EBookWebViewHost;
import net.telrario.officereader.ui.activities.epub.EbookReadingScrollbar;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.RenderEbookTask;
import net.telrario.officereader.ui.activities.epub.ViewPagerAdapter;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.EpubReadingStyle;

import org.json.JSONObject;

import unnamed.ToastHelper;
import unnamed.DialogHandle;
import unnamed.DispatchingIntConsumer;
import unnamed.PageLayoutRunnable;
import unnamed.FeatureFlags;
import unnamed.ItemCollection;
import unnamed.SectionScrollListener;
import unnamed.NavItem;
import androidx.lifecycle.ViewModelProvider;
import unnamed.ParseUtils;
import unnamed.LifecycleState;
import unnamed.KClassRef;
import unnamed.ViewMobiTask;
import unnamed.StringUtils2;
import unnamed.SectionCounterMenu;
import unnamed.AppUtils;
import unnamed.ChromeCallback;
import unnamed.EpubResource;
import unnamed.DensityUtils;
import unnamed.TabletWebViewState;
import unnamed.ClassReferences;
import unnamed.DispatchingConsumer;
import unnamed.ClickHandler;
import unnamed.WebViewHelper;
import unnamed.WebSettingsCompat;
import unnamed.Book2;
import unnamed.SnackbarUtils;
import unnamed.LifecycleRegistry;
import unnamed.ErrorReporter2;

public class ViewMobiActivity extends BaseViewerActivity implements EBookRenderListener, EBookProgressListener, EBookPageClick, EBookWebViewHost, MarkdownReadingDialogFragment.Host{

    /**
     * Public constant giving the first pager position; the page-opening logic below computes its
     * start page from saved state instead of reading this.
     */
    public static final int INITIAL_PAGE = 0;
    /**
     * Bundle key for the pager position saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SECTION = "mobi_section";
    /**
     * Bundle key for the vertical scroll fraction, from 0 to 1, of the section that was showing
     * when state was saved.
     */
    private static final String KEY_SCROLL_FRACTION = "mobi_scroll_fraction";
    /**
     * Section restored from saved state, or -1 when there is none; it takes priority over the
     * remembered page in onSuccessfulExecute, and following a link resets it to -1.
     */
    public int pendingSection = -1;
    public EpubContentViewModel viewModel;
    /**
     * A single thread runs book loading, so a new load queues behind any earlier one instead of
     * running alongside it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final TabletWebViewState touchTracker = new TabletWebViewState();
    /**
     * Runs before every frame of the pager's view tree so the progress bar follows scrolling;
     * returning true lets the frame draw.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        updateProgress();
        return true;
    };
    /**
     * Moves the pre-draw listener onto the pager's current view tree whenever the pager attaches,
     * and drops it on detach.
     */
    public final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            setPreDrawObserver(view.getViewTreeObserver());
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            setPreDrawObserver(null);
        }
    };
    /**
     * The view tree observer that preDrawListener is currently registered on, or null; only
     * setPreDrawObserver changes it.
     */
    public ViewTreeObserver preDrawObserver;

    public ActivityViewMobiBinding binding;

    /**
     * Flat chapter list for the contents button, rebuilt by setChapters; the button stays disabled
     * while the list is empty.
     */
    public ArrayList<Chapter> chapters = new ArrayList<>();
    public MarkdownReadingPreferences readingPreferences;
    public EbookReadingScrollbar readingScrollbar;
    public StableReadingChrome readingChrome;
    /**
     * WebView of the page being shown, set by showPage and onEBookWebViewReady and cleared when
     * that view is destroyed; onSaveInstanceState reads its scroll fraction.
     */
    public WebView currentWebView;
    public ViewPagerAdapter pagerAdapter;
    public SectionCounterMenu pageNumberController;
    public Menu optionsMenu;
    /**
     * Pager position of the page being shown; it is the key into every per-position map below.
     */
    public int currentPage;
    /**
     * Live WebView for each pager position; the other per-position maps and sets are cleared when
     * a position gets a new view or loses its view.
     */
    public final HashMap<Integer, WebView> webViewsByPage = new HashMap<>();
    /**
     * Per position, whether the page's layout reported native content spacing; when true, text
     * zoom and the line-spacing script are skipped.
     */
    public final HashMap<Integer, Boolean> insetsByPage = new HashMap<>();
    /**
     * Positions whose WebView has finished loading its page; applyReadingStyle does nothing for a
     * position until it is here.
     */
    public final HashSet<Integer> loadedPages = new HashSet<>();
    /**
     * Latches true the first time the current page becomes readable, which hides the loading view;
     * loadDocument resets it.
     */
    public boolean contentReady;
    /**
     * Positions whose style and layout pass has completed; only these count as readable for
     * progress, chrome toggling and the bottom buttons.
     */
    public final HashSet<Integer> readyPages = new HashSet<>();
    /**
     * Style serial last issued for each position, so a layout callback can tell whether it is
     * still the newest one.
     */
    public final HashMap<Integer, Long> sequenceByPage = new HashMap<>();
    /**
     * Scroll fraction saved for each position before a restyle, so the same reading position can
     * be restored after layout; a link navigation clears it.
     */
    public final HashMap<Integer, Float> scrollFractionByPage = new HashMap<>();
    /**
     * Increases with every applyReadingStyle call across all pages; paired with navigationSerial
     * to tell which layout results have been superseded.
     */
    public long styleSerial;
    /**
     * Increases when an in-book link is followed, so layout work started before the jump can be
     * told apart from work started after it.
     */
    public long navigationSerial;
    public Book2 bookContent;
    public DialogHandle loadingDialog;
    public ViewerPostLoadRunnable pendingThumbnailTask;
    /**
     * Position that the pending thumbnail task targets, or -1 when none is scheduled.
     */
    public int scheduledPage;
    public boolean thumbnailScheduled;
    /**
     * Retries used for the current thumbnail page; retryThumbnail allows one, and the count resets
     * when a different page is scheduled.
     */
    public int thumbnailAttempts;
    /**
     * NaN at the start, so the first updateProgress call never compares equal and always writes
     * the bar and its description.
     */
    public float lastProgress = Float.NaN;
    public Locale lastLocale;
    public float savedScrollFraction;
    public boolean destroyed;
    public RenderEbookTask renderTask;
    /**
     * Handle of the queued or running load; it is cancelled before a new load is submitted and on
     * destroy.
     */
    public Future pendingLoadFuture;
    /**
     * Load counter; each load gets the next value, and onDestroy bumps it so an earlier load's
     * number no longer matches. Volatile because the number is set on the main thread and handed
     * to work on the executor thread.
     */
    public volatile int loadGeneration;

    public final Handler mainHandler;

    public ViewMobiActivity() {
        // Thumbnail tasks are posted here and removed from here on destroy, so they always run on
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        scheduledPage = -1;
    }

    /**
     * Position of the scroll offset within the scrollable range, clamped to 0 to 1. For a range of
     * 2000 and scrollY 500 the result is 0.25; with no range, or a null view, it is 0.
     */
    public static float getScrollFraction(WebView view) {
        int range = getScrollRange(view);
        if (range > 0) {
            return Math.max(0.0F, Math.min(1.0F, (float) view.getScrollY() / range));
        }
        return 0.0F;
    }

    /**
     * Scrollable distance in pixels: scaled content height minus view height. At scale 1.5,
     * content height 2000 and view height 1000, round(3000) - 1000 = 2000. It is 0 for a null
     * view, an unlaid view or content shorter than the view.
     */
    public static int getScrollRange(WebView view) {
        if (view != null && view.getHeight() > 0) {
            float contentHeight = view.getContentHeight();
            return Math.max(0, Math.round(view.getScale() * contentHeight) - view.getHeight());
        }
        return 0;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewMobiActivity.class);
    }

    // Night colours are injected by script, so the WebView's own darkening stays off.
    public static void applyForceDark(WebView view) {
        // Each setting is changed only when the installed WebView reports support for that
        // feature, so older WebViews skip the call.
        if (FeatureFlags.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(view.getSettings(), false);
        }
        if (FeatureFlags.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(view.getSettings(), WebSettings.FORCE_DARK_OFF);
        }
    }

    /**
     * Returning false keeps the base class from adding system bar insets to the content; reading
     * chrome handles the spacing instead.
     */
    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the document path before anything below reads filePath.
        super.setFilePath(savedInstanceState);
        readingPreferences = MarkdownReadingPreferences.forMobi(this);
        // Restored values are only remembered here; they take effect once the book loads and
        // onSuccessfulExecute picks the first page.
        if (savedInstanceState != null) {
            pendingSection = savedInstanceState.getInt(KEY_SECTION, -1);
            savedScrollFraction = Math.max(0.0F, Math.min(1.0F, savedInstanceState.getFloat(KEY_SCROLL_FRACTION, 0f)));
        }
        // The key below has the same form as the default ViewModelProvider key, so the view model
        // in the ViewModelStore is found again after recreation and a loaded book can be reused.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getViewModelStore(),
                getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClassRef modelClass = ClassReferences.getOrCreateKotlinClass(EpubContentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        // The key needs a qualified class name; without one, an error is reported and setup stops.
        if (modelName == null) {
            ErrorReporter2.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = (EpubContentViewModel) viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass.jClass);
        binding = ViewBindingFactory.getActivityViewMobiBinding(this);
        readingScrollbar = new EbookReadingScrollbar(binding.viewPager, this::getCurrentEBookWebView);
        pageNumberController = new SectionCounterMenu(this, binding.viewPager,
                new ChromeCallback(this, (byte) 1),
                new ViewMobiTask(this, (byte) 2));
        registerReadingDisplayOptions(7);
        // The observer is tied to the pager's window attachment; if the pager is already attached
        // the listener won't fire, so it is registered right away.
        binding.viewPager.addOnAttachStateChangeListener(attachStateListener);
        if (binding.viewPager.isAttachedToWindow()) {
            setPreDrawObserver(binding.viewPager.getViewTreeObserver());
        }

        // Action Bar
        setActionBar(binding.appbar.toolbar , R.drawable.ic_back_arrow_epub_24dp);
        // The reading chrome hides and shows the app bar and reader controls over the pager; its
        // spacing changes are passed on to the scrollbar track.
        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.viewPager, binding.appbar.getRoot(),
                binding.mobiReaderControls, new ChromeCallback(this, (byte) 2));
        readingChrome.setContentSpacingListener(readingScrollbar::setTrackInsets);
        binding.viewPager.registerOnPageChangeCallback(new PageChangeListener(this, (byte) 1));

        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.appbar.searchview.setOnSearchViewListener(new EBookSearchViewListenerImpl(this , binding.appbar.searchview, null));

        getOnBackPressedDispatcher().addCallback(this , new ViewerBackPressedCallback(this, (byte) 13));

        // Ad setup and the permission request come last, so every view and listener exists before
        // onPermissionAccepted can start loading.
        initAdmob();
        super.askPermission();
    }

    @Override
    public void onPause() {
        // Turned off while paused; applyReadingScrollbarVisibility turns it back on when the
        // display options allow it.
        if(readingScrollbar != null){
            readingScrollbar.setEnabled(false);
        }
        super.onPause();
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean enabled) {
        if(readingScrollbar != null){
            readingScrollbar.setEnabled(enabled);
        }
    }

    @Override
    public void applyReadingPageNumberVisibility(boolean enabled) {
        // The menu item only changes when updateMenu runs, so it is called right after the flag
        // changes.
        if(pageNumberController != null){
            pageNumberController.active = enabled;
            pageNumberController.updateMenu();
        }
    }

    @Override
    public WebView getCurrentEBookWebView() {
        return webViewsByPage.get(currentPage);
    }

    /**
     * Saves the new size and line height, then restyles every page that has a WebView, keeping
     * each page's scroll fraction. Ignored unless the viewer is resumed and the display options
     * are usable.
     */
    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (!isViewerReady() || !canUseReadingDisplayOptions()) {
            return;
        }
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        // A snapshot is iterated, so WebView callbacks that change the map while pages are
        // restyled don't disturb the loop.
        for (Map.Entry<Integer, WebView> entry : new ArrayList<>(webViewsByPage.entrySet())) {
            applyReadingStyle(entry.getKey(), entry.getValue(), true);
        }
    }

    @Override
    public void onMarkdownNightModeChanged(boolean isNightModeOn) {
        if (!isViewerReady() || !canUseReadingDisplayOptions()) {
            return;
        }
        // Night mode is remembered per file, and the pager background, scrollbar and every live
        // page are switched together so their colours match.
        rememberService.setDarkMode(filePath, isNightModeOn);
        readingScrollbar.setNightMode(isNightModeOn);
        binding.viewPager.setBackgroundColor(backgroundColor(isNightModeOn));
        for (WebView webView : new ArrayList<>(webViewsByPage.values())) {
            applyNightStyle(webView, isNightModeOn);
        }
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean isScreenOn) {
        if (!isViewerReady() || !canUseReadingDisplayOptions()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, isScreenOn);
        setKeepScreenOn(isScreenOn);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted to the pager so the work runs after the new configuration's layout pass.
        if (binding != null) binding.viewPager.post(new ViewMobiTask(this, (byte) 1));
    }

    public void onSelectedTextCleared() {
        this.isTextSelected = false;
    }


    /**
     * Handles a tap forwarded from a page. A tap that ends a text selection only clears it. A null
     * URL while the touch tracker is still loading is dropped. A non-empty URL follows a link. Any
     * other tap toggles the reading chrome when canShowChrome allows it.
     */
    public void onClickedFromWebView(final String url) {
        if(isTextSelected){
            this.isTextSelected = false;
            touchTracker.loading = false;
            return;
        }
        final boolean empty = url == null;

        // A null URL stands for a tap on plain content, which is ignored here while the tracker's
        // loading flag is set.
        if (empty && touchTracker.loading) {
            touchTracker.loading = false;
            this.isTextSelected = false;
            return;
        }

        if (!StringUtils2.isEmpty(url)) {
            // A link the view model can't map to a section is ignored.
            final EpubContentViewModel.NavigationTarget nav = viewModel.navigateTo(url);
            if (nav == null)
                return;
            // Bumping the navigation serial, clearing the restored section and dropping stored
            // fractions keep older restore work from moving the page the link opens.
            navigationSerial++;
            pendingSection = -1;
            scrollFractionByPage.clear();
            binding.viewPager.setCurrentItem(nav.pageIndex, true);
            return;
        }

        if(!canShowChrome()) return;
        readingChrome.toggle();
    }

    @Override
    public void onClickPage(String page) {
        // The number in the string is one-based, so one is subtracted to get the pager index;
        // indexes below zero or past the adapter's count are ignored.
        final int pageIndex = ParseUtils.parseInt(0, page) - 1;

        if (pagerAdapter != null && pageIndex >= 0 && pagerAdapter.getItemCount() > pageIndex) {
            binding.viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * Marks that a long press started a text selection, so the next tap ends the selection instead
     * of acting.
     */
    public void onLongClickedFromWebView() {
        this.isTextSelected = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_epub, menu);
        // The page counter needs the inflated menu item before it can show the section number.
        pageNumberController.menuItem = menu.findItem(R.id.menu_page_number);
        pageNumberController.updateMenu();
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Moves the search reveal animation's centre 40 dp to the left in pixels, adjusting
            // the point it grows from in the toolbar.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        this.optionsMenu = menu;
        updateBottomButtons();
        // Menu items were just recreated, so updateBottomButtons runs again to restore the search
        // item's enabled state.
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Sets the view's background and then injects a style element once per document, found again
     * by its id. Its rules apply only while the root element has the night class. Later calls only
     * update the background variable and switch the class, so turning night off removes the rules'
     * effect without reloading.
     */
    public final void applyNightStyle(WebView webView, boolean isNightModeOn) {
        if (webView == null) return;
        applyForceDark(webView);
        final int color = backgroundColor(isNightModeOn);
        // Alpha is masked off to give a six-digit CSS colour: 0xFF121212 becomes "#121212".
        // Locale.US keeps the hex digits ASCII.
        final String backgroundColor = String.format(Locale.US,"#%06X", (0xFFFFFF & color));
        webView.setBackgroundColor(color);
        // Both arguments are passed as JavaScript literals: the boolean as true or false, and the
        // colour string quoted by JSONObject.quote.
        WebViewHelper.evaluateJavascript(webView,
                "(function(enabled,bg){" +
                        "var root=document.documentElement;if(!root){return;}" +
                        "var style=document.getElementById('office-reader-mobi-night-style');" +
                        "if(!style){style=document.createElement('style');style.id='office-reader-mobi-night-style';style.textContent=" +
                        JSONObject.quote(
                                "html.office-reader-mobi-night,html.office-reader-mobi-night body{" +
                                        "background-color:var(--office-reader-night-background)!important;" +
                                        "color:#eeeeee!important;}" +
                                        "html.office-reader-mobi-night body *{" +
                                        "border-color:#49454f!important;}" +
                                        // MOBI/KF8 content frequently sets explicit author colours on block text.
                                        // Replace them with the viewer's night background and text colours,
                                        // including legacy <font> colours, while keeping links visible.
                                        "html.office-reader-mobi-night body *:not(img):not(svg):not(video):not(canvas):not(object):not(embed){" +
                                        "background-color:transparent!important;}" +
                                        "html.office-reader-mobi-night body *:not(a){" +
                                        "color:inherit!important;-webkit-text-fill-color:currentColor!important;}" +
                                        "html.office-reader-mobi-night a{color:#90caf9!important;-webkit-text-fill-color:#90caf9!important;}" +
                                        "html.office-reader-mobi-night th,html.office-reader-mobi-night td,html.office-reader-mobi-night pre," +
                                        "html.office-reader-mobi-night code,html.office-reader-mobi-night blockquote," +
                                        "html.office-reader-mobi-night input,html.office-reader-mobi-night textarea,html.office-reader-mobi-night select," +
                                        "html.office-reader-mobi-night option,html.office-reader-mobi-night button{" +
                                        "background-color:var(--office-reader-night-background)!important;" +
                                        "color:#eeeeee!important;-webkit-text-fill-color:#eeeeee!important;}" +
                                        "html.office-reader-mobi-night img,html.office-reader-mobi-night svg," +
                                        "html.office-reader-mobi-night video,html.office-reader-mobi-night canvas{filter:none!important;}"
                        ) +
                        ";(document.head||root).appendChild(style);}" +
                        "root.style.setProperty('--office-reader-night-background',bg);" +
                        "root.classList.toggle('office-reader-mobi-night',enabled);" +
                        "})(" + isNightModeOn + "," + JSONObject.quote(backgroundColor) + ");",
                null);
    }

    /**
     * Reads the theme's background colour for either mode by copying the current configuration
     * with only the night bits of uiMode replaced, without changing the activity's own
     * configuration.
     */
    public final int backgroundColor(boolean nightMode) {
        Configuration modeConfig = new Configuration(getResources().getConfiguration());
        modeConfig.uiMode = (modeConfig.uiMode & ~android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                | (nightMode ? android.content.res.Configuration.UI_MODE_NIGHT_YES : android.content.res.Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(modeConfig).getColor(R.color.colorBackground);
    }

    /**
     * Restyles one loaded page and then runs the layout task that measures it and marks it ready.
     * With native content spacing, the layout task runs at once; otherwise text zoom is set, the
     * line-spacing script runs, and the layout task runs in the script's callback.
     */
    public final void applyReadingStyle(int page, WebView webView, boolean keepScrollPosition) {
        if (!isWebViewActive(page, webView) || !loadedPages.contains(page)) {
            return;
        }
        // A fraction is stored only if none is there yet, so a second restyle before layout
        // finishes keeps the position from before the first restyle.
        if (keepScrollPosition && !scrollFractionByPage.containsKey(page)) {
            scrollFractionByPage.put(page, getScrollFraction(webView));
        }
        // Serial numbers let the layout callback ignore results superseded by a newer style or navigation.
        long sequence = ++styleSerial;
        long navigation = navigationSerial;
        sequenceByPage.put(page, sequence);
        // The page is unreadable until its layout task completes, so its scrollbar is hidden and
        // the buttons are refreshed to show that.
        readyPages.remove(page);
        if (page == currentPage) { readingScrollbar.hide(); }
        updateBottomButtons();
        boolean nativeInsets = Boolean.TRUE.equals(insetsByPage.get(page));
        if (!nativeInsets) {
            webView.getSettings().setTextZoom(EpubReadingStyle.textZoom(readingPreferences.getFontSize()));
        }
        PageLayoutRunnable layoutTask = new PageLayoutRunnable(this, page, webView, sequence, navigation, (byte) 1);
        if (nativeInsets) {
            layoutTask.run();
            return;
        }
        // The layout task runs from the script callback, after the new line spacing has been
        // applied.
        WebViewHelper.evaluateJavascript(webView, EpubReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                value -> layoutTask.run());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SECTION, currentPage);
        Float storedFraction = scrollFractionByPage.get(currentPage);
        // A fraction saved before a restyle comes first. If this page is the restored one that
        // hasn't been laid out yet, the restored fraction is kept. Otherwise the live WebView is
        // measured, which gives 0 when there is none.
        float fraction = storedFraction != null ? storedFraction
                : pendingSection == currentPage ? savedScrollFraction : getScrollFraction(currentWebView);
        outState.putFloat(KEY_SCROLL_FRACTION, fraction);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops every delayed and background piece of work before releasing views. The destroyed flag
     * and cleared thumbnail fields keep the thumbnail methods from scheduling again. Scroll
     * listeners and per-position state are dropped so late WebView callbacks find nothing to act
     * on.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismiss(loadingDialog);
        loadingDialog = null;
        destroyed = true;
        if (pendingThumbnailTask != null) {
            mainHandler.removeCallbacks(pendingThumbnailTask);
            pendingThumbnailTask = null;
        }
        thumbnailScheduled = false;
        scheduledPage = -1;
        if (createWebViewThumbnailTask != null) {
            createWebViewThumbnailTask.clearPendingTask();
            createWebViewThumbnailTask = null;
        }
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        if (pendingLoadFuture != null) {
            pendingLoadFuture.cancel(true);
            pendingLoadFuture = null;
        }
        // Bumping the generation makes any load already handed to the executor carry an outdated
        // number; shutdownNow then interrupts the thread and discards queued loads.
        loadGeneration++; executor.shutdownNow();
        setPreDrawObserver(null);
        if(readingScrollbar != null){
            readingScrollbar.dispose();
        }
        if(readingChrome != null){
            readingChrome.dispose();
        }
        binding.viewPager.removeOnAttachStateChangeListener(attachStateListener);
        for (WebView webView : webViewsByPage.values()) {
            webView.setOnScrollChangeListener(null);
        }
        webViewsByPage.clear();
        insetsByPage.clear();
        loadedPages.clear();
        readyPages.clear();
        sequenceByPage.clear();
        scrollFractionByPage.clear();
        currentWebView = null;
        touchTracker.setWebView(null);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_ad);
        // The ad item is shown only when the option service says an ad is needed.
        if (item != null) { item.setVisible(optionService.needToShowAd()); }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // While search is open, every menu selection is consumed and nothing happens.
        if (binding.appbar.searchview.searchShown) { return true; }
        if (menuId == R.id.menu_page_number) { pageNumberController.showJumpDialog(); return true; }
        if (menuId == android.R.id.home) {
            // With nothing below this activity in the task, MainActivity is opened before
            // finishing.
            if (isTaskRoot()) { startActivity(new Intent(this, MainActivity.class)); finish(); } else { finish(); }
            return true;
        } else if (menuId == R.id.menu_ad) {
            if (!AdmobHelper.isInterstitialAdReady()) { ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false); return true; }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this)) { ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false); return true; }
            // The ad item is removed half a second after the ad is shown; a failure to show leaves
            // it in place.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (optionsMenu != null) optionsMenu.removeItem(menuId);
            }, 500L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds navigation entries depth-first, each parent before its children, flattening the tree
     * into one list. Null entries are skipped, and an entry with no resource gets a null id.
     */
    public final void collectChapters(List<NavItem> items) {
        if(StringUtils2.isEmpty(items)) return;

        for (NavItem item : items) {
            if(item == null) continue;
            this.chapters.add(new Chapter(item.resource != null ? item.resource.id : null , item.title , "" , item.getCompleteHref()));
            if(StringUtils2.isNotEmpty(item.children)) collectChapters(item.children);
        }
    }

    /**
     * Rebuilds the chapter list from the table of contents. When that is empty, it uses the spine
     * in reading order instead.
     */
    public void setChapters() {
        if(bookContent == null) return;
        chapters.clear();
        List<NavItem> navigationItems = bookContent.tableOfContents.references;
        if(StringUtils2.isNotEmpty(navigationItems)) collectChapters(navigationItems);
        else {
            // Spine fallback: items without a title are numbered from 1; the counter advances only
            // for non-null items, so the numbers stay consecutive.
            ItemCollection spineItems = bookContent.spine;
            int chapterIndex = 1;
            for(int i = 0 ; i <spineItems.items.size();i++){
                EpubResource item = spineItems.getItemAt(i);
                if(item == null) continue;
                String chapterTitle = item.title;
                if(StringUtils2.isEmpty(chapterTitle)) chapterTitle = chapterIndex + "";
                this.chapters.add(new Chapter(item.id, chapterTitle, "", item.href));
                chapterIndex++;
            }
        }
        updateBottomButtons();
    }
    /**
     * Syncs the controls with the current page. A page is readable only when it has a WebView and
     * a completed layout. Print, view options and search need a readable page; contents needs at
     * least one chapter.
     */
    public final void updateBottomButtons() {
        if (binding == null || isDestroyed()) return;
        boolean hasChapters = !chapters.isEmpty();
        binding.bottomButtons.bottomContentsButton.setEnabled(hasChapters);
        binding.bottomButtons.bottomContentsButton.setAlpha(hasChapters ? 1f : 0.4f);
        WebView current = webViewsByPage.get(currentPage);
        boolean readable = current != null && readyPages.contains(currentPage);
        // The counter is attached once any page has become readable, but shows a number only while
        // the current page is readable.
        pageNumberController.attached = contentReady || readable;
        pageNumberController.populated = readable;
        pageNumberController.updateMenu();
        updateProgress();
        binding.bottomButtons.printButton.setEnabled(readable);
        binding.bottomButtons.printButton.setAlpha(readable ? 1f : 0.4f);
        binding.bottomButtons.viewMenuButton.setEnabled(readable);
        binding.bottomButtons.viewMenuButton.setAlpha(readable ? 1f : 0.4f);
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(readable);
        }
        // The first readable page hides the loading view; contentReady keeps it from being hidden
        // again.
        if (readable && !contentReady) {
            contentReady = true;
            showLoadingView(false);
        }
    }

    /**
     * Shows how far through the current section the reader has scrolled, as a bar value from 0 to
     * 100 and a localized percentage description.
     */
    public final void updateProgress() {
        if (binding == null || isDestroyed()) return;
        WebView current = webViewsByPage.get(currentPage);
        boolean scrollable = current != null && readyPages.contains(currentPage)
                && current.getHeight() > 0 && current.getContentHeight() > 0;
        float progress = 0f;
        if (scrollable) {
            // A page that can't scroll down is at its end and shows 100%; one that can scroll down
            // but not up is at its top and shows 0%. In between, the scroll fraction is used, so
            // 0.374 becomes 37.
            if (!current.canScrollVertically(1)) progress = 1f;
            else if (current.canScrollVertically(-1)) progress = getScrollFraction(current);
        }
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        // Views are written only when the value or the locale changes, which keeps this cheap
        // enough to run before every frame.
        if (Float.compare(progress, lastProgress) != 0 || !locale.equals(lastLocale)) {
            lastProgress = progress; lastLocale = locale;
            int progressValue = Math.round(progress * 100);
            if (binding.mobiProgressBar.getProgress() != progressValue) {
                binding.mobiProgressBar.setProgress(progressValue);
            }
            String text = getString(R.string.epub_section_progress,
                    NumberFormat.getPercentInstance(locale).format(progress));
            if (!TextUtils.equals(text, binding.mobiProgressBar.getContentDescription())) {
                binding.mobiProgressBar.setContentDescription(text);
            }
        }
    }

    /**
     * Chooses the document source in order: a path already restored, the "filePath" extra (not
     * read for ACTION_SEND), an http or https download for ACTION_VIEW, and finally the intent's
     * content URI resolved asynchronously.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = ContentPathFinder.getIntentFileUri(intent);
        if (!Intent.ACTION_SEND.equals(action)) filePath = intent.getStringExtra("filePath");
        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // A failed download shows an error and closes the viewer, because there is nothing
                // to show.
                downloadRemoteDocument(intent.getData(), (downloaded, path) -> {
                    if (downloaded) {
                        filePath = path;
                        loadDocument();
                    } else {
                        ToastHelper.showError(mContext, R.string.err_msg_load_file);
                        finish();
                    }
                });
                return;
            }
        }
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }
        resolveContentFileAsync(uri, intent.getType(), new ViewMobiTask(this, (byte) 0));
    }

    /**
     * Resets the loading state and wires the bottom buttons, then either shows the book already
     * kept by the view model or starts a background load into files named after the path's hash.
     */
    public final void loadDocument() {
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_epub_24dp);
        binding.viewPager.setBackgroundColor(backgroundColor(rememberService.isDarkMode(filePath)));
        contentReady = false; pageNumberController.attached = false;
        pageNumberController.populated = false; pageNumberController.updateMenu();
        showLoadingView(true);
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_epub_more,
                new DispatchingConsumer((byte) 26, this),
                new ChromeCallback(this, (byte) 0),
                new DispatchingIntConsumer((byte) 19, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 0));
        binding.bottomButtons.bottomContentsButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 1));
        binding.bottomButtons.shareButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 2));
        binding.bottomButtons.printButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 3));
        binding.bottomButtons.moreButton.setOnClickListener(new ClickHandler((byte) 8, this));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        updateBottomButtons();

        // After recreation the view model still has the book, so the pager is rebuilt from it
        // without reading the file again.
        if (viewModel.getBook() != null) {
            onSuccessIndexMap(viewModel.getNavigationPageIndexes());
            onSuccessfulExecute(viewModel.getBook(),
                    new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), viewModel.getPageCount()));
            return;
        }
        String cacheId = String.valueOf(filePath.hashCode());
        File cacheDirectory = getExternalFilesDir(null);
        // With no external files directory there is nowhere to cache the book, so the load stops
        // after an error message.
        if (cacheDirectory == null) {
            SnackbarUtils.show(binding.viewPager, this, R.string.err_msg_open_failed);
            return;
        }
        File cacheFile = new File(cacheDirectory, cacheId);
        File sourceCopy = new File(cacheDirectory, AppUtils.concat(cacheId, cacheId, ".epub"));
        if (pendingLoadFuture != null) pendingLoadFuture.cancel(true);
        // The new load takes the next generation number; the previous load has just been
        // cancelled.
        int generation = ++loadGeneration;
        pendingLoadFuture = executor.submit(new ViewerPreviewRunnable(this, generation, sourceCopy, cacheFile, (byte) 0));
    }

    /**
     * Makes a pager position the current page: closes search, points touch tracking and chrome
     * spacing at its WebView, and remembers the page and total for this file.
     */
    public final void showPage(int page) {
        binding.appbar.searchview.close(true);
        currentWebView = webViewsByPage.get(page);
        touchTracker.setWebView(currentWebView);
        Boolean usesNativeInsets = insetsByPage.get(page);
        if (readingChrome != null && usesNativeInsets != null) {
            readingChrome.setNativeViewportInsets(usesNativeInsets);
            if (!usesNativeInsets && currentWebView != null && loadedPages.contains(page)) {
                readingChrome.updateWebViewSpacing(currentWebView, null);
            }
        }
        if (pagerAdapter != null) {
            // The stored number stays zero-based, and the one-based copy is only used for the
            // range check: position 4 of 10 gives 5, which lies in 1 to 10, so 4 and 10 are saved.
            int documentPage = page + 1;
            int totalPages = pagerAdapter.getItemCount();
            if (totalPages > 0 && documentPage > 0 && documentPage <= totalPages) {
                rememberService.setReadingDocPageNumber(filePath, page);
                rememberService.setTotalDocPageCount(filePath, totalPages);
            }
        }
        updateBottomButtons();
    }

    /**
     * Moves preDrawListener to a new observer. Dead observers are left alone, since a detached
     * view tree's observer can't be changed, and passing the same observer again does nothing.
     */
    public final void setPreDrawObserver(ViewTreeObserver observer) {
        if (preDrawObserver == observer) return;
        if (preDrawObserver != null && preDrawObserver.isAlive()) preDrawObserver.removeOnPreDrawListener(preDrawListener);
        preDrawObserver = observer;
        if (preDrawObserver != null && preDrawObserver.isAlive()) preDrawObserver.addOnPreDrawListener(preDrawListener);
    }

    /**
     * Sets the more-menu items for this file: the star item's label and icon, shortcut only for
     * files that aren't cached copies, and delete for non-cached files or cached ones the copy
     * policy allows.
     */
    public final void updateMenuItems(List<MenuItem> menuItems) {
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isStarred = new FavoritesService().isFavoriteFile(filePath);

        for (MenuItem item : menuItems) {
            int itemId = item.getItemId();

            if (itemId == R.id.menu_add_starred) {
                item.setTitle(isStarred ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(isStarred ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) item.setEnabled(!isCachedFile);
            if (itemId == R.id.menu_delete) {
                item.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    /**
     * Runs a more-menu action; the star toggle checks the current favourite state, and shortcut
     * and delete repeat the conditions used in updateMenuItems. Nothing runs unless the viewer is
     * resumed and ready.
     */
    public final void handleMenuAction(int menuId) {
        if (!isViewerReady()) return;
        if (menuId == R.id.menu_add_starred) {
            boolean isStarred = new FavoritesService().isFavoriteFile(filePath);
            if (isStarred) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
                return;
            }
            new StarItemQuickAddExecutor(this, filePath).execute();
            return;
        }
        if (menuId == R.id.menu_create_shortcut) {
            // 100 is the foreground process importance.
            if (!ContentPathFinder.isCachedFile(this, filePath) && AppUtils.getMyProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
            return;
        }
        // Shares the file to the Google Drive app by its package name.
        if (menuId == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
            return;
        }
        if (menuId == R.id.menu_delete) {
            if (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
            return;
        }
        if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    /**
     * Installs a loaded book. Runs on load success, or with the view model's book after
     * recreation. It is ignored if the activity is going away.
     */
    @Override
    public void onSuccessfulExecute(Book2 content, ViewPagerAdapter pagerAdapter) {
        if(isFinishing() || isDestroyed()) return;
        if (content == null || pagerAdapter == null) {
            SnackbarUtils.show(binding.viewPager, this, R.string.err_msg_open_failed);
            return;
        }

        new AddRecentItemExecutor(this, filePath).execute();

        this.bookContent = content;
        this.pagerAdapter = pagerAdapter;
        // The restored section takes priority over the page remembered for the file.
        final int requestedPage = pendingSection >= 0 ? pendingSection
                : rememberService.getReadingDocPageNumber(filePath);
        // Clamped to a valid index: a request of 12 with 10 pages gives 9, and a negative value or
        // an empty adapter gives 0.
        final int initialPage = Math.max(0, Math.min(requestedPage,
                Math.max(0, pagerAdapter.getItemCount() - 1)));
        this.currentPage = initialPage;
        binding.viewPager.setAdapter(pagerAdapter);
        setChapters();
        binding.viewPager.setVisibility(View.VISIBLE);
        // An empty book has no page that can become readable, so the loading view is hidden here
        // instead.
        if (pagerAdapter.getItemCount() < 1) { showLoadingView(false); return; }
        binding.viewPager.setCurrentItem(initialPage, false);
        currentPage = initialPage;
        showPage(initialPage);
    }

    @Override
    public void onSuccessIndexMap(Map<String, Integer> indexes) {
    }

    @Override
    public void onSuccessfulExecute(String path, String mimeType, String fileName) {
    }

    /**
     * A pager position got a new WebView. Any state kept for that position is reset, since it
     * described an earlier view. Display options, dark mode and night style are applied, and if
     * this is the current page the scrollbar and touch tracking switch to it.
     */
    @Override
    public void onEBookWebViewReady(int position, WebView webView) {
        webViewsByPage.put(position, webView);
        insetsByPage.remove(position);
        loadedPages.remove(position);
        readyPages.remove(position);
        sequenceByPage.remove(position);
        scrollFractionByPage.remove(position);
        refreshReadingDisplayOptions();
        applyForceDark(webView);
        boolean isDarkModeOn = rememberService.isDarkMode(filePath);
        applyNightStyle(webView, isDarkModeOn);
        if (position == currentPage) {
            readingScrollbar.hide();
            readingScrollbar.setNightMode(isDarkModeOn);
            currentWebView = webView;
            touchTracker.setWebView(webView);
        }
        // The scroll listener is tied to both the position and the view, and it is cleared when
        // the view is destroyed.
        webView.setOnScrollChangeListener(new SectionScrollListener(this, position, webView, (byte) 1));
        updateBottomButtons();
    }

    /**
     * Records whether the page handles content spacing itself. The page's loaded and ready state
     * is reset, since its layout has changed. Without native spacing, text zoom is applied.
     */
    @Override
    public void onEBookLayoutReady(int position, WebView webView, boolean hasContentSpacing) {
        // Callbacks from a view that no longer owns this position are ignored.
        if (!isWebViewActive(position, webView)) return;
        insetsByPage.put(position, hasContentSpacing);

        if (position == currentPage && readingChrome != null) {
            readingChrome.setNativeViewportInsets(hasContentSpacing);
        }

        loadedPages.remove(position);
        readyPages.remove(position);
        if (position == currentPage) { readingScrollbar.hide(); }
        sequenceByPage.remove(position);
        scrollFractionByPage.remove(position);
        if (!hasContentSpacing) {
            webView.getSettings().setTextZoom(EpubReadingStyle.textZoom(readingPreferences.getFontSize()));
        }
        updateBottomButtons();
    }

    /**
     * The touch tracker decides from the gesture, page readiness and selection state whether the
     * event goes on to the reading chrome.
     */
    @Override
    public void onEBookTouch(WebView webView, MotionEvent event) {
        int action = event.getActionMasked();
        boolean hasLoadedPage = readyPages.contains(currentPage);
        if (touchTracker.updateNavigationState(webView, action, hasLoadedPage, isTextSelected)) {
            readingChrome.onTouch(event);
        }
    }

    /**
     * A page finished loading: night style is applied again to the new document, the page is
     * marked loaded and styled, and a thumbnail is scheduled.
     */
    @Override
    public void onEBookWebViewPageFinished(int position, WebView webView) {
        // Only the view currently registered for the position is handled; a replaced view's late
        // callback is ignored.
        if (webViewsByPage.get(position) != webView) return;
        applyNightStyle(webView, rememberService.isDarkMode(filePath));
        loadedPages.add(position); applyReadingStyle(position, webView, false);
        // The first section takes over the thumbnail: a pending task for another page is cancelled
        // and the first section is scheduled after 120 ms. Other sections are scheduled only when
        // shown, after 500 ms.
        if (position == 0) {
            if (thumbnailScheduled && scheduledPage != 0) {
                if (pendingThumbnailTask != null) {
                    mainHandler.removeCallbacks(pendingThumbnailTask);
                    pendingThumbnailTask = null;
                }
                thumbnailScheduled = false;
                scheduledPage = -1;
                thumbnailAttempts = 0;
            }

            scheduleThumbnail(position, webView, 120L);
        }
        else if(binding != null && position == binding.viewPager.getCurrentItem())
            scheduleThumbnail(position, webView, 500L);
    }

    /**
     * Clears a position's state only if the destroyed view is still the one registered there, so a
     * newer view's state survives.
     */
    @Override
    public void onEBookWebViewDestroyed(int position, WebView webView) {
        if (webViewsByPage.get(position) == webView) {
            webViewsByPage.remove(position);
            insetsByPage.remove(position);
            loadedPages.remove(position);
            readyPages.remove(position);
            sequenceByPage.remove(position);
            scrollFractionByPage.remove(position);
            webView.setOnScrollChangeListener(null);
        }
        // The current view is cleared separately, since it may no longer be the one registered for
        // its position.
        if (currentWebView == webView) {
            readingScrollbar.hide();
            currentWebView = null; touchTracker.setWebView(null);
        }
        updateBottomButtons();
    }

    /**
     * Allows one more thumbnail attempt, 400 ms later, while the activity is alive and the
     * position still holds the same view.
     */
    public final void retryThumbnail(int page, WebView webView) {
        if (!destroyed && thumbnailAttempts < 1 && !isFinishing() && !isDestroyed() && webViewsByPage.get(page) == webView) {
            thumbnailAttempts++;
            scheduleThumbnail(page, webView, 400L);
        }
    }

    /**
     * Posts at most one thumbnail task at a time. It is skipped if one is already scheduled, a
     * thumbnail task exists, or the activity is ending.
     */
    public final void scheduleThumbnail(int page, WebView webView, long delayMillis) {
        if (destroyed || thumbnailScheduled || createWebViewThumbnailTask != null || isFinishing() || isDestroyed()) {
            return;
        }
        // The retry count belongs to one page, so scheduling a different page starts it again from
        // zero.
        if (scheduledPage != page) {
            thumbnailAttempts = 0;
        }
        thumbnailScheduled = true;
        scheduledPage = page;
        pendingThumbnailTask = new ViewerPostLoadRunnable(this, page, webView, (byte) 5);
        // A negative delay is treated as zero.
        mainHandler.postDelayed(pendingThumbnailTask, Math.max(0L, delayMillis));
    }

    /**
     * True only while the activity is resumed, its path is known and the fragment manager can
     * still change state, so dialogs and option changes don't fail after state is saved.
     */
    public final boolean isViewerReady() {
        return !isFinishing() && !isDestroyed() && binding != null && StringUtils2.isNotEmpty(filePath)
                && ((LifecycleRegistry) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0
                && !getSupportFragmentManager().isStateSaved() && !getSupportFragmentManager().isDestroyed();
    }

    /**
     * True while the activity is alive, the position still maps to this exact view, and the view
     * is usable; callbacks use this to drop work for replaced views.
     */
    public final boolean isWebViewActive(int position, WebView webView) {
        return !isFinishing() && !isDestroyed() && webViewsByPage.get(position) == webView && WebViewHelper.isAlive(webView);
    }

    /**
     * Chrome toggles only on a readable page, with no text selected, no scrollbar drag and search
     * closed.
     */
    public final boolean canShowChrome() {
        return isViewerReady() && readyPages.contains(currentPage) && !isTextSelected
                && !readingScrollbar.isDragging() && !binding.appbar.searchview.searchShown;
    }
}
