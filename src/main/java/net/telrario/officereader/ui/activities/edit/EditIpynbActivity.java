/*
 * Hosts a notebook editor that runs as JavaScript in a WebView, with the activity acting as the
 * bridge between the page and IpynbEditorViewModel, which holds the source, selection, dirty flag
 * and save state. The page posts JSON messages through a web message listener bound to a random
 * per-instance origin, and handleEditorMessage turns "change" messages into edits on the model,
 * reloading the page whenever revisions or text disagree. The activity drives the page back by
 * evaluating IpynbEditor calls such as load, setOptions, snapshot and markSaved. Saving runs in
 * order: requestSnapshot asks the page for its current text, its callback saves the original or
 * opens a picker for a copy, and refreshState, run on every model update, reflects progress and
 * errors and finishes the activity when an exit was waiting on the save. If the WebView cannot
 * post messages, it is destroyed and saves run without a snapshot.
 */
package net.telrario.officereader.ui.activities.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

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
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.EditorUiLanguage;
import net.telrario.officereader.ui.edit.IpynbEditorLabels;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.IpynbEditorViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EditorWebViewClient;
import unnamed.EditorWebViewSetup;
import unnamed.StringIndexHelper;

public final class EditIpynbActivity extends BaseEditorActivity {
    /**
     * Result extra set by refreshState; it is true when the original file was written and false
     * when only a copy was saved.
     */
    public static final String EXTRA_ORIGINAL_SAVED = "ipynb.editor.originalSaved";

    /**
     * Bundle keys for state that the activity holds itself rather than the view model.
     */
    private static final String STATE_SELECTION_DIRECTION = "ipynb.editor.selectionDirection";
    private static final String STATE_SELECTION_FOCUSED = "ipynb.editor.selectionFocused";
    private static final String STATE_PICKER = "ipynb.editor.picker";
    private static final String STATE_COPY_RESULT = "ipynb.editor.copyResult";
    private static final String STATE_EXIT = "ipynb.editor.exit";

    public ActivityEditCodeBinding binding;
    public IpynbEditorViewModel viewModel;
    public ActivityResultLauncher<Intent> pickerLauncher;
    public Dialog currentDialog;
    public PopupWindow fileMenu;
    /**
     * Last save serial already handled. Starting from the model's current value means a save that
     * finished before recreation is not announced again, while each later increase triggers one
     * markSaved call and one toast.
     */
    public int lastSaveSerial;
    public String filePath;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Random per-instance origin under the reserved .invalid domain, so it never resolves on a
     * network; the message listener accepts only this origin and buildScriptResponse serves the
     * script only under it.
     */
    public final String origin = "https://notebook-" + UUID.randomUUID() + ".officereader.invalid";
    /**
     * Volatile so a value written on one thread is visible to the thread that later reads it in
     * buildScriptResponse.
     */
    public volatile String editorScript;
    /**
     * Destination chosen in the picker but not yet written; it is kept across recreation and
     * handed to saveCopy by refreshState once the model is ready and not saving.
     */
    public Uri pendingCopyUri;
    /**
     * Last page revision applied to the model; "loaded" resets it to 0 and each accepted "change"
     * must carry exactly this value plus one.
     */
    public int revision;
    public String selectionDirection = "none";
    public boolean selectionFocused;
    public boolean documentDark;
    public JSONObject documentTheme;
    public boolean editorLoaded;
    public boolean editorReady;
    public boolean loadRequested;
    /**
     * Set when the page cannot post messages back; the WebView is then destroyed and save actions
     * run their callback directly instead of waiting for a snapshot.
     */
    public boolean fallbackMode;
    public boolean destroyed;
    public boolean webViewReleased;
    public boolean awaitingPicker;
    public boolean exitAfterSave;
    /**
     * Id of the snapshot being awaited, with 0 meaning none; ids come from a pre-incremented
     * counter so the first one is 1 and never collides with the idle value.
     */
    public int pendingFlushId;
    public int snapshotCounter;
    /**
     * Selection restored from the bundle while the model was not yet ready; -1 means nothing is
     * pending, and refreshState applies it once the model reports ready.
     */
    public int pendingSelectionStart = -1;
    public int pendingSelectionEnd;
    public Runnable pendingSnapshotCallback;
    /**
     * Fires 5 seconds after a snapshot request that got no matching reply; the pending callback
     * still runs, so a save proceeds with the text the model already holds from earlier change
     * messages.
     */
    public final Runnable snapshotTimeout = () -> {
        Runnable callback = pendingSnapshotCallback;
        pendingFlushId = 0;
        pendingSnapshotCallback = null;
        refreshState();
        if (callback != null) callback.run();
    };

    public static Intent newIntent(Context context, String path) {
        return new Intent(context, EditIpynbActivity.class)
                .putExtra("filePath", path);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.ipynb_edit_title);
        viewModel = new ViewModelProvider(this).get(IpynbEditorViewModel.class);
        lastSaveSerial = viewModel.getSaveSerial();
        try {
            filePath = savedInstanceState == null
                    ? getIntent().getStringExtra("filePath")
                    : savedInstanceState.getString("filePath");
            if (savedInstanceState != null) {
                selectionDirection = savedInstanceState.getString(STATE_SELECTION_DIRECTION, "none");
                selectionFocused = savedInstanceState.getBoolean(STATE_SELECTION_FOCUSED);
                awaitingPicker = savedInstanceState.getBoolean(STATE_PICKER);
                exitAfterSave = savedInstanceState.getBoolean(STATE_EXIT);
                String result = savedInstanceState.getString(STATE_COPY_RESULT);
                if (result != null) pendingCopyUri = Uri.parse(result);
                // Selection is only staged when the model is not ready; a model that survived
                // recreation already holds the current selection and must not be overwritten.
                if (!viewModel.isReady()) {
                    pendingSelectionStart = savedInstanceState.getInt("ipynb.editor.selectionStart");
                    pendingSelectionEnd = savedInstanceState.getInt("ipynb.editor.selectionEnd");
                }
            }
        } catch (RuntimeException e) {
            // A failure while reading the extra or bundle leaves the path null; open is still
            // called with that null path.
            filePath = null;
        }
        setTitle(R.string.ipynb_edit_title);
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onPickerResult);
        binding.codeEditorBack.setOnClickListener(view -> confirmExit());
        // The save button first syncs the page text through a snapshot, then writes in place, or
        // asks for a destination when the document can only be saved as a copy.
        binding.codeEditorSave.setOnClickListener(view -> requestSnapshot(() -> {
            if (viewModel.isCopyOnly()) requestCreateDocument(); else viewModel.saveOriginal();
        }));
        // Long press goes straight to the save-as-copy picker without taking a snapshot first.
        binding.codeEditorSave.setOnLongClickListener(view -> {
            requestCreateDocument();
            return true;
        });
        binding.codeEditorFilenameMenu.setOnClickListener(view -> showFileMenu());
        binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        binding.getRoot().addOnLayoutChangeListener((view, left, top, right, bottom,
                                                     oldLeft, oldTop, oldRight, oldBottom) -> {
            // Chrome is refitted only when the width or height changes, not when the view merely
            // moves.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                updateChromeLayout();
        });
        binding.codeEditorWeb.addOnLayoutChangeListener((view, left, top, right, bottom,
                                                         oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                updateChromeLayout();
        });
        // Back is always intercepted: with the keyboard open the press only hides it, otherwise it
        // goes through a snapshot and the exit confirmation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { hideKeyboard(true); }
        });
        setupWebView();
        // Every model update funnels into refreshState, which also triggers the initial page load
        // once both the page and the model are ready.
        viewModel.updates().observe(this, update -> refreshState());
        // A fresh start passes no draft and zero cell and scroll; after recreation the saved draft
        // token, active cell and scroll position are passed back.
        viewModel.open(this, filePath, savedInstanceState == null ? null
                : savedInstanceState.getString("ipynb.editor.draft"),
                savedInstanceState == null ? 0 : savedInstanceState.getInt("ipynb.editor.cell", 0),
                savedInstanceState == null ? 0 : savedInstanceState.getInt("ipynb.editor.scroll"), false);
    }

    @Override public void onResume() {
        super.onResume();
        refreshTheme();
    }

    @Override public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        refreshTheme();
        updateChromeLayout();
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("filePath", filePath);
        outState.putString("ipynb.editor.draft", viewModel.getDraftToken());
        outState.putInt("ipynb.editor.scroll", viewModel.getScrollY());
        outState.putInt("ipynb.editor.selectionStart", viewModel.getSelectionStart());
        // Clamped so a negative active start is never stored.
        outState.putInt("ipynb.editor.cell", Math.max(0, viewModel.getActiveStart()));
        outState.putInt("ipynb.editor.selectionEnd", viewModel.getSelectionEnd());
        outState.putBoolean(STATE_PICKER, awaitingPicker);
        outState.putString(STATE_SELECTION_DIRECTION, selectionDirection);
        outState.putBoolean(STATE_SELECTION_FOCUSED, selectionFocused);
        outState.putBoolean(STATE_EXIT, exitAfterSave);
        if (pendingCopyUri != null) outState.putString(STATE_COPY_RESULT, pendingCopyUri.toString());
        // The draft is persisted here and again in onStop so unsaved edits are on disk whenever
        // the activity leaves the foreground.
        viewModel.persistDraft();
        super.onSaveInstanceState(outState);
    }

    @Override public void onStop() {
        dismissFileMenu();
        if (viewModel != null) viewModel.persistDraft();
        super.onStop();
    }

    @Override public void onDestroy() {
        // Set first so any message, timeout or refresh reaching the activity during teardown
        // returns early; removeCallbacksAndMessages below also drops a pending snapshotTimeout.
        destroyed = true;
        dismissFileMenu();
        mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow tries to interrupt background setup still running for the WebView and
        // refuses any further tasks.
        executor.shutdownNow();
        if (currentDialog != null) currentDialog.dismiss();
        destroyWebView();
        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "RequiresFeature"})
    private void setupWebView() {
        CodeEditorWebView web = binding.codeEditorWeb;
        web.setBackgroundColor(getColor(R.color.colorBackground));
        // Script is enabled for the editor page while file, content and network access, DOM
        // storage and form saving are all turned off.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowContentAccess(false);
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        web.getSettings().setBlockNetworkLoads(true);
        web.getSettings().setDomStorageEnabled(false);
        web.getSettings().setSaveFormData(false);
        web.setSaveEnabled(false);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        float fontScale = getResources().getConfiguration().fontScale;
        // Text zoom follows the system font scale, e.g. a scale of 1.3 gives 130 percent; a zero,
        // negative or non-finite scale falls back to 100.
        int percent = Float.isFinite(fontScale) && fontScale > 0f ? Math.round(fontScale * 100f) : 100;
        web.getSettings().setTextZoom(percent);
        // Automatic darkening is turned off because the page receives explicit theme colours and a
        // documentDark flag.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(web.getSettings(), false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(web.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new EditorWebViewClient(this));
        // With message support the listener is bound to the single origin and further setup runs
        // on the executor; without it a switch to fallback mode is posted to the main thread.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(web, "CodeEditorMessages",
                    Collections.singleton(origin), this::onWebMessage);
            executor.execute(new EditorWebViewSetup(this, web, (byte) 0));
        } else {
            mainHandler.post(() -> enterFallbackMode());
        }
    }

    // Used when the web editor cannot talk back to the activity.
    private void enterFallbackMode() {
        // Runs at most once; it also clears any snapshot in flight so its callback never runs
        // after the page is gone.
        if (destroyed || fallbackMode) return;
        fallbackMode = true;
        awaitingPicker = false;
        pendingFlushId = 0;
        pendingSnapshotCallback = null;
        mainHandler.removeCallbacks(snapshotTimeout);
        destroyWebView();
        refreshState();
    }

    private void onWebMessage(WebView view, WebMessageCompat message,
                              Uri sourceOrigin, boolean isMainFrame,
                              JavaScriptReplyProxy replyProxy) {
        try {
            // Drops messages after teardown, from subframes, from any origin other than the exact
            // per-instance one, and non-string payloads; parse errors, including a missing "type",
            // end in the catch below.
            if (destroyed || webViewReleased || !isMainFrame
                    || !origin.equals(sourceOrigin.toString()) || message.getType() != WebMessageCompat.TYPE_STRING) {
                return; // messages from unapproved origins are ignored
            }
            handleEditorMessage(new JSONObject(message.getData()));
        } catch (JSONException ignored) {
            // malformed messages are ignored
        }
    }

    public final void handleEditorMessage(JSONObject message) throws JSONException {
        // Every message must carry version 1. "ready" may arrive before the model has loaded, so
        // it only marks readiness and tries a load; "loaded" is accepted once and only after a
        // load was requested; every other type is ignored until both the page and the model are
        // ready.
        if (message.optInt("version", -1) != 1) return;
        String type = message.getString("type");
        if ("ready".equals(type)) {
            editorReady = true;
            loadEditorIfReady();
        } else if ("loaded".equals(type) && loadRequested && viewModel.isReady() && !editorLoaded) {
            revision = 0;
            editorLoaded = true;
            binding.codeEditorLoading.setVisibility(View.GONE);
            applySelectionState(message);
            onEditorContentReady();
            refreshState();
        } else if (!editorLoaded || !viewModel.isReady()) {
            return;
        } else if ("change".equals(type)) {
            // Revisions must increase by exactly one; e.g. with revision 3, a change numbered 5
            // means one was lost, so the page is rebuilt from the model.
            int next = message.getInt("revision");
            if (next != revision + 1) {
                reloadEditor();
                return;
            }
            boolean changed;
            if (message.has("start")) {
                // Range form: the page reports the replaced span and its new text directly.
                changed = viewModel.applyEdit(message.getInt("start"), message.getInt("end"),
                        message.getString("text"));
            } else {
                // Full-text form: the page sends its whole text, which is diffed against the model
                // so only the changed middle span is applied.
                String source = message.getString("source");
                String current = viewModel.getSource();
                if (current.equals(source)) {
                    changed = true;
                } else {
                    // Trim the common prefix and suffix without splitting surrogate pairs.
                    int start = 0;
                    int currentEnd = current.length();
                    int sourceEnd = source.length();
                    while (start < currentEnd && start < sourceEnd
                            && current.charAt(start) == source.charAt(start)) {
                        start++;
                    }
                    // If the common prefix ends between a high and a low surrogate, start steps
                    // back one so the pair is replaced whole.
                    if (start > 0 && start < currentEnd && StringIndexHelper.isHighSurrogateBefore(start, 1, current)
                            && Character.isLowSurrogate(current.charAt(start))) {
                        start--;
                    }
                    while (currentEnd > start && sourceEnd > start
                            && current.charAt(currentEnd - 1) == source.charAt(sourceEnd - 1)) {
                        currentEnd--;
                        sourceEnd--;
                    }
                    // Likewise the end moves forward past a low surrogate so the kept suffix never
                    // begins in the middle of a pair; both ends move together to keep the suffixes
                    // aligned.
                    if (currentEnd > start && currentEnd < current.length()
                            && StringIndexHelper.isHighSurrogateBefore(currentEnd, 1, current)
                            && Character.isLowSurrogate(current.charAt(currentEnd))) {
                        currentEnd++;
                        sourceEnd++;
                    }
                    changed = viewModel.applyEdit(start, currentEnd, source.substring(start, sourceEnd));
                }
            }
            // A rejected edit means page and model have diverged, so the page is rebuilt from the
            // model instead of accepting the revision.
            if (!changed) {
                reloadEditor();
                return;
            }
            revision = next;
            applySelectionState(message);
        } else if ("selection".equals(type)) {
            applySelectionState(message);
        } else if ("snapshot".equals(type)) {
            int snapshotRevision = message.getInt("flushId");
            // Replies to stale or unrequested snapshots are ignored and leave the timeout running.
            if (snapshotRevision != pendingFlushId || pendingFlushId == 0) {
                return;
            }
            // The page's revision and full text must both match the model before the save callback
            // runs; any mismatch reloads the page and drops the callback.
            if (message.getInt("revision") != revision
                    || !viewModel.getSource().equals(message.getString("source"))) {
                reloadEditor();
                return;
            }
            applySelectionState(message);
            pendingFlushId = 0;
            mainHandler.removeCallbacks(snapshotTimeout);
            // Pending state is cleared before the callback runs so it, and the refreshState after
            // it, see no snapshot in flight.
            Runnable callback = pendingSnapshotCallback;
            pendingSnapshotCallback = null;
            if (callback != null) {
                callback.run();
            }
            refreshState();
        }
    }

    public final void applySelectionState(JSONObject message) {
        // Missing fields keep current values: the end defaults to the new start, so a message with
        // only selectionStart 7 yields a caret at 7, and direction values other than forward or
        // backward become "none".
        int messageSelectionStart = message.optInt("selectionStart", viewModel.getSelectionStart());
        int messageSelectionEnd = message.optInt("selectionEnd", messageSelectionStart);
        viewModel.updateSelection(messageSelectionStart, messageSelectionEnd);
        String direction = message.optString("selectionDirection", selectionDirection);
        selectionDirection = "forward".equals(direction) || "backward".equals(direction)
                ? direction : "none";
        selectionFocused = message.optBoolean("selectionFocused", selectionFocused);
        viewModel.updatePosition(message.optInt("selected", viewModel.getActiveStart()),
                message.optInt("scrollTop", viewModel.getScrollY()), false);
    }

    public final void loadEditorIfReady() {
        // Called from both the "ready" message and every refreshState, so whichever of page and
        // model becomes ready last triggers the single load; loadRequested blocks repeats until
        // reloadEditor clears it.
        if (!editorReady || loadRequested || !viewModel.isReady() || destroyed || fallbackMode) return;
        loadRequested = true;
        try {
            JSONObject labels = IpynbEditorLabels.create(this);
            // The document theme is computed here if no theme refresh has stored one yet.
            if (documentTheme == null) refreshTheme();
            JSONObject theme = buildEditorTheme();
            JSONObject options = new JSONObject()
                    .put("source", viewModel.getSource())
                    .put("labels", labels)
                    .put("theme", theme)
                    .put("fontSize", 16)
                    .put("documentDark", documentDark)
                    .put("documentTheme", documentTheme)
                    .put("tablet", isTabletLayout())
                    .put("selectionStart", viewModel.getSelectionStart())
                    .put("selectionEnd", viewModel.getSelectionEnd())
                    .put("scrollTop", viewModel.getScrollY())
                    .put("selectionDirection", selectionDirection)
                    .put("selectionFocused", selectionFocused)
                    .put("selected", Math.max(0, viewModel.getActiveStart()))
                    .put("languageTag", EditorUiLanguage.fromConfiguration(
                            getResources().getConfiguration()))
                    .put("encodingLabel", viewModel.getEncodingLabel());
            options.put("outputSources", new JSONArray(viewModel.getOutputSources()));
            evaluateScript("load(" + toScriptLiteral(options) + ")");
        } catch (JSONException error) {
            // Clearing the flag allows another attempt; the error dialog finishes the activity on
            // confirm.
            loadRequested = false;
            showLoadError(R.string.ipynb_edit_load_error, this::finish);
        }
    }

    public final void updateChromeLayout() {
        // Guards against calls from layout listeners before setup or after teardown; the tablet
        // flag is resent to the page only after it has loaded.
        if (binding == null || viewModel == null || destroyed) return;
        EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
        EditorChrome.fitSaveActionToHeader(binding.codeEditorHeader,
                binding.codeEditorSave, binding.codeEditorBack, null, viewModel.isCopyOnly(),
                binding.codeEditorFilenameGroup, binding.codeEditorFilename,
                binding.codeEditorFilenameMenu, binding.codeEditorDirty);
        EditorChrome.fitFilenameToHeader(binding.codeEditorFilenameGroup, binding.codeEditorFilename,
                binding.codeEditorFilenameMenu, binding.codeEditorDirty);
        if (editorLoaded) {
            try {
                evaluateScript("setOptions(" + toScriptLiteral(
                        new JSONObject().put("tablet", isTabletLayout())) + ")");
            } catch (JSONException ignored) {
            }
        }
    }

    public final void refreshTheme() {
        if (binding == null || destroyed) return;
        try {
            // Darkness is derived from the file path. Before the page has loaded the values are
            // only stored, and loadEditorIfReady sends them with the initial options.
            documentDark = EditorDocumentAppearance.isDark(this, filePath);
            JSONObject document = EditorDocumentAppearance.theme(this, documentDark);
            documentTheme = document;
            if (editorLoaded) {
                evaluateScript("setOptions(" + toScriptLiteral(new JSONObject()
                        .put("theme", buildEditorTheme())
                        .put("documentDark", documentDark)
                        .put("documentTheme", document)) + ")");
            }
        } catch (JSONException ignored) {}
    }

    public final JSONObject buildEditorTheme() throws JSONException {
        return new JSONObject()
                .put("background", colorHex(R.color.colorBackground))
                .put("text", colorHex(R.color.textColorPrimary))
                .put("secondary", colorHex(R.color.textColorSecondary))
                .put("accent", colorHex(R.color.sort_option_selected_foreground))
                .put("line", colorHex(R.color.colorDivider))
                .put("surface", colorHex(R.color.fabBackground));
    }

    public final String colorHex(int color) {
        // Masks off alpha and pads to six digits, e.g. 0xFF1E1E1E becomes "#1e1e1e" and 0xFF00000A
        // becomes "#00000a".
        return String.format(Locale.ROOT, "#%06x", getColor(color) & 0xFFFFFF);
    }

    public final void evaluateScript(String expression) {
        // Calls made before the page is ready or after teardown are dropped silently; the
        // window.IpynbEditor check makes the call a no-op if the page has not defined that object.
        if (editorReady && !destroyed && !webViewReleased) {
            binding.codeEditorWeb.evaluateJavascript(
                    "if(window.IpynbEditor)window.IpynbEditor." + expression + ";", null);
        }
    }

    public final void requestSnapshot(Runnable callback) {
        // Only one snapshot runs at a time and none during a save; further requests are dropped,
        // not queued. Before load without fallback the request and its callback are dropped too,
        // while fallback runs the callback at once.
        if (editorLoaded) {
            if (viewModel.isSaving() || pendingFlushId != 0) {
                return;
            }
            pendingFlushId = ++snapshotCounter;
            pendingSnapshotCallback = callback;
            refreshState();
            evaluateScript("snapshot(" + pendingFlushId + ")");
            // The timeout guarantees the pending state clears and the buttons re-enable even if
            // the page never answers.
            mainHandler.postDelayed(snapshotTimeout, 5000);
        } else if (fallbackMode) {
            callback.run();
        }
    }

    public final void hideKeyboard(boolean allowViewFallback) {
        // Ignored while saving, taking a snapshot or picking. With allowViewFallback true a
        // visible keyboard is only hidden; with false, or when no keyboard shows, exit proceeds,
        // after a snapshot when the page is loaded.
        if (viewModel.isSaving() || pendingFlushId != 0 || awaitingPicker) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(binding.getRoot());
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(getWindow(), binding.getRoot());
            controller.hide(WindowInsetsCompat.Type.ime());
            if (allowViewFallback) return;
        }
        if (editorLoaded) {
            requestSnapshot(this::confirmExit);
        } else {
            confirmExit();
        }
    }

    public final void confirmExit() {
        // A clean document drops its draft and leaves at once; a dirty one shows the three-way
        // dialog at most once at a time, and both save choices set exitAfterSave so refreshState
        // finishes after the save.
        if (!viewModel.isDirty()) {
            viewModel.discardDraft();
            finish();
        } else if (currentDialog != null && currentDialog.isShowing()) {
            return;
        } else {
            currentDialog = MarkdownUnsavedChangesDialog.show(this,
                    viewModel.getFileName(), viewModel.isCopyOnly(),
                    () -> {
                        exitAfterSave = true;
                        if (viewModel.isCopyOnly()) requestCreateDocument(); else viewModel.saveOriginal();
                    }, () -> {
                        exitAfterSave = true;
                        requestCreateDocument();
                    },
                    () -> { viewModel.discardDraft(); finish(); });
        }
    }

    public final void requestCreateDocument() {
        // awaitingPicker blocks re-entry and is set before launch so refreshState disables the
        // save controls; if no app handles the create-document request, the flags are reset and
        // the generic save error is shown.
        if (!viewModel.isReady() || viewModel.isSaving() || awaitingPicker) return;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/x-ipynb+json")
                .putExtra(Intent.EXTRA_TITLE, viewModel.getFileName());
        awaitingPicker = true;
        refreshState();
        try {
            pickerLauncher.launch(intent, null);
        } catch (ActivityNotFoundException error) {
            awaitingPicker = false;
            exitAfterSave = false;
            refreshState();
            showSaveError(false);
        }
    }

    public final void showFileMenu() {
        // The menu is refused while saving or waiting on a snapshot; any open menu is dismissed
        // before a new one is built.
        if (!viewModel.isReady() || viewModel.isSaving() || pendingFlushId != 0 || destroyed) return;
        dismissFileMenu();
        View popup = getLayoutInflater().inflate(R.layout.popup_code_editor_file, binding.getRoot(), false);
        popup.findViewById(R.id.code_editor_file_save_copy).setOnClickListener(v -> {
            dismissFileMenu();
            // Save-as-copy also syncs the page text through a snapshot before asking for a
            // destination.
            requestSnapshot(this::requestCreateDocument);
        });
        popup.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
        popup.findViewById(R.id.code_editor_file_wrap).setOnClickListener(v -> {
            dismissFileMenu();
            evaluateScript("toggleWrap()");
        });
        fileMenu = EditorChrome.createFileMenu(binding.codeEditorFilenameMenu, popup);
        // A 4 dp vertical offset converted to pixels, e.g. density 2.625 gives 10.5, rounded to
        // 11.
        fileMenu.showAsDropDown(binding.codeEditorFilenameMenu, 0,
                Math.round(4 * getResources().getDisplayMetrics().density), Gravity.END);
    }

    public final void dismissFileMenu() {
        if (fileMenu != null) {
            fileMenu.dismiss();
            fileMenu = null;
        }
    }

    private void onPickerResult(ActivityResult result) {
        onPickerResult(result.getResultCode(), result.getData());
    }

    private void onPickerResult(int resultCode, Intent data) {
        awaitingPicker = false;
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // A cancelled or empty result also cancels a waiting exit; otherwise the URI is queued and
        // refreshState starts the copy when the model can take it.
        if (uri == null) {
            exitAfterSave = false;
            refreshState();
            return;
        }
        pendingCopyUri = uri;
        refreshState();
    }

    @Override public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    public final void refreshState() {
        if (destroyed) return;
        // Central sync point: applies staged selection and queued copies, reports errors, updates
        // chrome and page options, records the result, handles finished saves and finally tries
        // the initial load.
        if (viewModel.isReady() && pendingSelectionStart >= 0) {
            viewModel.updateSelection(pendingSelectionStart, pendingSelectionEnd);
            pendingSelectionStart = -1;
        }
        if (viewModel.isReady() && !viewModel.isSaving() && pendingCopyUri != null) {
            Uri copy = pendingCopyUri;
            pendingCopyUri = null;
            viewModel.saveCopy(this, copy);
        }
        int error = viewModel.getError();
        // Error codes: 1 is a load failure that finishes on confirm, 3 a save conflict, any other
        // nonzero value a generic save failure; clearing first keeps the dialog from reappearing
        // on the next update.
        if (error != 0) {
            viewModel.clearError();
            exitAfterSave = false;
            if (error == 1)
                showLoadError(R.string.ipynb_edit_load_error, this::finish);
            else showSaveError(error == 3);
        }
        binding.codeEditorFilename.setText(viewModel.getFileName());
        binding.codeEditorFilename.setTooltipText(viewModel.getFileName());
        binding.codeEditorFilenameMenu.setContentDescription(viewModel.getFileName()
                + ", " + getString(R.string.lbl_file_options));
        binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        binding.codeEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
        int saveLabel = viewModel.isSaving() ? R.string.md_edit_saving
                : viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved;
        EditorChrome.bindSaveAction(binding.codeEditorSave, viewModel.isCopyOnly(), saveLabel);
        // Save and the file menu are enabled only when the model is ready, the page has loaded or
        // fallback is on, and no save, snapshot or picker is in progress; the same flag makes the
        // page read-only.
        boolean enabled = viewModel.isReady() && (editorLoaded || fallbackMode) && !viewModel.isSaving()
                && pendingFlushId == 0 && !awaitingPicker;
        binding.codeEditorSave.setEnabled(enabled);
        binding.codeEditorFilenameMenu.setEnabled(enabled);
        if (editorLoaded) {
            try {
                String state = viewModel.isSaving() ? "saving"
                        : viewModel.isDirty() ? "dirty" : "saved";
                evaluateScript("setOptions(" + toScriptLiteral(new JSONObject()
                        .put("readonly", !enabled)
                        .put("encodingLabel", viewModel.getEncodingLabel())
                        .put("saveState", state)) + ")");
            } catch (JSONException ignored) {
                // non-fatal if the already-loaded editor misses an optional refresh
            }
        }
        updateChromeLayout();
        // The result is recorded whenever anything has been saved, so the caller learns whether
        // the original changed even if the user leaves afterwards without saving again.
        if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
            setResult(RESULT_OK, new Intent().putExtra(
                    EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal()));
        }
        if (viewModel.getSaveSerial() > lastSaveSerial) {
            lastSaveSerial = viewModel.getSaveSerial();
            evaluateScript("markSaved()");
            Toast.makeText(this, viewModel.wasLastSaveCopy()
                    ? R.string.md_edit_saved_copy : R.string.md_edit_saved,
                    Toast.LENGTH_SHORT).show();
            // Finishes only if an exit is still wanted and the model is clean after the save;
            // edits made meanwhile keep the activity open.
            if (exitAfterSave && !viewModel.isDirty()) {
                viewModel.discardDraft();
                finish();
                return;
            }
        }
        // Runs last so the load is also attempted on the update where the model first becomes
        // ready.
        loadEditorIfReady();
    }

    public final boolean isTabletLayout() {
        // Uses the WebView's measured width once laid out; before first layout the width is 0 and
        // only the configuration is consulted.
        int viewportWidth = binding.codeEditorWeb.getWidth();
        Configuration configuration = getResources().getConfiguration();
        return viewportWidth > 0
                ? AdaptivePaneLayout.canSplit(configuration, viewportWidth,
                getResources().getDisplayMetrics().density)
                : AdaptivePaneLayout.canSplit(configuration);
    }

    public final void showLoadError(int messageRes, Runnable finish) {
        // With a finish action the dialog is not cancelable and confirm runs it; with null, as
        // from reloadEditor, it can be dismissed and the activity stays open. A dialog already
        // showing is replaced.
        if (destroyed || isFinishing()) return;
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.ipynb_edit_title);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.lbl_confirm, (dialog, which) -> {
            if (finish != null) finish.run();
        });
        currentDialog = builder.create();
        currentDialog.setCancelable(finish == null);
        DialogUtils.showGuarded(currentDialog);
    }

    public final void reloadEditor() {
        // Drops any snapshot and waiting exit, persists the draft, then resends the model text
        // through a fresh load; the page's "loaded" reply resets the revision count to 0.
        pendingFlushId = 0;
        pendingSnapshotCallback = null;
        exitAfterSave = false;
        mainHandler.removeCallbacks(snapshotTimeout);
        editorLoaded = false;
        loadRequested = false;
        viewModel.persistDraft();
        loadEditorIfReady();
        showLoadError(R.string.ipynb_edit_load_error, null);
    }

    public final void destroyWebView() {
        // Runs once; webViewReleased also gates evaluateScript and incoming messages. The listener
        // is removed and the clients replaced before the view is detached and destroyed.
        if (binding == null || webViewReleased) return;
        webViewReleased = true;
        CodeEditorWebView web = binding.codeEditorWeb;
        web.stopLoading();
        web.setWebChromeClient(null);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER))
            WebViewCompat.removeWebMessageListener(web, "CodeEditorMessages");
        web.setWebViewClient(new WebViewClient());
        if (web.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) web.getParent()).removeView(web);
        }
        web.destroy();
    }

    public final void showSaveError(boolean conflict) {
        if (destroyed || isFinishing()) return;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.ipynb_edit_title);
        // A conflict selects its own message; either way the positive button offers saving a copy
        // instead.
        builder.setMessage(conflict ? R.string.md_edit_conflict : R.string.md_edit_save_error);
        builder.setPositiveButton(R.string.md_edit_save_copy, (dialog, which) -> requestCreateDocument());
        builder.setNegativeButton(R.string.lbl_cancel, null);
        currentDialog = builder.create();
        DialogUtils.showGuarded(currentDialog);
    }

    public static String toScriptLiteral(JSONObject value) {
        // JSON text is spliced into script source; U+2028 and U+2029 are legal raw in JSON strings
        // but count as line terminators in older JavaScript, so they are escaped.
        return value.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    public final WebResourceResponse buildScriptResponse(Uri uri) {
        String path = uri.toString();
        // Only the exact URL formed from the origin plus "/editor.js" gets the script, and only
        // once it is set; any other URL gets an empty text/plain body rather than null.
        String script = (origin + "/editor.js").equals(path) ? editorScript : null;
        if (script == null) {
            return new WebResourceResponse(
                    "text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return new WebResourceResponse(
                "text/javascript", "UTF-8",
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
    }
}
