/*
 * Hosts a document viewer. It locks rotation while a file loads, reads and writes per-file reading
 * preferences through RememberService, and ties WebView text selection and scroll handles to the
 * activity's lifecycle. It also runs an interstitial-ad flow behind feature-unlock dialogs and
 * tracks whether the reading chrome was hidden by hand or by scrolling. A load starts in onCreate
 * or showLoadingView(true), which locks rotation, clears optionsReady and cancels ad work.
 * showLoadingView(false) unlocks rotation and calls onViewerContentReady, which marks options
 * ready and schedules the ad check. The flags optionsReady, rotationLocked and resumed gate almost
 * every action. Background work runs on two static executors and comes back to the main thread
 * through mainHandler or runOnUiThread.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.global.AdmobHelper;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.tasks.ContentFileImportTask;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.RemoteDocumentDownloadController;
import net.telrario.officereader.ui.FeatureUnlockDialog;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.listeners.ReadingNightModeHost;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppOwnedDocumentAccess;
import net.telrario.officereader.utils.PaperDbManager;

import unnamed.ActivityResultContractHolder;
import unnamed.ScrollProgressListener;
import unnamed.FileLoadTask;
import unnamed.ActionBarHelper;
import unnamed.ExceptionRecordFactory;
import unnamed.ToastUtils;
import unnamed.CrashReporter;
import unnamed.FileTypeChecks;
import unnamed.AutoHideObserverCallback;
import unnamed.ViewerRunnable;
import unnamed.ActivityFinishRunnable;
import unnamed.DownloadStarter;
import unnamed.Checks;
import unnamed.ThemeUpdateRunnable;
import unnamed.PaperDbCleanupRunnable;
import unnamed.LoadingViewRunnable;
import unnamed.DismissibleDialogFragment;
import unnamed.FeatureUnlockCallback;
import unnamed.TabletActionMenu;
import unnamed.ViewerActionRunnable;
import unnamed.FileTypeDetector;
import unnamed.ThreadFactoryImpl;
import unnamed.ErrorLogger;
import unnamed.AdLoadCallback;
import unnamed.ErrorRecord;

public class BaseViewerActivity extends BaseActivity implements MarkdownReadingDialogFragment.DisplayOptionsHost, ReadingNightModeHost {

    /**
     * Saved-state keys. The two chrome flags are restored in onCreate only while the system bars
     * are hidden. The permission key carries the download controller's pending state as an int,
     * where 0 means nothing is pending.
     */
    static final String KEY_READING_FULLSCREEN = "viewer.manualReadingFullscreen";
    static final String KEY_HIDDEN_BY_SCROLL = "viewer.scrollHiddenBars";
    static final String KEY_LOCAL_NETWORK_PERMISSION_PENDING = "viewer.localNetworkPermissionPending";

    /**
     * Stores the package's lastUpdateTime beside saved fragment state. On restore, onCreate
     * compares it with the current value to decide whether to drop "android:fragments".
     */
    private static final String KEY_PLATFORM_FRAGMENT_INSTALL_STAMP =
            "net.telrario.officereader.viewer.platform_fragment_install_stamp";
    /**
     * Path of the open document, taken from saved state or the "filePath" intent extra in
     * setFilePath. It may be null, and every per-file lookup checks that it is non-empty first.
     */
    protected String filePath;

    /**
     * Interstitial state as this viewer sees it, kept beside the shared AdmobHelper state.
     * requestViewerInterstitialAd, showInterstitialForDialog and cancelAdRequest move it between
     * values.
     */
    public enum ViewerAdState { IDLE, LOADING, READY, FAILED, CONSUMED }

    /**
     * True only between lockScreenRotationWhileFileLoading and
     * unlockScreenRotationAfterFileLoading. savedOrientation holds the orientation requested
     * before the lock and goes back to UNSPECIFIED on unlock.
     */
    public boolean rotationLocked;
    public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * When false, canAutoChangeReadingChrome blocks scroll-driven chrome changes, and
     * setChromeVisibilityListener shows bars that scrolling had hidden.
     */
    public boolean autoChromeEnabled = true;
    /**
     * Bitmask of the registered display options: 1 is page number, 2 is orientation lock and 4 is
     * scrollbar, matching onReadingDisplayOptionChanged. A value of 0 disables refreshing and
     * changing options.
     */
    public int readingOptions;
    /**
     * Carries most posted viewer work. cancelAdRequest removes only adCheckRunnable from it, so
     * other work posted here is still delivered after pause or a new load; onDestroy drops it all.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so scheduleAdCheck can remove the previous posting before it reposts.
     */
    public final ViewerRunnable adCheckRunnable = new ViewerRunnable(this, (byte) 7);
    public AdmobHelper.AdLoadRequest adRequest;
    /**
     * Each new ad load takes the incremented value as its id, and cancelAdRequest increments it
     * too. Once a request is superseded or cancelled, its captured id no longer equals the
     * counter.
     */
    public int adRequestCounter;
    public ViewerAdState adState = ViewerAdState.IDLE;
    /**
     * interstitialDialog is the dialog last opened by showFeatureUnlockDialog. isDialogShowing
     * requires a dialog to be that exact instance, so a replaced pendingDialog no longer counts as
     * showing.
     */
    public FeatureUnlockDialog pendingDialog;
    public FeatureUnlockDialog interstitialDialog;
    /**
     * While true, a READY ad shows over pendingDialog once resumed, and the failure paths show an
     * error on that dialog instead.
     */
    public boolean pendingInterstitial;
    public boolean resumed;
    public boolean destroyed;
    public boolean manualReadingFullscreen;
    public boolean hiddenByScroll;
    /**
     * Set during changeUiSystemUi, so that showSystemUI and recordReadingChromeManualVisibility do
     * not treat a programmatic bar toggle as a user choice.
     */
    public boolean systemUiChanging;
    /**
     * False from the start of each load until onViewerContentReady. It gates ads, the scroll
     * handle and the reading display options.
     */
    public boolean optionsReady;
    public Consumer chromeVisibilityListener;
    public ActionMode actionMode;
    protected boolean isTextSelected;
    /**
     * selectedWebView is the WebView that had focus when a floating action mode began.
     * touchedWebView copies it at ACTION_DOWN and keeps it until UP or CANCEL, so a selection that
     * ends mid-gesture still counts. currentWebView is the view the scroll handle is bound to.
     */
    public WebView touchedWebView;
    public WebView selectedWebView;
    public WebView currentWebView;
    public ReadingScrollHandle scrollHandle;
    public View scrollAnchorView;
    /**
     * Applied to the scroll handle only when the bound WebView is scrollAnchorView.
     */
    public int trackInsetStart, trackInsetEnd;

    public TabletActionMenu tabletFooter;
    /**
     * Cached night-mode value for cachedDarkModePath. A null value means nothing is cached.
     */
    public Boolean cachedDarkMode;
    public String cachedDarkModePath;

    public ActivityResultLauncher permissionLauncher;
    public RemoteDocumentDownloadController downloadController;
    public ContentFileImportTask contentImportTask;
    public FileLoadTask fileLoadTask;

    protected Intent receivedIntent;
    protected String dbFilePath;
    protected String excelFilePath;
    protected CreateWebViewThumbnailTask createWebViewThumbnailTask;
    protected FileUpdateCallback updateListenerImpl = new FileUpdateCallback(this);

    /**
     * Two threads with a queue of 32. With both threads busy and 32 tasks waiting, the 35th
     * execute throws RejectedExecutionException, which askPermission handles as a failed load.
     * allowCoreThreadTimeOut lets even the two core threads exit after 30 idle seconds.
     */
    public static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(32), new ThreadFactoryImpl((byte) 0));
    /**
     * One thread, so tasks run in the order submitted. onPause uses it for the per-file PaperDb
     * cleanup.
     */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 1));

    static {
        workerPool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialised before super.onCreate and before any subclass code that runs after it.
        PaperDbManager.init(getApplicationContext());
        // Drop restored fragments that were saved by a different install of the app.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("android:fragments")) {
            // A stamp of 0 means it was missing or the lookup failed at save time, and the
            // fragments are always dropped. If the current lookup fails, current stays 0, differs
            // from any positive stamp, and the fragments are dropped as well. This must happen
            // before super.onCreate, which restores fragments from this bundle.
            long saved = savedInstanceState.getLong(
                    KEY_PLATFORM_FRAGMENT_INSTALL_STAMP, 0L);
            long current = 0;
            if (saved > 0) {
                try {
                    android.content.pm.PackageInfo pi = getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                    current = pi.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException | SecurityException ignored) {}
                if (saved != current) {
                    savedInstanceState.remove("android:fragments");
                }
            } else {
                savedInstanceState.remove("android:fragments");
            }
        }
        super.onCreate(savedInstanceState);
        // Restored only when the bars are hidden. Manual fullscreen takes precedence, so the two
        // flags are never both true after a restore.
        manualReadingFullscreen = savedInstanceState != null
                && !systemUiVisible
                && savedInstanceState.getBoolean(KEY_READING_FULLSCREEN, false);
        hiddenByScroll = savedInstanceState != null
                && !systemUiVisible
                && !manualReadingFullscreen
                && savedInstanceState.getBoolean(KEY_HIDDEN_BY_SCROLL, false);
        optionService.observeAutoHideViewerBarsOnScroll(this, new AutoHideObserverCallback(this, (byte) 4));
        ImportedDocumentStore.persistOfferedReadPermission(this, getIntent());
        // The Activity Result API requires registering before the activity is STARTED, hence here
        // in onCreate. The result is delivered to a DownloadStarter.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContractHolder((byte) 3), new DownloadStarter(this));
        downloadController = new RemoteDocumentDownloadController(new DownloadStarter(this), new ViewerRunnable(this, (byte) 1));
        // Restores the pending local-network permission state written by onSaveInstanceState.
        if (savedInstanceState != null)
            downloadController.restorePermissionState(savedInstanceState.getInt(KEY_LOCAL_NETWORK_PERMISSION_PENDING, 0));
        // Every viewer starts in the loading state: rotation locked, optionsReady false and ad
        // work cancelled until content reports ready.
        lockScreenRotationWhileFileLoading();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Deferred to the main handler rather than run inline.
        mainHandler.post(new ViewerRunnable(this, (byte) 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while the bars are hidden, matching the condition onCreate uses to read them
        // back.
        outState.putBoolean(KEY_READING_FULLSCREEN, manualReadingFullscreen && !systemUiVisible);
        outState.putBoolean(KEY_HIDDEN_BY_SCROLL, hiddenByScroll && !systemUiVisible);
        // Writes 0 once the controller has been closed and cleared in onDestroy.
        outState.putInt(KEY_LOCAL_NETWORK_PERMISSION_PENDING, downloadController != null ? downloadController.savePermissionState() : 0);
        if (FileTypeChecks.isNotEmpty(filePath))
            outState.putString("filePath", filePath);
        super.onSaveInstanceState(outState);
        // Runs after super.onSaveInstanceState because fragment state only exists in the bundle
        // from then on. A failed lookup stores 0, which onCreate treats as a mismatch.
        if (outState.containsKey("android:fragments")) {
            long stamp = 0L;
            try {
                android.content.pm.PackageInfo pi = getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                stamp = pi.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException | SecurityException ignored) {}
            outState.putLong(KEY_PLATFORM_FRAGMENT_INSTALL_STAMP, stamp);
        }
    }

    @Override
    public void askPermission() {
        // Re-posts itself to the main thread, so every field below is touched only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new ViewerRunnable(this, (byte) 11));
            return;
        }
        // onDestroy sets destroyed before it cancels the load task, so a call posted from a worker
        // and run late returns here.
        if (destroyed || isFinishing() || isDestroyed()) {
            return;
        }
        AccessChecker checker;
        // If the checker cannot be built, any earlier task is cancelled and the activity falls
        // back to askPermissionWithPreparedDocumentAccess(false).
        try {
            checker = new AccessChecker(this);
        } catch (RuntimeException e) {
            cancelFileLoadTask();
            askPermissionWithPreparedDocumentAccess(false);
            return;
        }
        FileLoadTask existingTask = fileLoadTask;
        // A task still running is left alone, so repeated calls during a load never start a second
        // one. A finished or cancelled task is replaced.
        if (existingTask != null && existingTask.state.isRunning()) return;
        cancelFileLoadTask();
        FileLoadTask task = new FileLoadTask(this, checker);
        fileLoadTask = task;
        try {
            // A RejectedExecutionException, thrown when the pool and its queue are full, follows
            // the same fallback as a failed checker.
            workerPool.execute(task.future);
        } catch (RejectedExecutionException e) {
            cancelFileLoadTask();
            askPermissionWithPreparedDocumentAccess(false);
        }
    }

    /**
     * Decides whether the document can be read without broad storage permission. A readable
     * app-owned extra path wins outright. A non-empty extra path that is not readable fails
     * without the URI being examined.
     */
    public final boolean canReadIntentFile(Uri dataUri, String extraPath, String intentAction) {
        if (AppOwnedDocumentAccess.canRead(this, extraPath)) {
            return true;
        }
        if (!(extraPath == null || extraPath.isEmpty())) {
            return false;
        }
        // Only VIEW and SEND intents may supply a URI.
        if (!(Intent.ACTION_VIEW.equals(intentAction)
                || Intent.ACTION_SEND.equals(intentAction))) {
            return false;
        }
        if (dataUri == null) {
            return false;
        }
        // For content URIs the answer is whether this process holds a read grant. A
        // SecurityException from the check counts as no grant.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(dataUri.getScheme())) {
            try {
                return checkUriPermission(dataUri, android.os.Process.myPid(),
                        android.os.Process.myUid(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION) ==
                        PackageManager.PERMISSION_GRANTED;
            } catch (SecurityException ignored) {
                return false;
            }
        }
        if (!ContentResolver.SCHEME_FILE.equalsIgnoreCase(dataUri.getScheme())) {
            return false;
        }
        String authority = dataUri.getAuthority();
        if (authority != null && !authority.isEmpty()
                && !"localhost".equalsIgnoreCase(authority)) {
            return false;
        }
        if (dataUri.getEncodedQuery() != null
                || dataUri.getEncodedFragment() != null) {
            return false;
        }
        return AppOwnedDocumentAccess.canRead(this, dataUri.getPath());
    }

    @Override
    public boolean canOpenWithoutBroadStoragePermission() {
        // getIntent may be null. The current filePath acts as the extra path.
        Intent intent = getIntent();
        String intentAction = intent == null ? null : intent.getAction();
        return canReadIntentFile(ContentPathFinder.getIntentFileUri(intent), filePath, intentAction);
    }

    /**
     * Clears the field first, so later calls neither see the task as running nor cancel it twice.
     * It then flags and interrupts the future, removes it from the queue if it has not started,
     * and removes its posted result runnable so a late result is never delivered.
     */
    public final void cancelFileLoadTask() {
        FileLoadTask task = fileLoadTask;
        fileLoadTask = null;
        if (task != null) {
            task.cancelled = true;
            task.future.cancel(true);
            workerPool.remove(task.future);
            task.activity.mainHandler.removeCallbacks(task.resultRunnable);
        }
    }

    @Override
    public void finish() {
        // Stops the background load before the activity finishes.
        cancelFileLoadTask();
        super.finish();
    }

    public final boolean isScreenRotationLockedForFileLoading() {
        return rotationLocked;
    }

    /**
     * Resets readiness for a new load, even when rotation is already locked. The dark-mode cache
     * is re-read, the footer and display options refresh in the not-ready state, and ad work is
     * cancelled. Only the first call while unlocked records savedOrientation, so repeated calls
     * keep the orientation from before the load.
     */
    public final void lockScreenRotationWhileFileLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ViewerRunnable(this, (byte) 10));
            return;
        }
        // The cache is dropped only when the previous content had been ready, so a reload re-reads
        // the night mode for the current path.
        if (optionsReady) {
            cachedDarkMode = null;
        }
        cacheDarkModeForFile();
        optionsReady = false;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        // This also removes the pending ad check from mainHandler.
        cancelAdRequest();
        if (rotationLocked || isFinishing() || isDestroyed()) {
            return;
        }
        savedOrientation = getRequestedOrientation();
        rotationLocked = true;
        Checks.lockOrientation(this);
    }

    /**
     * The lock state is cleared before the finishing check, so the flag stays consistent even when
     * the activity is going away. Afterwards a per-file orientation lock beats the saved
     * orientation. For example, with savedOrientation UNSPECIFIED and the lock enabled for this
     * file, the screen stays locked.
     */
    public final void unlockScreenRotationAfterFileLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ViewerRunnable(this, (byte) 5));
            return;
        }
        if (!rotationLocked) {
            return;
        }
        int previousOrientation = savedOrientation;
        rotationLocked = false;
        savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            RememberService rs = rememberService;
            if (rs != null && rs.isLockOrientation(filePath)) {
                Checks.lockOrientation(this);
            } else {
                setRequestedOrientation(previousOrientation);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The base viewer never reports following the app theme.
     */
    @Override
    public boolean isReadingThemeFollowingApp() {
        return false;
    }

    @Override
    public boolean isReadingNightMode() {
        RememberService rs = rememberService;
        return rs != null && rs.isDarkMode(filePath);
    }

    /**
     * Following the app clears the per-file override. Otherwise the current effective value is
     * pinned as an explicit override. When the effective mode is unchanged, only the cache is
     * updated. Otherwise the theme is applied, and if that throws, the override is cleared when
     * following the app and the exception is rethrown.
     */
    @Override
    public void setReadingThemeFollowingApp(boolean followApp) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ThemeUpdateRunnable(this, followApp, (byte) 0));
            return;
        }
        RememberService rs = rememberService;
        String path = filePath;
        if (rs == null || path == null || path.trim().isEmpty()
                || isFinishing() || isDestroyed()) {
            return;
        }
        boolean previous = rs.isDarkMode(path);
        if (followApp) {
            rs.clearDarkModeOverride(path);
        } else {
            rs.setDarkMode(path, previous);
        }
        boolean next = rs.isDarkMode(path);
        if (previous == next) {
            cachedDarkModePath = path;
            cachedDarkMode = next;
            return;
        }
        try {
            applyReadingThemeNightMode(next);
            cachedDarkModePath = path;
            cachedDarkMode = next;
        } catch (Throwable t) {
            if (followApp) {
                rs.clearDarkModeOverride(path);
            }
            throw t;
        }
        if (previous != next && followApp) {
            rs.clearDarkModeOverride(path);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The copy is taken at ACTION_DOWN. The finally block clears it on UP or CANCEL even if
        // dispatch throws.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedWebView = selectedWebView;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                touchedWebView = null;
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Only floating modes, the text-selection toolbar, started while a WebView has focus are
        // tracked.
        if (mode.getType() == ActionMode.TYPE_FLOATING) {
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof WebView) {
                actionMode = mode;
                selectedWebView = (WebView) currentFocus;
                isTextSelected = true;
            }
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Ignores the end of a different mode than the one tracked. With nothing tracked, the
        // selection fields are still cleared.
        if (actionMode != null && actionMode != mode) {
            return;
        }
        actionMode = null;
        selectedWebView = null;
        isTextSelected = false;
    }

    /**
     * Routes night mode to whichever reading host interface the subclass implements. Markdown is
     * checked first.
     */
    public void applyReadingThemeNightMode(boolean nightMode) {
        if (this instanceof MarkdownReadingDialogFragment.Host) {
            ((MarkdownReadingDialogFragment.Host) this).onMarkdownNightModeChanged(nightMode);
        } else if (this instanceof ComicReadingDialogFragment.Host) {
            ((ComicReadingDialogFragment.Host) this).onComicNightModeChanged(nightMode);
        }
    }

    /**
     * Hooks that subclasses override. They do nothing here.
     */
    public void applyReadingScrollbarVisibility(boolean visible) {
    }

    public void applyReadingPageNumberVisibility(boolean visible) {
    }

    public final GestureDetector webReadingGestures(WebView webView,
                                               GestureDetector.SimpleOnGestureListener listener) {
        // The detector is built with the WebView's own context.
        return new WebReadingGestureDetector(this, webView.getContext(),
                listener, webView);
    }

    /**
     * True only for ACTION_DOWN, and only while this WebView had a selection when the gesture
     * started or has one now.
     */
    public final boolean webSelectionAtGestureStart(WebView webView, MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (selectedWebView == webView || touchedWebView == webView);
    }

    /**
     * The handle is rebuilt only when the WebView changes. The old handle is disposed, the native
     * scrollbars are turned off so only the handle shows, and the insets are applied only to the
     * anchor view. Every call then re-applies night mode, and the handle is enabled only when
     * started, resumed, ready and not rotation-locked.
     */
    public final void applyWebReadingScrollbar(WebView webView, boolean started) {
        if (currentWebView != webView) {
            if (scrollHandle != null) scrollHandle.dispose();
            scrollHandle = null;
            currentWebView = webView;
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            scrollHandle = new ReadingScrollHandle(webView, new ScrollProgressListener(this, webView, (byte) 2));
            scrollHandle.bindWebView(webView, true);
            if (scrollAnchorView == webView) {
                scrollHandle.setTrackInsets(trackInsetStart, trackInsetEnd);
            }
        }
        setWebReadingScrollbarNightMode(rememberService.isDarkMode(filePath));
        scrollHandle.setEnabled(started && resumed && optionsReady
                && isReadingDisplayOptionsReady() && !rotationLocked);
    }

    public final void setWebReadingScrollbarNightMode(boolean nightMode) {
        if (scrollHandle != null) {
            scrollHandle.setNightMode(nightMode);
        }
    }

    public void setWebViewFocusHandler(WebView mWebView) {
        if (mWebView == null) return;

        // A null view is ignored. Otherwise a focus listener bound to this activity is installed.
        mWebView.setOnFocusChangeListener(new WebViewFocusListener(this));
    }

    public final boolean isScrollbarDragging() {
        return scrollHandle != null && scrollHandle.isDragging();
    }

    /**
     * Checks the cases in order. A shared CONSUMED state becomes local CONSUMED and shows the
     * pending error. A ready shared ad becomes READY and is shown if a dialog is waiting and the
     * activity is resumed. A load this viewer already started returns quietly. Without WebView
     * support or a need for ads, the state becomes FAILED with the error. Otherwise a new load
     * starts.
     */
    public final void requestViewerInterstitialAd() {
        if (!isViewerActive()) return;
        AdmobHelper.InterstitialAdState sharedState = AdmobHelper.getInterstitialAdState();
        if (sharedState == AdmobHelper.InterstitialAdState.CONSUMED) {
            adState = ViewerAdState.CONSUMED;
            showPendingDialogError();
            return;
        }
        if (sharedState == AdmobHelper.InterstitialAdState.READY
                && AdmobHelper.isInterstitialAdReady()) {
            adState = ViewerAdState.READY;
            if (pendingInterstitial && resumed) {
                showInterstitialForDialog(pendingDialog);
            }
            return;
        }
        if (sharedState == AdmobHelper.InterstitialAdState.LOADING
                && adState == ViewerAdState.LOADING
                && adRequest != null) {
            return;
        }
        if (!OfficeApp.isSupportWebView || !optionService.needToShowAd()) {
            adState = ViewerAdState.FAILED;
            showPendingDialogError();
            return;
        }
        adState = ViewerAdState.LOADING;
        // Example: with the counter at 3, this request captures id 4. A later cancelAdRequest
        // moves the counter to 5, so id 4 is then stale.
        final int requestId = ++adRequestCounter;
        adRequest = AdmobHelper.loadInterstitialAd(this, this::isViewerActive,
                new AdLoadCallback(this, requestId, (byte) 0));
    }

    /**
     * Marks content ready. The cache is filled before optionsReady is set, and scheduleAdCheck
     * comes last because it posts only when optionsReady is true and rotation is unlocked.
     */
    public final void onViewerContentReady() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ViewerRunnable(this, (byte) 2));
            return;
        }
        cacheDarkModeForFile();
        optionsReady = true;
        mainHandler.post(new ViewerRunnable(this, (byte) 0));
        refreshReadingDisplayOptions();
        refreshTabletFooterAction();
        scheduleAdCheck();
    }

    /**
     * Reads the night mode only when nothing is cached for this exact path, so a changed filePath
     * causes a fresh read. A missing service or empty path leaves the cache alone.
     */
    public final void cacheDarkModeForFile() {
        RememberService rs = rememberService;
        if (rs == null || !FileTypeChecks.isNotEmpty(filePath)
                || cachedDarkMode != null && Objects.equals(cachedDarkModePath, filePath)) {
            return;
        }
        boolean night = rs.isDarkMode(filePath);
        cachedDarkModePath = filePath;
        cachedDarkMode = night;
    }

    /**
     * Re-reads night mode into the cache only while the viewer is fully active and fragment state
     * is not saved. It then refreshes the dialogs either way, and that method has its own guards.
     */
    public final void refreshReadingThemeFromApp() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ViewerRunnable(this, (byte) 0));
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        RememberService rs = rememberService;
        if (rs != null && FileTypeChecks.isNotEmpty(filePath)
                && isViewerActive()
                && isReadingDisplayOptionsReady()
                && !getSupportFragmentManager().isStateSaved()) {
            boolean night = rs.isDarkMode(filePath);
            cachedDarkModePath = filePath;
            cachedDarkMode = night;
        }
        refreshReadingThemeSettings();
    }

    /**
     * Nothing is done once state is saved or the activity is ending. Fragments that are not added,
     * or that are being removed, are skipped.
     */
    public final void refreshReadingThemeSettings() {
        if (isFinishing() || isDestroyed()
                || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!fragment.isAdded() || fragment.isRemoving()) {
                continue;
            }
            if (fragment instanceof MarkdownReadingDialogFragment) {
                ((MarkdownReadingDialogFragment) fragment).updateHostState();
            } else if (fragment instanceof ComicReadingDialogFragment) {
                ((ComicReadingDialogFragment) fragment).updateHostState();
            } else if (fragment instanceof DismissibleDialogFragment) {
                ((DismissibleDialogFragment) fragment).refreshTheme();
            }
        }
    }

    /**
     * Requires the resumed flag and also a lifecycle state of at least RESUMED.
     */
    public final boolean isViewerActive() {
        return optionsReady && !rotationLocked
                && resumed
                && !isFinishing() && !isDestroyed()
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * At most one check is pending. It is always removed first and re-posted 1000 ms later only
     * when every condition holds.
     */
    public final void scheduleAdCheck() {
        mainHandler.removeCallbacks(adCheckRunnable);
        if (optionsReady && !rotationLocked
                && resumed && !isFinishing() && !isDestroyed()) {
            mainHandler.postDelayed(adCheckRunnable, 1000);
        }
    }

    /**
     * Removes only adCheckRunnable from mainHandler. The counter
     * bump marks any in-flight request as superseded. Only LOADING falls back to IDLE, while
     * READY, FAILED and CONSUMED are kept.
     */
    public final void cancelAdRequest() {
        mainHandler.removeCallbacks(adCheckRunnable);
        adRequestCounter++;
        if (adRequest != null) {
            adRequest.cancel();
            adRequest = null;
        }
        if (adState == ViewerAdState.LOADING) adState = ViewerAdState.IDLE;
    }

    @Override
    public final void initAdmob() {
        scheduleAdCheck();
    }

    /**
     * Proceeds only for the current showing dialog, a READY state, a resumed lifecycle and a
     * loaded ad. The state becomes CONSUMED and the pending fields are cleared before showing, so
     * repeat calls return early. The dialog is dismissed before the ad appears. A false result or
     * an exception sets FAILED and shows a toast.
     */
    public final void showInterstitialForDialog(FeatureUnlockDialog dialog) {
        if (!isDialogShowing(dialog)) return;
        if (!resumed || adState != ViewerAdState.READY
                || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || !AdmobHelper.isInterstitialAdReady()) {
            return;
        }
        pendingInterstitial = false;
        pendingDialog = null;
        adState = ViewerAdState.CONSUMED;
        logEvent("APP_AD_OPEN");
        try {
            dialog.dismiss();
            if (!AdmobHelper.showInterstitialAd(this)) {
                adState = ViewerAdState.FAILED;
                ToastUtils.showToast(mContext, getString(R.string.msg_ad_not_load), false);
            } else {
                // Posted on a new Handler rather than mainHandler, so a later cancelAdRequest does
                // not remove it.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new ViewerRunnable(this, (byte) 9), 500);
            }
        } catch (RuntimeException e) {
            adState = ViewerAdState.FAILED;
            ErrorLogger.log(e);
            ToastUtils.showToast(mContext, getString(R.string.msg_ad_not_load), false);
        }
    }

    /**
     * Identity with interstitialDialog is required, so any other dialog counts as not showing.
     */
    public final boolean isDialogShowing(FeatureUnlockDialog dialog) {
        return dialog != null
                && dialog == interstitialDialog
                && dialog.isShowing()
                && !isFinishing() && !isDestroyed();
    }

    /**
     * Does nothing while a dialog is already showing. The one-element array lets the callbacks,
     * created before the dialog exists, reach it after show returns. A null cloudExt opens the
     * convert dialog, and any non-null value, even "", opens the cloud dialog.
     */
    public final void showFeatureUnlockDialog(String cloudExt) {
        if (isDialogShowing(interstitialDialog)) return;
        final FeatureUnlockDialog[] d = new FeatureUnlockDialog[1];
        FeatureUnlockCallback rewarded = new FeatureUnlockCallback(this, d,
                (byte) 0);
        FeatureUnlockCallback cancelled = new FeatureUnlockCallback(this, d,
                (byte) 1);
        d[0] = cloudExt == null
                ? FeatureUnlockDialog.show(this,
                getString(R.string.lbl_convert), rewarded, cancelled)
                : FeatureUnlockDialog.showCloud(this, cloudExt,
                rewarded, cancelled);
        interstitialDialog = d[0];
    }

    /**
     * Clears the pending fields before showing the error, so the error fires at most once per
     * pending request.
     */
    public final void showPendingDialogError() {
        if (!pendingInterstitial) return;
        pendingInterstitial = false;
        FeatureUnlockDialog dialog = pendingDialog;
        pendingDialog = null;
        if (isDialogShowing(dialog)) {
            dialog.showError();
        }
    }

    /**
     * Keeps the three option bits. For example, 13 & 7 is 5, which means page number and
     * scrollbar.
     */
    public final void registerReadingDisplayOptions(int availableOptions) {
        readingOptions = availableOptions & 7;
        refreshReadingDisplayOptions();
    }

    @Override
    public final int getReadingDisplayOptions() {
        return readingOptions;
    }

    public boolean isReadingDisplayOptionsReady() {
        return optionsReady;
    }

    @Override
    public final void onReadingDisplayOptionChanged(int option, boolean enabled) {
        // Every bit of option must be registered. For example, with readingOptions 5, option 2
        // gives 5 & 2 = 0, which is not 2, so the call is rejected. A combined value such as 3 can
        // pass this test but reaches the final else and changes nothing.
        if ((readingOptions & option) != option
                || !canUseReadingDisplayOptions()) {
            return;
        }
        RememberService rs = rememberService;
        if (option == 1) {
            rs.setShowPageNumber(filePath, enabled);
        } else if (option == 2) {
            rs.setLockOrientation(filePath, enabled);
            // An orientation-lock change takes effect immediately.
            restoreReadingOrientationPolicy();
        } else if (option == 4) {
            rs.setShowScrollbar(filePath, enabled);
        } else {
            return;
        }
        refreshReadingDisplayOptions();
    }

    /**
     * Without the service or a path, page number and scrollbar default to on and orientation lock
     * to off. Unknown options report false.
     */
    @Override
    public final boolean isReadingDisplayOptionEnabled(int option) {
        RememberService rs = rememberService;
        if (rs == null || FileTypeChecks.isEmpty(filePath)) {
            return option != 2;
        }
        if (option == 1) {
            return rs.isShowPageNumber(filePath);
        }
        if (option == 2) {
            return rs.isLockOrientation(filePath);
        }
        if (option == 4) {
            return rs.isShowScrollbar(filePath);
        }
        return false;
    }

    /**
     * A load-time lock wins. Next comes the per-file lock, but only when option 2 is registered.
     * Otherwise rotation is unlocked.
     */
    public final void restoreReadingOrientationPolicy() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (rotationLocked) {
            Checks.lockOrientation(this);
        } else if ((readingOptions & 2) != 0
                && FileTypeChecks.isNotEmpty(filePath)
                && rememberService.isLockOrientation(filePath)) {
            Checks.lockOrientation(this);
        } else {
            Checks.unlockOrientation(this);
        }
    }

    /**
     * Skipped when no options are registered. The subclass hooks run only with a path, while open
     * markdown dialogs are always refreshed so their controls match.
     */
    public final void refreshReadingDisplayOptions() {
        if (readingOptions == 0 || isFinishing() || isDestroyed()) {
            return;
        }
        if (FileTypeChecks.isNotEmpty(filePath)) {
            if ((readingOptions & 4) != 0) {
                applyReadingScrollbarVisibility(
                        isReadingDisplayOptionEnabled(4));
            }
            if ((readingOptions & 1) != 0) {
                applyReadingPageNumberVisibility(
                        isReadingDisplayOptionEnabled(1));
            }
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MarkdownReadingDialogFragment) {
                ((MarkdownReadingDialogFragment) fragment).updateHostState();
            }
        }
    }

    /**
     * The full gate for changing display options: options registered, content ready, no load-time
     * lock, a path, a resumed lifecycle and unsaved state.
     */
    @Override
    public final boolean canUseReadingDisplayOptions() {
        return readingOptions != 0
                && optionsReady
                && isReadingDisplayOptionsReady()
                && !rotationLocked
                && FileTypeChecks.isNotEmpty(filePath)
                && !isFinishing() && !isDestroyed()
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Closes any previous controller before replacing it, so only one footer is bound to a host at
     * a time.
     */
    public final void registerTabletFooterAction(ReaderFooterLayout host,
                                                    int themeColor, Consumer<List<MenuItem>> creator,
                                                    BooleanSupplier ready,
                                                    IntConsumer listener) {
        if (tabletFooter != null) tabletFooter.close();
        tabletFooter = new TabletActionMenu(this, host, themeColor,
                creator, ready, listener);
        tabletFooter.refreshCallback = new ViewerActionRunnable(this, (byte) 4);
    }

    /**
     * Re-posts to the main thread. The refresh is skipped once the activity is ending.
     */
    public final void refreshTabletFooterAction() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ViewerRunnable(this, (byte) 8));
            return;
        }
        if (tabletFooter != null && !isFinishing() && !isDestroyed()) {
            tabletFooter.updateQuickAction();
        }
    }

    public final void hidePromotedTabletAction(
            List<MenuItem> collapsedItems) {
        if (tabletFooter != null) {
            tabletFooter.updateMenuItems(collapsedItems);
        }
    }

    /**
     * The title is the last path segment. For example, "/docs/report.docx" shows as "report.docx".
     */
    public void setActionBar(Toolbar toolbar, int titleColorResource) {
        super.setSupportActionBar(toolbar);
        super.setToolbarTitleEvent(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(titleColorResource);

            if (FileTypeChecks.isNotEmpty(filePath)) {
                ActionBarHelper.setTitle(ab,
                        new File(filePath).getName());
            }
        }
    }

    public void refreshScreenAlwaysOnButton(ImageView btn) {
        // A new OptionService is built on each call, so the icon reflects the stored value at call
        // time.
        OptionService os = new OptionService(mContext);
        if (os.isScreenAlwaysOn(filePath)) {
            btn.setImageResource(R.drawable.ic_screen_always_on_on_24dp);
        } else {
            btn.setImageResource(R.drawable.ic_screen_always_on_24dp);
        }
    }

    public void refreshStarButton(ImageView starButton) {
        FavoritesService fs = new FavoritesService();
        if (fs.isFavoriteFile(filePath)) {
            starButton.setImageResource(R.drawable.ic_star_remove_24dp);
        } else {
            starButton.setImageResource(R.drawable.ic_star_plus_24dp);
        }
    }

    /**
     * Saved state wins over the intent. Reading the extra can throw a RuntimeException when the
     * extras cannot be unparcelled. That failure is logged and reported, where a reporter that is
     * not ready is ignored, and all extras are dropped so later reads do not hit the same bundle.
     * filePath is then left null.
     */
    public void setFilePath(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            try {
                filePath = intent.getStringExtra("filePath");
            } catch (RuntimeException e) {
                ErrorRecord record = ExceptionRecordFactory.create(
                            1, e);
                ErrorLogger.log(record);
                try {
                    CrashReporter.getInstance().recordException(record);
                } catch (IllegalStateException ignored) {
                }
                try {
                    intent.replaceExtras((android.os.Bundle) null);
                } catch (Exception replaceError) {
                    ErrorLogger.log(ExceptionRecordFactory.create(
                            2, replaceError));
                }
                filePath = null;
            }
        }
    }

    /**
     * Each setter ignores a null button or an empty path. The listener captures the path
     * parameter, not the field.
     */
    public void setAddToStarButton(ImageView starButton, String filePath) {
        if (starButton == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        starButton.setOnClickListener(new ActionClickListener(this, filePath, starButton, (byte) 1));
    }

    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setScreenAlwaysOnButton(ImageView shortcutButton, String filePath) {
        if (shortcutButton == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        shortcutButton.setOnClickListener(new ActionClickListener(this, filePath, shortcutButton, (byte) 0));
    }

    public void setShortcutButton(ImageView shortcutButton, String filePath) {
        if (shortcutButton == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        shortcutButton.setOnClickListener(new ExportClickListener(this, filePath, (byte) 0));
    }

    public void setShareButton(ImageView shareButton, String filePath) {
        if (shareButton == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        shareButton.setOnClickListener(new ExportClickListener(this, filePath, (byte) 1));
    }

    public void setSaveToDriveButton(ImageView driveButton, String filePath) {
        if (driveButton == null || FileTypeChecks.isEmpty(filePath)) {
            return;
        }
        driveButton.setOnClickListener(new ExportClickListener(this, filePath, (byte) 2));
    }

    public void showConvertFeatureNeedDialog() {
        showFeatureUnlockDialog(null);
    }

    public void showCloudFeatureNeedDialog(String prefix) {
        // A null prefix becomes "", so the cloud variant is still chosen.
        showFeatureUnlockDialog(prefix == null ? "" : prefix);
    }

    public final void resolveContentFileAsync(Uri contentUri,
            String fileName, Runnable continuation) {
        // Any earlier import is cancelled even when this call then returns early. Showing the
        // loading view also locks rotation, and the new task is cancelled on destroy.
        if (contentImportTask != null) contentImportTask.cancel();
        if (isFinishing() || isDestroyed()) return;
        showLoadingView(true);
        contentImportTask = ContentFileImportTask.start(this, contentUri, fileName, new ViewerResultConsumer(
                this, continuation, (byte) 0)).cancelOnDestroy(this);
    }

    public final void downloadRemoteDocument(Uri sourceUri,
                                        GetLinkFileNOpenTask.OnCompleteListener onComplete) {
        // Returns early when ending, since the controller is closed and nulled in onDestroy.
        if (isFinishing() || isDestroyed()) return;
        showLoadingView(true);
        downloadController.start(sourceUri, new ScrollProgressListener(this, onComplete, (byte) 1));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, a load-time lock is re-applied first. Otherwise the per-file lock is
        // re-applied when option 2 is registered. Losing focus changes nothing.
        if (hasFocus) {
            refreshTabletFooterAction();
            if (rotationLocked && !isFinishing() && !isDestroyed()) {
                Checks.lockOrientation(this);
                return;
            }
        }
        if (!hasFocus || (readingOptions
                & 2) == 0
                || isFinishing() || isDestroyed()
                || !FileTypeChecks.isNotEmpty(filePath)
                || !rememberService.isLockOrientation(filePath)) {
            return;
        }
        Checks.lockOrientation(this);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Three runnables posted in this order.
        mainHandler.post(new ViewerRunnable(this, (byte) 0));
        mainHandler.post(new ViewerRunnable(this, (byte) 6));
        mainHandler.post(new ViewerRunnable(this, (byte) 8));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        scheduleAdCheck();
        // A dialog waiting for an interstitial is looked at again after resume through a posted
        // runnable.
        if (pendingInterstitial) {
            mainHandler.post(new ViewerRunnable(this, (byte) 3));
        }
    }

    @Override
    public void onPause() {
        // resumed is cleared first, so checks during the rest of onPause see the activity as
        // paused.
        resumed = false;

        if (filePath != null && (FileTypeDetector.isSupported(filePath)
                || FileTypeDetector.matchesExtension(filePath, FileTypeDetector.extensions))) {
            Context appCtx = getApplicationContext();
            // The task gets only the application context and the path, so it holds no reference to
            // this activity.
            ioExecutor.execute(new PaperDbCleanupRunnable(appCtx, filePath, (byte) 0));
        }
        if (scrollHandle != null) scrollHandle.setEnabled(false);
        cancelAdRequest();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the load task is cancelled, so delayed askPermission calls
        // return. Every owned helper is then closed and its field nulled.
        chromeVisibilityListener = null;
        actionMode = null;
        touchedWebView = null;
        selectedWebView = null;
        destroyed = true;
        cancelFileLoadTask();
        if (scrollHandle != null) scrollHandle.dispose();
        scrollHandle = null;
        currentWebView = null;
        scrollAnchorView = null;
        if (tabletFooter != null) {
            tabletFooter.close();
            tabletFooter = null;
        }
        if (downloadController != null) {
            downloadController.close();
            downloadController = null;
        }
        if (contentImportTask != null) {
            contentImportTask.cancel();
            contentImportTask = null;
        }
        cancelAdRequest();
        mainHandler.removeCallbacksAndMessages(null);
        resumed = false;
        pendingInterstitial = false;
        pendingDialog = null;
        if (interstitialDialog != null) {
            interstitialDialog.dismiss();
            interstitialDialog = null;
        }
        // Find the hosting activity by unwrapping the context chain.
        Activity activity = null;
        // This object is itself an Activity, so the first check matches and activity is this.
        Context context = this;
        while (true) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            // Posted on ToastUtils.mainHandler, which is not cleared by the cancelAdRequest above.
            ToastUtils.mainHandler.post(new ActivityFinishRunnable(activity, (byte) 3));
        }

        super.onDestroy();
    }

    @Override
    public void showLoadingView(boolean show) {
        // Hiding also runs onViewerContentReady, while showing does not.
        showLoadingView(show, !show);
    }

    /**
     * When showing, the scroll handle is disabled and rotation locked before the base view
     * appears. When hiding, the base view hides first, then rotation unlocks, and only then does
     * onViewerContentReady run, so its ad scheduling sees rotationLocked false.
     */
    public final void showLoadingView(boolean show, boolean refreshOptionsOnComplete) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new LoadingViewRunnable(this, show, refreshOptionsOnComplete, (byte) 0));
            return;
        }
        if (show) {
            if (scrollHandle != null) scrollHandle.setEnabled(false);
            lockScreenRotationWhileFileLoading();
        }
        super.showLoadingView(show);
        if (!show) {
            unlockScreenRotationAfterFileLoading();
            if (refreshOptionsOnComplete) onViewerContentReady();
        }
    }

    /**
     * A user toggle sets manual fullscreen to the hidden state and clears the scroll flag. It is
     * ignored during a programmatic change.
     */
    public final void recordReadingChromeManualVisibility(boolean visible) {
        if (systemUiChanging) return;
        manualReadingFullscreen = !visible;
        hiddenByScroll = false;
    }

    public final void setChromeVisibilityListener(Consumer listener) {
        chromeVisibilityListener = listener;
        // With auto chrome off, bars that scrolling had hidden, and not the user, are shown as
        // soon as a listener registers.
        if (!autoChromeEnabled && hiddenByScroll
                && !manualReadingFullscreen && listener != null) {
            hiddenByScroll = false;
            listener.accept(Boolean.TRUE);
        }
    }

    /** The action that shows or hides the system UI when the page is tapped (the cloud viewers'). */
    public Consumer<Object> systemUiAction;

    public final void registerActionConsumer(Consumer<Object> action) {
        systemUiAction = action;
    }

    /** A tap on the page flips the system UI through the registered action. */
    public final View.OnTouchListener tapToggleListener() {
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (systemUiAction != null) systemUiAction.accept(!systemUiVisible);
                return false;
            }
        });
        return (v, event) -> {
            detector.onTouchEvent(event);
            return false;
        };
    }

    public final void notifyChromeVisibility(boolean visible) {
        // hiddenByScroll tracks only automatic hides and stays untouched when auto changes are
        // blocked.
        if (chromeVisibilityListener != null && canAutoChangeReadingChrome()) {
            hiddenByScroll = !visible;
            chromeVisibilityListener.accept(visible);
        }
    }

    public final boolean canAutoChangeReadingChrome() {
        return autoChromeEnabled && !manualReadingFullscreen;
    }

    @Override
    public void showSystemUI() {
        // The base implementation runs first. A user-visible show resets both flags unless it came
        // from changeUiSystemUi.
        super.showSystemUI();
        if (systemUiChanging) return;
        manualReadingFullscreen = false;
        hiddenByScroll = false;
    }

    public void changeUiSystemUi(View mToolbarFrameLayout) {
        // Acts only while the bars are hidden. The previous flag is restored in finally, so nested
        // calls or an exception leave it consistent.
        if (!systemUiVisible) {
            boolean previous = systemUiChanging;
            systemUiChanging = true;
            try {
                systemUiVisible = true;
                toggleSystemUI(mToolbarFrameLayout);
            } finally {
                systemUiChanging = previous;
            }
        }
    }

    public void enableBottomButton(ImageView button, int resourceId) {
        button.setEnabled(true);
        button.setImageResource(resourceId);
    }

    public void disableBottomButton(ImageView button, int resourceId) {
        button.setEnabled(false);
        button.setImageResource(resourceId);
    }

    public final void notifyFileDeleted(String path) {
        // The deletion is recorded in the remember service when present, then sent to the shared
        // dispatcher.
        if (rememberService != null) {
            rememberService.markDocumentDeleted(path);
        }
        FileEventDispatcher.getInstance()
                .notifyFileDeleted(path);
    }

    public final void notifyFileRenamed(String oldPath, String newPath) {
        FileEventDispatcher.getInstance()
                .notifyFileRenamed(oldPath, newPath);
    }
}
