/*
 * Shows an email message file in a WebView, with its From, To, Cc, Bcc, Subject and Date fields in
 * header text views above the body. Start-up configures the views and WebView and then asks for
 * permission. onPermissionAccepted finds the file from restored state, an intent extra, an http(s)
 * download or a content URI, and then calls reloadDocument. reloadDocument resets all per-message
 * state and submits a LoadMessageTask to the shared single-thread executor, passing the file path,
 * the current loadGeneration and attachmentPath. attachmentPath picks which nested attached
 * message is shown; an empty array means the top-level file. Back and Home drop its last entry,
 * and file actions (share, more, star, delete and so on) work only at the top level.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebSettings;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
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
import net.telrario.officereader.utils.HtmlReadingStyle;

import unnamed.TimeoutRunnable;
import unnamed.ToastHelper;
import unnamed.EmailWebViewClient;
import unnamed.DialogHandle;
import unnamed.SummaryInfo;
import unnamed.DispatchingIntConsumer;
import androidx.webkit.WebViewFeature;
import unnamed.BackPressCallback;
import unnamed.RunnableDispatcher2;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import unnamed.SearchQueryTextListener;
import unnamed.StringUtils2;
import unnamed.AppUtils;
import unnamed.MessageContainer;
import unnamed.FindResultListener;
import unnamed.DensityUtils;
import unnamed.NamedThreadFactory;
import unnamed.DispatchingConsumer;
import unnamed.WebViewHelper;
import unnamed.ScriptCallback;
import unnamed.WebSettingsCompat;
import unnamed.LifecycleState;
import unnamed.ScrollChangeListener;
import unnamed.ViewerButtonClickListener;
import unnamed.CancelSignal3;
import unnamed.LoadMessageTask;

public class ViewEmailMsgActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
    /**
     * One core thread, one maximum thread and an unbounded queue, so loads and renders run one at
     * a time in the order they were submitted. The field is static, so every instance of this
     * activity shares the same worker and queue.
     */
    public static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory((byte) 7, "msg-viewer"));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActivityViewEmlReaderBinding binding;

    public boolean headerVisible = true;
    public StableReadingChrome readingChrome;
    public MarkdownReadingPreferences readingPreferences;

    /**
     * Anything posted here is dropped by removeCallbacksAndMessages(null) in both reloadDocument
     * and onDestroy, so a queued callback never outlives the message it was posted for.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Empty means the top-level message. Each entry goes one level deeper into attached messages,
     * and the array is saved and restored through the "msg_attachment_path" bundle key. A
     * non-empty path disables share, more and the file menu actions.
     */
    public int[] attachmentPath = new int[0];
    /**
     * Volatile, so a new map written on another thread is seen by the main thread without locking.
     * It is reset to an empty map on reload and on destroy.
     */
    public volatile Map messageParts = Collections.emptyMap();
    public List searchResults = Collections.emptyList();
    public WebViewThumbnailScheduler thumbnailScheduler;
    public String currentFileKey;
    public Future<?> pendingLoadTask;
    /**
     * Incremented on every reload and on destroy, and handed to LoadMessageTask with each
     * submission, so each load carries a number no earlier load had.
     */
    public int loadGeneration;
    public String pendingSearchQuery;
    public Future<?> pendingRenderTask;
    public final unnamed.AttachmentOpenCallback attachmentCallback = new unnamed.AttachmentOpenCallback(this);
    /**
     * Incremented by cancelPendingTasks each time render work is abandoned. This is the
     * render-side counterpart of loadGeneration.
     */
    public int renderGeneration;

    public DialogHandle convertDialog;

    /**
     * Set only through setReadyState. It gates the convert dialog, the print and convert buttons,
     * and isReadingDisplayOptionsReady.
     */
    public boolean displayOptionsReady;
    public MessageContainer loadedContent;
    public Menu optionsMenu;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewEmailMsgActivity.class);
    }

    /**
     * Null, empty or whitespace-only text hides both the label and the value; for example, "  "
     * gives GONE for both. The text is still assigned while hidden, so the value view never keeps
     * the previous message's text.
     */
    public static void setTextOrHide(TextView labelView, TextView valueView, String text) {
        boolean visible = text != null && !text.trim().isEmpty();
        int visibility = visible ? View.VISIBLE : View.GONE;
        labelView.setVisibility(visibility);
        valueView.setVisibility(visibility);
        valueView.setText(text);
    }

    /**
     * Falls back from author to title to the literal "attachment". For example, author null and
     * title "report.pdf" gives "report.pdf", and both empty gives "attachment".
     */
    public static String getAttachmentDisplayName(SummaryInfo summary) {
        String filePath = summary.author;
        if(!StringUtils2.isNotEmpty(filePath)) {
            filePath = summary.title;
        }
        if(!StringUtils2.isNotEmpty(filePath)) {
            return "attachment";
        }
        return filePath;
    }

    /**
     * Every item is first enabled only at the top level. The star item then swaps its title and
     * icon to match the file's current favorite state. Shortcut creation is refused for cached
     * files, and delete is allowed for a cached file only when AppStoredCopyPolicy permits it. For
     * example, a cached file whose policy refuses deletion gets both items disabled even at the
     * top level.
     */
    public final void updateMenuItems(List<MenuItem> items){
        boolean isRoot = attachmentPath.length == 0;

        boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);

        for(MenuItem menuItem : items) {

            int menuItemId = menuItem.getItemId();

            menuItem.setEnabled(isRoot);

            if(menuItemId == R.id.menu_add_starred){
                menuItem.setTitle(isFavoriteFile ? R.string.lbl_remove_starred: R.string.lbl_add_starred);
                menuItem.setIcon(isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }

            if(menuItemId == R.id.menu_create_shortcut){
                menuItem.setEnabled(isRoot && !cachedFile);
            }

            if(menuItemId == R.id.menu_delete){
                menuItem.setEnabled(isRoot && (!cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath)));
            }
        }
    }

    /**
     * Called with false before any load starts and on each reload. Not-ready buttons are disabled
     * and dimmed to 45% alpha instead of hidden, so the footer layout stays the same.
     */
    public final void setReadyState(boolean ready) {
        this.displayOptionsReady = ready;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        binding.bottomButtons.convertButton.setEnabled(ready);
        binding.bottomButtons.convertButton.setAlpha(ready ? 1.0f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(ready);
        binding.bottomButtons.printButton.setAlpha(ready ? 1.0f : 0.45f);
    }

    public final void showConvertFormatDialog(){
        // Does nothing unless the activity is resumed with a file and display options are ready.
        if(!isViewerReady() || !displayOptionsReady) return;

        // Prevents stacking a second dialog on top of one that is already showing.
        if(convertDialog != null && convertDialog.isShowing()) return;

        // When an ad is required, shows the inherited feature dialog instead of the format picker.
        if(optionService.needToShowAd()){
            super.showConvertFeatureNeedDialog();

        }else{
            convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_eml_arrays, new ConvertOptionSelectListener(this, (byte) 4));
        }
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        // The binding or WebView may already be gone when this callback arrives, so it returns
        // quietly.
        if (binding == null || !WebViewHelper.isAlive(binding.webView)) return;
        applyWebReadingScrollbar(binding.webView, visible);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return displayOptionsReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited file path is restored before the local fields, so onPermissionAccepted can
        // tell that a path is already known.
        super.setFilePath(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key keeps the empty root path, and the header defaults to visible.
            int[] savedPath = savedInstanceState.getIntArray("msg_attachment_path");
            if (savedPath != null) attachmentPath = savedPath;
            headerVisible = savedInstanceState.getBoolean("msg_header_visible", true);
        }
        readingPreferences = MarkdownReadingPreferences.forMsg(this);
        // The binding must exist before setReadyState, which touches the bottom buttons.
        binding = ViewBindingFactory.getActivityViewEmlReaderBinding(this);
        setReadyState(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 3));
        binding.appbar.searchview.setOnQueryTextListener(new SearchQueryTextListener((byte) 14, this));
        binding.appbar.searchview.setOnSearchViewListener(new EmlSearchCallback(this));

        super.setWebViewFocusHandler(binding.webView);
        WebViewHelper.configureWebView(binding.webView, null);
        // These four settings turn off file, content and file-URL cross-origin access in the
        // WebView that renders the message body.
        binding.webView.getSettings().setAllowFileAccess(false);
        binding.webView.getSettings().setAllowContentAccess(false);
        binding.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Removes the "; wv" token from the WebView's user agent string.
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        WebViewHelper.applyForceDark(mContext, binding.webView);
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        WebViewHelper.setClient(binding.webView, new EmailWebViewClient(this));
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            binding.webView.setOnTouchListener(
                    new TouchGestureListener(this, binding.webView, (byte) 4));
        }
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 3, this));
        binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 1));
        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 17, this));

        // Apache POI temp files are created in the app cache directory.
        TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(getCacheDir()));
        readingChrome = new StableReadingChrome(
                this,
                binding.getRoot(),
                binding.webView,
                binding.emailTopChrome,
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 3));

        initAdmob();
        // Loading does not start here; it starts from onPermissionAccepted once permission is
        // granted.
        super.askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_eml, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Shifts the search reveal animation's origin 40dp to the left.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }
        // Kept so other code can reach the inflated menu.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Teardown order: drop queued UI callbacks, dispose the chrome and dialog, then bump
        // loadGeneration before cancelling. Cancel with true interrupts a running task, and purge
        // removes cancelled tasks still waiting in the shared queue so they do not sit ahead of
        // another instance's work.
        uiHandler.removeCallbacksAndMessages(null);
        if (readingChrome != null) readingChrome.dispose();
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        currentFileKey = null;
        loadGeneration++;
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
            backgroundExecutor.purge();
        }
        cancelPendingTasks();
        if (thumbnailScheduler != null) thumbnailScheduler.release();
        messageParts = Collections.emptyMap();
        searchResults = Collections.emptyList();
        loadedContent = null;
        if (binding != null) {
            // The WebView is destroyed after all background work is cancelled and references are
            // cleared, just before super.onDestroy.
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // With false, clearCache clears only the in-memory cache and leaves disk cache files
            // in place.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onMarkdownNightModeChanged(final boolean isDarkMode) {
        // Each reading-option callback returns early unless the inherited
        // canUseReadingDisplayOptions check passes.
        if(!canUseReadingDisplayOptions()) return;

        // Dark mode is stored per file path, and reloadDocument reads it back.
        rememberService.setDarkMode(filePath, isDarkMode);
        setWebReadingScrollbarNightMode(isDarkMode);
        applyNightMode(isDarkMode);
    }

    @Override
    public void onMarkdownReadingStyleChanged(final int fontSize, final float lineHeight) {
        if(!canUseReadingDisplayOptions()) return;

        // Stores the new font size and line height, then reapplies both without a completion
        // callback.
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        applyReadingStyle(null);
    }

    @Override
    public void onMarkdownScreenOnChanged(final boolean isScreenOnEnabled) {
        if(!canUseReadingDisplayOptions()) return;

        // The always-on choice is also stored per file and restored in reloadDocument.
        optionService.setScreenAlwaysOnOption(filePath, isScreenOnEnabled);
        setKeepScreenOn(isScreenOnEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        ActivityViewEmlReaderBinding binding = this.binding;

        // While the search view is open, every item is consumed and ignored.
        if(binding.appbar.searchview.searchOpen){
            return true;
        }

        if(id == android.R.id.home){

            // Inside an attachment, Home acts like Back and steps out one level. At the top level
            // it either opens MainActivity (when this is the task root) or just finishes.
            if(this.attachmentPath.length > 0) {
                handleBackPress();
            } else if (isTaskRoot()) {
                // If task root, navigate to MainActivity
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                return true;
            }
            else {
                finish();
            }

            return true;

        }else if(id == R.id.menu_hide_unhide_header){
            // Flips header visibility; the flag is saved in onSaveInstanceState.
            headerVisible = !headerVisible;
            binding.header.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            return true;
        }else if(id == R.id.menu_view_source_code){
            openSourceCodeViewer();
            return true;

        }else if(id == R.id.menu_ad) {
            // Checks readiness first, then whether the show call succeeded; either failure gives
            // the same toast. On success it posts a TimeoutRunnable with the item id through the
            // WebView after 500 ms.
            if(!AdmobHelper.isInterstitialAdReady()){
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }

            logEvent("APP_AD_OPEN");
            boolean adShown = AdmobHelper.showInterstitialAd(this);
            if(!adShown) {
                ToastHelper.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }
            WebViewHelper.postDelayed(
                    binding.webView,
                    new TimeoutRunnable(this, id, (byte) 12),
                    500L);

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path that is already known, for example restored from saved state, goes straight to
        // loading.
        if(StringUtils2.isNotEmpty(this.filePath)){
            reloadDocument();
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri intentFileUri = ContentPathFinder.getIntentFileUri(intent);

        // ACTION_SEND intents never read the "filePath" extra, so their file always comes from the
        // content URI branch below.
        if(!Intent.ACTION_SEND.equals(action)){
            this.filePath = intent.getStringExtra("filePath");
        }

        // VIEW intents with an http or https scheme and no path are downloaded first; the callback
        // takes over from there.
        if (StringUtils2.isEmpty(this.filePath) && Intent.ACTION_VIEW.equals(action)){
            String scheme = intent.getScheme();
            if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)){
                downloadRemoteDocument(intent.getData(), new ViewerCallback((byte) 4, this));
                return;
            }
        }

        if(!StringUtils2.isNotEmpty(this.filePath)){
            // Any remaining intent is resolved from its URI and MIME type asynchronously.
            // Otherwise the extra path is loaded directly.
            resolveContentFileAsync(intentFileUri, intent.getType(), new RunnableDispatcher2((byte) 6, this));
        }else{
            reloadDocument();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sourceItem = menu.findItem(R.id.menu_view_source_code);
        // The source-code item is always hidden here, and the ad item shows only while an ad is
        // required.
        if (sourceItem != null) sourceItem.setVisible(false);
        MenuItem adItem = menu.findItem(R.id.menu_ad);
        if (adItem != null)
            adItem.setVisible(optionService.needToShowAd());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("msg_attachment_path", attachmentPath);
        outState.putBoolean("msg_header_visible", headerVisible);
    }

    public final void applyNightMode(final boolean isDarkMode) {
        // Colors are looked up with the requested night mode forced, not the system's, so the
        // header follows the per-file setting.
        binding.header.setBackgroundColor(resolveThemeColor(R.color.colorBackground, isDarkMode));
        int metadataTextColor = resolveThemeColor(R.color.textColorPrimary, isDarkMode);
        TextView[] headerViews = new TextView[] {
                binding.from, binding.fromValue,
                binding.to, binding.toValue,
                binding.cc, binding.ccValue,
                binding.bcc, binding.bccValue,
                binding.subject, binding.subjectValue,
                binding.date, binding.dateValue
        };
        for (TextView headerView : headerViews) {
            headerView.setTextColor(metadataTextColor);
            headerView.setLinkTextColor(metadataTextColor);
        }

        binding.webView.setBackgroundColor(resolveThemeColor(R.color.colorBackground, isDarkMode));
        // Let the page's own night-mode hook restyle the email body, if it defines one.
        WebViewHelper.evaluateJavascript(
                binding.webView,
                "if (window.emailSetNightMode) window.emailSetNightMode(" + isDarkMode + ");",
                null);
    }

    /**
     * Applies the font size as WebView text zoom first, then the line height through a script. The
     * callback, which may be null, is passed into the ScriptCallback that handles the script
     * result.
     */
    public final void applyReadingStyle(ActivityCallbackRunnable callbackRunnable) {
        if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        WebView webView = binding.webView;
        webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        WebViewHelper.evaluateJavascript(webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                new ScriptCallback(this, webView, callbackRunnable, (byte) 1));
    }

    public final boolean isViewerReady() {
        // All five checks must hold: not finishing, not destroyed, a path is known, fragment state
        // is not saved, and the lifecycle is at least RESUMED.
        return !isFinishing()
                && !isDestroyed()
                && StringUtils2.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && LifecycleState.of(getLifecycle().getCurrentState()).isAtLeast(LifecycleState.RESUMED);
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    /**
     * Bumps renderGeneration, then cancels the pending render with interruption and purges it from
     * the shared queue.
     */
    public final void cancelPendingTasks() {
        renderGeneration++;
        if (pendingRenderTask != null) {
            pendingRenderTask.cancel(true);
            pendingRenderTask = null;
            backgroundExecutor.purge();
        }
    }

    public final void handleMenuItemAction(int id){
        // File actions apply only to the top-level file on a ready viewer.
        if(!isViewerReady() || attachmentPath.length > 0) return;
        if(id == R.id.menu_view_source_code) {
            openSourceCodeViewer();
            return;
        }
        if(id == R.id.menu_add_starred){

            // The star action toggles: an existing favorite is removed, otherwise the file is
            // added.
            boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);

            if(isFavoriteFile){
                (new StarItemQuickRemoveExecutor(this, filePath)).execute();

            }else{
                (new StarItemQuickAddExecutor(this, filePath)).execute();

            }
            return;
        }
        if(id == R.id.menu_create_shortcut){
            // Shortcuts are skipped for cached files and whenever the app process is not in the
            // foreground.
            if(ContentPathFinder.isCachedFile(this, filePath) || AppUtils.getProcessInfo().importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }

            (new CreateShortcutExecutor(this, filePath)).execute();

            return;
        }
        if(id == R.id.menu_save_via_google_drive){
            // Shares the file to the package id given as the target.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
            return;
        }
        if(id == R.id.menu_delete){

            // Same delete rule as updateMenuItems: a cached copy is deleted only when the policy
            // allows it.
            if (ContentPathFinder.isCachedFile(this, filePath) && !AppStoredCopyPolicy.canOfferDelete(this, filePath)) return;

            new DeleteItemExecutor(mContext, DocItem.newInstance(filePath), updateListenerImpl).execute();

            return;
        }
        if(id == R.id.menu_properties){
            (ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl)).execute();
        }
    }

    /**
     * Clears only the night bits and sets YES or NO, keeping the other uiMode bits. For example,
     * 0x11 (normal type, night no) with dark mode requested becomes 0x01 | 0x20 = 0x21. The color
     * is then read from a context built on that configuration.
     */
    public final int resolveThemeColor(int colorRes, boolean isDarkMode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        int currentUiModeType = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode = currentUiModeType
                | (isDarkMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        Context themeContext = createConfigurationContext(configuration);
        return themeContext.getColor(colorRes);
    }

    public final void reloadDocument() {
        // Marks not-ready first so no action can run against the previous message while state is
        // reset.
        setReadyState(false);
        currentFileKey = null;
        uiHandler.removeCallbacksAndMessages(null);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // Footer and bottom-button listeners are bound again on every reload.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_eml_more,
                new DispatchingConsumer((byte) 18, this),
                new CancelSignal3((byte) 21, this),
                new DispatchingIntConsumer((byte) 11, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new EmailMsgClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new EmailMsgClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new EmailMsgClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new ViewerButtonClickListener(this, (byte) 1));

        // Share and more are dimmed and disabled inside attachments.
        boolean isRoot = attachmentPath.length == 0;
        binding.bottomButtons.shareButton.setEnabled(isRoot);
        binding.bottomButtons.shareButton.setAlpha(isRoot ? 1.0f : 0.45f);
        binding.bottomButtons.moreButton.setEnabled(isRoot);
        binding.bottomButtons.moreButton.setAlpha(isRoot ? 1.0f : 0.45f);

        boolean screenAlwaysOnOption = optionService.isScreenAlwaysOn(filePath);
        setKeepScreenOn(screenAlwaysOnOption);

        boolean isDarkMode = rememberService.isDarkMode(filePath);
        applyNightMode(isDarkMode);

        // Both WebView darkening features are turned off where supported, so only the colors set
        // by applyNightMode and the page's own script apply.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }

        showLoadingView(true);
        // The generation is bumped before cancelling and submitting, so the new task gets a number
        // no earlier task had.
        loadGeneration++;
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
            backgroundExecutor.purge();
        }
        cancelPendingTasks();
        // The old scheduler is released and replaced so no work tied to the previous message
        // survives.
        thumbnailScheduler.release();
        thumbnailScheduler = new WebViewThumbnailScheduler(this);
        loadedContent = null;
        messageParts = Collections.emptyMap();
        searchResults = Collections.emptyList();
        pendingSearchQuery = null;
        // Clears the query, search highlights and search UI so results from the previous message
        // do not carry over.
        binding.appbar.searchview.setQuery("", false);
        AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
        binding.appbar.searchview.closeSearch();
        binding.attachements.setVisibility(View.GONE);
        binding.attachements.setOnClickListener(null);
        invalidateOptionsMenu();
        // Submitted last, after all state is reset, with the generation and attachment path
        // current at this moment.
        pendingLoadTask = backgroundExecutor.submit(new LoadMessageTask(this, filePath, loadGeneration, attachmentPath));
    }

    /**
     * Priority order: close the search view, then clear a text selection, then step out of an
     * attachment, and finish only at the top level.
     */
    public final void handleBackPress() {
        if (binding.appbar.searchview.closeSearchIfOpen())
            return;
        if(isTextSelected) {
            isTextSelected = false;
            binding.webView.clearFocus();
            return;
        }

        if(attachmentPath.length > 0){
            // Step back out of the innermost attached message.
            attachmentPath = Arrays.copyOf(attachmentPath, attachmentPath.length - 1);
            reloadDocument();
            return;
        }

        finish();
    }

    public final void openSourceCodeViewer() {
        // Only the top-level file is opened, and the same path is sent under both extras.
        // CLEAR_TOP brings back an existing ViewCodeActivity in the task instead of stacking a new
        // one.
        if(isViewerReady() && attachmentPath.length <= 0){
            Intent viewIntent = new Intent(this, ViewCodeActivity.class);
            viewIntent.putExtra("filePath", filePath);
            viewIntent.putExtra("dbFilePath", filePath);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(viewIntent);
        }
    }

}
