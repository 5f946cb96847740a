/*
 * Shows an email (.eml) file: it resolves the file path, hands it to EmlViewModel for parsing,
 * fills a header panel (from, to, cc, bcc, subject, date) from the parsed model, and loads the
 * prepared body HTML into a locked-down WebView. onCreate configures the WebView and search, then
 * either loads files in the app's own storage at once or asks for permission, and
 * onPermissionAccepted resolves the path from the intent. loadDocument and applyParsedModel form
 * the load path, while readingOptionsReady and isActivityInteractive gate the menu, convert and
 * reading-option actions. Per-file night mode, screen-on and reading style are read from and
 * written back to the option services, and onDestroy tears the helpers and WebView down.
 */
package net.telrario.officereader.ui.activities;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralderen.emlparser.EmlParsingModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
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
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.EmailViewerHtmlUtils;
import net.telrario.officereader.utils.HtmlReadingStyle;
import net.telrario.officereader.viewmodels.EmlViewModel;

import unnamed.FileExtensionUtils;
import unnamed.DialogHandle;
import unnamed.AppLogger;
import unnamed.PageLoadWebClient;
import unnamed.ViewTask;
import unnamed.FooterButtonListener;
import unnamed.ToastUtils;
import unnamed.LineSpacingCallback;
import unnamed.DimenUtils;
import unnamed.FormatDialogHandle;
import unnamed.DeferredPageLoad;
import unnamed.LifecycleState;
import unnamed.WebViewScripts;
import unnamed.FileTypeChecks;
import unnamed.WebSettingsDarkMode;
import unnamed.ProcessStateHolder;
import unnamed.KClassHandle;
import unnamed.ReflectionHelper;
import unnamed.ViewModelUtils;
import unnamed.DispatchRunnable2;
import unnamed.FeatureFlags;
import unnamed.LifecycleRegistryHolder;
import unnamed.FindResultListener;
import unnamed.TaggedHolder;
import unnamed.ScrollChangeListener;

public class ViewEmailEmlActivity extends BaseViewerActivity implements MarkdownReadingDialogFragment.Host {
    /**
     * View binding, created in onCreate before anything that touches views; most methods
     * dereference it without a null check.
     */
    public ActivityViewEmlReaderBinding binding;
    /**
     * Result of the last applyParsedModel call; null until a parse succeeds, and compared by
     * identity so the same model is not applied twice.
     */
    public volatile EmlParsingModel parsingModel;
    public String lastLoadedPath;
    public String searchQuery;
    // URL at which the prepared email HTML is loaded.
    public volatile String documentUrl;
    // Prepared email HTML, encoded as UTF-8.
    public volatile byte[] documentBytes;
    /**
     * Whether the email header panel is shown; restored from the "eml_header_visible" key written
     * in onSaveInstanceState and toggled by the menu.
     */
    public boolean headerVisible = true;
    public EmlViewModel viewModel;
    /**
     * Created in onCreate and released in onDestroy.
     */
    public WebViewThumbnailScheduler thumbnailScheduler;
    public MarkdownReadingPreferences readingPreferences;
    /**
     * Created in onCreate with the root, WebView, top header area and bottom buttons; disposed in
     * onDestroy.
     */
    public StableReadingChrome readingChrome;
    /**
     * Last convert dialog shown; kept so a second tap does not open another one while it is
     * showing, and dismissed in onDestroy.
     */
    public DialogHandle convertDialog;
    public Menu optionsMenu;
    /**
     * These three flags are all cleared in applyParsedModel just before a new page load starts.
     */
    public boolean navigationPending;
    public boolean textZoomPending;
    public boolean initialScalePending;
    /**
     * Gate for the convert dialog and for isReadingDisplayOptionsReady; written only through
     * updateToolbarState.
     */
    public boolean readingOptionsReady;
    /**
     * Main-thread handler for delayed UI work; all of its pending callbacks are removed in
     * onDestroy.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return false;
    }

    @Override
    public boolean isReadingDisplayOptionsReady() {
        return readingOptionsReady;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The file path must be restored before the per-file preferences and the storage check at
        // the end of this method read it.
        super.onCreate(savedInstanceState);
        setFilePath(savedInstanceState);
        readingPreferences = MarkdownReadingPreferences.forEmail(this);
        // A fresh start always shows the header; after recreation the saved value is used,
        // defaulting to true if the key is absent.
        headerVisible = savedInstanceState == null || savedInstanceState.getBoolean("eml_header_visible", true);
        // The binding must exist before updateToolbarState, which enables and disables bottom
        // buttons through it.
        binding = ViewBindingFactory.getActivityViewEmlReaderBinding(this);

        updateToolbarState(false);
        thumbnailScheduler = new WebViewThumbnailScheduler(this);

        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);

        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.webView.setFindListener(new FindResultListener(this, (byte) 2));

        binding.appbar.searchview.setOnQueryTextListener(new TaggedHolder((byte) 17, this));
        binding.appbar.searchview.setOnSearchViewListener(new EmlSearchListener(this));

        setWebViewFocusHandler(binding.webView);
        // Shared WebView setup runs first; the explicit settings below are applied afterwards so
        // they take precedence over anything it set.
        WebViewScripts.prepare(binding.webView, null);
        WebViewScripts.applySettings(mContext, binding.webView);
        WebSettings settings = binding.webView.getSettings();
        // Deny the WebView access to local files and content providers.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(false);
        // Compatibility mode allows some insecure subresources, such as images, on a secure page
        // while still blocking others.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // EML HTML email usually needs to show images.
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        // Wide viewport plus overview mode lays the page out at its own width and then zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Let the WebView pick the initial scale.
        binding.webView.setInitialScale(0);
        settings.setBlockNetworkLoads(false);
        // Text zoom is derived from the saved font size here and is applied again on each load and
        // style change.
        settings.setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));

        WebViewScripts.setPageListener(binding.webView, new PageLoadWebClient((byte) 5, this));

        if (binding != null && WebViewScripts.isAlive(binding.webView)) {
            NestedScrollWebView webView = binding.webView;
            webView.setOnTouchListener(new TouchGestureListener(this, webView, (byte) 3));
        }
        String userAgent = binding.webView.getSettings().getUserAgentString();
        // Removes the "; wv" token from the default user agent, so the string sent with remote
        // image requests no longer carries that WebView marker.
        binding.webView.getSettings().setUserAgentString(userAgent.replace("; wv", ""));
        binding.webView.setWebChromeClient(new ViewerChromeClient(this, (byte) 0));

        binding.webView.setOnScrollChangeListener(new ScrollChangeListener((byte) 2, this));
        // Registers the shared reading display options, whose availability is read back through
        // isReadingDisplayOptionsReady.
        registerReadingDisplayOptions(6);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, (byte) 3));

        // Builds the ViewModel the same way the androidx default provider does, so the instance is
        // kept in the activity's ViewModelStore and survives recreation.
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultFactory = getDefaultViewModelProviderFactory();
        CreationExtras defaultExtras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, defaultFactory, defaultExtras);
        KClassHandle modelClass = ReflectionHelper.kotlinClass(EmlViewModel.class);
        String qualifiedName = modelClass.qualifiedName();
        // A null qualified name means the class is local or anonymous; onCreate then stops here,
        // so no state observer is attached and neither loading nor the permission request starts.
        if (qualifiedName == null) {
            AppLogger.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), EmlViewModel.class);
        // EmlStateObserver is attached with this activity as lifecycle owner, so parse state
        // changes reach the activity.
        viewModel.getState().observe(this, new EmlStateObserver(this));
        readingChrome = new StableReadingChrome(
                this,
                binding.getRoot(),
                binding.webView,
                binding.emailTopChrome,
                binding.bottomButtons.getRoot(),
                new ViewerStateCondition(this, (byte) 2)
        );
        initAdmob();
        // A path already known (from saved state) is checked before asking for permission; an
        // empty path always goes through askPermission.
        if (filePath != null && !filePath.isEmpty()) {
            try {
                // Canonicalizing resolves symlinks and "..", so a path that only looks as if it
                // were inside app storage is not treated as such.
                File canonicalFile = new File(filePath).getCanonicalFile();
                // Files inside the app's own storage are opened without asking for permission.
                if (isInsideDirectory(canonicalFile, getFilesDir())
                        || isInsideDirectory(canonicalFile, getCacheDir())
                        || isInsideDirectory(canonicalFile, getExternalFilesDir(null))
                        || isInsideDirectory(canonicalFile, getExternalCacheDir())) {
                    // Files in the app's internal or external files and cache directories need no
                    // storage permission, so loading starts at once.
                    loadDocument();
                    return;
                }
            } catch (IOException e) {
                // Fall back to the permission request.
            }
        }
        // Reached for an empty path, a path outside app storage, or a canonicalization failure;
        // loading then continues in onPermissionAccepted.
        askPermission();
    }

    /**
     * Returns true when the file lies in the directory or below it. The caller must pass an
     * already canonical file; only the directory is canonicalized here. Path.startsWith compares
     * whole name elements, so with directory /data/app/files, /data/app/files/a.eml gives true but
     * /data/app/files2/a.eml gives false.
     */
    public static boolean isInsideDirectory(File file, File directory) throws IOException {
        // getExternalFilesDir and getExternalCacheDir return null when external storage is
        // unavailable, which is treated as "not inside".
        if (directory == null) {
            return false;
        }
        Path filePath = file.toPath();
        Path dirPath = directory.getCanonicalFile().toPath();
        return filePath.startsWith(dirPath);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ViewEmailEmlActivity.class);
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        if (FileTypeChecks.isNotEmpty(filePath)) {
            loadDocument();
        } else {
            Intent intent = getIntent();
            final String action = intent.getAction();
            Uri uri = ContentPathFinder.getIntentFileUri(intent);
            // For ACTION_SEND the "filePath" extra is ignored; the shared stream URI is used
            // instead.
            if (!Intent.ACTION_SEND.equals(action)) {
                filePath = intent.getStringExtra("filePath");
            }

            // A view intent for an http or https URL with no local path is downloaded first; the
            // callback takes over and this method returns.
            if (FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
                String scheme = intent.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    downloadRemoteDocument(intent.getData(), new RemoteDownloadCallback((byte) 3, this));
                    return;
                }
            }

            if (FileTypeChecks.isNotEmpty(filePath)) {
                loadDocument();
            } else {
                // Neither a path nor a download, so the content URI and MIME type are resolved to
                // a file in the background and the runnable continues from there.
                resolveContentFileAsync(uri, intent.getType(), new DispatchRunnable2((byte) 9, this));
            }
        }
    }

    /**
     * Wires the bottom buttons and tablet footer to this activity's handlers, applies per-file
     * options, then starts parsing; the displayed result comes from applyParsedModel.
     */
    public final void loadDocument() {
        setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        registerTabletFooterAction(
                binding.bottomButtons.buttonsContainer,
                R.menu.view_menu_eml_more,
                this::updateMenuItems,
                this::isReadingDisplayOptionsReady,
                this::handleActionMenuId
        );
        binding.bottomButtons.viewMenuButton.setOnClickListener(new EmlBottomButtonListener(this, (byte) 0));
        binding.bottomButtons.shareButton.setOnClickListener(new EmlBottomButtonListener(this, (byte) 1));
        binding.bottomButtons.convertButton.setOnClickListener(v -> showConvertDialog());
        binding.bottomButtons.printButton.setOnClickListener(new EmlBottomButtonListener(this, (byte) 2));
        binding.bottomButtons.moreButton.setOnClickListener(new FooterButtonListener(this, (byte) 1));

        // Screen-on and night mode are remembered per file, so each email reopens with its own
        // settings.
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        applyNightMode(rememberService.isDarkMode(filePath));
        // Turn off the WebView's own darkening; night mode is applied by the page script.
        if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
            WebSettingsDarkMode.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(), false);
        }
        if (FeatureFlags.isSupported("FORCE_DARK")) {
            WebSettingsDarkMode.setForceDark(binding.webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }

        // Actions stay disabled while the document is loading.
        updateToolbarState(false);

        showLoadingView(true);

        // With no path there is nothing to parse; applyParsedModel(null) shows the load error and
        // finishes the activity.
        if (filePath == null || filePath.isEmpty()) {
            applyParsedModel(null);
            return;
        }
        viewModel.load(filePath);
        // If the retained ViewModel already holds a finished result for this same path, for
        // example after a configuration change, it is applied at once; a null result value leads
        // to the error path in applyParsedModel.
        EmlViewModel.State initialState = (EmlViewModel.State) viewModel.getState().getValue();
        if (initialState != null && filePath.equals(initialState.path) && !initialState.loading()) {
            applyParsedModel(initialState.result != null ? initialState.result.value : null);
        }
    }

    public final void applyParsedModel(EmlParsingModel model) {
        // Skips all work once the activity is going away, since a late result could otherwise
        // touch released views.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The same model instance arriving again only hides the loading view; the WebView is not
        // reloaded and the recent item is not added twice.
        if (model != null && model == parsingModel) {
            showLoadingView(false, false);
            return;
        }
        showLoadingView(false, false);
        parsingModel = model;
        // A null model means parsing failed or there was no path: an error toast is shown and the
        // activity closes.
        if (parsingModel == null) {
            ToastUtils.showError(this, getString(R.string.err_msg_load_file));
            finish();
            return;
        }

        // The attachments control is shown only when the email has at least one attachment.
        if (parsingModel.attachments.size() > 0) {
            binding.attachements.setVisibility(View.VISIBLE);
            binding.attachements.setOnClickListener(new EmlAttachmentClickListener(this));
        } else {
            binding.attachements.setVisibility(View.GONE);
        }
        binding.header.setVisibility(headerVisible ? View.VISIBLE : View.GONE);

        if (parsingModel.from == null || parsingModel.from.length() < 4) {
            binding.from.setVisibility(View.GONE);
            binding.fromValue.setVisibility(View.GONE);
        } else {
            binding.fromValue.setText(parsingModel.from.replace("[", "").replace("]", ""));
        }
        if (parsingModel.to == null || parsingModel.to.length() < 4) {
            binding.to.setVisibility(View.GONE);
            binding.toValue.setVisibility(View.GONE);
        } else {
            binding.toValue.setText(parsingModel.to.replace("[", "").replace("]", ""));
        }
        if (parsingModel.cc == null || parsingModel.cc.length() < 4) {
            binding.cc.setVisibility(View.GONE);
            binding.ccValue.setVisibility(View.GONE);
        } else {
            binding.ccValue.setText(parsingModel.cc.replace("[", "").replace("]", ""));
        }
        if (parsingModel.bcc == null || parsingModel.bcc.length() < 4) {
            binding.bcc.setVisibility(View.GONE);
            binding.bccValue.setVisibility(View.GONE);
        } else {
            binding.bccValue.setText(parsingModel.bcc.replace("[", "").replace("]", ""));
        }
        binding.subjectValue.setText(parsingModel.subject != null ? parsingModel.subject : "");
        // A missing date hides both the label and the value, like the address rows above.
        if (parsingModel.date == null) {
            binding.date.setVisibility(View.GONE);
            binding.dateValue.setVisibility(View.GONE);
        } else {
            binding.dateValue.setText(FileExtensionUtils.formatDate(parsingModel.date, false));
        }

        // The document URL is built on the model's resource base URL, so relative references in
        // the body resolve against it.
        documentUrl = parsingModel.resourceBaseUrl + "document.html";
        String documentHtml = EmailViewerHtmlUtils.applyEmlReadingStyle(
                parsingModel.body,
                rememberService.isDarkMode(filePath),
                String.format(Locale.US, "#%06X", resolveColor(R.color.colorBackground, true) & 0xFFFFFF),
                readingPreferences.getLineHeight());
        // HTML bodies are used as they are; only plain-text bodies get the extra readability pass.
        if (!parsingModel.htmlBody) {
            // Plain-text bodies get extra formatting for readability.
            documentHtml = EmailViewerHtmlUtils.applyPlainTextReadability(documentHtml);
        }
        // Stored as UTF-8 bytes next to documentUrl; both fields are volatile so other threads see
        // the newest page.
        documentBytes = documentHtml.getBytes(StandardCharsets.UTF_8);
        updateToolbarState(false);

        // Text zoom is applied again before the load so a font size changed since onCreate takes
        // effect.
        binding.webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        initialScalePending = false;
        textZoomPending = false;
        navigationPending = false;
        // The pending flags are reset before this load so state left from an earlier page does not
        // apply to the new one.
        WebViewScripts.load(binding.webView, documentUrl);

        // Records the file in the recent items list.
        new AddRecentItemExecutor(this, filePath).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_menu_eml, menu);
        // The source-code item is always hidden in the toolbar menu; the action is still handled
        // through handleActionMenuId and the menu handler.
        menu.findItem(R.id.menu_view_source_code).setVisible(false);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (FileTypeChecks.isNotNull(item)) {
            binding.appbar.searchview.setMenuItem(item);
            // Set circular reveal animation center point
            int offset = DimenUtils.dpToPx(this, 40);
            // Moves the search reveal animation's center 40dp to the left of its default point.
            binding.appbar.searchview.getRevealAnimationCenter().x -= offset;
        }

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_ad);
        if (menuItem != null) {
            // The ad item appears only when the option service says ads are to be shown.
            menuItem.setVisible(optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While the search view is open every menu item is consumed and ignored.
        if (binding.appbar.searchview.searchOpen) {
            return true;
        }

        if (id == android.R.id.home) {
            // Handle the back button click event
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.menu_hide_unhide_header) {
            // Toggling changes only the visibility; the new value is persisted through
            // onSaveInstanceState.
            headerVisible = !headerVisible;
            binding.header.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
            return true;
        } else if (id == R.id.menu_view_source_code) {
            openSourceCode();
            return true;
        } else if (id == R.id.menu_ad) {
            if (!AdmobHelper.isInterstitialAdReady()) {
                ToastUtils.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
                return true;
            }

            logEvent("APP_AD_OPEN");
            // A follow-up task is posted 500 ms after the ad is shown; if the activity is
            // destroyed first, onDestroy removes it.
            boolean isDisplayed = AdmobHelper.showInterstitialAd(ViewEmailEmlActivity.this);
            if (isDisplayed) {
                uiHandler.postDelayed(new ViewTask(this, item.getItemId(), (byte) 12), 500);
            } else {
                ToastUtils.show(mContext, mContext.getString(R.string.msg_ad_not_load), false);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes menu items each time the footer menu is built, from the current favorite state and
     * whether the file is an app-cached copy.
     */
    public final void updateMenuItems(List<MenuItem> menuItems) {
        boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean isStarred = new FavoritesService().isFavoriteFile(filePath);

        for (MenuItem menuItem : menuItems) {
            int id = menuItem.getItemId();

            if (id == R.id.menu_add_starred) {
                menuItem.setTitle(isStarred ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                menuItem.setIcon(isStarred ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }

            // disable for cached files
            if (id == R.id.menu_create_shortcut) {
                // Shortcuts are disabled for cached copies.
                menuItem.setEnabled(!isCachedFile);
            }

            if (id == R.id.menu_delete) {
                // Cached copies can be deleted only when AppStoredCopyPolicy allows it; other
                // files always can.
                menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
            }
        }
    }

    /**
     * Runs footer menu actions. The conditions from updateMenuItems are checked again here because
     * the menu state can be stale by the time the action runs.
     */
    public final void handleActionMenuId(int actionId) {
        if (!isActivityInteractive()) {
            return;
        }

        if (actionId == R.id.menu_view_source_code) {
            openSourceCode();
        } else if (actionId == R.id.menu_add_starred) {
            // Favorite state is read again at action time, so the tap toggles the current state
            // rather than the one shown when the menu opened.
            boolean isStarred = new FavoritesService().isFavoriteFile(this.filePath);
            if (isStarred) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(this, filePath).execute();
            }
        } else if (actionId == R.id.menu_create_shortcut && !ContentPathFinder.isCachedFile(this, this.filePath)
                && ProcessStateHolder.currentProcessInfo().importance
                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            new CreateShortcutExecutor(this, this.filePath).execute();
        } else if (actionId == R.id.menu_save_via_google_drive) {
            // Shares the file directly to the Google Drive app by its package name.
            ShareItemExecutor.newInstance(this, this.filePath, "com.google.android.apps.docs").execute();
        } else if (actionId == R.id.menu_delete) {
            if (!ContentPathFinder.isCachedFile(this, this.filePath)
                    || AppStoredCopyPolicy.canOfferDelete(this, this.filePath)) {
                new DeleteItemExecutor(mContext, DocItem.newInstance(filePath), updateListenerImpl).execute();
            }
        } else if (actionId == R.id.menu_properties) {
            ShowFileInfoExecutor.newInstance(mContext, filePath, updateListenerImpl).execute();
        }
    }

    /**
     * True only when the activity is alive, has a file path, the fragment manager check passes,
     * and the lifecycle is at least RESUMED; all user-started actions here check it first.
     */
    public final boolean isActivityInteractive() {
        return !isFinishing()
                && !isDestroyed()
                && FileTypeChecks.isNotEmpty(filePath)
                && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED);
    }

    public final void openSourceCode() {
        if (!isActivityInteractive()) {
            return;
        }
        Intent intent = new Intent(mContext, ViewCodeActivity.class);
        intent.putExtra("filePath", this.filePath);
        // The same path is passed under both extra keys.
        intent.putExtra("dbFilePath", this.filePath);
        // CLEAR_TOP reuses an existing ViewCodeActivity in the task instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void showConvertDialog() {
        // Nothing happens before the document is ready or while the activity is not interactive.
        if (!isActivityInteractive() || !readingOptionsReady) {
            return;
        }
        if (convertDialog != null && convertDialog.isShowing()) {
            return;
        }
        // When ads are to be shown, the feature-gate dialog replaces the convert dialog.
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
            return;
        }
        int arrayResId = R.array.convert_eml_arrays;
        convertDialog = ConvertFormatDialog.show(
                this,
                filePath,
                arrayResId,
                new ConvertOptionSelectListener(this, (byte) 3)
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("eml_header_visible", headerVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMarkdownNightModeChanged(boolean isNightMode) {
        // Each reading-option callback ignores changes until the base class reports the options
        // usable, then saves the value for this file before applying it.
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        rememberService.setDarkMode(this.filePath, isNightMode);
        setWebReadingScrollbarNightMode(isNightMode);
        applyNightMode(isNightMode);
    }

    @Override
    public void onMarkdownScreenOnChanged(boolean isScreenOn) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        optionService.setScreenAlwaysOnOption(filePath, isScreenOn);
        setKeepScreenOn(isScreenOn);
    }

    @Override
    public void applyReadingScrollbarVisibility(boolean showScrollBar) {
        if (binding != null && WebViewScripts.isAlive(binding.webView)) {
            applyWebReadingScrollbar(binding.webView, showScrollBar);
        }
    }

    @Override
    public void onMarkdownReadingStyleChanged(int fontSize, float lineHeight) {
        if (!canUseReadingDisplayOptions()) {
            return;
        }
        readingPreferences.setReadingStyle(fontSize, lineHeight);
        // Null means no deferred page-load step is waiting for this style change.
        applyTextStyle(null);
    }

    /**
     * Applies the saved font size as WebView text zoom, then runs the line-spacing script; the
     * pending load is passed to the callback so it can run after the spacing is applied.
     */
    public final void applyTextStyle(DeferredPageLoad pendingProgress) {
        // Returns quietly when the binding or WebView is gone.
        if (binding == null || !WebViewScripts.isAlive(binding.webView)) {
            return;
        }
        WebView webView = binding.webView;
        webView.getSettings().setTextZoom(HtmlReadingStyle.textZoom(readingPreferences.getFontSize()));
        WebViewScripts.evaluate(
                webView,
                HtmlReadingStyle.lineSpacingScript(readingPreferences.getLineHeight()),
                new LineSpacingCallback(this, webView, pendingProgress, (byte) 0)
        );
    }

    public final void updateToolbarState(boolean enabled) {
        // One switch for all document-dependent actions: the footer action, the reading options
        // and the convert and print buttons, which are dimmed to 45% alpha while disabled.
        readingOptionsReady = enabled;
        refreshTabletFooterAction();
        refreshReadingDisplayOptions();
        boolean fullEnabled = enabled;
        binding.bottomButtons.convertButton.setEnabled(fullEnabled);
        binding.bottomButtons.convertButton.setAlpha(fullEnabled ? 1.0f : 0.45f);
        binding.bottomButtons.printButton.setEnabled(fullEnabled);
        binding.bottomButtons.printButton.setAlpha(fullEnabled ? 1.0f : 0.45f);
    }

    /**
     * Native header views are recolored directly; the page itself is recolored by its own script.
     */
    public final void applyNightMode(boolean isNightMode) {
        binding.header.setBackgroundColor(resolveColor(R.color.colorBackground, isNightMode));
        int textColor = resolveColor(R.color.textColorPrimary, isNightMode);
        for (TextView textView : new TextView[]{
                binding.from,
                binding.fromValue,
                binding.to,
                binding.toValue,
                binding.cc,
                binding.ccValue,
                binding.bcc,
                binding.bccValue,
                binding.subject,
                binding.subjectValue,
                binding.date,
                binding.dateValue}) {
            textView.setTextColor(textColor);
            textView.setLinkTextColor(textColor);
        }
        binding.webView.setBackgroundColor(resolveColor(R.color.colorBackground, isNightMode));
        // The call is guarded so nothing happens when the page does not define emailSetNightMode,
        // for example before it has loaded; the boolean is added to the script as the text true or
        // false.
        String jsCode = "if (window.emailSetNightMode) window.emailSetNightMode("
                + isNightMode
                + ");";
        WebViewScripts.evaluate(
                binding.webView,
                jsCode,
                null
        );
    }

    /**
     * Reads a color under a chosen night mode instead of the current one. Only the night bits of a
     * copy of the configuration change, for example night-yes 0x20 becomes night-no 0x10 while the
     * type bits stay, so the live configuration is never altered.
     */
    public final int resolveColor(int colorResId, boolean isNightMode) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = (configuration.uiMode
                & ~Configuration.UI_MODE_NIGHT_MASK)
                | (isNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return createConfigurationContext(configuration).getColor(colorResId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding != null && WebViewScripts.isAlive(binding.webView)) {
            // false keeps the disk cache and clears only the in-memory one; history and form data
            // are cleared too.
            binding.webView.clearCache(false);
            binding.webView.clearHistory();
            binding.webView.clearFormData();
        }
    }

    @Override
    public void onDestroy() {
        // Pending delayed tasks are removed first so none runs against views being torn down
        // below.
        uiHandler.removeCallbacksAndMessages(null);
        if (readingChrome != null) {
            readingChrome.dispose();
        }
        DialogUtils.dismiss(convertDialog);
        convertDialog = null;
        if (thumbnailScheduler != null) {
            thumbnailScheduler.release();
        }
        if (binding != null) {
            // The WebView is destroyed before super.onDestroy, while the binding still holds it.
            WebViewScripts.destroy(binding.webView, false);
        }
        super.onDestroy();
    }
}
