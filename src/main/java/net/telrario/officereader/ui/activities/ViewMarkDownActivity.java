/*
 * Shows one Markdown document in a WebView and wraps it with full-screen reading chrome, in-page
 * search, per-file night mode and screen-on options, reading style, and a bottom toolbar of file
 * actions. onCreate builds the binding and helpers, configures the WebView and its JavaScript
 * bridge, then asks for permission. onPermissionAccepted works out filePath from saved state,
 * intent extras, an http(s) download or a content URI, and then loadDocument wires the toolbar and
 * hands the file to companionResources. readingOptionsReady starts false, and
 * setReadingOptionsReady gates the convert and print buttons, the reading options and the convert
 * dialog. onDestroy tears everything down, unregistering the bridge and cancelling main-thread
 * work before the WebView is destroyed.
 */
package net.telrario.officereader.ui.activities;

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
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewMarkdownBinding;
import net.telrario.officereader.databinding.CmAppbarViewerBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DocumentCompanionResources;

import unnamed.DelayedSearch;
import unnamed.AppUtils;
import unnamed.DelayedRunnable;
import unnamed.DensityUtils;
import unnamed.DialogHandle;
import unnamed.CancelSignal3;
import unnamed.MarkdownMoreClickListener;
import unnamed.MultiTypeCallback;
import unnamed.ResolvedFileCallback;
import unnamed.MarkdownBridge;
import unnamed.ScrollChangeListener;
import unnamed.TaggedHolder;
import unnamed.StringUtils2;
import unnamed.TimeoutRunnable;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;
import unnamed.ActivityResultContract;

/**
 * Acts as the host for MarkdownReadingDialogFragment, which reports night mode, reading style and
 * screen-on changes back through the onMarkdown methods below.
 */
public class ViewMarkDownActivity extends BaseViewerActivity
        implements MarkdownReadingDialogFragment.Host {

    public static final int DEFAULT_FLAGS =
            0;

    public ActivityViewMarkdownBinding binding;
    public DocumentCompanionResources companionResources;

    public ActivityResultLauncher activityLauncher;

    /**
     * When set, it sees every touch through dispatchTouchEvent and takes over toggleSystemUI from
     * the base class.
     */
    public StableReadingChrome readingChrome;

    public MarkdownReadingPreferences readingPreferences;
    /**
     * Stays false until setReadingOptionsReady(true) is called; showConvertDialog and the reading
     * option callbacks check it.
     */
    public boolean readingOptionsReady;
    public WebViewThumbnailScheduler thumbnailScheduler;
    /**
     * Main-looper handler; onDestroy removes all of its callbacks and messages at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Menu optionsMenu;
    public DialogHandle convertDialog;
    /**
     * Survives recreation under the key "markdown_search_previous_orientation", and is written to
     * the bundle only when non-null.
     */
    public Integer previousOrientation;
    public DelayedRunnable pendingRunnable;
    public String lastSearchQuery;
    public String searchQuery;
    public DelayedSearch pendingSearch;
    /**
     * Same object as mainHandler, so cancelPendingSearch and the bulk removal in onDestroy act on
     * the same queue.
     */
    public final Handler handler = mainHandler;
    public volatile long lastUpdateTime;
    /**
     * Its value at creation is passed to MarkdownBridge, and onDestroy increments it, so the value
     * after destruction differs from the bridge's copy.
     */
    public volatile int webViewGeneration;
    public volatile boolean alive = true;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewMarkDownActivity.class);
    }

    /**
     * Returns silently unless the UI is interactive and reading options are ready, and also while
     * a dialog is already showing, so repeated taps never stack dialogs. When an ad is required,
     * the base class's feature dialog is shown instead of the conversion list.
     */
    public final void showConvertDialog() {
        if (!isUiInteractive() || !readingOptionsReady) {
            return;
        }
        if (convertDialog != null && convertDialog.isShowing()) {
            return;
        }

        boolean needToShowAdToConvert = optionService.needToShowAd();

        if(needToShowAdToConvert) {
            super.showConvertFeatureNeedDialog();
        }else {
            convertDialog =
                    ConvertFormatDialog.show(this, filePath, R.array.convert_md_arrays, new ConvertOptionSelectListener(this, (byte) 9));
        }
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    /**
     * Skips the call while the binding is unset or the WebView is no longer alive, for example
     * once destruction has started.
     */
    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (binding == null || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        applyWebReadingScrollbar(binding.webView, visible);
    }

    /**
     * Reading chrome observes each event before normal dispatch; the result still comes from
     * super, so consumption is unaffected.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (readingChrome != null) {
            readingChrome.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    /**
     * Order matters: the file path is restored from saved state first, and the result launcher is
     * registered during creation as the activity result API requires. The binding must exist
     * before companionResources, readingChrome and setReadingOptionsReady(false), because all of
     * them use its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setFilePath(savedInstanceState);

        activityLauncher = registerForActivityResult(
                new ActivityResultContract((byte) 4),
                new MultiTypeCallback((byte) 12, this)
        );

        // Reads the key only when it is present; getInt would otherwise return 0 and look like a
        // real orientation.
        if (savedInstanceState != null && savedInstanceState.containsKey("markdown_search_previous_orientation")) {
            previousOrientation = savedInstanceState.getInt("markdown_search_previous_orientation");
        }

        binding = ViewBindingFactory.getActivityViewMarkdownBinding(this);
        companionResources = new DocumentCompanionResources(
                this,
                binding.getRoot(),
                binding.bottomButtons.buttonsContainer
        );
        readingPreferences = new MarkdownReadingPreferences(this);
        setReadingOptionsReady(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        readingChrome = new StableReadingChrome(this, binding.getRoot(), binding.webView, binding.appbar.getRoot(), binding.bottomButtons.getRoot(), new ViewerStateCondition(this, (byte) 7));

        final CmAppbarViewerBinding appbar = binding.appbar;

        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));

        binding.appbar.searchview.findViewById(R.id.mic).setContentDescription(getString(R.string.md_search_previous));
        binding.appbar.searchview.findViewById(R.id.search_edit_frame).setContentDescription(getString(R.string.md_search_next));

        binding.appbar.searchview.setOnQueryTextListener(
                new TaggedHolder((byte) 19, this)
        );
        binding.appbar.searchview.setOnSearchViewListener(new MarkDownSearchListener(this));

        super.setWebViewFocusHandler(binding.webView);
        WebViewHelper.configureWebView(binding.webView, null);
        WebViewHelper.applyForceDark(mContext, binding.webView);
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 6, this));

        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        // Removes the "; wv" token so the page receives the user agent string without the WebView
        // marker.
        binding.webView.getSettings().setUserAgentString(binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        // Exposes the bridge to page scripts under "MarkdownBridge", the same name that onDestroy
        // removes.
        binding.webView.addJavascriptInterface(new MarkdownBridge(this, webViewGeneration), "MarkdownBridge");
        binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 3));

        registerReadingDisplayOptions(6);
        getOnBackPressedDispatcher().addCallback(this, new ViewerBackPressedCallback(this, (byte) 10));

        initAdmob();

        super.askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_markdown, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if(StringUtils2.isNotNull(searchItem)){
            binding.appbar.searchview.setMenuItem(searchItem);
            // Moves the search reveal animation's centre 40dp to the left, converted to pixels for
            // the screen density.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);
        }

        optionsMenu = menu;
        updateEditMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the generation and alive flag before clearing queued handler work, then unregisters the
     * bridge and releases the thumbnail scheduler before the WebView is destroyed. This assumes
     * onCreate got far enough to set binding and thumbnailScheduler.
     */
    @Override
    public void onDestroy() {
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        if (companionResources != null) {
            companionResources.close();
        }
        webViewGeneration++;
        alive = false;
        mainHandler.removeCallbacksAndMessages(null);
        binding.webView.removeJavascriptInterface("MarkdownBridge");
        thumbnailScheduler.release();
        WebViewHelper.destroy(binding.webView, false);
        super.onDestroy();
    }

    /**
     * Acts only on a live WebView; clearCache(false) drops the in-memory cache but keeps disk
     * files.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    /**
     * Ignored unless reading display options are usable; the choice is stored per file through
     * rememberService, then the scrollbar and page colours are updated.
     */
    @Override
    public void onMarkdownNightModeChanged(boolean enabled) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        rememberService.setDarkMode(filePath, enabled);
        setWebReadingScrollbarNightMode(enabled);
        applyNightMode(enabled);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // The values are stored first because applyReadingStyle reads them back from
        // readingPreferences, not from these parameters.
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        applyReadingStyle();
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean alwaysOn) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // Persisted per file, then the window's keep-screen-on flag is updated right away.
        optionService.setScreenAlwaysOnOption(filePath, alwaysOn);
        setKeepScreenOn(alwaysOn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // While search is open, every item, including home, is consumed and does nothing.
        if(binding.appbar.searchview.searchOpen){
            return true;
        }else if(itemId == android.R.id.home){
            // As task root there is no screen to return to, so MainActivity is started instead of
            // finishing.
            if(isTaskRoot()){
                startActivity(new Intent(this, MainActivity.class));
            } else {
                finish();
            }
            return true;
        }else if (itemId == R.id.menu_edit_markdown) {
            if (!isUiInteractive()) {
                return true;
            }
            // Launched only for Markdown paths, and through activityLauncher so that the editor's
            // result reaches the registered callback.
            if (CodeLanguage.forPath(filePath) == CodeLanguage.MARKDOWN) {
                activityLauncher.launch(EditMdActivity.newIntent(this, filePath), null);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_ad) {
            // The item id is posted to run on the WebView after 500 ms, and only when showCoffeeAd
            // reports true.
            if (showCoffeeAd()) {
                WebViewHelper.postDelayed(binding.webView,
                        new TimeoutRunnable(this, itemId, (byte) 17),
                        500L);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolution order: an already known filePath loads directly. Otherwise the "filePath" extra
     * is used unless the action is SEND. A VIEW intent with no path and an http or https scheme is
     * downloaded first; for example, VIEW with an https data URI and no extra goes to
     * downloadRemoteDocument and returns. Anything else is resolved from the content URI
     * asynchronously.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        if (!StringUtils2.isNotEmpty(filePath)) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            final Uri fileUri = ContentPathFinder.getIntentFileUri(intent);
            // A SEND intent never uses the extra, so its file can only come from the URI in the
            // intent.
            if (!Intent.ACTION_SEND.equals(action)) {
                filePath = intent.getStringExtra("filePath");
            }
            if (StringUtils2.isEmpty(filePath)
                    && Intent.ACTION_VIEW.equals(action)) {
                final String scheme = intent.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    downloadRemoteDocument(intent.getData(), new ViewerCallback((byte) 8, this));
                    return;
                }
            }
            if (StringUtils2.isNotEmpty(filePath)) {
                loadDocument();
                return;
            }
            resolveContentFileAsync(fileUri, intent.getType(), new ResolvedFileCallback(this, (byte) 0));
        } else {
            loadDocument();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateEditMenuItem();
        MenuItem adItem = menu.findItem(R.id.menu_ad);
        if (adItem != null) {
            // The ad item is shown only while optionService says an ad is needed.
            adItem.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (previousOrientation != null) {
            outState.putInt("markdown_search_previous_orientation", previousOrientation);
        }
        super.onSaveInstanceState(outState);
    }

    public final void applyNightMode(boolean enabled) {
        // The native background is set first so it matches the theme before the page script runs.
        // The script checks that the function exists, so a page without it does not throw. The
        // boolean concatenates as true or false.
        binding.webView.setBackgroundColor(getNightBackgroundColor(enabled));
        WebViewHelper.evaluateJavascript(binding.webView,
                "if (window.markdownSetNightMode) window.markdownSetNightMode(" + enabled + ");",
                null);
    }

    public final void applyReadingStyle() {
        // Float.toString always uses a dot, so font size 16 with line height 1.5 produces
        // setReadingStyle(16,1.5) whatever the device locale.
        WebViewHelper.evaluateJavascript(binding.webView,
                "if (window.OfficeReaderMarkdown) window.OfficeReaderMarkdown.setReadingStyle("
                        + readingPreferences.getFontSize()
                        + ","
                        + Float.toString(readingPreferences.getLineHeight())
                        + ");", null);
    }

    /**
     * True only when the activity is not finishing or destroyed, its state has not been saved, and
     * it is at least RESUMED.
     */
    public final boolean isUiInteractive() {
        return !isFinishing()
                && !isDestroyed()
                && !getSupportFragmentManager().isStateSaved()
                && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    /**
     * Removing the callback and then clearing the field makes a second call a no-op.
     */
    public final void cancelPendingRunnable() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public final void cancelPendingSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }

    public final void clearSearch() {
        // Search highlights in the page are cleared before the search view closes.
        AccentInsensitiveWebViewSearch.clear(binding.webView, binding.appbar.searchview);
        binding.appbar.searchview.closeSearch();
    }

    @Override
    public void toggleSystemUI(View... views) {
        // The reading chrome takes precedence; the base behaviour runs only when it was never
        // created.
        if (readingChrome != null) {
            readingChrome.toggle();
            return;
        }
        super.toggleSystemUI(views);
    }

    /**
     * Handles items from the footer and the more menu. The enable rules for shortcut and delete
     * match updateMenuItems, so a disabled item would also do nothing here.
     */
    public final void handleMenuAction(final int itemId) {
        if (!isUiInteractive()) {
            return;
        } else if (itemId == R.id.menu_view_source_code) {
            if (!isUiInteractive()) {
                return;
            }
            Intent intent = new Intent(mContext, ViewCodeActivity.class);
            intent.putExtra("filePath", this.filePath);
            // The same path is sent under both extras, and CLEAR_TOP reuses an existing
            // ViewCodeActivity in the task.
            intent.putExtra("dbFilePath", this.filePath);
            //clearTop
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == R.id.menu_add_starred) {

            // Starring toggles on the current favourite state, so each tap does the opposite of
            // the last.
            boolean isFavorite = new FavoritesService().isFavoriteFile(filePath);

            if (isFavorite) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (itemId == R.id.menu_create_shortcut) {
            // A shortcut is created only for files outside the app cache, and only while this
            // process has foreground importance.
            if(!ContentPathFinder.isCachedFile(this,filePath)
                    && AppUtils.getCurrentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (itemId == R.id.menu_save_via_google_drive) {
            // Shares the file to the app with the package name given, through the share executor.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (itemId == R.id.menu_delete) {
            // Deletion is allowed for non-cached files, or for cached copies when
            // AppStoredCopyPolicy permits it.
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(mContext, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (itemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl).execute();
        }
    }

    /**
     * Copies the current configuration, clears its night bits and sets the requested ones. The
     * colour is then resolved in that context; for example, enabled=true on a day-mode device
     * returns the night variant of colorBackground.
     */
    public final int getNightBackgroundColor(boolean enabled) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        int uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode = uiMode | (enabled
                ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(R.color.colorBackground);
    }

    public final void loadDocument() {
        updateEditMenuItem();
        // With no path, the user sees a load error and the activity closes before any toolbar
        // wiring.
        if (StringUtils2.isEmpty(filePath)) {
            ToastHelper.show(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        // The tablet footer reuses this activity's menu refresh and action handlers, so both entry
        // points behave the same.
        registerTabletFooterAction(
                binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_markdown_editor_more,
                this::updateMenuItems,
                new CancelSignal3((byte) 16, this),
                this::handleMenuAction
        );
        binding.bottomButtons.viewMenuButton.setOnClickListener(new MarkDownClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new MarkDownClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new MarkdownMoreClickListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new MarkDownClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new MarkdownMoreClickListener(this, (byte) 1));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        // The file is handed to companionResources with its resolution callback and its resource
        // consumer.
        companionResources.load(
                new File(filePath),
                new ResolvedFileCallback(this, (byte) 1),
                new DocumentResourcesConsumer(this, (byte) 1)
        );
    }

    /**
     * Looks up cache and favourite state once per refresh, then updates only the starred, shortcut
     * and delete items.
     */
    public final void updateMenuItems(List<MenuItem> moreMenuItems) {
        boolean isCached = ContentPathFinder.isCachedFile(this,filePath);
        boolean isFavorite = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem item : moreMenuItems) {
            int itemId = item.getItemId();

            if (itemId == R.id.menu_add_starred) {
                item.setTitle(isFavorite ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(isFavorite ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                item.setEnabled(!isCached);
            }
            if (itemId == R.id.menu_delete) {
                item.setEnabled(!isCached || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    public final void updateEditMenuItem() {
        // Null until onCreateOptionsMenu has run; later calls from onPrepareOptionsMenu and
        // setReadingOptionsReady then take effect.
        if (optionsMenu == null) {
            return;
        }
        MenuItem item = optionsMenu.findItem(R.id.menu_edit_markdown);
        if (item != null) {
            boolean visible = CodeLanguage.forPath(filePath) == CodeLanguage.MARKDOWN;
            item.setVisible(visible);
            item.setEnabled(visible);
            if (item.getIcon() != null) {
                // The icon is mutated first so the alpha change does not affect other users of the
                // same drawable; 0xFF is fully opaque and 0x61 is about 38 percent.
                item.getIcon().mutate().setAlpha(visible ? 0xFF : 0x61);
            }
        }
    }

    public final void setReadingOptionsReady(boolean ready) {
        // The field is set before the refreshes so they read the new value. When not ready,
        // convert and print are disabled and drawn at 45 percent alpha.
        this.readingOptionsReady = ready;
        refreshTabletFooterAction();
        updateEditMenuItem();
        refreshReadingDisplayOptions();
        binding.bottomButtons.convertButton.setEnabled(ready);
        binding.bottomButtons.convertButton.setAlpha(ready ? 1.0f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(ready);
        binding.bottomButtons.printButton.setAlpha(ready ? 1.0f : 0.45f);
    }

}
