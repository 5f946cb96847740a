/*
 * Shows a source or markup file as read-only, syntax-highlighted text in a HighlightJsView, with
 * search, reading style, night mode and file actions around it. onCreate wires the toolbar, search
 * view, web view listeners and reading chrome, then asks for permission. onPermissionAccepted
 * finds filePath from saved state, the intent extra, a downloaded web link or a content URI, and
 * then calls loadDocument. loadDocument picks a highlight language from the extension and starts
 * loading the file. Reading options, convert and print stay disabled through
 * setReadingOptionsReady(false) until a later call passes true. Per-file screen-on and dark-mode
 * choices live in optionService and rememberService; font size and line height live in
 * readingPreferences.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebSettings;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talmelia.highlightjs.HighlightJsView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewCodeBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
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
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.AppStoredCopyPolicy;

import unnamed.ActionConsumer;
import unnamed.ActivityResultContractHolder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.Callback2;
import unnamed.DarkModeHelper;
import unnamed.DimenUtils;
import unnamed.DispatchRunnable2;
import unnamed.FeatureFlags;
import unnamed.FileExtensionUtils;
import unnamed.FileTypeChecks;
import unnamed.FindListener;
import unnamed.FooterActionCallback;
import unnamed.DialogHandle;
import unnamed.HighlightLanguage;
import unnamed.HighlightTheme;
import unnamed.LifecycleRegistryHolder;
import unnamed.LifecycleState;
import unnamed.MarkupHighlightHandler;
import unnamed.MenuItemsUpdater;
import unnamed.ProcessStateHolder;
import unnamed.ReadingStyleSpec;
import unnamed.ScrollChangeListener;
import unnamed.CodeSearchTask;
import unnamed.StringUtils;
import unnamed.TaggedCallbackAdapter;
import unnamed.ToastUtil;
import unnamed.ToolbarButtonListener;
import unnamed.TypedHolder;
import unnamed.ViewTask;
import unnamed.WebViewHelper;

public class ViewCodeActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {

    /**
     * Assigned in onCreate. Most methods dereference it without a null check, so they assume
     * onCreate has already run.
     */
    public ActivityViewCodeBinding binding;
    /**
     * Preferences for code files that supply the font size and line height read back by
     * applyReadingStyle.
     */
    public MarkdownReadingPreferences readingPreferences;
    /**
     * Kept so showConvertDialog does not open a second dialog while this one is still showing.
     */
    public DialogHandle convertDialog;
    /**
     * Created at the end of onCreate and disposed in onDestroy.
     */
    public StableReadingChrome readingChrome;
    /**
     * Changed only through setReadingOptionsReady, so the edit item, tablet footer, display
     * options and convert/print buttons stay in step with it.
     */
    public boolean readingOptionsReady;
    /**
     * Null until onCreateOptionsMenu runs; updateEditCodeItem returns early on null, so
     * setReadingOptionsReady can be called before the menu exists.
     */
    public Menu optionsMenu;
    /**
     * Registered in onCreate, because activity-result registration has to happen before the
     * activity starts. Used to open EditCodeActivity.
     */
    public ActivityResultLauncher filePickerLauncher;
    /**
     * Released in onDestroy before the WebView itself is released.
     */
    public WebViewThumbnailScheduler thumbnailScheduler;
    public String pendingPath;

    /**
     * The intent carries no extras, so the file path has to be supplied separately, for example as
     * the "filePath" extra that onPermissionAccepted reads.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ViewCodeActivity.class);
    }

    /**
     * Starting value of the markup index in loadDocument; every branch of that switch overwrites
     * it, with -1 for anything that is not markup.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores filePath before anything reads it, so a recreated activity reloads the same
        // file in onPermissionAccepted.
        super.setFilePath(savedInstanceState);

        filePickerLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4),
                new ViewCodeResultCallback(this));

        readingPreferences = MarkdownReadingPreferences.forCode(this);
        binding = ViewBindingFactory.getActivityViewCodeBinding(this);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        
        // Receives the WebView's native find results.
        binding.webView.setFindListener(new FindListener(this, (byte) 1));
        
        // Query text and search-view open/close events are routed to separate listeners bound to
        // this activity.
        binding.appbar.searchview.setOnQueryTextListener(new TypedHolder((byte) 12, this));
        binding.appbar.searchview.setOnSearchViewListener(new SearchViewListener(this));

        // Clears any insets listener on the WebView; shouldApplySystemBarInsetsToContent also
        // returns false, so insets do not pad the content.
        WebViewHelper.configureWebView(binding.webView, null);

        // Both WebView darkening features are switched off so the WebView never recolours the page
        // by itself. Night mode is applied instead by applyEditorDarkTheme, through the highlight
        // theme and the background colour.
        if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
            DarkModeHelper.setAlgorithmicDarkening(binding.webView.getSettings(), false);
        }

        if (FeatureFlags.isSupported("FORCE_DARK")) {
            DarkModeHelper.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }

        binding.webView.setZoomSupportEnabled(true);
        binding.webView.setShowLineNumbers(true);
        // Must come after binding is assigned, because applyReadingStyle does nothing while
        // binding is null.
        applyReadingStyle();
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.setOnLoadListener(new PageLoadListener(this));
        super.setWebViewFocusHandler(binding.webView);
        binding.webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 1, this));
        binding.webView.setTheme(HighlightTheme.GITHUB_GIST);

        registerReadingDisplayOptions(6);
        // The activity starts with reading options off, so convert and print are dimmed before any
        // file is loaded.
        setReadingOptionsReady(false);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, (byte) 2));
        // The reading chrome is given the root, the WebView, the app bar and the bottom bar, plus
        // a callback back into this activity.
        readingChrome = new StableReadingChrome(this,
                binding.getRoot(),
                binding.webView,
                binding.appbar.getRoot(),
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 0));
        initAdmob();
        // Loading does not start here; it waits for onPermissionAccepted.
        super.askPermission();
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean on) {
        // Does nothing unless canUseReadingDisplayOptions allows it. Otherwise the per-file choice
        // is saved first and then applied to the window.
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, on);
        setKeepScreenOn(on);
    }

    @Override
    public void onMarkdownNightModeChanged(boolean on) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // Saves the night choice for this file, then updates both the scrollbar and the highlight
        // theme and background, so the page matches without a reload.
        rememberService.setDarkMode(filePath, on);
        setWebReadingScrollbarNightMode(on);
        applyEditorDarkTheme(on);
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        // Saves first and then re-applies, because applyReadingStyle reads the values back from
        // readingPreferences rather than taking parameters.
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        applyReadingStyle();
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean visible) {
        // Skipped when the binding or WebView is not usable, for example after release in
        // onDestroy.
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, visible);
        }
    }

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Teardown order is reading chrome, then thumbnail scheduler, then WebView release, then
        // super, so the helpers are let go before the view they use.
        if (readingChrome != null)
            readingChrome.dispose();
        thumbnailScheduler.release();
        WebViewHelper.destroy(binding.webView, false);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // clearCache(false) drops only the in-memory cache and keeps disk files; history and form
        // data are cleared too.
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    public final boolean isScreenUsable() {
        return canPerformFileAction();
    }

    // Determines whether file action menus can currently be performed
    public final boolean canPerformFileAction() {
        // All checks must pass: the activity is alive, a path is set, the fragment manager's R()
        // is false, and the lifecycle is at least RESUMED. Actions fired from a paused activity
        // are therefore dropped.
        if (isFinishing() || isDestroyed()) {
            return false;
        }

        if (!FileTypeChecks.isNotEmpty(filePath)) {
            return false;
        }

        if (getSupportFragmentManager().isStateSaved()) {
            return false;
        }

        LifecycleRegistryHolder registryHolder = (LifecycleRegistryHolder) getLifecycle();
        return registryHolder.state.isAtLeast(LifecycleState.RESUMED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_code_editor, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (FileTypeChecks.isNotNull(searchMenuItem)) {
            binding.appbar.searchview.setMenuItem(searchMenuItem);
            // Moves the search reveal animation's centre 40dp to the left, converted to pixels for
            // the screen density.
            binding.appbar.searchview.getRevealAnimationCenter().x -= DimenUtils.dpToPx(this, 40);
        }
        // Stored so that later calls to setReadingOptionsReady can refresh the edit item.
        optionsMenu = menu;
        updateEditCodeItem(optionsMenu);
        // The cloud viewer item is always hidden here, although onOptionsItemSelected still
        // handles its id.
        MenuItem openInCloudViewer = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (openInCloudViewer != null) {
            openInCloudViewer.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Visibility and enabled state both follow CodeLanguage.supportsPath(filePath). A null menu or
     * a menu without the edit item is ignored.
     */
    public final void updateEditCodeItem(Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem editCode = menu.findItem(R.id.menu_edit_code);
        if (editCode == null) {
            return;
        }
        editCode.setVisible(CodeLanguage.supportsPath(filePath));
        boolean enabled = CodeLanguage.supportsPath(filePath);
        editCode.setEnabled(enabled);
        if (editCode.getIcon() != null) {
            // mutate() keeps the alpha change off the shared drawable. A disabled icon is drawn at
            // 97/255, about 38% opacity.
            editCode.getIcon().mutate().setAlpha(enabled ? 255 : 97);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem adMenu = menu.findItem(R.id.menu_ad);

        if (adMenu != null) {
            // Re-evaluated each time the menu is prepared, so the ad item follows the current
            // state of optionService.
            adMenu.setVisible(optionService.needToShowAd());
        }

        updateEditCodeItem(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While the search view's searchShown flag is set, every item is consumed without acting, including
        // home.
        if (binding.appbar.searchview.searchShown) {
            return true;
        }
        if (id == android.R.id.home) {
            // As task root there is no screen below to return to, so MainActivity is started
            // instead and this viewer is finished.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                finish();
            }
            return true;
        }
        if (id == R.id.menu_edit_code) {
            // Returns true even when blocked, so the click is consumed and never reaches super.
            if (!CodeLanguage.supportsPath(filePath) || !canPerformFileAction()) {
                return true;
            }
            // Launched through the registered launcher, so the editor's result comes back to
            // ResultCallback.
            filePickerLauncher.launch(EditCodeActivity.newIntent(this, filePath), null);
            return true;
        }
        if (id == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }
        if (id == R.id.menu_ad) {
            if (showCoffeeAd()) {
                // The ViewTask is posted 500 ms later on the WebView, and only when showCoffeeAd
                // returns true.
                WebViewHelper.postDelayed(binding.webView, new ViewTask(this, id, (byte) 9), 500L);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // The path is resolved in order: restored filePath, then the "filePath" extra, then a web
        // download, then the content URI.
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadDocument();
        } else {

            Intent intent = getIntent();
            String action = intent.getAction();
            // Computed up front but used only in the final content-URI fallback.
            Uri intentUri = ContentPathFinder.getIntentFileUri(intent);

            // a shared item carries no "filePath" extra
            if (!Intent.ACTION_SEND.equals(action)) {
                filePath = intent.getStringExtra("filePath");
            }

            // no path, but a web link was opened: download it first
            if (FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action) &&
                    ("http".equalsIgnoreCase(intent.getScheme()) ||
                            "https".equalsIgnoreCase(intent.getScheme()))) {
                downloadRemoteDocument(intent.getData(), new ViewCodeResultCallback(this));
                return;
            }

            if (FileTypeChecks.isNotEmpty(filePath)) {
                loadDocument();
            } else {
                // resolve it from the uri
                resolveContentFileAsync(intentUri, intent.getType(), new DispatchRunnable2((byte) 6, this));
            }
        }
    }

    /**
     * Builds a ReadingStyleSpec from the saved line height and font size, stores it in the view's
     * readingStyle field, then calls the view's applyReadingStyle().
     */
    public final void applyReadingStyle() {
        if (binding != null && WebViewHelper.isAlive(binding.webView)) {
            HighlightJsView webView = binding.webView;
            int fontSize = readingPreferences.getFontSize();
            float lineHeight = readingPreferences.getLineHeight();
            webView.readingStyle = new ReadingStyleSpec(lineHeight, fontSize, (byte) 0);
            webView.applyReadingStyle();
        }
    }

    /**
     * Example: with the device in light mode and darkMode true, the night bits are cleared and
     * UI_MODE_NIGHT_YES is set, so the derived context resolves colorBackground from the night
     * resources.
     */
    public final void applyEditorDarkTheme(boolean darkMode) {
        // resolve the background color for the requested night mode, independent of the current one
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK
                | (darkMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        binding.webView.setBackgroundColor(createConfigurationContext(configuration).getColor(R.color.colorBackground));
        binding.webView.setTheme(darkMode ? HighlightTheme.DARK : HighlightTheme.GITHUB_GIST);
    }

    public final void loadDocument() {
        // Options are disabled again so convert and print cannot act on a document that is still
        // loading.
        setReadingOptionsReady(false);
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        // The tablet footer is built from view_menu_code_more. Its consumer, items updater and
        // callback are bound to this activity.
        registerTabletFooterAction(binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_code_more,
                new ActionConsumer((byte) 18, this),
                new MenuItemsUpdater((byte) 19, this),
                new FooterActionCallback((byte) 6, this));

        binding.bottomButtons.viewMenuButton.setOnClickListener(new CodeClickListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new CodeClickListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(new ToolbarButtonListener(this, (byte) 0));
        binding.bottomButtons.printButton.setOnClickListener(new CodeClickListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new ToolbarButtonListener(this, (byte) 1));

        // Screen-on is restored from the choice saved for this particular file.
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));

        String fileExt = FileExtensionUtils.getExtension(filePath, false);
        if (FileTypeChecks.isEmpty(fileExt)) {
            binding.webView.setHighlightLanguage(HighlightLanguage.AUTO_DETECT);
        } else {
            // Locale.ROOT keeps the mapping independent of the device locale. For example
            // "Main.KT" gives "kt" and KOTLIN, while an unlisted "go" falls to AUTO_DETECT.
            switch (fileExt.toLowerCase(Locale.ROOT)) {
                case "adb":
                case "ada":
                    binding.webView.setHighlightLanguage(HighlightLanguage.ADA);
                    break;
                case "ant":
                case "ccxml":
                case "dtd":
                case "fxml":
                case "kml":
                case "mxml":
                case "rdf":
                case "rss":
                case "smi":
                case "smil":
                case "xml":
                case "xsl":
                case "xslt":
                    binding.webView.setHighlightLanguage(HighlightLanguage.XML);
                    break;
                case "htm":
                case "html":
                case "htmx":
                case "xhtml":
                    binding.webView.setHighlightLanguage(HighlightLanguage.HTML);
                    break;
                case "cpp":
                    binding.webView.setHighlightLanguage(HighlightLanguage.C_PLUS_PLUS);
                    break;
                case "c":
                case "h":
                    binding.webView.setHighlightLanguage(HighlightLanguage.C);
                    break;
                case "css":
                    binding.webView.setHighlightLanguage(HighlightLanguage.CSS);
                    break;
                case "kt":
                case "kts":
                    binding.webView.setHighlightLanguage(HighlightLanguage.KOTLIN);
                    break;
                case "js":
                case "jsx":
                case "es":
                case "es6":
                    binding.webView.setHighlightLanguage(HighlightLanguage.JAVA_SCRIPT);
                    break;
                case "ts":
                case "tsx":
                    binding.webView.setHighlightLanguage(HighlightLanguage.TYPE_SCRIPT);
                    break;
                case "jsp":
                case "java":
                case "jnlp":
                    binding.webView.setHighlightLanguage(HighlightLanguage.JAVA);
                    break;
                case "dart":
                    binding.webView.setHighlightLanguage(HighlightLanguage.DART);
                    break;
                case "py":
                    binding.webView.setHighlightLanguage(HighlightLanguage.PYTHON);
                    break;
                case "yml":
                case "yaml":
                    binding.webView.setHighlightLanguage(HighlightLanguage.YAML);
                    break;
                case "md":
                    binding.webView.setHighlightLanguage(HighlightLanguage.MARKDOWN);
                    break;
                case "rs":
                    binding.webView.setHighlightLanguage(HighlightLanguage.RUST);
                    break;
                case "json":
                    binding.webView.setHighlightLanguage(HighlightLanguage.JSON);
                    break;
                case "haml":
                    binding.webView.setHighlightLanguage(HighlightLanguage.HAML);
                    break;
                case "lisp":
                    binding.webView.setHighlightLanguage(HighlightLanguage.LISP);
                    break;
                case "sql":
                case "sqlite":
                    binding.webView.setHighlightLanguage(HighlightLanguage.SQL);
                    break;
                default:
                    binding.webView.setHighlightLanguage(HighlightLanguage.AUTO_DETECT);
                    break;
            }
        }
        // Pagination is switched off before the content is loaded.
        binding.webView.setSourcePaginationEnabled(false);
        // Applies the night choice remembered for this file, replacing the GITHUB_GIST theme set
        // in onCreate when needed.
        applyEditorDarkTheme(rememberService.isDarkMode(filePath));

        try {
            // Any exception from here on shows the load-error toast and finishes the activity.
            showLoadingView(true);

            File sourceFile = new File(filePath);
            HighlightJsView htmlWebView = binding.webView;
            // A missing extension becomes "" because a String switch on null throws
            // NullPointerException.
            String extension = FileExtensionUtils.getExtension(filePath, false);
            String lower;
            if (FileTypeChecks.isEmpty(extension)) {
                lower = "";
            } else {
                lower = extension.toLowerCase(Locale.ROOT);
            }
            int index = DEFAULT_INDEX;
            // Only the thirteen XML-family extensions, the same group mapped to XML highlighting
            // above, get indices 0–12. For example "xslt" gives 12 and "html" gives -1.
            switch (lower) {
                case "ant":
                    index = 0;
                    break;
                case "ccxml":
                    index = 1;
                    break;
                case "dtd":
                    index = 2;
                    break;
                case "fxml":
                    index = 3;
                    break;
                case "kml":
                    index = 4;
                    break;
                case "mxml":
                    index = 5;
                    break;
                case "rdf":
                    index = 6;
                    break;
                case "rss":
                    index = 7;
                    break;
                case "smi":
                    index = 8;
                    break;
                case "smil":
                    index = 9;
                    break;
                case "xml":
                    index = 10;
                    break;
                case "xsl":
                    index = 11;
                    break;
                case "xslt":
                    index = 12;
                    break;
                default:
                    index = -1;
                    break;
            }
            // XML-based formats get a dedicated markup handler
            MarkupHighlightHandler interceptor = null;
            // Any index from 0 to 12 gets a MarkupHighlightHandler; -1 leaves the handler null.
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    interceptor = new MarkupHighlightHandler();
                    break;
                default:
                    break;
            }
            // The source file is wrapped in a callback adapter and handed to the view's loadSource()
            // together with the optional markup handler.
            TaggedCallbackAdapter callback = new TaggedCallbackAdapter((byte) 3, sourceFile);
            htmlWebView.loadSource(callback, interceptor);
            // The recent-items entry is recorded only if loadSource() returned without throwing.
            new AddRecentItemExecutor(this, filePath).execute();
        } catch (Exception e) {
            ToastUtil.show(this, R.string.err_msg_load_file);
            finish();
        }
    }

    /**
     * Example: ready=false disables convert and print and draws them at 45% opacity; true restores
     * full opacity.
     */
    public final void setReadingOptionsReady(boolean ready) {
        readingOptionsReady = ready;
        updateEditCodeItem(optionsMenu);
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        binding.bottomButtons.convertButton.setEnabled(ready);
        binding.bottomButtons.convertButton.setAlpha(ready ? 1f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(ready);
        binding.bottomButtons.printButton.setAlpha(ready ? 1f : 0.45f);
    }

    public final void updateMenuItems(List<MenuItem> menuItems) {
        // Cached and favourite status are computed once per call and then applied to every item in
        // the list.
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem menuItem : menuItems) {
            int id = menuItem.getItemId();

            if (id == R.id.menu_add_starred) {
                // A favourite file shows "remove starred" with the star-remove icon; any other
                // file shows the add label and icon.
                menuItem.setTitle(isFavoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }

            if (id == R.id.menu_create_shortcut) {
                // Shortcuts are disabled for cached files. Delete stays enabled for a cached file
                // only when AppStoredCopyPolicy.canOfferDelete allows it.
                menuItem.setEnabled(!isCachedFile);
            }

            if (id == R.id.menu_delete) {
                menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    public final void executeMenuAction(int menuItemId) {
        // The same cached-file and favourite rules as updateMenuItems are checked again here at
        // run time, so an item left enabled in an older menu still respects the current state.
        if (!canPerformFileAction()) {
            return;
        }

        if (menuItemId == R.id.menu_add_starred) {
            boolean isFavorite = new FavoritesService().isFavoriteFile(filePath);
            if (isFavorite) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_create_shortcut) {
            boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
            // A shortcut is created only for a non-cached file while the process is at foreground
            // importance; otherwise the action silently does nothing.
            if (!isCachedFile && ProcessStateHolder.getProcessInfo().importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                new CreateShortcutExecutor(this, filePath).execute();
            }
        } else if (menuItemId == R.id.menu_save_via_google_drive) {
            // Shares the file to the Google Drive app's package.
            ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
        } else if (menuItemId == R.id.menu_delete) {
            boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
            if (!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
                // updateListenerImpl receives the outcome of the deletion, just as it does for the
                // properties action below.
                new DeleteItemExecutor(mContext, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (menuItemId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl).execute();
        }
    }

    public final void searchText(final String query, final boolean forward, final boolean isAfterZoom) {
        // When the view's usesOwnSearch() is true the view's own SearchTask path is used; otherwise
        // the search falls back to AccentInsensitiveWebViewSearch.
        if (this.binding.webView.usesOwnSearch()) {
            HighlightJsView highlightWebView = this.binding.webView;
            final Callback2 callback = new Callback2((byte) 9, this);

            if (highlightWebView.destroyed) return;

            if (!highlightWebView.usesOwnSearch()) {
                return;
            }

            // A null or empty query clears the view through stopOwnSearch() and reports 0 of 0 matches; a
            // query over 4096 characters is handled the same way.
            if (query == null || query.isEmpty()) {
                highlightWebView.stopOwnSearch();
                callback.onResult(0, 0);
                return;
            }

            if (query.length() > 4096) {
                highlightWebView.stopOwnSearch();
                callback.onResult(0, 0);
                return;
            }

            // repeating the same query continues from the last match
            long finalLastMatchIdx = -1;
            if (!isAfterZoom && query.equals(highlightWebView.searchQuery)) {
                finalLastMatchIdx = highlightWebView.matchIndex;
            }

            highlightWebView.searchQuery = query;
            // The generation number from newSearchGeneration() travels with the task. The task is
            // submitted through the view's executor, and its handle is kept in searchTask.
            long taskGeneration = highlightWebView.newSearchGeneration();

            highlightWebView.searchTask = highlightWebView.executor.submit(
                new CodeSearchTask(highlightWebView, query, finalLastMatchIdx, forward, taskGeneration, callback)
            );
        } else {
            AccentInsensitiveWebViewSearch.search(this.binding.webView, query, this.binding.appbar.searchview);
        }
    }

    public final void showConvertDialog() {
        // Requires a permitted file action, ready reading options and no convert dialog already
        // showing; when ads are due, the feature-need dialog is shown instead.
        if (canPerformFileAction() && readingOptionsReady &&
                (convertDialog == null || !convertDialog.isShowing())) {
            if (optionService.needToShowAd()) {
                super.showConvertFeatureNeedDialog();
            } else {
                int optionArrayId = R.array.convert_code_arrays;

                // Only the first matching extension switches the list: .xml, then .json, then
                // .kml. Anything else keeps the generic code list.
                if (optionArrayId == R.array.convert_code_arrays && StringUtils.hasExtension(filePath, "xml")) {
                    optionArrayId = R.array.convert_xml_arrays;
                } else
                if (optionArrayId == R.array.convert_code_arrays && StringUtils.hasExtension(filePath, "json")) {
                    optionArrayId = R.array.convert_json_arrays;
                } else
                if (optionArrayId == R.array.convert_code_arrays && StringUtils.hasExtension(filePath, "kml")) {
                    optionArrayId = R.array.convert_kml_arrays;
                }

                String[] options = getResources().getStringArray(optionArrayId);

                // When the generic list has a single entry it is relabelled with the extension,
                // for example "py ➔ pdf". A null extension keeps the original label.
                if (optionArrayId == R.array.convert_code_arrays && options.length==1) {
                    String onlyOptionPdf = options[0];
                    String extension = FileExtensionUtils.getExtension(filePath, false);
                    onlyOptionPdf = extension != null ? extension.toLowerCase(Locale.ROOT) + " ➔ pdf" : onlyOptionPdf;

                    options[0] = onlyOptionPdf;
                }
                // The returned handle is stored so later calls can tell whether the dialog is
                // still showing.
                convertDialog = ConvertFormatDialog.show(this, filePath, options,
                        new ConvertOptionSelectListener(this, (byte) 0));
            }
        }
    }

}
