/*
 * Shows a MathML document inside a WebView by loading a bundled viewer page and driving it with
 * small JavaScript calls. onCreate sets up the binding, search, WebView settings and reading
 * chrome, then asks for permission. onPermissionAccepted finds the file from saved state, an
 * intent extra, a remote download or a content URI, and loadDocumentFile hands it to
 * loadMathmlDocument through the companion resources. documentLoaded, loadedUrl and
 * readingOptionsReady are shared state: they gate every later script call, reading option and
 * convert or print action. onDestroy clears that state before it destroys the WebView.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.telrario.common.views.NestedScrollMathmlWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewMathmlBinding;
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
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DocumentCompanionResources;
import net.telrario.officereader.utils.HtmlReadingStyle;

import unnamed.TimeoutRunnable;
import unnamed.DispatchConsumer;
import unnamed.ToastUtils;
import unnamed.DialogHandle;
import unnamed.DispatchingIntConsumer;
import unnamed.FeatureFlags;
import unnamed.ViewerActionRunnable;
import unnamed.BottomButtonClickListener;
import unnamed.ErrorFactory;
import unnamed.ViewerResultConsumer;
import unnamed.ItemBinder;
import unnamed.ThumbnailJsBridge;
import unnamed.SearchQueryListener;
import unnamed.SearchQueryTextListener;
import unnamed.StringUtils2;
import unnamed.AppUtils;
import unnamed.FindResultListener;
import unnamed.DensityUtils;
import unnamed.WebViewHelper;
import unnamed.PageLoadWebClient;
import unnamed.ScriptCallback;
import unnamed.DelayedRunnable;
import unnamed.DarkModeHelper;
import unnamed.CancelSignal3;

public class ViewMathmlActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host{


    /**
     * Null until onCreate assigns it, so methods that callbacks can reach check it before they
     * touch any view.
     */
    public ActivityViewMathmlBinding binding;

    public static final int DEFAULT_FLAG = 0;


    /**
     * Kept so that showConvertDialog will not open a second dialog while this one is showing, and
     * so that onDestroy can dismiss it.
     */
    public DialogHandle convertDialog;
    /**
     * Gets every touch from dispatchTouchEvent and handles toggleSystemUI. It is disposed in
     * onDestroy.
     */
    public StableReadingChrome readingChrome;
    public MarkdownReadingPreferences readingPreferences;

    public WebViewThumbnailScheduler thumbnailScheduler;
    public DocumentCompanionResources companionResources;
    /**
     * Pending posts on this handler are dropped when each new load starts and again on destroy, so
     * work queued for an earlier page never runs against a replaced one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to null each time a document loads.
     */
    public String documentKey;
    /**
     * Normalized viewer URL of the current page. It is cleared at each load and on destroy, and
     * isDocumentLoaded needs the requested URL to equal it.
     */
    public String loadedUrl;
    /**
     * True from the start of loadMathmlDocument until the asset load fails or the activity is
     * destroyed.
     */
    public boolean documentLoaded;
    /**
     * Gates the convert and print buttons and the reading display options. In this class it is
     * written by setConvertPrintEnabled and by onDestroy.
     */
    public boolean readingOptionsReady;
    public Menu optionsMenu;

    /**
     * Top and bottom spacing sent to the viewer page by applyChromeSpacing.
     */
    public int chromeSpacingTop;
    public int chromeSpacingBottom;

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    public static String normalizeViewerUrl(String url) {
        try {
            Uri parsed = url == null ? null : Uri.parse(url);
            if (parsed == null || !"https".equals(parsed.getScheme())
                    || !"/assets/mathml_viewer/index.html".equals(parsed.getPath())) {
                return null;
            }
            // Dropping the fragment makes two URLs that differ only in their #anchor compare equal
            // in isDocumentLoaded.
            return parsed.buildUpon().fragment(null).build().toString();
        } catch (RuntimeException exception) {
            return null;
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewMathmlActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this restores a file path, onPermissionAccepted loads it directly and skips intent
        // resolution.
        super.setFilePath(savedInstanceState);
        readingPreferences = MarkdownReadingPreferences.forMathml(this);

        binding = ViewBindingFactory.getActivityViewMathmlBinding(this);

        companionResources =
                new DocumentCompanionResources(this, binding.getRoot(), binding.bottomButtons.buttonsContainer);
        // Convert and print stay disabled and dimmed until the document reports it is ready. The
        // binding already exists at this point, so the buttons are updated too.
        setConvertPrintEnabled(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 7));

        binding.appbar.searchview.setOnQueryTextListener(new SearchQueryTextListener((byte) 16, this));
        binding.appbar.searchview.setOnSearchViewListener(new MathmlSearchListener(this));

        super.setWebViewFocusHandler(binding.webView);

        WebViewHelper.configureWebView(binding.webView, null);
        WebViewHelper.applyForceDark(mContext, binding.webView);
        WebSettings webSettings = binding.webView.getSettings();
        // Removes the "; wv" token so the user agent string no longer carries the WebView marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString().replace("; wv", ""));
        // Uses the saved font size from the start, so the first render already matches the reading
        // preferences.
        webSettings.setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        // Makes the bridge visible to page scripts as window.AndroidThumbnail. onDestroy removes
        // it before the WebView is destroyed.
        binding.webView.addJavascriptInterface(new ThumbnailJsBridge(this), "AndroidThumbnail");
        setupWebViewCallbacks();
        binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 4));


        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 11));

        // The chrome needs the root, the WebView and both bars so it can show or hide the app bar
        // and bottom buttons around the content.
        readingChrome = new StableReadingChrome(
                this,
                binding.getRoot(),
                binding.webView,
                binding.appbar.getRoot(),
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 8));
        readingChrome.setContentSpacingListener(new DispatchConsumer((byte) 24, this));

        initAdmob();

        // Asked last, after every view and callback exists, because loading goes on in
        // onPermissionAccepted.
        super.askPermission();
    }

    /**
     * Tries sources in this order: a path already set, then the "filePath" extra, then a remote
     * download for ACTION_VIEW with an http or https scheme, then the path again, and last an
     * async content URI lookup. For example, ACTION_VIEW with an https URI and no extra goes to
     * the download branch and returns.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocumentFile();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Read up front but used only by the final content URI fallback.
        Uri uri = ContentPathFinder.getIntentFileUri(intent);

        // ACTION_SEND intents skip the extra, so their file comes from the URI instead.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }

        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // Returns here; the download callback continues the load once the file is
                // available.
                downloadRemoteDocument(intent.getData(), new RemoteDownloadCallback((byte) 9, this));
                return;
            }
        }

        if (StringUtils2.isNotEmpty(filePath)) {
            loadDocumentFile();
            return;
        }

        resolveContentFileAsync(uri, intent.getType(), new ViewerResultConsumer(this, (byte) 0));
    }


    /**
     * Stores the flag and refreshes the footer action and display options even when binding is
     * null. Only the button updates need the binding. Disabled buttons are shown at 45% alpha.
     */
    public final void setConvertPrintEnabled(boolean enabled) {
        readingOptionsReady = enabled;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        if (binding == null) {
            return;
        }
        binding.bottomButtons.convertButton.setEnabled(enabled);
        binding.bottomButtons.convertButton.setAlpha(enabled ? 1f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(enabled);
        binding.bottomButtons.printButton.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * Does nothing unless the activity is interactive, the document is ready and no convert dialog
     * is already showing. When the option service needs an ad, it shows the feature dialog instead
     * of the format picker.
     */
    public final void showConvertDialog() {
        if (!isInteractive() || !readingOptionsReady) {
            return;
        }
        if (convertDialog != null && convertDialog.isShowing()) {
            return;
        }
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
        } else {
            convertDialog = ConvertFormatDialog.show(
                this,
                filePath,
                R.array.convert_html_arrays,
                new ConvertOptionSelectListener(this, (byte) 10)
            );
        }
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean show) {
        // Skipped once the WebView is no longer alive, for example after onDestroy has destroyed
        // it.
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, show);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The reading chrome sees each touch before normal dispatch, but the value from super
        // still decides whether the event is consumed.
        if (readingChrome != null) {
            readingChrome.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hidden here as well as in onCreateOptionsMenu, so the source code item stays hidden each
        // time the menu is prepared again.
        MenuItem viewSourceCodeItem = menu.findItem(R.id.menu_view_source_code);
        if(viewSourceCodeItem != null) {
            viewSourceCodeItem.setVisible(false);
        }

        MenuItem adItem = menu.findItem(R.id.menu_ad);
        if(adItem != null) {
            adItem.setVisible(optionService.needToShowAd());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_md_html, menu);
        MenuItem viewSourceCodeItem = menu.findItem(R.id.menu_view_source_code);
        if(viewSourceCodeItem != null) {
            viewSourceCodeItem.setVisible(false);
        }

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Lowering x moves the search reveal animation's center 40dp to the left.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        // Keeps the created menu for later use.
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // menu actions are ignored while the search view is open
        if (binding.appbar.searchview.isSearchOpen) {
            return true;
        }

        if (itemId == android.R.id.home) {
            // As the task root there is no screen beneath, so the main activity is opened before
            // finishing.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            }
            finish();
            return true;
        }

        if (itemId == R.id.menu_view_source_code) {
            openSourceCode();
            return true;
        }

        // Both failure paths, ad not ready and show failed, give the same toast and still consume
        // the item. Only a shown ad schedules the delayed runnable 500 ms later on the WebView.
        if (itemId == R.id.menu_ad) {
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            logEvent("APP_AD_OPEN");
            if (!AdmobHelper.showInterstitialAd(this)) {
                ToastUtils.showText(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            WebViewHelper.postDelayed(binding.webView, new TimeoutRunnable(this, itemId, (byte) 18), 500L);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the current configuration, clears the night bits and sets YES or NO, then reads
     * colorBackground through a context for that configuration. The result follows the requested
     * mode whatever mode the system is in.
     */
    public final int backgroundColorFor(boolean nightMode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (nightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        Context themedContext = createConfigurationContext(configuration);
        return themedContext.getColor(R.color.colorBackground);
    }

    public final void applyNightMode(boolean nightMode) {
        int backgroundColor = backgroundColorFor(nightMode);
        // Masking with 0xFFFFFF drops alpha, so 0xFF121212 is formatted as "#121212". Locale.US
        // keeps the hex digits ASCII.
        String backgroundHex = String.format(Locale.US, "#%06X", backgroundColor & 0xFFFFFF);
        binding.webView.setBackgroundColor(backgroundColor);
        // The existence check makes the call a no-op while the page has not yet defined its
        // function. The boolean concatenates as true or false.
        WebViewHelper.evaluateJavascript(binding.webView,
                "if (window.mathmlSetNightMode) window.mathmlSetNightMode("
                        + nightMode + ",'" + backgroundHex + "');", null);
    }

    /**
     * Font size goes through the native text zoom, and line height goes through a script built by
     * HtmlReadingStyle. callbacks may be null, as onMarkdownReadingStyleChanged passes, and it is
     * handed on to ScriptCallback together with the WebView.
     */
    public final void applyReadingStyle(ReaderDispatchTask callbacks) {
        if (isFinishing() || isDestroyed() || binding == null
                || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        WebView webView = binding.webView;
        webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        WebViewHelper.evaluateJavascript(webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                new ScriptCallback(this, callbacks, webView, (byte) 4));
    }

    /**
     * Sends the top and bottom spacing, the WebView width in pixels and the display density. For
     * example, 56, 48, width 1080 and density 2.75 give
     * "mathmlSetChromeSpacing(56,48,1080,2.75);". It returns early under the same conditions as
     * applyReadingStyle.
     */
    public final void applyChromeSpacing(DelayedRunnable callbacks) {
        if (isFinishing() || isDestroyed() || binding == null
                || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        NestedScrollMathmlWebView webView = binding.webView;
        String js = "if(window.mathmlSetChromeSpacing)window.mathmlSetChromeSpacing("
                + chromeSpacingTop + "," + chromeSpacingBottom + ","
                + webView.getWidth() + ","
                + getResources().getDisplayMetrics().density + ");";
        WebViewHelper.evaluateJavascript(webView, js,
                new ScriptCallback(this, callbacks, webView, (byte) 5));
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    @Override
    public void onMarkdownNightModeChanged(boolean nightMode) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        rememberService.setDarkMode(filePath, nightMode);
        setWebReadingScrollbarNightMode(nightMode);
        applyNightMode(nightMode);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // Saved before it is applied, because applyReadingStyle reads the values back from
        // readingPreferences.
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        applyReadingStyle(null);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean alwaysOn) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // The setting is stored per file and also applied to the window at once.
        optionService.setScreenAlwaysOnOption(filePath, alwaysOn);
        setKeepScreenOn(alwaysOn);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Clears the selection flag after the base class has handled the end of the action mode.
        isTextSelected = false;
    }

    /**
     * Handles the footer's more menu and does nothing unless the activity is interactive. Starring
     * toggles on the file's current favorite state. Shortcut creation is refused for cached copies
     * or when the process is not in the foreground. Delete is refused for cached copies unless
     * AppStoredCopyPolicy allows it, which matches the enablement rules in updateMenuItems.
     */
    public final void handleMenuAction(int menuId) {
        if (!isInteractive()) {
            return;
        }

        if (menuId == R.id.menu_view_source_code) { // Source Code
            openSourceCode();
        } else if (menuId == R.id.menu_add_starred) {
            FavoritesService favoritesService = new FavoritesService();

            if (favoritesService.isFavoriteFile(filePath)) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuId == R.id.menu_create_shortcut) {
            boolean isInternalFile = ContentPathFinder.isCachedFile(this, filePath);
            if (isInternalFile
                    || AppUtils.myProcessInfo().importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }
            new CreateShortcutExecutor(this, filePath).execute();
        } else if (menuId == R.id.menu_save_via_google_drive) { // Save to Google Drive
            // Shares the file to the Google Drive app, named by its package id.
            ShareItemExecutor.newInstance(
                this, filePath, "com.google.android.apps.docs"
            ).execute();
        } else if (menuId == R.id.menu_delete) { // Delete
            if (ContentPathFinder.isCachedFile(this, filePath)
                && !AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                return;
            }
            new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
        } else if (menuId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    public final String getFilePath() { return filePath; }

    /**
     * Needs a file path, a RESUMED lifecycle and unsaved fragment state. The last check keeps
     * dialogs and transactions from starting after onSaveInstanceState, where FragmentManager
     * would throw.
     */
    public final boolean isInteractive() {
        return !isFinishing() && !isDestroyed() && StringUtils2.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public final void openSourceCode(){
        if (!isInteractive()) {
            return;
        }
        // The same path goes in both extras. CLEAR_TOP reuses an existing ViewCodeActivity in the
        // task by clearing the activities above it.
        Intent intent = new Intent(this, ViewCodeActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("dbFilePath", filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs as the footer menu's updater. It sets the star title and icon from the current favorite
     * state, enables the shortcut only for non-cached files, and enables delete with the same rule
     * that handleMenuAction enforces.
     */
    public final void updateMenuItems(List<MenuItem> menuItemList) {
        boolean isInternalFile = ContentPathFinder.isCachedFile(this, filePath);
        FavoritesService favoritesService = new FavoritesService();
        boolean isFavoriteFile = favoritesService.isFavoriteFile(filePath);

        for(MenuItem menuItem : menuItemList){
            if(menuItem.getItemId() == R.id.menu_add_starred){
                int resId = isFavoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred;
                int iconResId = isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp;
                menuItem.setTitle(resId);
                menuItem.setIcon(iconResId);
            }

            if(menuItem.getItemId() == R.id.menu_create_shortcut){
                menuItem.setEnabled(!isInternalFile);
            }

            if (menuItem.getItemId() == R.id.menu_delete) {
                menuItem.setEnabled(
                    !isInternalFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        if (companionResources != null) {
            companionResources.close();
        }
        readingOptionsReady = false;
        documentLoaded = false;
        loadedUrl = null;
        mainHandler.removeCallbacksAndMessages(null);
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
        }
        if (binding != null) {
            binding.webView.removeJavascriptInterface("AndroidThumbnail");
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // With false, clearCache drops only the in-memory cache and leaves the disk files.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void toggleSystemUI(View... exceptViews) {
        // The reading chrome owns bar visibility when it exists. The base behavior is only a
        // fallback.
        if (readingChrome != null) {
            readingChrome.toggle();
        } else {
            super.toggleSystemUI(exceptViews);
        }
    }

    /**
     * Installs the page-load client and the touch listener. It runs in onCreate and again on each
     * load, and it is skipped when the WebView is dead.
     */
    public final void setupWebViewCallbacks() {
        if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        WebViewHelper.setClient(binding.webView, new PageLoadWebClient((byte) 9, this));
        NestedScrollMathmlWebView webView = binding.webView;
        webView.setOnTouchListener(new WebViewTouchListener(this, webView, (byte) 1));
    }

    /**
     * Runs only while this URL is the loaded document and the options are not yet ready.
     * firstAttempt picks which state value the page must report, and the result goes to
     * HtmlScriptResultCallback with the same URL and flag.
     */
    public final void awaitMathmlState(String requestedUrl, boolean firstAttempt) {
        if (isDocumentLoaded(requestedUrl) && !readingOptionsReady) {
            // asks the viewer page whether it reached the expected state and finished loading
            String script = ErrorFactory.concat(
                    "(function(){return window.__officeReaderMathmlState==='",
                    firstAttempt ? "ready" : "failed",
                    "'&&document.readyState!=='loading';})();");
            WebViewHelper.evaluateJavascript(binding.webView, script,
                    new HtmlScriptResultCallback(this, requestedUrl, firstAttempt));
        }
    }

    /**
     * Needs a live, loaded page whose normalized loadedUrl and current WebView URL both equal the
     * normalized request. A null or non-viewer request fails. It then asks whether the page is at
     * its "#office-reader-current-document" in-page link, so a request with a different fragment
     * still matches.
     */
    public final boolean isDocumentLoaded(String requestedUrl) {
        if (!documentLoaded || isFinishing() || isDestroyed() || binding == null
                || !WebViewHelper.isAlive(binding.webView)) {
            return false;
        }
        String normalizedRequestedUrl =
                normalizeViewerUrl(requestedUrl);
        if (normalizedRequestedUrl == null || !normalizedRequestedUrl.equals(loadedUrl)
                || !normalizedRequestedUrl.equals(normalizeViewerUrl(binding.webView.getUrl()))) {
            return false;
        }
        return WebViewHelper.isInPageFragmentLink(binding.webView,
                normalizedRequestedUrl.concat("#office-reader-current-document"));
    }

    /**
     * Does nothing without a path, a binding or a live activity. Companion resources load first,
     * then call loadMathmlDocument on success or the result consumer otherwise.
     */
    public final void loadDocumentFile() {
        if (isFinishing() || isDestroyed() || binding == null || StringUtils2.isEmpty(filePath)) {
            return;
        }
        companionResources.load(new File(filePath), new ViewerResultConsumer(this, (byte) 1),
                this::loadMathmlDocument);
    }

    public final void loadMathmlDocument(DocumentCompanionResources.Resources resources) {
        // Locks the options and clears loadedUrl and pending posts, so checks that belong to a
        // previous load fail until the new page is confirmed.
        setConvertPrintEnabled(false);
        documentLoaded = true;
        loadedUrl = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // Registers the footer's more menu, with updateMenuItems as the hook that refreshes its
        // items.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_eml_more,
                this::updateMenuItems,
                new CancelSignal3((byte) 27, this),
                new DispatchingIntConsumer((byte) 17, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new MathmlToolbarClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new MathmlToolbarClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new BottomButtonClickListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new MathmlToolbarClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new BottomButtonClickListener(this, (byte) 1));

        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // Both WebView darkening features are switched off where supported. The page gets its
        // colors from the night mode flag and background hex passed below.
        if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
            DarkModeHelper.setAlgorithmicDarkening(binding.webView.getSettings(), false);
        }
        if (FeatureFlags.isSupported("FORCE_DARK")) {
            DarkModeHelper.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }

        showLoadingView(true);
        boolean nightMode = rememberService.isDarkMode(filePath);
        String backgroundHex = String.format(Locale.US, "#%06X",
                backgroundColorFor(nightMode) & 0xFFFFFF);
        // The WebView background is set to the same color as the hex sent to the page, before the
        // page paints.
        binding.webView.setBackgroundColor(backgroundColorFor(nightMode));
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        documentKey = null;
        // Clears the query, the search highlights and the open search view, so the previous
        // document's search does not carry over.
        binding.appbar.searchview.setQuery("", false);
        AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
        binding.appbar.searchview.closeSearch();
        setupWebViewCallbacks();
        try {
            // If the asset viewer cannot be loaded, the load is undone, the loading view is
            // hidden, an error toast is shown and the activity finishes.
            WebViewHelper.loadAssetViewer(binding.webView, new File(filePath), "mathml_viewer",
                    nightMode, backgroundHex, resources.source, resources.onMissing);
        } catch (IOException exception) {
            documentLoaded = false;
            showLoadingView(false);
            ToastUtils.show(this, R.string.err_msg_load_file);
            finish();
        }
    }
}
