/*
 * Displays a PDF and builds the toolbar, footer buttons, bottom sheets, text selection, search and
 * read-aloud around a PDFView. onCreate builds the views and listeners and ends with
 * askPermission. onPermissionAccepted then picks the source: a path goes straight to loadDocument,
 * a content URI is copied on copyExecutor, and an http(s) link goes to downloadRemoteDocument.
 * onDocumentResolved either loads a resolved path or finishes with an error, and loadDocument runs
 * setupPdfView, configurePdfView and loadPdf in that order. setDocumentLoaded is the one switch
 * that enables menus, footer buttons and sheets, while renderToken, loadToken and activeCopyJobId
 * let deferred work detect that it is stale.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.databinding.CmAppbarViewerBinding;
import net.telrario.officereader.databinding.FooterViewPdfBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.OpenInWebExecutor;
import net.telrario.officereader.executors.PrintEncryptedItemExecutor;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.tasks.CreatePdfFileThumbnailTask;
import net.telrario.officereader.tasks.PdfThumbnailWorkController;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.SelectionOverlayLayout;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportController;
import net.telrario.officereader.ui.activities.pdf.ViewLinkHandlerImpl;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.views.PdfReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.MobiPrintReplica;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.ActionBarHelper;
import unnamed.ActivityResultContractHolder;
import unnamed.AppDialog;
import unnamed.Dialog2;
import unnamed.BackPressedCallback;
import unnamed.BarsHiddenAction;
import unnamed.CopyTask;
import unnamed.DeferredViewerTask;
import unnamed.DialogBuilder;
import unnamed.DialogCallback;
import unnamed.DimenUtils;
import unnamed.DismissibleDialogFragment;
import unnamed.FileTypeChecks;
import unnamed.DialogHandle;
import unnamed.IndicatorRunnable;
import unnamed.InsetsListener;
import unnamed.LayoutChangeListener;
import unnamed.LifecycleRegistryHolder;
import unnamed.LifecycleState;
import unnamed.ListUtils;
import unnamed.NetworkStateUtils;
import unnamed.OrientationUtils;
import unnamed.PageFitMode;
import unnamed.PdfFile;
import unnamed.PdfScrollHandle;
import unnamed.PdfSelectionState;
import unnamed.PdfSource;
import unnamed.PdfViewConfig;
import unnamed.ProcessStateHolder;
import unnamed.ReadAloudCallback;
import unnamed.RenderGroup;
import unnamed.RenderingHandle;
import unnamed.ScrollHandleRunnable;
import unnamed.SearchJumpCallback;
import unnamed.SearchMatch;
import unnamed.SearchResult;
import unnamed.SelectionDraggingListener;
import unnamed.SpacingUtils;
import unnamed.SpannedTextFactory;
import unnamed.StringUtils;
import unnamed.TaggedBridge;
import unnamed.TaggedRunnable;
import unnamed.ThreadNameFactory;
import unnamed.ToastUtil;
import unnamed.ViewClickListener;
import unnamed.ViewPdfConsumer;
import unnamed.ViewSupport;
import unnamed.ViewTask;
import unnamed.ViewerListener;
import unnamed.ViewerRunnable;

/**
 * Implements OnUpdateCallback so delete and rename results from DeleteItemExecutor and the file
 * info flow reach onUpdate. configurePdfView also registers this activity as the page change
 * listener, so every page change ends in onPageChanged.
 */
public class ViewPdfActivity extends BaseViewerActivity implements OnUpdateCallback, PDFView.OnPageChangeListener {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Fragment tags of the two bottom sheets. The same string is used to show a sheet and later to
     * look it up again in onCreate, onPageChanged, onSaveInstanceState and updateFooterButtons, so
     * a sheet is only refreshed if it was shown under exactly this tag.
     */
    private static final String PDF_ACTION_SHEET_PAGES = "pdf_pages";
    private static final String PDF_ACTION_SHEET_MORE = "pdf_more";
    /**
     * Saved-instance keys. Each one is written in onSaveInstanceState and read back in onCreate,
     * so changing only one side silently loses that value on recreation.
     */
    private static final String STATE_PDF_EDITOR_RETURN_STATE = "pdf_editor_return_state";
    private static final String STATE_PDF_EDITOR_RELOAD_PENDING = "pdf_editor_reload_pending";
    private static final String STATE_PDF_PAGES_JUMP_DRAFT = "pdf_pages_jump_draft";
    private static final String STATE_ACTION_SHEET = "pdf_action_sheet";
    private static final String STATE_NUMBER_OF_PAGES = "page_count";
    private static final String STATE_PASSWORD = "password";
    private static final String STATE_IS_PAGE_VIEW = "is_page_view";

    /**
     * Set together with mobiPrintPdfPath in loadDocument. In onDestroy it is passed to
     * releaseAfterSourceDeleted when sourceDeleted is true.
     */
    public MobiPrintReplica.VerifiedArtifact mobiPrintArtifact;
    public int indicatorPageCount;
    /**
     * Becomes true in onUpdate on delete only when a replica artifact exists and filePath is a
     * managed copy. Every successful pass through loadDocument resets it to false.
     */
    public boolean sourceDeleted;
    /**
     * Text typed into the pages sheet's jump field. It is restored from saved state and written
     * back in onSaveInstanceState when the pages sheet was open but its jump UI no longer exists.
     */
    public String pagesJumpDraft;
    public PdfPagesJumpUi pagesJumpUi;
    public Menu optionsMenu;
    public PdfViewConfig pdfConfig;
    /**
     * In the shown code this is written only through setDocumentLoaded, which also refreshes the
     * menus and footer. hasLoadedDocument adds checks on the view's file and page count.
     */
    public boolean documentLoaded;
    public ActivityViewPdfBinding viewBinding;
    public ActivityViewPdfBinding binding;
    public SelectionReadAloudController readAloudController;
    public MenuItem pageNumberMenuItem;
    public String pageTitle;
    public String password;
    public DialogHandle convertDialog;
    public PdfPageExportController pageExportController;
    public ActivityResultLauncher editPdfLauncher;
    public PasswordDialog passwordDialog;
    public AppDialog alertDialog;
    /**
     * Snapshot of page, zoom, viewport anchor and per-file settings taken just before the editor
     * is launched. It survives recreation and is read in onPermissionAccepted and
     * onDocumentResolved while editorReloadPending is set.
     */
    public Bundle editorReturnState;
    public boolean editorReloadPending;
    public boolean searchActive;
    public boolean cachedFile;
    /**
     * System bar insets in pixels. They are read by the page indicator margin, footer margin,
     * viewport insets, scroll handle track and navigation bar background helpers, which all treat
     * 0 as no bar.
     */
    public int statusBarInset;
    public int navigationBarInset;
    public int leftInset;
    public int rightInset;
    /**
     * Scroll tracking values that resetPageState zeroes together on pause and before each
     * configuration.
     */
    public float scrollOffset;
    public int scrollSteps;
    public long scrollTimestamp;
    public BookmarkService bookmarkService;
    public Dialog2 bookmarkDialog;
    public AppDialog actionDialog;
    /**
     * Generation counters. Work scheduled later captures the current value, and isRenderCurrent or
     * isDocumentCurrent rejects it once the counter has moved on. volatile makes an increment
     * visible to other threads without taking a lock.
     */
    public volatile int renderToken;
    public volatile int loadToken;
    /** A contents load is running. */
    public boolean active;
    public boolean loadScheduled;
    public String actionSheetTag;
    /**
     * Only one content copy is tracked. copyFromUri and onDestroy cancel both the cancellation
     * object and the future and increment activeCopyJobId, so a job id captured for an older
     * CopyTask no longer equals the current value.
     */
    public Future activeCopyFuture;
    public ContentPathFinder.CopyCancellation activeCopyCancellation;
    public int activeCopyJobId;
    public CreatePdfFileThumbnailTask thumbnailTask;
    public PopupWindow thumbnailMenuWindow;
    /**
     * Pairs the onViewerStarted call in onCreate with exactly one onViewerStopped call in
     * onDestroy. The flag is cleared before that call, so the stop cannot run twice.
     */
    public boolean thumbnailWorkerStarted;
    public boolean pageIndicatorEnabled;
    public boolean resumed;
    public boolean pageIndicatorShown;
    public long lastIndicatorTime;
    public String mobiPrintPdfPath;
    /**
     * -1 marks that nothing has been shown yet. Together with indicatorPageCount starting at 0,
     * the first real page and count always differ, so updatePageIndicator writes its text on the
     * first call.
     */
    public int indicatorPage = -1;
    /**
     * Stored under STATE_NUMBER_OF_PAGES and restored in onCreate, defaulting to 0.
     */
    public int savedPageCount = 0;
    /**
     * configurePdfView re-reads this from the per-file page-break setting. It is true by default
     * and when missing from saved state, and it gates the page indicator, the page-number item and
     * the page spacing.
     */
    public boolean isPageView = true;
    /**
     * -1 means no search result is selected. jumpToSearchResult then picks a starting result
     * relative to the current page instead of stepping from an index.
     */
    public int searchResultIndex = -1;
    /** The last search counter update came after the last page was searched (PdfViewRunnable). */
    public boolean searchFinished;
    /**
     * Stays -1 until onCreate reads the real uiMode, which onConfigurationChanged then compares
     * against.
     */
    public int lastUiMode = -1;
    /**
     * Set when the activity is recreated from saved state, which makes loadDocument call
     * showLoadingView(false) instead of true.
     */
    public boolean restoredState = false;
    public boolean pdfLayoutListenerAdded = false;
    /**
     * Prevents setupPdfView from posting more than one retry while the app bar or footer still has
     * a height of 0.
     */
    public boolean setupPosted = false;
    /**
     * Both handlers post to the main looper. scheduleIndicatorHide and onDestroy clear every
     * message queued on mainHandler, while delayHandler is only cleared in onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    /**
     * Single-thread executors. onDestroy calls shutdownNow on copyExecutor, which interrupts a
     * running copy, but plain shutdown on loadExecutor. Once loadExecutor is shut down,
     * scheduleIndicatorHide stops posting.
     */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService copyExecutor = Executors.newSingleThreadExecutor(new ThreadNameFactory((byte) 11));
    /**
     * A single instance is kept so hidePageIndicator can remove it with removeCallbacks. A fresh
     * instance would not match a runnable that is already queued.
     */
    public final IndicatorRunnable hideIndicatorRunnable = new IndicatorRunnable((byte) 23, this);
    public String searchQuery = "";
    /** Search works only on a loaded document with pages. */
    public boolean searchEnabled;
    public boolean encrypted = false;

    /**
     * Flattens the bookmark tree depth first and in pre-order, with each bookmark added before its
     * children and the children one level deeper. For example, A with children B and C at level 0
     * gives A at 0, B at 1 and C at 1. A null or empty list ends the recursion.
     */
    public static void collectBookmarks(ArrayList<ContentItem> destination,
                                        List<PdfDocument.Bookmark> bookmarks, int level) {
        if (bookmarks == null || bookmarks.isEmpty()) return;
        for (PdfDocument.Bookmark bookmark : bookmarks) {
            destination.add(ContentItem.newInstance(level, bookmark));
            if (bookmark.hasChildren()) collectBookmarks(destination, bookmark.getChildren(), level + 1);
        }
    }

    /**
     * Keeps a sheet's MenuItem and its row view in step. The row is found by a view tag equal to
     * the item id. If the sheet has no view yet or no row carries that tag, only the item changes.
     * Disabled rows use the same 0.38 alpha as the footer buttons.
     */
    public static void setMenuItemEnabled(final DismissibleDialogFragment fragment,
                                          final MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        View itemView = fragment.getView() == null ? null
                : fragment.getView().findViewWithTag(item.getItemId());
        if (itemView == null) return;
        itemView.setEnabled(enabled);
        itemView.setAlpha(enabled ? 1F : 0.38F);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewPdfActivity.class);
    }

    /**
     * Positions the selection toolbar above the footer while the bars are visible and against the
     * parent bottom otherwise. With a density of 2.5, the 16 dp margin rounds to 40 px. Both
     * margins are set so the offset also holds when the anchor view is gone.
     */
    public static void updateSelectionPlacement(View view, boolean systemUiVisible) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        int marginPx = Math.round(view.getResources().getDisplayMetrics().density * 16F);
        int parentAnchor = -1;
        int anchorId;
        if (systemUiVisible) {
            anchorId = R.id.bottom_buttons;
        } else {
            parentAnchor = 0;
            anchorId = -1;
        }
        // When updateBasePlacement returns true, placement is already handled and the fields below
        // are left untouched.
        if (SelectionOverlayLayout.updateBasePlacement(view, anchorId, parentAnchor, marginPx, marginPx))
            return;
        // The current values are compared first, so setLayoutParams, which requests a new layout,
        // is only called when a field actually changes.
        boolean matches = layoutParams.bottomToTop == anchorId
                && layoutParams.bottomToBottom == parentAnchor
                && layoutParams.bottomMargin == marginPx
                && layoutParams.goneBottomMargin == marginPx;
        if (matches) return;
        layoutParams.bottomToTop = anchorId;
        layoutParams.bottomToBottom = parentAnchor;
        layoutParams.bottomMargin = marginPx;
        layoutParams.goneBottomMargin = marginPx;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Accepts only content URIs that have a non-empty authority and are at most 8192 characters
     * long, and returns null for everything else. onPermissionAccepted therefore only copies from
     * the stored editor sourceUri when it passes these checks.
     */
    public static Uri parseContentUri(String value) {
        if (value == null || value.length() > 8192) return null;
        Uri parsed = Uri.parse(value);
        if (!"content".equalsIgnoreCase(parsed.getScheme()) || TextUtils.isEmpty(parsed.getAuthority()))
            return null;
        return parsed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onViewerStopped in onDestroy through thumbnailWorkerStarted.
        PdfThumbnailWorkController.onViewerStarted();
        thumbnailWorkerStarted = true;
        super.setFilePath(savedInstanceState);

        if (savedInstanceState != null) {
            editorReturnState = savedInstanceState.getBundle(STATE_PDF_EDITOR_RETURN_STATE);
            editorReloadPending = savedInstanceState.getBoolean(STATE_PDF_EDITOR_RELOAD_PENDING);
        }
        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why the edit launcher is created here and not when the edit item is tapped.
        editPdfLauncher = registerForActivityResult(
                new ActivityResultContractHolder((byte) 4), new ViewerListener(this));

        bookmarkService = BookmarkService.newInstance();
        binding = viewBinding = ViewBindingFactory.getActivityViewPdfBinding(this);
        pagesJumpDraft = savedInstanceState == null ? null
                : savedInstanceState.getString(STATE_PDF_PAGES_JUMP_DRAFT);
        actionSheetTag = savedInstanceState == null ? null : savedInstanceState.getString(STATE_ACTION_SHEET);
        // Any sheet returned for either tag is dismissed and its tag recorded in actionSheetTag.
        // onSaveInstanceState can then still save the pages jump draft even though the sheet is
        // not showing.
        for (String tag : new String[]{PDF_ACTION_SHEET_PAGES, PDF_ACTION_SHEET_MORE}) {
            Fragment sheet = getSupportFragmentManager().findFragmentByTag(tag);
            if (sheet instanceof DismissibleDialogFragment) {
                actionSheetTag = tag;
                ((DismissibleDialogFragment) sheet).dismissAllowingStateLoss();
            }
        }
        AppBarLayout appBar = viewBinding.appbar.getRoot();
        View bottomButtons = viewBinding.bottomButtons.buttonsContainer;
        appBar.addOnLayoutChangeListener(new LayoutChangeListener(this, (byte) 0));
        bottomButtons.addOnLayoutChangeListener(new LayoutChangeListener(this, (byte) 1));
        viewBinding.pdfView.addOnLayoutChangeListener(new LayoutChangeListener(this, (byte) 2));
        applyEdgeToEdgeInsets();
        // The padding is read before the insets listener is installed, so the values handed to
        // InsetsListener are the layout's own padding and not padding already changed by insets.
        int appBarPaddingLeft = appBar.getPaddingLeft();
        int appBarPaddingTop = appBar.getPaddingTop();
        int appBarPaddingRight = appBar.getPaddingRight();
        int appBarPaddingBottom = appBar.getPaddingBottom();
        int bottomPaddingLeft = bottomButtons.getPaddingLeft();
        int bottomPaddingTop = bottomButtons.getPaddingTop();
        int bottomPaddingRight = bottomButtons.getPaddingRight();
        int bottomPaddingBottom = bottomButtons.getPaddingBottom();
        ConstraintLayout root = viewBinding.getRoot();
        InsetsListener insetsListener = new InsetsListener(this, appBar, appBarPaddingLeft, appBarPaddingTop,
                appBarPaddingRight, appBarPaddingBottom, bottomButtons, bottomPaddingLeft, bottomPaddingTop,
                bottomPaddingRight, bottomPaddingBottom, (byte) 2);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        viewBinding.getRoot().requestApplyInsets();
        // Page count, password and page-view mode come back from saved state. restoredState then
        // changes how loadDocument shows its loading view.
        if (savedInstanceState != null) {
            savedPageCount = savedInstanceState.getInt(STATE_NUMBER_OF_PAGES, 0);
            password = savedInstanceState.getString(STATE_PASSWORD, null);
            isPageView = savedInstanceState.getBoolean(STATE_IS_PAGE_VIEW, true);
            restoredState = true;
        }

        pageExportController = new PdfPageExportController(this, savedInstanceState);
        viewBinding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        CmAppbarViewerBinding appbar = viewBinding.appbar;
        appbar.searchview.setNavigationToolbar(appbar.toolbar);
        viewBinding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        viewBinding.appbar.searchview.setOnQueryTextListener(new TaggedBridge((byte) 18, this));
        viewBinding.appbar.searchview.setOnSearchViewListener(new PdfSearchListener(this));
        viewBinding.pdfView.setOnSearchResultsChangedListener(new ViewerListener(this));

        readAloudController = new SelectionReadAloudController(this, new ReadAloudCallback(this));
        PDFView pdfView = viewBinding.pdfView;
        // The selection state view is both added as a child of pdfView and registered as its
        // selection paint view, so selection drawing happens inside the PDF view.
        PdfSelectionState selectionState = new PdfSelectionState(pdfView.getContext());
        pdfView.selectionState = selectionState;
        pdfView.addView(selectionState);
        pdfView.setSelectionPaintView(selectionState);

        viewBinding.pdfView.setOnSelection(new PdfLoadListener(this));
        viewBinding.pdfView.setOnSelectionDragging(new SelectionDraggingListener((byte) 20, this));

        // The selection toolbar starts hidden, and updateReadAloudState(IDLE) puts the read-aloud
        // button into its initial icon and description before any selection exists.
        viewBinding.selectionToolbar.setVisibility(View.GONE);
        updateReadAloudState(SelectionReadAloudController.State.IDLE);
        viewBinding.btnCopy.setOnClickListener(new PdfClickListener(this, (byte) 0));
        viewBinding.btnSelectPage.setOnClickListener(new ViewClickListener(this, (byte) 0));
        viewBinding.btnTranslate.setOnClickListener(new ViewClickListener(this, (byte) 1));
        viewBinding.btnReadAloud.setOnClickListener(new ViewClickListener(this, (byte) 2));
        viewBinding.btnWebSearch.setOnClickListener(new ViewClickListener(this, (byte) 3));
        viewBinding.btnDismissSelection.setOnClickListener(new ViewClickListener(this, (byte) 4));

        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 21, this));

        // Records the starting uiMode, so onConfigurationChanged reacts only to a real change.
        lastUiMode = getResources().getConfiguration().uiMode;
        super.setActionBar(viewBinding.appbar.toolbar, R.drawable.ic_back_arrow_pdf_24dp);
        // Passing false for animate applies the bars' final state immediately, before anything has
        // been measured.
        setBarsVisible(systemUiVisible, false);
        if (systemUiVisible)
            showSystemUI();
        else
            hideSystemUI();

        setChromeVisibilityListener(new ViewPdfConsumer(this, (byte) 1));

        initAdmob();
        // This runs last. Picking and loading the document happens in onPermissionAccepted, which
        // receives the same saved state.
        super.askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_pdf, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            viewBinding.appbar.searchview.setMenuItem(item);
            // The search item is enabled only once a document is loaded, and setDocumentLoaded
            // toggles it later. The menu may be created before or after loading, so both places
            // set it.
            item.setEnabled(documentLoaded);

            // move the reveal animation center to the left
            int dX = -DimenUtils.dpToPx(this, 40);
            viewBinding.appbar.searchview.getRevealAnimationCenter().x += dX;
        }

        optionsMenu = menu;
        pageNumberMenuItem = optionsMenu.findItem(R.id.menu_page_number);
        updatePageTitle();
        MenuItem cloudViewerMenuItem = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        // The cloud viewer and ad items are shown according to optionService at creation.
        // onPrepareOptionsMenu re-evaluates the ad item each time the menu is prepared.
        if (cloudViewerMenuItem != null)
            cloudViewerMenuItem.setVisible(optionService.isSupportCloudViewerFeature());

        MenuItem cafeMenuItem = optionsMenu.findItem(R.id.menu_ad);
        if (cafeMenuItem != null) cafeMenuItem.setVisible(optionService.needToShowAd());

        if (pageNumberMenuItem != null) {
            // Visibility follows the per-file page-number setting, while enabling requires a
            // loaded document, so the item can be visible but inactive during a load.
            pageNumberMenuItem.setVisible(rememberService.isShowPageNumber(filePath));
            pageNumberMenuItem.setEnabled(hasLoadedDocument());
        }
        updateEditMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Speech, dialogs and the page indicator are torn down first, while viewBinding is still
        // usable.
        if (readAloudController != null) readAloudController.shutdown();

        if (pagesJumpUi != null) pagesJumpUi.close();
        pagesJumpUi = null;

        if (passwordDialog != null) passwordDialog.dismiss();
        passwordDialog = null;
        resumed = false;
        hidePageIndicator();
        ActivityViewPdfBinding binding = viewBinding;
        if (binding != null && binding.pdfView.getScrollHandle() != null)
            viewBinding.pdfView.getScrollHandle().destroyLayout();
        // Marks the document as unloaded so menus, footer buttons and any open sheet show the
        // disabled state during teardown.
        setDocumentLoaded(false);
        DialogUtils.dismiss(bookmarkDialog);
        bookmarkDialog = null;
        DialogUtils.dismiss(actionDialog);
        actionDialog = null;
        DialogUtils.dismiss(alertDialog);
        alertDialog = null;
        // Advancing renderToken and loadToken and clearing both handlers means no earlier
        // scheduled work still counts as current.
        renderToken++;
        mainHandler.removeCallbacksAndMessages(null);
        loadToken++;
        loadScheduled = false;
        delayHandler.removeCallbacksAndMessages(null);
        // Incrementing activeCopyJobId and cancelling both the token and the future stops an
        // in-flight content copy from being treated as the current job.
        activeCopyJobId++;
        if (activeCopyCancellation != null) {
            activeCopyCancellation.cancel();
            activeCopyCancellation = null;
        }
        if (activeCopyFuture != null) {
            activeCopyFuture.cancel(true);
            activeCopyFuture = null;
        }
        copyExecutor.shutdownNow();
        loadExecutor.shutdown();
        if (thumbnailTask != null) {
            thumbnailTask.cancel();
            thumbnailTask = null;
        }
        if (thumbnailMenuWindow != null) {
            thumbnailMenuWindow.dismiss();
            thumbnailMenuWindow = null;
        }
        // finally makes the replica release and the thumbnail worker stop run even if
        // super.onDestroy throws.
        try {
            super.onDestroy();
        } finally {
            // Replica files are released only when the activity is really finishing and not being
            // recreated for a configuration change, and only when both paths are known. A deleted
            // source takes the artifact-based release.
            if (isFinishing() && !isChangingConfigurations() && mobiPrintPdfPath != null && filePath != null) {
                if (sourceDeleted) MobiPrintReplica.releaseAfterSourceDeleted(new File(filePath), mobiPrintArtifact);
                else MobiPrintReplica.release(
                new File(filePath), new File(mobiPrintPdfPath), getCacheDir());
            }
            if (thumbnailWorkerStarted) {
                thumbnailWorkerStarted = false;
                PdfThumbnailWorkController.onViewerStopped();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When volume control is on, both volume keys are consumed even at the document's ends, so
        // the system volume never changes. With 10 pages and current page 9, volume down calls
        // nothing but still returns true.
        if (rememberService.isVolumeControlEnabled(filePath)) {
            int pages = viewBinding.pdfView.getPageCount();
            int current = viewBinding.pdfView.getCurrentPage();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (current > 0) viewBinding.pdfView.jumpToPage(current - 1, true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (current + 1 < pages) viewBinding.pdfView.jumpToPage(current + 1, true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // When this activity is the task root, home opens MainActivity and then finishes.
            // Otherwise the viewer just finishes.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            }
            finish();
            return true;
        } else if (id == R.id.menu_page_number) {
            showPagesSheet();
            return true;
        } else if (id == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, getDocumentPath()).execute();
            return true;
        } else if (id == R.id.menu_edit_pdf) {
            // Editing is refused for a blank path, for a replica file and for a remote path,
            // matching the conditions in updateEditMenuItem.
            if (!FileTypeChecks.isNotBlank(filePath)) return true;
            if (mobiPrintPdfPath != null || StringUtils.isRemotePath(filePath)) {
                return true;
            }
            if (canShowDialog() && editPdfLauncher != null) {
                String sourcePath = getDocumentPath();
                // The readable-input check and the URI lookup each end with a toast instead of
                // launching an editor with a source it cannot open.
                if (!EditPdfActivity.hasReadableInput(sourcePath)) {
                    ToastUtil.showToast(this, R.string.pdf_edit_source_unavailable);
                    return true;
                }
                Uri sourceUri;
                try {
                    Intent intent = receivedIntent != null ? receivedIntent
                            : getIntent();
                    sourceUri = ContentPathFinder.getIntentFileUri(intent);
                } catch (RuntimeException e) {
                    ToastUtil.showToast(this, R.string.pdf_edit_source_unavailable);
                    return true;
                }
                viewBinding.pdfView.clearSelection();
                // Reading aloud is stopped before leaving for the editor, so speech does not
                // continue over it.
                if (readAloudController != null) {
                    readAloudController.stop();
                }
                // The password and the 0-based current page travel with the intent, so an
                // encrypted document opens in the editor without asking again.
                Intent editIntent = EditPdfActivity.newIntent(this, sourcePath, sourceUri)
                        .putExtra("pdf.editor.password", password)
                        .putExtra("pdf.editor.initialPage",
                                viewBinding.pdfView.getCurrentPage());
                PDFView pdfView = viewBinding.pdfView;
                PdfFile pdfFile = pdfView.getPdfFile();
                int currentPage = pdfView.getCurrentPage();
                float zoom = pdfView.getZoom();
                Bundle state = new Bundle();
                state.putString("sourcePath", getDocumentPath());
                // Only a content URI is stored, which matches what parseContentUri accepts when
                // the state is read back.
                if (sourceUri != null && "content".equalsIgnoreCase(sourceUri.getScheme())) {
                    state.putString("sourceUri", sourceUri.toString());
                }
                state.putInt("page", currentPage);
                state.putFloat("zoom", zoom);
                // The anchor is the viewport centre expressed as a fraction of the zoomed page
                // size. For example, with centerX 540, an x offset of -100, a page offset of 200,
                // a page width of 600 and zoom 1.5, anchorX is (540+100-200)/900, about 0.49.
                if (hasLoadedDocument() && pdfFile != null) {
                    // When pdfView.pdfFile is null the page size falls back to 0 by 0. The Math.max(1F,
                    // …) below then divides by 1 instead of 0.
                    SizeF pageSize = pdfView.pdfFile == null ? new SizeF(0F, 0F) : pdfView.pdfFile.getPageSize(currentPage);
                    RectF documentViewport = pdfView.getDocumentViewport();
                    // The main-axis and cross-axis page offsets swap between getPageOffset and
                    // getSecondaryPageOffset depending on pdfView.swipeVertical, so pageX and pageY always
                    // match the axes of the viewport centre.
                    float pageX = pdfView.swipeVertical ? pdfFile.getSecondaryPageOffset(currentPage, zoom)
                            : pdfFile.getPageOffset(currentPage, zoom);
                    float pageY = pdfView.swipeVertical ? pdfFile.getPageOffset(currentPage, zoom)
                            : pdfFile.getSecondaryPageOffset(currentPage, zoom);
                    state.putFloat("anchorX",
                            (documentViewport.centerX() - pdfView.getCurrentXOffset() - pageX)
                                    / Math.max(1F, pageSize.getWidth() * zoom));
                    state.putFloat("anchorY",
                            (documentViewport.centerY() - pdfView.getCurrentYOffset() - pageY)
                                    / Math.max(1F, pageSize.getHeight() * zoom));
                }
                // Per-file display settings are copied into the state, so onDocumentResolved can
                // re-apply them to the path the edited file resolves to.
                state.putBoolean("vertical",
                        rememberService.isVerticalOrientation(filePath));
                state.putBoolean("pageBreak",
                        rememberService.isShowPageBreak(filePath));
                state.putBoolean("pageNumber",
                        rememberService.isShowPageNumber(filePath));
                state.putBoolean("scrollbar",
                        rememberService.isShowScrollbar(filePath));
                state.putBoolean("lockRotation",
                        rememberService.isLockOrientation(filePath));
                state.putBoolean("volumeControl",
                        rememberService.isVolumeControlEnabled(filePath));
                state.putBoolean("keepScreen", optionService.isScreenAlwaysOn(filePath));
                state.putInt("fitPolicy", rememberService.getFitPolicy(filePath));
                // The night flag is stored only when an override exists. onDocumentResolved treats
                // a missing key as a reason to clear any override on the new path.
                Boolean dark = rememberService.getDarkModeOverride(filePath);
                if (dark != null) state.putBoolean("nightOverride", dark);
                // The state is set before launch so it is already saved if the activity is
                // recreated meanwhile. It is cleared again if the launch throws.
                editorReturnState = state;
                try {
                    editPdfLauncher.launch(editIntent, null);
                } catch (SecurityException | ActivityNotFoundException e) {
                    editorReturnState = null;
                    ToastUtil.showToast(this, R.string.pdf_edit_source_unavailable);
                }
            }
            return true;
        } else if (id == R.id.menu_ad) {
            // The ViewTask is only posted after a delay of 500 ms, and only when showCoffeeAd
            // reports that something was shown.
            boolean shown = showCoffeeAd();
            if (shown) {
                new Handler(Looper.getMainLooper()).postDelayed(new ViewTask(this, id, (byte) 24), 500L);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageChanged(int index, int count) {
        // The index is 0-based, so index 0 of 12 pages gives the title "1/12". The page-number
        // item, the indicator and an open pages sheet are all updated from the same values.
        pageTitle = "" + (index + 1) + "/" + (count);
        updatePageTitle();
        updatePageIndicator(index, count);
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_PAGES);
        if (sheet instanceof DismissibleDialogFragment) updatePagesSheet((DismissibleDialogFragment) sheet);
        // The 0-based page and the count are stored per file on every change.
        rememberService.setReadingDocPageNumber(filePath, index);
        rememberService.setTotalDocPageCount(filePath, count);
    }

    @Override
    public void onPause() {
        // Clearing resumed and the page state, hiding the indicator and suspending the reading
        // scroll handle are undone by onResume, which resumes that handle.
        resumed = false;
        resetPageState();
        hidePageIndicator();
        if (viewBinding != null && viewBinding.pdfView.getScrollHandle() instanceof PdfReadingScrollHandle)
            ((PdfReadingScrollHandle) viewBinding.pdfView.getScrollHandle()).suspend();
        super.onPause();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        receivedIntent = getIntent();
        // Returning from the editor takes priority: if the saved sourceUri is a valid content URI,
        // the document is copied from it again, and everything below is skipped.
        if (editorReloadPending && editorReturnState != null) {
            Uri sourceUri = parseContentUri(editorReturnState.getString("sourceUri"));
            if (sourceUri != null) {
                copyFromUri(sourceUri);
                return;
            }
        }
        // A path that is already known, for example one restored by the base class, is loaded
        // directly without looking at the intent.
        if (!FileTypeChecks.isBlank(filePath)) {
            loadDocument();
            return;
        }
        receivedIntent = getIntent();
        String action = receivedIntent.getAction();
        Uri uri = ContentPathFinder.getIntentFileUri(receivedIntent);
        // A SEND intent without a file URI whose text starts with "http" is opened as a link, and
        // this activity finishes.
        if (Intent.ACTION_SEND.equals(action)) {
            if (uri == null) {
                receivedIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                String sourceUrl = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (FileTypeChecks.isNotBlank(sourceUrl) && sourceUrl.startsWith("http")) {
                    ViewerActivityUtils.openUrlinApp(getApplicationContext(), sourceUrl);
                    finish();
                    return;
                }
            }
        } else {
            // For any non-SEND action the path comes from the "filePath" extra, which may be null.
            filePath = receivedIntent.getStringExtra("filePath");
        }
        // A VIEW intent with an http or https scheme and no path goes to downloadRemoteDocument,
        // and loading continues in its listener.
        if (FileTypeChecks.isBlank(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = receivedIntent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Uri sourceUrl = receivedIntent.getData();
                downloadRemoteDocument(sourceUrl, new PdfLoadListener(this));
                return;
            }
        }
        if (!FileTypeChecks.isBlank(filePath)) {
            loadDocument();
            return;
        }
        // A file URI without a path is copied in the background by copyFromUri. With no usable
        // source at all, onDocumentResolved(null) shows an error and finishes.
        if (uri != null) {
            copyFromUri(uri);
            return;
        }
        onDocumentResolved(null);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The runnable is posted to the root view, so it runs after the current frame's layout and
        // not inside onPostResume.
        viewBinding.getRoot().post(new ViewerRunnable(this, (byte) 0));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is prepared, so the ad and page-number visibility and the edit
        // item follow setting changes made while the menu was closed.
        final MenuItem item = menu.findItem(R.id.menu_ad);
        if (item != null) {
            item.setVisible(optionService.needToShowAd());
        }

        final MenuItem page_item = pageNumberMenuItem;
        if (page_item != null) {
            page_item.setVisible(rememberService.isShowPageNumber(filePath));
        }
        updateEditMenuItem();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (viewBinding != null && viewBinding.pdfView.getScrollHandle() instanceof PdfReadingScrollHandle)
            ((PdfReadingScrollHandle) viewBinding.pdfView.getScrollHandle()).resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Page count, password and page mode are written first, and onCreate reads them back under
        // the same keys.
        outState.putInt(STATE_NUMBER_OF_PAGES, savedPageCount);
        outState.putString(STATE_PASSWORD, password);
        outState.putBoolean(STATE_IS_PAGE_VIEW, isPageView);
        // The jump draft comes from the live jump UI when the pages sheet exists. Otherwise the
        // draft restored earlier is kept if actionSheetTag says the pages sheet was the open one.
        if (pagesJumpUi != null && getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_PAGES) != null)
            outState.putString(STATE_PDF_PAGES_JUMP_DRAFT, pagesJumpUi.getDraft());
        else if (PDF_ACTION_SHEET_PAGES.equals(actionSheetTag))
            outState.putString(STATE_PDF_PAGES_JUMP_DRAFT, pagesJumpDraft);
        outState.putString(STATE_ACTION_SHEET, actionSheetTag);
        // The editor state and its pending flag are saved, so a return from the editor after
        // process death can still reload the edited file.
        if (editorReturnState != null) outState.putBundle(STATE_PDF_EDITOR_RETURN_STATE, editorReturnState);
        outState.putBoolean(STATE_PDF_EDITOR_RELOAD_PENDING, editorReloadPending);
        if (pageExportController != null) pageExportController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Speech is stopped whenever the activity is no longer visible, not only when it is
        // destroyed.
        if (readAloudController != null) readAloudController.stop();
        super.onStop();
    }

    @Override
    public void onUpdate(int action, AbsItem item) {
        if (!(item instanceof DocItem)) return;
        DocItem docItem = (DocItem) item;

        if (action == 2) { // deleted
            // sourceDeleted is only true for a replica artifact backed by a managed copy, and
            // onDestroy then chooses releaseAfterSourceDeleted.
            sourceDeleted = mobiPrintArtifact != null
                    && AppStoredCopyPolicy.isManagedCopyPath(this, filePath);
            notifyFileDeleted(filePath);
            finish();
        } else if (action == 1) { // renamed
            notifyFileRenamed(filePath, docItem.data);
            // The new path is stored before setupPdfView, so the rebuilt PdfViewConfig opens the
            // renamed file.
            filePath = docItem.data;
            ActionBarHelper.setTitle(getSupportActionBar(), docItem.fileName);
            setupPdfView();
        }
    }

    @Override
    public void applyReadingThemeNightMode(boolean enabled) {
        // Only the viewer colours change, through applyNightMode. The activity's own theme is left
        // as it is.
        applyNightMode(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int uiMode = configuration.uiMode;
        // The search view call runs only when uiMode differs from the last value seen, and
        // lastUiMode is then updated for the next comparison.
        if (lastUiMode != uiMode) {
            viewBinding.appbar.searchview.applyQuery("", true);
        }
        lastUiMode = configuration.uiMode;
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        // The activity applies system bar insets itself through InsetsListener and the inset
        // fields, so the base class must not add them to the content.
        return false;
    }

    /**
     * The indicator sits 8 dp above whichever is taller, the measured footer or the default footer
     * height, plus the navigation inset. At density 2 with a 48 px inset and a 120 px footer, that
     * is 48 + 129 + 16 = 193 px.
     */
    public final void updatePageIndicatorMargin() {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) viewBinding.pdfPageIndicator.getLayoutParams();
        int visibleFooter = Math.max(viewBinding.bottomButtons.buttonsContainer.getHeight(),
                getDefaultFooterHeight());
        int indicatorMargin = Math.round(8F * getResources().getDisplayMetrics().density);
        int bottomMargin = navigationBarInset + visibleFooter + indicatorMargin;
        if (layoutParams.bottomMargin == bottomMargin) return;
        layoutParams.bottomMargin = bottomMargin;
        viewBinding.pdfPageIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Before the app bar is measured, its height is estimated from the theme's actionBarSize plus
     * the status bar inset. If the attribute is missing, the estimate is only the inset.
     */
    public final int getAppBarHeight() {
        int measuredHeight = viewBinding.appbar.getRoot().getHeight();
        if (measuredHeight > 0) return measuredHeight;

        TypedValue value = new TypedValue();
        int toolbarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics())
                : 0;
        return toolbarHeight + statusBarInset;
    }

    /**
     * The footer height includes its bottom margin. While the footer is unmeasured, the default
     * footer height plus the navigation inset is used instead.
     */
    public final int getBottomInset() {
        View buttonsContainer = viewBinding.bottomButtons.buttonsContainer;
        int footerHeight = buttonsContainer.getHeight();
        ViewGroup.LayoutParams layoutParams = buttonsContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            footerHeight += ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        if (footerHeight > 0) return footerHeight;
        return getDefaultFooterHeight() + navigationBarInset;
    }

    /**
     * 64.5 dp rounded up, so at density 2.75 this gives ceil(177.375) = 178 px.
     */
    public final int getDefaultFooterHeight() {
        return (int) Math.ceil(64.5F * getResources().getDisplayMetrics().density);
    }

    // pixel height to a spacing value in dp, plus 4 and at least 4
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2.75, a 220 px app bar gives round(80) + 4 = 84. A height of 0 still gives
        // the minimum of 4.
        return Math.max(4, Math.round(dp / density) + 4);
    }

    public final void loadDocument() {
        // A blank path cannot be loaded, so the user gets an error toast and the activity
        // finishes.
        if (FileTypeChecks.isBlank(filePath)) {
            ToastUtil.showErrorToast(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }
        try {
            // When the intent names a replica PDF, it must pass MobiPrintReplica verification. Any
            // IOException or RuntimeException from verification or capture ends the viewer with an
            // error toast.
            String replicaPath = getIntent().getStringExtra("mobi_print_replica_pdf");
            mobiPrintPdfPath = replicaPath == null ? null : MobiPrintReplica.verifiedPdf(
                    new File(filePath), new File(replicaPath), getCacheDir()).getPath();
            mobiPrintArtifact = mobiPrintPdfPath == null ? null : MobiPrintReplica.captureVerifiedArtifact(
                    new File(filePath), new File(mobiPrintPdfPath), getCacheDir());
            sourceDeleted = false;
            // For a replica, dbFilePath keeps the original file's path, while getDocumentPath
            // returns the replica.
            if (mobiPrintPdfPath != null) dbFilePath = filePath;
        } catch (IOException | RuntimeException e) {
            ToastUtil.showErrorToast(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }
        // cachedFile is computed once per load and later controls the recent-item call here, the
        // bookmark button and the shortcut and delete menu items.
        cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // A file that cannot be written triggers an extra storage permission request, but loading
        // still continues.
        boolean readOnlyItem = !new File(filePath).canWrite();
        if (readOnlyItem) {
            super.requestExtraStoragePermission(filePath);
        }
        showLoadingView(!restoredState);

        if (FileTypeChecks.isNotBlank(filePath)) {
            ActionBarHelper.setTitle(getSupportActionBar(), new File(filePath).getName());
        }

        // A normal file is added to the recent list by its path. A cached copy is added together
        // with the original data URI and MIME type when the intent has one, and is not added at
        // all when receivedIntent is null.
        if (!cachedFile) { // not cache file
            AddRecentItemExecutor addRecentItemTask = new AddRecentItemExecutor(this, filePath);
            addRecentItemTask.execute();
        } else { // cached file
            if (receivedIntent != null) {
                String old_fileUri = receivedIntent.getDataString();
                String mimetype = receivedIntent.getType();
                if (FileTypeChecks.isNotBlank(old_fileUri)) {
                    AddRecentItemExecutor addRecentItemTask = new AddRecentItemExecutor(this, filePath, old_fileUri, mimetype);
                    addRecentItemTask.execute();
                } else {
                    AddRecentItemExecutor addRecentItemTask = new AddRecentItemExecutor(this, filePath);
                    addRecentItemTask.execute();
                }
            }
        }

        //ACTION BUTTONS
        registerTabletFooterAction(
                viewBinding.bottomButtons.buttonsContainer,
                R.menu.view_menu_pdf_more,
                new ViewPdfConsumer(this, (byte) 0),
                this::hasLoadedDocument,
                new DialogCallback(this, (byte) 0));


        viewBinding.bottomButtons.viewMenuButton.setOnClickListener(new PdfClickListener(this, (byte) 1));
        viewBinding.bottomButtons.pagesButton.setOnClickListener(new ViewClickListener(this, (byte) 5));
        viewBinding.bottomButtons.moreButton.setOnClickListener(new ViewClickListener(this, (byte) 6));

        // This advances renderToken, which makes any earlier deferred render task stale before the
        // new document starts loading.
        scheduleIndicatorHide();
        viewBinding.bottomButtons.shareButton.setOnClickListener(new PdfClickListener(this, (byte) 2));
        viewBinding.bottomButtons.convertButton.setOnClickListener(new ViewClickListener(this, (byte) 7));

        // Footer buttons are refreshed while documentLoaded is still false, so they appear
        // disabled until the load completes.
        updateFooterButtons();
        setupPdfView();
    }

    /**
     * Advances renderToken and clears every message on mainHandler, then posts a
     * DeferredViewerTask 1600 ms later with the new token, binding and path. isRenderCurrent
     * compares against exactly these three values. Nothing is posted once the activity is
     * finishing or destroyed, the binding is null or loadExecutor is shut down.
     */
    public final void scheduleIndicatorHide() {
        int token = ++renderToken;
        mainHandler.removeCallbacksAndMessages(null);
        if (isFinishing() || isDestroyed() || viewBinding == null || loadExecutor.isShutdown()) return;
        final ActivityViewPdfBinding binding = viewBinding;
        final String expectedFilePath = filePath;
        mainHandler.postDelayed(new DeferredViewerTask(this, token, binding, expectedFilePath, (byte) 19), 1600L);
    }

    /**
     * Returns true only when the token is still the newest, the activity is alive, the binding is
     * the same object and the path is unchanged. A rename or a reload therefore invalidates an
     * older task.
     */
    public final boolean isRenderCurrent(int token, final ActivityViewPdfBinding binding,
                                         final String expectedFilePath) {
        return token == renderToken && !isFinishing() && !isDestroyed() && viewBinding == binding
                && TextUtils.equals(filePath, expectedFilePath);
    }

    /**
     * The same test as isRenderCurrent, but against loadToken, and it also requires pdfView to
     * still hold the very same PdfPageLayout instance.
     */
    public final boolean isDocumentCurrent(int token, final ActivityViewPdfBinding binding,
                                           final PdfFile pdfFile,
                                           final String expectedFilePath) {
        return token == loadToken && !isFinishing() && !isDestroyed() && viewBinding == binding
                && binding.pdfView.getPdfFile() == pdfFile
                && TextUtils.equals(filePath, expectedFilePath);
    }

    /**
     * A replica is rendered, printed and converted in place of filePath, while filePath stays the
     * original used for settings and bookmarks.
     */
    public final String getDocumentPath() {
        return mobiPrintPdfPath == null ? filePath : mobiPrintPdfPath;
    }

    /**
     * documentLoaded alone is not enough: the view must also hold a file with at least one page.
     */
    public final boolean hasLoadedDocument() {
        return documentLoaded
                && viewBinding != null
                && viewBinding.pdfView.getPdfFile() != null
                && viewBinding.pdfView.getPageCount() > 0;
    }

    public final void jumpToSearchResult(boolean forward) {
        final PDFView pdfView = viewBinding.pdfView;
        // Nothing happens unless pdfView.searchActive is set.
        if (!pdfView.searchActive) return;

        final List<SearchResult> results = pdfView.getSearchResultsSnapshot();
        // An empty result list shows "0 / 0" and a toast, but only while the search view is
        // active.
        if (results.isEmpty()) {
            if (searchActive) {
                viewBinding.appbar.searchview.setSearchCount("0 / 0");
                ToastUtil.showToast(mContext, R.string.msg_no_result_found);
            }
            return;
        }

        // Steps through the list with wraparound. With 5 results, going back from index 0 gives
        // (0-1+5)%5 = 4, and going forward from 4 gives 5%5 = 0.
        if (searchResultIndex >= 0 && searchResultIndex < results.size()) {
            int resultCount = results.size();
            searchResultIndex = resultCount <= 0 ? -1
                    : (forward ? searchResultIndex + 1 : searchResultIndex - 1 + resultCount) % resultCount;
        } else {
            // With no valid selection, forward picks the first result on or after the current page
            // and falls back to index 0. Backward picks the last result on or before it and falls
            // back to the last result.
            int currentPage = viewBinding.pdfView.getCurrentPage();
            int index = 0;
            if (forward) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).page >= currentPage) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = results.size() - 1;
                for (int i = results.size() - 1; i >= 0; i--) {
                    if (results.get(i).page <= currentPage) {
                        index = i;
                        break;
                    }
                }
            }
            searchResultIndex = index;
        }
        showSearchResult(results, true);
    }

    /**
     * Out-of-range indexes return before the count is updated. Otherwise any pending
     * RenderingHandle is cancelled first, and the incremented pdfView.searchJumpCount generation is given to
     * SearchJumpCallback.
     */
    public final void showSearchResult(List<SearchResult> results, boolean userInitiated) {
        if (searchResultIndex < 0 || searchResultIndex >= results.size()) return;
        PDFView pdfView = viewBinding.pdfView;
        SearchResult result = results.get(searchResultIndex);
        if (result != null && pdfView.pdfFile != null) {
            int page = pdfView.pdfFile.clampPageIndex(result.page);
            RenderingHandle pending = pdfView.matchRectsWork;
            if (pending != null) {
                pending.cancel();
                pdfView.matchRectsWork = null;
            }
            pdfView.currentMatchPage = page;
            SearchMatch match = result.match;
            pdfView.currentMatchOffset = match.offset;
            int generation = ++pdfView.searchJumpCount;
            // A match without rects gets a single-match RenderGroup through pdfView.G, while a
            // match that already has rects goes straight to pdfView.y.
            if (match.rects == null) {
                RenderGroup group = new RenderGroup(page);
                group.matches = new ArrayList<>(Collections.singletonList(result.match));
                pdfView.fillMatchRects(Collections.singletonList(group),
                        new SearchJumpCallback(pdfView, generation, result, userInitiated, (byte) 1));
            } else {
                pdfView.showSearchResult(result, userInitiated);
            }
        }
        updateSearchCount(results.size());
    }

    public final void updateSearchCount(int totalCount) {
        // The count is 1-based. Index 2 of 7 results shows "3 / 7", and no valid selection shows
        // "0 / 7".
        int index = searchResultIndex >= 0 && searchResultIndex < totalCount ? searchResultIndex + 1 : 0;
        viewBinding.appbar.searchview.setSearchCount(index + " / " + totalCount);
    }

    public final void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
        updateSearchState();
    }

    /** After the query changed: no result is selected, and the search counts as active only with a query to run. */
    public final void updateSearchState() {
        searchResultIndex = -1;
        searchActive = searchEnabled && searchQuery != null && !searchQuery.trim().isEmpty();
        if (!searchActive && viewBinding != null) viewBinding.appbar.searchview.resetSearchCount();
    }

    public final void clearSearch() {
        // Resetting the index makes the next jump choose its result relative to the current page
        // again.
        searchResultIndex = -1;
        searchActive = false;
        viewBinding.appbar.searchview.clearResultCount();
    }

    public final void translateText(String text) {
        // Blank text is ignored. The PROCESS_TEXT intent is only sent to a chooser after checking
        // that some activity can handle it, and a toast is shown otherwise.
        if (text == null || text.trim().isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
        intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
        if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            ToastUtil.showToast(this, R.string.msg_no_translation_app_available);
            return;
        }
        startActivity(Intent.createChooser(intent, getString(R.string.lbl_translate)));
    }

    public final void searchWeb(String text) {
        // The text is trimmed and URL-encoded before being appended as the query, so spaces and
        // symbols in a selection cannot break the URL.
        if (TextUtils.isEmpty(text)) return;
        text = text.trim();
        if (text.isEmpty()) return;
        String url = "https://www.google.com/search?q=" + Uri.encode(text);
        new OpenInWebExecutor(mContext, url).execute();
    }

    public final void updatePageTitle() {
        // Does nothing until both the menu item and a page title exist. Both onCreateOptionsMenu
        // and onPageChanged call this, so whichever runs second applies the title.
        if (pageNumberMenuItem == null || FileTypeChecks.isBlank(pageTitle)) return;
        pageNumberMenuItem.setTitle(SpannedTextFactory.build(pageTitle,
                new TextAppearanceSpan(this, android.R.style.TextAppearance_DeviceDefault_Medium),
                new ForegroundColorSpan(ViewerPageCounterColors.formatColor(this, getColor(R.color.color_pdf)))));
        pageNumberMenuItem.setContentDescription(getString(R.string.properties_page_position, pageTitle));
    }

    /**
     * The cached and favourite states are read once before the loop. Each item is then relabelled
     * or enabled from them, and print is only enabled for a loaded document.
     */
    public final void updateMenuItems(List<MenuItem> menuItems) {
        boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteItem = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem item : menuItems) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_add_starred) {
                item.setTitle(isFavoriteItem ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(isFavoriteItem ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                item.setEnabled(!cachedFile);
            }
            if (itemId == R.id.menu_delete) {
                item.setEnabled(!cachedFile
                        || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
            if (itemId == R.id.menu_print) {
                item.setEnabled(hasLoadedDocument());
            }
        }
    }

    public final void copyFromUri(Uri uri) {
        // The new job id is taken before the previous copy is cancelled, so a result from the
        // older job can no longer match activeCopyJobId.
        int jobId = ++activeCopyJobId;
        if (activeCopyCancellation != null) {
            activeCopyCancellation.cancel();
            activeCopyCancellation = null;
        }
        if (activeCopyFuture != null) {
            activeCopyFuture.cancel(true);
            activeCopyFuture = null;
        }
        ContentPathFinder.CopyCancellation cancellation =
                activeCopyCancellation = new ContentPathFinder.CopyCancellation();
        showLoadingView(true);
        Context appContext = getApplicationContext();
        // receivedIntent must be non-null here. Both calls in onPermissionAccepted come after it
        // has been set from getIntent.
        String mimeType = receivedIntent.getType();
        CopyTask copyTask = new CopyTask(this, appContext, uri, cancellation, mimeType, jobId, (byte) 9);
        activeCopyFuture = copyExecutor.submit(copyTask);
    }

    /**
     * A dialog or sheet is only shown when the binding and a path exist, the activity is alive and
     * at least RESUMED, and the fragment manager's R() is false.
     */
    public final boolean canShowDialog() {
        return viewBinding != null
                && !isFinishing()
                && !isDestroyed()
                && !TextUtils.isEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED);
    }

    public final void lockOrientationIfNeeded() {
        if (isFinishing() || isDestroyed() || FileTypeChecks.isBlank(filePath))
            return;

        // Rotation is locked while a file load requires it or when the per-file lock setting is
        // on, and unlocked otherwise.
        final boolean lockedForFileLoad = isScreenRotationLockedForFileLoading();
        final boolean lockOrientation = rememberService.isLockOrientation(filePath);

        if (lockedForFileLoad || lockOrientation) {
            OrientationUtils.lockOrientation(this);
        } else {
            OrientationUtils.unlockOrientation(this);
        }
    }

    public final void setPageNumberVisibility(boolean visible) {
        // The floating indicator is only allowed in page view. Outside page view the page-number
        // item is hidden whatever visible says.
        pageIndicatorEnabled = isPageView && visible;
        if (!pageIndicatorEnabled) hidePageIndicator();
        if (isPageView) {
            if (pageNumberMenuItem != null) pageNumberMenuItem.setVisible(visible);
        } else {
            if (pageNumberMenuItem != null) pageNumberMenuItem.setVisible(false);
        }
    }

    public final void resetPageState() {
        scrollOffset = 0F;
        scrollSteps = 0;
        scrollTimestamp = 0L;
    }

    public final void onDocumentResolved(Pair resolved) {
        // An invalid pair ends the viewer with an error toast. A valid pair's second value becomes
        // filePath before loadDocument runs.
        if (FileTypeChecks.isValidPair(resolved)) {
            // After an edit, the settings captured before launching the editor are written to the
            // resolved path. This includes the 0-based page, so the reloaded file opens where the
            // user left it. Missing booleans fall back to true, except lockRotation and
            // keepScreen.
            if (editorReloadPending && editorReturnState != null) {
                String savedPath = (String) resolved.second;
                Bundle state = editorReturnState;
                if (savedPath != null) {
                    rememberService.setVerticalOrientation(savedPath, state.getBoolean("vertical", true));
                    rememberService.setShowPageBreak(savedPath, state.getBoolean("pageBreak", true));
                    rememberService.setShowPageNumber(savedPath, state.getBoolean("pageNumber", true));
                    rememberService.setShowScrollbar(savedPath, state.getBoolean("scrollbar", true));
                    rememberService.setLockOrientation(savedPath, state.getBoolean("lockRotation"));
                    rememberService.setVolumeControlEnabled(savedPath, state.getBoolean("volumeControl", true));
                    rememberService.setFitPolicy(savedPath, state.getInt("fitPolicy"));
                    optionService.setScreenAlwaysOnOption(savedPath, state.getBoolean("keepScreen"));
                    if (state.containsKey("nightOverride"))
                        rememberService.setDarkMode(savedPath, state.getBoolean("nightOverride"));
                    else rememberService.clearDarkModeOverride(savedPath);
                    rememberService.setReadingDocPageNumber(savedPath, state.getInt("page"));
                }
            }
            filePath = (String) resolved.second;
            loadDocument();
        } else {
            ToastUtil.showErrorToast(mContext, R.string.err_msg_load_file);
            finish();
        }
    }

    public final void hidePageIndicator() {
        ActivityViewPdfBinding binding = viewBinding;
        if (binding == null) return;
        // The pending hide runnable is removed first, so it cannot fire after the indicator has
        // been hidden. INVISIBLE keeps its layout space, so the margin is still right when it
        // reappears.
        binding.pdfPageIndicator.removeCallbacks(hideIndicatorRunnable);
        pageIndicatorShown = false;
        viewBinding.pdfPageIndicator.setVisibility(View.INVISIBLE);
    }

    public final void showConvertDialog() {
        // The convert dialog opens only for a loaded document, not while one is already showing,
        // and only with a network connection. When ads apply, the feature dialog is shown instead.
        if (canShowDialog() && hasLoadedDocument()) {
            Dialog dialog = convertDialog;
            if (dialog == null || !dialog.isShowing()) {
                if (!NetworkStateUtils.isConnected(mContext)) {
                    ToastUtil.showMessage(mContext, getString(R.string.err_msg_offline), true);
                    return;
                }
                if (optionService.needToShowAd()) {
                    super.showConvertFeatureNeedDialog();
                    return;
                }
                convertDialog = ConvertFormatDialog.show(this, getDocumentPath(), R.array.convert_pdf_arrays,
                        new DialogCallback(this, (byte) 1));
            }
        }
    }

    public final void loadPdf() {
        // Any running thumbnail task is cancelled and the document is marked unloaded before the
        // new load. Menus and search then stay disabled until the load completes.
        CreatePdfFileThumbnailTask task = thumbnailTask;
        if (task != null) {
            task.cancel();
            thumbnailTask = null;
        }
        setDocumentLoaded(false);
        clearSearch();
        pdfConfig.load();
    }

    public final void configurePdfView() {
        // Sets vertical page-view defaults first. The per-file horizontal and continuous settings
        // further down override them, so that order matters.
        resetPageState();
        pdfConfig.enableSwipe = true;
        pdfConfig.enableDoubleTap = true;
        pdfConfig.enableAntialiasing = true;
        isPageView = rememberService.isShowPageBreak(filePath);
        pdfConfig.autoSpacing = false;
        pdfConfig.spacing = 4;
        // Top and bottom spacing come from the bar heights through dpToPx. For example, a 220 px
        // app bar at density 2.75 gives a top spacing of 84.
        pdfConfig.spacingTop = dpToPx(getAppBarHeight());
        pdfConfig.spacingBottom = dpToPx(getBottomInset());
        pdfConfig.enableAnnotationRendering = true;
        pdfConfig.onLoadListener = new PdfLoadCompleteListener(this, (byte) 2);
        pdfConfig.onErrorListener = new PdfLoadErrorListener(this);
        pdfConfig.onPageChangeListener = this;
        pdfConfig.onPageScrollListener = new ViewerListener(this);
        pdfConfig.swipeHorizontal = false;
        pdfConfig.pageFling = false;
        pdfConfig.pageSnap = false;
        pdfConfig.renderEnabled = true;
        pdfConfig.linkHandler = new ViewLinkHandlerImpl(this, viewBinding.pdfView);
        pdfConfig.onTapListener = new ViewerListener(this);
        pdfConfig.onRenderListener = new ViewerListener(this);
        // A fit policy of 1 selects WIDTH, and every other value selects BOTH.
        pdfConfig.pageFitMode = rememberService.getFitPolicy(filePath) == 1 ? PageFitMode.WIDTH : PageFitMode.BOTH;
        pdfConfig.scrollHandle = null;
        if (rememberService.isShowScrollbar(filePath)) {
            pdfConfig.scrollHandle = new PdfReadingScrollHandle();
        }
        setPageNumberVisibility(isPageView && rememberService.isShowPageNumber(filePath));
        lockOrientationIfNeeded();
        pdfConfig.nightMode = rememberService.isDarkMode(filePath);
        // Horizontal reading turns on swipe, snap, fling and auto spacing together.
        if (!rememberService.isVerticalOrientation(filePath)) {
            pdfConfig.swipeHorizontal = true;
            pdfConfig.pageSnap = true;
            pdfConfig.autoSpacing = true;
            pdfConfig.pageFling = true;
        }
        // Without page breaks, pages are laid out with no gap between them.
        if (!isPageView) {
            pdfConfig.spacing = 0;
        }
    }

    /**
     * Running animations on all three views are cancelled first, so a new show cannot be
     * overridden by an older hide. Viewport insets and selection placement are updated before any
     * bar moves.
     */
    public final void setBarsVisible(boolean visible, boolean animate) {
        if (visible) {
            hidePageIndicator();
        }
        AppBarLayout appBar = viewBinding.appbar.getRoot();
        ActivityViewPdfBinding binding = viewBinding;
        View buttonsContainer = binding.bottomButtons.buttonsContainer;
        View navigationBackground = binding.pdfNavigationBarBackground;
        appBar.animate().cancel();
        buttonsContainer.animate().cancel();
        navigationBackground.animate().cancel();
        updateViewportInsets(visible);
        updateSelectionPlacement(viewBinding.selectionToolbar, visible);
        // Without animation, hidden bars are moved off screen. They become INVISIBLE while
        // isVerticalScroll is true and GONE otherwise.
        if (!animate) {
            updateFooterMargin(visible);
            float hiddenY = -(float) appBar.getHeight();
            appBar.setAlpha(visible ? 1F : 0F);
            appBar.setTranslationY(visible ? 0F : hiddenY);
            appBar.setVisibility(visible ? View.VISIBLE : isVerticalScroll() ? View.INVISIBLE : View.GONE);
            updateNavigationBarBackground(visible);
            int height = buttonsContainer.getHeight();
            float footerOffset = (height <= 0 ? getDefaultFooterHeight() : height) + navigationBarInset;
            buttonsContainer.setAlpha(1F);
            buttonsContainer.setTranslationY(visible ? 0F : footerOffset);
            buttonsContainer.setVisibility(visible ? View.VISIBLE
                    : isVerticalScroll() ? View.INVISIBLE : View.GONE);
            navigationBackground.setAlpha(1F);
            navigationBackground.setTranslationY(visible ? 0F : navigationBarInset);
            updateScrollHandleInsets();
            return;
        }
        // Showing with animation first puts each hidden view at its off-screen offset, then slides
        // it back over 240 ms with deceleration.
        if (visible) {
            updateFooterMargin(true);
            appBar.setVisibility(View.VISIBLE);
            appBar.setAlpha(0F);
            appBar.setTranslationY(-(float) appBar.getHeight());
            appBar.animate().alpha(1F).translationY(0F).setDuration(240L)
                    .setInterpolator(new DecelerateInterpolator()).start();
            boolean footerShown = buttonsContainer.getVisibility() == View.VISIBLE;
            boolean backgroundShown = navigationBackground.getVisibility() == View.VISIBLE;
            updateNavigationBarBackground(true);
            if (!footerShown) {
                int height = buttonsContainer.getHeight();
                buttonsContainer.setTranslationY((height <= 0 ? getDefaultFooterHeight() : height) + navigationBarInset);
                buttonsContainer.setAlpha(1F);
                buttonsContainer.setVisibility(View.VISIBLE);
            }
            if (!backgroundShown) {
                navigationBackground.setTranslationY(navigationBarInset);
                navigationBackground.setAlpha(1F);
            }
            buttonsContainer.animate().alpha(1F).translationY(0F).setDuration(240L)
                    .setInterpolator(new DecelerateInterpolator()).start();
            navigationBackground.animate().alpha(1F).translationY(0F).setDuration(240L)
                    .setInterpolator(new DecelerateInterpolator()).start();
            updateScrollHandleInsets();
            return;
        }
        // Hiding slides the bars out over 200 ms with acceleration. Visibility is changed in the
        // end actions, so the bars stay laid out during the animation.
        updateScrollHandleInsets();
        // A show that started meanwhile keeps the app bar, as in the immediate path above.
        Runnable hideAppBarAction = () -> {
            if (!systemUiVisible) appBar.setVisibility(isVerticalScroll() ? View.INVISIBLE : View.GONE);
        };
        ViewPropertyAnimator appBarAnimator = appBar.animate().alpha(0F).translationY(-(float) appBar.getHeight())
                .setDuration(200L).setInterpolator(new AccelerateInterpolator());
        appBarAnimator.withEndAction(hideAppBarAction);
        appBarAnimator.start();
        updateNavigationBarBackground(true);
        ViewPropertyAnimator footerAnimator = buttonsContainer.animate().alpha(1F);
        int height = buttonsContainer.getHeight();
        footerAnimator.translationY((height <= 0 ? getDefaultFooterHeight() : height) + navigationBarInset)
                .setDuration(200L)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new BarsHiddenAction(this, buttonsContainer, navigationBackground, (byte) 20))
                .start();
        navigationBackground.animate().alpha(1F).translationY(navigationBarInset).setDuration(200L)
                .setInterpolator(new AccelerateInterpolator()).start();
    }

    public final void refreshPagesSheet(boolean documentChanged) {
        if (documentChanged) {
            ActivityViewPdfBinding binding = viewBinding;
            if (binding != null) {
                binding.pdfView.getPdfFile();
            }
        }
        // An open pages sheet is refreshed only while the binding exists and the activity is not
        // destroyed.
        if (viewBinding != null && !isDestroyed()) {
            Fragment sheet = getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_PAGES);
            if (sheet instanceof DismissibleDialogFragment) {
                updatePagesSheet((DismissibleDialogFragment) sheet);
            }
        }
    }

    public final void setDocumentLoaded(boolean loaded) {
        // The field is set first because hasLoadedDocument reads it in the updates that follow.
        // Unloading also refreshes an open pages sheet so its controls turn off.
        documentLoaded = loaded;
        MenuItem item = pageNumberMenuItem;
        if (item != null) {
            item.setEnabled(hasLoadedDocument());
        }
        if (!loaded) {
            refreshPagesSheet(false);
        }
        updateEditMenuItem();
        updateFooterButtons();
        Menu menu = optionsMenu;
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                searchItem.setEnabled(loaded);
            }
        }
    }

    public final void setupPdfView() {
        // While the bars are visible but not yet measured, spacing derived from their heights
        // would be wrong, so setup is retried once on the root's next post.
        if (systemUiVisible
                && (viewBinding.appbar.getRoot().getHeight() == 0
                || viewBinding.bottomButtons.buttonsContainer.getHeight() == 0)) {
            // wait until the bars have been measured
            if (!setupPosted) {
                setupPosted = true;
                viewBinding.getRoot().post(new ViewerRunnable(this, (byte) 4));
            }
            return;
        }
        applyNightMode(rememberService.isDarkMode(filePath));
        viewBinding.pdfView.setFitsSystemWindows(false);
        // The layout listener is added only once, even though setupPdfView runs again after a
        // rename.
        if (!pdfLayoutListenerAdded) {
            viewBinding.pdfView.addOnLayoutChangeListener(new LayoutChangeListener(this, (byte) 3));
            pdfLayoutListenerAdded = true;
        }
        viewBinding.pdfView.setOnClickListener(new ViewClickListener(this, (byte) 8));
        viewBinding.pdfView.setOnScrollGestureListener(new ViewerListener(this));
        viewBinding.pdfView.setScrollbarFadingEnabled(true);
        viewBinding.pdfView.bestQuality = OfficeApp.shouldUseHighQualityPdfRendering();
        PDFView pdfView = viewBinding.pdfView;
        pdfView.enableAntialiasing = true;
        pdfView.annotationRendering = true;
        pdfView.formRendering = true;
        // A fresh PdfViewConfig is built on every setup from getDocumentPath, so a replica is
        // rendered in place of filePath.
        File file = new File(getDocumentPath());
        pdfConfig = new PdfViewConfig(pdfView, new PdfSource(file));
        configurePdfView();
        // A password is applied after configurePdfView and before loadPdf, which lets a reload
        // open an encrypted file without prompting again.
        if (FileTypeChecks.isNotBlank(password)) {
            pdfConfig.password = password;
        }
        loadPdf();
    }

    public final void showMoreSheet() {
        // The sheet is only built when no fragment is returned for its tag, which prevents
        // stacking duplicates on repeated taps.
        if (canShowDialog() && getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_MORE) == null) {
            DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
            builder.setMenu(R.menu.view_menu_pdf_more);
            builder.setTitle(R.string.md_more);
            builder.setHeader(getString(R.string.md_more), getString(R.string.lbl_close));
            builder.pinnedItemIds = ListUtils.asList(new int[]{R.id.menu_add_starred, R.id.menu_properties});
            builder.listener = new ViewerSheetCallback(this);
            builder.build().showNow(getSupportFragmentManager(), PDF_ACTION_SHEET_MORE);
        }
    }

    public final void showPagesSheet() {
        // The pages sheet also requires a loaded document. Showing it advances renderToken through
        // scheduleIndicatorHide.
        if (canShowDialog() && hasLoadedDocument()
                && getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_PAGES) == null) {
            DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
            builder.setMenu(R.menu.view_menu_pdf_pages);
            builder.setTitle(R.string.lbl_pages);
            builder.setHeaderWithIcon(0, getString(R.string.lbl_pages), getString(R.string.lbl_close));
            builder.layoutRes = R.layout.office_pages_quick_jump;
            builder.listener = new PdfViewHost(this);
            builder.build().showNow(getSupportFragmentManager(), PDF_ACTION_SHEET_PAGES);
            scheduleIndicatorHide();
        }
    }

    public final void setSelectionToolbarVisible(boolean visible) {
        viewBinding.selectionToolbar.animate().cancel();
        ActivityViewPdfBinding binding = viewBinding;
        // When shown, the toolbar is placed for the current bar state first and then fades and
        // slides in from wherever a previous animation left it.
        if (visible) {
            updateSelectionPlacement(binding.selectionToolbar, systemUiVisible);
            viewBinding.selectionToolbar.setVisibility(View.VISIBLE);
            viewBinding.selectionToolbar.animate().alpha(1F).translationY(0F).setDuration(200L).start();
            return;
        }
        // The speech status row disappears at once, and the toolbar slides 80 px down and fades
        // before the end runnable runs.
        binding.selectionSpeechStatus.setVisibility(View.GONE);
        viewBinding.selectionToolbar.animate().alpha(0F).translationY(80F).setDuration(200L)
                .withEndAction(new ViewerRunnable(this, (byte) 2)).start();
    }

    public final void updateEditMenuItem() {
        Menu menu = optionsMenu;
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_edit_pdf);
            if (item != null) {
                // A blank path only disables the item, while a replica or a remote path hides it
                // completely.
                boolean editable = FileTypeChecks.isNotBlank(filePath) && mobiPrintPdfPath == null
                        && !StringUtils.isRemotePath(filePath);
                item.setVisible(mobiPrintPdfPath == null && !StringUtils.isRemotePath(filePath));
                item.setEnabled(editable);
                if (item.getIcon() != null) {
                    // 97 out of 255 is about 0.38, the same dimming used for disabled footer
                    // buttons. mutate stops the alpha change from reaching other users of the
                    // drawable.
                    item.getIcon().mutate().setAlpha(editable ? 255 : 97);
                }
            }
        }
    }

    public final void updateFooterButtons() {
        if (viewBinding != null) {
            refreshTabletFooterAction();
            // The view, pages and convert buttons, an open pages sheet and the more sheet's print
            // item all follow hasLoadedDocument.
            boolean enabled = hasLoadedDocument();
            FooterViewPdfBinding bottomButtons = viewBinding.bottomButtons;
            LinearLayout viewMenuButton = bottomButtons.viewMenuButton;
            LinearLayout pagesButton = bottomButtons.pagesButton;
            LinearLayout convertButton = bottomButtons.convertButton;
            View[] views = new View[]{viewMenuButton, pagesButton, convertButton};
            for (View view : views) {
                view.setEnabled(enabled);
                view.setAlpha(enabled ? 1F : 0.38F);
            }
            Fragment pagesSheet = getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_PAGES);
            if (pagesSheet instanceof DismissibleDialogFragment) {
                updatePagesSheet((DismissibleDialogFragment) pagesSheet);
            }
            Fragment moreSheet = getSupportFragmentManager().findFragmentByTag(PDF_ACTION_SHEET_MORE);
            if (moreSheet instanceof DismissibleDialogFragment) {
                DismissibleDialogFragment sheet = (DismissibleDialogFragment) moreSheet;
                for (MenuItem item : (List<MenuItem>) sheet.getMenuItems()) {
                    if (item.getItemId() == R.id.menu_print) {
                        setMenuItemEnabled(sheet, item, enabled);
                    }
                }
            }
        }
    }

    public final void updateNavigationBarBackground(boolean visible) {
        View navigationBackground = viewBinding.pdfNavigationBarBackground;
        ViewGroup.LayoutParams layoutParams = navigationBackground.getLayoutParams();
        // The background's height follows the navigation inset, and with an inset of 0 it is
        // always GONE.
        if (layoutParams.height != navigationBarInset) {
            layoutParams.height = navigationBarInset;
            navigationBackground.setLayoutParams(layoutParams);
        }
        navigationBackground.setVisibility(visible && navigationBarInset > 0 ? View.VISIBLE : View.GONE);
    }

    public final void updatePageIndicator(int page, int pageCount) {
        // Only a positive count that differs from what is shown updates the text. The page is
        // displayed 1-based, so page 0 of 12 reads as page 1 of 12.
        if (pageCount > 0 && (indicatorPage != page || indicatorPageCount != pageCount)) {
            indicatorPage = page;
            indicatorPageCount = pageCount;
            viewBinding.pdfPageIndicator.setText(getString(R.string.pdf_page_indicator_format,
                    Integer.valueOf(page + 1), Integer.valueOf(pageCount)));
            TextView pdfPageIndicator = viewBinding.pdfPageIndicator;
            pdfPageIndicator.setContentDescription(
                    getString(R.string.properties_page_position, pdfPageIndicator.getText()));
        }
    }

    public final void updatePagesSheet(DismissibleDialogFragment sheet) {
        // Every row follows the loaded state. An unloaded document shows 0 of 0 instead of reading
        // from the view.
        boolean loaded = hasLoadedDocument();
        for (MenuItem item : (List<MenuItem>) sheet.getMenuItems()) {
            setMenuItemEnabled(sheet, item, loaded);
        }
        int pageCount;
        int currentPage;
        if (loaded) {
            pageCount = viewBinding.pdfView.getPageCount();
            currentPage = viewBinding.pdfView.getCurrentPage() + 1;
        } else {
            pageCount = 0;
            currentPage = 0;
        }
        sheet.setPageLabel(getString(R.string.pdf_page_indicator_format,
                Integer.valueOf(currentPage), Integer.valueOf(pageCount)));
        View view = sheet.getView();
        MaterialButton button = view == null ? null
                : (MaterialButton) view.findViewById(R.id.pages_current_bookmark);
        if (button != null) {
            boolean bookmarked = false;
            if (loaded) {
                // Stored bookmark page numbers are compared with the 1-based current page, so page
                // index 4 matches a bookmark stored as 5.
                ArrayList<BookmarkItemItem> bookmarks = BookmarkService.newInstance()
                        .getBookmarkItemItemsSnapshot(filePath);
                for (int i = 0; i < bookmarks.size(); i++) {
                    if (bookmarks.get(i).pageNumber == currentPage) {
                        bookmarked = true;
                        break;
                    }
                }
            }
            button.setVisibility(View.VISIBLE);
            // The bookmark button stays visible but is enabled only for a loaded, non-cached
            // document while no bookmark dialog is showing.
            boolean enabled = true;
            if (loaded && !cachedFile) {
                Dialog dialog = bookmarkDialog;
                if (dialog != null && dialog.isShowing()) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            button.setEnabled(enabled);
            button.setSelected(bookmarked);
            ViewSupport.setTooltip(button, bookmarked ? getString(R.string.pages_bookmarked) : null);
            button.setIconResource(bookmarked ? R.drawable.ic_bookmark_saved_24dp : R.drawable.ic_bookmark_add_24dp);
            button.setContentDescription(
                    getString(bookmarked ? R.string.pages_remove_bookmark : R.string.lbl_add_bookmark)
                            + ", "
                            + getString(R.string.thumbnail_page_summary,
                            Integer.valueOf(currentPage), Integer.valueOf(pageCount)));
        }
        PdfPagesJumpUi ui = pagesJumpUi;
        if (ui != null) {
            // The jump UI receives the same 1-based page and count as the summary.
            ui.update(currentPage, pageCount, loaded);
        }
    }

    public final void updateViewportInsets(boolean barsVisible) {
        ActivityViewPdfBinding binding = viewBinding;
        if (binding != null) {
            // The Rect carries the app bar height at the top and the footer plus navigation inset
            // at the bottom while the bars are shown, and zeros when hidden. It is only written
            // and reapplied when it differs from pdfView.viewportInsets.
            binding.pdfView.setPageNavigationUsesDocumentViewport(isVerticalScroll());
            ActivityViewPdfBinding current = viewBinding;
            PDFView pdfView = current.pdfView;
            int top;
            int bottom;
            if (barsVisible) {
                top = current.appbar.getRoot().getHeight();
                bottom = viewBinding.bottomButtons.buttonsContainer.getHeight() + navigationBarInset;
            } else {
                top = 0;
                bottom = 0;
            }
            Rect insets = new Rect(0, Math.max(0, top), 0, Math.max(0, bottom));
            if (!pdfView.viewportInsets.equals(insets)) {
                pdfView.viewportInsets.set(insets);
                // pdfView.relayout(false, false) is only called when pdfView.recycled is false and pdfView.pdfFile
                // exists.
                if (!pdfView.recycled && pdfView.pdfFile != null) {
                    pdfView.relayout(false, false);
                }
            }
        }
    }

    public final void updateMargins() {
        if (viewBinding != null) {
            boolean vertical = isVerticalScroll();
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) viewBinding.pdfView.getLayoutParams();
            int left;
            int right;
            // Side insets become horizontal margins only while isVerticalScroll is true. Top and
            // bottom margins are always 0 because the viewport insets handle that space.
            if (vertical) {
                left = leftInset;
                right = rightInset;
            } else {
                left = 0;
                right = 0;
            }
            if (layoutParams.topMargin != 0 || layoutParams.bottomMargin != 0 || layoutParams.leftMargin != left
                    || layoutParams.rightMargin != right) {
                layoutParams.setMargins(left, 0, right, 0);
                viewBinding.pdfView.setLayoutParams(layoutParams);
            }
            updateViewportInsets(systemUiVisible);
            // Vertical scrolling with a loaded document recomputes top and bottom spacing from the
            // bar heights. The view is updated and the scroll handle resynced only when a value
            // changed.
            if (vertical && hasLoadedDocument() && viewBinding.pdfView.swipeVertical) {
                int top = SpacingUtils.dpToPx(this, dpToPx(getAppBarHeight()));
                int bottom = SpacingUtils.dpToPx(this, dpToPx(getBottomInset()));
                if (viewBinding.pdfView.getSpacingTopPx() != top || viewBinding.pdfView.getSpacingBottomPx() != bottom) {
                    PDFView pdfView = viewBinding.pdfView;
                    pdfView.setEdgeSpacing(top, bottom, true, pdfView.autoSpacing);
                    syncScrollHandle();
                }
            }
        }
    }

    public final void updateScrollHandleInsets() {
        PdfScrollHandle scrollHandle = viewBinding.pdfView.getScrollHandle();
        if (scrollHandle instanceof PdfReadingScrollHandle) {
            PdfReadingScrollHandle handle = (PdfReadingScrollHandle) scrollHandle;
            // The track avoids the app bar and footer vertically. Side insets are applied to the
            // track only when pdfView.swipeVertical is false.
            handle.setTrackInsets(getAppBarHeight(), getBottomInset());
            int left;
            int right;
            if (viewBinding.pdfView.swipeVertical) {
                left = 0;
                right = 0;
            } else {
                left = leftInset;
                right = rightInset;
            }
            handle.setHorizontalTrackInsets(left, right);
            handle.syncPosition();
        }
    }

    public final void updateReadAloudState(SelectionReadAloudController.State state) {
        // PREPARING and SPEAKING both count as active. The icon, the activated state and the
        // description switch to a cancel or stop action.
        boolean preparing = state == SelectionReadAloudController.State.PREPARING;
        boolean speaking = state == SelectionReadAloudController.State.SPEAKING;
        boolean active = preparing || speaking;
        viewBinding.btnReadAloud.setImageResource(active ? R.drawable.ic_stop_reading_24dp
                : R.drawable.ic_text_to_speech_line_24dp);
        viewBinding.btnReadAloud.setActivated(active);
        String description = getString(preparing ? R.string.lbl_cancel_reading
                : speaking ? R.string.lbl_stop_reading : R.string.lbl_read_aloud);
        viewBinding.btnReadAloud.setContentDescription(description);
        viewBinding.btnReadAloud.setTooltipText(description);
        ActivityViewPdfBinding binding = viewBinding;
        if (!active) {
            binding.selectionSpeechStatus.setVisibility(View.GONE);
            return;
        }
        binding.selectionSpeechStatusIcon.setImageResource(preparing ? R.drawable.ic_text_to_speech_line_24dp
                : R.drawable.ic_read_aloud_24dp);
        viewBinding.selectionSpeechStatusText.setText(preparing ? R.string.read_aloud_preparing_hint
                : R.string.read_aloud_speaking_hint);
        ActivityViewPdfBinding current = viewBinding;
        // The status row is shown only while the selection toolbar itself is visible, so speech
        // can continue without a floating hint.
        current.selectionSpeechStatus.setVisibility(
                current.selectionToolbar.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public final void updateFooterMargin(boolean barsVisible) {
        View buttonsContainer = viewBinding.bottomButtons.buttonsContainer;
        ViewGroup.LayoutParams layoutParams = buttonsContainer.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // The footer's bottom margin drops to 0 only for horizontal scrolling with the bars
            // hidden. Otherwise it reserves the navigation inset.
            int bottomMargin = !isVerticalScroll() && !barsVisible ? 0 : navigationBarInset;
            if (params.bottomMargin != bottomMargin) {
                params.bottomMargin = bottomMargin;
                buttonsContainer.setLayoutParams(params);
            }
        }
    }

    public final boolean isVerticalScroll() {
        ActivityViewPdfBinding binding = viewBinding;
        // A missing binding counts as vertical, so callers during teardown take the vertical
        // branch.
        return binding == null || binding.pdfView.swipeVertical;
    }

    public final void applyNightMode(boolean enabled) {
        ActivityViewPdfBinding binding = viewBinding;
        if (binding != null && binding.pdfView != null) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            // The night bits of uiMode are forced to night or day, so colorDocumentBackground
            // resolves for the requested mode whatever the system setting is.
            configuration.uiMode = configuration.uiMode & ~0x30 | (enabled ? 32 : 16);
            Context context = createConfigurationContext(configuration);
            viewBinding.pdfView.setBackgroundColor(context.getColor(R.color.colorDocumentBackground));
            // A second configuration that is always night resolves the night page colour, which is
            // the same whether enabled is true or false.
            Configuration nightConfiguration = new Configuration(configuration);
            nightConfiguration.uiMode = nightConfiguration.uiMode & ~0x30 | 0x20;
            viewBinding.pdfView.setNightModeBackgroundColor(createConfigurationContext(nightConfiguration)
                    .getColor(R.color.colorViewerNightPage));
            viewBinding.pdfView.setNightMode(enabled);
            viewBinding.pdfView.invalidate();
        }
    }

    public final void onMenuAction(int itemId) {
        // Every action requires canShowDialog. Print additionally needs a loaded document, and an
        // encrypted file is printed through the loaded PdfPageLayout instead of the path.
        if (!canShowDialog()) return;
        if (itemId == R.id.menu_print) {
            if (hasLoadedDocument()) {
                if (encrypted) {
                    PrintEncryptedItemExecutor.newInstance(primaryBaseActivity, mContext,
                            viewBinding.pdfView.getPdfFile(), getDocumentPath()).execute();
                    return;
                }
                PrintFileExecutor.newInstance(primaryBaseActivity, mContext, getDocumentPath()).execute();
            }
            return;
        }
        if (itemId == R.id.menu_add_starred) {
            // The star item toggles: an existing favourite is removed, and anything else is added.
            boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
            if (favoriteFile) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
                return;
            }
            new StarItemQuickAddExecutor(this, filePath).execute();
            return;
        }
        if (itemId == R.id.menu_create_shortcut) {
            // only while the app process is in the foreground
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && ProcessStateHolder.getProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
            return;
        }
        if (itemId == R.id.menu_save_via_google_drive) {
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
            return;
        }
        // An unloaded document reports 0 pages and current page -1, otherwise the current page is
        // 1-based.
        if (itemId == R.id.menu_properties) {
            boolean loaded = hasLoadedDocument();
            ShowFileInfoExecutor executor = ShowFileInfoExecutor.newInstance(mContext, filePath,
                    viewBinding.pdfView.getDocumentMeta(), this);
            int pageCount;
            int currentPage;
            if (loaded) {
                pageCount = viewBinding.pdfView.getPageCount();
                currentPage = viewBinding.pdfView.getCurrentPage() + 1;
            } else {
                pageCount = 0;
                currentPage = -1;
            }
            executor.withDocumentOverview(1, pageCount, currentPage).execute();
            return;
        }
        // Delete is offered for non-cached files and for cached copies that AppStoredCopyPolicy
        // allows, the same rule updateMenuItems uses to enable the item.
        if (itemId == R.id.menu_delete && (!ContentPathFinder.isCachedFile(this, filePath)
                || AppStoredCopyPolicy.canOfferDelete(this, filePath))) {
            new DeleteItemExecutor(mContext, DocItem.newInstance(filePath), this).execute();
        }
    }

    public final void syncScrollHandle() {
        PdfScrollHandle scrollHandle = viewBinding.pdfView.getScrollHandle();
        PdfFile pdfFile = viewBinding.pdfView.getPdfFile();
        if (scrollHandle instanceof PdfReadingScrollHandle) {
            PdfReadingScrollHandle handle = (PdfReadingScrollHandle) scrollHandle;
            // The sync is posted to pdfView so it runs after the spacing change from updateMargins
            // has been laid out. The file captured here goes with it.
            viewBinding.pdfView.post(new ScrollHandleRunnable(this, handle, pdfFile, (byte) 0));
        }
    }
}
