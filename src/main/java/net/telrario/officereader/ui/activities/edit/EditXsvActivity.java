/*
 * Hosts an editor for delimited text, either tab- or comma-style, inside a WebView running a
 * script-based table editor, and keeps the document itself in XsvEditorViewModel. When the page
 * reports "ready" and the model is ready, loadEditor sends the source, theme, labels and last
 * position in a single load call. Edits come back through handleEditorMessage as numbered "change"
 * messages and are applied to the model. Saving and leaving first ask the page for a snapshot, and
 * the queued action runs only once the snapshot matches the model. updateUi is the shared refresh
 * point for buttons, dialogs, results and the editor's options, and the instance state bundle
 * carries the position and flags across recreation.
 */
package net.telrario.officereader.ui.activities.edit;

import androidx.webkit.WebViewFeature;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditCodeBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.CodeEditorWebView;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.CodeEditorLabels;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.XsvEditorLabels;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.XsvEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultContract;
import unnamed.ActivityResultDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.BackPressCallback;
import unnamed.ClassReferences;
import androidx.lifecycle.viewmodel.CreationExtras;
import unnamed.EditorClickListener;
import unnamed.EditorLayoutChangeListener;
import unnamed.EditorResultCallback;
import unnamed.EditorRunnable;
import unnamed.EditorSavedClickListener;
import unnamed.EditorScriptTask;
import unnamed.EditorWebViewClient;
import unnamed.ErrorReporter;
import unnamed.FeatureFlags;
import unnamed.KClassRef;
import androidx.lifecycle.ViewModelProvider;
import unnamed.LongClickListenerFactory;
import unnamed.MessageDialogBuilder;
import unnamed.ReleaseWebViewClient;
import unnamed.SaveCopyDialogListener;
import unnamed.StringIndexHelper;
import androidx.lifecycle.ViewModelStore;
import unnamed.WebChromeClientCompat;
import unnamed.WebMessageListenerCompat;
import unnamed.WebSettingsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Editor screen for delimited files; the view model owns the text and save state, and this class
 * owns the WebView, the message protocol and the dialogs.
 */
public final class EditXsvActivity extends BaseEditorActivity {
    /**
     * Result extra set by updateUi: true when the original file was saved, false when only a copy
     * was saved.
     */
    public static final String EXTRA_ORIGINAL_SAVED = "xsv.editor.originalSaved";

    private static final String EXTRA_FILE_PATH = "filePath";
    private static final String EXTRA_ENCODING = "xsv.editor.encoding";
    /**
     * Row and column are read from the launching intent on a fresh start and from the saved bundle
     * on recreation.
     */
    private static final String EXTRA_ROW = "xsv.editor.row";
    private static final String EXTRA_COLUMN = "xsv.editor.column";
    private static final String EXTRA_SCROLL = "xsv.editor.scroll";

    /**
     * Holds the view model's draft token so that open() can resume unsaved text after the activity
     * is recreated.
     */
    private static final String EXTRA_DRAFT = "xsv.editor.draft";

    /**
     * Main-thread handler used for the snapshot timeout and for the fallback start when message
     * listeners are unsupported; onDestroy clears everything posted to it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single worker thread, so tasks handed to it run one at a time; onDestroy shuts it down
     * with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Private origin for the web editor; only its editor.js request is answered.
    public final String editorOrigin = "https://xsv-" + UUID.randomUUID()
            + ".officereader.invalid";

    /**
     * Null until onCreate inflates the layout, which is why refreshTheme, refreshHeader and
     * releaseWebView check it.
     */
    public ActivityEditCodeBinding binding;

    public XsvEditorViewModel viewModel;

    /**
     * Registered in onCreate; the result is handled by EditorResultCallback.
     */
    public ActivityResultLauncher saveCopyLauncher;

    public String filePath;
    public String encoding;
    /**
     * Cached by refreshTheme and sent both in the load payload and in later setOptions calls.
     */
    public boolean documentDark;
    public JSONObject documentTheme;
    /**
     * Only "forward", "backward" or "none" are kept; applyEditorState turns any other value into
     * "none".
     */
    public String selectionDirection = "none";
    public boolean selectionFocused;

    // Script served to the web view as editor.js.
    public volatile String editorScript;

    /**
     * Set when the page sends "ready"; runEditorScript does nothing until it is true.
     */
    public boolean editorReady;
    /**
     * Guards loadEditor so load() is sent once per load cycle; it is cleared on a JSON failure and
     * in resetEditorAndReload.
     */
    public boolean loadRequested;
    /**
     * True after the page confirms "loaded"; change, selection and snapshot messages are ignored
     * until then.
     */
    public boolean editorLoaded;
    public boolean destroyed;
    /**
     * When true, saving is enabled without a loaded editor and requestSnapshot runs its action at
     * once.
     */
    public boolean editorUnavailable;
    public boolean webViewReleased;
    /**
     * True while the save-copy document picker is showing; it blocks exit, further pickers and the
     * save controls, and it survives recreation.
     */
    public boolean pickerOpen;
    /**
     * When set, updateUi finishes the activity after the next successful save that leaves the
     * model clean; any error or reset clears it.
     */
    public boolean exitAfterSave;
    /**
     * Only true on a fresh start that was given a row, so the page is told once to select that
     * cell after loading.
     */
    public boolean selectInitialCell;

    // Last change revision accepted from the web editor.
    public int revision;
    /**
     * Source of snapshot ids: each request adds one, so the ids start at 1 and never use 0, which
     * means that none is pending.
     */
    public int flushCounter;

    // Id of the snapshot awaiting a reply, 0 when none is pending.
    public int pendingFlushId;
    /**
     * Last save serial already reported; updateUi shows the saved toast only when the model's
     * serial rises above it.
     */
    public int saveSerial;
    /**
     * Selection restored from the bundle before the model was ready; -1 means nothing is waiting,
     * and updateUi applies it once.
     */
    public int pendingSelectionStart = -1;
    public int pendingSelectionEnd;
    /**
     * Action to run after the matching snapshot reply; it is cleared before it runs and on reset.
     */
    public Runnable afterSnapshot;
    public Dialog dialog;
    public PopupWindow fileMenu;
    /**
     * Target picked for a copy, stored until the model is ready and idle; updateUi then starts
     * saveCopy and clears it.
     */
    public Uri pendingCopyUri;

    /**
     * Posted 5000 ms after each snapshot request and removed when the matching reply arrives or
     * the editor is reset.
     */
    public final EditorRunnable snapshotTimeout = new EditorRunnable(this, (byte) 9);

    public final void openSaveCopyPicker() {
        // A copy is offered only for a loaded, idle model and only once at a time.
        if (!this.viewModel.isReady() || this.viewModel.isSaving() || this.pickerOpen) {
            return;
        }

        // The MIME type follows the delimiter: a tab gives text/tab-separated-values, and any
        // other delimiter, such as ';' or ',', gives text/csv.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(this.viewModel.getDelimiter() == '\t' ? "text/tab-separated-values" : "text/csv")
                .putExtra(Intent.EXTRA_TITLE, this.viewModel.getFileName());

        // Set before launching so that updateUi disables the save button and file menu while the
        // picker is up.
        this.pickerOpen = true;

        updateUi();
        try {
            this.saveCopyLauncher.launch(intent, null);
        } catch (ActivityNotFoundException unused) {
            // No app can handle the picker, so the flags are rolled back and the plain save error
            // is shown, not the conflict version.
            this.pickerOpen = false;
            this.exitAfterSave = false;
            updateUi();
            showSaveErrorDialog(false);
        }
    }

    public static Intent newIntent(Context context, String filePath) {
        return new Intent(context, EditXsvActivity.class)
                .putExtra(EXTRA_FILE_PATH, filePath);
    }

    /**
     * Adds the encoding and the starting cell; onCreate uses the row extra to decide whether to
     * select that cell after loading.
     */
    public static Intent newIntent(Context _context, String _filePath, String _encoding, int _row, int _column) {
        return newIntent(_context, _filePath).putExtra(EXTRA_ENCODING,_encoding).putExtra(EXTRA_ROW,_row).putExtra(EXTRA_COLUMN,_column);
    }

    public final void dismissFileMenu() {
        // Clearing the reference makes a second call harmless; onStop and onDestroy both call
        // this.
        if (this.fileMenu != null){this.fileMenu.dismiss();this.fileMenu = null;}
    }

    /**
     * keyboardOnly set means a visible keyboard is hidden and nothing else happens; if the
     * keyboard is hidden, the call goes on to the exit path.
     */
    public final void requestExit(boolean keyboardOnly) {
        // Exiting is ignored while a save, a snapshot or the copy picker is in progress, so the
        // pending work can finish.
        if (this.viewModel.isSaving() || this.pendingFlushId != 0 || this.pickerOpen)
            {return;}

        LinearLayout root = this.binding.getRoot();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);

        // Hide the keyboard first when it is showing.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {

            Window window = getWindow();
            new WindowInsetsControllerCompat(window, this.binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
            if (keyboardOnly)return;
        }

        // With a live editor the model may lag behind the page, so a snapshot is taken before the
        // exit action runs.
        if (this.editorLoaded) {
            requestSnapshot(new EditorRunnable(this, (byte) 2));
            return;
        }
        // Without a loaded editor the model already holds the full text, so exit is handled
        // directly.
        handleBackPress();
    }

    public final void handleBackPress() {
        // A clean document leaves at once and its stored draft is dropped.
        if (!this.viewModel.isDirty()) {
            this.viewModel.discardDraft();
            finish();
            return;
        }
        // The guard stops repeated back presses from stacking unsaved-changes dialogs.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }
        // The dialog gets three separate callbacks for its choices, and the reference is kept so
        // that onDestroy can dismiss it.
        this.dialog = MarkdownUnsavedChangesDialog.show(this,this.viewModel.getFileName(),this.viewModel.isCopyOnly(),new EditorRunnable(this,(byte)6),new EditorRunnable(this,(byte)7),new EditorRunnable(this,(byte)8));
    }

    public final void requestSnapshot(Runnable runnable) {
        // If the editor never loaded and is not marked unavailable, the action is not run and no
        // snapshot is requested.
        if (!this.editorLoaded) {
            if (this.editorUnavailable) {
                runnable.run();
            }
        } else {

            // Only one snapshot can be pending, and none starts during a save; a second request in
            // that window is dropped along with its action.
            if (!this.viewModel.isSaving() && this.pendingFlushId == 0) {

                // The id is stored in pendingFlushId so that a late or stray reply with another id
                // is ignored. For example, after two requests the counter is 2, and a reply
                // carrying 1 does nothing.
                int i = this.flushCounter + 1;
                this.flushCounter = i;
                this.pendingFlushId = i;
                this.afterSnapshot = runnable;

                // Called before the script runs so the controls are disabled while the snapshot is
                // pending.
                updateUi();
                runEditorScript("snapshot(" + this.pendingFlushId + ")");
                this.mainHandler.postDelayed(this.snapshotTimeout, 5000);
            }
        }
    }

    public final void loadEditor() {
        // Both updateUi and the "ready" message call this, so whichever of page readiness and
        // model readiness comes last triggers the load.
        if (this.editorReady && !this.loadRequested && this.viewModel.isReady() && !this.destroyed && !this.editorUnavailable) {

            this.loadRequested = true;
            try {

                JSONObject labels = XsvEditorLabels.create(this);

                // The theme is computed on demand if onResume has not cached it yet.
                if (this.documentTheme == null) {refreshTheme();}

                JSONObject theme = buildThemeJson();

                String source = this.viewModel.getSource();
                String reviewBaseline = this.viewModel.getReviewBaseline();

                // One payload carries everything the page needs to rebuild its state, including
                // the saved selection, cell and both scroll offsets, so a recreated activity
                // reopens where it was.
                JSONObject payload = new JSONObject().put("source", source).put("reviewAvailable", reviewBaseline != null).put("labels", labels).put("theme", theme).put("fontSize", 16)
                        .put("documentDark", this.documentDark).put("documentTheme", this.documentTheme).put("tablet", isTabletLayout()).put("selectionStart", this.viewModel.getSelectionStart()).put("selectionEnd", this.viewModel.getSelectionEnd()).put("scrollTop", this.viewModel.getScrollY()).put("selectionDirection", this.selectionDirection).put("selectionFocused", this.selectionFocused).put("selectedRow", this.viewModel.getSelectedRow())
                        .put("selectedColumn", this.viewModel.getSelectedColumn()).put("scrollLeft", this.viewModel.getScrollX()).put("delimiter", String.valueOf(this.viewModel.getDelimiter())).put("lineEndingLabel", CodeEditorLabels.lineEnding(this, this.viewModel.getLineEndingLabel())).put("headerRow", true).put("languageTag", getResources().getConfiguration().getLocales().get(0).toLanguageTag()).put("encodingLabel", this.viewModel.getEncodingLabel());

                // The baseline is sent only when it differs from the source, while reviewAvailable
                // reports only whether one exists.
                if (reviewBaseline != null && !reviewBaseline.equals(source)) {

                    payload.put("reviewBaseline", reviewBaseline);
                }

                runEditorScript("load(" + escapeForScript(payload) + ")");

                // The initial cell is selected only once, right after the first load on a fresh
                // start.
                if (!this.selectInitialCell) {
                    return;
                }
                runEditorScript("command('select'," + this.viewModel.getSelectedRow() + "," + this.viewModel.getSelectedColumn() + ")");
                this.selectInitialCell = false;
            } catch (JSONException unused) {
                // Clearing the flag lets a later loadEditor call try again.
                this.loadRequested = false;
                showLoadErrorDialog(R.string.xsv_edit_load_error, new EditorRunnable(this, (byte) 3));
            }
        }
    }

    public final void applyEditorState(JSONObject state) {
        // Any field missing from the message keeps the model's current value. The one exception is
        // selectionEnd, which falls back to the new start and so gives a collapsed caret.
        int selectionStart = state.optInt("selectionStart", this.viewModel.getSelectionStart());
        int selectionEnd = state.optInt("selectionEnd", selectionStart);
        this.viewModel.updateSelection(selectionStart, selectionEnd);
        String direction = state.optString("selectionDirection", this.selectionDirection);
        // Any unknown direction, such as "sideways", is stored as "none".
        this.selectionDirection = !"forward".equals(direction) && !"backward".equals(direction)
                ? "none"
                : direction;
        this.selectionFocused = state.optBoolean("selectionFocused", this.selectionFocused);
        this.viewModel.updateTablePosition(state.optInt("selectedRow", this.viewModel.getSelectedRow()),
                state.optInt("selectedColumn", this.viewModel.getSelectedColumn()),
                state.optInt("scrollTop", this.viewModel.getScrollY()),
                state.optInt("scrollLeft", this.viewModel.getScrollX()));
    }

    public final String colorToHex(int colorRes) {
        // getColor returns ARGB, and masking with 0xFFFFFF drops the alpha. For example,
        // 0xFF1A2B3C becomes "#1a2b3c", and %06x zero-pads small values, so 0xFF00000F becomes
        // "#00000f".
        return String.format(Locale.ROOT, "#%06x", getColor(colorRes) & 16777215);
    }

    public final JSONObject buildThemeJson() throws JSONException {
        // Colors are sent as hex strings that the page can use directly.
        return new JSONObject()
                .put("background", colorToHex(R.color.colorBackground))
                .put("text", colorToHex(R.color.textColorPrimary))
                .put("secondary", colorToHex(R.color.textColorSecondary))
                .put("accent", colorToHex(R.color.sort_option_selected_foreground))
                .put("line", colorToHex(R.color.colorDivider))
                .put("surface", colorToHex(R.color.fabBackground));
    }

    public final boolean isTabletLayout() {
        // The width is 0 before the first layout, so the decision then falls back to the
        // configuration-only check.
        int width = this.binding.codeEditorWeb.getWidth();
        Configuration configuration = getResources().getConfiguration();
        return width > 0
                ? AdaptivePaneLayout.canSplit(configuration, width, getResources().getDisplayMetrics().density)
                : AdaptivePaneLayout.canSplit(configuration);
    }

    public final void refreshTheme() {
        // Skipped before onCreate binds the views and after destroy.
        if (this.binding != null && !this.destroyed) {
            boolean isDark;
            try {

                this.documentDark = isDark = EditorDocumentAppearance.isDark(this, this.filePath);
                this.documentTheme = EditorDocumentAppearance.theme(this, isDark);
                // Before the editor loads, only the cache is updated, because loadEditor sends the
                // theme in its payload.
                if (!this.editorLoaded) {
                    return;
                }

                // A loaded editor receives the new theme live, for example after a night-mode
                // change noticed in onResume or onConfigurationChanged.
                runEditorScript("setOptions("
                            + escapeForScript(new JSONObject()
                                    .put("theme", buildThemeJson())
                                    .put("documentDark", this.documentDark)
                                    .put("documentTheme", this.documentTheme)) + ")");
            } catch (JSONException unused) {
            }
        }
    }

    @Override
    public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.binding = ActivityEditCodeBinding.inflate(getLayoutInflater());

        setContentView(this.binding.getRoot());

        setTitle(R.string.xsv_edit_title);
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClassRef modelClass = ClassReferences.kotlinClass(XsvEditorViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            ErrorReporter.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }

        // This key matches the default key that ViewModelProvider.get(Class) uses, so the same
        // instance is returned across configuration changes.
        this.viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), XsvEditorViewModel.class);
        // Starting from the model's current serial keeps saves made before recreation from showing
        // the toast again.
        this.saveSerial = this.viewModel.getSaveSerial();
        try {
            // A fresh start reads the path from the intent, while recreation reads the copy that
            // onSaveInstanceState wrote.
            this.filePath = bundle == null ? getIntent().getStringExtra(EXTRA_FILE_PATH) : bundle.getString(EXTRA_FILE_PATH);
            this.encoding = bundle == null ? getIntent().getStringExtra(EXTRA_ENCODING) : bundle.getString(EXTRA_ENCODING);
            this.selectInitialCell = bundle == null && !this.viewModel.isReady() && getIntent().hasExtra(EXTRA_ROW);
            if (!this.viewModel.isReady()) {
                // The position is seeded only while the model is still empty; a retained, ready
                // model already has its own position. A fresh start has zero scroll.
                this.viewModel.updateTablePosition(bundle == null ? getIntent().getIntExtra(EXTRA_ROW, 0) : bundle.getInt(EXTRA_ROW), bundle == null ? getIntent().getIntExtra(EXTRA_COLUMN, 0) : bundle.getInt(EXTRA_COLUMN), bundle == null ? 0 : bundle.getInt(EXTRA_SCROLL), bundle == null ? 0 : bundle.getInt("xsv.editor.scrollX"));
            }
            if (bundle != null) {
                this.selectionDirection = bundle.getString("xsv.editor.selectionDirection", "none");
                this.selectionFocused = bundle.getBoolean("xsv.editor.selectionFocused");
                this.pickerOpen = bundle.getBoolean("xsv.editor.picker");

                this.exitAfterSave = bundle.getBoolean("xsv.editor.exit");
                String copyResult = bundle.getString("xsv.editor.copyResult");

                if (copyResult != null) {
                    this.pendingCopyUri = Uri.parse(copyResult);
                }

                // A ready model already keeps its selection, so the saved one is parked only for a
                // model that has not loaded yet.
                if (!this.viewModel.isReady()) {
                    this.pendingSelectionStart = bundle.getInt("xsv.editor.selectionStart");

                    this.pendingSelectionEnd = bundle.getInt("xsv.editor.selectionEnd");
                }
            }

        } catch (RuntimeException unused) {
            // Malformed extras or bundle contents leave no path, and open() receives null.
            this.filePath = null;
            this.encoding = null;
        }

        setTitle(R.string.xsv_edit_title);

        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires.
        this.saveCopyLauncher = registerForActivityResult(
                new ActivityResultContract((byte) 4),
                new EditorResultCallback(this));
        this.binding.codeEditorBack.setOnClickListener(new EditorClickListener(this,(byte) 2));
        this.binding.codeEditorSave.setOnClickListener(new EditorClickListener(this,(byte) 3));
        this.binding.codeEditorSave.setOnLongClickListener(new LongClickListenerFactory((byte) 9,this));
        this.binding.codeEditorFilenameMenu.setOnClickListener(new EditorClickListener(this,(byte) 4));
        this.binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        // Both listeners react to layout changes of the root and of the web view.
        this.binding.getRoot().addOnLayoutChangeListener(new EditorLayoutChangeListener(this,(byte) 0));
        this.binding.codeEditorWeb.addOnLayoutChangeListener(new EditorLayoutChangeListener(this,(byte) 1));

        // Back presses are routed through a callback tied to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this,new BackPressCallback((byte) 9,this));

        CodeEditorWebView codeEditorWeb = this.binding.codeEditorWeb;
        codeEditorWeb.setBackgroundColor(getColor(R.color.colorBackground));
        // Scripts are needed for the editor, but file access, content access, network loads, DOM
        // storage and form saving are all turned off.
        codeEditorWeb.getSettings().setJavaScriptEnabled(true);
        codeEditorWeb.getSettings().setAllowFileAccess(false);
        codeEditorWeb.getSettings().setAllowContentAccess(false);
        codeEditorWeb.getSettings().setAllowFileAccessFromFileURLs(false);
        codeEditorWeb.getSettings().setAllowUniversalAccessFromFileURLs(false);
        codeEditorWeb.getSettings().setBlockNetworkLoads(true);
        codeEditorWeb.getSettings().setDomStorageEnabled(false);
        codeEditorWeb.getSettings().setSaveFormData(false);
        codeEditorWeb.setSaveEnabled(false);
        codeEditorWeb.getSettings().setSupportZoom(false);
        codeEditorWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        float f = getResources().getConfiguration().fontScale;
        // The system font scale becomes a text zoom percentage: 1.15 gives 115, and a non-finite
        // or non-positive scale gives 100.
        codeEditorWeb.getSettings().setTextZoom(Float.isFinite(f) && f > 0.0f ? Math.round(f * 100.0f) : 100);

        // Algorithmic darkening and force dark are both turned off because the editor receives
        // explicit theme colors from buildThemeJson.
        if (FeatureFlags.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {

            WebSettingsCompat.setAlgorithmicDarkeningAllowed(codeEditorWeb.getSettings(), false);
        }

        if (FeatureFlags.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(codeEditorWeb.getSettings(), WebSettings.FORCE_DARK_OFF);
        }

        codeEditorWeb.setWebChromeClient(new WebChromeClientCompat((byte) 7));
        codeEditorWeb.setWebViewClient(new EditorWebViewClient(this));
        if (FeatureFlags.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            // The listener accepts messages only from editorOrigin, and the named object lets the
            // page post to the app; the follow-up task runs on the executor.
            WebMessageListenerCompat.addWebMessageListener(codeEditorWeb,"CodeEditorMessages",Collections.singleton(this.editorOrigin),new EditorResultCallback(this));
            this.executor.execute(new EditorScriptTask(this, codeEditorWeb, (byte) 0));
        } else {
            // Without message listener support, work is posted to the main thread instead of
            // registering the listener.
            this.mainHandler.post(new EditorRunnable(this,(byte) 0));
        }

        // Model updates are observed with this activity as the lifecycle owner, so they stop at
        // destroy.
        this.viewModel.updates().observe(this,new ActivityResultDispatcher((byte) 9,this));
        // A recreated activity passes its stored draft token and vertical scroll, while a fresh
        // start passes no token and 0.
        this.viewModel.open(this,this.filePath,bundle != null ? bundle.getString(EXTRA_DRAFT) : null,-1,bundle != null ? bundle.getInt(EXTRA_SCROLL) : 0,false,this.encoding);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the document appearance each time the screen returns.
        refreshTheme();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here is read back in onCreate.
        outState.putString(EXTRA_FILE_PATH, this.filePath);
        outState.putString(EXTRA_DRAFT, this.viewModel.getDraftToken());
        outState.putInt(EXTRA_SCROLL, this.viewModel.getScrollY());
        outState.putInt("xsv.editor.selectionStart", this.viewModel.getSelectionStart());
        outState.putInt(EXTRA_ROW, this.viewModel.getSelectedRow());
        outState.putInt(EXTRA_COLUMN, this.viewModel.getSelectedColumn());
        outState.putInt("xsv.editor.scrollX", this.viewModel.getScrollX());
        outState.putString(EXTRA_ENCODING, this.encoding);
        outState.putInt("xsv.editor.selectionEnd", this.viewModel.getSelectionEnd());
        outState.putBoolean("xsv.editor.picker", this.pickerOpen);
        outState.putString("xsv.editor.selectionDirection", this.selectionDirection);
        outState.putBoolean("xsv.editor.selectionFocused", this.selectionFocused);
        outState.putBoolean("xsv.editor.exit", this.exitAfterSave);
        Uri uri = this.pendingCopyUri;
        if (uri != null) {
            outState.putString("xsv.editor.copyResult", uri.toString());
        }
        // The draft is persisted along with the token that refers to it, so a recreated activity
        // can reopen the unsaved text.
        this.viewModel.persistDraft();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        dismissFileMenu();
        XsvEditorViewModel xsvEditorViewModel = this.viewModel;
        if (xsvEditorViewModel != null) {
            // The null check covers onStop being reached before onCreate assigned the model.
            xsvEditorViewModel.persistDraft();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first, so any callback that arrives during teardown returns early in updateUi,
        // loadEditor or runEditorScript.
        this.destroyed = true;
        dismissFileMenu();
        // Passing null removes every posted runnable, including a pending snapshot timeout.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.executor.shutdownNow();
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        releaseWebView();
        super.onDestroy();
    }

    public final void releaseWebView() {
        ActivityEditCodeBinding binding = this.binding;
        // Runs at most once; runEditorScript checks webViewReleased so that no script reaches a
        // destroyed view.
        if (binding == null || this.webViewReleased) {
            return;
        }
        this.webViewReleased = true;
        CodeEditorWebView codeEditorWeb = binding.codeEditorWeb;
        codeEditorWeb.stopLoading();
        codeEditorWeb.setWebChromeClient(null);
        if (FeatureFlags.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebMessageListenerCompat.removeWebMessageListener(codeEditorWeb, "CodeEditorMessages");
        }
        // A replacement client is installed so the old one no longer receives callbacks.
        codeEditorWeb.setWebViewClient(new ReleaseWebViewClient((byte)5));
        // The view is detached from its parent before destroy, as WebView requires.
        if (codeEditorWeb.getParent() instanceof ViewGroup) {
            ((ViewGroup) codeEditorWeb.getParent()).removeView(codeEditorWeb);
        }
        codeEditorWeb.destroy();
    }

    public final void runEditorScript(String script) {
        if (!this.editorReady || this.destroyed || this.webViewReleased) {
            return;
        }
        // Each call is guarded on the page side, so "markSaved()" runs as
        // "if(window.XsvEditor)window.XsvEditor.markSaved();" and does nothing if the object is
        // missing.
        this.binding.codeEditorWeb.evaluateJavascript("if(window.XsvEditor)window.XsvEditor." + script + ";", null);
    }

    public final void handleEditorMessage(JSONObject message) throws JSONException {
        // Messages without protocol version 1 are dropped.
        if (message.optInt("version", -1) != 1) {
            return;
        }
        String type = message.getString("type");
        if ("ready".equals(type)) {
            this.editorReady = true;
            loadEditor();
        } else if ("loaded".equals(type)) {
            // Only accepted for a load that this activity requested, and only once per load cycle.
            if (this.loadRequested && this.viewModel.isReady() && !this.editorLoaded) {
                // Revisions restart with every load, so the first change afterwards must be 1.
                this.revision = 0;
                this.editorLoaded = true;

                this.binding.codeEditorLoading.setVisibility(View.GONE);

                applyEditorState(message);
                onEditorContentReady();
                updateUi();
            }
        } else if (this.editorLoaded && this.viewModel.isReady()) {
            if ("change".equals(type)) {
                int newRevision = message.getInt("revision");
                // A skipped revision means the web editor is out of sync.
                if (newRevision != this.revision + 1) {

                    resetEditorAndReload();
                    return;
                }
                boolean applyEdit = true;
                // A message with a range is applied as given; otherwise the full source is
                // compared with the model to find the edited range.
                if (message.has("start")) {
                    applyEdit = this.viewModel.applyEdit(message.getInt("start"), message.getInt("end"), message.getString("text"));
                } else {
                    String newSource = message.getString("source");
                    String oldSource = this.viewModel.getSource();
                    if (!oldSource.equals(newSource)) {
                        // Replace only the range between the common prefix and suffix.
                        int start = 0;
                        int endOld = oldSource.length(), endNew = newSource.length();
                        while (start < endOld && start < endNew && oldSource.charAt(start) == newSource.charAt(start)) start++;

                        // If the prefix ends between a high and a low surrogate, step back one so
                        // the pair is not split.
                        if (start > 0 && start < endOld && StringIndexHelper.isHighSurrogateBefore(start, 1, oldSource) && Character.isLowSurrogate(oldSource.charAt(start)))start--;
                        // Trim the common suffix, but stop at start in both strings so the suffix
                        // never overlaps the prefix. For example, "aa" to "aaa" keeps start 2 and
                        // produces an insertion at 2.
                        while (endOld > start && endNew > start && oldSource.charAt(endOld - 1) == newSource.charAt(endNew - 1)) {endOld--;endNew--;}
                        // If the old end falls inside a surrogate pair, both ends move forward by
                        // one to keep the pair whole.
                        if (endOld > start && endOld < oldSource.length() && StringIndexHelper.isHighSurrogateBefore(endOld, 1, oldSource) && Character.isLowSurrogate(oldSource.charAt(endOld))) {endOld++;endNew++;}
                        // For example, "a,b,c" to "a,x,c" gives start 2, endOld 3 and endNew 3, so
                        // the call is applyEdit(2, 3, "x").
                        String replacement = newSource.substring(start, endNew);

                        applyEdit = this.viewModel.applyEdit(start, endOld, replacement);
                    }
                }
                // If the model rejects the edit, the two copies have diverged, so the page is
                // reloaded from the model.
                if (!applyEdit) {

                    resetEditorAndReload();
                    return;
                }
                // The revision advances only after the edit has been applied.
                this.revision = newRevision;
                applyEditorState(message);
            } else if ("selection".equals(type)) {
                applyEditorState(message);
            } else if ("snapshot".equals(type)) {
                int flushId = message.getInt("flushId");
                // Replies to an older request, or replies that arrive when nothing is pending, are
                // ignored.
                if (flushId == this.pendingFlushId && this.pendingFlushId != 0) {
                    // The snapshot must match the model in both revision and text; otherwise the
                    // page is reloaded instead of running the action on stale content.
                    if (message.getInt("revision") != this.revision || !this.viewModel.getSource().equals(message.getString("source"))) {
                        resetEditorAndReload();
                        return;
                    }
                    applyEditorState(message);
                    this.pendingFlushId = 0;
                    this.mainHandler.removeCallbacks(this.snapshotTimeout);
                    Runnable runnable = this.afterSnapshot;
                    // The action is cleared before it runs, so it can start a new snapshot with
                    // its own action.
                    this.afterSnapshot = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                    updateUi();
                }
            }
        }
    }

    public final void resetEditorAndReload() {
        // All snapshot state, any queued exit and the timeout are dropped, so no stale action runs
        // after the reload.
        this.pendingFlushId = 0;
        this.afterSnapshot = null;
        this.exitAfterSave = false;
        this.mainHandler.removeCallbacks(this.snapshotTimeout);
        this.editorLoaded = false;
        this.loadRequested = false;
        // The draft is persisted before reloading, so the model's text is kept.
        this.viewModel.persistDraft();
        // editorReady is still true, so this sends load() again at once with the model's text.
        loadEditor();
        // Passing no action makes the dialog cancelable.
        showLoadErrorDialog(R.string.xsv_edit_load_error,null);
    }

    public final WebResourceResponse interceptEditorRequest(Uri uri) {

        String script = null;
        // Only the exact editor.js URL on this instance's origin is answered, and only once the
        // script is set.
        if ((this.editorOrigin + "/editor.js").equals(uri.toString())) {
            script = this.editorScript;
        }
        // Every other request, and a request made before the script is set, gets an empty
        // text/plain body.
        if (script == null) {return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));}

        return new WebResourceResponse(
                "text/javascript",
                "UTF-8",
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
    }

    public final void updateUi() {
        if (this.destroyed) {
            return;
        }
        if (this.viewModel.isReady()) {
            // The parked selection is applied once, on the first refresh after the model becomes
            // ready.
            int i = this.pendingSelectionStart;
            if (i >= 0) {
                this.viewModel.updateSelection(i, this.pendingSelectionEnd);
                this.pendingSelectionStart = -1;
            }
        }
        // A copy target that arrived before the model was ready is saved now; clearing it first
        // keeps it from being saved twice.
        if (this.viewModel.isReady() && !this.viewModel.isSaving()) {
            Uri uri = this.pendingCopyUri;
            if (uri != null) {
                this.pendingCopyUri = null;
                this.viewModel.saveCopy(this, uri);
            }
        }
        int error = this.viewModel.getError();
        if (error != 0) {
            // Each error is cleared before it is shown, so it appears once. Code 1 is a load
            // error, 3 a save conflict, and any other nonzero code a save error.
            this.viewModel.clearError();
            this.exitAfterSave = false;
            if (error == 1) {
                showLoadErrorDialog(R.string.xsv_edit_load_error, new EditorRunnable(this, (byte) 3));
            } else {
                showSaveErrorDialog(error == 3);
            }
        }
        this.binding.codeEditorFilename.setText(this.viewModel.getFileName());
        this.binding.codeEditorFilename.setTooltipText(this.viewModel.getFileName());
        this.binding.codeEditorFilenameMenu.setContentDescription(this.viewModel.getFileName() + ", "
                + getString(R.string.lbl_file_options));
        this.binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        this.binding.codeEditorDirty.setVisibility(this.viewModel.isDirty() ? View.VISIBLE : View.GONE);
        EditorChrome.bindSaveAction(this.binding.codeEditorSave, this.viewModel.isCopyOnly(),
                this.viewModel.isSaving() ? R.string.md_edit_saving : this.viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved);
        // Save and the file menu work only when the model is loaded, the editor is loaded or
        // marked unavailable, and no save, snapshot or picker is in progress.
        boolean enabled = this.viewModel.isReady()
                && (this.editorLoaded || this.editorUnavailable)
                && !this.viewModel.isSaving()
                && this.pendingFlushId == 0
                && !this.pickerOpen;
        this.binding.codeEditorSave.setEnabled(enabled);
        this.binding.codeEditorFilenameMenu.setEnabled(enabled);
        if (this.editorLoaded) {
            try {
                // The page becomes read-only whenever the controls are disabled and shows the same
                // save state as the button.
                runEditorScript("setOptions(" + escapeForScript(new JSONObject()
                        .put("readonly", !enabled)
                        .put("encodingLabel", this.viewModel.getEncodingLabel())
                        .put("lineEndingLabel", CodeEditorLabels.lineEnding(this, this.viewModel.getLineEndingLabel()))
                        .put("saveState", this.viewModel.isSaving()
                                ? "saving"
                                : this.viewModel.isDirty() ? "dirty" : "saved")) + ")");
            } catch (JSONException unused) {
            }
        }
        refreshHeader();
        // Once anything has been saved, the result is OK, and the extra tells the caller whether
        // the original changed.
        if (this.viewModel.hasSavedOriginal() || this.viewModel.hasSavedCopy()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ORIGINAL_SAVED, this.viewModel.hasSavedOriginal()));
        }
        // A rising serial marks a save finished since the last refresh; the page is told to mark
        // itself saved and a toast is shown once.
        if (this.viewModel.getSaveSerial() > this.saveSerial) {
            this.saveSerial = this.viewModel.getSaveSerial();
            runEditorScript("markSaved()");

            Toast.makeText(this, this.viewModel.wasLastSaveCopy() ? R.string.md_edit_saved_copy : R.string.md_edit_saved, Toast.LENGTH_SHORT).show();
            // A pending save-then-exit finishes only when the saved text is still clean.
            if (this.exitAfterSave && !this.viewModel.isDirty()) {
                this.viewModel.discardDraft();
                finish();
                return;
            }
        }
        // Covers the case where the model became ready after the page, since updates arrive here.
        loadEditor();
    }

    public final void refreshHeader() {
        if (this.binding == null || this.viewModel == null || this.destroyed) {
            return;
        }
        // The header layout is refitted first, and then the page gets the current tablet flag.
        EditorChrome.updateHeaderHeight(this.binding.getRoot(), this.binding.codeEditorHeader);
        EditorChrome.fitSaveActionToHeader(this.binding.codeEditorHeader,
                this.binding.codeEditorSave, this.binding.codeEditorBack, null, this.viewModel.isCopyOnly(),
                this.binding.codeEditorFilenameGroup, this.binding.codeEditorFilename,
                this.binding.codeEditorFilenameMenu, this.binding.codeEditorDirty);
        EditorChrome.fitFilenameToHeader(this.binding.codeEditorFilenameGroup,
                this.binding.codeEditorFilename, this.binding.codeEditorFilenameMenu, this.binding.codeEditorDirty);
        if (this.editorLoaded) {
            try {
                runEditorScript("setOptions(" + escapeForScript(new JSONObject()
                        .put("tablet", isTabletLayout())) + ")");
            } catch (JSONException unused) {
            }
        }
    }

    public final void showFileMenu() {
        // The menu is not offered before loading, during a save or snapshot, or after destroy.
        if (!this.viewModel.isReady()
                || this.viewModel.isSaving()
                || this.pendingFlushId != 0
                || this.destroyed) {
            return;
        }
        dismissFileMenu();
        View content = getLayoutInflater().inflate(R.layout.popup_code_editor_file, this.binding.getRoot(), false);

        content.findViewById(R.id.code_editor_file_save_copy).setOnClickListener(new EditorClickListener(this,(byte) 0));

        // This editor hides the wrap option, although it still gets a listener.
        content.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
        content.findViewById(R.id.code_editor_file_wrap).setOnClickListener(new EditorClickListener(this,(byte) 1));
        this.fileMenu = EditorChrome.createFileMenu(this.binding.codeEditorFilenameMenu, content);

        // A 4 dp offset is converted to pixels; with a density of 2.75 it is 11 px.
        this.fileMenu.showAsDropDown(this.binding.codeEditorFilenameMenu, 0, Math.round(getResources().getDisplayMetrics().density * 4.0f), Gravity.END);
    }

    public final void showLoadErrorDialog(int messageRes, Runnable r) {
        if (this.destroyed || isFinishing()) {
            return;
        }
        Dialog dialog = this.dialog;
        // Any showing dialog is closed so that only one message is on screen.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
        MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        messageDialogBuilder.setTitle(R.string.xsv_edit_title);
        messageDialogBuilder.setMessage(messageRes);
        messageDialogBuilder.setPositiveButton(R.string.lbl_confirm,new EditorSavedClickListener(r,(byte)7));
        this.dialog = messageDialogBuilder.create();
        // With an action, the user must press confirm to run it; without one, the dialog can be
        // cancelled.
        this.dialog.setCancelable(r == null);
        DialogUtils.showGuarded(this.dialog);
    }

    public final void showSaveErrorDialog(boolean conflict) {
        if (this.destroyed || isFinishing()) {
            return;
        }
        MessageDialogBuilder saveErrorDialog = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        saveErrorDialog.setTitle(R.string.xsv_edit_title);
        saveErrorDialog.setMessage(conflict ? R.string.md_edit_conflict : R.string.md_edit_save_error);
        // The positive button offers saving a copy, so the text can still be kept when the
        // original cannot be written.
        saveErrorDialog.setPositiveButton(R.string.md_edit_save_copy,new SaveCopyDialogListener((byte)7,this));
        saveErrorDialog.setNegativeButton(R.string.lbl_cancel, null);
        this.dialog = saveErrorDialog.create();
        DialogUtils.showGuarded(this.dialog);
    }

    // Line and paragraph separators are not valid inside a JavaScript string literal.
    public static String escapeForScript(JSONObject value) {
        // The escaped JSON is pasted into a script call such as "load({...})", so it has to parse
        // as a literal in the page.
        return value.toString()
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Theme and tablet layout can both change with the configuration, so both are recomputed.
        refreshTheme();
        refreshHeader();
    }
}
