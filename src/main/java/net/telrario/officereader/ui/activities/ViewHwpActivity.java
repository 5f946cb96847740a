/*
 * Displays an HWP or HWPX document in a WebView whose page script renders the pages and reports
 * back through the RhwpBridge JavaScript interface, while this activity drives loading, paging,
 * search, thumbnails, the editor hand-off and the toolbar and bottom-button chrome. Loading runs
 * as a DocumentLoadTask on a single-thread executor. Every asynchronous answer (script callbacks,
 * bridge status messages, posted runnables) carries the loadGeneration or searchGeneration it was
 * started under and is dropped once that counter has moved on. releaseDocument bumps
 * loadGeneration and closes the sessions before each new load and on destroy. Reading position,
 * orientation mode, editor scroll state and open sheets are written on pause or save and read back
 * on create and load.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.EdgeToEdge;
import androidx.core.widget.NestedScrollView;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.office.system.DocumentFailureReporter;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewHwpBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.ViewOptionMenus;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.HwpDocumentSession;
import net.telrario.officereader.utils.HwpExportPreparation;

import org.json.JSONObject;
import org.json.JSONTokener;

import androidx.webkit.WebViewAssetLoader;
import androidx.fragment.app.Fragment;
import unnamed.Checks;
import unnamed.ClickListener;
import unnamed.ConfirmRunnable;
import unnamed.DialogBuilder;
import androidx.fragment.app.DialogFragment;
import unnamed.DimenUtils;
import unnamed.DismissibleDialogFragment;
import unnamed.HwpDocumentLoadTask;
import unnamed.HwpPageStatusRunnable;
import unnamed.FileExtensionUtils;
import unnamed.FileTypeChecks;
import unnamed.DialogHandle;
import unnamed.HwpActivityCallbacks;
import unnamed.HwpThumbnailSheetCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import unnamed.InsetsHelper;
import unnamed.LifecycleRegistryHolder;
import unnamed.LifecycleState;
import unnamed.PageLoadWebClient;
import unnamed.ProcessStateHolder;
import unnamed.QueryTextListener;
import unnamed.ActivityResultContractHolder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ScrollChangeListener;
import unnamed.SearchQueryListener;
import unnamed.SearchResultCallback;
import unnamed.SheetBarLayoutRunnable;
import unnamed.SpannedTextFactory;
import unnamed.TaggedRunnable;
import unnamed.TextSearchTask;
import unnamed.ThumbnailCallback;
import unnamed.ToastUtils;
import unnamed.ViewHwpTask;
import unnamed.ViewerChromeClient;
import unnamed.WebViewScripts;

public class ViewHwpActivity
        extends BaseViewerActivity
        implements HwpThumbnailDialogFragment.Host {

    /**
     * Generation stored in the bridge's state when the bridge is built. loadDocument always calls
     * releaseDocument, which increments loadGeneration, before it captures the value, so a real
     * load never runs at generation 0.
     */
    public static final int INITIAL_GENERATION = 0;
    public static final int FIRST_PAGE_INDEX = 0;

    /**
     * Cap on queued thumbnail requests. requestHwpThumbnail drops a new request id once four are
     * waiting, but a request id that is already queued can still be overwritten.
     */
    private static final int MAX_PENDING_THUMBNAILS = 4;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewHwpActivity.class);
    }

    public ActivityViewHwpBinding binding;
    public RhwpBridge webBridge;
    public final DocumentFailureReporter failureReporter = new DocumentFailureReporter();
    /**
     * One worker thread, so document loads run one at a time in submission order. onDestroy stops
     * it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Both session references are closed in releaseDocument. activeSession is taken with
     * getAndSet(null), so that path closes any one stored session at most once even if two threads
     * race.
     */
    public volatile HwpDocumentSession documentSession;
    /** A prepared session waiting for the main thread to take it over (see ViewerPostLoadRunnable type 2). */
    public final java.util.concurrent.atomic.AtomicReference<HwpDocumentSession> pendingSession = new java.util.concurrent.atomic.AtomicReference<>();
    public final AtomicReference<HwpDocumentSession> activeSession = new AtomicReference<>();
    /**
     * Volatile because RhwpBridge.postStatus reads it on the JavaScript interface thread to reject
     * messages from an earlier load.
     */
    public volatile int loadGeneration;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps request id to zero-based page index. The LinkedHashMap keeps insertion order, so
     * flushThumbnailRequests sends requests in the order they arrived.
     */
    public final LinkedHashMap<Long, Integer> pendingThumbnails = new LinkedHashMap<>();
    public boolean documentReady;
    public boolean pageRendered;
    public boolean pendingInitialScroll;

    public String loadedUrl;
    /**
     * currentPage is 1-based and reset to 1 by releaseDocument. pageCount stays 0 until pages are
     * reported. requestedPage 0 means no jump is in flight.
     */
    public int currentPage = 1;
    public int pageCount;
    public int requestedPage;
    /**
     * Set when onKeyDown consumes a volume key, so that the matching onKeyUp is consumed as well.
     */
    public int pressedKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    public ReadingScrollHandle readingScrollHandle;
    public PdfPagesJumpUi pagesJumpUi;
    public Future loadFuture;
    /**
     * Incremented by every search, clearSearch and loadDocument. Result callbacks carry the value
     * they started with and are ignored if it no longer matches.
     */
    public int searchGeneration;
    public int searchMatchCount;
    public String searchQuery;
    public DialogHandle formatDialog;
    public TextSearchTask searchTask;
    public WebViewAssetLoader assetLoader;
    /**
     * Vertical scroll offset waiting to be applied after rendering. -1 means none has been chosen
     * yet.
     */
    public int pendingScrollY = -1;
    public boolean horizontalMode;
    public int horizontalPage;
    public boolean restoreRequested;
    public int actionBarInset;
    public int navBarHeight;
    public int savedScrollY;
    public float pinchScale;
    public int pinchCount;
    public long pinchStartTime;
    public long lastEventTime;
    public long lastTouchTime;
    public boolean touchActive, scrollActive;
    public long lastActionTime;
    public Menu optionsMenu;
    public ActivityResultLauncher<Object> editLauncher;
    /**
     * Editor hand-off state. NaN and -1 are the unset sentinels, and resetEditorState restores
     * them. The values survive recreation through onSaveInstanceState.
     */
    public float editorScale = Float.NaN;
    public int editorScrollX = -1;
    public int editorScrollY = -1;
    public int editorPage;
    public double editorPageOffset = Double.NaN;
    /**
     * When true, the next loadDocument writes the current horizontalMode back as the remembered
     * orientation instead of reading it, and handleDocumentRendered restores the editor's scroll
     * offsets.
     */
    public boolean editorOriginalReload;
    public boolean editPending;
    /**
     * Incremented for every edit request. launchEditor only acts on the newest id, so a late
     * callback from an older request does nothing.
     */
    public long editRequestId;
    public Runnable editTimeoutRunnable;
    public boolean wasPaused;
    public PasswordDialog passwordDialog;
    public boolean passwordSubmitting;
    public boolean pagesOpen;
    public String pagesDraft;
    public boolean reopenOptions;
    public int readingScrollY;

    /**
     * Converts a document offset into pixels by multiplying it by the zoom scale and rounding.
     * Example: offset 120.5 at scale 2.0 gives 241. A NaN or negative offset, a non-finite or
     * non-positive scale, or a product above Integer.MAX_VALUE returns max(0, fallback) instead,
     * so a fallback of -1 becomes 0.
     */
    public static int scaleToPixels(double offset, float scale, int fallback) {
        double result = offset * scale;
        // The range test happens before the narrowing cast, so an oversized product never gets
        // clamped silently to Integer.MAX_VALUE by the cast.
        if (!Double.isFinite(offset)
                || offset < 0
                || !Float.isFinite(scale)
                || scale <= 0
                || !Double.isFinite(result)
                || result > Integer.MAX_VALUE) {
            return Math.max(0, fallback);
        }
        return (int) Math.round(result);
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        // setFilePath runs first because the bridge built further down captures filePath. The
        // result launcher is registered here because AndroidX requires registration before the
        // activity reaches STARTED.
        super.onCreate(savedInstanceState);
        setFilePath(savedInstanceState);
        editLauncher = registerForActivityResult(
                new ActivityResultContractHolder((byte) 4),
                new HwpActivityCallbacks(this));

        binding = ViewBindingFactory.getActivityViewHwpBinding(this);
        readingScrollHandle = new ReadingScrollHandle(
                binding.webView,
                new HwpActivityCallbacks(this));

        // The scroll offset is only restored when the key was saved. Otherwise pendingScrollY
        // stays -1 and loadDocument falls back to the remembered reading position. A negative
        // saved value is clamped to 0.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(
                "hwp_scroll_y")) {
            pendingScrollY = Math.max(
                    0,
                    savedInstanceState.getInt(
                            "hwp_scroll_y"));
        }
        if (savedInstanceState != null) {
            horizontalMode = savedInstanceState.getBoolean(
                    "hwp_horizontal");
            horizontalPage = savedInstanceState.getInt(
                    "hwp_horizontal_page");
            // The defaults match the resetEditorState sentinels, so a bundle without editor keys
            // leaves the hand-off state unset.
            editorScale = savedInstanceState.getFloat(
                    "hwp_editor_scale",
                    Float.NaN);
            editorScrollX = savedInstanceState.getInt(
                    "hwp_editor_scroll_x",
                    -1);
            editorScrollY = savedInstanceState.getInt(
                    "hwp_editor_scroll_y",
                    -1);
            editorPage = savedInstanceState.getInt(
                    "hwp_editor_page");
            editorPageOffset = savedInstanceState.getDouble(
                    "hwp_editor_page_offset",
                    Double.NaN);
            editorOriginalReload = savedInstanceState.getBoolean(
                    "hwp_editor_original_reload");
            pagesOpen = savedInstanceState.getBoolean(
                    "hwp_pages_open");
            pagesDraft = savedInstanceState.getString(
                    "hwp_pages_draft");
            reopenOptions = savedInstanceState.getBoolean(
                    "hwp_reading_open");
            readingScrollY = Math.max(
                    0,
                    savedInstanceState.getInt(
                            "hwp_reading_scroll"));
        }
        // Option, reading-settings and pages sheets that the fragment manager restored are
        // dismissed right away. The reopen flags record that they were open so they can be shown
        // again once the document is ready.
        Fragment openedOptions =
                getSupportFragmentManager().findFragmentByTag(
                        "hwp_view_options");
        if (openedOptions instanceof DismissibleDialogFragment) {
            reopenOptions = true;
            ((DismissibleDialogFragment) openedOptions)
                    .dismissAllowingStateLoss();
        }
        Fragment openedReadingSettings =
                getSupportFragmentManager().findFragmentByTag(
                        "markdown_reading_settings");
        if (openedReadingSettings instanceof MarkdownReadingDialogFragment) {
            reopenOptions = true;
            ((MarkdownReadingDialogFragment) openedReadingSettings)
                    .dismissAllowingStateLoss();
        }
        Fragment openedPages =
                getSupportFragmentManager().findFragmentByTag(
                        "hwp_pages");
        if (openedPages instanceof DismissibleDialogFragment) {
            pagesOpen = true;
            ((DismissibleDialogFragment) openedPages)
                    .dismissAllowingStateLoss();
        }

        final AppBarLayout appBarLayout = binding.appbar.getRoot();
        final View bottomButtonsContainer = binding.bottomButtons.buttonsContainer;
        EdgeToEdge.enable(this);
        // The original paddings of the app bar and the bottom buttons are captured once, before
        // any insets are dispatched, and handed to InsetsApplier as its base values.
        int appBarPaddingLeft = appBarLayout.getPaddingLeft();
        int appBarPaddingTop = appBarLayout.getPaddingTop();
        int appBarPaddingRight = appBarLayout.getPaddingRight();
        int appBarPaddingBottom = appBarLayout.getPaddingBottom();
        int buttonsPaddingLeft = bottomButtonsContainer.getPaddingLeft();
        int buttonsPaddingTop = bottomButtonsContainer.getPaddingTop();
        int buttonsPaddingRight = bottomButtonsContainer.getPaddingRight();
        int buttonsPaddingBottom = bottomButtonsContainer.getPaddingBottom();

        ConstraintLayout root = binding.getRoot();
        InsetsHelper.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            // The system bars pad the app bar and the buttons; their sizes drive the bar offsets.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            actionBarInset = bars.top;
            navBarHeight = bars.bottom;
            appBarLayout.setPadding(appBarPaddingLeft + bars.left, appBarPaddingTop + bars.top,
                    appBarPaddingRight + bars.right, appBarPaddingBottom);
            bottomButtonsContainer.setPadding(buttonsPaddingLeft + bars.left, buttonsPaddingTop,
                    buttonsPaddingRight + bars.right, buttonsPaddingBottom);
            updateButtonsMargin(systemUiVisible);
            applyInsets();
            return insets;
        });
        // Asks for an inset pass now that the listener is installed, so the padding is applied
        // without waiting for the next layout change.
        binding.getRoot().requestApplyInsets();

        binding.bottomButtons.buttonsContainer.setBackgroundColor(getColor(R.color.colorBackground));
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.appbar.searchview.getSearchEditText()
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        binding.appbar.searchview.setOnQueryTextListener(new SearchQueryListener() {
            @Override public boolean onQueryTextSubmit(String text) { search(text); return true; }
            @Override public boolean onQueryTextChange(String text) { search(text); return true; }
            @Override public boolean onQueryTextCleared() { clearSearch(); return true; }
        });
        binding.appbar.searchview.setOnSearchViewListener(new SearchViewListener(this));

        WebViewScripts.configure(binding.webView, null);
        WebViewScripts.bindContext(this, binding.webView);
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setHorizontalScrollBarEnabled(false);
        binding.webView.setZoomSupportEnabled(true);
        binding.webView.setShowLineNumbers(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setAllowFileAccess(false);
        binding.webView.getSettings().setAllowContentAccess(false);
        binding.webView.getSettings().setUseWideViewPort(true);

        // The page's "/assets/" requests on the fixed domain are answered locally by the asset loader.
        assetLoader = new WebViewAssetLoader.Builder().setDomain("documents.example")
                .addPathHandler("/assets/", new QueryTextListener(this)).build();
        binding.webView.setWebChromeClient(new ViewerChromeClient((byte) 4, this));

        WebViewScripts.setWebViewClient(
                binding.webView, new PageLoadWebClient((byte) 6, this));
        binding.webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The vertical reading position is kept once the page is shown; the handle follows it.
            if (pageRendered && !horizontalMode) savedScrollY = Math.max(0, scrollY);
            if (scrollY != oldScrollY && readingScrollHandle != null && pageRendered) {
                readingScrollHandle.updateWebViewScroll();
            }
        });
        // The bridge is exposed to the page under the name RhwpBridge. It holds the file path set
        // above, and it gets its own HwpActivityCallbacks, separate from the ones given to the
        // launcher and the scroll handle.
        webBridge = new RhwpBridge(this, filePath, new HwpActivityCallbacks(this));
        binding.webView.addJavascriptInterface(webBridge, "RhwpBridge");
        HwpExportPreparation.setEnabled(binding.webView, true);

        super.setWebViewFocusHandler(binding.webView);
        // The touch listener is only attached when WebViewScripts reports the WebView as usable.
        if (binding != null && WebViewScripts.isUsable(binding.webView)) {
            binding.webView.setOnTouchListener(new HwpTouchListener(this, binding.webView));
        }
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 7));

        // Starts in the not-ready state, so the view and convert buttons, search and the pages
        // button stay disabled until a load finishes.
        setDocumentReady(false);
        animateBars(systemUiVisible, false);
        if (systemUiVisible) {
            showSystemUI();
        } else {
            hideSystemUI();
        }

        addOnConfigurationChangedListener(configuration -> {
            // New bar sizes after rotation or a window change.
            applyInsets();
            updateReadingScrollHandle();
        });
        initAdmob();

        // No document is loaded in onCreate. Loading is reached through onPermissionAccepted.
        super.askPermission();
    }

    @Override
    public void applyReadingThemeNightMode(boolean nightMode) {
        if (binding != null) {
            applyNightMode(nightMode);
        }
    }

    /**
     * Resolves the document in this order: a path already set or restored; the "filePath" extra
     * (not read for ACTION_SEND); a download for ACTION_VIEW with an http or https scheme;
     * otherwise asynchronous resolution of the intent's content URI and MIME type.
     */
    @Override
    public void onPermissionAccepted(
            Bundle savedInstanceState) {
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String extraType = intent.getType();
        Uri extraUri = ContentPathFinder.getIntentFileUri(intent);

        // SEND intents are resolved from their stream URI, so a "filePath" extra on them is
        // ignored.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra(
                    "filePath");
        }

        if (FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();

            // Remote documents are only downloaded when no local path was found and the VIEW
            // intent has a web scheme. The scheme comparison ignores case.
            if ("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(
                        intent.getData(),
                        new ViewerCallback((byte) 7, this));
                return;
            }
        }

        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        resolveContentFileAsync(
                extraUri,
                extraType,
                new ViewHwpTask(this, (byte) 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_hwp, menu);

        /* Configure search view*/
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (FileTypeChecks.isNotNull(searchMenuItem)) {
            binding.appbar.searchview.setMenuItem(searchMenuItem);
            // The reveal animation's origin Point is shifted 40 dp to the left in place. No setter
            // is called, so the shift only takes effect through the returned object.
            Point center = binding.appbar.searchview.getRevealAnimationCenter();
            center.x -= DimenUtils.dpToPx(this, 40);
        }
        optionsMenu = menu;
        updatePageNumberMenu();
        if (searchMenuItem != null) {
            // Search starts disabled until documentReady. setDocumentReady flips it later, because
            // it keeps a reference to this menu in optionsMenu.
            searchMenuItem.setEnabled(documentReady);
        }
        updateEditMenuItem();
        MenuItem cloudViewer = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (cloudViewer != null) {
            // The cloud viewer item is always hidden in this activity, whatever the menu resource
            // declares.
            cloudViewer.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Teardown order matters. releaseDocument bumps the generation so that in-flight callbacks
        // become stale and the load is cancelled. Then the executor is stopped and queued
        // main-thread work is dropped. The WebView is destroyed last, after everything that could
        // still call into it has been detached.
        if (pagesJumpUi != null) {
            pagesJumpUi.close();
        }
        pagesJumpUi = null;
        pendingThumbnails.clear();
        if (binding != null) {
            HwpExportPreparation.setEnabled(binding.webView, false);
        }
        releaseDocument();
        if (readingScrollHandle != null) {
            readingScrollHandle.dispose();
        }
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        RhwpBridge bridge = webBridge;
        if (bridge != null) {
            // Clears the password under the bridge's monitor, the same lock that the synchronized
            // consumePassword uses, so a page call running at the same moment sees either the old
            // value or null.
            synchronized (bridge) {
                bridge.pendingPassword = null;
            }
        }
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        passwordDialog = null;
        passwordSubmitting = false;
        DialogUtils.dismiss(formatDialog);
        formatDialog = null;
        CreateWebViewThumbnailTask thumbnailTask = this.createWebViewThumbnailTask;
        if (thumbnailTask != null) {
            thumbnailTask.clearPendingTask();
        }
        if (binding != null) {
            WebViewScripts.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // While binding.appbar.searchview.searchShown is true, every item selection is consumed without
        // doing anything.
        if (binding.appbar.searchview.searchShown) {
            return true;
        }
        if (itemId == android.R.id.home) {
            // When this activity is the task root, Up starts MainActivity and then finishes.
            // Otherwise it just finishes.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }

            return true;
        } else if (itemId == R.id.menu_page_number) {
            showPagesDialog();
            return true;
        } else if (itemId == R.id.menu_edit_code) {
            // Ignores the request while an edit hand-off is already pending, for files that do not
            // end in .hwp, or when the activity cannot launch the editor right now.
            if (editPending || !isHwpFile() || !canEdit()) {
                return true;
            }
            // With a rendered document, the zoom and scroll are captured first, and then the page
            // script is asked for the top offset of the current page. The editor opens from that
            // answer or from the one-second timeout, and both carry this generation and request
            // id.
            if (documentReady && isWebViewReady()) {
                editorScale = binding.webView.getScale();
                editorScrollX = binding.webView.getScrollX();
                editorScrollY = Math.max(0, binding.webView.getScrollY());
                editorPage = currentPage;
                editorPageOffset = Double.NaN;
                int generation = loadGeneration;
                long requestId = editRequestId + 1;
                editRequestId = requestId;
                editPending = true;
                editTimeoutRunnable = () -> launchEditor(generation, requestId);
                mainHandler.postDelayed(editTimeoutRunnable, 1000L);
                // Page elements are indexed from 0. With currentPage 3, the script looks up
                // data-page-index "2" and returns its top edge in document coordinates (rect top
                // plus window.scrollY), or null if no such element exists.
                int pageIndex = Math.max(0, editorPage - 1);
                String script = "(function(){var p=document.querySelector('.rhwp-page[data-page-index=\""
                        + pageIndex
                        + "\"]');return p?p.getBoundingClientRect().top+window.scrollY:null;})()";
                WebViewScripts.evaluateJavascript(binding.webView, script, value -> {
                    // The page's top offset, when known, lets the editor open at the same place.
                    try {
                        if (value != null && !"null".equals(value)) editorPageOffset = Double.parseDouble(String.valueOf(value));
                    } catch (NumberFormatException ignored) {
                    }
                    launchEditor(generation, requestId);
                });
                return true;
            }
            // Nothing rendered to keep a position for: open the editor right away.
            resetEditorState();
            editPending = true;
            launchEditor(loadGeneration, ++editRequestId);
            return true;
        } else if (itemId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        } else if (itemId == R.id.menu_ad) {
            if (showCoffeeAd()) {
                // The ad action is posted 500 ms later on the WebView's queue. Whether it is
                // posted at all depends on showCoffeeAd.
                WebViewScripts.postDelayed(binding.webView, () -> {
                    if (optionsMenu != null) optionsMenu.removeItem(itemId);
                }, 500L);
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem itemAd = menu.findItem(R.id.menu_ad);
        if (itemAd != null) {
            // Shows the ad item only while the option service reports that ads are needed.
            itemAd.setVisible(optionService.needToShowAd());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("hwp_horizontal", horizontalMode);
        if (horizontalMode) {
            // In horizontal mode, the saved page is the live currentPage once rendering has
            // happened. Before that, the saved page is the start page that has not been applied
            // yet, so a rotation during loading does not lose it.
            savedInstanceState.putInt("hwp_horizontal_page", pageRendered ? currentPage : horizontalPage);
        }
        savedInstanceState.putFloat("hwp_editor_scale", editorScale);
        savedInstanceState.putInt("hwp_editor_scroll_x", editorScrollX);
        savedInstanceState.putInt("hwp_editor_scroll_y", editorScrollY);
        savedInstanceState.putInt("hwp_editor_page", editorPage);
        savedInstanceState.putDouble("hwp_editor_page_offset", editorPageOffset);
        savedInstanceState.putBoolean("hwp_editor_original_reload", editorOriginalReload);
        if (!horizontalMode) {
            // Before the first render, only a pending offset is saved, and nothing is saved if it
            // is still -1. After rendering, the live scroll is read from the WebView when it is
            // usable, with the last savedScrollY as the fallback.
            if (!pageRendered) {
                if (pendingScrollY >= 0) {
                    savedInstanceState.putInt("hwp_scroll_y", pendingScrollY);
                }
            } else {
                if (binding != null && WebViewScripts.isUsable(binding.webView)) {
                    savedScrollY = Math.max(0, binding.webView.getScrollY());
                }
                savedInstanceState.putInt("hwp_scroll_y", savedScrollY);
            }
        }
        // An open pages sheet saves its current draft text. If the sheet was dismissed in onCreate
        // and never reshown, the draft restored earlier is carried forward instead.
        if (pagesJumpUi != null && getSupportFragmentManager().findFragmentByTag("hwp_pages") != null) {
            savedInstanceState.putBoolean("hwp_pages_open", true);
            savedInstanceState.putString("hwp_pages_draft", pagesJumpUi.getDraft());
        } else if (pagesOpen) {
            savedInstanceState.putBoolean("hwp_pages_open", true);
            savedInstanceState.putString("hwp_pages_draft", pagesDraft);
        }
        Fragment openedOptions =
                getSupportFragmentManager().findFragmentByTag(
                        "hwp_view_options");
        // The reading options sheet saves its inner scroll position, or 0 if its view or scroll
        // view is gone. A sheet that is still waiting to reopen saves the position captured when
        // it was dismissed.
        if (openedOptions instanceof DismissibleDialogFragment) {
            savedInstanceState.putBoolean("hwp_reading_open", true);
            View dialogView =
                    ((DismissibleDialogFragment)
                            openedOptions).getView();
            NestedScrollView scrollView =
                    dialogView == null ? null
                            : dialogView.findViewById(
                            R.id.scrollView);
            savedInstanceState.putInt("hwp_reading_scroll",
                    scrollView != null ? scrollView.getScrollY() : 0);
        } else if (reopenOptions) {
            savedInstanceState.putBoolean("hwp_reading_open", true);
            savedInstanceState.putInt("hwp_reading_scroll", readingScrollY);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Orientation is locked again on regaining focus, but only after the document is ready and
        // only if the file has orientation lock remembered.
        if (hasFocus && isWebViewReady() && documentReady
                && FileTypeChecks.isNotEmpty(filePath)
                && rememberService.isLockOrientation(filePath)) {
            Checks.lockOrientation(this);
        }
    }

    @Override
    public void onPause() {
        // Reading coverage is switched off before anything else, and key, gesture and
        // scroll-handle state are reset so nothing carries over into the next resume.
        updateReadingCoverage(false);
        pressedKeyCode = KeyEvent.KEYCODE_UNKNOWN;
        wasPaused = false;
        restoreRequested = false;
        resetGestureState();
        if (readingScrollHandle != null) {
            readingScrollHandle.setEnabled(false);
        }
        // Position is only persisted after a page has rendered, so an unfinished load cannot
        // overwrite the remembered position with 0. Horizontal mode stores the page; vertical mode
        // stores the scroll Y as the bookmark.
        if (pageRendered) {
            if (horizontalMode) {
                rememberService.setHwpHorizontalPage(filePath, currentPage);
            } else if (FileTypeChecks.isNotEmpty(filePath)) {
                if (isWebViewReady()) {
                    savedScrollY = Math.max(0, binding.webView.getScrollY());
                }
                rememberService.setReadingBookmarkPosition(filePath, savedScrollY);
            }
        }
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The ViewHwpTask instances are posted to the main handler instead of being run inline, so
        // they run after onPostResume has returned.
        mainHandler.post(new ViewHwpTask(this, (byte) 0));
        updateReadingScrollHandle();
        mainHandler.post(new ViewHwpTask(this, (byte) 2));
        mainHandler.post(new ViewHwpTask(this, (byte) 3));
        mainHandler.post(new ViewHwpTask(this, (byte) 5));
    }

    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages only for a navigable multi-page document with the per-file
            // option on and window focus, and only when no text is selected, searchview.searchShown is
            // false, and neither the password dialog nor the format dialog is showing.
            if (canNavigate() && pageCount > 1 && rememberService.isVolumeControlEnabled(filePath)
                    && getWindow().getDecorView().hasWindowFocus()
                    && !isTextSelected
                    && !binding.appbar.searchview.searchShown
                    && (passwordDialog == null || !passwordDialog.isShowing())
                    && (formatDialog == null || !formatDialog.isShowing())) {
                View currentFocus = getCurrentFocus();
                if (currentFocus == null || !currentFocus.onCheckIsTextEditor()) {
                    // If any dialog fragment is visibly showing, the key falls through to normal
                    // handling, for example changing the volume.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof DialogFragment
                                && ((DialogFragment) fragment).getDialog() != null
                                && ((DialogFragment) fragment).getDialog().isShowing()) {
                            return super.onKeyDown(keyCode, event);
                        }
                    }
                    pressedKeyCode = keyCode;
                    // The step starts from the pending jump when there is one, so quick repeated
                    // presses add up. Example: on page 5 of 5 with no pending jump, VOLUME_DOWN
                    // gives min(5, 6) = 5. That equals the base, so goToPage is skipped, but the
                    // key is still consumed.
                    int target = Math.max(1, Math.min(pageCount,
                            (requestedPage > 0 ? requestedPage : currentPage)
                                    + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? -1 : 1)));
                    if (target != (requestedPage > 0 ? requestedPage : currentPage)) {
                        goToPage(target);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes only the key-up of the key whose key-down was used for paging, then forgets it.
        if (keyCode == pressedKeyCode
                && keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            pressedKeyCode = KeyEvent.KEYCODE_UNKNOWN;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under memory pressure, the WebView's cache, history and form data are dropped. The false
        // argument keeps cached disk files.
        if (binding != null && WebViewScripts.isUsable(binding.webView)) {
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    public final void loadDocument() {
        // Does nothing once the activity is finishing or destroyed, or when there is no file path
        // yet.
        if (!isWebViewReady()
                || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        // Drops a debounced search that has not run yet, because it would target the document
        // being replaced.
        if (searchTask != null) {
            mainHandler.removeCallbacks(searchTask);
        }
        searchTask = null;
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        Fragment openedOptions =
                getSupportFragmentManager().findFragmentByTag(
                        "hwp_view_options");
        // An open reading options sheet is closed before reloading. Its scroll position is kept in
        // readingScrollY and reopenOptions is set, so it can be shown again later.
        if (openedOptions instanceof DismissibleDialogFragment) {
            reopenOptions = true;
            View dialogView =
                    ((DismissibleDialogFragment)
                            openedOptions).getView();
            NestedScrollView scrollView =
                    dialogView == null ? null
                            : dialogView.findViewById(
                            R.id.scrollView);
            readingScrollY =
                    scrollView == null ? 0
                            : scrollView.getScrollY();
            ((DismissibleDialogFragment) openedOptions)
                    .dismissAllowingStateLoss();
        }
        // The footer and bottom buttons are rewired on every load, which replaces the listeners
        // from any earlier load.
        registerTabletFooterAction(
                binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_hwp_more,
                this::updateMenuItems,
                () -> canInteract() && documentReady,
                new ClickListener((byte) 14, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(v -> showReadingOptions());
        binding.bottomButtons.pagesButton.setOnClickListener(v -> showPagesDialog());
        binding.bottomButtons.shareButton.setOnClickListener(v -> {
            if (canInteract()) ShareItemExecutor.newInstance(this, filePath).execute();
        });
        binding.bottomButtons.convertButton.setOnClickListener(v -> showConvertDialog());
        binding.bottomButtons.moreButton.setOnClickListener(v -> showMoreSheet());
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        setDocumentReady(false);
        // Marks the load as unrendered and requests one initial scroll. handleDocumentRendered
        // acts only while pendingInitialScroll is true.
        pageRendered = false;
        pendingInitialScroll = true;
        // The remembered value is used only when no offset was restored from the bundle, and it is
        // clamped to at least 0.
        if (pendingScrollY < 0) {
            pendingScrollY = Math.max(
                    0,
                    rememberService.getReadingDocPageNumber(
                            filePath));
        }
        // After an edit hand-off, the current orientation wins and is stored for the file, and a
        // horizontal reload starts at the page the editor had.
        if (editorOriginalReload) {
            rememberService.setVerticalOrientation(
                    filePath, !horizontalMode);
            if (horizontalMode && editorPage > 0) {
                horizontalPage = editorPage;
            }
        } else {
            horizontalMode = !rememberService
                    .isVerticalOrientation(filePath);
        }
        // A horizontal load with no start page yet uses the remembered page, with a minimum of 1.
        if (horizontalMode && horizontalPage <= 0) {
            horizontalPage =
                    Math.max(1, rememberService
                            .getHwpHorizontalPage(filePath));
        }
        // Bumping the search generation makes results from the previous document arrive stale.
        searchGeneration++;
        searchMatchCount = 0;
        binding.appbar.searchview.clearResultCount();
        // releaseDocument increments loadGeneration, so the value captured right after it
        // identifies this load, and every result from earlier loads fails the generation checks.
        releaseDocument();
        int generation = loadGeneration;
        File cacheDir = getCacheDir();
        File documentFile = new File(filePath);
        // The maximum heap size is passed to the task along with the file, the cache directory and
        // the application context. The task itself runs on the executor thread.
        long maxHeapBytes = Runtime.getRuntime().maxMemory();
        boolean preserveRenderedView = editorOriginalReload;
        Context appContext = getApplicationContext();
        showLoadingView(true);
        loadFuture = executor.submit(new HwpDocumentLoadTask(this, preserveRenderedView, appContext, documentFile, cacheDir, maxHeapBytes, generation));
    }

    /**
     * Keeps every ready-dependent control in step: the scroll handle, the tablet footer, the view
     * and convert buttons (dimmed to 40% when not ready), search, the edit item and the pages
     * button.
     */
    public final void setDocumentReady(
            boolean ready) {
        this.documentReady = ready;
        updateReadingScrollHandle();
        refreshTabletFooterAction();
        for (View button : new View[]{
                binding.bottomButtons.viewMenuButton,
                binding.bottomButtons.convertButton}) {
            button.setEnabled(ready);
            button.setAlpha(ready ? 1f : 0.4f);
        }
        if (optionsMenu != null) {
            MenuItem search = optionsMenu.findItem(R.id.menu_search);
            if (search != null) {
                search.setEnabled(ready);
            }
            updateEditMenuItem();
        }
        updatePagesButton();
    }

    public final void setPasswordSubmitting(boolean submitting) {
        this.passwordSubmitting = submitting;
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.setSubmitting(submitting);
        }
    }

    public final void updateEditMenuItem() {
        // Returns quietly before the options menu has been created. onCreateOptionsMenu calls this
        // again once optionsMenu is set.
        if (optionsMenu == null) {
            return;
        }
        MenuItem editItem = optionsMenu.findItem(R.id.menu_edit_code);
        if (editItem == null) {
            return;
        }
        boolean hwp = isHwpFile();
        editItem.setVisible(hwp);
        editItem.setEnabled(hwp);
        if (editItem.getIcon() != null) {
            // The icon is mutated before its alpha changes, so the shared drawable used elsewhere
            // is not changed. Alpha 97 out of 255 dims the icon when the file is not .hwp.
            editItem.getIcon().mutate().setAlpha(hwp ? 255 : 97);
        }
    }

    public final void updatePageNumberMenu() {
        if (optionsMenu == null) {
            return;
        }
        MenuItem pageItem = optionsMenu.findItem(R.id.menu_page_number);
        if (pageItem == null) {
            return;
        }
        // The counter needs a ready, rendered document with pages. Visibility also depends on the
        // per-file page-number setting, but the title is refreshed whenever pages exist, even when
        // the item is hidden.
        boolean hasPages = documentReady && pageRendered && pageCount > 0;
        boolean visible = hasPages
                && FileTypeChecks.isNotEmpty(filePath)
                && rememberService.isShowPageNumber(filePath);
        pageItem.setVisible(visible).setEnabled(visible);
        if (hasPages) {
            String indicator = getString(R.string.pdf_page_indicator_format,
                    Integer.valueOf(currentPage), Integer.valueOf(pageCount));
            pageItem.setTitle(SpannedTextFactory.createColoredText(this, indicator,
                    ViewerPageCounterColors.formatColor(this, getColor(DrawableUtils.getColorResId(filePath)))));
            pageItem.setContentDescription(getString(R.string.properties_page_position, indicator));
        }
    }

    public final void updatePagesSheet(DismissibleDialogFragment sheet) {
        // When navigation is not possible, the subtitle reads page 0 of 0, and every item is
        // disabled and dimmed to 38%. Item views are found by using the menu item id as the view
        // tag.
        boolean enabled = canNavigate();
        sheet.setHeaderText(getString(R.string.pdf_page_indicator_format,
                Integer.valueOf(enabled ? currentPage : 0), Integer.valueOf(enabled ? pageCount : 0)));
        for (MenuItem menuItem : (List<MenuItem>) sheet.getMenuItems()) {
            menuItem.setEnabled(enabled);
            View itemView = sheet.getView() == null
                    ? null : sheet.getView().findViewWithTag(menuItem.getItemId());
            if (itemView != null) {
                itemView.setEnabled(enabled);
                itemView.setAlpha(enabled ? 1f : 0.38f);
            }
        }
        if (pagesJumpUi != null) {
            pagesJumpUi.update(currentPage, pageCount, enabled);
        }
    }

    public final void updatePagesButton() {
        if (binding == null) {
            return;
        }
        updatePageNumberMenu();
        // The same readiness test as updatePageNumberMenu. An open pages sheet is refreshed as
        // well, so it follows page changes while it is showing.
        boolean enabled = documentReady && pageRendered && pageCount > 0;
        binding.bottomButtons.pagesButton.setEnabled(enabled);
        binding.bottomButtons.pagesButton.setAlpha(enabled ? 1f : 0.4f);
        Fragment openedPages = getSupportFragmentManager().findFragmentByTag("hwp_pages");
        if (openedPages instanceof DismissibleDialogFragment) {
            updatePagesSheet((DismissibleDialogFragment) openedPages);
        }
    }

    public final void handleMenuItem(int menuId) {
        // Actions are ignored unless the activity is resumed, has a file, and has not saved its
        // state.
        if (!canInteract()) {
            return;
        }

        if (menuId == R.id.menu_print) {
            if (documentReady) {
                PrintWebViewExecutor executor = PrintWebViewExecutor.newInstance(primaryBaseActivity, binding.webView, filePath);
                executor.execute();
            }

        } else if (menuId == R.id.menu_add_starred) {
            FavoritesService favoritesService = new FavoritesService();
            boolean isFavorite = favoritesService.isFavoriteFile(filePath);

            if (isFavorite) {
                StarItemQuickRemoveExecutor executor = new StarItemQuickRemoveExecutor(this, filePath);
                executor.execute();
            } else {
                StarItemQuickAddExecutor executor = new StarItemQuickAddExecutor(this, filePath);
                executor.execute();
            }
        } else if (menuId == R.id.menu_create_shortcut) {

            // A shortcut is only created for a file that is not an app cache copy and while the
            // process is in the foreground.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && ProcessStateHolder.getProcessInfo().importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                CreateShortcutExecutor executor = new CreateShortcutExecutor(this, filePath);
                executor.execute();
            }

        } else if (menuId == R.id.menu_save_via_google_drive) {
            // Hands the file to the Google Drive app by package name.
            ShareItemExecutor executor = ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs");
            executor.execute();

        } else if (menuId == R.id.menu_delete) {
            // Deletion is allowed for a regular file, or for a cached copy that the stored-copy
            // policy allows to be offered for deletion.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                DocItem docItem = DocItem.newInstance(filePath);
                DeleteItemExecutor executor = new DeleteItemExecutor(this, docItem, updateListenerImpl);
                executor.execute();
            }

        } else if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor executor = ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl);
            executor.execute();
        }
    }

    public final void updateMenuItems(
            List<MenuItem> menuItems) {
        // Computes the same gates as handleMenuItem, so that the enabled state and the star title
        // and icon match what a tap would do.
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        FavoritesService favoritesService = new FavoritesService();
        boolean isFavorite = favoritesService.isFavoriteFile(filePath);

        for (MenuItem menuItem : menuItems) {
            int itemId = menuItem.getItemId();

            int icTitleResId;
            int icIconResId;

            if (itemId == R.id.menu_print) {
                menuItem.setEnabled(documentReady);

            } else if (itemId == R.id.menu_add_starred) {
                icTitleResId = isFavorite ? R.string.lbl_remove_starred: R.string.lbl_add_starred;
                icIconResId = isFavorite ? R.drawable.ic_star_remove_24dp: R.drawable.ic_star_plus_24dp;

                menuItem.setTitle(icTitleResId);
                menuItem.setIcon(icIconResId);

            } else if (itemId == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!isCachedFile);

            } else if (itemId == R.id.menu_delete) {
                menuItem.setEnabled(!isCachedFile
                        || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    /**
     * Tags the failure "hwpx" when the extension matches ignoring case, and "hwp" otherwise. For
     * example, "a.HWPX" gives "hwpx" and "a.doc" gives "hwp". Any exception or OutOfMemoryError
     * from reporting is swallowed, so a failure report never throws into its caller.
     */
    public final void reportFailure(Throwable throwable, boolean handled) {
        try {
            failureReporter.report(throwable, handled,
                    "hwpx".equalsIgnoreCase(FileExtensionUtils.getExtension(filePath, false)) ? "hwpx" : "hwp");
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    public final void resetGestureState() {
        pinchScale = 0f;
        pinchCount = 0;
        pinchStartTime = 0L;
    }

    public final void applyOrientationLock() {
        // Does nothing while rotation is locked for file loading. Otherwise it locks or unlocks to
        // match the per-file setting.
        if (!isWebViewReady()
                || FileTypeChecks.isEmpty(filePath)
                || isScreenRotationLockedForFileLoading()) {
            return;
        }
        if (rememberService.isLockOrientation(filePath)) {
            Checks.lockOrientation(this);
            return;
        }
        Checks.unlockOrientation(this);
    }

    public final void updateReadingCoverage(boolean enabled) {
        if (!isWebViewReady() || !documentReady || !pageRendered) {
            return;
        }
        // Coverage only turns on when it is requested and the lifecycle is at least RESUMED. The
        // boolean is written into the script as the literal true or false.
        boolean active = enabled
                && ((LifecycleRegistryHolder) getLifecycle()).currentState.compareTo(LifecycleState.RESUMED) >= 0;
        WebViewScripts.evaluateJavascript(binding.webView,
                "if(window.rhwpSetReadingCoverageEnabled)window.rhwpSetReadingCoverageEnabled(" + active + ");",
                null);
    }

    public final void showConvertDialog() {
        if (!canInteract() || !documentReady) {
            return;
        }
        if (formatDialog != null && formatDialog.isShowing()) {
            return;
        }
        // While ads are required, the convert feature dialog is shown instead of the format
        // picker.
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
            return;
        }
        formatDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_txt_arrays,
                new ConvertOptionSelectListener(this, (byte) 6));
    }

    public final boolean canInteract() {
        // The isStateSaved check keeps dialogs and fragment transactions from starting after
        // onSaveInstanceState, where the fragment manager would reject them.
        return isWebViewReady()
                && FileTypeChecks.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder)
                getLifecycle()).currentState.isAtLeast(LifecycleState.RESUMED);
    }

    public final boolean isHwpFile() {
        // Matches only the .hwp extension, in any case, so "A.HWP" qualifies and .hwpx files are
        // never offered the editor.
        return filePath != null
                && filePath.toLowerCase(
                Locale.ROOT).endsWith(".hwp");
    }

    public final boolean canEdit() {
        return !isFinishing() && !isDestroyed()
                && editLauncher != null
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder)
                getLifecycle()).currentState.isAtLeast(LifecycleState.RESUMED);
    }

    public final void launchEditor(int generation, long requestId) {
        // Whichever caller arrives first with the current request id consumes the request. Later
        // calls with that id find editPending false and return, and calls with an older id never
        // match.
        if (!editPending || requestId != editRequestId) {
            return;
        }
        editPending = false;
        if (editTimeoutRunnable != null) {
            mainHandler.removeCallbacks(editTimeoutRunnable);
        }
        editTimeoutRunnable = null;
        // The timeout is cleared before this check, so a request abandoned because the document
        // reloaded or the activity left the resumed state leaves nothing pending.
        if (generation != loadGeneration || !isHwpFile() || !canEdit()) {
            return;
        }
        try {
            Intent intent = EditHwpActivity.newIntent(this, filePath);
            editLauncher.launch(intent, null);
        } catch (ActivityNotFoundException
                 | SecurityException exception) {
            resetEditorState();
            ToastUtils.showToast(this, R.string.md_edit_load_error);
        }
    }

    public final void resetEditorState() {
        // Restores the unset sentinels that onSaveInstanceState writes and handleDocumentRendered
        // tests.
        editorScale = Float.NaN;
        editorScrollX = -1;
        editorScrollY = -1;
        editorPage = 0;
        editorPageOffset = Double.NaN;
        editorOriginalReload = false;
    }

    public final boolean canNavigate() {
        // Paging needs an interactive activity and a ready, rendered document with at least one
        // page.
        return canInteract() && documentReady && pageRendered && pageCount > 0;
    }

    public final boolean isWebViewReady() {
        return !isFinishing() && !isDestroyed()
                && binding != null
                && WebViewScripts.isUsable(binding.webView);
    }

    public final boolean isLoadCurrent(int generation) { return isCurrentLoad(generation); }

    public final boolean isCurrentLoadGeneration(int generation) { return isCurrentLoad(generation); }

    public final boolean canJumpPages() { return canNavigate(); }

    public final void clearSearchState() { clearSearch(); }

    public final void updateScrollHandle() { updateReadingScrollHandle(); }

    public final void showViewOptionsDialog() { showReadingOptions(); }

    public final void handleMenuAction(int menuId) { handleMenuItem(menuId); }

    public final void onMenuAction(int menuId) { handleMenuItem(menuId); }

    public final boolean isCurrentLoad(int generation) {
        // A result counts as current only when its generation matches and the WebView still shows
        // the URL recorded for this load, so a navigation away also makes older results stale.
        return isWebViewReady()
                && generation == loadGeneration
                && loadedUrl != null
                && loadedUrl.equals(binding.webView.getUrl());
    }

    public final void releaseDocument() {
        // Incrementing loadGeneration invalidates every callback and bridge message of the old
        // load before its state is reset. cancel(true) interrupts the executor thread if the load
        // task is still running.
        if (readingScrollHandle != null) {
            readingScrollHandle.setEnabled(false);
        }
        if (binding != null) {
            HwpExportPreparation.release(binding.webView);
        }
        loadGeneration++;
        loadedUrl = null;
        pageRendered = false;
        pageCount = 0;
        currentPage = 1;
        requestedPage = 0;
        if (loadFuture != null) {
            loadFuture.cancel(true);
        }
        loadFuture = null;
        // Both session slots are closed and cleared, so a session published by the load task is
        // not left open.
        HwpDocumentSession previousSession = activeSession.getAndSet(null);
        if (previousSession != null) {
            previousSession.close();
        }
        if (documentSession != null) {
            documentSession.close();
        }
        documentSession = null;
    }

    public final void goToPage(int page) {
        // Page numbers outside 1..pageCount are ignored. requestedPage records the target so
        // volume-key stepping continues from it before the page script confirms the jump.
        if (!canNavigate() || page < 1 || page > pageCount) {
            return;
        }
        requestedPage = page;
        isTextSelected = false;
        binding.webView.clearFocus();
        int generation = loadGeneration;
        WebViewScripts.evaluateJavascript(binding.webView,
                "Boolean(window.rhwpGoToPage&&window.rhwpGoToPage(" + page + "))",
                value -> {
                    // A page the script refused is no longer in flight.
                    if (isCurrentLoad(generation) && !"true".equals(value) && requestedPage == page) requestedPage = 0;
                });
    }

    public final int getNightColor(int colorResId) {
        // Works on a copy of the activity's configuration, so only the throwaway context built
        // from it sees the forced night mode.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // Force the night variant of the resource regardless of the current theme.
        configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK
                | Configuration.UI_MODE_NIGHT_YES;
        return createConfigurationContext(configuration).getColor(colorResId);
    }

    public final void handleDocumentRendered(
            int generation,
            int page) {
        // Runs its body once per load: only for the current generation, while the initial scroll
        // is pending and the document is ready.
        if (!isCurrentLoad(generation)
                || !pendingInitialScroll || !documentReady) {
            return;
        }
        if (!horizontalMode) {
            // getContentHeight is in CSS pixels, so multiplying by the scale gives view pixels.
            // Example: 10000 at scale 2.0 gives 20000; with a 1500 px tall view, maxY is 18500, so
            // a requested offset of 25000 becomes 18500 and -5 becomes 0.
            float currentScale = binding.webView.getContentHeight();
            float totalHeight = currentScale * binding.webView.getScale();
            int maxY = Math.max(0, Math.round(totalHeight) - binding.webView.getHeight());
            savedScrollY = Math.min(maxY, Math.max(0, page));
            // The horizontal scroll is restored from editorScrollX only after an edit reload, and
            // is 0 otherwise.
            int initialY = editorOriginalReload
                    ? Math.max(0, editorScrollX) : 0;
            binding.webView.scrollTo(initialY, savedScrollY);
        } else if (editorOriginalReload && editorScrollX >= 0 && editorScrollY >= 0) {
            binding.webView.scrollTo(editorScrollX, editorScrollY);
        }
        // Clears the one-shot restore inputs, so later renders of this load do not move the view
        // again.
        pendingInitialScroll = false;
        pendingScrollY = -1;
        horizontalPage = 0;
        pageRendered = true;
        updateReadingCoverage(true);
        updateReadingScrollHandle();
        // Editor hand-off values are consumed here, so a later ordinary reload reads the
        // remembered orientation again.
        if (editorOriginalReload) {
            resetEditorState();
        }
        updatePagesButton();
        WebViewScripts.evaluateJavascript(binding.webView, "if(window.rhwpRefreshVisiblePage)window.rhwpRefreshVisiblePage();", null);
        mainHandler.post(new ViewHwpTask(this, (byte) 2));
        mainHandler.post(new ViewHwpTask(this, (byte) 3));

        // A query typed before rendering finished is run now, because search() stops early until
        // the page has rendered.
        if (FileTypeChecks.isNotEmpty(searchQuery)) {
            search(searchQuery);
        }
    }

    public final void applyInsets() {
        if (binding == null || !WebViewScripts.isUsable(binding.webView))
            return;

        // The measured bar heights are also given to the scroll handle as its track insets, so the
        // handle stays between the app bar and the bottom buttons.
        int actionBarHeight = getActionBarHeight();
        int bottomButtonsHeight = getBottomButtonsHeight();
        if (readingScrollHandle != null) {
            readingScrollHandle.setTrackInsets(actionBarHeight, bottomButtonsHeight);
        }

        // Pixel heights become dp values written into CSS custom properties. Example: 154 px at
        // density 2.75 becomes 56.
        int topSpacingDp = pxToDp(actionBarHeight);
        int bottomSpacingDp = pxToDp(bottomButtonsHeight);
        String script = "document.documentElement.style.setProperty("
                + "'--rhwp-top-spacing','" + topSpacingDp + "px');"
                + "document.documentElement.style.setProperty("
                + "'--rhwp-bottom-spacing','" + bottomSpacingDp + "px');"
                + "if(window.rhwpRefreshVisiblePage)window.rhwpRefreshVisiblePage();";
        WebViewScripts.evaluateJavascript(binding.webView, script, null);
    }

    public final int pxToDp(
            int pixels) {
        // Rounded to the nearest whole dp and never negative.
        return Math.max(0, Math.round(pixels / getResources().getDisplayMetrics().density)
        );
    }

    public final int getActionBarHeight() {
        // A laid-out app bar returns its measured height as it is. Before layout (height 0), the
        // theme's actionBarSize plus actionBarInset is used. If the attribute cannot be resolved,
        // only actionBarInset is returned.
        int actionBarHeight = binding.appbar.getRoot().getHeight();

        if (actionBarHeight > 0)
            return actionBarHeight;

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight + actionBarInset;
    }

    public final void updateButtonsMargin(
            boolean showing) {
        View buttonsContainer = binding.bottomButtons.buttonsContainer;
        ViewGroup.LayoutParams lp = buttonsContainer.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams params) {
            // The buttons sit above the navigation bar while shown and drop to the bottom edge
            // while hidden. LayoutParams are only reapplied when the margin actually changes,
            // which avoids needless layout passes.
            int margin = showing ? navBarHeight : 0;
            if (params.bottomMargin != margin) {
                params.bottomMargin = margin;
                buttonsContainer.setLayoutParams(params);
            }
        }
    }

    public final int getBottomButtonsHeight() {
        int buttonsHeight = binding.bottomButtons.buttonsContainer.getHeight();
        // Before layout, the height is estimated as the button height plus twice the vertical
        // margin (shift left by 1). Example: 48 + 2 × 8 = 64, and navBarHeight is always added on
        // top.
        if (buttonsHeight <= 0) {
            buttonsHeight = getResources().getDimensionPixelSize(R.dimen.bottom_btn_height)
                    + (getResources().getDimensionPixelSize(R.dimen.bottom_btn_vertical_margin) << 1);
        }
        return buttonsHeight + navBarHeight;
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        // Returning false keeps the base class from padding the content for system bars. This
        // activity places its bars through InsetsApplier and its own margins.
        return false;
    }

    public final void animateBars(
            boolean show, boolean animate) {
        AppBarLayout appBar = binding.appbar.getRoot();
        View buttons = binding.bottomButtons.buttonsContainer;
        View navBarBg = binding.hwpNavigationBarBackground;

        // Running animations are cancelled first, so a new show or hide starts from the current
        // values instead of fighting a running one.
        appBar.animate().cancel();
        buttons.animate().cancel();
        navBarBg.animate().cancel();

        // Without animation, the final state is applied at once: hidden bars are moved fully
        // off-screen and set to GONE.
        if (!animate) {
            updateButtonsMargin(show);
            appBar.setAlpha(show ? 1f : 0f);
            appBar.setTranslationY(show ? 0f : getHiddenAppBarOffset(appBar));
            appBar.setVisibility(show ? View.VISIBLE : View.GONE);
            updateNavBarBackground(show);
            buttons.setAlpha(1f);
            buttons.setTranslationY(show ? 0f : getViewHeightWithInset(buttons));
            buttons.setVisibility(show ? View.VISIBLE : View.GONE);
            navBarBg.setAlpha(1f);
            navBarBg.setTranslationY(show ? 0f : navBarHeight);
            return;
        }

        // Showing takes 240 ms with deceleration. Views that were already visible animate from
        // where they are, and hidden ones start one full height off-screen.
        if (show) {
            updateButtonsMargin(true);
            appBar.setVisibility(View.VISIBLE);
            appBar.setAlpha(0f);
            appBar.setTranslationY(getHiddenAppBarOffset(appBar));
            appBar.animate().alpha(1f).translationY(0f).setDuration(240)
                    .setInterpolator(new DecelerateInterpolator()).start();
            boolean buttonsVisible = buttons.getVisibility() == View.VISIBLE;
            boolean navBarVisible = navBarBg.getVisibility() == View.VISIBLE;
            updateNavBarBackground(true);
            if (!buttonsVisible) {
                buttons.setTranslationY(getViewHeightWithInset(buttons));
                buttons.setAlpha(1f);
                buttons.setVisibility(View.VISIBLE);
            }
            if (!navBarVisible) {
                navBarBg.setTranslationY(navBarHeight);
                navBarBg.setAlpha(1f);
            }
            buttons.animate().alpha(1f).translationY(0f).setDuration(240)
                    .setInterpolator(new DecelerateInterpolator()).start();
            navBarBg.animate().alpha(1f).translationY(0f).setDuration(240)
                    .setInterpolator(new DecelerateInterpolator()).start();
        } else {
            // Hiding takes 200 ms with acceleration. The buttons keep full opacity and only slide
            // down by their height plus the navigation bar. Their end actions run once the slide
            // completes.
            Runnable hideAppBar = new SheetBarLayoutRunnable(this, appBar, (byte) 14);
            appBar.animate().alpha(0f).translationY(getHiddenAppBarOffset(appBar)).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).withEndAction(hideAppBar).start();
            updateNavBarBackground(true);
            buttons.animate().alpha(1f).translationY(getViewHeightWithInset(buttons)).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new ConfirmRunnable(this, buttons, navBarBg, (byte) 14)).start();
            navBarBg.animate().alpha(1f).translationY(navBarHeight).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
        }
    }

    /**
     * Returns a negative offset of one app bar height, falling back to getActionBarHeight before
     * layout, so the bar slides up out of view.
     */
    public final float getHiddenAppBarOffset(
            AppBarLayout appBar) {
        int actionBarHeight = appBar.getHeight();

        if (actionBarHeight <= 0)
            actionBarHeight = getActionBarHeight();

        return -actionBarHeight;
    }

    public final float getViewHeightWithInset(
            View view) {
        // Uses the same pre-layout estimate as getBottomButtonsHeight, but for the given view. The
        // navigation bar height is always added, so the view clears the bar when it slides away.
        int height = view.getHeight();
        if (height <= 0) {
            height = getResources().getDimensionPixelSize(R.dimen.bottom_btn_height)
                    + (getResources().getDimensionPixelSize(R.dimen.bottom_btn_vertical_margin) << 1);
        }
        return height + navBarHeight;
    }

    public final void updateNavBarBackground(
            boolean visible) {
        View navBarBg = binding.hwpNavigationBarBackground;
        ViewGroup.LayoutParams layoutParams =
                navBarBg.getLayoutParams();
        // The backing view's height follows navBarHeight. It stays GONE when the navigation bar
        // has no height, even if visible is true.
        if (layoutParams.height != navBarHeight) {
            layoutParams.height = navBarHeight;
            navBarBg.setLayoutParams(layoutParams);
        }
        navBarBg.setVisibility(
                visible && navBarHeight > 0
                        ? View.VISIBLE : View.GONE);
    }

    public final void search(
            String text) {
        if (!isWebViewReady()) {
            return;
        }
        // Each call cancels the pending debounced search and takes a new generation. An empty
        // query goes to clearSearch, which bumps the generation again.
        if (searchTask != null) {
            mainHandler.removeCallbacks(searchTask);
        }
        searchTask = null;
        searchQuery = text;
        searchMatchCount = 0;
        binding.appbar.searchview.clearResultCount();
        int generation = ++searchGeneration;
        if (FileTypeChecks.isEmpty(searchQuery)) {
            clearSearch();
            return;
        }
        binding.appbar.searchview.showCountPending();
        WebViewScripts.evaluateJavascript(binding.webView, "if(window.rhwpClearSearch)window.rhwpClearSearch();", null);
        // Before rendering, the query is only stored. handleDocumentRendered runs it once the page
        // is ready.
        if (!documentReady || !pageRendered) {
            return;
        }

        searchTask = new TextSearchTask(
                this,
                generation,
                searchQuery,
                (byte) 17);
        // A 180 ms debounce: typing "abc" quickly cancels the tasks for "a" and "ab", so only
        // "abc" reaches the page.
        mainHandler.postDelayed(searchTask, 180L);
    }

    public final void findNext(
            boolean forward) {
        if (!documentReady || !pageRendered
                || !isWebViewReady()) {
            return;
        }
        // The script stringifies the match state, and the callback gets the current
        // searchGeneration, so a reply after a new query is ignored.
        WebViewScripts.evaluateJavascript(binding.webView, "window.rhwpFindNext ? JSON.stringify(window.rhwpFindNext("
                        + forward + ")) : null",
                new SearchResultCallback(this, searchGeneration, (byte) 0));
    }

    public final void clearSearch() {
        if (searchTask != null) {
            mainHandler.removeCallbacks(searchTask);
        }
        searchTask = null;
        searchGeneration++;
        searchMatchCount = 0;
        binding.appbar.searchview.clearResultCount();
        // Clears the WebView's own find highlights as well as the page script's search state.
        binding.webView.clearMatches();
        WebViewScripts.evaluateJavascript(binding.webView, "if (window.rhwpClearSearch) window.rhwpClearSearch();",
                null);
    }

    public final void handleSearchResult(
            int generation, String stringExtra) {
        // Replies from an older search, empty replies and a literal "null" are ignored.
        if (generation != searchGeneration
                || FileTypeChecks.isEmpty(stringExtra)
                || "null".equals(stringExtra)) {
            return;
        }
        try {
            // Script results arrive JSON-encoded, so a stringified object comes as a JSON string
            // literal and is parsed a second time. Example: {"count":3,"current":0} arrives
            // quoted, becomes a String, then a JSONObject, and is shown as "1 / 3".
            Object parsed = new JSONTokener(
                    stringExtra).nextValue();
            if (parsed instanceof String) {
                parsed = new JSONTokener(
                        (String) parsed).nextValue();
            }
            if (!(parsed instanceof JSONObject)) {
                return;
            }
            JSONObject result = (JSONObject) parsed;
            if (result.optBoolean("limited", false)) {
                ToastUtils.showLongToast(this, R.string.xdw_search_limited);
            }
            int current = result.optInt("current", -1);
            searchMatchCount = result.optInt("count", 0);
            if (searchMatchCount > 0 && current >= 0) {
                SimpleSearchView searchView = binding.appbar.searchview;
                searchView.setSearchCount((current + 1) + " / " + searchMatchCount);
            } else {
                // The no-match branch needs exact types: limited must be Boolean false, and count
                // and current must be the Integers 0 and -1. Any other reply with no current match
                // takes the fallback below.
                if (documentReady
                        && pageRendered
                        && binding.appbar.searchview.searchShown
                        && Boolean.FALSE.equals(result.opt("limited"))
                        && Integer.valueOf(0).equals(result.opt("count"))
                        && Integer.valueOf(-1).equals(result.opt("current"))) {
                    binding.appbar.searchview.updateResultPosition(-1, 0);
                    return;
                }
                binding.appbar.searchview.clearResultCount();
            }
        } catch (Exception ignored) {
        }
    }

    public final void showPagesDialog() {
        // Shown only while navigation is possible and no sheet with the "hwp_pages" tag exists, so
        // repeated taps never stack sheets.
        if (!canNavigate() || getSupportFragmentManager()
                .findFragmentByTag("hwp_pages") != null) return;

        DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
        builder.setMenuRes(R.menu.view_menu_hwp_pages);
        builder.setTitleRes(R.string.lbl_pages);
        builder.setButtons(0, getString(R.string.lbl_pages), getString(R.string.lbl_close));
        builder.layoutResId = R.layout.office_pages_quick_jump;
        builder.listener = new HwpThumbnailSheetCallback(this);
        DismissibleDialogFragment dialogFragment = builder.build();
        // showNow adds the sheet synchronously, so the tag lookups in updatePagesButton and
        // onSaveInstanceState find it right away.
        dialogFragment.showNow(getSupportFragmentManager(), "hwp_pages");
    }

    public final void showMoreSheet() {
        if (!canNavigate() || getSupportFragmentManager().findFragmentByTag("hwp_more") != null) return;
        unnamed.ActionMenuDialog dialog = new unnamed.ActionMenuDialog(this, R.style.FileActionsDialogTheme);
        dialog.setMenu(R.menu.view_menu_hwp_more);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(getString(R.string.md_more), getString(R.string.lbl_close));
        dialog.menuListener = new unnamed.SheetListener() {
            @Override public void onSheetShown(unnamed.MenuHost sheet, Object tag) {}
            @Override public void onSheetItemSelected(unnamed.MenuHost sheet, MenuItem item, Object tag) {
                handleMenuItem(item.getItemId());
            }
            @Override public void onSheetDismissed(unnamed.MenuHost sheet, Object tag, int reason) {}
        };
        dialog.create().showNow(getSupportFragmentManager(), "hwp_more");
    }

    public final void showReadingOptions() {
        // The same single-instance guard as the pages sheet, using the "hwp_view_options" tag.
        if (!canNavigate() || getSupportFragmentManager()
                .findFragmentByTag("hwp_view_options") != null) return;

        DialogBuilder builder = ViewOptionMenus.create(this, R.menu.view_menu_hwp_reading, new ViewOptionsCallback(this));
        builder.setTitleRes(R.string.md_reading_settings);
        DismissibleDialogFragment dialogFragment = builder.build();
        dialogFragment.showNow(getSupportFragmentManager(), "hwp_view_options");
    }

    public final void applyNightMode(
            boolean nightMode) {
        if (readingScrollHandle != null) {
            readingScrollHandle.setNightMode(
                    nightMode);
        }
        // The scroll handle and the page are switched together. The page call is skipped by the
        // script when rhwpSetNightMode is not defined.
        WebViewScripts.evaluateJavascript(binding.webView, "if (window.rhwpSetNightMode) window.rhwpSetNightMode("
                        + nightMode + ");",
                null);
    }

    public final void updateReadingScrollHandle() {
        if (readingScrollHandle == null) {
            return;
        }
        // The handle is enabled only for an interactive, rendered document with the per-file
        // scrollbar option on.
        readingScrollHandle.setVertical(!horizontalMode);
        readingScrollHandle.setEnabled(canInteract() && documentReady && pageRendered
                && rememberService.isShowScrollbar(filePath));
        if (horizontalMode) {
            boolean hasMultiplePages = pageCount > 1;
            // In horizontal mode, the handle position is the page fraction. Example: page 3 of 5
            // gives (3 - 1) / (5 - 1) = 0.5. A single page gives 0, which also avoids dividing by
            // zero.
            float position = hasMultiplePages ? (currentPage - 1f) / (pageCount - 1) : 0f;
            readingScrollHandle.syncScrollPosition(position, hasMultiplePages);
        }
    }

    @Override
    public void onHwpThumbnailSelected(
            int pageNumber) {
        goToPage(pageNumber);
    }

    @Override
    public void onHwpThumbnailsClosed() {
        // Forgets queued requests and asks the page script to drop its own work in progress.
        pendingThumbnails.clear();
        if (isWebViewReady()) {
            WebViewScripts.evaluateJavascript(binding.webView, "if(window.rhwpCancelThumbnails)"
                    + "window.rhwpCancelThumbnails();", null);
        }
    }

    @Override
    public void requestHwpThumbnail(
            int pageIndex, long requestId) {
        // && binds tighter than ||, so a request is dropped only when the queue is full and its id
        // is new. With ids 1 to 4 queued, id 5 is dropped, while a repeated id 3 replaces its page
        // index.
        if (!isWebViewReady()
                || requestId < 0 || pageIndex < 0
                || pendingThumbnails.size() >= MAX_PENDING_THUMBNAILS
                && !pendingThumbnails.containsKey(requestId)) {
            return;
        }
        pendingThumbnails.put(requestId, pageIndex);
        flushThumbnailRequests();
    }

    public final void flushThumbnailRequests() {
        // Requests stay queued until the document is ready, has pages, belongs to the current
        // load, and the thumbnail sheet is added.
        if (!isWebViewReady()
                || !documentReady || pageCount < 1
                || !isCurrentLoad(loadGeneration)) {
            return;
        }
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(
                        "hwp_thumbnails");
        if (!(fragment
                instanceof HwpThumbnailDialogFragment)
                || !fragment.isAdded()) {
            return;
        }
        // The queue is copied and cleared before sending, so requests that arrive during the loop
        // are queued for the next flush instead of being lost.
        LinkedHashMap<Long, Integer> requests =
                new LinkedHashMap<>(
                        pendingThumbnails);
        pendingThumbnails.clear();
        int generation = loadGeneration;
        for (Map.Entry<Long, Integer> request :
                requests.entrySet()) {
            long requestId = request.getKey();
            int pageIndex = request.getValue();
            // Indexes are zero-based, so an index equal to or beyond pageCount gets an immediate
            // empty result without calling the page.
            if (pageIndex >= pageCount) {
                ((HwpThumbnailDialogFragment) fragment).onThumbnailResult(pageIndex, requestId, "");
                continue;
            }
            // The request id is sent as a quoted string, which keeps long ids above 2^53 exact in
            // JavaScript. Example: 42 is sent as "42".
            String json =
                    JSONObject.quote(
                            Long.toString(requestId));
            StringBuilder script = new StringBuilder();
            script.append(
                            "Boolean(window.rhwpRequestThumbnail"
                            + "&&window.rhwpRequestThumbnail(")
                    .append(pageIndex).append(',')
                    .append(json).append("))");
            WebViewScripts.evaluateJavascript(
                    binding.webView, script.toString(),
                    value -> {
                        // A page that cannot take the request answers the sheet with an empty result.
                        if ("true".equals(value) || !isCurrentLoad(generation)) return;
                        Fragment sheet = getSupportFragmentManager().findFragmentByTag("hwp_thumbnails");
                        if (sheet instanceof HwpThumbnailDialogFragment) {
                            ((HwpThumbnailDialogFragment) sheet).onThumbnailResult(pageIndex, requestId, "");
                        }
                    });
        }
    }

    /* js api */
    public static class RhwpBridge {

        /**
         * The bridge keeps the application context rather than the activity. Activity work goes
         * through callbacks.activity and is posted to its main handler.
         */
        public final Context context;
        public final HwpActivityCallbacks callbacks;
        /**
         * Volatile and replaced as a whole. Each method reads it once into a local, so the path
         * and generation it checks always come from the same state.
         */
        public volatile BridgeState state;
        /**
         * Guarded by this bridge's monitor, which is shared by consumePassword and the clearing in
         * onDestroy.
         */
        public String pendingPassword;

        public RhwpBridge(
                ViewHwpActivity activity,
                String filePath,
                HwpActivityCallbacks callbacks) {
            this.context = activity.getApplicationContext();
            this.state = new BridgeState(filePath, INITIAL_GENERATION);
            this.callbacks = callbacks;
        }

        @JavascriptInterface
        public void postStatus(
                String statusJson) {
            // JavascriptInterface methods run off the main thread, so this method only parses the
            // message and posts work to the main handler. Messages over 65536 characters are
            // dropped.
            if (statusJson == null
                    || statusJson.length() > 65536) {
                return;
            }
            ViewHwpActivity activity =
                    callbacks.activity;
            try {
                JSONObject json =
                        new JSONObject(statusJson);
                int generation =
                        json.optInt(
                                "loadGeneration", -1);
                // A missing generation reads as -1 and never matches, so untagged and stale
                // messages are discarded.
                if (generation
                        != activity.loadGeneration) {
                    return;
                }
                String type =
                        json.optString("type");
                if ("reading_pages".equals(type)) {
                    activity.mainHandler.post(
                            new ViewerCallbackRunnable(
                                    activity, json, (byte) 4));
                    return;
                }
                if ("page_changed".equals(type)
                        || "thumbnail".equals(type)) {
                    activity.mainHandler.post(
                            new HwpPageStatusRunnable(activity, json, type));
                    return;
                }
                if ("search_result".equals(type)) {
                    // Search results carry their own search generation, passed along so the
                    // handler on the main thread can compare it with searchGeneration.
                    int searchGeneration =
                            json.optInt(
                                    "generation", -1);
                    activity.mainHandler.post(
                            new TaggedRunnable(
                                    activity,
                                    json,
                                    statusJson,
                                    searchGeneration,
                                    (byte) 13));
                    return;
                }
                if ("export_error".equals(type)) {
                    activity.mainHandler.post(
                            new SheetBarLayoutRunnable(
                                    activity, json, (byte) 15));
                    return;
                }
                // Only the rendered, error and password_required types reach the password handler.
                // Unknown types are ignored, as is any malformed JSON.
                boolean incorrectPassword =
                        json.optBoolean(
                                "incorrect", false);
                if ("rendered".equals(type)
                        || "error".equals(type)
                        || "password_required".equals(
                        type)) {
                    activity.mainHandler.post(
                            new PasswordCallbackRunnable(
                                    activity, json, type,
                                    incorrectPassword));
                }
            } catch (Exception ignored) {
            }
        }

        @JavascriptInterface
        public synchronized String consumePassword() {
            String value;
            value = pendingPassword;
            pendingPassword = null;
            return value == null ? "" : value;
        }

        @JavascriptInterface
        public boolean hasFirstPageThumbnail(
                int generation) {
            // Returning true tells the page that a thumbnail exists, so locked files and files
            // that already have a thumbnail are skipped.
            BridgeState currentState = state;
            String filePath = currentState.path;
            // A stale load or an unknown file reports "present" so no thumbnail gets produced.
            return generation != currentState.generation
                    || FileTypeChecks.isEmpty(filePath)
                    || LockedFileHelper.isLockedFile(
                    context, filePath)
                    || ThumbnailManager.isThumbnailFileExist(
                    context, filePath);
        }

        @JavascriptInterface
        public boolean saveFirstPageThumbnail(
                String dataUrl, int generation) {
            BridgeState currentState = state;
            String filePath = currentState.path;
            // Rejects stale generations, missing data, data URLs over 8 MiB of characters, locked
            // files and files that already have a thumbnail before decoding anything.
            if (generation != currentState.generation
                    || FileTypeChecks.isEmpty(filePath)
                    || FileTypeChecks.isEmpty(dataUrl)
                    || dataUrl.length() > 8 * 1024 * 1024
                    || LockedFileHelper.isLockedFile(
                    context, filePath)
                    || ThumbnailManager.isThumbnailFileExist(
                    context, filePath)) {
                return false;
            }
            Bitmap bitmap = null;
            try {
                // Only the text after the first comma is decoded, and a data URL with nothing
                // after the comma is rejected.
                int separator = dataUrl.indexOf(',');
                if (separator < 0
                        || separator + 1 >= dataUrl.length()) {
                    return false;
                }
                byte[] bytes = Base64.decode(
                        dataUrl.substring(
                                separator + 1), Base64.DEFAULT);
                BitmapFactory.Options options =
                        new BitmapFactory.Options();
                // A bounds-only pass reads the dimensions without allocating pixels. An image over
                // 4096 on either side or over four million pixels is refused: 2000 × 2000 passes,
                // 2001 × 2000 fails. The width is widened to long so the product cannot overflow.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(
                        bytes, 0, bytes.length, options);
                if (options.outWidth <= 0
                        || options.outHeight <= 0
                        || options.outWidth > 4096
                        || options.outHeight > 4096
                        || (long) options.outWidth
                        * options.outHeight > 4_000_000L) {
                    return false;
                }
                bitmap = BitmapFactory.decodeByteArray(
                        bytes, 0, bytes.length);
                // The decoded bitmap is saved at 320 to the path ThumbnailManager derives from the
                // document path, and true is returned only if the save reports success.
                return bitmap != null
                        && ThumbnailManager.saveThumbnail(
                        context, bitmap,
                        ThumbnailManager.getThumbnailFilePath(context, filePath),
                        320);
            } catch (OutOfMemoryError | Exception exception) {
                return false;
            } finally {
                // The full-size bitmap is recycled on every path, including failures, so its pixel
                // memory is released at once.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
