/*
 * Opens a CBZ or CBR comic archive, reads it on a two-thread executor through ComicLoadRunnable,
 * and shows its pages either one screen at a time in a ViewPager2 (readingMode 0) or in a vertical
 * RecyclerView (any other mode). On wide screens the paged view can swap its plain
 * PageRendererAdapter for a ComicSpreadAdapter that groups pages into two-page spreads. The
 * reading position, a zero-based page plus the fraction of that page scrolled past the top, is
 * kept in currentPage and pageOffset, persisted on every settle, pause and destroy, and restored
 * from instance state or preferences. Two counters guard asynchronous work: loadGeneration
 * invalidates stale loads, and scrollRequestId invalidates posted scroll runnables and pre-draw
 * listeners. documentReady gates the footer, the dialogs and position saving. onCreate wires the
 * views and ends with a permission request, and loading starts only from onPermissionAccepted.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewComicBinding;
import net.telrario.officereader.databinding.FooterViewComicBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.ComicReadingPreferences;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.comic.ComicPageTouchContainer;
import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.activities.comic.ComicSpreadAdapter;
import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;

import unnamed.ArchiveComicSource;
import unnamed.FileExtensionUtils;
import unnamed.ToastUtils;
import unnamed.LifecycleState;
import unnamed.FileTypeChecks;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import unnamed.PagedPreDrawListener;
import unnamed.ComicLoadRunnable;
import unnamed.SpreadPreDrawListener;
import unnamed.ProcessStateHolder;
import unnamed.SpannedTextFactory;
import unnamed.Checks;
import unnamed.ComicPageTask;
import unnamed.LifecycleRegistryHolder;

/**
 * Also acts as the host for the reading-settings and page-list dialogs, answering their state
 * queries and applying the option changes they report.
 */
public class ViewComicActivity extends BaseViewerActivity
        implements ComicReadingDialogFragment.Host, ComicPagesDialogFragment.Host {
    /**
     * Zero-based page index used before any saved or remembered position is known.
     */
    public static final int INITIAL_PAGE = 0;

    /**
     * The intent carries no file, so the caller must add a "filePath" extra or data, which
     * onPermissionAccepted reads.
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, ViewComicActivity.class);
    }

    /**
     * Depth-first search of the view tree. A view that is not VISIBLE ends its whole subtree at
     * once, and the first ComicPageTouchContainer that reports an active gesture returns true.
     * onKeyDown uses it so a volume key cannot turn the page while a finger is still zooming or
     * panning.
     */
    public static boolean hasActiveTouchGesture(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ComicPageTouchContainer) {
            if (((ComicPageTouchContainer) view).isTouchGestureActive()) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                if (hasActiveTouchGesture(group.getChildAt(index))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set in onCreate and only read after that. Many callbacks still null-check it because they
     * can run around destruction.
     */
    public ActivityViewComicBinding binding;
    /**
     * Null until a load succeeds. onDestroy closes it directly only when no pageRenderer exists;
     * otherwise it calls the renderer's shutdown instead.
     */
    public ArchiveComicSource comicSource = null;
    /**
     * onDestroy shuts it down, so later submissions throw RejectedExecutionException, which
     * loadComic swallows.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * onDestroy removes every callback from this handler, so the delayed menu refresh and the
     * posted orientation update cannot run after teardown.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ComicReadingPreferences readingPreferences;
    /**
     * Page read from saved instance state. While set, it takes precedence over the remembered page
     * in loadComic, and onSaveInstanceState reuses it while the document is not ready yet.
     */
    public Integer restoredPage;
    /**
     * Non-null while a paged jump waits for its pre-draw listener. During that time onPageSelected
     * ignores selections and saveReadingPosition trusts this page over the pager's current item.
     */
    public Integer pendingPage;
    public Menu optionsMenu;
    public MenuItem pageNumberItem;
    public StableReadingChrome readingChrome;
    public int currentPage = INITIAL_PAGE;
    public ReadingScrollHandle scrollHandle;
    /**
     * True only while a document is loaded and its controls are enabled. Layout changes clear it
     * briefly so scroll and page callbacks do not save transient positions.
     */
    public boolean documentReady;
    /**
     * Volatile so that a check made off the main thread sees the value written in onDestroy.
     */
    public volatile boolean destroyed;
    /**
     * Incremented by each loadComic call and by onDestroy. Work tagged with an older value then
     * fails isLoadCurrent.
     */
    public volatile int loadGeneration;
    public LinearLayoutManager continuousLayoutManager;
    /**
     * Continuous-mode target page that is still waiting for its real geometry. While it is
     * non-null, captureVisiblePosition and the scroll listener leave currentPage and pageOffset
     * alone so the target is not overwritten by an intermediate position.
     */
    public Integer pendingScrollPage;
    /**
     * Fraction of pendingScrollPage's height that should sit above the viewport top, already
     * sanitized.
     */
    public float pendingOffset;
    /**
     * Fraction of the current page scrolled past the top padding in continuous mode. Paged layouts
     * always reset it to 0.
     */
    public float pageOffset;
    /**
     * Set once a position exists worth restoring. onSaveInstanceState writes the page and offset
     * keys only when it is true.
     */
    public boolean restoreRequested;
    /**
     * Each new scroll or jump increments it. Posted runnables and listeners that captured an older
     * id then know they are stale and do nothing.
     */
    public int scrollRequestId;
    /**
     * The code treats 0 as paged and every other value as continuous.
     */
    public int readingMode = 0;
    public PageRendererAdapter pageRenderer;
    public ComicSpreadAdapter spreadAdapter;
    /**
     * Null while the pager's layout caching is untouched. Otherwise it holds the value
     * setLayoutCaching must put back.
     */
    public Boolean savedCacheState;
    /**
     * Which mode the current scrollHandle was built for, so setupScrollHandle rebuilds the handle
     * only when the mode changes.
     */
    public boolean pagedMode;
    /**
     * Spread pages whose geometry arrived while the pager was moving. They are applied once the
     * pager goes idle, so spreads are not regrouped mid-swipe.
     */
    public final HashSet<Integer> pendingGeometryPages = new HashSet<>();
    public ViewTreeObserver.OnPreDrawListener continuousPreDrawListener;
    public ViewTreeObserver.OnPreDrawListener pagedPreDrawListener;
    public double lastPageRatio = Double.NaN;
    /**
     * Volume key consumed by onKeyDown. Its key-up is swallowed too, so the pair never reaches the
     * default volume handling.
     */
    public int heldVolumeKey = KeyEvent.KEYCODE_UNKNOWN;
    /**
     * Keeps the saved position and page label in step with manual swipes in paged mode.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback =
            new ViewPager2.OnPageChangeCallback() {
                // Skipped while a programmatic jump is pending, because the pager may select
                // intermediate positions before reaching the target.
                @Override
                public void onPageSelected(final int position) {
                    if (!destroyed && readingMode == 0 && pendingPage == null) {
                        saveReadingPosition();
                        updatePageNumberItem();
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    // Geometry that arrived while the pager was moving is applied once it settles.
                    if (state == ViewPager2.SCROLL_STATE_IDLE && !pendingGeometryPages.isEmpty()) {
                        // Iterates over a copy, because the loop removes entries from the set it
                        // walks.
                        for (final Integer page : new ArrayList<>(pendingGeometryPages)) {
                            pendingGeometryPages.remove(page);
                            applyPageGeometry(page);
                        }
                    }
                }
            };

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file path is restored before the page, so the later loadComic call has a path to
        // work with.
        super.setFilePath(savedInstanceState);
        // A saved page is clamped to at least 0, so a stored -3 becomes 0. The offset is sanitized
        // through ComicReadingPreferences.
        if (savedInstanceState != null && savedInstanceState.containsKey("comic_current_page")) {
            currentPage = Math.max(0, savedInstanceState.getInt("comic_current_page"));
            restoredPage = currentPage;
            restoreRequested = true;
            pageOffset =
                    ComicReadingPreferences.sanitizeOffset(
                            savedInstanceState.getFloat("comic_current_offset"));
        }
        binding = ViewBindingFactory.getActivityViewComicBinding(this);
        readingPreferences = new ComicReadingPreferences(this);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.comicContinuousPages.setVerticalScrollBarEnabled(false);
        binding.comicContinuousPages.setHorizontalScrollBarEnabled(false);
        // The pager's inner RecyclerView loses its scroll bars as well. ReadingScrollHandle draws
        // its own track over both containers.
        final RecyclerView pagedRecyclerView = getComicRecyclerView();
        if (pagedRecyclerView != null) {
            pagedRecyclerView.setVerticalScrollBarEnabled(false);
            pagedRecyclerView.setHorizontalScrollBarEnabled(false);
        }

        // readingMode is still 0 here, because the per-file mode is read only in loadComic. The
        // handle therefore starts in paged form, and updateScrollbarVisibility rebuilds it if the
        // loaded mode differs.
        setupScrollHandle(readingMode == 0);
        readingChrome =
                new StableReadingChrome(
                        this,
                        binding.getRoot(),
                        binding.comicContinuousPages,
                        binding.appbar.getRoot(),
                        binding.bottomButtons.getRoot(),
                        new ChromeToggleListener(this, (byte) 1));
        // Keeps the handle's track aligned with the continuous list whenever the chrome changes
        // that list's top or bottom padding. In paged mode nothing is changed.
        readingChrome.setContentSpacingListener((top, bottom) -> {
            if (!pagedMode && binding != null && scrollHandle != null) {
                scrollHandle.setTrackInsets(binding.comicContinuousPages.getPaddingTop(),
                        binding.comicContinuousPages.getPaddingBottom());
            }
        });
        // Evaluates to false at this point because readingMode is 0. applyReadingLayout turns the
        // chrome on for continuous mode.
        readingChrome.setEnabled(readingMode == 1);

        // Registers pageChangeCallback on the pager; onDestroy removes it again.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        continuousLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.comicContinuousPages.setLayoutManager(continuousLayoutManager);
        // No item animator, so rebinding pages after geometry or adapter changes does not animate.
        binding.comicContinuousPages.setItemAnimator(null);
        binding.comicContinuousPages.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(
                            final RecyclerView recyclerView, final int dx, final int dy) {
                        // Records the position only after loading, only in continuous mode, and
                        // never while a programmatic scroll is pending, so a restore in progress
                        // is not overwritten by the frames leading up to it.
                        if (documentReady && readingMode != 0 && pendingScrollPage == null) {
                            captureVisiblePosition();
                            updatePageNumberItem();
                        }
                    }
                });

        // The footer overflow reuses the EPUB "more" menu. Taps go to handleMenuAction, items are
        // adjusted by updateMenuItems, and all of it is gated by isActiveForInteraction.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_epub_more,
                items -> updateMenuItems(items),
                () -> isActiveForInteraction(),
                menuItemId -> handleMenuAction(menuItemId));
        binding.bottomButtons.viewMenuButton.setOnClickListener(view -> {
            // The reading settings sheet, once; its tag blocks a second copy.
            if (!isActiveForInteraction() || !documentReady
                    || getSupportFragmentManager().findFragmentByTag("comic_reading_settings") != null) {
                return;
            }
            ComicReadingDialogFragment.newInstance(readingMode, rememberService.isDarkMode(filePath),
                    optionService.isScreenAlwaysOn(filePath))
                    .showNow(getSupportFragmentManager(), "comic_reading_settings");
            refreshComicSettingsDialog();
        });
        // Opens the page list only when pages are usable and the check on the "comic_pages" tag
        // passes. showNow commits at once, which keeps rapid repeated taps from opening a second
        // copy.
        binding.bottomButtons.jumpPageButton.setOnClickListener(
                view -> {
                    if (!canUseComicPages()
                            || getSupportFragmentManager().findFragmentByTag("comic_pages") != null) {
                        return;
                    }
                    ComicPagesDialogFragment.newInstance()
                            .showNow(getSupportFragmentManager(), "comic_pages");
                });
        binding.bottomButtons.shareButton.setOnClickListener(view -> {
            if (isActiveForInteraction()) ShareItemExecutor.newInstance(this, filePath).execute();
        });
        // The current page is rendered off the UI thread and then printed.
        binding.bottomButtons.printButton.setOnClickListener(view -> {
            if (!isActiveForInteraction() || !documentReady || comicSource == null) return;
            executor.execute(new ComicPageTask(this, comicSource, getComicCurrentPage(), loadGeneration, filePath));
        });
        binding.bottomButtons.moreButton.setOnClickListener(view -> openOptionsMenu());
        // Controls stay disabled, and documentReady stays false, until the comic has finished
        // loading.
        setControlsEnabled(false);
        // Back always finishes this activity, unlike the toolbar home button, which starts
        // MainActivity when this is the task root.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        super.changeUiSystemUi(binding.bottomButtons.buttonsContainer);
        initAdmob();
        // Loading starts only from onPermissionAccepted, after this final step of onCreate.
        super.askPermission();
    }

    @Override
    public void onPermissionAccepted(final Bundle savedInstanceState) {
        if (destroyed || isFinishing() || isDestroyed()) {
            return;
        }
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadComic();
            return;
        }
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri intentUri = ContentPathFinder.getIntentFileUri(intent);

        // Share intents carry their file as a URI, so the extra is not read and resolution falls
        // through to the content URI.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }

        if (FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            final String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(
                        intent.getData(),
                        (downloaded, path) -> {
                            if (downloaded) {
                                filePath = path;
                                loadComic();
                            } else {
                                ToastUtils.show(this, R.string.err_msg_load_file);
                                finish();
                            }
                        });
                return;
            }
        }

        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadComic();
            return;
        }
        // The import sets filePath before this runs.
        resolveContentFileAsync(intentUri, intent.getType(), this::loadComic);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Posted so the orientation lock is applied after the resume pass has finished.
        mainHandler.post(this::updateOrientationLock);
    }

    public final void loadComic() {
        // Ignored after destruction, while finishing, or with no path yet.
        if (destroyed || isFinishing() || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        // Only the cbz and cbr extensions, in any letter case, are accepted. Anything else shows
        // an error toast and closes the activity.
        final String extension = FileExtensionUtils.getExtension(filePath, false);
        if (!"cbz".equalsIgnoreCase(extension) && !"cbr".equalsIgnoreCase(extension)) {
            ToastUtils.showToast(this, R.string.err_msg_load_file);
            finish();
            return;
        }
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // Dark mode and keep-screen-on are per-file settings, so they are applied for each newly
        // loaded path.
        applyNightModeColors(rememberService.isDarkMode(filePath));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // On a reload documentReady may still be true, so the old document's position is saved
        // before the mode and page fields are replaced.
        saveReadingPosition();
        readingMode = readingPreferences.getMode(filePath);
        // An offset from instance state wins over the one stored in preferences.
        if (restoredPage == null) {
            pageOffset = readingPreferences.getOffsetFraction(filePath);
        }
        setControlsEnabled(false);
        // The incremented value identifies this load. Any older load that finishes later fails
        // isLoadCurrent.
        final int generation = ++loadGeneration;
        final String path = filePath;
        // The page from instance state wins; otherwise the remembered page for this path is used.
        // currentPage is clamped to 0 or more, while savedPage itself is passed to the runnable
        // unchanged.
        final int savedPage =
                restoredPage != null
                        ? restoredPage
                        : rememberService.getReadingDocPageNumber(path);
        currentPage = Math.max(0, savedPage);
        restoreRequested = true;
        showLoadingView(true);
        final boolean useCbz = "cbz".equalsIgnoreCase(extension);
        final Context appContext = getApplicationContext();
        try {
            // The runnable gets the application context rather than the activity, together with
            // the generation, the format flag and a copy of the path.
            executor.execute(new ComicLoadRunnable(this, generation, useCbz, appContext, path, savedPage));
        } catch (RejectedExecutionException ignored) {
            // The executor is shut down once the activity is destroyed.
        }
    }

    /**
     * Dims the view-menu, jump and print buttons to 45% alpha when disabled. The share and more
     * buttons are never touched. The same flag becomes documentReady, so this also controls
     * position saving.
     */
    public final void setControlsEnabled(final boolean enabled) {
        documentReady = enabled;
        final FooterViewComicBinding footer = binding.bottomButtons;
        for (final View view : new View[]{
                footer.viewMenuButton, footer.jumpPageButton, footer.printButton}) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.45f);
        }
        updatePageNumberItem();
        updateScrollbarVisibility();
        refreshComicSettingsDialog();
    }

    /**
     * Lets asynchronous work check that it still applies. For example, a load tagged 3 that
     * finishes after a reload raised loadGeneration to 4 gets false, and so does one whose path no
     * longer matches filePath.
     */
    public final boolean isLoadCurrent(final int generation, final String path) {
        return !destroyed
                && !isFinishing()
                && !isDestroyed()
                && binding != null
                && generation == loadGeneration
                && path.equals(filePath);
    }

    public final void saveReadingPosition() {
        // Does nothing before a document is loaded or when it has no pages.
        if (!documentReady || destroyed || binding == null || comicSource == null
                || FileTypeChecks.isEmpty(filePath)) return;
        final int total = comicSource.getPageCount();
        if (total <= 0) return;
        if (readingMode == 0) {
            // With spreads, the pager position is a spread index. If currentPage lies in the shown
            // spread it is kept, so a tapped right-hand page survives. Otherwise the spread's
            // first page is used. For example, with pages 3 and 4 in spread 2 and currentPage 4,
            // the result is 4; after a swipe to the spread holding 5 and 6, it becomes 5.
            if (spreadAdapter != null && pendingPage == null) {
                final int position = binding.viewPager.getCurrentItem();
                int page = position;
                if (spreadAdapter.positionOfPage(currentPage) == position) {
                    page = currentPage;
                } else {
                    page = spreadAdapter.firstPageAt(position);
                    if (page < 0) {
                        page = currentPage;
                    }
                }
                currentPage = page;
            } else {
                // Without spreads, the pending jump target or the current pager item is clamped to
                // the valid page range.
                final int page = pendingPage != null
                        ? pendingPage : binding.viewPager.getCurrentItem();
                currentPage = Math.max(0, Math.min(page, total - 1));
            }
            pageOffset = 0f;
        } else if (pendingScrollPage == null) {
            captureVisiblePosition();
        }
        // The page, the total page count and the offset are all persisted per file path.
        rememberService.setReadingDocPageNumber(filePath, currentPage);
        rememberService.setTotalDocPageCount(filePath, total);
        readingPreferences.setOffsetFraction(filePath, pageOffset);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_comic, menu);
        // Kept so updatePageNumberItem can update the toolbar page label later.
        pageNumberItem = menu.findItem(R.id.menu_page_number);
        optionsMenu = menu;
        updatePageNumberItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.menu_ad);
        if (item != null) {
            // The ad item is visible only when the option service says an ad should be offered.
            item.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_page_number) {
            if (canUseComicPages()
                    && getSupportFragmentManager().findFragmentByTag("comic_pages") == null) {
                ComicPagesDialogFragment.newInstance()
                        .showNow(getSupportFragmentManager(), "comic_pages");
            }
            return true;
        } else if (id == android.R.id.home) {
            // When this is the task root, home starts MainActivity and then finishes this
            // activity. Otherwise it simply finishes.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.menu_ad) {
            // An ad that is not ready, or one that fails to show, produces the same toast. After a
            // successful show the menu is rebuilt 500 ms later so onPrepareOptionsMenu can check
            // the ad item's visibility again.
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            mainHandler.postDelayed(() -> invalidateOptionsMenu(), 500L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the footer overflow actions on the current file, and only while the activity is active
     * for interaction.
     */
    public final void handleMenuAction(final int menuItemId) {
        if (!isActiveForInteraction()) {
            return;
        }
        if (menuItemId == R.id.menu_add_starred) {
            // The star item toggles: a favorite file is removed from favorites, any other file is
            // added.
            final FavoritesService favoritesService = new FavoritesService();
            final boolean isFile = favoritesService.isFavoriteFile(filePath);
            if (isFile) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_create_shortcut) {
            // Shortcuts are made only for files that are not cached copies, and only while the
            // process has foreground importance.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    && ProcessStateHolder.getProcessInfo().importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_save_via_google_drive) {
            // Shares the file with the given package name as the target.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (menuItemId == R.id.menu_delete) {
            // Deleting a cached copy is allowed only when AppStoredCopyPolicy offers it. Other
            // files can always be deleted.
            boolean shouldBlockDelete = ContentPathFinder.isCachedFile(this, filePath)
                    && !AppStoredCopyPolicy.canOfferDelete(this, filePath);
            if (!shouldBlockDelete) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (menuItemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    /**
     * Applies the same cached-file and favorite rules as handleMenuAction, so the items shown
     * match what a tap would do.
     */
    public final void updateMenuItems(final List<MenuItem> items) {
        final boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        final boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (final MenuItem item : items) {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_add_starred) {
                item.setTitle(favoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(favoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                item.setEnabled(!cachedFile);
            }
            if (itemId == R.id.menu_delete) {
                item.setEnabled(!cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    /**
     * Rebuilds the visible layout for the current readingMode at page target. It clears
     * documentReady, bumps scrollRequestId and drops both pending targets and pre-draw listeners,
     * so no earlier request or callback can save or scroll to a stale position while adapters
     * change. It then picks the plain or spread adapter, switches visibility, moves to target, and
     * finally restores documentReady and refreshes the scrollbar, dialog and page label.
     */
    public final void applyReadingLayout(final int target, final float offset) {
        if (pageRenderer == null || destroyed) return;
        if (scrollHandle != null) scrollHandle.hide();
        final boolean wasReady = documentReady;
        documentReady = false;
        scrollRequestId++;
        pendingScrollPage = null;
        removeContinuousPreDrawListener();
        pendingPage = null;
        removePagedPreDrawListener();
        binding.comicContinuousPages.stopScroll();
        final RecyclerView pagedRecyclerView = getComicRecyclerView();
        if (pagedRecyclerView != null) {
            pagedRecyclerView.stopScroll();
        }
        pageRenderer.setReadingMode(readingMode);
        final boolean paged = readingMode == 0;
        // Leaving spread layout matters only when a spread adapter is installed. The pager goes
        // back to the renderer adapter, the configuration's layout direction, and its layout
        // caching.
        if (!isSpreadLayoutActive()) {
            if (spreadAdapter != null) {
                pageRenderer.preserveZoomForSpreadChange(target, true);
                spreadAdapter = null;
                pendingGeometryPages.clear();
                binding.viewPager.setLayoutDirection(
                        getResources().getConfiguration().getLayoutDirection());
                binding.viewPager.setAdapter(pageRenderer);
                setLayoutCaching(false);
            }
        } else {
            final boolean rightToLeft = isComicRightToLeft();
            final boolean coverSingle = isComicCoverSingle();
            // A new spread adapter is built when there is none yet, or when the reading direction
            // or cover option no longer matches. Zoom is preserved with true only when an existing
            // spread adapter is being replaced.
            if (spreadAdapter == null
                    || spreadAdapter.isRtl() != rightToLeft
                    || spreadAdapter.isCoverSingle() != coverSingle) {
                pageRenderer.preserveZoomForSpreadChange(target, spreadAdapter != null);
                pendingGeometryPages.clear();
                spreadAdapter = new ComicSpreadAdapter(pageRenderer, comicSource.getPageCount(),
                        rightToLeft, coverSingle);
                // Layout caching is turned off before the spread adapter is attached.
                setLayoutCaching(true);
                // A right-to-left direction mirrors the pager, so the next spread is entered from
                // the left.
                binding.viewPager.setLayoutDirection(rightToLeft
                        ? View.LAYOUT_DIRECTION_RTL
                        : View.LAYOUT_DIRECTION_LTR);
                binding.viewPager.setAdapter(spreadAdapter);
            }
        }
        if (readingChrome != null) {
            readingChrome.setEnabled(!paged);
        }
        binding.viewPager.setVisibility(paged ? View.VISIBLE : View.GONE);
        binding.comicContinuousPages.setVisibility(paged ? View.GONE : View.VISIBLE);
        currentPage = target;
        if (paged) {
            binding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            showPagedPage(target);
            // Paged mode always shows a page from its top, so the offset is reset.
            pageOffset = 0f;
        } else {
            scrollToContinuousPage(target, offset);
        }
        // Restores whatever documentReady was on entry, so a layout applied during loading does
        // not enable controls early.
        documentReady = wasReady;
        updateScrollbarVisibility();
        refreshComicSettingsDialog();
        updatePageNumberItem();
    }

    /**
     * Handles two jobs when a page's size becomes known. In spread layout it may regroup spreads,
     * but waits while the pager is moving. In continuous mode, if that page is the pending scroll
     * target, it posts a correction that repositions the page using its real height.
     */
    public void onComicPageGeometryReady(final int position) {
        if (!destroyed && spreadAdapter != null) {
            if (binding.viewPager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE) {
                pendingGeometryPages.add(position);
            } else {
                applyPageGeometry(position);
            }
        }
        if (!destroyed && pageRenderer != null) {
            final Integer scrollPage = pendingScrollPage;
            if (scrollPage != null
                    && scrollPage == position
                    && pageRenderer.hasPageGeometry(position)) {
                final int requestId = scrollRequestId;
                // Posted so the correction runs after the current layout pass. The captured
                // requestId discards it if a newer scroll began in the meantime.
                binding.comicContinuousPages.post(() -> {
                    // Re-applies the pending offset now that the page has its real height.
                    if (requestId != scrollRequestId || pageRenderer == null
                            || pendingScrollPage == null || pendingScrollPage != position) {
                        return;
                    }
                    final int pageHeight = pageRenderer.getPageContentHeight(position,
                            binding.comicContinuousPages.getWidth());
                    // The second argument is minus the part of the page above the viewport. For
                    // example, a 2000 px page with pendingOffset 0.25 gives -500. Clearing
                    // pendingScrollPage afterwards lets the scroll listener record positions
                    // again.
                    continuousLayoutManager.scrollToPositionWithOffset(position, -Math.round(pageHeight * pendingOffset));
                    pendingScrollPage = null;
                });
            }
        }
    }

    /**
     * Tells the spread adapter a page's geometry is known and re-shows the target page if the
     * spreads changed. The target is the pending jump if there is one, otherwise currentPage.
     */
    public final void applyPageGeometry(final int position) {
        if (destroyed || spreadAdapter == null || pageRenderer == null) {
            return;
        }
        final int target = pendingPage != null ? pendingPage : currentPage;
        final boolean wasDocumentReady = documentReady;
        // Keeps the footer from updating while the spreads are regrouped.
        documentReady = false;
        final boolean changed;
        try {
            // Zoom is preserved only when this geometry actually changes how pages are grouped.
            if (spreadAdapter.willRegroupForPageGeometry(position)) {
                pageRenderer.preserveZoomForSpreadChange(target, true);
            }
            changed = spreadAdapter.onPageGeometryReady(position);
        } finally {
            documentReady = wasDocumentReady;
        }
        // Regrouping can shift spread indices, so the target page is shown again and the label
        // rebuilt.
        if (changed) {
            showSpreadPage(target);
            updatePageNumberItem();
        }
    }

    /**
     * Spreads need a wide screen, paged mode, at least two pages and the per-file two-page
     * preference all at once.
     */
    public final boolean isSpreadLayoutActive() {
        return supportsComicSpreadOptions()
                && readingMode == 0
                && comicSource != null
                && comicSource.getPageCount() > 1
                && isComicTwoPageLayout();
    }

    @Override
    public boolean supportsComicSpreadOptions() {
        final Configuration configuration = getResources().getConfiguration();
        // Both the smallest width and the current width must be at least 600dp. A phone in
        // landscape that is 800dp wide but only 411dp in its smallest width does not qualify.
        return configuration.smallestScreenWidthDp >= 600
                && configuration.screenWidthDp >= 600;
    }

    @Override
    public boolean canUseComicReadingOptions() {
        return isActiveForInteraction() && documentReady && comicSource != null;
    }

    @Override
    public boolean canUseComicPages() {
        return isActiveForInteraction() && documentReady && comicSource != null;
    }

    @Override
    public void jumpToComicPage(final int position) {
        if (!canUseComicPages() || position < 0 || position >= comicSource.getPageCount()) {
            return;
        }
        scrollRequestId++;
        pendingScrollPage = null;
        removeContinuousPreDrawListener();
        pendingPage = null;
        removePagedPreDrawListener();
        currentPage = position;
        pageOffset = 0f;
        if (readingMode == 0) {
            showPagedPage(position);
        } else {
            scrollToContinuousPage(position, 0f);
        }
        saveReadingPosition();
        updatePageNumberItem();
    }

    public final void updatePageNumberItem() {
        // Builds the toolbar label "current / total" using one-based numbers. currentPage is
        // clamped first, so with 20 pages and currentPage 25 the label is "20 / 20". A spread
        // showing pages 3 and 4 reads "4–5 / 20". Before loading the label is "0 / 0" and the item
        // is disabled.
        if (pageNumberItem == null) {
            return;
        }
        final int total = documentReady && comicSource != null ? comicSource.getPageCount() : 0;
        final int current = total > 0 ? Math.max(0, Math.min(currentPage, total - 1)) + 1 : 0;
        String label = current + " / " + total;
        if (total > 0 && spreadAdapter != null) {
            final int position = spreadAdapter.positionOfPage(currentPage);
            final int first = spreadAdapter.firstPageAt(position);
            final int last = spreadAdapter.lastPageAt(position);
            if (first >= 0 && last > first) {
                label = (first + 1) + "–" + (last + 1) + " / " + total;
            }
        }
        // Visibility follows the per-file page-number setting, and enablement follows loading
        // state.
        pageNumberItem.setVisible(rememberService.isShowPageNumber(filePath));
        pageNumberItem.setEnabled(documentReady && total > 0);
        pageNumberItem.setContentDescription(
                getString(R.string.properties_page_position, label));
        pageNumberItem.setTitle(
                SpannedTextFactory.createColoredText(this, label, getColor(R.color.colorMenuItemIcon)));
    }

    /**
     * Pushes the loading state and whether the comic has more than one page to an open settings
     * dialog, so its options enable or disable live.
     */
    public final void refreshComicSettingsDialog() {
        if (destroyed || isFinishing() || isDestroyed() || binding == null) {
            return;
        }
        final Fragment dialog = getSupportFragmentManager().findFragmentByTag("comic_reading_settings");
        if (dialog instanceof ComicReadingDialogFragment) {
            final boolean canUseOptions = documentReady && comicSource != null;
            final int pageCount = comicSource != null ? comicSource.getPageCount() : 0;
            ((ComicReadingDialogFragment) dialog).updateDocumentState(canUseOptions, pageCount > 1);
        }
    }

    @Override
    public int getComicCurrentPage() {
        return currentPage;
    }

    @Override
    public int getComicLoadGeneration() {
        return loadGeneration;
    }

    @Override
    public String getComicDocumentPath() {
        return filePath;
    }

    @Override
    public ComicSource getComicSourceForPages() {
        return comicSource;
    }

    @Override
    public boolean isComicRightToLeft() {
        // Without preferences, right-to-left and two-page layout default to false.
        return readingPreferences != null && readingPreferences.isRightToLeft(filePath);
    }

    @Override
    public boolean isComicCoverSingle() {
        // Unlike the other options, cover-single defaults to true when no preferences exist.
        return readingPreferences == null || readingPreferences.isCoverSingle(filePath);
    }

    @Override
    public boolean isComicTwoPageLayout() {
        return readingPreferences != null && readingPreferences.isTwoPageLayout(filePath);
    }

    @Override
    public boolean isComicOnCover() {
        // True only on the first page, index 0.
        return currentPage == 0;
    }

    @Override
    public void onComicNightModeChanged(final boolean enabled) {
        if (!isActiveForInteraction()) {
            return;
        }
        rememberService.setDarkMode(filePath, enabled);
        applyNightModeColors(enabled);
    }

    @Override
    public void onComicRotationLockChanged(final boolean enabled) {
        if (!canUseComicReadingOptions()) {
            return;
        }
        rememberService.setLockOrientation(filePath, enabled);
        updateOrientationLock();
    }

    @Override
    public void onComicReadingModeChanged(final int mode) {
        if (!isActiveForInteraction() || !documentReady || pageRenderer == null) {
            return;
        }
        final int nextMode = ComicReadingPreferences.sanitizeMode(mode);
        if (readingMode == nextMode) {
            return;
        }
        saveReadingPosition();
        pageRenderer.preserveZoomForModeChange(currentPage, readingMode, nextMode);
        readingMode = nextMode;
        readingPreferences.setMode(filePath, nextMode);
        applyReadingLayout(currentPage, readingMode == 0 ? 0f : pageOffset);
        saveReadingPosition();
    }

    @Override
    public void onComicCoverSingleChanged(final boolean enabled) {
        // Cover-single and right-to-left matter only for spreads, so they are ignored unless a
        // spread adapter is installed.
        if (spreadAdapter != null && isComicCoverSingle() != enabled) {
            runComicOptionChange(() -> readingPreferences.setCoverSingle(filePath, enabled));
        }
    }

    @Override
    public void onComicScreenOnChanged(final boolean enabled) {
        if (!isActiveForInteraction()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, enabled);
        setKeepScreenOn(enabled);
    }

    @Override
    public void onComicTwoPageLayoutChanged(final boolean enabled) {
        // Two-page layout is not tied to an existing spread adapter, since turning it on is what
        // creates one. runComicOptionChange still applies the screen-width and mode checks.
        if (isComicTwoPageLayout() == enabled) {
            return;
        }
        runComicOptionChange(() -> readingPreferences.setTwoPageLayout(filePath, enabled));
    }

    @Override
    public void onComicRightToLeftChanged(final boolean enabled) {
        if (spreadAdapter != null && isComicRightToLeft() != enabled) {
            runComicOptionChange(() -> readingPreferences.setRightToLeft(filePath, enabled));
        }
    }

    @Override
    public void onComicVolumeControlChanged(final boolean enabled) {
        if (!canUseComicReadingOptions()) {
            return;
        }
        rememberService.setVolumeControlEnabled(filePath, enabled);
    }

    @Override
    public void onComicPageNumberChanged(final boolean enabled) {
        if (!canUseComicReadingOptions()) {
            return;
        }
        rememberService.setShowPageNumber(filePath, enabled);
        updatePageNumberItem();
    }

    @Override
    public void onComicScrollbarChanged(final boolean enabled) {
        if (!canUseComicReadingOptions()) {
            return;
        }
        rememberService.setShowScrollbar(filePath, enabled);
        updateScrollbarVisibility();
    }

    /**
     * Applies a spread-related preference change. It runs only when options are usable, the screen
     * is wide enough, the mode is paged and the comic has at least two pages. The position is
     * saved, the preference changed, the layout rebuilt at currentPage with offset 0, and the
     * result saved.
     */
    public final void runComicOptionChange(final Runnable change) {
        if (!canUseComicReadingOptions() || !supportsComicSpreadOptions()
                || readingMode != 0
                || comicSource.getPageCount() < 2) {
            return;
        }
        saveReadingPosition();
        change.run();
        applyReadingLayout(currentPage, 0f);
        saveReadingPosition();
    }

    /**
     * Rebuilds the handle if the reading mode changed, then shows it only after loading and when
     * the per-file scrollbar setting is on.
     */
    public final void updateScrollbarVisibility() {
        if (destroyed || binding == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        setupScrollHandle(readingMode == 0);
        scrollHandle.setEnabled(documentReady && rememberService.isShowScrollbar(filePath));
    }

    @Override
    public void toggleSystemUI(final View... views) {
        // In continuous mode the reading chrome handles the toggle itself; otherwise the base
        // activity's system UI toggle is used.
        if (readingChrome != null && readingChrome.isEnabled()) {
            readingChrome.toggle();
        } else {
            super.toggleSystemUI(views);
        }
    }

    /**
     * In spread layout, tapping a page of the shown spread makes it currentPage, so the saved
     * position and isComicOnCover refer to the tapped half. Either way the controls are toggled.
     */
    public void onClicked(final int position) {
        if (!isActiveForInteraction() || !documentReady) {
            return;
        }
        if (spreadAdapter != null && pendingPage == null && position >= 0
                && spreadAdapter.positionOfPage(position) == binding.viewPager.getCurrentItem()) {
            currentPage = position;
            saveReadingPosition();
        }
        toggleSystemUI(binding.bottomButtons.getRoot());
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The chrome sees every touch before normal dispatch, without changing the result.
        if (readingChrome != null) {
            readingChrome.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Moves the paged view to a page. Spreads are delegated to showSpreadPage. Otherwise
     * pendingPage is set and a PagedPreDrawListener is added, carrying the request id, generation
     * and renderer at this moment so it can tell whether it is still current. invalidate forces a
     * draw pass so the listener is called.
     */
    public final void showPagedPage(final int position) {
        if (destroyed || pageRenderer == null || binding == null
                || readingMode != 0) return;
        if (spreadAdapter != null) {
            showSpreadPage(position);
            return;
        }
        final RecyclerView recyclerView = getComicRecyclerView();
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        final int requestId = ++scrollRequestId;
        final int generation = loadGeneration;
        final PageRendererAdapter rendererSnapshot = pageRenderer;
        removePagedPreDrawListener();
        pendingPage = position;
        currentPage = position;
        binding.viewPager.setCurrentItem(position, false);
        pagedPreDrawListener = new PagedPreDrawListener(
                this, requestId, generation, position, rendererSnapshot, recyclerView);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                pagedPreDrawListener);
        recyclerView.invalidate();
    }

    /**
     * Maps a page to the spread that contains it. A negative spread index leaves everything
     * untouched. Otherwise this follows the same pending-page and pre-draw pattern as
     * showPagedPage, using a SpreadPreDrawListener.
     */
    public final void showSpreadPage(final int pagePosition) {
        final ComicSpreadAdapter adapterSnapshot = spreadAdapter;
        final RecyclerView recyclerView = getComicRecyclerView();
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        final int carouselPosition = adapterSnapshot.positionOfPage(pagePosition);
        if (carouselPosition < 0) return;
        final int requestId = ++scrollRequestId;
        final int generation = loadGeneration;
        removePagedPreDrawListener();
        pendingPage = pagePosition;
        currentPage = pagePosition;
        binding.viewPager.setCurrentItem(carouselPosition, false);
        pagedPreDrawListener = new SpreadPreDrawListener(this, requestId, generation,
                pagePosition, adapterSnapshot, recyclerView, carouselPosition);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(pagedPreDrawListener);
        recyclerView.invalidate();
    }

    /**
     * ViewPager2 hosts its pages in an inner RecyclerView; returns it, or null if not present.
     */
    public final RecyclerView getComicRecyclerView() {
        final View child = binding == null ? null : binding.viewPager.getChildAt(0);
        return child instanceof RecyclerView ? (RecyclerView) child : null;
    }

    /**
     * Enabling records the layout manager's original flag in savedCacheState once; later enables
     * do nothing because the field is non-null. It then sets the item view cache to 0. Disabling
     * puts the recorded flag back, sets the cache to 2 and clears savedCacheState, so the pair
     * must alternate.
     */
    public final void setLayoutCaching(final boolean enabled) {
        final RecyclerView recyclerView = getComicRecyclerView();
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (enabled) {
            if (savedCacheState == null) {
                savedCacheState = layoutManager.isItemPrefetchEnabled();
                if (layoutManager.isItemPrefetchEnabled()) layoutManager.setItemPrefetchEnabled(false);
                recyclerView.setItemViewCacheSize(0);
            }
        } else if (savedCacheState != null) {
            final boolean saved = savedCacheState;
            if (saved != layoutManager.isItemPrefetchEnabled()) layoutManager.setItemPrefetchEnabled(saved);
            recyclerView.setItemViewCacheSize(2);
            savedCacheState = null;
        }
    }

    /**
     * Returns the fractional page position shown at the top of the viewport when the continuous
     * list is scrolled to its end.
     */
    public final double computeEndScrollPosition(final RecyclerView recyclerView, final int pageCount) {
        // Walks from the last page upward, subtracting each page's content height plus gap from
        // the padded viewport height until one page covers the remainder. For example, with a 1000
        // px viewport, 10 pages, a last page of 600 px and a ninth page of 800 px: 400 px remain,
        // and the ninth page gives (800-400)/800 + 8 = 8.5. Widths and heights are at least 1, and
        // 0.0 is returned if every page fits.
        int remaining = Math.max(1, recyclerView.getHeight() - recyclerView.getPaddingTop()
                - recyclerView.getPaddingBottom());
        final int width = Math.max(1, recyclerView.getWidth() - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight());
        for (int page = pageCount - 1; page >= 0; page--) {
            final int pageHeight = pageRenderer.getPageGapPixels()
                    + pageRenderer.getPageContentHeight(page, width);
            if (pageHeight >= remaining) {
                return (double) (pageHeight - remaining) / pageHeight + page;
            }
            remaining -= pageHeight;
        }
        return 0.0;
    }

    /**
     * A handle that already matches the mode is kept. Otherwise the old one is disposed and a new
     * one is attached to the pager or the list.
     */
    public final void setupScrollHandle(final boolean paged) {
        if (scrollHandle != null) {
            if (pagedMode == paged) return;
            scrollHandle.dispose();
        }
        pagedMode = paged;
        final ViewGroup container = paged ? binding.viewPager : binding.comicContinuousPages;
        // The handle gets true only for the continuous list, and tapping it acts like tapping the
        // current page.
        scrollHandle = new ReadingScrollHandle(container, !paged, fraction -> {
            // Dragging the handle moves to the page at that fraction of the comic.
            final int count = comicSource != null ? comicSource.getPageCount() : 0;
            if (!documentReady || count < 1) return;
            final int page = Math.round(fraction * (count - 1));
            if (pagedMode) showPagedPage(page);
            else scrollToContinuousPage(page, 0f);
        });
        // The position is saved once dragging ends, not during the drag.
        scrollHandle.setOnDragStateChangedListener(dragging -> {
            if (!dragging) {
                saveReadingPosition();
                updatePageNumberItem();
            }
        });
        if (FileTypeChecks.isNotEmpty(filePath)) {
            scrollHandle.setNightMode(rememberService.isDarkMode(filePath));
        }
        // Only the continuous list's padding is applied to the track.
        if (!paged) {
            final View recyclerView = binding.comicContinuousPages;
            scrollHandle.setTrackInsets(recyclerView.getPaddingTop(), recyclerView.getPaddingBottom());
        }
    }

    public final boolean isActiveForInteraction() {
        // True only while the activity is alive, has a file, and its lifecycle is at least
        // RESUMED. Menu actions, dialogs and option changes all check it.
        return !destroyed
                && !isFinishing()
                && !isDestroyed()
                && binding != null
                && FileTypeChecks.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // In continuous mode the position is captured before super, because the layout after a
        // configuration change no longer matches it. It then becomes the pending target, so scroll
        // callbacks during relayout cannot overwrite it.
        if (scrollHandle != null) {
            scrollHandle.hide();
        }
        if (documentReady && readingMode != 0) {
            captureVisiblePosition();
        }
        final int target = currentPage;
        final float offset = pageOffset;
        // The incremented id lets the posted scroll below detect that a newer scroll has started.
        final int requestId = ++scrollRequestId;
        if (documentReady && readingMode != 0) {
            pendingScrollPage = target;
            pendingOffset = offset;
        }
        super.onConfigurationChanged(newConfig);
        if (readingChrome != null) {
            // The chrome geometry is refreshed even before loading is finished.
            readingChrome.refreshGeometry();
        }
        if (binding == null || !documentReady) {
            return;
        }
        applyNightModeColors(rememberService.isDarkMode(filePath));
        updateScrollbarVisibility();
        if (readingMode == 0) {
            // If the new width turns spreads on or off, the layout is rebuilt; otherwise the same
            // page is shown again.
            if (isSpreadLayoutActive() != (spreadAdapter != null)) applyReadingLayout(target, 0f);
            else showPagedPage(target);
        } else {
            // Posted so the scroll runs after the list has been laid out at its new size.
            binding.comicContinuousPages.post(() -> {
                if (requestId == scrollRequestId) {
                    scrollToContinuousPage(target, offset);
                }
            });
        }
        refreshComicSettingsDialog();
    }

    public final void scrollToContinuousPage(final int position, final float offset) {
        // Continuous mode only. It cancels earlier scroll requests, records the target and offset
        // as pending, and positions the list with an estimate from the current page height.
        // Calling onComicPageGeometryReady at once posts the exact correction if the geometry is
        // already known; otherwise the later geometry callback does it.
        if (destroyed || pageRenderer == null || readingMode == 0) {
            return;
        }
        scrollRequestId++;
        removeContinuousPreDrawListener();
        pendingScrollPage = position;
        pendingOffset = ComicReadingPreferences.sanitizeOffset(offset);
        currentPage = position;
        pageOffset = pendingOffset;
        binding.comicContinuousPages.stopScroll();
        final int pageHeight = pageRenderer.getPageContentHeight(position,
                binding.comicContinuousPages.getWidth());
        continuousLayoutManager.scrollToPositionWithOffset(position, -Math.round(pageHeight * pendingOffset));
        onComicPageGeometryReady(position);
    }

    public final void captureVisiblePosition() {
        // Skipped while a programmatic scroll is pending, so the target is not replaced by an
        // intermediate position.
        if (continuousLayoutManager == null || pageRenderer == null || pendingScrollPage != null ||
                comicSource == null) return;
        final RecyclerView recyclerView = binding.comicContinuousPages;
        final int top = recyclerView.getPaddingTop();
        int position = RecyclerView.NO_POSITION;
        View first = null;
        // Finds the lowest-positioned page that is still visible below the top padding.
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            final View child = recyclerView.getChildAt(index);
            final int childPosition = recyclerView.getChildAdapterPosition(child);
            // Skips views that lie fully above the top padding, views with no adapter position,
            // and positions past the last page.
            if (child.getBottom() <= top || childPosition == RecyclerView.NO_POSITION
                    || childPosition >= comicSource.getPageCount()) {
                continue;
            }
            if (first == null || childPosition < position) {
                first = child;
                position = childPosition;
            }
        }
        if (first == null) return;
        currentPage = position;
        // The gap is excluded and the height is at least 1. For example, with 100 px top padding,
        // a child top of -300 and a 2020 px view with a 20 px gap, the offset is 400/2000 = 0.2.
        final int visibleHeight = Math.max(1, first.getHeight() - pageRenderer.getPageGapPixels());
        pageOffset = ComicReadingPreferences.sanitizeOffset(
                (top - first.getTop()) / (float) visibleHeight);
    }

    /**
     * Removes the listener only while the observer is alive, but clears the field in every case.
     */
    public final void removeContinuousPreDrawListener() {
        if (continuousPreDrawListener != null && binding != null) {
            final ViewTreeObserver observer = binding.comicContinuousPages.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(continuousPreDrawListener);
            }
            continuousPreDrawListener = null;
        }
    }

    /**
     * Same as the continuous version, for the pager's inner RecyclerView.
     */
    public final void removePagedPreDrawListener() {
        if (pagedPreDrawListener != null && binding != null) {
            final View recyclerView = getComicRecyclerView();
            if (recyclerView != null) {
                final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(pagedPreDrawListener);
                }
            }
            pagedPreDrawListener = null;
        }
    }

    @Override
    public void onPause() {
        if (scrollHandle != null) scrollHandle.hide();
        // Forgets a held volume key, so a key-up delivered after resuming is not swallowed.
        heldVolumeKey = KeyEvent.KEYCODE_UNKNOWN;
        saveReadingPosition();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves first, so that preferences and the bundle agree.
        saveReadingPosition();
        // Before loading is finished, currentPage may not be a confirmed page, so a restored page
        // is carried forward unchanged.
        if (restoreRequested) {
            outState.putInt("comic_current_page",
                    documentReady ? currentPage : restoredPage != null
                            ? restoredPage : currentPage);
            outState.putFloat("comic_current_offset", pageOffset);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Volume keys turn pages only when options are usable, the comic has more than one page,
        // the per-file setting is on, no text is selected, the window has focus, and no text
        // editor holds focus.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && canUseComicReadingOptions() && comicSource.getPageCount() > 1
                && rememberService.isVolumeControlEnabled(filePath)
                && !isTextSelected && getWindow().getDecorView().hasWindowFocus()) {
            final View focus = getCurrentFocus();
            if (focus == null || !focus.onCheckIsTextEditor()) {
                // Any DialogHost fragment with a showing dialog blocks page turns.
                boolean modalVisible = false;
                for (final Object fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DialogFragment) {
                        final Dialog dialog = ((DialogFragment) fragment).getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            modalVisible = true;
                            break;
                        }
                    }
                }
                if (!modalVisible) {
                    // Pages are turned only while no scroll or touch gesture is in progress.
                    final RecyclerView pagedRecyclerView =
                            readingMode == 0
                                    ? getComicRecyclerView() : binding.comicContinuousPages;
                    // Keys during a scroll or an active touch gesture fall through to default
                    // handling.
                    if (pagedRecyclerView != null
                            && pagedRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                            && !hasActiveTouchGesture(pagedRecyclerView)) {
                        heldVolumeKey = keyCode;
                        final int total = comicSource.getPageCount() - 1;
                        // Volume down moves forward and volume up moves back, clamped to the first
                        // and last page.
                        final int delta = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : -1;
                        int destination =
                                Math.max(0, Math.min(total, currentPage + delta));
                        // With spreads, the destination is the first page of the adjacent spread.
                        // For example, from page 4 in the spread holding 3 and 4, volume down
                        // gives page 5. A negative result keeps currentPage, so nothing moves.
                        if (spreadAdapter != null) {
                            final int destinationPage = spreadAdapter.firstPageAt(
                                    spreadAdapter.positionOfPage(currentPage) + delta);
                            destination = destinationPage < 0 ? currentPage : destinationPage;
                        }
                        if (destination != currentPage) {
                            jumpToComicPage(destination);
                        }
                        // The key is consumed even when the destination equals currentPage, so
                        // volume is never changed while reading.
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Consumes only the key-up matching the held key, then clears it.
        if (keyCode == heldVolumeKey && keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            heldVolumeKey = KeyEvent.KEYCODE_UNKNOWN;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void applyNightModeColors(final boolean darkMode) {
        // Builds a copy of the configuration with the night bits replaced by the per-file choice,
        // so colorBackground resolves for that choice rather than the system theme. The color is
        // applied to the pager, its inner view, the list and the handle.
        final Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (darkMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        final int background =
                createConfigurationContext(configuration).getColor(R.color.colorBackground);
        binding.viewPager.setBackgroundColor(background);
        binding.comicContinuousPages.setBackgroundColor(background);
        if (scrollHandle != null) scrollHandle.setNightMode(darkMode);
        final View view = binding.viewPager.getChildAt(0);
        if (view != null) {
            view.setBackgroundColor(background);
        }
    }

    public final void updateOrientationLock() {
        // Nothing is done while the screen is locked for file loading; otherwise the orientation
        // is locked or unlocked to match the per-file setting.
        if (destroyed || isFinishing() || isDestroyed() || binding == null
                || FileTypeChecks.isEmpty(filePath)
                || isScreenRotationLockedForFileLoading()) {
            return;
        }
        if (rememberService.isLockOrientation(filePath)) {
            Checks.lockOrientation(this);
        } else {
            Checks.unlockOrientation(this);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window regains focus with a document loaded, the lock is applied again if the
        // file wants it.
        if (hasFocus && !destroyed && !isFinishing() && !isDestroyed()
                && binding != null && documentReady
                && FileTypeChecks.isNotEmpty(filePath)
                && rememberService.isLockOrientation(filePath)) {
            Checks.lockOrientation(this);
        }
    }

    @Override
    public void onDestroy() {
        // The position is saved first, while the state is still valid.
        saveReadingPosition();
        destroyed = true;
        documentReady = false;
        // Increments loadGeneration so an in-flight load fails isLoadCurrent. The handler queue is
        // cleared, and scrollRequestId is incremented so posted scroll runnables become stale.
        loadGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        scrollRequestId++;
        removeContinuousPreDrawListener();
        removePagedPreDrawListener();
        pendingPage = null;
        if (readingChrome != null) readingChrome.dispose();
        if (scrollHandle != null) scrollHandle.dispose();
        // Unregisters the page callback and detaches both adapters before the renderer is shut
        // down.
        if (binding != null) {
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            binding.viewPager.setAdapter(null);
            binding.comicContinuousPages.setAdapter(null);
        }
        spreadAdapter = null;
        pendingGeometryPages.clear();
        // With a renderer, its shutdown is called; only without one is the source closed directly.
        if (pageRenderer != null) {
            pageRenderer.shutdown();
            pageRenderer = null;
        } else if (comicSource != null) {
            comicSource.closeSource();
        }
        comicSource = null;
        // The executor is stopped last, so a loadComic call after this hits the
        // RejectedExecutionException path, although the destroyed flag returns first.
        executor.shutdown();
        super.onDestroy();
    }
}
