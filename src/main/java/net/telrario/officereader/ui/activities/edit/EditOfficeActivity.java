/*
 * Hosts a web-based editor for Word, Excel and PowerPoint files inside a locked-down WebView and
 * keeps it in step with an OfficeEditorViewModel that owns the document, its edits, saving and
 * errors. The page talks back through a message listener: onWebMessage walks a handshake of ready,
 * chrome-ready and loaded, then accepts edits, sheet switches and snapshots. refreshUi is the
 * central re-sync point, run on every model update, which redraws the header, consumes pending
 * picker results, reports errors and re-sends the document after a save or sheet change. Closing
 * and saving first ask the page for a numbered snapshot so pending edits reach the model before
 * the unsaved-changes prompt, and a low-memory or stopped session tears the WebView down and
 * offers a recovery dialog.
 */
package net.telrario.officereader.ui.activities.edit;

import androidx.webkit.WebViewFeature;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditCodeBinding;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.CodeEditorWebView;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.activities.ViewLegacyEditorReadOnlyActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.EditorUiLanguage;
import net.telrario.officereader.ui.edit.OfficeEditorImagePreview;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WebViewInitTask;
import unnamed.ActivityResultContractHolder;
import unnamed.DialogClickListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.PreviewCache;
import unnamed.PageLoadWebClient;
import unnamed.EmptyWebViewClient;
import unnamed.EditorEvent;
import unnamed.WebSettingsHelper;
import unnamed.ReadingWebChromeClient;
import unnamed.MessageDialogBuilder;
import unnamed.WebMessageListenerCompat;
import unnamed.FileTypeDetector;
import unnamed.ActivityActionRunnable;
import unnamed.FeatureFlags;
import unnamed.ToolbarClickListener;
import unnamed.ScriptResultCallback;
import unnamed.ResultHandler;

public class EditOfficeActivity extends BaseEditorActivity {
    public static final String EXTRA_ORIGINAL_SAVED = "office.editor.originalSaved";
    public static final String EXTRA_MEMORY_READ_ONLY = "office.editor.memoryReadOnly";
    public static final String EXTRA_FROM_OFFICE_VIEWER = "from_office_viewer";
    public static final String EXTRA_INITIAL_EXCEL_SHEET = "initial_excel_sheet";
    private static final String KEY_FILE = "filePath";
    private static final String KEY_TOKEN = "office.editor.token";
    private static final String KEY_PAGE = "office.editor.openingPage";
    private static final String KEY_PICKER = "office.editor.picker";
    private static final String KEY_EXIT = "office.editor.exit";
    private static final String KEY_ORIGINAL_PICKER = "office.editor.originalPicker";
    private static final String KEY_ORIGINAL = "office.editor.original";
    private static final String KEY_ORIGINAL_FLAGS = "office.editor.originalFlags";
    private static final String KEY_COPY = "office.editor.copy";
    private static final String KEY_SELECTED = "office.editor.selected";
    private static final String KEY_SCROLL = "office.editor.scroll";
    private static final String KEY_GROUP = "office.editor.group";
    private static final String KEY_SCROLL_LEFT = "office.editor.scrollLeft";
    private static final String KEY_SELECTION = "office.editor.selection";

    /**
     * Main-thread handler used for delayed refreshes, the snapshot timeout and posting the
     * out-of-memory dialog.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single background thread for WebView start-up work, shut down with shutdownNow in onDestroy.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    // Per-instance origin from which interceptRequest serves the editor assets and images.
    public final String origin="https://office-"+UUID.randomUUID()+".officereader.invalid";

    public ActivityEditCodeBinding binding;
    public OfficeEditorViewModel viewModel;
    public ActivityResultLauncher saveCopyLauncher;
    public ActivityResultLauncher openOriginalLauncher;
    public String filePath;
    public int openingPage;
    public boolean chromeReady;
    public boolean documentInitRequested;
    public boolean documentLoaded;
    public boolean pickerOpen;
    public boolean exitAfterSave;
    public boolean closeRequested;
    public boolean originalPickerOpen;
    public volatile boolean destroyed;
    public volatile boolean webViewReleased;
    public boolean lowMemory;
    public boolean finishing;
    public boolean sessionStopped;
    public boolean resumed;
    public boolean rendererDialogShowing;
    public boolean rendererDialogFailed;
    /**
     * Id of the snapshot the page has been asked for; 0 means none is pending, which unlocks the
     * save button and back handling.
     */
    public int pendingSnapshotId;
    /**
     * Source of snapshot ids; pre-incremented in requestSnapshot, so the first id is 1 and never
     * collides with the "none pending" 0.
     */
    public int snapshotCounter;
    /**
     * Last save, original-authorization and sheet serials seen from the model; refreshUi reacts
     * only when the model's value has moved past these.
     */
    public int lastSaveSerial;
    public int originalAuthorizationSerial;
    public int sheetSerial;
    public boolean sheetTransition;
    /**
     * Whether the document itself is shown dark and the theme JSON sent with it, recomputed on
     * create, configuration change and resume.
     */
    public boolean documentDark;
    public JSONObject documentTheme;
    /**
     * Colors last pushed into the header views, so applyThemeColors can skip re-tinting when
     * nothing changed.
     */
    public boolean colorsApplied;
    public int appliedTextColor;
    public int appliedTintColor;
    public int appliedRippleColor;
    public PopupWindow popupWindow;
    public Dialog currentDialog;
    /**
     * Picker results waiting to be handed to the model once it is ready and idle; they survive
     * recreation through the saved state.
     */
    public Uri originalUri;
    public int originalOpenFlags;
    public Uri copyUri;
    /**
     * Plain lock object guarding image decoding and the preview cache in interceptRequest.
     */
    public final Object copyExecutor = new Object();
    /**
     * Editor stylesheet and script text served under the origin; volatile so a write from the
     * start-up thread is seen where requests are answered, and null until set, which yields an
     * empty response.
     */
    public volatile String editorStyles;
    public volatile String editorScript;
    public final PreviewCache previewCache = new PreviewCache(8_000_000);
    public Runnable pendingSnapshotCallback;
    // Gives up on a snapshot that the editor did not answer in time.
    public final Runnable snapshotTimeoutTask = () -> {
        // Exits only when a snapshot is still pending, so a reply that already cleared the id
        // turns this into a no-op; clearing exitAfterSave keeps a later save from closing the
        // screen.
        if (pendingSnapshotId != 0) {
            pendingSnapshotId = 0;
            pendingSnapshotCallback = null;
            exitAfterSave = false;
            refreshUi();
            showErrorDialog(R.string.md_edit_rich_error, null);
        }
    };

    /**
     * Opens the editor without a starting page.
     */
    public static Intent newIntent(Context c, String filePath) {
        return newIntent(c, filePath, 0);
    }

    public static Intent newIntent(Context c, String filePath, int page) {
        // Picks the editor subclass from the lowercased extension: "Report.XLSX" becomes
        // "report.xlsx" and opens EditExcelActivity, "deck.pptx" opens EditPowerPointActivity, and
        // anything else, null included, opens EditWordActivity.
        String type = filePath == null ? "" : filePath.toLowerCase(java.util.Locale.ROOT);
        Class<?> cls = type.matches(".*\\.(xls|xlt|xlsx|xlsm|xltx|xltm)$")
                ? EditExcelActivity.class
                : type.matches(".*\\.(ppt|pot|pps|pptx|pptm|potx|potm|ppsx|ppsm)$")
                ? EditPowerPointActivity.class : EditWordActivity.class;
        Intent i = new Intent(c, cls).putExtra(KEY_FILE, filePath);
        // The starting page is only passed for Word and PowerPoint and only past page 1; with page
        // 3 for "deck.pptx" the intent carries 3, while page 1 or an Excel file carries none.
        if (cls != EditExcelActivity.class && page > 1) i.putExtra(KEY_PAGE, page);
        return i;
    }

    /**
     * Gives a specific MIME type only for the legacy binary formats: "Budget.XLS" yields
     * application/vnd.ms-excel, while "a.xlsx" or a null name falls through to
     * application/octet-stream.
     */
    public static String mimeTypeFor(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(java.util.Locale.ROOT);
        if (name.matches(".*\\.(xls|xlt)$")) return "application/vnd.ms-excel";
        if (name.matches(".*\\.(doc|dot)$")) return "application/msword";
        if (name.matches(".*\\.(ppt|pot|pps)$")) return "application/vnd.ms-powerpoint";
        return "application/octet-stream";
    }

    /**
     * Zero-byte text reply returned for every request the editor refuses or cannot serve.
     */
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }
    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        binding = ActivityEditCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(OfficeEditorViewModel.class);
        // The view model outlives recreation, so its current serials are copied here and only
        // later increments count as new saves, grants or sheet changes.
        lastSaveSerial = viewModel.getSaveSerial();
        originalAuthorizationSerial = viewModel.getOriginalAuthorizationSerial();
        sheetSerial = viewModel.getSheetSerial();
        // A requested initial sheet is applied only on a fresh launch with an empty model: index 2
        // positions the model on group "s2", while -1 (the default) leaves it alone.
        if (b == null && !viewModel.isReady()) {
            int sheetIndex = getIntent().getIntExtra(EXTRA_INITIAL_EXCEL_SHEET, -1);
            if (sheetIndex >= 0) viewModel.position("", 0, "s" + sheetIndex);
        }
        try {
            // Restored state wins over the launch intent; an extras failure leaves filePath null
            // instead of crashing onCreate.
            filePath = b == null ? getIntent().getStringExtra(KEY_FILE) : b.getString(KEY_FILE);
            openingPage = b == null ? getIntent().getIntExtra(KEY_PAGE, 0) : b.getInt(KEY_PAGE);
        } catch (RuntimeException ignored) { filePath = null; }
        refreshDocumentAppearance();
        if (b != null) {
            pickerOpen = b.getBoolean(KEY_PICKER);
            exitAfterSave = b.getBoolean(KEY_EXIT);
            originalPickerOpen = b.getBoolean(KEY_ORIGINAL_PICKER);
            String savedCopyUri = b.getString(KEY_COPY);
            if (savedCopyUri != null) copyUri = Uri.parse(savedCopyUri);
            String savedOriginalUri = b.getString(KEY_ORIGINAL);
            if (savedOriginalUri != null) originalUri = Uri.parse(savedOriginalUri);
            originalOpenFlags = b.getInt(KEY_ORIGINAL_FLAGS);
            // Saved position and selection are only pushed into a model that is not ready yet; a
            // ready model already holds the newer values, and bad selection JSON is ignored.
            if (!viewModel.isReady()) {
                viewModel.position(b.getString(KEY_SELECTED, ""), b.getInt(KEY_SCROLL), b.getString(KEY_GROUP, ""));
                viewModel.horizontalPosition(b.getInt(KEY_SCROLL_LEFT));
                try {
                    String selection = b.getString(KEY_SELECTION);
                    if (selection != null) viewModel.selection(new JSONObject(selection));
                } catch (JSONException ignored) {}
            }
        }
        // Both launchers are registered unconditionally during onCreate, as activity-result
        // registration must happen before the activity is started.
        saveCopyLauncher = registerForActivityResult(
                new ActivityResultContractHolder((byte) 4), new ResultHandler(this, (byte) 1));
        openOriginalLauncher = registerForActivityResult(
                new ActivityResultContractHolder((byte) 4), new ResultHandler(this, (byte) 2));
        binding.codeEditorBack.setOnClickListener(v -> handleBack(true));
        binding.codeEditorSave.setOnClickListener(new ToolbarClickListener(this, (byte) 3));
        binding.codeEditorFilenameMenu.setOnClickListener(new ToolbarClickListener(this, (byte) 4));
        // Save and file menu stay disabled until refreshUi sees a loaded, ready, idle document.
        binding.codeEditorSave.setEnabled(false);
        binding.codeEditorFilenameMenu.setEnabled(false);
        binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        applyThemeColors();
        // Header layout is refit only when the size really changes, not on every layout pass.
        binding.getRoot().addOnLayoutChangeListener((root, l, t, r, bottom, ol, ot, or, ob) -> {
            if ((r - l) != (or - ol) || (bottom - t) != (ob - ot)) updateChrome();
        });
        binding.codeEditorWeb.addOnLayoutChangeListener((v, l, t, r, bottom, ol, ot, or, ob) -> {
            if ((r - l) != (or - ol) || (bottom - t) != (ob - ot)) updateChrome();
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { handleBack(false); }
        });
        CodeEditorWebView w = binding.codeEditorWeb;
        WebSettings s = w.getSettings();
        w.setBackgroundColor(getColor(R.color.colorBackground));
        // Scripts run, but file and content access, network loads, DOM storage and mixed content
        // are all off; the page gets everything through interceptRequest and the message listener.
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setBlockNetworkLoads(true);
        s.setDomStorageEnabled(false);
        s.setSaveFormData(false);
        s.setSupportZoom(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        w.setSaveEnabled(false);
        // Text zoom follows the system font scale but never drops below 100: scale 1.3 gives 130,
        // scale 0.85 is raised to 1 and gives 100.
        s.setTextZoom(Math.round(Math.max(1f,
                getResources().getConfiguration().fontScale) * 100f));
        // PowerPoint pages may scale text very small, so the minimum font sizes drop to 1.
        if (this instanceof EditPowerPointActivity) {
            s.setMinimumFontSize(1);
            s.setMinimumLogicalFontSize(1);
        }
        // Both WebView darkening modes are switched off where supported, since dark styling
        // arrives as explicit options instead.
        if (FeatureFlags.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsHelper.setAlgorithmicDarkeningAllowed(s, false);
        }
        if (FeatureFlags.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsHelper.setForceDark(s, WebSettings.FORCE_DARK_OFF);
        }
        w.setWebChromeClient(new ReadingWebChromeClient((byte) 5));
        w.setWebViewClient(new PageLoadWebClient((byte) 0, this));
        // The message listener only accepts messages from this instance's origin; without listener
        // support a runnable is posted instead of the background start-up task.
        if (FeatureFlags.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebMessageListenerCompat.addWebMessageListener(w, "OfficeEditorMessages",
                    Collections.singleton(origin), new ResultHandler(this, (byte) 0));
            backgroundExecutor.execute(new WebViewInitTask(this, w, (byte) 0));
        } else mainHandler.post(new ActivityActionRunnable(this, (byte) 3));
        // Model updates drive refreshUi, except after a low-memory release or destruction when the
        // views may be gone.
        viewModel.updates().observe(this, value -> { if (!lowMemory && !destroyed) refreshUi(); });
        // The saved token is passed only when restoring, so a fresh launch opens the file anew.
        viewModel.open(this, filePath, b != null ? b.getString(KEY_TOKEN) : null);
    }

    public final WebResourceResponse interceptRequest(Uri url) {
        String raw = url.toString();
        // Image requests look like origin + "/media/" + id; anything other than exactly 64
        // lowercase hex characters gets an empty reply without touching the model.
        if (raw.startsWith(origin + "/media/")) {
            String id = raw.substring((origin + "/media/").length());
            if (!id.matches("[a-f0-9]{64}")) return emptyResponse();
            // Decoding and caching run under the lock, and the released or destroyed flags are
            // read again after the decode, since the WebView may have gone away while it ran.
            synchronized (copyExecutor) {
                if (webViewReleased || destroyed) return emptyResponse();
                OfficeEditorImagePreview.Preview image = previewCache.get(id);
                if (image == null) {
                    try {
                        image = OfficeEditorImagePreview.decode(viewModel.image(id));
                        if (webViewReleased || destroyed) return emptyResponse();
                        if (image != null) previewCache.put(id, image);
                    } catch (IOException | IllegalArgumentException ignored) { return emptyResponse(); }
                }
                if (image == null) return emptyResponse();
                // Decoded previews are served as PNG with nosniff so the content type is taken as
                // given.
                return new WebResourceResponse("image/png", null, 200, "OK",
                        Collections.singletonMap("X-Content-Type-Options", "nosniff"),
                        image.openStream());
            }
        }
        String data = null;
        String mime = "text/plain";
        // Only the exact script and stylesheet URLs return data; any other URL under or outside
        // the origin gets the empty reply.
        if ((origin+"/editor.js").equals(url.toString())) {
            data = editorScript;
            mime = "text/javascript";
        }
        if ((origin+"/editor.css").equals(url.toString())) {
            data = editorStyles;
            mime = "text/css";
        }
        return data == null ? emptyResponse() : new WebResourceResponse(mime,
                "UTF-8", new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
    }

    // Handles version 1 messages posted by the web editor.
    public final void onWebMessage(JSONObject m) throws JSONException {
        // Messages without version 1 are dropped whole.
        if (m.optInt("version") != 1) return;
        String type = m.optString("type");
        if ("ready".equals(type)) {
            // The page's ready signal triggers prepare with the init options plus the document
            // kind, but only until chrome-ready has arrived, so a repeated ready does not
            // re-prepare a live editor.
            if (!chromeReady) runScript("prepare(" + buildInitOptions()
                    .put("kind", getKind()) + ")");
            return;
        }
        if ("chrome-ready".equals(type)) {
            chromeReady = true;
            binding.codeEditorLoading.setVisibility(View.GONE);
            sendDocumentToEditor();
            return;
        }
        if ("loaded".equals(type)) {
            // A starting page beyond 1 is taken from the first loaded message only, then
            // openingPage is reset so later reloads keep the user's position.
            if (openingPage > 1 && viewModel.isReady()) {
                applyEditorPosition(m);
                openingPage = 0;
            }
            documentLoaded = true;
            binding.codeEditorLoading.setVisibility(View.GONE);
            refreshUi();
            // The content-ready event fires only for a load this activity asked for through
            // sendDocumentToEditor.
            if (canInteract() && documentInitRequested && viewModel.isReady()) {
                onEditorEvent(EditorEvent.CONTENT_READY);
                onEditorContentReady();
            }
            return;
        }
        // All remaining message types are ignored until a document is loaded and the model is
        // ready, and each one first records the page's reported position.
        if (!documentLoaded || !viewModel.isReady()) return;
        applyEditorPosition(m);
        if("request-sheet".equals(type)) {
            // A sheet switch is refused while saving, authorizing, loading a sheet, snapshotting
            // or showing a picker, and the page is told to cancel it.
            if (isBusy() || pendingSnapshotId != 0 || pickerOpen) {
                runScript("cancelSheetRequest()");
                return;
            }
            // Pending edits are committed before the sheet request; if either call fails the
            // switch is cancelled and the current sheet stays.
            if (!viewModel.change(m.getJSONArray("edits")) || !viewModel.requestSheet(m.optString("sheetId"))) {
                runScript("cancelSheetRequest()");
                return;
            }
            // The page becomes read-only until the new sheet arrives; refreshUi then sees the
            // sheet serial move and re-sends the document as a sheet transition.
            documentLoaded = false;
            runScript("setOptions({readonly:true})");
            mainHandler.postDelayed(() -> refreshUi(), 200);
            return;
        }
        if ("change".equals(type)) {
            if (!viewModel.change(m.getJSONArray("edits"))) showErrorDialog(R.string.md_edit_rich_error, null);
            return;
        }
        if ("snapshot".equals(type)) {
            int id = m.optInt("flushId");
            // Replies whose flushId does not match the pending id, for example a late answer to
            // snapshot 2 after snapshot 3 was requested, are ignored.
            if (pendingSnapshotId == 0 || pendingSnapshotId != id) return;
            // A missing valid flag counts as valid; an explicit false abandons the snapshot like a
            // timeout would.
            if (!m.optBoolean("valid", true)) {
                pendingSnapshotId = 0;
                pendingSnapshotCallback = null;
                exitAfterSave = false;
                mainHandler.removeCallbacks(snapshotTimeoutTask);
                refreshUi();
                showErrorDialog(R.string.md_edit_rich_error, null);
                return;
            }
            // If the model rejects the edits the snapshot stays pending and the timeout task will
            // report the error later.
            if (viewModel.change(m.getJSONArray("edits"))) {
                pendingSnapshotId = 0;
                mainHandler.removeCallbacks(snapshotTimeoutTask);
                // The callback is cleared before it runs so it cannot fire twice if it triggers
                // another refresh.
                Runnable callback = pendingSnapshotCallback;
                pendingSnapshotCallback = null;
                if (callback != null) callback.run();
                refreshUi();
            }
        }
    }

    /**
     * Hook for subclasses, called at model ready, content ready, open failure, back request and
     * confirmed close; empty here.
     */
    public void onEditorEvent(EditorEvent event) {
    }
    @Override public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        refreshDocumentAppearance();
        applyThemeColors();
        updateChrome();
    }

    @Override public boolean shouldApplyImeInsetsToContent() { return true; }

    @Override public void onResume() {
        super.onResume();
        if (viewModel != null) {
            refreshDocumentAppearance();
            // The save mode may change while the activity is in the background, so it is re-read
            // on every resume.
            viewModel.refreshSaveMode();
            updateChrome();
        }
    }

    @Override public void onPause() {
        // resumed is only true between onPostResume and onPause, which showRecoveryDialog requires
        // before showing anything.
        resumed = false;
        super.onPause();
    }

    @Override public void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Resume and focus gain clear the failed-dialog flag, giving a recovery dialog that could
        // not be shown a fresh attempt.
        rendererDialogFailed = false;
        showRecoveryDialog();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            rendererDialogFailed = false;
            showRecoveryDialog();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FILE, filePath);
        // Everything needed to reopen the same session is saved, and the model is asked to persist
        // so the token can find its data again.
        outState.putString(KEY_TOKEN, viewModel.getToken());
        outState.putInt(KEY_PAGE, openingPage);
        outState.putBoolean(KEY_PICKER, pickerOpen);
        outState.putBoolean(KEY_EXIT, exitAfterSave);
        outState.putBoolean(KEY_ORIGINAL_PICKER, originalPickerOpen);
        outState.putInt(KEY_ORIGINAL_FLAGS, originalOpenFlags);
        if (originalUri != null) outState.putString(KEY_ORIGINAL, originalUri.toString());
        if (copyUri != null) outState.putString(KEY_COPY, copyUri.toString());
        outState.putString(KEY_SELECTED, viewModel.getSelected());
        outState.putInt(KEY_SCROLL, viewModel.getScroll());
        outState.putString(KEY_GROUP, viewModel.getGroupId());
        outState.putInt(KEY_SCROLL_LEFT, viewModel.getScrollLeft());
        outState.putString(KEY_SELECTION, viewModel.getSelection().toString());
        viewModel.persist();
        super.onSaveInstanceState(outState);
    }

    @Override public void onStop() {
        dismissPopup();
        // The model is persisted on every stop, as the process may be killed without a saved-state
        // pass.
        viewModel.persist();
        super.onStop();
    }

    @Override public void onDestroy() {
        // destroyed is set first so callbacks still queued or running see the activity as gone
        // before the WebView is torn down.
        destroyed = true;
        mainHandler.removeCallbacks(snapshotTimeoutTask);
        dismissPopup();
        if (currentDialog != null) currentDialog.dismiss();
        destroyWebView();
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    public final void updateChrome() {
        // Header fitting runs again on size, configuration and model changes; the page is only
        // sent options once its chrome has reported ready.
        if (isFinishing() || destroyed || binding == null) return;
        EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
        EditorChrome.fitSaveActionToHeader(binding.codeEditorHeader, binding.codeEditorSave, binding.codeEditorBack, null,
                viewModel != null && viewModel.isCopyOnly(),
                binding.codeEditorFilenameGroup, binding.codeEditorFilename,
                binding.codeEditorFilenameMenu, binding.codeEditorDirty);
        EditorChrome.fitFilenameToHeader(binding.codeEditorFilenameGroup, binding.codeEditorFilename,
                binding.codeEditorFilenameMenu, binding.codeEditorDirty);
        if (chromeReady) try {
            // Night mode is taken from the uiMode night bits, independent of the document's own
            // dark flag.
            boolean dark = (getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES;
            runScript("setOptions(" + new JSONObject().put("tablet", isTabletLayout())
                    .put("dark", dark).put("theme", buildThemeJson())
                    .put("documentDark", documentDark)
                    .put("documentTheme", documentTheme) + ")");
        } catch (JSONException ignored) {
        }
    }

    public final boolean isTabletLayout() {
        // Uses the WebView's measured width once laid out, otherwise decides from the
        // configuration alone.
        int width = binding.codeEditorWeb.getWidth();
        if (width > 0) return AdaptivePaneLayout.canSplit(getResources().getConfiguration(),
                width, getResources().getDisplayMetrics().density);
        return AdaptivePaneLayout.canSplit(getResources().getConfiguration());
    }

    public final JSONObject buildInitOptions() throws JSONException {
        JSONObject labels = new JSONObject();
        // keys and resources are parallel arrays matched by index, so a label added or removed in
        // one must be added or removed at the same position in the other.
        String[] keys = { "select", "readonly", "preserved", "format", "fontSize",
            "bold", "italic", "underline", "alignLeft", "alignCenter", "alignRight",
            "undo", "redo", "apply", "cell", "value", "review", "before", "after",
            "revert", "saved", "unsaved", "sheet", "slide", "empty", "formula",
            "editor", "image", "alignJustify", "previousText", "nextText", "cancel",
            "customValue", "invalidValue", "currentSize" };
        int[] resources = { R.string.rtf_edit_selection,
            R.string.html_edit_read_only_notice, R.string.office_edit_preserved_notice,
            R.string.html_edit_format, R.string.rtf_edit_font_size, R.string.md_edit_bold,
            R.string.md_edit_italic, R.string.html_edit_underline,
            R.string.html_edit_align_left, R.string.html_edit_align_center,
            R.string.html_edit_align_right, R.string.md_edit_undo,
            R.string.code_edit_redo, R.string.theme_picker_apply,
            R.string.xsv_edit_cell, R.string.xsv_edit_cell_value,
            R.string.xsv_edit_review_title, R.string.xsv_edit_review_before,
            R.string.xsv_edit_review_after, R.string.xsv_edit_review_revert,
            R.string.md_edit_saved, R.string.md_edit_unsaved,
            R.string.office_edit_sheet, R.string.office_edit_slide,
            R.string.sheet_empty_cell, R.string.office_edit_formula,
            R.string.md_edit_source_pane, R.string.md_edit_image,
            R.string.office_edit_align_justify,
            R.string.office_edit_previous_text,
            R.string.office_edit_next_text,
            R.string.lbl_cancel, R.string.hwp_edit_direct_input,
            R.string.hwp_edit_invalid_value, R.string.hwp_edit_current_value };
        for (int i = 0; i < keys.length; i++) labels.put(keys[i], getString(resources[i]));
        labels.put("finishEditing", getString(R.string.office_edit_finish_input));
        labels.put("previousRows", getString(R.string.office_edit_previous_rows));
        labels.put("nextRows", getString(R.string.office_edit_next_rows));
        labels.put("previousColumns", getString(R.string.office_edit_previous_columns));
        labels.put("nextColumns", getString(R.string.office_edit_next_columns));
        labels.put("addText", getString(R.string.pdf_edit_add_text));
        labels.put("characterCount", getString(R.string.lbl_characters_with_spaces));
        labels.put("page", getString(R.string.hwp_edit_page));
        labels.put("pages", getString(R.string.lbl_pages));
        labels.put("previousPage", getString(R.string.page_jump_decrease));
        labels.put("nextPage", getString(R.string.page_jump_increase));
        labels.put("loading", getString(R.string.lbl_loading_wait));
        labels.put("chartReadOnly", getString(R.string.md_edit_preview_read_only));
        labels.put("chartUnavailable", getString(R.string.tablet_preview_unavailable));
        // Base options shared by prepare, the document payload and, partly, setOptions: layout, UI
        // dark mode, language, labels and both themes.
        return new JSONObject()
                .put("tablet", isTabletLayout())
                .put("dark", (getResources().getConfiguration().uiMode
                        & android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                        android.content.res.Configuration.UI_MODE_NIGHT_YES)
                .put("languageTag", EditorUiLanguage.fromConfiguration(getResources().getConfiguration()))
                .put("labels", labels)
                .put("theme", buildThemeJson())
                .put("documentDark", documentDark)
                .put("documentTheme", documentTheme);
    }

    public final void sendDocumentToEditor() {
        // Sends the document at most once per load, and only once the page chrome is ready, the
        // model is ready and the WebView is alive.
        if (!canInteract() || documentInitRequested || !chromeReady || !viewModel.isReady()) return;
        documentInitRequested = true;
        documentLoaded = false;
        binding.codeEditorSave.setEnabled(false);
        binding.codeEditorFilenameMenu.setEnabled(false);
        // The page is made read-only before the payload goes out, and refreshUi lifts that once
        // the loaded message arrives.
        runScript("setOptions({readonly:true})");
        try {
            JSONObject options = buildInitOptions()
                    .put("document", viewModel.getDescription())
                    .put("edits", viewModel.getEdits())
                    .put("nativeOwnedDocument", true)
                    .put("sheetTransition", sheetTransition)
                    .put("selected", viewModel.getSelected())
                    .put("group", viewModel.getGroupId())
                    .put("scrollTop", viewModel.getScroll())
                    .put("scrollLeft", viewModel.getScrollLeft())
                    .put("selection", viewModel.getSelection())
                    .put("initialPage", openingPage);
            // The model receives the full options together with runScript as its way of reaching
            // the page.
            viewModel.prepareInitialization(options, this::runScript);
            // A sheet transition flag applies only to the single payload that follows the switch.
            sheetTransition = false;
        } catch (JSONException e) {
            // A payload that cannot be built is fatal for this screen; the dialog's confirm
            // finishes the activity.
            showErrorDialog(R.string.err_msg_open_failed, () -> finish());
        } catch (OutOfMemoryError e) {
            handleOutOfMemory(e);
        }
    }

    public final void refreshUi() {
        if (isFinishing() || destroyed || binding == null) return;
        // A model that has gone memory read-only shuts the session and WebView down and offers the
        // recovery dialog instead of a normal refresh.
        if (viewModel.isMemoryReadOnly() && !destroyed && !isFinishing()) {
            releaseSession();
            destroyWebView();
            showRecoveryDialog();
            return;
        }
        if (sessionStopped) {
            updateResult();
            showRecoveryDialog();
            return;
        }
        applyThemeColors();
        // Pending picker results are handed over only when the model is ready and idle, and the
        // field is cleared first so the next refresh does not repeat the call.
        if (viewModel.isReady() && !isBusy() && originalUri != null) {
            Uri uri = originalUri;
            originalUri = null;
            int flags = originalOpenFlags;
            originalOpenFlags = 0;
            viewModel.authorizeOriginalWrite(uri, flags);
        }
        if (viewModel.isReady() && !isBusy() && copyUri != null) {
            Uri uri = copyUri;
            copyUri = null;
            viewModel.saveCopy(this, uri);
        }
        if (viewModel.isReady()) onEditorEvent(EditorEvent.MODEL_READY);
        // Error handling by code: 1 shows unavailable and finishes, 5 asks to create a first
        // slide, 3 before the model is ready offers a conflict and discards, 4 reports original
        // access failure, and every other code, 3 with a ready model included, offers Save copy.
        int error = viewModel.takeError();
        if (error == 1) onEditorEvent(EditorEvent.OPEN_FAILED);
        if (error != 0) {
            // Any error cancels a pending close-after-save.
            exitAfterSave = false;
            if (error == 1) showErrorDialog(R.string.office_edit_unavailable, this::finish);
            else if (error == 5) showCreateFirstSlideDialog();
            else if (error == 3 && !viewModel.isReady())
                showErrorDialog(R.string.md_edit_conflict, this::finishWithDiscard);
            else if (error == 4) showErrorDialog(R.string.office_edit_original_access_failed, null);
            else {
                final boolean conflict = error == 3;
                if (currentDialog != null) currentDialog.dismiss();
                currentDialog = new MessageDialogBuilder(this,
                        R.style.AppMessageDialogTheme)
                        .setTitle(R.string.md_edit_action)
                        .setMessage(conflict ? R.string.md_edit_conflict :
                                R.string.md_edit_save_error)
                        .setPositiveButton(R.string.md_edit_save_copy, (dialog, which) -> launchSaveCopy())
                        .setNegativeButton(R.string.lbl_cancel, null).create();
                DialogUtils.showGuarded(currentDialog);
            }
        }
        binding.codeEditorFilename.setText(viewModel.getFileName());
        binding.codeEditorFilename.setTooltipText(viewModel.getFileName());
        binding.codeEditorFilenameMenu.setContentDescription(viewModel.getFileName()
                + ", " + getString(R.string.lbl_file_options));
        binding.codeEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
        // The label prefers saving over unsaved over saved, so a dirty document that is being
        // written shows saving.
        int label = viewModel.isSaving() ? R.string.md_edit_saving
                : viewModel.isDirty() ? R.string.md_edit_unsaved
                : R.string.md_edit_saved;
        EditorChrome.bindSaveAction(binding.codeEditorSave, viewModel.isCopyOnly(), label);
        // The page stays editable only while nothing else is in flight; the same flag drives the
        // readonly option sent to the page.
        boolean canInteract = documentLoaded && viewModel.isReady() && !isBusy()
                && !pickerOpen && pendingSnapshotId == 0;
        binding.codeEditorSave.setEnabled(canInteract);
        binding.codeEditorFilenameMenu.setEnabled(canInteract);
        if (documentLoaded) try {
            runScript("setOptions(" + new JSONObject().put("readonly", !canInteract)
                    .put("saveState", getString(label)) + ")");
        } catch (JSONException ignored) {
        }
        updateResult();
        // A new save of the original reloads the page from the saved document, while a copy save
        // leaves the page as it is.
        if (lastSaveSerial < viewModel.getSaveSerial()) {
            lastSaveSerial = viewModel.getSaveSerial();
            if (!viewModel.wasLastSaveCopy()) {
                documentInitRequested = false;
                documentLoaded = false;
                sendDocumentToEditor();
            }
            Toast.makeText(this, viewModel.wasLastSaveCopy() ? R.string.md_edit_saved_copy
                    : R.string.md_edit_saved, Toast.LENGTH_SHORT).show();
            // A save started by the close prompt finishes the activity once the model reports it
            // clean.
            if (exitAfterSave && !viewModel.isDirty()) {
                finishWithDiscard();
                return;
            }
        }
        if (originalAuthorizationSerial < viewModel.getOriginalAuthorizationSerial()) {
            originalAuthorizationSerial = viewModel.getOriginalAuthorizationSerial();
            Toast.makeText(this, R.string.office_edit_original_access_granted,
                    Toast.LENGTH_SHORT).show();
        }
        if (viewModel.canCreateFirstSlide()) {
            if (currentDialog == null || !currentDialog.isShowing()) showCreateFirstSlideDialog();
        }
        // A sheet change resets the load state; sheetTransition is only true if a document had
        // already been sent, so the first load is never treated as a transition.
        if (sheetSerial != viewModel.getSheetSerial()) {
            sheetSerial = viewModel.getSheetSerial();
            sheetTransition = documentInitRequested;
            documentInitRequested = false;
            documentLoaded = false;
        }
        updateChrome();
        // Called last so any reset above is followed at once by a new payload when conditions
        // allow.
        sendDocumentToEditor();
    }

    public final void launchSaveCopy() {
        if (pickerOpen || destroyed) return;
        String name = viewModel.getCopyFileName();
        // Builds "name - <save copy label>.ext": "Plan.docx" becomes "Plan - <label>.docx", and a
        // name without a dot just gets the suffix.
        int extension = name.lastIndexOf('.');
        String suggested = (extension < 0 ? name : name.substring(0, extension))
                + " - " + getString(R.string.md_edit_save_copy)
                + (extension < 0 ? "" : name.substring(extension));
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeTypeFor(name))
                .putExtra(Intent.EXTRA_TITLE, suggested);
        // pickerOpen is set and the UI refreshed before launching so editing and saving are locked
        // while the picker is up.
        pickerOpen = true;
        refreshUi();
        try {
            saveCopyLauncher.launch(intent, null);
        } catch (ActivityNotFoundException e) {
            pickerOpen = false;
            exitAfterSave = false;
            refreshUi();
            showErrorDialog(R.string.md_edit_save_error, null);
        }
    }

    public final void handleBack(boolean closePopup) {
        if (isFinishing() || destroyed) return;
        // In memory read-only mode back does not close; it tears the session down and shows the
        // recovery dialog.
        if (viewModel.isMemoryReadOnly()) {
            if (destroyed || isFinishing()) return;
            releaseSession();
            destroyWebView();
            showRecoveryDialog();
            return;
        }
        // After the session has stopped, back simply finishes unless a finish or save is already
        // under way.
        if (sessionStopped) {
            if (finishing || viewModel.isSaving()) return;
            finish();
            return;
        }
        onEditorEvent(EditorEvent.BACK_REQUEST);
        // Back is ignored while work is in flight, a snapshot is pending or a close is already in
        // progress.
        if (isBusy() || pickerOpen) return;
        if (pendingSnapshotId != 0) return;
        if (closeRequested) return;
        // With a live loaded page the page is first asked to close its transient UI, and the
        // script callback continues from there; otherwise closing starts at once.
        if (!documentLoaded || webViewReleased) attemptClose(closePopup);
        else {
            closeRequested = true;
            binding.codeEditorWeb.evaluateJavascript(
                    "window.OfficeEditor&&OfficeEditor.command('close-transient')",
                    value -> {
                        // The page has closed its transient UI (or could not); closing goes on.
                        closeRequested = false;
                        attemptClose(closePopup);
                    });
        }
    }

    public final void requestSnapshot(Runnable afterSave) {
        // Only one snapshot may be pending, and none while busy, picking or before the document
        // has loaded.
        if (!documentLoaded || pendingSnapshotId != 0 || isBusy() || pickerOpen) return;
        pendingSnapshotId = ++snapshotCounter;
        pendingSnapshotCallback = afterSave;
        runScript("snapshot(" + pendingSnapshotId + ")");
        // The page has 5000 ms to answer before snapshotTimeoutTask abandons the snapshot.
        mainHandler.postDelayed(snapshotTimeoutTask, 5000);
        refreshUi();
    }

    public final void attemptClose(boolean closePopup) {
        if (isFinishing() || destroyed || isBusy() || pickerOpen || pendingSnapshotId != 0) return;
        LinearLayout root = binding.getRoot();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        // An open keyboard is hidden first; the toolbar path (closePopup true) stops there, while
        // system back carries on closing.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            Window window = getWindow();
            WindowCompat.getInsetsController(window, root).hide(WindowInsetsCompat.Type.ime());
            if (closePopup) return;
        }
        // A loaded page is snapshotted first so its latest edits reach the model before dirtiness
        // is checked.
        if (documentLoaded) {
            requestSnapshot(this::confirmDiscardOrFinish);
            return;
        }
        confirmDiscardOrFinish();
    }

    public final void confirmDiscardOrFinish() {
        if (!viewModel.isDirty()) {
            finishWithDiscard();
            return;
        }
        // A second prompt is not stacked over one already showing.
        if (currentDialog != null && currentDialog.isShowing()) return;
        currentDialog = MarkdownUnsavedChangesDialog.show(this, viewModel.getFileName(),
                viewModel.isCopyOnly(),
                new ActivityActionRunnable(this, (byte) 11),
                new ActivityActionRunnable(this, (byte) 12),
                this::finishWithDiscard);
    }

    public final void finishWithDiscard() {
        onEditorEvent(EditorEvent.CLOSE_CONFIRMED);
        // The model discards its unsaved state before the activity finishes.
        viewModel.discard();
        finish();
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public final void showErrorDialog(int messageResId, Runnable onConfirm) {
        if (destroyed || isFinishing() || sessionStopped || lowMemory) return;
        if (currentDialog != null) currentDialog.dismiss();
        currentDialog = new MessageDialogBuilder(this,
                R.style.AppMessageDialogTheme)
                .setTitle(R.string.md_edit_action)
                .setMessage(messageResId)
                .setPositiveButton(R.string.lbl_confirm, (dialog, which) -> {
                    if (onConfirm != null) onConfirm.run();
                }).create();
        // A dialog with a confirm action cannot be cancelled, so actions like finishing are not
        // skipped by pressing back.
        currentDialog.setCancelable(onConfirm == null);
        DialogUtils.showGuarded(currentDialog);
    }

    public final void showCreateFirstSlideDialog() {
        // The first-slide prompt appears only while the model allows it and no other dialog is
        // showing; cancelling finishes the editor.
        if (destroyed || isFinishing() || !viewModel.canCreateFirstSlide()) return;
        if (currentDialog != null && currentDialog.isShowing()) return;
        currentDialog = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme)
                .setTitle(R.string.md_edit_action)
                .setMessage(R.string.office_edit_create_first_slide_message)
                .setPositiveButton(R.string.office_edit_add_blank_slide,
                        (dialog, which) -> viewModel.createFirstSlide())
                .setNegativeButton(R.string.lbl_cancel, (dialog, which) -> finish())
                .create();
        currentDialog.setCancelable(false);
        DialogUtils.showGuarded(currentDialog);
    }

    public final void showRecoveryDialog() {
        if (!resumed || rendererDialogShowing || rendererDialogFailed || destroyed || isFinishing()
                || isDestroyed() || isChangingConfigurations()
                || viewModel == null) return;
        boolean memoryReadOnly = viewModel.isMemoryReadOnly();
        // Shown only in memory read-only mode, or after the session stopped when no finish or save
        // is in progress.
        if (!memoryReadOnly && (!sessionStopped || finishing || viewModel.isSaving())) return;
        android.view.View window = getWindow().peekDecorView();
        // Needs an attached decor window with a token, otherwise showing would fail; it is retried
        // on the next resume or focus.
        if (window == null || !window.isAttachedToWindow() || window.getWindowToken() == null)
            return;
        Dialog dialog;
        if (memoryReadOnly) {
            boolean fromViewer = getIntent().getBooleanExtra(EXTRA_FROM_OFFICE_VIEWER, false);
            MessageDialogBuilder builder = new MessageDialogBuilder(this,
                    R.style.AppMessageDialogTheme)
                    .setTitle(R.string.md_edit_preview_read_only);
            // Read-only viewing is offered when launched from the viewer or when the model can
            // reopen the source; the viewer case has no Close, since confirming returns to the
            // viewer anyway.
            if (fromViewer || viewModel.canOpenMemoryReadOnlySource()) {
                builder.setMessage(R.string.office_edit_low_memory_viewer)
                        .setPositiveButton(R.string.office_edit_view_read_only, (d, w) -> finishAsReadOnly(true));
                if (!fromViewer) builder.setNegativeButton(R.string.lbl_close, (d, w) -> finishAsReadOnly(false));
            } else builder.setTitle(R.string.lbl_recent_file_unavailable)
                    .setMessage(R.string.document_error_storage)
                    .setPositiveButton(R.string.lbl_close, (d, w) -> finishAsReadOnly(false));
            dialog = builder.create();
        } else dialog = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme)
                    .setTitle(R.string.md_edit_action)
                    .setMessage(R.string.office_edit_renderer_stopped)
                    .setPositiveButton(R.string.office_edit_reopen, (d, w) -> recreate())
                    .setNegativeButton(R.string.lbl_close, (d, w) -> finish())
                    .create();
        dialog.setCancelable(false);
        rendererDialogShowing = true;
        // A failed show sets rendererDialogFailed, which stops retries until resume or focus
        // clears it.
        if (DialogUtils.tryShowGuarded(dialog)) currentDialog = dialog;
        else {
            rendererDialogFailed = true;
            rendererDialogShowing = false;
        }
    }

    public final void updateResult() {
        // No result is set until the original or a copy has been saved; the original's provider
        // URI is attached when that is what was saved.
        if (!viewModel.hasSavedOriginal() && !viewModel.hasSavedCopy()) return;
        Intent intent = new Intent().putExtra(EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal());
        if (viewModel.hasSavedProviderOriginal()) intent.setData(viewModel.getSourceProviderUri());
        setResult(RESULT_OK, intent);
    }

    public OfficeEditorViewModel getEditorModelForTest() { return viewModel; }

    public final JSONObject buildThemeJson() throws JSONException {
        return new JSONObject()
                .put("background", colorHex(R.color.colorBackground))
                .put("text", colorHex(R.color.textColorPrimary))
                .put("secondary", colorHex(R.color.textColorSecondary))
                .put("accent", colorHex(accentColorRes()))
                .put("line", colorHex(R.color.colorDivider))
                .put("surface", colorHex(R.color.fabBackground));
    }

    public final String colorHex(int resourceId) {
        // Keeps the low 24 bits as six hex digits and drops alpha: a color of 0xFF336699 becomes
        // "#336699".
        return String.format(java.util.Locale.ROOT, "#%06X",
                0xFFFFFF & getColor(resourceId));
    }

    public final void refreshDocumentAppearance() {
        documentDark = EditorDocumentAppearance.isDark(this, filePath);
        try {
            documentTheme = EditorDocumentAppearance.theme(this, documentDark);
        } catch (JSONException ignored) {
            // An unbuildable theme is sent as null, not as a failure.
            documentTheme = null;
        }
    }

    public final int accentColorRes() {
        String kind = getKind();
        if ("excel".equals(kind)) return R.color.office_editor_excel_accent;
        if ("powerpoint".equals(kind)) return R.color.office_editor_powerpoint_accent;
        return R.color.office_editor_word_accent;
    }

    public final String getKind() {
        // Before the model is ready the kind comes from the concrete subclass, so colors and
        // prepare are right from the start.
        if (viewModel != null && viewModel.isReady()) return viewModel.getKind();
        return this instanceof EditExcelActivity ? "excel"
                : this instanceof EditPowerPointActivity ? "powerpoint" : "word";
    }

    public final void applyThemeColors() {
        int accent = getColor(accentColorRes());
        String kind = getKind();
        int selected = getColor("excel".equals(kind)
                ? R.color.office_editor_excel_selected
                : "powerpoint".equals(kind)
                ? R.color.office_editor_powerpoint_selected
                : R.color.office_editor_word_selected);
        int ripple = getColor("excel".equals(kind)
                ? R.color.office_editor_excel_ripple
                : "powerpoint".equals(kind)
                ? R.color.office_editor_powerpoint_ripple
                : R.color.office_editor_word_ripple);
        // Skips re-tinting when all three colors match the last applied set, as refreshUi calls
        // this on every update.
        if (colorsApplied && accent == appliedTextColor && selected == appliedTintColor
                && ripple == appliedRippleColor) return;
        colorsApplied = true;
        appliedTextColor = accent;
        appliedTintColor = selected;
        appliedRippleColor = ripple;
        ColorStateList text = ColorStateList.valueOf(accent);
        binding.codeEditorSave.setTextColor(text);
        binding.codeEditorSave.setBackgroundTintList(ColorStateList.valueOf(selected));
        binding.codeEditorSave.setRippleColor(ColorStateList.valueOf(ripple));
        binding.codeEditorDirty.setBackgroundTintList(text);
        binding.codeEditorLoading.setIndeterminateTintList(text);
    }

    /**
     * Any of saving, authorizing the original or loading a sheet counts as busy and blocks edits,
     * snapshots, pickers and closing.
     */
    public final boolean isBusy() {
        return viewModel.isSaving() || viewModel.isAuthorizingOriginal()
                || viewModel.isSheetLoading();
    }

    public final boolean canInteract() { return !isFinishing() && !destroyed && !webViewReleased; }

    /**
     * Each call is guarded on the page side too: runScript("snapshot(3)") evaluates
     * "window.OfficeEditor&&OfficeEditor.snapshot(3)", which does nothing if the editor object is
     * not defined yet.
     */
    public final void runScript(String body) {
        if (!canInteract()) return;
        String js = "window.OfficeEditor&&OfficeEditor." + body;
        try {
            // Re-checked right before evaluating, and an out-of-memory error while passing the
            // script goes through handleOutOfMemory.
            if (canInteract()) binding.codeEditorWeb.evaluateJavascript(js, null);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory(e);
        }
    }

    public final void applyEditorPosition(JSONObject m) {
        // Missing position fields keep the model's current values, but selection is replaced
        // outright, becoming null when the message has none.
        viewModel.position(m.optString("selected", viewModel.getSelected()),
                m.optInt("scrollTop", viewModel.getScroll()),
                m.optString("group", viewModel.getGroupId()));
        viewModel.horizontalPosition(m.optInt("scrollLeft", viewModel.getScrollLeft()));
        viewModel.selection(m.optJSONObject("selection"));
    }

    public final void releaseSession() {
        // Runs once; lowMemory also silences model updates and error dialogs afterwards.
        if (lowMemory) return;
        lowMemory = true;
        mainHandler.removeCallbacks(snapshotTimeoutTask);
        pendingSnapshotId = 0;
        pendingSnapshotCallback = null;
        exitAfterSave = false;
        documentLoaded = false;
        closeRequested = false;
        dismissPopup();
        binding.codeEditorLoading.setVisibility(View.GONE);
        binding.codeEditorFilenameMenu.setEnabled(false);
        binding.codeEditorSave.setEnabled(false);
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public final void destroyWebView() {
        if (webViewReleased) return;
        // The flag is set first so interceptRequest refuses new work, then cached previews are
        // dropped before the WebView is detached and destroyed.
        webViewReleased = true;
        previewCache.evictAll();
        if (binding == null) return;
        CodeEditorWebView w = binding.codeEditorWeb;
        if (FeatureFlags.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER))
            WebMessageListenerCompat.removeWebMessageListener(w, "OfficeEditorMessages");
        w.stopLoading();
        w.setWebChromeClient(null);
        // A do-nothing client replaces the live one so late callbacks no longer reach this
        // activity.
        w.setWebViewClient(new EmptyWebViewClient((byte) 2));
        if (w.getParent() instanceof ViewGroup)
            ((ViewGroup) w.getParent()).removeView(w);
        w.destroy();
    }

    public final void handleOutOfMemory(OutOfMemoryError error) {
        // Recovery from running out of memory exists only for Excel files that support the memory
        // fallback; every other case rethrows.
        if (!(this instanceof EditExcelActivity) || !FileTypeDetector.supportsMemoryFallback(filePath)) throw error;
        // The dialog is posted to the main thread, and confirming it leaves for read-only handling
        // without reopening.
        mainHandler.post(() -> showErrorDialog(R.string.md_edit_rich_error,
                () -> finishAsReadOnly(false)));
    }

    public final void finishAsReadOnly(boolean reopen) {
        if (destroyed || isFinishing()) return;
        boolean fromViewer = getIntent().getBooleanExtra(EXTRA_FROM_OFFICE_VIEWER, false);
        // A memory read-only result is reported when launched from the viewer or once something
        // was saved, so the caller can tell what happened.
        boolean saved = fromViewer || viewModel.hasSavedOriginal() || viewModel.hasSavedCopy();
        if (saved) {
            Intent intent = new Intent().putExtra(EXTRA_MEMORY_READ_ONLY, true)
                    .putExtra(EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal());
            if (viewModel.hasSavedProviderOriginal())
                intent.setData(viewModel.getSourceProviderUri());
            setResult(RESULT_OK, intent);
        }
        // Reopening in a viewer happens only on request, outside the viewer flow, with a known
        // path and a source the model can reopen; a saved provider original is opened by URI,
        // otherwise by path.
        if (!fromViewer && reopen && filePath != null && viewModel.canOpenMemoryReadOnlySource()) {
            Intent intent = new Intent(this, OfficeEditorDocumentStore.isLegacyEditorPath(filePath)
                    ? ViewLegacyEditorReadOnlyActivity.class : ViewOfficeActivity.class)
                    .putExtra(EXTRA_MEMORY_READ_ONLY, true);
            if (viewModel.hasSavedProviderOriginal() && viewModel.getSourceProviderUri() != null)
                intent.setAction(Intent.ACTION_VIEW).setData(viewModel.getSourceProviderUri());
            else intent.putExtra(KEY_FILE, filePath)
                    .putExtra("dbFilePath", filePath);
            startActivity(intent);
        }
        finish();
    }

}
