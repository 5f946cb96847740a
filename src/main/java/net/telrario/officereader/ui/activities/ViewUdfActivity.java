/*
 * Shows a document in a locked-down WebView with a custom reading chrome, search and bottom action
 * buttons. onCreate sets up the WebView, listeners and chrome, then loads at once if the file is
 * readable or asks for permission first. Each load runs on a single-thread executor and gets a
 * generation number, so isCurrentLoad can reject results from superseded loads or from a destroyed
 * activity. setContentEnabled keeps actions and search disabled until content is ready. onDestroy
 * bumps the generation, cancels work and releases the WebView helpers, and scroll and scale
 * survive recreation through the "udf.*" state keys.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.office.system.DocumentFailureReporter;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.databinding.ActivityViewMhtmlBinding;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.HtmlReadingStyle;
import net.telrario.officereader.utils.HwpExportPreparation;

import unnamed.ContentFileResolvedCallback;
import unnamed.PageLoadWebClient;
import unnamed.FormatDialogHandle;
import unnamed.LifecycleState;
import unnamed.WebViewScripts;
import androidx.fragment.app.Fragment;
import unnamed.GestureTouchListener;
import unnamed.TextSearchTask;
import unnamed.SearchViewListener;
import unnamed.ActionMenuDialog;
import unnamed.MenuHost;
import unnamed.SheetListener;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import unnamed.DismissibleDialogFragment;
import unnamed.LifecycleRegistryHolder;
import unnamed.TaggedBridge;
import unnamed.ScrollChangeListener;

public final class ViewUdfActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
    public static final int INITIAL_VALUE = 0;
    /**
     * Runs load tasks one at a time; onDestroy shuts it down, so any later submit is rejected.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final DocumentFailureReporter failureReporter = new DocumentFailureReporter();
    public ActivityViewMhtmlBinding binding;
    public StableReadingChrome readingChrome;
    public MarkdownReadingPreferences readingPreferences;
    public UdfConversionController conversionController;
    // The convert dialog that UdfMenuClickListener shows, so a second tap does not open another.
    public android.app.Dialog moreDialog;
    /**
     * Future of the latest load, cancelled before a new load starts and on destroy.
     */
    public Future loadFuture;
    public FormatDialogHandle progressDialog;
    public Menu optionsMenu;
    public byte[] fileBytes;
    // Incremented for every load so that results of stale loads can be ignored
    public int loadGeneration;
    /**
     * Restored in onCreate; onSaveInstanceState writes them only once content is ready, so
     * otherwise Bundle defaults of 0 and 0f are read back.
     */
    public int savedScrollX;
    public int savedScrollY;
    public float savedScale;
    /**
     * While true, actions and search stay disabled even after content is ready.
     */
    public boolean conversionDisabled;
    /**
     * Set first thing in onDestroy; startLoad, isCurrentLoad and runSearch check it.
     */
    public boolean activityDestroyed;
    public boolean contentReady;

    @Override
    public void applyReadingScrollbarVisibility(boolean show) {
        // Ignored until the binding has been inflated.
        if (binding != null) {
            applyWebReadingScrollbar(binding.webView, show);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The chrome sees every touch before normal dispatch, including touches the WebView later
        // consumes; the super result is still returned.
        if (readingChrome != null) {
            readingChrome.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return contentReady && !activityDestroyed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the readability check below reads filePath.
        setFilePath(savedInstanceState);

        binding = ActivityViewMhtmlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        readingPreferences = MarkdownReadingPreferences.forUdf(this);
        conversionController = new UdfConversionController(this);
        if (savedInstanceState != null) {
            savedScrollX = savedInstanceState.getInt("udf.x");
            savedScrollY = savedInstanceState.getInt("udf.y");
            savedScale = savedInstanceState.getFloat("udf.scale");
        }

        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        NestedScrollWebView webView = binding.webView;
        setWebViewFocusHandler(webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the injected night-mode, line-spacing and search scripts, while
        // file, content and network access are all shut off. Text zoom starts at 100 and the
        // reading style adjusts it later.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setBlockNetworkLoads(true);
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        WebViewScripts.setWebClient(webView,
                new PageLoadWebClient((byte) 13, this));
        GestureDetector gestures = webReadingGestures(webView,
                new GestureDetector.SimpleOnGestureListener() {
                    // A tap shows or hides the reading chrome; a long press starts a selection.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (contentReady) toggleSystemUI();
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        isTextSelected = true;
                    }
                });
        webView.setOnTouchListener(new GestureTouchListener(gestures, (byte) 1));
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Mostly vertical scrolling moves the reading chrome.
            if (readingChrome != null && Math.abs(scrollY - oldScrollY) > Math.abs(scrollX - oldScrollX)) {
                readingChrome.onScroll(scrollY - oldScrollY);
            }
        });

        SimpleSearchView searchview = binding.appbar.searchview;
        searchview.setDocumentViewerSearchEnabled(true);
        searchview.setNavigationToolbar(binding.appbar.toolbar);
        searchview.setHint(getString(R.string.md_search_hint));
        searchview.setOnQueryTextListener(new TaggedBridge((byte) 19, this));
        searchview.setOnSearchViewListener(new SearchViewListener() {
            @Override
            public void onSearchViewShownAnimation() {
            }

            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosedAnimation() {
            }

            @Override
            public void onSearchViewClosed() {
                AccentInsensitiveWebViewSearch.clear(binding.webView, searchview);
            }

            @Override
            public void onSearchPrevClicked() {
                AccentInsensitiveWebViewSearch.findNext(binding.webView, false, searchview);
            }

            @Override
            public void onSearchNextClicked() {
                AccentInsensitiveWebViewSearch.findNext(binding.webView, true, searchview);
            }
        });
        binding.bottomButtons.convertButton.setOnClickListener(new UdfButtonClickListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new UdfButtonClickListener(this, (byte) 1));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new UdfButtonClickListener(this, (byte) 2));
        binding.bottomButtons.shareButton.setOnClickListener(new UdfButtonClickListener(this, (byte) 3));
        binding.bottomButtons.moreButton.setOnClickListener(v -> showMoreSheet());

        // A "udf_more" dialog restored after recreation is dismissed rather than shown again;
        // allowing state loss avoids an exception if state is already saved.
        Fragment existingDialog = getSupportFragmentManager().findFragmentByTag("udf_more");
        if (existingDialog instanceof DismissibleDialogFragment) {
            ((DismissibleDialogFragment) existingDialog).dismissAllowingStateLoss();
        }

        registerReadingDisplayOptions(6);
        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView,
                binding.appbar.getRoot(), binding.bottomButtons.getRoot(),
                this::isReadyForAction);
        getOnBackPressedDispatcher().addCallback(this,
                new ViewerBackPressedCallback(this, (byte) 18));

        // Actions stay off until a load finishes.
        setContentEnabled(false);
        initAdmob();
        boolean hasReadableFile = false;
        try {
            if (filePath != null && new File(filePath).canRead()) {
                hasReadableFile = true;
            } else {
                Uri intentFileUri = ContentPathFinder.getIntentFileUri(getIntent());
                hasReadableFile = intentFileUri != null
                        && "content".equalsIgnoreCase(intentFileUri.getScheme());
            }
        } catch (SecurityException ex) {
            hasReadableFile = false;
        }
        if (hasReadableFile) {
            onPermissionAccepted(savedInstanceState);
        } else {
            askPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_udf, menu);
        optionsMenu = menu;
        binding.appbar.searchview.setMenuItem(menu.findItem(R.id.menu_search));
        // The menu may be built after loading finishes, and setContentEnabled can only update the
        // item once optionsMenu is set, so it is synced here.
        menu.findItem(R.id.menu_search).setEnabled(contentReady && !conversionDisabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // Without a path, the content URI is resolved asynchronously and the callback continues
        // from there. The early return keeps startLoad from building a File from a null path.
        if (filePath == null || filePath.isEmpty()) {
            Intent intent = getIntent();
            Uri intentFileUri = ContentPathFinder.getIntentFileUri(intent);
            resolveContentFileAsync(intentFileUri, intent.getType(),
                    new ContentFileResolvedCallback(this, (byte) 1));
            return;
        }
        startLoad();
    }

    @Override
    public void onDestroy() {
        // The flag and generation change before anything is cancelled, so a load finishing
        // concurrently already fails isCurrentLoad.
        activityDestroyed = true;
        loadGeneration++;
        if (loadFuture != null) {
            loadFuture.cancel(true);
        }
        // Stops queued tasks and interrupts the running one after the Future cancel.
        executor.shutdownNow();
        if (conversionController != null) {
            conversionController.close();
        }
        DialogUtils.dismiss(progressDialog);
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        if (binding != null) {
            HwpExportPreparation.release(binding.webView);
            HwpExportPreparation.setEnabled(binding.webView, false);
            WebViewScripts.setActive(binding.webView,
                    false);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation takes the same path as system back, so the registered back handler
            // applies.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position is saved only when content is shown; otherwise no keys are written.
        if (binding != null && contentReady) {
            outState.putInt("udf.x", binding.webView.getScrollX());
            outState.putInt("udf.y", binding.webView.getScrollY());
            outState.putFloat("udf.scale", binding.webView.getScale());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        // The style is persisted first, then applied from the stored values: text zoom from the
        // font size, and line spacing through an injected script.
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(
                readingPreferences.getFontSize()));
        WebViewScripts.evaluateScript(binding.webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()), null);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean screenOn) {
        // Both options are stored per file path.
        optionService.setScreenAlwaysOnOption(filePath, screenOn);
        setKeepScreenOn(screenOn);
    }

    @Override
    public void onMarkdownNightModeChanged(boolean nightMode) {
        rememberService.setDarkMode(filePath, nightMode);
        setWebReadingScrollbarNightMode(nightMode);
        applyNightMode();
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void toggleSystemUI(View... views) {
        // With the reading chrome present it handles the toggle, and the base behaviour is used
        // only without it.
        if (readingChrome != null) {
            readingChrome.toggle();
            return;
        }
        super.toggleSystemUI(views);
    }

    @Override
    public void toggleSystemUI() {
        if (readingChrome != null) {
            readingChrome.toggle();
            return;
        }
        super.toggleSystemUI();
    }

    public final void startLoad() {
        // Loads after destroy or during finishing are dropped.
        if (activityDestroyed || isFinishing()) {
            return;
        }
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        setContentEnabled(false);
        showLoadingView(true);
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // Only the newest load may run; cancelling interrupts the older task.
        if (loadFuture != null) {
            loadFuture.cancel(true);
        }
        // Pre-increment gives each load a unique number. If loadGeneration is 3, this load gets 4,
        // and a task still holding 3 fails isCurrentLoad.
        int generation = ++loadGeneration;
        File file = new File(filePath);
        // The queued task holds the activity only weakly, so it does not keep a finished activity
        // alive.
        WeakReference<ViewUdfActivity> activity = new WeakReference<ViewUdfActivity>(this);
        TextSearchTask task = new TextSearchTask(file, activity, generation,
                (byte) 28);
        loadFuture = executor.submit(task);
    }

    // True while the load started with this generation is still the latest one
    public final boolean isCurrentLoad(int generation) {
        return !activityDestroyed && !isFinishing() && !isDestroyed() && loadGeneration == generation;
    }

    public final void setContentEnabled(boolean enabled) {
        // contentReady follows the argument even when conversion is disabled, but buttons and
        // search need both conditions.
        contentReady = enabled;
        boolean actionReady = enabled && !conversionDisabled;
        binding.bottomButtons.viewMenuButton.setEnabled(actionReady);
        binding.bottomButtons.shareButton.setEnabled(actionReady);
        binding.bottomButtons.moreButton.setEnabled(actionReady);
        binding.bottomButtons.printButton.setEnabled(actionReady);
        binding.bottomButtons.convertButton.setEnabled(actionReady);
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(actionReady);
        }
        // Lets the reading display options re-read isReadingDisplayOptionsReady.
        refreshReadingDisplayOptions();
    }

    public final boolean isReadyForAction() {
        // Actions also wait for any running conversion, unsaved fragment state (transactions would
        // fail after saving) and at least the RESUMED lifecycle state.
        return contentReady && !conversionDisabled
                && (conversionController == null || !conversionController.isRunning())
                && !activityDestroyed && !isFinishing()
                && !isDestroyed() && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0;
    }

    public final void applyNightMode() {
        boolean nightMode = isReadingNightMode();
        // The view background uses the same colour as the injected CSS background for each mode.
        int background = nightMode ? 0xff141218 : 0xffffffff;
        binding.webView.setBackgroundColor(background);
        // The script reuses one style element with id 'udf-night', so repeated calls replace its
        // text instead of stacking styles. Rules apply only to screen media, and in dark mode text
        // inherits colour over transparent backgrounds.
        String style = "(function(){"
                + "var s=document.getElementById('udf-night');"
                + "if(!s){s=document.createElement('style');s.id='udf-night';"
                + "document.head.appendChild(s);}"
                + "s.textContent=" + (nightMode
                ? "'@media screen{html,body{color-scheme:dark!important;"
                + "background:#141218!important;color:#e6e1e5!important;}"
                + "'+'p,span,td,th{color:inherit!important;background:transparent!important;}"
                + "td,th{border-color:#79747e!important;}}'"
                : "'@media screen{html,body{color-scheme:light!important;"
                + "background:#fff!important;color:#202124!important;}}'") + ";"
                + "})();";
        WebViewScripts.evaluateScript(binding.webView, style, null);
    }

    public final void runSearch() {
        if (!contentReady || activityDestroyed) return;
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        // An empty query clears earlier highlights instead of searching.
        if (query.isEmpty()) {
            AccentInsensitiveWebViewSearch.clear(binding.webView,
                    binding.appbar.searchview);
        } else {
            AccentInsensitiveWebViewSearch.search(binding.webView, query,
                    binding.appbar.searchview);
        }
    }

    /** The more sheet: file properties. */
    public final void showMoreSheet() {
        if (!isReadyForAction() || getSupportFragmentManager().findFragmentByTag("udf_more") != null) return;
        ActionMenuDialog sheet = new ActionMenuDialog(this, R.style.FileActionsDialogTheme);
        sheet.setMenu(R.menu.view_menu_udf_more);
        sheet.setTitle(R.string.md_more);
        sheet.setButtons(getString(R.string.md_more), getString(R.string.lbl_close));
        sheet.menuListener = new SheetListener() {
            @Override
            public void onSheetShown(MenuHost host, Object tag) {
            }

            @Override
            public void onSheetItemSelected(MenuHost host, MenuItem item, Object tag) {
                if (item.getItemId() == R.id.menu_properties && isReadyForAction()) {
                    ShowFileInfoExecutor.newInstance(ViewUdfActivity.this, filePath, updateListenerImpl).execute();
                }
            }

            @Override
            public void onSheetDismissed(MenuHost host, Object tag, int reason) {
            }
        };
        sheet.build().showNow(getSupportFragmentManager(), "udf_more");
    }
}
