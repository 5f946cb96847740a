/*
 * Shows a notebook file in a WebView reader, with search, reading-style and night-mode options, a
 * footer toolbar and a launcher for a code editor. The file path comes from saved state, an intent
 * extra, an http(s) download or a resolved content URI. setupViewer then wires the footer and
 * loads companion resources, and setDocumentLoaded finishes the page once it has rendered.
 * footerEnabled marks a loaded, interactive document and gates search, conversion, style changes
 * and scroll saving. loadGeneration and renderGeneration, checked through isCurrentLoad, let late
 * callbacks from an old load or render be ignored.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.List;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewIpynbBinding;
import net.telrario.officereader.databinding.FooterViewMarkdownBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DocumentCompanionResources;
import net.telrario.officereader.utils.HtmlReadingStyle;

import unnamed.ActivityResultContract;
import unnamed.ReadingStyleAppliedCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ContentResultCallback;
import unnamed.DialogHandle;
import unnamed.DispatchTask3;
import unnamed.CancelSignal3;
import unnamed.DispatchingConsumer;
import unnamed.DispatchingIntConsumer;
import unnamed.FindResultListener;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.ScriptResultCallback;
import unnamed.ScrollChangeListener;
import unnamed.SearchQueryListener;
import unnamed.SearchQueryTextListener;
import unnamed.StringUtils2;
import unnamed.AppUtils;
import unnamed.TimeoutRunnable;
import unnamed.DensityUtils;
import unnamed.WebViewHelper;
import unnamed.PageLoadWebClient;

public class ViewIpynbActivity extends BaseViewerActivity
        implements MarkdownReadingDialogFragment.Host {

    /**
     * Bundle key for the viewer scroll offset. onSaveInstanceState writes it only when there is a
     * live or pending position, and onCreate clamps it to zero or more when reading it back.
     */
    private static final String KEY_IPYNB_SCROLL_Y = "ipynb_scroll_y";
    /**
     * Bundle keys for the scroll offset and WebView scale captured just before the editor is
     * launched; -1 and NaN mean nothing was captured.
     */
    private static final String KEY_IPYNB_EDITOR_SCROLL_Y = "ipynb_editor_scroll";

    private static final String KEY_IPYNB_EDITOR_SCALE = "ipynb_editor_scale";
    public static final int INITIAL_STATE = 0;

    public StableReadingChrome readingChrome;
    public DocumentCompanionResources companionResources;

    public ActivityViewIpynbBinding binding;

    public final Handler ipynbHandler = new Handler(Looper.getMainLooper());

    public WebViewThumbnailScheduler thumbnailScheduler;

    public DialogHandle convertDialog;

    public MarkdownReadingPreferences readingPreferences;
    public Menu optionsMenu;

    /**
     * Compared in isCurrentLoad against the value a callback carries, so a callback from an
     * earlier load fails the check; onDestroy increments it so every pending callback fails.
     */
    public int loadGeneration;
    /**
     * Pre-incremented by each applyReadingStyle call and handed to its script callback together
     * with loadGeneration; onDestroy also increments it.
     */
    public int renderGeneration;
    /**
     * True once the document is loaded and interactive. It is set through setBottomControlsEnabled
     * and cleared directly in onDestroy.
     */
    public boolean footerEnabled;
    /**
     * Normalized viewer URL that isCurrentLoad matches against; while it is null, isCurrentLoad
     * always returns false.
     */
    public String documentUrl;
    public ActivityResultLauncher editorLauncher;
    /**
     * Scroll offset restored from the bundle and not yet applied; -1 means there is none.
     */
    public int pendingScrollY = -1;
    public int currentScrollY = 0;
    /**
     * Scroll offset and scale recorded when the editor is launched, and kept across recreation
     * through the bundle.
     */
    public int editorScrollY = -1;
    public float editorScale = Float.NaN;

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewIpynbActivity.class);
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFilePath(savedInstanceState);

        // Registered during onCreate because the activity-result API requires registration before
        // the activity reaches STARTED.
        editorLauncher = registerForActivityResult(new ActivityResultContract((byte) 4),
                new IpynbResultListener(this));

        readingPreferences = MarkdownReadingPreferences.forIpynb(this);
        // A missing key leaves pendingScrollY at -1. A negative saved value becomes 0, so a
        // restore is still pending.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IPYNB_SCROLL_Y)) {
            pendingScrollY = Math.max(0, savedInstanceState.getInt(KEY_IPYNB_SCROLL_Y));
        }
        // Missing editor keys fall back to -1 and NaN, the same "nothing captured" values the
        // fields start with.
        if (savedInstanceState != null) {
            editorScrollY = savedInstanceState.getInt(KEY_IPYNB_EDITOR_SCROLL_Y, -1);
            editorScale = savedInstanceState.getFloat(KEY_IPYNB_EDITOR_SCALE, Float.NaN);
        }
        binding = ViewBindingFactory.getActivityViewIpynbBinding(this);
        companionResources = new DocumentCompanionResources(
                this, binding.getRoot(), binding.bottomButtons.buttonsContainer);
        // Footer and menu controls stay disabled until the document has loaded; this call also
        // records footerEnabled as false.
        setBottomControlsEnabled(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
        binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 6));
        binding.appbar.searchview
                .setOnQueryTextListener(new SearchQueryTextListener((byte) 15, this));
        binding.appbar.searchview
                .setOnSearchViewListener(new IpynbSearchListener(this));

        super.setWebViewFocusHandler(binding.webView);
        WebViewHelper.configureWebView(binding.webView, new PageLoadWebClient((byte) 7, this));
        WebViewHelper.applyForceDark(mContext, binding.webView);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        // Removes the "; wv" marker that Android WebView adds to its user-agent string, so a value
        // such as "(Linux; Android 14; wv)" becomes "(Linux; Android 14)".
        binding.webView.getSettings().setUserAgentString(
                binding.webView.getSettings().getUserAgentString().replace("; wv", ""));
        binding.webView.setPadding(0, 0, 0, 0);
        // The touch listener is attached only to a WebView that is still alive.
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            NestedScrollWebView webView = binding.webView;
            webView.setOnTouchListener(new WebViewTouchListener(this, webView, (byte) 0));
        }
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener(this, (byte) 2));

        registerReadingDisplayOptions(6);
        getOnBackPressedDispatcher().addCallback(this,
                new ViewerBackPressedCallback(this, (byte) 8));

        readingChrome = new StableReadingChrome(
                this,
                binding.getRoot(),
                binding.webView,
                binding.appbar.getRoot(),
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 5));

        initAdmob();
        askPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_ipynb, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (StringUtils2.isNotNull(searchItem)) {
            binding.appbar.searchview.setMenuItem(searchItem);
            // Moves the search reveal animation's centre 40dp to the left, converted to pixels for
            // this screen's density.
            binding.appbar.searchview
                    .getRevealAnimationCenter().x -= DensityUtils.dpToPx(this, 40);

        }
        optionsMenu = menu;
        // The menu can be created after the document has loaded, so the current footerEnabled is
        // applied again now that the edit and search items exist.
        setBottomControlsEnabled(footerEnabled);
        MenuItem cloudItem = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (cloudItem != null) {
            cloudItem.setVisible(optionService.isSupportCloudViewerFeature());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // A path already known, for example one restored from saved state, goes straight to
        // setupViewer.
        if (StringUtils2.isNotEmpty(filePath)) {
            setupViewer();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri intentUri = ContentPathFinder.getIntentFileUri(intent);
        // For ACTION_SEND the filePath extra is ignored, so the path has to come from the intent
        // URI.
        if (!Intent.ACTION_SEND.equals(action)) {
            filePath = intent.getStringExtra("filePath");
        }

        // An ACTION_VIEW intent with no path but an http or https scheme downloads the document,
        // and the listener receives the result.
        if (StringUtils2.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            Uri data = intent.getData();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(data, new IpynbResultListener(this));
                return;
            }
        }
        if (StringUtils2.isNotEmpty(filePath)) {
            setupViewer();
            return;
        }
        // If every earlier route fails, the intent URI and its MIME type are handed to
        // resolveContentFileAsync to obtain a file.
        resolveContentFileAsync(intentUri, intent.getType(), new ContentResultCallback(this, (byte) 0));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.menu_ad);
        if (item != null) {
            item.setVisible(optionService.needToShowAd());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // While search is open every item is consumed, so no menu action runs.
        if (binding.appbar.searchview.searchOpen) {
            return true;
        }
        if (itemId == android.R.id.home) {
            // When this activity is the task root, going up opens MainActivity instead of leaving
            // the app.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }

        if (itemId == R.id.menu_edit_code) {
            // The editor starts only for a supported path, on a live, resumed activity whose state
            // is not saved. Launching after onSaveInstanceState could lose the result.
            if (IpynbEditorDocumentStore.supportsPath(filePath) && !isFinishing() && !isDestroyed()
                    && editorLauncher != null && !getSupportFragmentManager().isStateSaved()
                    && ((LifecycleRegistry) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0) {
                // remember the viewer position so it can be restored after editing
                boolean webViewAlive = binding != null && WebViewHelper.isAlive(binding.webView);
                // Falls back to the last tracked currentScrollY when the WebView is gone and
                // clamps it to zero or more; the scale becomes NaN in that case.
                editorScrollY = Math.max(0, webViewAlive ? binding.webView.getScrollY() : currentScrollY);
                editorScale = webViewAlive ? binding.webView.getScale() : Float.NaN;
                editorLauncher.launch(EditIpynbActivity.newIntent(this, filePath), null);
            }
            return true;
        }

        if (itemId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }

        if (itemId == R.id.menu_ad) {
            if (showCoffeeAd()) {
                // After the ad is shown, a runnable carrying the item id is posted on the WebView
                // 500 ms later.
                WebViewHelper.postDelayed(binding.webView, new TimeoutRunnable(this, itemId, (byte) 15), 500L);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        if (companionResources != null) {
            companionResources.close();
        }
        // Clearing the flag and bumping both generations makes isCurrentLoad and the render checks
        // reject any callback still queued, and removing the handler's messages drops pending
        // work.
        footerEnabled = false;
        loadGeneration++;
        renderGeneration++;
        ipynbHandler.removeCallbacksAndMessages(null);
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
            thumbnailScheduler = null;
        }
        if (binding != null) {
            // The JavaScript bridge is removed before the WebView is destroyed.
            binding.webView.removeJavascriptInterface("ThumbnailReadyBridge");
            WebViewHelper.destroy(binding.webView, false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            // Caches and history are cleared only on a live WebView.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pixel scroll offset is stored through the page-number setting, and only after load,
        // so a page that has not rendered does not overwrite a stored position with 0.
        if (filePath != null && footerEnabled) {
            rememberService.setReadingDocPageNumber(
                    filePath, Math.max(0, currentScrollY));
        }
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        // Reading display options become usable only after the document has loaded.
        return footerEnabled;
    }

    @Override
    public void onMarkdownNightModeChanged(boolean enabled) {
        // Each reading-option handler returns early unless the viewer is ready. Night mode is
        // saved for this file before it is applied to the scrollbar and the page.
        if (!canUseReadingDisplayOptions() || !isViewerReady()) {
            return;
        }
        rememberService.setDarkMode(filePath, enabled);
        setWebReadingScrollbarNightMode(enabled);
        applyNightMode(enabled);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, visible);
        }
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontScalePercent, float lineSpacing) {
        if (!canUseReadingDisplayOptions() || !isViewerReady()) {
            return;
        }
        // Style preferences are saved whenever the viewer is ready but applied to the page only
        // after load, using the current loadGeneration.
        readingPreferences.setReadingStyle(fontScalePercent, lineSpacing);
        if (footerEnabled) {
            applyReadingStyle(loadGeneration, null);
        }
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean enabled) {
        if (!canUseReadingDisplayOptions() || !isViewerReady()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, enabled);
        setKeepScreenOn(enabled);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_IPYNB_EDITOR_SCROLL_Y, editorScrollY);
        outState.putFloat(KEY_IPYNB_EDITOR_SCALE, editorScale);
        // Once loaded, the live offset is saved; before that, a pending restore is saved again.
        // For example, a restored 800 that has not been applied yet survives a second rotation as
        // 800.
        if (footerEnabled || pendingScrollY >= 0) {
            outState.putInt(
                    KEY_IPYNB_SCROLL_Y,
                    footerEnabled
                            ? Math.max(0, currentScrollY)
                            : Math.max(0, pendingScrollY));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires a running activity, a live WebView, a non-empty path, unsaved fragment state and at
     * least the RESUMED lifecycle state; each option handler and menu action checks this.
     */
    public final boolean isViewerReady() {
        return !isFinishing() && !isDestroyed()
                && binding != null && WebViewHelper.isAlive(binding.webView)
                && StringUtils2.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistry) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED);
    }

    public final void performSearch() {
        if (isFinishing() || isDestroyed() || binding == null || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        String query = binding.appbar.searchview.getSearchEditText().getText().toString();
        // An empty query does nothing. The keyboard is hidden for any other query, but the search
        // itself runs only on a loaded document.
        if (query.isEmpty()) {
            return;
        }
        binding.appbar.searchview.hideSoftKeyboard();
        if (footerEnabled) {
            AccentInsensitiveWebViewSearch.search(
                    binding.webView,
                    query,
                    binding.appbar.searchview);
        }
    }

    /**
     * Resolves the background colour for the requested mode whatever the system mode is. With
     * night on, uiMode 0x21 is masked by NIGHT_MASK (0x30) to 0x01 and then OR'd with NIGHT_YES
     * (0x20), giving 0x21; with night off it becomes 0x11.
     */
    public final int backgroundColorFor(boolean nightMode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        int nightBits = nightMode
                ? Configuration.UI_MODE_NIGHT_YES
                : Configuration.UI_MODE_NIGHT_NO;
        configuration.uiMode = (configuration.uiMode
                & ~Configuration.UI_MODE_NIGHT_MASK) | nightBits;
        return createConfigurationContext(configuration).getColor(R.color.colorBackground);
    }

    public final void applyNightMode(boolean enabled) {
        binding.webView.setBackgroundColor(backgroundColorFor(enabled));
        // The script checks that ipynbSetNightMode exists, so it does nothing on a page that does
        // not define it.
        WebViewHelper.evaluateJavascript(
                binding.webView,
                "if (window.ipynbSetNightMode) window.ipynbSetNightMode(" + enabled + ");",
                null);
    }

    /**
     * Returns when the load is stale. Text zoom is set at once, while line spacing goes through a
     * script whose callback receives both generations and afterApply.
     */
    public final void applyReadingStyle(int expectedLoadGeneration, Runnable afterApply) {
        if (!isCurrentLoad(expectedLoadGeneration, documentUrl)) {
            return;
        }
        int expectedRenderGeneration = ++renderGeneration;
        binding.webView.getSettings().setTextZoom(
                HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        WebViewHelper.evaluateJavascript(
                binding.webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                new ReadingStyleAppliedCallback(
                        this,
                        expectedLoadGeneration,
                        expectedRenderGeneration,
                        afterApply,
                        (byte) 1
                ));
    }

    public static String normalizeViewerUrl(String url) {
        if (url == null) {
            return null;
        }

        try {
            Uri uri = Uri.parse(url);
            if (!"https".equals(uri.getScheme())
                    || !"/assets/ipynb_viewer/index.html".equals(uri.getPath())) {
                return null;
            }
            return uri.buildUpon()
                    .fragment(null)
                    .build()
                    .toString();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public final void setBottomControlsEnabled(boolean enabled) {
        this.footerEnabled = enabled;
        Menu menu = optionsMenu;
        if (menu != null) {
            MenuItem editItem = menu.findItem(R.id.menu_edit_code);
            if (editItem != null) {
                // The edit item follows path support, not the enabled flag. Its icon is mutated so
                // the alpha (255, or 97 when unsupported) does not change a drawable shared with
                // other users.
                boolean supportsPath = IpynbEditorDocumentStore.supportsPath(filePath);
                editItem.setEnabled(supportsPath);
                if (editItem.getIcon() != null) {
                    editItem.getIcon().mutate().setAlpha(supportsPath ? 255 : 97);
                }
            }
        }
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        if (binding != null) {
            // Only the view, convert and print buttons follow the flag and fade to 0.45 alpha;
            // share and more stay active.
            binding.bottomButtons.viewMenuButton.setEnabled(enabled);
            binding.bottomButtons.convertButton.setEnabled(enabled);
            binding.bottomButtons.printButton.setEnabled(enabled);
            FooterViewMarkdownBinding bottomButtons = binding.bottomButtons;
            View[] views = new View[] {
                    bottomButtons.viewMenuButton,
                    bottomButtons.convertButton,
                    bottomButtons.printButton
            };
            for (View view : views) {
                view.setAlpha(enabled ? 1.0F : 0.45F);
            }
            // The search menu item is enabled only while the document is loaded.
            if (optionsMenu != null && optionsMenu.findItem(R.id.menu_search) != null) {
                optionsMenu.findItem(R.id.menu_search).setEnabled(enabled);
            }
        }
    }

    public final void showConvertDialog() {
        if (isViewerReady() && footerEnabled) {
            Dialog dialog = convertDialog;
            // A second dialog is never opened while one is showing, and when ads are required the
            // feature-need dialog is shown instead.
            if (dialog == null || !dialog.isShowing()) {
                if (optionService.needToShowAd()) {
                    super.showConvertFeatureNeedDialog();
                    return;
                }
                convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_rtf_arrays,
                        new ConvertOptionSelectListener(this, (byte) 7));
            }
        }
    }

    public final void onMoreMenuItemSelected(int itemId) {
        if (!isViewerReady()) {
            return;
        }
        // Each action runs only on a ready viewer. Starring toggles according to the current
        // favourite state, and deletion of a cached copy needs AppStoredCopyPolicy's approval.
        if (itemId == R.id.menu_view_source_code) {
            Intent intent = ViewCodeActivity.newIntent(this);
            intent.putExtra("filePath", filePath);
            intent.putExtra("dbFilePath", filePath);
            startActivity(intent);
        } else if (itemId == R.id.menu_add_starred) {
            boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
            if (favoriteFile) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (itemId == R.id.menu_create_shortcut) {
            // shortcuts are only created for real files while the app is in the foreground
            if (!ContentPathFinder.isCachedFile(this, filePath) && AppUtils.getProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (itemId == R.id.menu_save_via_google_drive) {
            // Shares the file to the app with this package name.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (itemId == R.id.menu_delete) {
            if (!ContentPathFinder.isCachedFile(this, filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (itemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
        }
    }

    @Override
    public void toggleSystemUI(View... views) {
        // When the reading chrome exists it handles the toggle, and super is used only when it is
        // null.
        StableReadingChrome chrome = readingChrome;
        if (chrome != null) {
            chrome.toggle();
            return;
        }
        super.toggleSystemUI(views);
    }

    /**
     * The callback's generation must match, and both its URL and the WebView's current URL must
     * normalize to documentUrl. After the WebView navigates away, its normalized URL is null and
     * the check fails.
     */
    public final boolean isCurrentLoad(int expectedLoadGeneration, String url) {
        if (expectedLoadGeneration == loadGeneration && !isFinishing() && !isDestroyed()
                && binding != null && WebViewHelper.isAlive(binding.webView)) {
            String currentUrl = documentUrl;
            return currentUrl != null && currentUrl.equals(normalizeViewerUrl(url))
                    && documentUrl.equals(normalizeViewerUrl(binding.webView.getUrl()));
        }
        return false;
    }

    public final void setupViewer() {
        // Stops if the activity is ending or the WebView is gone. Otherwise it wires the footer,
        // applies the stored keep-screen-on option and loads the file's companion resources.
        if (isFinishing() || isDestroyed() || !WebViewHelper.isAlive(binding.webView)) {
            return;
        }
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_eml_more,
                new DispatchingConsumer((byte) 23, this), new CancelSignal3((byte) 25, this),
                new DispatchingIntConsumer((byte) 15, this));
        binding.bottomButtons.viewMenuButton.setOnClickListener(new IpynbClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new IpynbClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new WebFooterClickListener(this, (byte) 3));
        binding.bottomButtons.printButton.setOnClickListener(new IpynbClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new WebFooterClickListener(this, (byte) 4));
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        companionResources.load(new File(filePath), new ContentResultCallback(this, (byte) 1),
                new DocumentResourcesConsumer(this, (byte) 0));
    }

    public final void setDocumentLoaded(int expectedLoadGeneration, String url) {
        // Ignores stale loads, and also returns when footerEnabled is already set, so the
        // finishing steps run once per load.
        if (!isCurrentLoad(expectedLoadGeneration, url) || footerEnabled) {
            return;
        }
        StableReadingChrome chrome = readingChrome;
        if (chrome != null) {
            chrome.refreshGeometry();
        }
        // The stored night mode for this file is applied before the final task runs.
        applyNightMode(rememberService.isDarkMode(filePath));
        DispatchTask3 task = new DispatchTask3(this, expectedLoadGeneration, url, (byte) 16);
        StableReadingChrome spacingChrome = readingChrome;
        if (spacingChrome != null) {
            // With chrome present, the task runs only after the WebView spacing update; without
            // it, the task runs immediately.
            spacingChrome.updateWebViewSpacing(binding.webView, task);
            return;
        }
        task.run();
    }

    public final void prepareMoreMenuItems(List list) {
        // The cached and favourite states are read once and then applied to every item in the
        // list.
        boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem menuItem : (List<MenuItem>) list) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_add_starred) {
                menuItem.setTitle(favoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(favoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            if (itemId == R.id.menu_create_shortcut) {
                menuItem.setEnabled(!cachedFile);
            }
            if (itemId == R.id.menu_delete) {
                // Uses the same delete rule as onMoreMenuItemSelected, so the enabled state
                // matches what the action allows.
                menuItem.setEnabled(!cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }
}
