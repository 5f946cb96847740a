/*
 * Shows an EPUB book as a pager of sections, one WebView per section, and keeps reading chrome,
 * progress, styling and thumbnails in step with those WebViews. Loading runs from
 * onPermissionAccepted, which settles the file path, to loadDocument, which reuses the view
 * model's book or starts a RenderEbookTask, and on to onSuccessfulExecute, which installs the
 * adapter, restores the section and builds the chapter list. Each section WebView then reports in
 * order through onEBookWebViewReady, onEBookWebViewPageFinished, onEBookLayoutReady and
 * onEBookWebViewDestroyed. Those callbacks fill and clear a set of maps keyed by section index
 * that must be reset together. updateControls and updateProgress read that shared state to refresh
 * buttons, menu items and the progress bar, and a pre-draw listener on the pager keeps the
 * progress current.
 */
package net.telrario.officereader.ui.activities;

import androidx.webkit.WebViewFeature;
import android.webkit.WebSettings;
import android.app.ActivityManager.RunningAppProcessInfo;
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewEpubBinding;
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
import net.telrario.officereader.ui.activities.epub.EpubContentMetricsObserver;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.RenderEbookTask;
import net.telrario.officereader.ui.activities.epub.ViewPagerAdapter;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.EpubReadingStyle;

import org.json.JSONObject;

import unnamed.TimeoutRunnable;
import unnamed.ToastHelper;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import unnamed.DialogHandle;
import unnamed.DispatchingIntConsumer;
import unnamed.PageLayoutRunnable;
import unnamed.FeatureFlags;
import unnamed.ItemCollection;
import unnamed.SectionScrollListener;
import unnamed.DispatchTask3;
import unnamed.ParseUtils;
import unnamed.LifecycleState;
import unnamed.KClassRef;
import unnamed.StringUtils2;
import unnamed.SectionCounterMenu;
import unnamed.AppUtils;
import unnamed.EpubResource;
import unnamed.DensityUtils;
import unnamed.TabletWebViewState;
import unnamed.ClassReferences;
import unnamed.DispatchingConsumer;
import unnamed.ClickHandler;
import unnamed.WebViewHelper;
import unnamed.AsyncTaskRunner;
import unnamed.TableOfContents;
import unnamed.NavItem;
import unnamed.WebSettingsCompat;
import unnamed.Book2;
import unnamed.SnackbarUtils;
import unnamed.LifecycleRegistry;
import unnamed.ErrorLogger;
import unnamed.ErrorReporter2;

/**
 * The implemented interfaces are the callback surface that section WebViews, the render task and
 * the reading-options dialog call back into; all of them read and write the per-section state
 * declared below.
 */
public class ViewEpubActivity extends BaseViewerActivity implements EBookRenderListener,
        EBookProgressListener, EBookPageClick, EBookWebViewHost,
        MarkdownReadingDialogFragment.Host {
    /**
     * currentSection starts here and keeps this value until onSuccessfulExecute picks a restored
     * section.
     */
    public static final int INITIAL_SECTION = 0;

    /**
     * Set only when onSuccessfulExecute receives a non-null book; setChapters returns early while
     * it is still null.
     */
    public Book2 book;
    /**
     * Flat list of chapters rebuilt by setChapters, either from the table-of-contents tree or from
     * the spine; an empty list disables the contents button.
     */
    public ArrayList<Chapter> chapters = new ArrayList<>();
    /**
     * Obtained in onCreate from the activity's ViewModelStore, so a parsed book kept in it is
     * reused by loadDocument after the activity is recreated.
     */
    public EpubContentViewModel viewModel;
    /**
     * Stays null until a book loads; selectSection and onClickPage check it before using the page
     * count.
     */
    public ViewPagerAdapter pagerAdapter;
    public ActivityViewEpubBinding binding;
    /**
     * Handed the current section's WebView each time that changes, and null when it goes away, so
     * touch tracking always follows the visible section.
     */
    public final TabletWebViewState touchHandler = new TabletWebViewState();
    /**
     * Main-thread handler for delayed thumbnail work; keeping one instance lets onDestroy and the
     * section-0 takeover remove a posted runnable.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public StableReadingChrome chrome;
    public EbookReadingScrollbar readingScrollbar;
    /**
     * Recomputes progress before every frame; returning true lets the frame draw. updateProgress
     * bails out when nothing changed, which keeps this per-frame call cheap.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        updateProgress();
        return true;
    };
    /**
     * Moves the pre-draw listener to whichever ViewTreeObserver the pager has while attached and
     * drops it on detach, because a view's observer can change between attachments.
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
     * The observer the pre-draw listener is currently registered on, or null; only
     * setPreDrawObserver changes it.
     */
    public ViewTreeObserver preDrawObserver;

    /**
     * Index of the section the pager shows, zero based; most per-section checks compare against
     * it.
     */
    public int currentSection = INITIAL_SECTION;
    /**
     * NaN forces the first updateProgress call through, since a real progress value never compares
     * equal to NaN.
     */
    public float lastProgress = Float.NaN;
    public WebView currentWebView;
    /**
     * Section index to the WebView that currently owns that section; async callbacks compare
     * against this map to detect a replaced WebView.
     */
    public final HashMap<Integer, WebView> webViewsBySection = new HashMap<>();
    /**
     * One metrics observer per section WebView; it is closed whenever its WebView is replaced or
     * destroyed, and in onDestroy.
     */
    public final HashMap<Integer, EpubContentMetricsObserver> metricsObservers = new HashMap<>();
    /**
     * Layout status reported by onEBookLayoutReady; a true value keeps the chrome disabled for
     * that section and skips the text-zoom step in applyReadingStyle.
     */
    public final HashMap<Integer, Boolean> readyStates = new HashMap<>();
    /**
     * Sections whose page finished loading in their current WebView; applyReadingStyle does
     * nothing for a section missing from this set.
     */
    public final HashSet<Integer> finishedSections = new HashSet<>();
    /**
     * Sections whose styled layout is complete; in this class it is only read and cleared, and it
     * drives readiness, progress and chrome toggling.
     */
    public final HashSet<Integer> renderedSections = new HashSet<>();
    /**
     * Latest render sequence number handed out per section, so the most recent applyReadingStyle
     * request for a section can be told apart from older ones.
     */
    public final HashMap<Integer, Long> renderSequences = new HashMap<>();
    /**
     * Scroll fraction taken before a resetting restyle; kept until the section reloads or a
     * navigation clears it, and preferred by onSaveInstanceState.
     */
    public final HashMap<Integer, Float> savedScrollFractions = new HashMap<>();
    /**
     * Section to restore from saved state, or -1 for none; a link jump or section jump sets it
     * back to -1 so the restore can't override the user's move.
     */
    public int pendingSection = -1;
    /**
     * Saved scroll fraction for pendingSection, clamped to 0..1 in onCreate.
     */
    public float pendingScrollFraction;
    /**
     * Only ever incremented, so every restyle request gets a unique, increasing sequence number.
     */
    public long renderCounter;
    /**
     * Bumped on every link or section jump and passed to each PageLayoutRunnable together with the
     * render sequence.
     */
    public long navigationCounter;
    /**
     * The posted thumbnail runnable, kept so it can be cancelled before it runs.
     */
    public ViewerPostLoadRunnable pendingThumbnail;
    /**
     * True while a thumbnail runnable is posted; scheduleThumbnail allows only one at a time.
     */
    public boolean thumbnailScheduled;
    /**
     * Set at the start of onDestroy so the thumbnail methods refuse new work during teardown.
     */
    public boolean destroying;
    /**
     * Section the pending or last thumbnail targets; a change of section resets the retry count.
     */
    public int thumbnailSection = -1;
    /**
     * Retries used for thumbnailSection; retryThumbnail allows one.
     */
    public int thumbnailRetries;
    public Menu optionsMenu;
    /**
     * Drives the page-number menu item and the jump dialog; updateControls feeds it the attached
     * and populated flags.
     */
    public SectionCounterMenu displayOptionsController;
    public MarkdownReadingPreferences readingPreferences;
    /**
     * Locale used for the last progress text; a locale change forces updateProgress to rebuild the
     * localized description even when progress is the same.
     */
    public Locale currentLocale;
    /**
     * Dismissed and cleared in onDestroy.
     */
    public DialogHandle readingDialog;
    /**
     * The running render task, cancelled before a new load starts and in onDestroy.
     */
    public RenderEbookTask renderTask;
    /**
     * Turns true the first time the current section is ready, which is when the loading view is
     * hidden; loadDocument resets it.
     */
    public boolean contentLoaded;

    public ViewEpubActivity() {}

    /**
     * onPermissionAccepted reads a "filePath" string extra from the launching intent unless its
     * action is ACTION_SEND.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ViewEpubActivity.class);
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    /**
     * getScrollFraction maps the scroll position to 0..1. Example: a content height of 2000 at
     * scale 1.5 is 3000 px, and a view height of 1000 leaves a range of 2000, so scrollY 500 gives
     * 0.25. A zero range, including a null WebView, gives 0.
     */
    public static float getScrollFraction(WebView webView) {
        int range = getMaxScrollOffset(webView);
        return range > 0
                ? Math.max(0f, Math.min(1f, webView.getScrollY() / (float) range))
                : 0f;
    }

    /**
     * Returns 0 for a null WebView or one not yet laid out, which makes getScrollFraction callable
     * with a null argument.
     */
    public static int getMaxScrollOffset(WebView webView) {
        if (webView == null || webView.getHeight() <= 0) {
            return 0;
        }

        // getContentHeight is in CSS pixels, so it is multiplied by the scale to compare it with
        // the view height in screen pixels.
        float contentHeight = webView.getContentHeight();
        return Math.max(
                0,
                Math.round(contentHeight * webView.getScale()) - webView.getHeight()
        );
    }

    /**
     * Switches off the WebView's own darkening through both the algorithmic-darkening and the
     * force-dark settings, each only when supported, so colors come only from the stylesheet that
     * applyNightStyle injects.
     */
    public static void applyForceDarkSettings(WebView view) {
        if (FeatureFlags.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(view.getSettings(), false);
        }
        if (FeatureFlags.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(view.getSettings(), WebSettings.FORCE_DARK_OFF);
        }
    }

    /**
     * Resolves colorBackground for an explicit night or day mode, whatever the system theme is, by
     * building a context from a copy of the configuration with only the night bits replaced.
     */
    public final int getBackgroundColor(boolean dark) {
        // Works on a copy so the activity's own configuration is never changed.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode =
                (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                        | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(
                R.color.colorBackground
        );
    }

    /**
     * Gate for user-driven actions: the activity must be resumed, have a binding and a file path,
     * and its fragment manager must not have saved state, so dialogs and fragment work are still
     * allowed.
     */
    public final boolean isUiReady() {
        return !isFinishing()
                && !isDestroyed()
                && binding != null
                && StringUtils2.isNotEmpty(filePath)
                && ((LifecycleRegistry) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0
                && !getSupportFragmentManager().isStateSaved()
                && !getSupportFragmentManager().isDestroyed();
    }

    /**
     * Guards async callbacks: the WebView must still be the one mapped to its section, by
     * identity, and still alive, which rejects results from a WebView that was replaced.
     */
    public final boolean isWebViewValid(int section, WebView webView) {
        return !isFinishing()
                && !isDestroyed()
                && webViewsBySection.get(section) == webView
                && WebViewHelper.isAlive(webView);
    }

    /**
     * Flattens the navigation tree depth first, adding each entry before its children, so nested
     * chapters follow their parent. An empty list returns at once.
     */
    public final void addChapters(List<NavItem> navPoints) {
        if (StringUtils2.isEmpty(navPoints)) {
            return;
        }

        // Null entries are skipped together with their children.
        for (NavItem navPoint : navPoints) {
            // A failure while building one Chapter is logged and only that entry is dropped; its
            // children are still visited below.
            if (navPoint != null) {
                try {
                    chapters.add(
                            new Chapter(
                                    navPoint.resource != null ? navPoint.resource.id : null,
                                    navPoint.title,
                                    "",
                                    navPoint.getCompleteHref()
                            )
                    );
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // Recurses into children, so the depth of the tree is limited only by the call
                // stack.
                if (StringUtils2.isNotEmpty(navPoint.children)) {
                    addChapters(navPoint.children);
                }
            }
        }
    }

    /**
     * The chrome may only toggle once the current section is rendered, and never during a text
     * selection, a scrollbar drag or an open search.
     */
    public final boolean canToggleChrome() {
        return isUiReady()
                && renderedSections.contains(currentSection)
                && !isTextSelected
                && !readingScrollbar.isDragging()
                && !binding.appbar.searchview.searchShown;
    }

    /**
     * Allows one retry per section. Example: the first failure raises the count from 0 to 1 and
     * reschedules after 400 ms; a second failure finds the count at 1 and stops. It also stops if
     * the WebView was replaced in the meantime.
     */
    public final void retryThumbnail(int section, WebView webView) {
        if (destroying || thumbnailRetries >= 1 || isFinishing() || isDestroyed()
                || webViewsBySection.get(section) != webView) {
            return;
        }

        // Incremented before scheduling, because scheduleThumbnail resets the count only when the
        // section changes.
        thumbnailRetries++;
        scheduleThumbnail(section, webView, 400L);
    }

    /**
     * Only one thumbnail can be pending or running: a posted runnable or a live
     * createWebViewThumbnailTask blocks new requests, and teardown blocks them too.
     */
    public final void scheduleThumbnail(int section, WebView webView, long delay) {
        if (destroying || thumbnailScheduled || createWebViewThumbnailTask != null || isFinishing() || isDestroyed()) {
            return;
        }

        // Moving to another section gives it a fresh retry budget.
        if (thumbnailSection != section) {
            thumbnailRetries = 0;
        }

        thumbnailScheduled = true;
        thumbnailSection = section;
        pendingThumbnail = new ViewerPostLoadRunnable(this, section, webView, (byte) 0);
        // A negative delay is clamped to 0 so the runnable is posted right away.
        uiHandler.postDelayed(pendingThumbnail, Math.max(0L, delay));
    }

    /**
     * Makes the given section current: closes the search, points currentWebView and touch tracking
     * at the section's WebView (null if it is not created yet), updates the chrome and records the
     * reading position.
     */
    public final void selectSection(int section) {
        binding.appbar.searchview.close(true);
        currentWebView = webViewsBySection.get(section);
        touchHandler.setWebView(currentWebView);
        if (chrome != null) {
            // The chrome is enabled unless the section's layout status is true, the same rule
            // onEBookLayoutReady applies.
            chrome.setEnabled(!Boolean.TRUE.equals(readyStates.get(section)));
            if (chrome.isEnabled() && currentWebView != null && finishedSections.contains(section)) {
                chrome.updateWebViewSpacing(currentWebView, null);
            }
        }
        if (pagerAdapter != null) {
            // The stored page number is the zero-based section, range-checked as a one-based page.
            // Example: with 10 pages, section 9 gives page 10 and is stored, while section 10
            // gives page 11 and is not.
            int pageNumber = section + 1;
            int pageCount = pagerAdapter.getItemCount();
            if (pageCount > 0 && pageNumber > 0 && pageNumber <= pageCount) {
                rememberService.setReadingDocPageNumber(filePath, section);
                rememberService.setTotalDocPageCount(filePath, pageCount);
            }
        }
        updateControls();
    }

    /**
     * Refreshes every control from the shared state; it is cheap to repeat and is called after
     * nearly every state change.
     */
    public final void updateControls() {
        if (binding == null || isDestroyed()) {
            return;
        }

        // Without chapters the contents button is disabled and dimmed to 40 percent.
        boolean noChapters = chapters.isEmpty();
        binding.bottomButtons.bottomContentsButton.setEnabled(!noChapters);
        binding.bottomButtons.bottomContentsButton.setAlpha(noChapters ? 0.4f : 1f);
        // A section is ready only when it has a WebView and its styled layout is complete.
        boolean ready = webViewsBySection.get(currentSection) != null
                && renderedSections.contains(currentSection);

        // The page-number menu attaches once content has loaded, even while a later section is
        // still laying out, but it is marked populated only when the current section is ready.
        displayOptionsController.attached = contentLoaded || ready;
        displayOptionsController.populated = ready;
        displayOptionsController.updateMenu();

        updateProgress();
        binding.bottomButtons.printButton.setEnabled(ready);
        binding.bottomButtons.printButton.setAlpha(ready ? 1f : 0.4f);
        binding.bottomButtons.viewMenuButton.setEnabled(ready);
        binding.bottomButtons.viewMenuButton.setAlpha(ready ? 1f : 0.4f);
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
            optionsMenu.findItem(R.id.menu_search).setEnabled(ready);
        }

        // Hides the loading view only on the first ready moment; later restyles leave it hidden.
        if (ready && !contentLoaded) {
            contentLoaded = true;
            showLoadingView(false);
        }
    }

    /**
     * Shows how far through the current section the reader is, as a bar from 0 to 100 and a
     * localized description; it runs before every frame through the pre-draw listener.
     */
    public final void updateProgress() {
        if (binding == null || isDestroyed()) {
            return;
        }

        WebView webView = webViewsBySection.get(currentSection);
        float progress = 0f;

        // A missing, unrendered or zero-sized section shows 0.
        if (webView != null
                && renderedSections.contains(currentSection)
                && webView.getHeight() > 0
                && webView.getContentHeight() > 0) {
            // The bottom check comes first, so a section that fits on one screen reads 100
            // percent; a section still at the top reads 0; anything in between uses the scroll
            // fraction.
            if (!webView.canScrollVertically(1)) {
                progress = 1f;
            } else if (webView.canScrollVertically(-1)) {
                progress = getScrollFraction(webView);
            }
        }

        Locale locale = getResources().getConfiguration().getLocales().get(0);
        // Skips all work when both progress and locale are unchanged, which is the common case
        // during per-frame calls.
        if (Float.compare(progress, lastProgress) == 0
                && locale.equals(currentLocale)) {
            return;
        }

        lastProgress = progress;
        currentLocale = locale;

        // Example: 0.256 gives bar value 26, and the percent formatter for an English locale gives
        // "26%".
        int value = Math.round(progress * 100f);
        if (binding.epubProgressBar.getProgress() != value) {
            binding.epubProgressBar.setProgress(value);
        }

        String percent = NumberFormat.getPercentInstance(
                getResources().getConfiguration().getLocales().get(0)
        ).format(progress);

        String description = getString(
                R.string.epub_section_progress,
                percent
        );

        // The content description is set only when its text changes, so unchanged frames cause no
        // accessibility updates.
        if (!TextUtils.equals(
                description,
                binding.epubProgressBar.getContentDescription()
        )) {
            binding.epubProgressBar.setContentDescription(description);
        }
    }

    /**
     * The chrome sees the touch only when touch tracking reports a navigation gesture, which takes
     * into account whether the section is rendered and whether text is selected.
     */
    @Override
    public void onEBookTouch(WebView view, MotionEvent event) {
        if (touchHandler.updateNavigationState(view, event.getActionMasked(), renderedSections.contains(currentSection), isTextSelected)) {
            chrome.onTouch(event);
        }
    }

    /**
     * A click after a long press only ends the text selection. A null title while touch tracking
     * is loading is swallowed. A non-empty title is a link target. Any other click, null or empty,
     * toggles the reading chrome.
     */
    public void onClickedFromWebView(String title) {
        if (isTextSelected) {
            touchHandler.loading = false;
            isTextSelected = false;
            return;
        }

        if (title == null) {
            if (touchHandler.loading) {
                touchHandler.loading = false;
                isTextSelected = false;
                return;
            }
        }

        // The view model turns the link into a page index; an unknown link returns null and the
        // click is ignored.
        if (!StringUtils2.isEmpty(title)) {
            EpubContentViewModel.NavigationTarget target = viewModel.navigateTo(title);
            if (target == null) {
                return;
            }

            // A link jump counts as navigation and discards any pending restore and saved
            // fractions, like the section jump handler set up in onCreate.
            navigationCounter++;
            pendingSection = -1;
            savedScrollFractions.clear();
            binding.viewPager.setCurrentItem(target.pageIndex, true);
            return;
        }

        if (!canToggleChrome()) {
            return;
        }

        // An enabled chrome toggles itself; otherwise the system-UI visibility is flipped and
        // recorded as the user's manual choice.
        if (chrome.isEnabled()) {
            chrome.toggle();
        } else {
            boolean visible = !systemUiVisible;
            recordReadingChromeManualVisibility(visible);
            chrome.setVisible(visible, false);
        }
    }

    public void onLongClickedFromWebView() {
        isTextSelected = true;
    }

    @Override
    public void onClickPage(String page) {
        // The page text is one-based; text that does not parse gives 0, so the index becomes -1
        // and is rejected. Example: "3" selects pager index 2.
        int position = ParseUtils.parseInt(0, page) - 1;

        if (pagerAdapter != null
                && position >= 0
                && pagerAdapter.getItemCount() > position) {
            binding.viewPager.setCurrentItem(position);
        }
    }

    public void onSelectedTextCleared() {
        isTextSelected = false;
    }

    @Override
    public WebView getCurrentEBookWebView() {
        return webViewsBySection.get(currentSection);
    }

    /**
     * The geometry and progress refresh is posted to the pager so it runs after the pager lays out
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (binding != null) {
            binding.viewPager.post(() -> {
                if (chrome != null) chrome.refreshGeometry();
                updateProgress();
            });
        }
    }

    /**
     * Registers a new WebView for a section. A section can get a new WebView, so the old metrics
     * observer is closed and all per-section flags are reset, or stale state from the previous
     * WebView would leak into the new one.
     */
    @Override
    public void onEBookWebViewReady(int section, WebView webView) {
        EpubContentMetricsObserver previous = metricsObservers.remove(section);
        if (previous != null) {
            previous.close();
        }

        webViewsBySection.put(section, webView);
        metricsObservers.put(
                section,
                new EpubContentMetricsObserver(webView, new DispatchTask3(this, section, webView, (byte) 13))
        );
        // Clearing these puts the section back to its not-loaded state; onEBookWebViewPageFinished
        // and the layout callbacks rebuild them.
        readyStates.remove(section);
        finishedSections.remove(section);
        renderedSections.remove(section);
        renderSequences.remove(section);
        savedScrollFractions.remove(section);
        refreshReadingDisplayOptions();

        // Dark settings and night colors are applied before any page loads, so the WebView
        // background already matches the mode.
        applyForceDarkSettings(webView);

        boolean dark = rememberService.isDarkMode(filePath);
        applyNightStyle(webView, dark);

        // For the visible section, the scrollbar hides until rendering completes and takes the
        // current night mode.
        if (section == currentSection) {
            readingScrollbar.hide();
            readingScrollbar.setNightMode(dark);
            currentWebView = webView;
            touchHandler.setWebView(webView);
        }

        webView.setOnScrollChangeListener(new SectionScrollListener(this, section, webView, (byte) 0));
        updateControls();
    }

    /**
     * Ignores a WebView that no longer owns its section. Otherwise it installs metrics, re-injects
     * the night style into the new document, marks the section finished, styles it, and schedules
     * a thumbnail.
     */
    @Override
    public void onEBookWebViewPageFinished(int section, WebView webView) {
        if (webViewsBySection.get(section) != webView) {
            return;
        }

        EpubContentMetricsObserver observer = metricsObservers.get(section);
        if (observer != null) {
            observer.install();
        }

        // The page load replaced the document, so the injected style element and night class must
        // be added again.
        applyNightStyle(webView, rememberService.isDarkMode(filePath));

        // Must come before applyReadingStyle, which returns early for sections not in this set.
        finishedSections.add(section);
        applyReadingStyle(section, webView, false);

        if (section == 0) {
            // The first section takes over the thumbnail from any other pending section
            if (thumbnailScheduled && thumbnailSection != 0) {
                if (pendingThumbnail != null) {
                    uiHandler.removeCallbacks(pendingThumbnail);
                    pendingThumbnail = null;
                }

                thumbnailScheduled = false;
                thumbnailSection = -1;
                thumbnailRetries = 0;
            }

            // Section 0 is scheduled after 120 ms. Another section gets a thumbnail after 500 ms
            // only if it is the page on screen, and only when nothing else is pending.
            scheduleThumbnail(section, webView, 120L);
        } else if (binding != null
                && section == binding.viewPager.getCurrentItem()) {
            scheduleThumbnail(section, webView, 500L);
        }
    }

    /**
     * Removes a section's state only if the destroyed WebView is still the one mapped, because a
     * replacement may already be registered for that section.
     */
    @Override
    public void onEBookWebViewDestroyed(int section, WebView webView) {
        if (webViewsBySection.get(section) == webView) {
            EpubContentMetricsObserver observer = metricsObservers.remove(section);
            if (observer != null) {
                observer.close();
            }

            webViewsBySection.remove(section);
            readyStates.remove(section);
            finishedSections.remove(section);
            renderedSections.remove(section);
            renderSequences.remove(section);
            savedScrollFractions.remove(section);
            webView.setOnScrollChangeListener(null);
        }

        // Checked apart from the map, since the current WebView reference can go stale even when
        // the map already points elsewhere.
        if (currentWebView == webView) {
            readingScrollbar.hide();
            currentWebView = null;
            touchHandler.setWebView(null);
        }

        updateControls();
    }

    /**
     * Records the section's layout status and resets its finished and rendered flags, so the
     * section must finish loading again before applyReadingStyle will style it.
     */
    @Override
    public void onEBookLayoutReady(int section, WebView webView, boolean status) {
        if (!isWebViewValid(section, webView)) {
            return;
        }

        // True keeps the chrome disabled for this section, matching selectSection.
        readyStates.put(section, status);

        if (section == currentSection && chrome != null) {
            chrome.setEnabled(!status);
        }

        finishedSections.remove(section);
        renderedSections.remove(section);

        if (section == currentSection) {
            readingScrollbar.hide();
        }

        renderSequences.remove(section);
        savedScrollFractions.remove(section);

        // When the status is false, the font-size text zoom is applied right away.
        if (!status) {
            webView.getSettings().setTextZoom(
                    EpubReadingStyle.textZoom(
                            readingPreferences.getFontSize()
                    )
            );
        }

        updateControls();
    }

    /**
     * Sets the WebView's native background and injects a stylesheet that recolors the document for
     * night mode; calling it again is harmless because the style element is created once and
     * afterwards only the class and the variable change.
     */
    public final void applyNightStyle(WebView webView, boolean dark) {
        if (webView == null) {
            return;
        }

        applyForceDarkSettings(webView);

        // The colorBackground for the chosen mode is the single source for both the native
        // background and the CSS variable.
        int background = getBackgroundColor(dark);
        // Masking off alpha gives six hex digits. Example: 0xFF121212 becomes "#121212".
        String backgroundCss = String.format(
                Locale.US,
                "#%06X",
                0xFFFFFF & background
        );
        webView.setBackgroundColor(background);

        // The script returns when there is no document root. It adds the style element only if its
        // id is missing, sets the background variable, and toggles the night class; turning night
        // off just removes the class and leaves the element. JSONObject.quote escapes both the CSS
        // text and the color as JavaScript string literals.
        String script =
                "(function(enabled,bg){"
                        + "var root=document.documentElement;"
                        + "if(!root){return;}"

                        + "var style=document.getElementById('office-reader-epub-night-style');"
                        + "if(!style){"
                        + "style=document.createElement('style');"
                        + "style.id='office-reader-epub-night-style';"
                        + "style.textContent="
                        + JSONObject.quote(
                        "html.office-reader-epub-night,"
                                + "html.office-reader-epub-night body{"
                                + "background-color:var(--office-reader-night-background)!important;"
                                + "color:#eeeeee!important;"
                                + "}"

                                + "html.office-reader-epub-night body *{"
                                + "border-color:#49454f!important;"
                                + "}"

                                + "html.office-reader-epub-night body "
                                + "*:not(img):not(svg):not(video):not(canvas):not(object):not(embed){"
                                + "background-color:transparent!important;"
                                + "}"

                                + "html.office-reader-epub-night body *:not(a){"
                                + "color:inherit!important;"
                                + "-webkit-text-fill-color:currentColor!important;"
                                + "}"

                                + "html.office-reader-epub-night a{"
                                + "color:#90caf9!important;"
                                + "-webkit-text-fill-color:#90caf9!important;"
                                + "}"

                                + "html.office-reader-epub-night th,"
                                + "html.office-reader-epub-night td,"
                                + "html.office-reader-epub-night pre,"
                                + "html.office-reader-epub-night code,"
                                + "html.office-reader-epub-night blockquote,"
                                + "html.office-reader-epub-night input,"
                                + "html.office-reader-epub-night textarea,"
                                + "html.office-reader-epub-night select,"
                                + "html.office-reader-epub-night option,"
                                + "html.office-reader-epub-night button{"
                                + "background-color:var(--office-reader-night-background)!important;"
                                + "color:#eeeeee!important;"
                                + "-webkit-text-fill-color:#eeeeee!important;"
                                + "}"

                                + "html.office-reader-epub-night img,"
                                + "html.office-reader-epub-night svg,"
                                + "html.office-reader-epub-night video,"
                                + "html.office-reader-epub-night canvas{"
                                + "filter:none!important;"
                                + "}"
                )
                        + ";"
                        + "(document.head||root).appendChild(style);"
                        + "}"

                        + "root.style.setProperty("
                        + "'--office-reader-night-background',bg);"

                        + "root.classList.toggle("
                        + "'office-reader-epub-night',enabled);"
                        + "})("
                        + dark
                        + ","
                        + JSONObject.quote(backgroundCss)
                        + ");";

        // No result callback is needed; the script's effect is only on the document.
        WebViewHelper.evaluateJavascript(webView, script, null);
    }

    /**
     * Restyles a finished section: it hands out a new render sequence, marks the section
     * unrendered, applies text zoom and line spacing unless the layout status is true, and then
     * runs the layout task.
     */
    public final void applyReadingStyle(
            int section,
            WebView webView,
            boolean reset
    ) {
        if (!isWebViewValid(section, webView)
                || !finishedSections.contains(section)) {
            return;
        }

        // A resetting call saves the scroll fraction only if none is saved, so several quick style
        // changes keep the position from before the first one.
        if (reset && !savedScrollFractions.containsKey(section)) {
            savedScrollFractions.put(
                    section,
                    getScrollFraction(webView)
            );
        }

        // Example: two quick changes on section 2 get sequences 5 and 6, and the map keeps 6 as
        // the latest.
        long sequence = ++renderCounter;

        renderSequences.put(section, sequence);
        renderedSections.remove(section);

        if (section == currentSection) {
            readingScrollbar.hide();
        }

        updateControls();

        // With a true layout status, the zoom and line-spacing steps are skipped and the task runs
        // at once.
        boolean ready = Boolean.TRUE.equals(
                readyStates.get(section)
        );

        if (!ready) {
            webView.getSettings().setTextZoom(
                    EpubReadingStyle.textZoom(
                            readingPreferences.getFontSize()
                    )
            );
        }

        // The task carries the sequence and the current navigation counter, so the request it
        // belongs to, and any later jump, can be recognized.
        PageLayoutRunnable task = new PageLayoutRunnable(this, section, webView, sequence, navigationCounter, (byte) 0);

        if (ready) {
            task.run();
        } else {
            // Line spacing is injected first, and the layout task runs in the script callback,
            // after the spacing has applied.
            WebViewHelper.evaluateJavascript(webView, EpubReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()), value -> task.run());
        }
    }

    /**
     * Saves the new font size and line height and restyles every live section with reset set, so
     * each keeps its relative scroll position.
     */
    @Override
    public void onMarkdownReadingStyleChanged(
            int fontSize,
            float lineHeight
    ) {
        if (!isUiReady() || !canUseReadingDisplayOptions()) {
            return;
        }

        readingPreferences.setReadingStyle(fontSize, lineHeight);

        // Iterates over a snapshot of the entries, so the map may change while sections are
        // restyled.
        for (Map.Entry<Integer, WebView> entry : new ArrayList<>(
                webViewsBySection.entrySet()
        )) {
            applyReadingStyle(entry.getKey(), entry.getValue(), true);
        }
    }

    /**
     * Stores night mode per file and recolors the scrollbar, the pager background and every live
     * section WebView.
     */
    @Override
    public void onMarkdownNightModeChanged(boolean dark) {
        if (!isUiReady() || !canUseReadingDisplayOptions()) {
            return;
        }

        rememberService.setDarkMode(filePath, dark);
        readingScrollbar.setNightMode(dark);
        binding.viewPager.setBackgroundColor(
                getBackgroundColor(dark)
        );

        for (WebView webView : new ArrayList<>(
                webViewsBySection.values()
        )) {
            applyNightStyle(webView, dark);
        }
    }

    /**
     * Stores the keep-screen-on choice per file and applies it to the window.
     */
    @Override
    public void onMarkdownScreenOnChanged(boolean keepScreenOn) {
        if (!isUiReady() || !canUseReadingDisplayOptions()) {
            return;
        }

        optionService.setScreenAlwaysOnOption(filePath, keepScreenOn);
        setKeepScreenOn(keepScreenOn);
    }

    @Override
    public void applyReadingPageNumberVisibility(boolean enabled) {
        if (displayOptionsController != null) {
            displayOptionsController.active = enabled;
            displayOptionsController.updateMenu();
        }
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean enabled) {
        if (readingScrollbar != null) {
            readingScrollbar.setEnabled(enabled);
        }
    }

    /**
     * Setup order matters: the pending restore is read first, then the view model, the binding and
     * the controllers that need the binding, and finally the permission request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file path is restored from saved state here, which lets onPermissionAccepted load
        // directly after a recreation.
        setFilePath(savedInstanceState);
        readingPreferences = MarkdownReadingPreferences.forEpub(this);

        // Without saved state, pendingSection stays -1 and onSuccessfulExecute falls back to the
        // remembered page number.
        if (savedInstanceState != null) {
            pendingSection = savedInstanceState.getInt(
                    "epub_section",
                    -1
            );
            // Out-of-range saved values are clamped. Example: 1.3 is stored as 1.
            pendingScrollFraction = Math.max(
                    0f,
                    Math.min(
                            1f,
                            savedInstanceState.getFloat(
                                    "epub_scroll_fraction",
                                    0f
                            )
                    )
            );
        }

        // Obtain the view model through the activity's store with the default key
        ViewModelStore viewModelStore = getViewModelStore();
        // Uses the same factory, extras and default key form that ViewModelProvider uses, so the
        // instance kept in the store is found again after recreation.
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClassRef modelClass = ClassReferences.getKotlinClass(EpubContentViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // Local and anonymous classes have no qualified name; in that case failure is reported and
        // setup stops before any views are created.
        if (qualifiedName == null) {
            ErrorReporter2.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = (EpubContentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass.jClass);

        // The views are bound only after the view model exists, since the controllers built below
        // use both.
        binding = ViewBindingFactory.getActivityViewEpubBinding(this);
        readingScrollbar = new EbookReadingScrollbar(
                binding.viewPager,
                this::getCurrentEBookWebView
        );
        // The jump controller is gated by isUiReady like other user actions.
        displayOptionsController = new SectionCounterMenu(this, binding.viewPager, this::isUiReady, () -> {
            // A section jump drops any pending restore, so the saved place does not override it.
            navigationCounter++;
            pendingSection = -1;
            savedScrollFractions.clear();
            viewModel.clearNavigationTarget();
        });

        registerReadingDisplayOptions(7);

        // The listener covers later attachments; an attachment that already happened raises no
        // callback, so it is handled just below.
        binding.viewPager.addOnAttachStateChangeListener(
                attachStateListener
        );
        if (binding.viewPager.isAttachedToWindow()) {
            setPreDrawObserver(
                    binding.viewPager.getViewTreeObserver()
            );
        }
        super.setActionBar(
                binding.appbar.toolbar,
                R.drawable.ic_back_arrow_epub_24dp
        );
        // The chrome reports content spacing to the scrollbar, which uses it as track insets so
        // the track stays clear of the bars.
        chrome = new StableReadingChrome(this, binding.getRoot(), binding.viewPager, binding.appbar.getRoot(), binding.epubReaderControls, this::isUiReady);
        chrome.setContentSpacingListener(readingScrollbar::setTrackInsets);

        // Page changes are routed through PageChangeListener with this activity.
        binding.viewPager.registerOnPageChangeCallback(
                new PageChangeListener(this, (byte) 0)
        );

        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(
                getString(R.string.md_search_hint)
        );

        binding.appbar.searchview.setOnSearchViewListener(
                new EBookSearchViewListenerImpl(
                        this,
                        binding.appbar.searchview,
                        null
                )
        );
        // Back presses go to the shared viewer callback for this activity.
        getOnBackPressedDispatcher().addCallback(
                this,
                new ViewerBackPressedCallback(this, (byte) 4)
        );

        initAdmob();
        super.askPermission();
    }

    /**
     * Connects the page-number item to its controller and the search item to the search view, then
     * stores the menu so updateControls can enable search only when the section is ready.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(
                R.menu.view_menu_epub,
                menu
        );

        displayOptionsController.menuItem = menu.findItem(
                R.id.menu_page_number
        );
        displayOptionsController.updateMenu();

        MenuItem searchItem = menu.findItem(
                R.id.menu_search
        );
        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);

            // Moves the search reveal animation's center 40 dp to the left.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(
                    this,
                    40
            );
        }

        // Stored before updateControls runs, so the search item gets its enabled state right away.
        optionsMenu = menu;
        updateControls();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        if (readingScrollbar != null) {
            readingScrollbar.setEnabled(false);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // While the search view is open, every menu item is consumed without action.
        if (binding.appbar.searchview.searchShown) {
            return true;
        }
        if (itemId == R.id.menu_page_number) {
            displayOptionsController.showJumpDialog();

            return true;
        }

        // As the task root, Home opens the main screen instead of finishing, so leaving the viewer
        // does not end the task.
        if (itemId == android.R.id.home) {
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                finish();
            }

            return true;
        }

        // The interstitial is shown only if it is loaded and showing succeeds; either failure
        // shows the same toast.
        if (itemId == R.id.menu_ad) {
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastHelper.show(
                        mContext,
                        mContext.getString(R.string.msg_ad_not_load),
                        false
                );

                return true;
            }

            logEvent("APP_AD_OPEN");

            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastHelper.show(
                        mContext,
                        mContext.getString(R.string.msg_ad_not_load),
                        false
                );

                return true;
            }

            new Handler(Looper.getMainLooper()).postDelayed(
                    new TimeoutRunnable(this, itemId, (byte) 13),
                    500L
            );

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Settles the file path in this order: a path that is already set, the "filePath" extra unless
     * the action is ACTION_SEND, an http or https VIEW URL that is downloaded first, and finally a
     * content URI resolved in the background. Each route ends in loadDocument.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri intentUri = ContentPathFinder.getIntentFileUri(intent);

        // A SEND intent gets its file from the intent URI, not from the extra.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }

        // Only a VIEW intent without a path is checked for a web scheme; the download callback
        // continues loading once the file is local.
        if (StringUtils2.isEmpty(filePath)
                && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();

            if ("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(
                        intent.getData(),
                        new ViewerCallback((byte) 5, this)
                );
                return;
            }
        }

        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocument();
            return;
        }

        // Resolving the content URI runs asynchronously and calls loadDocument when done.
        resolveContentFileAsync(
                intentUri,
                intent.getType(),
                this::loadDocument
        );
    }

    /**
     * Resets the loading state, wires the bottom buttons and footer actions, applies
     * keep-screen-on, and either reuses the parsed book or parses the file again.
     */
    public final void loadDocument() {
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_epub_24dp);
        // The pager background is set before any section exists, so the first frame already has
        // the right day or night color.
        binding.viewPager.setBackgroundColor(getBackgroundColor(rememberService.isDarkMode(filePath)));
        contentLoaded = false;
        displayOptionsController.attached = false;
        displayOptionsController.populated = false;
        displayOptionsController.updateMenu();
        showLoadingView(true);
        registerTabletFooterAction(
                binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_epub_more,
                new DispatchingConsumer((byte) 19, this),
                this::isUiReady,
                new DispatchingIntConsumer((byte) 12, this)
        );
        binding.bottomButtons.viewMenuButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 0));
        binding.bottomButtons.bottomContentsButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 1));
        binding.bottomButtons.shareButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 2));
        binding.bottomButtons.printButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 3));
        binding.bottomButtons.moreButton.setOnClickListener(new ClickHandler((byte) 6, this));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        updateControls();

        // Reuse a book that the view model already holds
        if (viewModel.getBook() != null) {
            // A book kept in the view model survives recreation; its index map goes to
            // onSuccessIndexMap, which does nothing here, and the book is installed with a fresh
            // adapter sized to the stored page count.
            onSuccessIndexMap(viewModel.getNavigationPageIndexes());
            onSuccessfulExecute(
                    viewModel.getBook(),
                    new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), viewModel.getPageCount())
            );
            return;
        }

        // A running render task is cancelled so two parses can't both deliver results.
        if (renderTask != null) {
            renderTask.cancel(true);
        }
        // The file path is the task's only input, and the task receives this activity as its
        // listeners.
        AsyncTaskRunner.execute(renderTask = new RenderEbookTask(this, this, this, viewModel), new String[]{filePath});
    }

    /**
     * Installs a parsed book: a null book or adapter only shows the open-failed message. Otherwise
     * it records the recent item, sets the adapter, picks and clamps the section to restore,
     * builds chapters and selects the section.
     */
    @Override
    public void onSuccessfulExecute(
            Book2 book,
            ViewPagerAdapter adapter
    ) {
        // A result that arrives after finishing is dropped, since views and state are being torn
        // down.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (book == null || adapter == null) {
            SnackbarUtils.show(
                    binding.viewPager,
                    this,
                    R.string.err_msg_open_failed
            );

            return;
        }

        new AddRecentItemExecutor(this, filePath).execute();

        this.book = book;
        this.pagerAdapter = adapter;

        // A section saved in the instance state wins over the remembered reading page.
        int restored = pendingSection;

        if (restored < 0) {
            restored = rememberService.getReadingDocPageNumber(filePath);
        }

        // Clamps to the last valid page. Example: a remembered 12 with 8 sections gives 7; an
        // empty adapter gives 0.
        currentSection = Math.max(
                0,
                Math.min(
                        restored,
                        Math.max(
                                0,
                                adapter.getItemCount() - 1
                        )
                )
        );

        // The adapter must be set before setCurrentItem, otherwise the pager has no page to move
        // to.
        binding.viewPager.setAdapter(adapter);

        setChapters();

        binding.viewPager.setVisibility(View.VISIBLE);

        // The jump is not animated; an empty book has no section to select, so the loading view is
        // hidden here.
        if (adapter.getItemCount() >= 1) {
            binding.viewPager.setCurrentItem(
                    currentSection,
                    false
            );

            selectSection(currentSection);
        } else {
            showLoadingView(false);
        }
    }

    /**
     * Rebuilds the chapter list from the table-of-contents tree when it has entries, otherwise
     * from the spine in reading order.
     */
    public void setChapters() {
        if (book == null) {
            return;
        }

        // Cleared first, so repeated calls never duplicate entries.
        chapters.clear();

        TableOfContents tableOfContents = book.tableOfContents;
        List<NavItem> tocReferences =
                tableOfContents.references;

        if (StringUtils2.isNotEmpty(tableOfContents)
                && StringUtils2.isNotEmpty(tocReferences)) {
            addChapters(tocReferences);
        } else {
            // Without a table of contents, list the sections in order
            ItemCollection sections = book.spine;
            // Fallback titles count only non-null spine entries. Example: for spine [untitled A,
            // null, "Intro"], A is "1", the null is skipped, and "Intro" keeps its title while the
            // counter moves to 3.
            int number = 1;

            for (int i = 0; i < sections.items.size(); i++) {
                EpubResource resource =
                        sections.getItemAt(i);

                if (resource == null) {
                    continue;
                }

                String title = resource.title;

                if (StringUtils2.isEmpty(title)) {
                    title = "" + number;
                }

                chapters.add(
                        new Chapter(
                                resource.id,
                                title,
                                "",
                                resource.href
                        )
                );

                number++;
            }
        }

        chapters.size();
        updateControls();
    }

    /**
     * Runs a footer or overflow action for the current file; nothing happens unless the UI is
     * ready.
     */
    public final void handleMenuAction(int itemId) {
        if (isUiReady()) {
            if (itemId == R.id.menu_add_starred) {
                boolean favorite =
                        new FavoritesService().isFavoriteFile(filePath);

                if (favorite) {
                    new StarItemQuickRemoveExecutor(
                            this,
                            filePath
                    ).execute();
                } else {
                    new StarItemQuickAddExecutor(
                            this,
                            filePath
                    ).execute();
                }
            } else if (itemId == R.id.menu_create_shortcut) {
                boolean canCreate =
                        !ContentPathFinder.isCachedFile(
                                this,
                                filePath
                        );

                // A shortcut is offered only for files that are not cached copies, and only while
                // the process has foreground importance.
                if (canCreate
                        && AppUtils.getProcessInfo().importance
                        == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    new CreateShortcutExecutor(
                            this,
                            filePath
                    ).execute();
                }
            } else if (itemId == R.id.menu_save_via_google_drive) {
                // Shares the file to the app with the package name given here.
                ShareItemExecutor.newInstance(
                        this,
                        filePath,
                        "com.google.android.apps.docs"
                ).execute();
            } else if (itemId == R.id.menu_delete) {
                // A cached copy may be deleted only when the stored-copy policy allows it; other
                // files always can.
                if (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                    new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
                }
            } else if (itemId == R.id.menu_properties) {
                ShowFileInfoExecutor.newInstance(
                        this,
                        filePath,
                        updateListenerImpl
                ).execute();
            }
        }
    }

    /**
     * Updates the overflow items so they match the current file: the star item's title and icon
     * follow the favorite state, and the enable rules match the checks in handleMenuAction.
     */
    public final void updateMenuItems(List<MenuItem> menuItems) {
        boolean cached =
                ContentPathFinder.isCachedFile(this, filePath);

        boolean favorite =
                new FavoritesService().isFavoriteFile(filePath);

        for (MenuItem item : menuItems) {
            int menuItemId = item.getItemId();

            if (menuItemId == R.id.menu_add_starred) {
                item.setTitle(
                        favorite
                                ? R.string.lbl_remove_starred
                                : R.string.lbl_add_starred
                );

                item.setIcon(
                        favorite
                                ? R.drawable.ic_star_remove_24dp
                                : R.drawable.ic_star_plus_24dp
                );
            }

            if (menuItemId == R.id.menu_create_shortcut) {
                item.setEnabled(!cached);
            }

            if (menuItemId == R.id.menu_delete) {
                // Same rule as the delete action, so a disabled item never hides an action that
                // would run.
                item.setEnabled(!cached || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    /**
     * The ad item shows only when the option service says ads are needed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_ad);

        if (item != null) {
            item.setVisible(optionService.needToShowAd());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the section and a scroll fraction in this order of preference: a fraction saved before
     * a restyle, the pending restore fraction if it still targets this section, then the live
     * position. A restyle in progress therefore never saves a transient scroll.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("epub_section", currentSection);

        // With no WebView, the live value falls back to 0 through getMaxScrollOffset.
        Float saved = savedScrollFractions.get(currentSection);
        outState.putFloat(
                "epub_scroll_fraction",
                saved != null
                        ? saved
                        : pendingSection == currentSection
                        ? pendingScrollFraction
                        : getScrollFraction(currentWebView)
        );

        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the pre-draw listener registered on exactly one observer at a time; passing null just
     * unregisters it.
     */
    public final void setPreDrawObserver(ViewTreeObserver observer) {
        if (preDrawObserver == observer) {
            return;
        }

        // A dead ViewTreeObserver throws on listener changes, so removal and addition happen only
        // on a live observer.
        if (preDrawObserver != null && preDrawObserver.isAlive()) {
            preDrawObserver.removeOnPreDrawListener(
                    preDrawListener
            );
        }

        preDrawObserver = observer;

        if (observer != null && observer.isAlive()) {
            observer.addOnPreDrawListener(
                    preDrawListener
            );
        }
    }

    /**
     * Intentionally empty; the index map needs no handling in this viewer.
     */
    @Override
    public void onSuccessIndexMap(
            Map<String, Integer> indexMap
    ) {}

    /**
     * Tears down in order: the dialog and render task first, then the thumbnail work, then
     * listeners and observers, and finally the per-section state and WebView references.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismiss(readingDialog);
        readingDialog = null;
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }

        // Set before the thumbnail cleanup, so a retry or schedule that runs during teardown is
        // refused.
        destroying = true;

        if (pendingThumbnail != null) {
            uiHandler.removeCallbacks(pendingThumbnail);
            pendingThumbnail = null;
        }

        thumbnailScheduled = false;
        thumbnailSection = -1;

        // An in-flight thumbnail task has its pending work cleared and its reference dropped.
        if (createWebViewThumbnailTask != null) {
            createWebViewThumbnailTask.clearPendingTask();
            createWebViewThumbnailTask = null;
        }

        setPreDrawObserver(null);
        if (readingScrollbar != null) {
            readingScrollbar.dispose();
        }
        if (chrome != null) {
            chrome.dispose();
        }

        binding.viewPager.removeOnAttachStateChangeListener(
                attachStateListener
        );

        // Scroll listeners and metrics observers are detached while the maps still hold the
        // WebViews; once cleared, nothing here could reach them.
        for (WebView webView : webViewsBySection.values()) {
            webView.setOnScrollChangeListener(null);
        }
        for (EpubContentMetricsObserver observer : metricsObservers.values()) {
            observer.close();
        }
        metricsObservers.clear();

        webViewsBySection.clear();
        readyStates.clear();
        finishedSections.clear();
        renderedSections.clear();
        renderSequences.clear();
        savedScrollFractions.clear();

        currentWebView = null;
        touchHandler.setWebView(null);

        super.onDestroy();
    }

    /**
     * Intentionally empty; this form of the callback is unused by the EPUB viewer.
     */
    @Override
    public void onSuccessfulExecute(
            String inputFile,
            String outputFile,
            String payload
    ) {}
}
