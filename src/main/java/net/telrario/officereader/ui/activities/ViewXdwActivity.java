/*
 * Shows a document in a WebView by loading a bundled viewer script and talking to it through the
 * "XdwHost" JavaScript bridge. onCreate sets up the WebView, the reading chrome and the helper
 * controllers. loadDocument then loads the viewer with a 30 second timeout, and it can be reached
 * from onPermissionAccepted or from the post in onResume. The script reports back through
 * XdwBridge, whose calls are moved to the main thread and checked against the shared documentReady
 * and closed flags. ready() switches the viewer on, while showLoadFailure shuts everything down
 * for good and ends in a dialog that finishes the activity.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewXdwBinding;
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
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.activities.impl.OfficePageJumpDialog;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.activities.impl.XdwBinderDocument;
import net.telrario.officereader.ui.activities.impl.XdwListThumbnailController;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwSearchController;
import net.telrario.officereader.ui.activities.impl.XdwSelectionController;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.XdwThumbnailDialogFragment;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;

import org.json.JSONObject;

import unnamed.ToastHelper;
import unnamed.ViewXdwListener;
import androidx.webkit.WebViewCompat;
import unnamed.ViewerChromeCallback;
import unnamed.ViewerActionRunnable;
import unnamed.DialogHandle;
import unnamed.SearchViewListenerImpl;
import unnamed.ReadAloudListener;
import unnamed.FeatureFlags;
import unnamed.SelectionListener;
import unnamed.TouchTracker;
import unnamed.BackPressCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import unnamed.ScrollTracker;
import unnamed.LifecycleState;
import unnamed.ArrayUtils;
import unnamed.StyledText;
import unnamed.WebTouchListener;
import unnamed.SearchQueryListener;
import unnamed.AppUtils;
import unnamed.ActionMenuDialog;
import unnamed.DensityUtils;
import unnamed.ActionSheetFragment;
import unnamed.WebViewHelper;
import unnamed.ViewerWebClient;
import androidx.webkit.WebSettingsCompat;
import unnamed.ViewerIntCallback;
import unnamed.ViewerClickListener;
import unnamed.ErrorLogger;
import unnamed.PageCountSupplier;
import unnamed.ViewerEventListener;
import unnamed.SearchListener;
import unnamed.XdwBridgeTask;

/**
 * Acts as the host for the reading-options dialog: it reports whether the options can be used, and
 * applies direction, screen-on and night-mode changes, which persist per file through the option
 * and remember services.
 */
public class ViewXdwActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host, MarkdownReadingDialogFragment.FixedPageDirectionHost {
  public static final int INITIAL_PAGE = 0;

  public ActivityViewXdwBinding binding;
  public XdwPrintController printController;
  public XdwThumbnailLoader thumbnailLoader;
  public XdwSelectionController selectionController;
  public XdwSearchController searchController;
  public XdwListThumbnailController listThumbnailController;
  public ReadingScrollHandle readingScrollHandle;
  public StableReadingChrome readingChrome;
  public Menu optionsMenu;
  public androidx.appcompat.app.AlertDialog pageJumpDialog;
  public androidx.appcompat.app.AlertDialog failureDialog;
  public DialogHandle thumbnailDialog;
  public DialogHandle convertDialog;
  /**
   * Set true only by the bridge's ready() and false only by showLoadFailure. Most controls, menu
   * items and bridge callbacks do nothing while it is false.
   */
  public boolean documentReady;
  public boolean resumed;
  /**
   * Keeps loadDocument to one run. Both onResume, which posts a load on every resume, and
   * onPermissionAccepted can reach it.
   */
  public boolean loadStarted;
  public int pageCount;
  /**
   * One-based page number. ready() clamps it to pageCount and pageChanged() updates it.
   */
  public int currentPage = 1;
  /**
   * Parsed from the documentsReady JSON. While it is empty, the contents entry of the pages sheet
   * is hidden and disabled.
   */
  public List documentOverview = Collections.EMPTY_LIST;
  /**
   * Once set by showLoadFailure it is never cleared here, so the activity stays inert until it
   * finishes.
   */
  public boolean closed;
  public boolean incompleteWarningShown;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final ScrollTracker scrollTracker = new ScrollTracker();
  public TouchTracker touchTracker;
  public boolean horizontalFixedDefault;
  /**
   * Stays null until the user picks a direction. Until then isFixedPageHorizontal falls back to
   * horizontalFixedDefault, which comes from the file's remembered orientation.
   */
  public Boolean fixedPageHorizontal;
  /**
   * Sent to the script in endReadingScroll. readingScrollFinished compares its sequence with this
   * value, so only a matching report cancels the scroll.
   */
  public int scrollToken;
  /**
   * Incremented for each direction request and passed to ReadingOrientationCallback along with
   * that request.
   */
  public int directionToken;
  public boolean canScrollHorizontally;
  public boolean canScrollVertically;
  /**
   * The content-spacing listener stores the chrome's top spacing here and its bottom spacing in
   * insetRight. applyReadingInsets sends both to the script together with the WebView width.
   */
  public int insetLeft;
  public int insetRight;
  /**
   * When set, onDestroy and ready() call restoreReadingOrientationPolicy.
   */
  public boolean orientationLocked;
  public SelectionReadAloudController readAloudController;
  /**
   * Page taken from saved state, where 0 means none. loadDocument prefers it over the remembered
   * bookmark, and onSaveInstanceState saves it again if the activity is recreated before the
   * document is ready.
   */
  public int restoredPage;
  public String pagesJumpDraft;
  /**
   * Tag of an action sheet to reopen, limited to "xdw_pages" or "xdw_more". restorePendingSheet
   * consumes it once the document is ready.
   */
  public String pendingSheetTag;
  public PdfPagesJumpUi pagesJumpUi;
  /**
   * Posted 30 seconds after loading starts. Both ready() and showLoadFailure remove it, so it only
   * fires if the script never reports.
   */
  public final Runnable loadTimeoutTask = () -> showLoadFailure("TIMEOUT");
  public final ViewerActionRunnable resetScrollTask = new ViewerActionRunnable(this, (byte) 3);

  public ViewXdwActivity() {
    // A negative start time means readingScrollPosition applies no two-second window.
    // cancelReadingScroll resets it to -1 as well.
    scrollTracker.startTime = -1L;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean webViewAvailable;
    try {
      // Any error while asking for the WebView package counts as no WebView. The activity then
      // finishes before binding exists, which is why later code checks binding for null.
      webViewAvailable = WebViewCompat.getCurrentWebViewPackage(this) != null;
    } catch (Throwable e) {
      webViewAvailable = false;
    }
    if (!webViewAvailable) {
      ToastHelper.showToast(this, R.string.xdw_webview_update);
      finish();
      return;
    }
    setFilePath(savedInstanceState);
    // A page saved by onSaveInstanceState survives recreation even if the document had not
    // finished loading.
    restoredPage = savedInstanceState == null ? 0 : savedInstanceState.getInt("xdw_reading_page");
    binding = ViewBindingFactory.getActivityViewXdwBinding(this);
    registerReadingDisplayOptions(7);
    pagesJumpDraft = savedInstanceState == null ? null : savedInstanceState.getString("xdw_pages_jump_draft");
    // Only the two known sheet tags are accepted from saved state.
    String savedSheet = savedInstanceState == null ? null : savedInstanceState.getString("xdw_action_sheet");
    if ("xdw_pages".equals(savedSheet) || "xdw_more".equals(savedSheet)) pendingSheetTag = savedSheet;
    // Sheets that the fragment manager restored are dismissed and their tags recorded.
    // restorePendingSheet then reopens them through showPagesSheet or showMoreSheet once the
    // document is ready.
    for (String tag : new String[]{"xdw_pages", "xdw_more"}) {
      Fragment sheet = getSupportFragmentManager().findFragmentByTag(tag);
      if (sheet instanceof ActionSheetFragment) {
        pendingSheetTag = tag;
        ((ActionSheetFragment) sheet).dismissAllowingStateLoss();
      }
    }
    setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
    readingScrollHandle = new ReadingScrollHandle(binding.webView, new ViewXdwListener(this));
    readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView, binding.appbar.getRoot(), binding.bottomButtons.getRoot(), new ViewerChromeCallback(this, (byte) 1));
    readingChrome.setContentSpacingListener((top, bottom) -> {
      // The chrome's top and bottom insets keep the pages and the scroll handle clear of it.
      insetLeft = top;
      // These values are also used as the scroll handle's track insets, so the handle stays
      // between the bars.
      insetRight = bottom;
      readingScrollHandle.setTrackInsets(top, bottom);
      // Does nothing until the WebView is usable and the document is not closed.
      applyReadingInsets();
    });
    NestedScrollWebView webView = binding.webView;
    WebViewHelper.configureWebView(webView, new ViewerWebClient((byte) 14, this));
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setOffscreenPreRaster(false);
    // The WebView's own darkening is switched off where supported, because applyNightMode sets the
    // background and sends a night-mode color to the script itself.
    if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
      WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), false);
    }
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    // Uses the system touch slop and long-press timeout, so gesture thresholds match the rest of
    // the platform.
    touchTracker = new TouchTracker(ViewConfiguration.get(this).getScaledTouchSlop(), ViewConfiguration.getLongPressTimeout());
    webView.setOnTouchListener(new WebTouchListener((byte) 3, this));
    // JavascriptInterface methods are called on a WebView background thread, so every XdwBridge
    // method hands its work to mainHandler.
    webView.addJavascriptInterface(new XdwBridge(), "XdwHost");
    // Sets the WebView background right away. The script call inside is guarded by
    // window.XdwViewer, so it does nothing before the viewer exists, and ready() applies night
    // mode again.
    applyNightMode(rememberService.isDarkMode(filePath));
    printController = new XdwPrintController(this, primaryBaseActivity, new ViewerEventListener(this, (byte) 2), this::refreshViewerControls);
    thumbnailLoader = new XdwThumbnailLoader(new ViewerEventListener(this, (byte) 2));
    readAloudController = new SelectionReadAloudController(this, new ReadAloudListener(this));
    selectionController = new XdwSelectionController(new ViewerEventListener(this, (byte) 2), new SelectionListener(this));
    updateReadAloudUi(SelectionReadAloudController.State.IDLE);
    binding.btnCopy.setOnClickListener(new ViewerClickListener(this, (byte) 0));
    binding.btnSelectPage.setOnClickListener(new ViewerClickListener(this, (byte) 1));
    binding.btnTranslate.setOnClickListener(new ViewerClickListener(this, (byte) 2));
    binding.btnReadAloud.setOnClickListener(new ViewerClickListener(this, (byte) 3));
    binding.btnWebSearch.setOnClickListener(new ViewerClickListener(this, (byte) 4));
    binding.btnDismissSelection.setOnClickListener(new ViewerClickListener(this, (byte) 5));
    SimpleSearchView searchView = binding.appbar.searchview;
    searchView.setCompactDocumentSearchEnabled(true);
    searchView.setRefinedSeparatedDocumentSearchEnabled(true);
    searchView.setNavigationToolbar(binding.appbar.toolbar);
    searchView.setHint(getString(R.string.md_search_hint));
    searchController = new XdwSearchController(new ViewerEventListener(this, (byte) 2), new SearchListener(this, searchView));
    // Limits search queries to 512 characters.
    searchView.getSearchEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
    // Each query event goes straight to searchController. Returning true marks the event as
    // handled.
    searchView.setOnQueryTextListener(new SearchQueryListener() {
      @Override
      public boolean onQueryTextSubmit(String text) {
        searchController.submit(text);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String text) {
        searchController.query(text, false);
        return true;
      }

      @Override
      public boolean onQueryTextCleared() {
        searchController.clear();
        return true;
      }
    });
    searchView.setOnSearchViewListener(new SearchViewListenerImpl(this, searchView));
    getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 21, this));
    initAdmob();
    // onResume also posts a load, and loadStarted lets only the first path run.
    askPermission();
  }

  @Override
  public boolean shouldApplySystemBarInsetsToContent() {
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.view_menu_xdw, menu);
    optionsMenu = menu;
    binding.appbar.searchview.setMenuItem(menu.findItem(R.id.menu_search));
    // Moves the search reveal animation's center 40 dp to the left of where the view placed it.
    binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
    refreshViewerControls();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem adItem = menu.findItem(R.id.menu_ad);
    if (adItem != null) adItem.setVisible(optionService.needToShowAd());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // While search is open, every item is consumed and only Home acts, by closing the search.
    if (binding.appbar.searchview.searchShown) {
      if (id == android.R.id.home) binding.appbar.searchview.close(true);
      return true;
    }
    if (id == android.R.id.home) {
      // Home first clears an active selection, and a second press finishes the activity.
      if (selectionController.hasSelection()) selectionController.clear();
      else finish();
      return true;
    } else if (id == R.id.menu_page_number) {
      // The jump dialog opens only for a ready document with more than one page, and never twice.
      if (isInteractive() && documentReady && pageCount > 1 && (pageJumpDialog == null || !pageJumpDialog.isShowing())) {
        selectionController.clear();
        binding.appbar.searchview.close(false);
        pageJumpDialog = OfficePageJumpDialog.show(this, currentPage, new PageCountSupplier((byte) 2, this), new ViewerIntCallback(this, (byte) 0));
      }
      return true;
    } else if (id == R.id.menu_ad) {
      if (!AdmobHelper.showInterstitialAd(this)) {
        ToastHelper.showToast(this, R.string.msg_ad_not_load);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void toggleSystemUI(View... excludeViews) {
    if (readingChrome != null) readingChrome.toggle();
    else super.toggleSystemUI(excludeViews);
  }

  @Override
  public boolean supportsFixedPageDirection() {
    return documentReady && !closed;
  }

  @Override
  public boolean isReadingDisplayOptionsReady() {
    return documentReady && !closed && isWebViewReady();
  }

  @Override
  public boolean isFixedPageHorizontal() {
    // A null value means the user has not overridden the direction.
    return fixedPageHorizontal != null ? fixedPageHorizontal : horizontalFixedDefault;
  }

  @Override
  public void onFixedPageDirectionChanged(boolean horizontal) {
    // Requests that would not change the current direction are ignored.
    if (!isInteractive() || !canUseReadingDisplayOptions() || horizontal == isFixedPageHorizontal()) return;
    // Any reading scroll in progress is cancelled before the script switches direction. The
    // script's Boolean result goes to ReadingOrientationCallback together with the new token.
    int token = ++directionToken;
    fixedPageHorizontal = horizontal;
    cancelReadingScroll();
    WebViewHelper.evaluateJavascript(binding.webView, "Boolean(window.XdwViewer && window.XdwViewer.setHorizontal(" + horizontal + "))", new ReadingOrientationCallback(this, token, horizontal));
  }

  /**
   * Font size and line spacing options have no effect in this viewer.
   */
  @Override
  public void onMarkdownReadingStyleChanged(int fontPercent, float lineSpacing) {}

  @Override
  public void onMarkdownScreenOnChanged(boolean enabled) {
    if (!isInteractive() || !canUseReadingDisplayOptions()) return;
    optionService.setScreenAlwaysOnOption(filePath, enabled);
    setKeepScreenOn(enabled);
  }

  @Override
  public void onMarkdownNightModeChanged(boolean enabled) {
    if (!isInteractive() || !canUseReadingDisplayOptions()) return;
    rememberService.setDarkMode(filePath, enabled);
    applyNightMode(enabled);
  }

  @Override
  public void applyReadingPageNumberVisibility(boolean show) {
    refreshViewerControls();
  }

  @Override
  public void applyReadingScrollbarVisibility(boolean show) {
    if (readingScrollHandle == null) return;
    // The handle is enabled only when the caller asks for it and the activity is resumed with a
    // live, ready document. The same flag is sent to the script.
    boolean enabled = show && resumed && documentReady && !closed && isWebViewReady();
    readingScrollHandle.setEnabled(enabled);
    if (documentReady && !closed) runScript("setReadingScrollbarEnabled(" + enabled + ")");
  }

  @Override
  public void onPause() {
    // Stops scroll gestures, touch tracking, read-aloud and selection while paused. It also stores
    // the current page as the file's bookmark.
    resumed = false;
    applyReadingScrollbarVisibility(false);
    cancelReadingScroll();
    if (touchTracker != null) {
      touchTracker.consumed = false;
      touchTracker.longPressed = false;
      touchTracker.dragging = false;
      touchTracker.tracking = false;
    }
    if (readAloudController != null) readAloudController.stop();
    if (selectionController != null) selectionController.setEnabled(false);
    if (documentReady && filePath != null) rememberService.setReadingBookmarkPosition(filePath, currentPage);
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the live page once ready, or carries forward restoredPage. For example, if the
    // activity is recreated twice before ready() with restoredPage 5, page 5 is saved both times.
    if (documentReady || restoredPage > 0) outState.putInt("xdw_reading_page", documentReady ? currentPage : restoredPage);
    // A draft from the open pages sheet takes precedence. Otherwise a draft still waiting for its
    // sheet to reopen is kept.
    if (pagesJumpUi != null && getSupportFragmentManager().findFragmentByTag("xdw_pages") != null) {
      outState.putString("xdw_pages_jump_draft", pagesJumpUi.getDraft());
      outState.putString("xdw_action_sheet", "xdw_pages");
    } else if (!closed && "xdw_pages".equals(pendingSheetTag) && pagesJumpDraft != null) {
      outState.putString("xdw_pages_jump_draft", pagesJumpDraft);
    }
    if (!closed && ("xdw_pages".equals(pendingSheetTag) || "xdw_more".equals(pendingSheetTag))) outState.putString("xdw_action_sheet", pendingSheetTag);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Low memory is treated as the LIMIT failure, which closes the document.
    showLoadFailure("LIMIT");
  }

  @Override
  public void onStop() {
    if (readAloudController != null) readAloudController.stop();
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    // Selection is re-enabled only if the document is not closed and search is hidden.
    if (selectionController != null) selectionController.setEnabled(!closed && !binding.appbar.searchview.searchShown);
    Runnable resumeLoadTask = () -> {
      if (!TextUtils.isEmpty(filePath)) loadDocument();
    };
    // Posted so loading starts after onResume returns. If it has already started, loadDocument
    // returns at once.
    mainHandler.post(resumeLoadTask);
  }

  @Override
  public void onDestroy() {
    if (readingScrollHandle != null) readingScrollHandle.dispose();
    readingScrollHandle = null;
    if (readingChrome != null) readingChrome.dispose();
    if (readAloudController != null) readAloudController.shutdown();
    if (pagesJumpUi != null) pagesJumpUi.close();
    pagesJumpUi = null;
    if (printController != null) printController.close();
    if (selectionController != null) selectionController.close();
    if (searchController != null) searchController.close();
    if (orientationLocked) {
      orientationLocked = false;
      restoreReadingOrientationPolicy();
    }
    if (listThumbnailController != null) listThumbnailController.close();
    if (thumbnailLoader != null) thumbnailLoader.close();
    mainHandler.removeCallbacksAndMessages(null);
    DialogUtils.dismiss(pageJumpDialog);
    DialogUtils.dismiss(failureDialog);
    DialogUtils.dismiss(thumbnailDialog);
    DialogUtils.dismiss(convertDialog);
    if (binding != null) {
      binding.webView.setOnTouchListener(null);
      if (WebViewHelper.isAlive(binding.webView)) binding.webView.removeJavascriptInterface("XdwHost");
      WebViewHelper.destroy(binding.webView, false);
    }
    super.onDestroy();
  }

  @Override
  public void onPermissionAccepted(Bundle savedInstanceState) {
    // Picks the source in order: a path already set, then the intent's "filePath" extra unless the
    // intent is ACTION_SEND, then an http or https VIEW link to download, and finally an
    // asynchronous resolve of the content URI that loads the document afterwards.
    if (loadStarted || closed || isFinishing()) return;
    if (filePath != null && !filePath.isEmpty()) {
      loadDocument();
      return;
    }
    Intent intent = getIntent();
    Uri uri = ContentPathFinder.getIntentFileUri(intent);
    if (!Intent.ACTION_SEND.equals(intent.getAction())) filePath = intent.getStringExtra("filePath");
    if (filePath != null && !filePath.isEmpty()) {
      loadDocument();
    } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))) {
      downloadRemoteDocument(uri, new ViewerCallback((byte) 16, this));
    } else {
      resolveContentFileAsync(uri, intent.getType(), this::loadDocument);
    }
  }

  public final boolean isWebViewReady() {
    return binding != null && !isFinishing() && !isDestroyed() && WebViewHelper.isAlive(binding.webView);
  }

  /**
   * Also requires the fragment state not to be saved and the lifecycle to be at least RESUMED, so
   * sheets and dialogs can be committed safely.
   */
  public final boolean isInteractive() {
    return isWebViewReady() && !closed && !TextUtils.isEmpty(filePath) && !getSupportFragmentManager().isStateSaved()
        && !getSupportFragmentManager().isStateSaved() && LifecycleState.of(getLifecycle().getCurrentState()).compareTo(LifecycleState.RESUMED) >= 0;
  }

  public final void loadDocument() {
    // Returns if loading already began, the activity is closed or the WebView is not usable.
    if (loadStarted || closed || !isWebViewReady()) return;
    loadStarted = true;
    setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
    // Footer buttons are wired only now, after a file path is known, and refreshViewerControls
    // keeps them disabled until ready.
    registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_pdf_more, new ViewerEventListener(this, (byte) 0), new ViewerChromeCallback(this, (byte) 0), new ViewerIntCallback(this, (byte) 1));
    binding.bottomButtons.viewMenuButton.setOnClickListener(new XdwClickListener(this, (byte) 0));
    binding.bottomButtons.pagesButton.setOnClickListener(new ViewerClickListener(this, (byte) 6));
    binding.bottomButtons.shareButton.setOnClickListener(new XdwClickListener(this, (byte) 1));
    binding.bottomButtons.convertButton.setOnClickListener(new ViewerClickListener(this, (byte) 7));
    binding.bottomButtons.moreButton.setOnClickListener(new ViewerClickListener(this, (byte) 8));
    setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
    refreshViewerControls();
    // Start page: restoredPage if positive, otherwise the remembered page with a minimum of 1.
    // With no saved state and a remembered 0, the result is 1. ready() later clamps the value to
    // the page count.
    currentPage = restoredPage > 0 ? restoredPage : Math.max(1, rememberService.getReadingDocPageNumber(filePath));
    // When the file is not remembered as vertical, the default is horizontal, and the scroll
    // handle runs the opposite way.
    horizontalFixedDefault = !rememberService.isVerticalOrientation(filePath);
    readingScrollHandle.setVertical(!horizontalFixedDefault);
    showLoadingView(true);
    mainHandler.postDelayed(loadTimeoutTask, 30000);
    try {
      WebViewHelper.loadBundledViewer(binding.webView, new File(filePath), currentPage, horizontalFixedDefault);
    } catch (Exception e) {
      // An exception whose message is "LIMIT" keeps that reason. Any other exception is reported
      // as INVALID_FILE.
      showLoadFailure("LIMIT".equals(e.getMessage()) ? "LIMIT" : "INVALID_FILE");
    }
  }

  public final void runScript(String js) {
    // The call is prefixed with a guard on window.XdwViewer, so it does nothing while the viewer
    // object is missing, and its result is ignored.
    if (isWebViewReady() && !closed) WebViewHelper.evaluateJavascript(binding.webView, "window.XdwViewer && window.XdwViewer." + js, null);
  }

  /**
   * Re-derives every control's state from documentReady, closed and the print state. Disabled
   * controls are dimmed to 38% opacity.
   */
  public final void refreshViewerControls() {
    refreshTabletFooterAction();
    boolean enabled = documentReady && !closed;
    if (binding != null) {
      View[] buttons = {binding.bottomButtons.viewMenuButton, binding.bottomButtons.pagesButton};
      for (View button : buttons) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.38f);
      }
      // Convert and print are offered only when no print job is running.
      boolean canConvert = enabled && printController != null && !printController.isPrinting();
      binding.bottomButtons.convertButton.setEnabled(canConvert);
      binding.bottomButtons.convertButton.setAlpha(canConvert ? 1f : 0.38f);
      Fragment pagesSheet = getSupportFragmentManager().findFragmentByTag("xdw_pages");
      if (pagesSheet instanceof ActionSheetFragment) updatePagesSheet((ActionSheetFragment) pagesSheet);
      Fragment moreSheet = getSupportFragmentManager().findFragmentByTag("xdw_more");
      if (moreSheet instanceof ActionSheetFragment) {
        ActionSheetFragment sheet = (ActionSheetFragment) moreSheet;
        for (Object raw : sheet.getMenuItems()) {
          MenuItem item = (MenuItem) raw;
          if (item.getItemId() == R.id.menu_print) setMenuItemEnabled(sheet, item, canConvert);
        }
      }
    }
    if (optionsMenu == null) return;
    // The page counter appears only if the file's show-page-number option is on, and it is
    // tappable only with more than one page.
    boolean showPageNumber = enabled && rememberService.isShowPageNumber(filePath);
    MenuItem pageIndicator = optionsMenu.findItem(R.id.menu_page_number);
    pageIndicator.setVisible(showPageNumber).setEnabled(showPageNumber && pageCount > 1);
    if (enabled) {
      String page = getString(R.string.viewer_page_counter_compact, currentPage, pageCount);
      pageIndicator.setTitle(StyledText.buildAppearance(this, page, ViewerPageCounterColors.formatColor(this, getColor(R.color.color_other_office_files))));
      pageIndicator.setContentDescription(getString(R.string.properties_page_position, page));
    } else {
      // Before ready or after a failure, the counter has an empty title and a generic go-to-page
      // description.
      pageIndicator.setTitle("").setContentDescription(getString(R.string.lbl_go_to_page));
    }
    optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
  }

  public final void updatePagesSheet(ActionSheetFragment sheet) {
    // Before ready or after closing, the header shows page 0 of 0.
    boolean enabled = documentReady && !closed;
    for (Object raw : sheet.getMenuItems()) {
      MenuItem item = (MenuItem) raw;
      boolean itemEnabled = enabled;
      if (item.getItemId() == R.id.menu_view_contents) {
        boolean canView = !documentOverview.isEmpty();
        // The contents row is shown or hidden only when its view has been built. The item stays
        // disabled while the overview is empty.
        View view = sheet.getView() == null ? null : sheet.getView().findViewWithTag(item.getItemId());
        if (view != null) {
          item.setVisible(canView);
          view.setVisibility(canView ? View.VISIBLE : View.GONE);
        }
        itemEnabled = enabled && canView;
      }
      setMenuItemEnabled(sheet, item, itemEnabled);
    }
    int page = enabled ? currentPage : 0;
    int total = enabled ? pageCount : 0;
    sheet.setHeaderText(getString(R.string.pdf_page_indicator_format, page, total));
    // The quick-jump input is updated with the real page values and the enabled flag.
    if (pagesJumpUi != null) pagesJumpUi.update(currentPage, pageCount, enabled);
  }

  /**
   * Rows in a sheet are found by a view tag equal to the menu item id, so the item and its row
   * stay in step.
   */
  public static void setMenuItemEnabled(ActionSheetFragment sheet, MenuItem item, boolean enabled) {
    item.setEnabled(enabled);
    View view = sheet.getView() == null ? null : sheet.getView().findViewWithTag(item.getItemId());
    if (view != null) {
      view.setEnabled(enabled);
      view.setAlpha(enabled ? 1f : 0.38f);
    }
  }

  public final void refreshMenuItems(List items) {
    // For a cached copy, the shortcut item is disabled, and delete is allowed only if
    // AppStoredCopyPolicy permits it.
    boolean cached = ContentPathFinder.isCachedFile(this, filePath);
    boolean starred = new FavoritesService().isFavoriteFile(filePath);
    for (Object raw : items) {
      MenuItem item = (MenuItem) raw;
      int id = item.getItemId();
      if (id == R.id.menu_add_starred) {
        item.setTitle(starred ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
        item.setIcon(starred ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
      }
      if (id == R.id.menu_create_shortcut) item.setEnabled(!cached);
      if (id == R.id.menu_delete) item.setEnabled(!cached || AppStoredCopyPolicy.canOfferDelete(this, filePath));
      if (id == R.id.menu_print) item.setEnabled(documentReady && !closed && printController != null && !printController.isPrinting());
    }
  }

  public final void restorePendingSheet() {
    // Runs only when the sheet can be committed, the document is ready and the sheet is not
    // already showing. Clearing the tag first makes it run only once.
    if (pendingSheetTag == null || !isInteractive() || !documentReady || getSupportFragmentManager().findFragmentByTag(pendingSheetTag) != null) return;
    String tag = pendingSheetTag;
    pendingSheetTag = null;
    // Any tag other than "xdw_pages" opens the more sheet.
    if (!"xdw_pages".equals(tag)) showMoreSheet();
    else showPagesSheet();
  }

  /**
   * Clears selection, search and every viewer dialog so that only one surface is open at a time.
   */
  public final void dismissDialogs() {
    selectionController.clear();
    binding.appbar.searchview.close(false);
    dismissThumbnailDialog();
    DialogUtils.dismiss(thumbnailDialog);
    DialogUtils.dismiss(pageJumpDialog);
    DialogUtils.dismiss(convertDialog);
  }

  public final void showConvertDialog() {
    // Does nothing while printing or when the dialog is already showing. Users who still see ads
    // get the feature-needed dialog instead.
    if (!canPrint() || (convertDialog != null && convertDialog.isShowing())) return;
    if (optionService.needToShowAd()) {
      super.showConvertFeatureNeedDialog();
      return;
    }
    // The suffix check ignores case, so "Report.XBD" gives the option "xbd ➔ pdf" and any other
    // name gives "xdw ➔ pdf".
    String extension = new File(filePath).getName().toLowerCase(Locale.ROOT).endsWith(".xbd") ? "xbd" : "xdw";
    convertDialog = ConvertFormatDialog.show(this, filePath, new CharSequence[]{extension + " ➔ pdf"}, new ConvertOptionSelectListener(this, (byte) 17));
  }

  public final void showPagesSheet() {
    if (!isInteractive() || !documentReady || getSupportFragmentManager().findFragmentByTag("xdw_pages") != null) return;
    dismissDialogs();
    ActionMenuDialog sheet = new ActionMenuDialog(this, R.style.FileActionsDialogTheme);
    sheet.setMenu(R.menu.view_menu_xdw_pages);
    sheet.setTitle(R.string.lbl_pages);
    sheet.setTabbedButtons(0, getString(R.string.lbl_pages), getString(R.string.lbl_close));
    sheet.layoutResId = R.layout.office_pages_quick_jump;
    sheet.listener = new XdwSheetCallback(this);
    // showNow commits immediately, so the fragment can be found on the next line and filled with
    // the current page state.
    sheet.build().showNow(getSupportFragmentManager(), "xdw_pages");
    Fragment created = getSupportFragmentManager().findFragmentByTag("xdw_pages");
    if (created instanceof ActionSheetFragment) updatePagesSheet((ActionSheetFragment) created);
  }

  public final void showMoreSheet() {
    if (!isInteractive() || getSupportFragmentManager().findFragmentByTag("xdw_more") != null) return;
    dismissDialogs();
    ActionMenuDialog sheet = new ActionMenuDialog(this, R.style.FileActionsDialogTheme);
    sheet.setMenu(R.menu.view_menu_pdf_more);
    sheet.setTitle(R.string.md_more);
    sheet.setButtons(getString(R.string.md_more), getString(R.string.lbl_close));
    // The star and properties items are hidden in this sheet.
    sheet.hiddenItemIds = ArrayUtils.intSetOf(new int[]{R.id.menu_add_starred, R.id.menu_properties});
    sheet.listener = new ViewerSheetCallback(this);
    sheet.build().showNow(getSupportFragmentManager(), "xdw_more");
  }

  public final void dismissThumbnailDialog() {
    Fragment dialog = getSupportFragmentManager().findFragmentByTag("xdw_thumbnail");
    if (dialog instanceof XdwThumbnailDialogFragment) ((XdwThumbnailDialogFragment) dialog).dismissAllowingStateLoss();
  }

  public final void handleMenuAction(int id) {
    // Every action needs an interactive activity, and print also needs canPrint.
    if (!isInteractive()) return;
    if (id == R.id.menu_print) {
      if (canPrint()) {
        dismissDialogs();
        printController.start(filePath, pageCount);
      }
    } else if (id == R.id.menu_add_starred) {
      FavoritesService favoritesService = new FavoritesService();
      boolean starred = favoritesService.isFavoriteFile(filePath);
      if (starred) new StarItemQuickRemoveExecutor(this, filePath).execute();
      else new StarItemQuickAddExecutor(this, filePath).execute();
    } else if (id == R.id.menu_create_shortcut) {
      // A shortcut is created only for a non-cached file, and only while the app process reports
      // foreground importance.
      if (!ContentPathFinder.isCachedFile(this, filePath) && AppUtils.getRunningAppProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        new CreateShortcutExecutor(this, filePath).execute();
      }
    } else if (id == R.id.menu_save_via_google_drive) {
      ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
    } else if (id == R.id.menu_properties) {
      boolean hasOverview = documentReady && !closed;
      // Page count and current page are passed only for a ready document. Otherwise the values are
      // 0 and -1.
      ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).withDocumentOverview(1, hasOverview ? pageCount : 0, hasOverview ? currentPage : -1).execute();
    } else if (id == R.id.menu_delete && (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath))) {
      new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
    }
  }

  public final boolean canPrint() {
    return isInteractive() && documentReady && printController != null && !printController.isPrinting();
  }

  public final void showLoadFailure(String reason) {
    // Bridge and timeout callers may arrive off the main thread, so the call is reposted to it.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> showLoadFailure(reason));
      return;
    }
    // Setting closed makes the method run at most once.
    if (!isWebViewReady() || closed) return;
    closed = true;
    documentReady = false;
    refreshReadingDisplayOptions();
    pendingSheetTag = null;
    pagesJumpDraft = null;
    if (pagesJumpUi != null) pagesJumpUi.close();
    pagesJumpUi = null;
    // Open sheets and dialogs are dismissed and helpers closed before the script is disposed and
    // the WebView destroyed. Controls are then refreshed into their disabled state.
    for (String tag : new String[]{"xdw_reading", "xdw_pages", "xdw_more"}) {
      Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
      if (dialog instanceof DialogFragment) ((DialogFragment) dialog).dismissAllowingStateLoss();
    }
    if (printController != null) printController.close();
    DialogUtils.dismiss(convertDialog);
    binding.appbar.searchview.close(false);
    if (searchController != null) searchController.close();
    if (selectionController != null) selectionController.close();
    dismissThumbnailDialog();
    DialogUtils.dismiss(thumbnailDialog);
    documentOverview = Collections.EMPTY_LIST;
    if (listThumbnailController != null) listThumbnailController.close();
    if (thumbnailLoader != null) thumbnailLoader.close();
    mainHandler.removeCallbacks(loadTimeoutTask);
    WebViewHelper.evaluateJavascript(binding.webView, "window.XdwViewer && window.XdwViewer.dispose()", null);
    showLoadingView(false, false);
    WebViewHelper.destroy(binding.webView, false);
    refreshViewerControls();
    DialogUtils.dismiss(pageJumpDialog);
    // Maps known reason codes to messages. Any other code, such as INVALID_FILE, gets the generic
    // open-failed text.
    int message = R.string.xdw_open_failed;
    if ("PROTECTED".equals(reason)) message = R.string.xdw_protected;
    else if ("LIMIT".equals(reason)) message = R.string.xdw_memory_limit;
    else if ("TIMEOUT".equals(reason)) message = R.string.xdw_timeout;
    else if ("UNSUPPORTED_BROWSER".equals(reason)) message = R.string.xdw_webview_update;
    // Closing the dialog finishes the activity. If no dialog could be shown, the activity finishes
    // immediately.
    failureDialog = AppMessageDialog.show(this, R.string.xdw_open_failed_title, message, R.string.lbl_close, this::finish, 0, null);
    if (failureDialog == null) finish();
  }

  public final void cancelReadingScroll() {
    // Resets the scroll tracker and touch flags and tells the script to end the scroll with
    // scrollToken.
    mainHandler.removeCallbacks(resetScrollTask);
    scrollTracker.page = 0;
    scrollTracker.started = false;
    scrollTracker.forwardBudget = 0f;
    scrollTracker.backwardBudget = 0f;
    scrollTracker.startTime = -1L;
    if (touchTracker != null) {
      touchTracker.consumed = false;
      touchTracker.longPressed = false;
      touchTracker.dragging = false;
      touchTracker.tracking = false;
    }
    runScript("endReadingScroll(" + scrollToken + ")");
    if (readingChrome == null) return;
    // Action 3 is MotionEvent.ACTION_CANCEL. Feeding it to readingChrome ends any gesture it is
    // tracking, and the event is recycled in finally.
    MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), 3, 0f, 0f, 0);
    try {
      readingChrome.onTouch(event);
    } finally {
      event.recycle();
    }
  }

  public final boolean canShowReadingScrollbar() {
    // The scrollbar is hidden while text is selected or search is open.
    return documentReady && !closed && resumed && isWebViewReady() && selectionController != null && !selectionController.hasSelection() && !binding.appbar.searchview.searchShown;
  }

  public final void applyNightMode(boolean enabled) {
    if (binding == null) return;
    if (readingScrollHandle != null) readingScrollHandle.setNightMode(enabled);
    // The background color is resolved from a forced night-mode configuration, whatever the
    // current system theme.
    Configuration configuration = new Configuration(getResources().getConfiguration());
    configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | Configuration.UI_MODE_NIGHT_YES;
    int surface = createConfigurationContext(configuration).getColor(R.color.colorBackground);
    // In night mode the WebView background is that color, otherwise white.
    binding.webView.setBackgroundColor(enabled ? surface : Color.WHITE);
    // Alpha is masked off before formatting, so a surface of 0xFF121212 is sent as "#121212".
    runScript("setNightMode(" + enabled + "," + JSONObject.quote(String.format(Locale.ROOT, "#%06x", surface & 0xFFFFFF)) + ")");
  }

  public final void applyReadingInsets() {
    if (binding == null || !isWebViewReady() || closed) return;
    runScript("setReadingInsets(" + insetLeft + "," + insetRight + "," + binding.webView.getWidth() + ")");
  }

  public final void updateReadAloudUi(SelectionReadAloudController.State state) {
    // PREPARING and SPEAKING both count as active and show the stop icon. The label reads cancel
    // while preparing and stop while speaking.
    boolean preparing = state == SelectionReadAloudController.State.PREPARING;
    boolean speaking = state == SelectionReadAloudController.State.SPEAKING;
    boolean active = preparing || speaking;
    binding.btnReadAloud.setImageResource(active ? R.drawable.ic_stop_reading_24dp : R.drawable.ic_text_to_speech_line_24dp);
    binding.btnReadAloud.setActivated(active);
    String label = getString(preparing ? R.string.lbl_cancel_reading : speaking ? R.string.lbl_stop_reading : R.string.lbl_read_aloud);
    binding.btnReadAloud.setContentDescription(label);
    binding.btnReadAloud.setTooltipText(label);
    if (!active) {
      binding.selectionSpeechStatus.setVisibility(View.GONE);
      return;
    }
    binding.selectionSpeechStatusIcon.setImageResource(preparing ? R.drawable.ic_text_to_speech_line_24dp : R.drawable.ic_read_aloud_24dp);
    binding.selectionSpeechStatusText.setText(preparing ? R.string.read_aloud_preparing_hint : R.string.read_aloud_speaking_hint);
    // The speech status row is shown only while the selection toolbar is visible.
    binding.selectionSpeechStatus.setVisibility(binding.selectionToolbar.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  /**
   * Every callback posts to mainHandler and checks the shared state again there, because the
   * document may have closed before the post runs. Oversized arguments are filtered before
   * posting.
   */
  public final class XdwBridge {
    @JavascriptInterface
    public void ready(int pageCount) {
      mainHandler.post(() -> {
        // Repeated ready calls are ignored once the document is ready.
        if (!isWebViewReady() || closed || documentReady) return;
        // Page counts outside 1 to 1000 are reported as the LIMIT failure.
        if (pageCount < 1 || pageCount > 1000) {
          showLoadFailure("LIMIT");
          return;
        }
        mainHandler.removeCallbacks(loadTimeoutTask);
        ViewXdwActivity.this.pageCount = pageCount;
        // For example, a restored page 12 in an 8-page document becomes 8.
        currentPage = Math.min(currentPage, pageCount);
        documentReady = true;
        readingChrome.refreshGeometry();
        applyReadingInsets();
        // The page count is stored before night mode is applied again, because the earlier
        // onCreate call ran before the viewer script existed.
        rememberService.setTotalDocPageCount(filePath, pageCount);
        applyNightMode(rememberService.isDarkMode(filePath));
        refreshViewerControls();
        showLoadingView(false);
        refreshReadingDisplayOptions();
        if (orientationLocked) {
          restoreReadingOrientationPolicy();
        }
        searchController.ready();
        selectionController.ready(pageCount);
        restorePendingSheet();
        // A failure to record the recent item is logged, so thumbnail loading below still starts.
        try {
          new AddRecentItemExecutor(ViewXdwActivity.this, filePath).execute();
        } catch (RuntimeException e) {
          ErrorLogger.log(e);
        }
        listThumbnailController = new XdwListThumbnailController(getApplicationContext(), filePath, thumbnailLoader);
        listThumbnailController.start();
      });
    }

    @JavascriptInterface
    public void pageChanged(int page) {
      mainHandler.post(() -> {
        if (!isWebViewReady() || closed || !documentReady || page < 1 || page > pageCount) return;
        // Read-aloud stops only when the page actually changes. Out-of-range pages are ignored.
        if (currentPage != page && readAloudController != null) readAloudController.stop();
        currentPage = page;
        refreshViewerControls();
      });
    }

    @JavascriptInterface
    public void warning(String code) {
      mainHandler.post(() -> {
        // The incomplete-document toast appears at most once per activity, whatever the code.
        if (!isWebViewReady() || closed || incompleteWarningShown) return;
        incompleteWarningShown = true;
        ToastHelper.showToast(ViewXdwActivity.this, R.string.xdw_incomplete);
      });
    }

    @JavascriptInterface
    public void failed(String code, String message) {
      // The message is not used, and only the code reaches showLoadFailure on the main thread.
      mainHandler.post(new XdwBridgeTask(this, code, (byte) 0));
    }

    @JavascriptInterface
    public void documentsReady(String json) {
      // Null input or JSON longer than 1,048,576 characters is dropped without any response.
      if (json != null && json.length() <= 1048576) {
        mainHandler.post(new XdwBridgeTask(this, json, (byte) 1));
      }
    }

    /** XdwBridgeTask's main-thread step for failed(). */
    public static void invokeFailed(XdwBridge bridge, String code) {
      bridge.activity().showLoadFailure(code);
    }

    /** XdwBridgeTask's main-thread step for documentsReady(). */
    public static void invokeDocumentsReady(XdwBridge bridge, String json) {
      ViewXdwActivity activity = bridge.activity();
      if (!activity.isWebViewReady() || activity.closed || !activity.documentReady) return;
      // Parsed against pageCount, and ignored unless the document is still ready.
      activity.documentOverview = XdwBinderDocument.parse(json, activity.pageCount);
      activity.refreshViewerControls();
    }

    private ViewXdwActivity activity() {
      return ViewXdwActivity.this;
    }

    @JavascriptInterface
    public void readingTapped() {
      mainHandler.post(() -> {
        if (readingChrome != null && isWebViewReady() && !closed) readingChrome.toggle();
      });
    }

    @JavascriptInterface
    public void readingScrollPosition(int page, double top, double height) {
      mainHandler.post(() -> {
        // Works only in vertical mode with no direction override and with the scrollbar showable.
        if (horizontalFixedDefault || fixedPageHorizontal != null || !canShowReadingScrollbar()) return;
        ScrollTracker tracker = scrollTracker;
        int viewportWidth = binding.webView.getWidth();
        long now = SystemClock.uptimeMillis();
        float dy = 0f;
        // Scales the scroll step to view pixels and caps it by the budget left in that direction.
        if (tracker.page != 0 && tracker.page == page && Double.isFinite(top) && !(top < 0.0) && Double.isFinite(height) && !(height <= 0.0) && viewportWidth > 0
            && (tracker.startTime < 0L || now - tracker.startTime <= 2000L)) {
          // The first qualifying report only records a starting position. Later reports scale the
          // change by the WebView width over the page height. For example, at width 1080 and
          // height 2000, a move from 100 to 150 gives 27 px; with a forward budget of 20, dy is 20
          // and the budget drops to 0.
          if (!tracker.started) {
            tracker.started = true;
            tracker.lastPosition = top;
          } else {
            double delta = (top - tracker.lastPosition) * viewportWidth / height;
            tracker.lastPosition = top;
            if (Double.isFinite(delta) && delta != 0.0) {
              float budget = delta > 0.0 ? tracker.forwardBudget : tracker.backwardBudget;
              dy = Math.copySign((float) Math.min(Math.abs(delta), budget), (float) delta);
              if (delta > 0.0) tracker.forwardBudget -= dy;
              else tracker.backwardBudget += dy;
            }
          }
        }
        // Only a non-zero step reaches the chrome, which can then react to the scroll.
        if (dy != 0f) readingChrome.onVerticalScrollGesture(dy);
      });
    }

    @JavascriptInterface
    public void readingScrollbarPosition(double top, double height) {
      // The arguments are checked on the bridge thread, and the top is clamped to the height. For
      // example, top 3000.4 with height 2500 gives 2500 px of a 2500 px range.
      if (!Double.isFinite(top) || !Double.isFinite(height) || top < 0 || height < 1 || height > Integer.MAX_VALUE) return;
      int scrollRange = (int) Math.round(height);
      int pixels = (int) Math.round(Math.min(top, height));
      mainHandler.post(() -> {
        if (!canShowReadingScrollbar()) return;
        if (readingScrollHandle != null) readingScrollHandle.updateScroll(pixels, scrollRange);
      });
    }

    @JavascriptInterface
    public void readingScrollFinished(int sequence) {
      mainHandler.post(() -> {
        // A report with an older sequence number is ignored.
        if (sequence == scrollToken) cancelReadingScroll();
      });
    }

    @JavascriptInterface
    public void readingScrollability(boolean horizontal, boolean vertical) {
      mainHandler.post(() -> {
        if (!isWebViewReady() || closed) return;
        canScrollHorizontally = horizontal;
        canScrollVertically = vertical;
        // When the script can scroll in neither direction, the handle is reset to an empty range.
        if (!horizontal && !vertical && readingScrollHandle != null) readingScrollHandle.updateScroll(0, 0);
      });
    }

    @JavascriptInterface
    public void readingPageVisible(int page) {
      mainHandler.post(() -> {
        if (!isWebViewReady() || closed || !documentReady || page < 1 || page > pageCount) return;
        // Records each valid visible page in the file's read-page history.
        rememberService.addReadedPageNumbers(filePath, page);
      });
    }

    @JavascriptInterface
    public void selectionChanged(int left, int top, String text, int page, boolean active) {
      // Null text or text over 20,000 characters is dropped before posting. Selection is also
      // ignored while paused or while search is open.
      if (text == null || text.length() > 20000) return;
      mainHandler.post(() -> {
        if (!isWebViewReady() || !documentReady || closed || !resumed || selectionController == null || binding.appbar.searchview.searchShown) return;
        selectionController.result(left, top, text, page, active);
      });
    }

    @JavascriptInterface
    public void searchResults(int page, int current, int total, boolean active, boolean truncated) {
      mainHandler.post(() -> {
        // Results are applied only while the search view is open.
        if (!isWebViewReady() || !documentReady || closed || searchController == null || !binding.appbar.searchview.searchShown) return;
        searchController.results(page, current, total, active, truncated);
      });
    }

    @JavascriptInterface
    public void thumbnailReady(int page, int generation, String token) {
      int length = token == null ? 0 : token.length();
      // Tokens over 196,608 characters are replaced with null but still passed on to the loader.
      String safeToken = length <= 196608 ? token : null;
      mainHandler.post(() -> {
        if (!isWebViewReady() || !documentReady || closed || thumbnailLoader == null) return;
        thumbnailLoader.onThumbnailReady(page, generation, safeToken);
      });
    }

    @JavascriptInterface
    public void printPageReady(int jobId, int page, double pageWidth, double pageHeight, String token) {
      int length = token == null ? 0 : token.length();
      // Print tokens have a larger cap of 4,194,304 characters and are also passed on as null when
      // they exceed it.
      String safeToken = length <= 4194304 ? token : null;
      mainHandler.post(() -> {
        if (!isWebViewReady() || !documentReady || closed || printController == null) return;
        printController.onPrintPageReady(jobId, page, pageWidth, pageHeight, safeToken);
      });
    }
  }
}
