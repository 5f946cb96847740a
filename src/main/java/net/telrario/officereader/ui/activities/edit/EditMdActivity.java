/*
 * Runs a Markdown editor whose editing surface is a JavaScript page loaded from a bundled asset
 * into a restricted WebView, while MarkdownEditorViewModel holds the document state: source, dirty
 * and saving flags, errors and a save counter. onCreate wires the header and toolbar buttons,
 * configures and loads the WebView, subscribes updateUi to the view model's update events and
 * opens the file. The page and the view model get ready independently, so both onPageFinished and
 * updateUi call initEditor, and the init payload is sent only once both are ready. After that,
 * toolbar, save, reading and close requests reach the page as script calls through evaluateScript.
 * updateUi turns each view model event into header state, error dialogs, deferred copy saves and a
 * finish after a requested save-and-exit, and the instance state bundle carries the draft,
 * selection, picker and exit flags across recreation.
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
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditMdBinding;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EditorJsBridge;
import unnamed.MessageDialogBuilder;

/**
 * Activity state is shared through public mutable fields that the click handlers, the WebView
 * callbacks, the picker result and updateUi all read and write on the main thread; the boolean
 * flags act as guards that decide whether each entry point does anything.
 */
@SuppressLint({
        "SetJavaScriptEnabled",
        "AddJavascriptInterface"
})
public final class EditMdActivity extends BaseEditorActivity {
    // Result extra set in updateUi once either an original or a copy has been saved; its value is
    // true only when the original file itself was saved.
    public static final String EXTRA_ORIGINAL_SAVED = "markdown.editor.originalSaved";

    public ActivityEditMdBinding binding;
    public MarkdownEditorViewModel viewModel;
    // Single slot for the visible dialog: showErrorDialog dismisses and replaces it, confirmExit
    // will not open a second prompt over it, and onDestroy dismisses it.
    public Dialog dialog;
    // Main-looper handler used for the delayed init retry; onDestroy removes all of its callbacks
    // so a retry cannot run after teardown.
    public final Handler handler = new Handler(Looper.getMainLooper());
    public EditorJsBridge bridge;
    public JSONObject documentTheme;
    public String filePath;
    public ActivityResultLauncher<Intent> saveCopyLauncher;
    public PopupWindow fileMenu;
    // -1 means no selection is waiting; a value of 0 or more is staged from saved state and
    // applied once in updateUi after the view model reports ready.
    public int pendingSelectionStart = -1;
    public int pendingSelectionEnd;
    // Set in onPageFinished; together with the view model's ready state it gates initEditor.
    public boolean pageLoaded;
    // Set before the init script runs so repeated calls do not send a second init, and cleared
    // again if the page reports that init failed.
    public boolean editorInitialized;
    public boolean destroyed;
    // Keeps destroyWebView from tearing the same WebView down twice.
    public boolean webDestroyed;
    // Only read in this class: when true, saves go straight to saveDocument instead of through the
    // page, and the save button can be enabled before the editor is initialized.
    public boolean usesNativeSave;
    // True while the document picker is up; it blocks back handling and a second picker, and is
    // carried across recreation.
    public boolean pickerOpen;
    // Set by triggerSave; when a save completes with no remaining changes, updateUi finishes the
    // activity.
    public boolean exitAfterSave;
    // Target picked for a copy, held until the view model is ready and not saving, then consumed
    // once by updateUi.
    public Uri copyUri;
    // Baseline for the view model's save counter; taken in onCreate so a save that completed
    // before recreation does not show its toast again.
    public int lastSaveSerial;
    public boolean documentDark;

    // The "filePath" extra key must match the key read in onCreate and written in
    // onSaveInstanceState.
    public static Intent newIntent(Context context, String filePath) {
        return new Intent(context, EditMdActivity.class)
                .putExtra("filePath", filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditMdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.md_edit_title);
        viewModel = new ViewModelProvider(this).get(MarkdownEditorViewModel.class);
        // Read from the view model, which survives configuration changes, so only saves that
        // finish after this point are announced.
        lastSaveSerial = viewModel.getSaveSerial();
        // After recreation the path comes from the saved bundle rather than the launching intent.
        filePath = savedInstanceState == null ? getIntent().getStringExtra("filePath") : savedInstanceState.getString("filePath");
        if (savedInstanceState != null) {
            pickerOpen = savedInstanceState.getBoolean("markdown.editor.picker");
            exitAfterSave = savedInstanceState.getBoolean("markdown.editor.exitAfterSave");
            String copyValue = savedInstanceState.getString("markdown.editor.copyResult");
            if (copyValue != null) {
                copyUri = Uri.parse(copyValue);
            }
            // A ready view model still holds the live session's selection, so the bundle selection
            // is staged only when the document must be loaded again; a missing end defaults to the
            // start, giving an empty selection.
            if (!viewModel.isReady()) {
                pendingSelectionStart = savedInstanceState.getInt("markdown.editor.selectionStart", 0);
                pendingSelectionEnd = savedInstanceState.getInt("markdown.editor.selectionEnd", pendingSelectionStart);
            }
        }
        // The result callback clears pickerOpen for every outcome, including cancel; on RESULT_OK
        // with data the chosen Uri is stored and updateUi starts the copy save when the view model
        // allows it.
        saveCopyLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    pickerOpen = false;
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        copyUri = result.getData().getData();
                        updateUi();
                    }
                });
        binding.mdEditorBack.setOnClickListener(v -> handleBack(false));
        binding.mdEditorSave.setOnClickListener(v -> triggerSave(false));
        binding.mdEditorRead.setOnClickListener(v -> toggleReading2());
        binding.mdEditorMore.setOnClickListener(v -> showFileMenu());
        binding.mdEditorFilenameMenu.setOnClickListener(v -> showFileMenu());
        // A long press on save skips the page and opens the save-as-copy picker directly.
        binding.mdEditorSave.setOnLongClickListener(v -> {
            launchSaveCopyPicker();
            return true;
        });
        // Button ids and action names are paired by index, so both arrays must keep the same
        // length and order; clicking the undo button sends performToolbarAction('undo').
        int[] buttons = {
                R.id.md_editor_heading, R.id.md_editor_bold, R.id.md_editor_italic,
                R.id.md_editor_list, R.id.md_editor_link, R.id.md_editor_undo
        };
        String[] actions = {
                "heading", "bold", "italic",
                "list", "link", "undo"
        };
        for (int i = 0; i < buttons.length; i++) {
            String action = actions[i];
            View button = findViewById(buttons[i]);
            button.setOnClickListener(v -> {
                // Toolbar clicks are ignored until the editor is initialized, while the activity
                // is destroyed, and in reading mode.
                if (editorInitialized && !destroyed && !viewModel.isReading()) {
                    evaluateScript("performToolbarAction('" + action + "')");
                }
            });
            button.setTooltipText(button.getContentDescription());
        }
        binding.mdEditorRead.setTooltipText(binding.mdEditorRead.getContentDescription());
        binding.mdEditorSave.setTooltipText(getString(R.string.md_edit_save));
        binding.mdEditorMore.setTooltipText(getString(R.string.lbl_file_options));
        binding.mdEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        // Layout is recomputed only when the root's width changes; height-only changes do not
        // rerun applyLayout.
        binding.getRoot().addOnLayoutChangeListener((v, left, top, right, bottom,
                                                     oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) {
                applyLayout();
            }
        });
        // Every WebView layout pass tells the page whether split preview fits at the new size;
        // evaluateScript drops the call until the editor is initialized.
        binding.mdEditorWeb.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                       oldLeft, oldTop, oldRight, oldBottom) ->
                evaluateScript("setSplitPreview(" + canSplitView() + ")"));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack(false);
            }
        });
        // The WebView's selection menu is suppressed while editing and allowed only in reading
        // mode.
        binding.mdEditorWeb.setSelectionMenuSuppressed(!viewModel.isReading());
        WebView web = binding.mdEditorWeb;
        WebSettings settings = web.getSettings();
        web.setBackgroundColor(getColor(R.color.colorBackground));
        settings.setJavaScriptEnabled(true);
        // File, content, network, mixed-content, DOM storage and form-data features are all off;
        // the bundled page still loads because android_asset URLs are not governed by the file
        // access setting.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        float fontScale = getResources().getConfiguration().fontScale;
        // Text zoom follows the system font scale, for example 1.15 becomes 115; a non-finite or
        // non-positive scale falls back to 100.
        settings.setTextZoom(Float.isFinite(fontScale) && fontScale > 0f ? Math.round(fontScale * 100f) : 100);
        // Algorithmic darkening and force dark are turned off so the colours sent in the theme
        // JSON are shown as given rather than recoloured by WebView.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, false);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);
        }
        // The bridge is registered as "EditorBridge" before loadUrl so the page script finds it,
        // and it is removed again in destroyWebView.
        bridge = new EditorJsBridge(this);
        web.addJavascriptInterface(bridge, "EditorBridge");
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returns true, blocking the load, for every navigation except the editor's own
                // asset page; for example an https link fails the scheme check and is blocked.
                return !"file".equals(request.getUrl().getScheme())
                        || !"/android_asset/md_editor/index.html".equals(request.getUrl().getPath());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // initEditor still returns early here if the view model has not finished opening;
                // updateUi retries it later.
                pageLoaded = true;
                initEditor();
            }
        });
        web.loadUrl("file:///android_asset/md_editor/index.html");
        viewModel.updates().observe(this, event -> updateUi());
        // On a fresh start no draft token, active start -1, scroll 0 and editing mode are passed;
        // after recreation the saved values are passed instead.
        viewModel.open(this,
                filePath,
                savedInstanceState == null ? null : savedInstanceState.getString("markdown.editor.draft"),
                savedInstanceState == null ? -1 : savedInstanceState.getInt("markdown.editor.active", -1),
                savedInstanceState == null ? 0 : savedInstanceState.getInt("markdown.editor.scroll"),
                savedInstanceState != null && savedInstanceState.getBoolean("markdown.editor.reading"));
    }

    @Override
    public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
        // persistDraft runs before super so the draft that the saved token refers to is written as
        // the state is saved.
        outState.putString("markdown.editor.draft", viewModel.getDraftToken());
        outState.putInt("markdown.editor.active", viewModel.getActiveStart());
        outState.putInt("markdown.editor.scroll", viewModel.getScrollY());
        outState.putBoolean("markdown.editor.reading", viewModel.isReading());
        outState.putBoolean("markdown.editor.picker", pickerOpen);
        outState.putBoolean("markdown.editor.exitAfterSave", exitAfterSave);
        outState.putInt("markdown.editor.selectionStart", viewModel.getSelectionStart());
        outState.putInt("markdown.editor.selectionEnd", viewModel.getSelectionEnd());
        if (copyUri != null) {
            outState.putString("markdown.editor.copyResult", copyUri.toString());
        }
        viewModel.persistDraft();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyAppearance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The file menu is dismissed first, even when the rest of the handler returns early.
        dismissFileMenu();
        if (binding == null || destroyed) {
            return;
        }
        applyAppearance();
        applyLayout();
        // A second pass is posted so it runs after the WebView's next layout, when getWidth
        // reflects the new configuration.
        binding.mdEditorWeb.post(this::applyLayout);
    }

    @Override
    public void onStop() {
        dismissFileMenu();
        if (viewModel != null) {
            viewModel.persistDraft();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so script results, update events and dialog callbacks arriving
        // during teardown return early.
        destroyed = true;
        dismissFileMenu();
        // Drops any pending initEditor retry posted by the init failure dialog.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        destroyWebView();
        super.onDestroy();
    }

    // Recomputes whether the document is shown dark and its theme from the file path; the results
    // are stored for the init payload, and once the editor is initialized they are also pushed to
    // the page. A JSONException only skips the push.
    public final void applyAppearance() {
        if (binding == null || destroyed) {
            return;
        }
        try {
            documentDark = EditorDocumentAppearance.isDark(this, filePath);
            documentTheme = EditorDocumentAppearance.theme(this, documentDark);
            if (editorInitialized) {
                binding.mdEditorWeb.evaluateJavascript(
                        "if(window.OfficeReaderMarkdownEditor)OfficeReaderMarkdownEditor.setAppearance("
                                + new JSONObject()
                                .put("theme", buildThemeJson())
                                .put("documentDark", documentDark)
                                .put("documentTheme", documentTheme)
                                .toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                                + ");", null);
            }
        } catch (JSONException ignored) {
        }
    }

    // Central refresh run on every view model update event and after a picker result; it applies
    // staged state, handles errors, refreshes the header and toolbar, and finally gives initEditor
    // another chance.
    public final void updateUi() {
        if (destroyed) {
            return;
        }
        binding.mdEditorWeb.setSelectionMenuSuppressed(!viewModel.isReading());
        // The staged selection is handed over once and then reset to -1.
        if (viewModel.isReady() && pendingSelectionStart >= 0) {
            viewModel.updateSelection(pendingSelectionStart, pendingSelectionEnd);
            pendingSelectionStart = -1;
        }
        // copyUri is cleared before saveCopy so a later update event cannot start the same copy
        // save a second time.
        if (viewModel.isReady() && !viewModel.isSaving() && copyUri != null) {
            Uri target = copyUri;
            copyUri = null;
            viewModel.saveCopy(this, target);
        }
        // Error codes as handled here: 1 is a load failure whose dialog finishes the activity if
        // the document still is not ready; 3 is a save conflict; any other non-zero value is a
        // save error. Both save cases offer saving a copy, and exitAfterSave is cleared so a later
        // save does not close the editor.
        int error = viewModel.getError();
        if (error != 0) {
            viewModel.clearError();
            exitAfterSave = false;
            if (error == 1) {
                showErrorDialog(R.string.md_edit_load_error, () -> {
                    if (!viewModel.isReady()) {
                        finish();
                    }
                });
            } else {
                boolean conflict = error == 3;
                if (!isFinishing() && !destroyed) {
                    MessageDialogBuilder builder = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
                    builder.setTitle(R.string.md_edit_title);
                    builder.setMessage(conflict ? R.string.md_edit_conflict : R.string.md_edit_save_error);
                    builder.setPositiveButton(R.string.md_edit_save_copy,
                            (dialogInterface, i) -> launchSaveCopyPicker());
                    builder.setNegativeButton(R.string.lbl_cancel, null);
                    dialog = builder.create();
                    DialogUtils.showGuarded(dialog);
                }
            }
        }
        String fileName = viewModel.getFileName();
        // Compared first so unchanged text is not set again on each update.
        if (!fileName.contentEquals(binding.mdEditorFilename.getText())) {
            binding.mdEditorFilename.setText(fileName);
        }
        binding.mdEditorFilename.setTooltipText(fileName);
        // Saving takes precedence over dirty: a dirty document that is being saved shows the
        // saving text, not the unsaved text.
        int statusText = viewModel.isSaving()
                ? R.string.md_edit_saving
                : viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved;
        CharSequence status = getText(statusText);
        if (!status.toString().contentEquals(binding.mdEditorStatus.getText())) {
            binding.mdEditorStatus.setText(status);
        }
        binding.mdEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
        binding.mdEditorFilenameMenu.setContentDescription(fileName + ", "
                + getString(R.string.lbl_file_options));
        binding.mdEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        EditorChrome.bindSaveAction(binding.mdEditorSave, viewModel.isCopyOnly(), statusText);
        CharSequence mode = getText(viewModel.isReading()
                ? R.string.md_edit_reading
                : R.string.md_edit_live);
        if (!mode.toString().contentEquals(binding.mdEditorMode.getText())) {
            binding.mdEditorMode.setText(mode);
        }
        binding.mdEditorRead.setContentDescription(getString(viewModel.isReading()
                ? R.string.md_edit_action
                : R.string.md_edit_reading));
        binding.mdEditorRead.setTooltipText(binding.mdEditorRead.getContentDescription());
        binding.mdEditorRead.setImageResource(viewModel.isReading()
                ? R.drawable.ic_edit_24dp
                : R.drawable.ic_md_editor_read_24dp);
        // Save, menu and filename actions need either an initialized editor or native save, plus a
        // ready view model that is not saving; the reading button and toolbar tools also need the
        // editor itself to be initialized.
        boolean ready = (editorInitialized || usesNativeSave) && viewModel.isReady() && !viewModel.isSaving();
        binding.mdEditorSave.setEnabled(ready);
        binding.mdEditorRead.setEnabled(ready && editorInitialized);
        binding.mdEditorMore.setEnabled(ready);
        binding.mdEditorFilenameMenu.setEnabled(ready);
        binding.mdEditorTools.setVisibility(viewModel.isReading() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < binding.mdEditorTools.getChildCount(); i++) {
            View child = binding.mdEditorTools.getChildAt(i);
            child.setEnabled(ready && editorInitialized && !viewModel.isReading());
            // Disabled tools are dimmed to 40% opacity.
            child.setAlpha(child.isEnabled() ? 1f : 0.4f);
        }
        applyLayout();
        // If both an original and a copy have been saved, the extra is true because it reports
        // only hasSavedOriginal.
        if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal()));
        }
        // Each increase of the save counter gives exactly one toast; after a save-and-exit that
        // leaves nothing dirty, the draft is discarded and the method returns without calling
        // initEditor.
        if (viewModel.getSaveSerial() > lastSaveSerial) {
            lastSaveSerial = viewModel.getSaveSerial();
            Toast.makeText(this,
                    viewModel.wasLastSaveCopy() ? R.string.md_edit_saved_copy : R.string.md_edit_saved,
                    Toast.LENGTH_SHORT).show();
            if (exitAfterSave && !viewModel.isDirty()) {
                viewModel.discardDraft();
                finish();
                return;
            }
        }
        // Runs init when the view model becomes ready after the page has already finished loading.
        initEditor();
    }

    // Sends the document and settings to the page once. It needs a loaded page, a ready view model
    // and a live activity, and it is a no-op after a successful init until a failure clears
    // editorInitialized.
    public final void initEditor() {
        if (!pageLoaded || editorInitialized || !viewModel.isReady() || destroyed) {
            return;
        }
        editorInitialized = true;
        // The bridge's cursor field is reset to 0 for each init attempt.
        bridge.cursor = 0;
        try {
            // Localized strings are sent under the keys the page's init receives; renaming a key
            // here changes what the page gets.
            JSONObject labels = new JSONObject();
            labels.put("editParagraph", getString(R.string.md_edit_paragraph_label));
            labels.put("emptyParagraph", getString(R.string.md_edit_empty));
            labels.put("newParagraph", getString(R.string.md_edit_paragraph_hint));
            labels.put("linkText", getString(R.string.md_edit_link_text));
            labels.put("image", getString(R.string.md_edit_image));
            labels.put("undoEmpty", getString(R.string.md_edit_undo_empty));
            labels.put("textPlaceholder", getString(R.string.lbl_text));
            labels.put("unsupported", getString(R.string.md_edit_source_action));
            labels.put("editError", getString(R.string.md_edit_rich_error));
            labels.put("sourceEditor", getString(R.string.md_edit_source_pane));
            labels.put("preview", getString(R.string.tablet_preview_title));
            labels.put("previewReadOnly", getString(R.string.md_edit_preview_read_only));
            // Computes the theme if it is still missing, because JSONObject.put with a null value
            // removes the key instead of sending null.
            if (documentTheme == null) {
                applyAppearance();
            }
            JSONObject theme = buildThemeJson();
            MarkdownReadingPreferences reading = new MarkdownReadingPreferences(this);
            // Fall back to English when no locale or an empty language is configured.
            Configuration configuration = getResources().getConfiguration();
            String languageTag;
            if (configuration.getLocales().isEmpty()) {
                languageTag = Locale.ENGLISH.toLanguageTag();
            } else {
                Locale locale = configuration.getLocales().get(0);
                // For example a locale tagged "fr-CA" is sent as is, while a locale with an empty
                // language becomes "en".
                languageTag = (locale.getLanguage().isEmpty() ? Locale.ENGLISH : locale).toLanguageTag();
            }
            JSONObject payload = new JSONObject()
                    .put("source", viewModel.getSource())
                    .put("labels", labels)
                    .put("languageTag", languageTag)
                    .put("theme", theme)
                    .put("activeStart", viewModel.getActiveStart())
                    .put("documentDark", documentDark)
                    .put("documentTheme", documentTheme)
                    .put("scrollY", viewModel.getScrollY())
                    .put("reading", viewModel.isReading())
                    .put("splitPreview", canSplitView())
                    .put("selectionStart", viewModel.getSelectionStart())
                    .put("selectionEnd", viewModel.getSelectionEnd())
                    .put("fontSize", Math.max(16, reading.getFontSize()))
                    .put("lineHeight", reading.getLineHeight());
            // Line and paragraph separators would end a JavaScript string literal, so they are escaped.
            binding.mdEditorWeb.evaluateJavascript(
                    "(function(){if(!window.OfficeReaderMarkdownEditor) return false;"
                            + "window.OfficeReaderMarkdownEditor.init("
                            + payload.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                            + ");return true;})()",
                    result -> {
                        // The page returns true only when its editor object exists and init was
                        // called; false, or the "null" that evaluateJavascript reports when the
                        // script throws, clears the flag and shows an error whose confirm button
                        // schedules another init after 500 ms.
                        if (!"true".equals(result)) {
                            editorInitialized = false;
                            showErrorDialog(R.string.md_edit_load_error,
                                    () -> handler.postDelayed(this::initEditor, 500));
                        }
                    });
        } catch (JSONException e) {
            // If the payload cannot be built, confirming the error finishes the activity only when
            // the document is not ready.
            editorInitialized = false;
            showErrorDialog(R.string.md_edit_load_error, () -> {
                if (!viewModel.isReady()) {
                    finish();
                }
            });
        }
    }

    // fromOverlay makes a visible keyboard consume the back press; otherwise the keyboard is
    // hidden and closing continues. Once the editor is initialized, the page decides how to close
    // through requestClose; before that, a clean document finishes directly and a dirty one asks
    // for confirmation.
    public final void handleBack(boolean fromOverlay) {
        if (viewModel.isSaving() || pickerOpen) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(binding.getRoot());
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                    getWindow(), binding.getRoot());
            controller.hide(WindowInsetsCompat.Type.ime());
            if (fromOverlay) {
                return;
            }
        }
        if (editorInitialized) {
            evaluateScript("requestClose()");
            return;
        }
        // Reached only before the editor is initialized, so the dirty state comes from the view
        // model alone.
        if (!viewModel.isDirty()) {
            viewModel.discardDraft();
            finish();
            return;
        }
        confirmExit();
    }

    // A clean document finishes at once. A dirty one gets the unsaved-changes prompt, whose three
    // callbacks save and then leave, keep editing by clearing the dialog slot, or discard the
    // draft and finish.
    public final void confirmExit() {
        if (!viewModel.isDirty()) {
            viewModel.discardDraft();
            finish();
            return;
        }
        // No second prompt is opened while one is showing; its keep-editing callback clears the field.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = MarkdownUnsavedChangesDialog.show(this,
                viewModel.getFileName(),
                viewModel.isCopyOnly(),
                () -> triggerSave(true),
                () -> dialog = null,
                () -> {
                    viewModel.discardDraft();
                    finish();
                });
    }

    // Ignored while a save is running, and also when neither the editor is initialized nor native
    // save is in use. exitAfterSave is set before the save is sent to the page or saveDocument, so
    // updateUi can finish once the save completes.
    public final void triggerSave(boolean leaveAfterSave) {
        if (!editorInitialized && !usesNativeSave || viewModel.isSaving()) {
            return;
        }
        exitAfterSave = leaveAfterSave;
        if (usesNativeSave) {
            saveDocument();
            return;
        }
        evaluateScript("requestSave()");
    }

    // Copy-only documents always go to the picker. A clean document does not save again: it either
    // leaves or just shows the saved toast. Otherwise saveOriginal starts, and its outcome arrives
    // later through an update event.
    public final void saveDocument() {
        if (viewModel.isCopyOnly()) {
            launchSaveCopyPicker();
            return;
        }
        if (!viewModel.isDirty()) {
            if (exitAfterSave) {
                viewModel.discardDraft();
                finish();
            } else {
                Toast.makeText(this, R.string.md_edit_saved, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        viewModel.saveOriginal();
    }

    public final void launchSaveCopyPicker() {
        // Only one picker at a time, and never during a save or before the document is ready.
        if (pickerOpen || viewModel.isSaving() || !viewModel.isReady()) {
            return;
        }
        // The system create-document picker is offered the current file name as the suggested
        // title.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/markdown")
                .putExtra(Intent.EXTRA_TITLE, viewModel.getFileName());
        // pickerOpen is set before launching; if no activity can handle the intent it is reset, a
        // pending exit is cancelled, and a cancelable error dialog is shown.
        pickerOpen = true;
        try {
            saveCopyLauncher.launch(intent, null);
        } catch (ActivityNotFoundException e) {
            pickerOpen = false;
            exitAfterSave = false;
            showErrorDialog(R.string.md_edit_save_error, null);
        }
    }

    // The menu is inflated afresh on every call after any earlier one is dismissed; the source
    // entry appears only while editing an initialized editor, and the read entry's label and icon
    // follow the current mode.
    public final void showFileMenu() {
        if (!viewModel.isReady() || viewModel.isSaving() || isFinishing() || destroyed) {
            return;
        }
        dismissFileMenu();
        View content = getLayoutInflater().inflate(R.layout.popup_md_editor_file,
                binding.getRoot(), false);
        View source = content.findViewById(R.id.md_editor_file_source);
        source.setVisibility(editorInitialized && !viewModel.isReading() ? View.VISIBLE : View.GONE);
        source.setOnClickListener(v -> toggleReading2());
        content.findViewById(R.id.md_editor_file_save_copy)
                .setOnClickListener(v -> launchSaveCopyPicker());
        MaterialButton read = content.findViewById(R.id.md_editor_file_read);
        read.setVisibility(editorInitialized ? View.VISIBLE : View.GONE);
        read.setText(viewModel.isReading() ? R.string.md_edit_action : R.string.md_edit_read_full_screen);
        read.setContentDescription(read.getText());
        read.setTooltipText(read.getText());
        read.setIconResource(viewModel.isReading()
                ? R.drawable.ic_edit_24dp
                : R.drawable.ic_md_editor_read_24dp);
        read.setOnClickListener(v -> {
                    toggleReading2();
        });
        PopupWindow popup = EditorChrome.createFileMenu(binding.mdEditorFilenameMenu, content);
        fileMenu = popup;
        // The field is cleared only if it still points to this popup, so a late dismiss of an
        // older popup cannot forget a newer one.
        popup.setOnDismissListener(() -> {
            if (fileMenu == popup) {
                fileMenu = null;
            }
        });
        // A 4 dp gap below the anchor, converted to pixels; at density 2.75 it is 11 px.
        int offset = Math.round(4f * getResources().getDisplayMetrics().density);
        popup.showAsDropDown(binding.mdEditorFilenameMenu, 0, offset, Gravity.END);
    }

    public final void dismissFileMenu() {
        if (fileMenu != null) {
            fileMenu.dismiss();
            fileMenu = null;
        }
    }

    // The keyboard is hidden only when switching into reading mode; the switch itself is done by
    // the page.
    public final void toggleReading2() {
        if (!viewModel.isReading()) {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                    getWindow(), binding.getRoot());
            controller.hide(WindowInsetsCompat.Type.ime());
        }
        evaluateScript("toggleReading()");
    }

    // Uses the WebView's measured width once it has been laid out; before the first layout the
    // width is 0 and the configuration-only check is used.
    public final boolean canSplitView() {
        int web = binding.mdEditorWeb.getWidth();
        Configuration configuration = getResources().getConfiguration();
        return web > 0
                ? AdaptivePaneLayout.canSplit(configuration, web,
                getResources().getDisplayMetrics().density)
                : AdaptivePaneLayout.canSplit(configuration);
    }

    // Re-sends the split state, refits the header, and sizes the toolbar to half the WebView width
    // when split, for example 1600 px becomes 800 px, aligned to the start edge for the layout
    // direction. When the toolbar's params change, another pass is posted to measure again. The
    // loop stops because that pass finds the params unchanged.
    public final void applyLayout() {
        if (binding == null || destroyed) {
            return;
        }
        boolean split = canSplitView();
        evaluateScript("setSplitPreview(" + split + ")");
        // The reading button in the header is hidden on every layout pass; reading mode stays
        // reachable through the file menu.
        binding.mdEditorRead.setVisibility(View.GONE);
        View header = binding.mdEditorHeader;
        EditorChrome.fitSaveActionToHeader(
                header,
                binding.mdEditorSave,
                binding.mdEditorBack,
                binding.mdEditorRead,
                viewModel.isCopyOnly(),
                header.findViewById(R.id.md_editor_filename_group),
                (TextView) header.findViewById(R.id.md_editor_filename),
                header.findViewById(R.id.md_editor_filename_menu),
                header.findViewById(R.id.md_editor_dirty));
        EditorChrome.fitFilenameToHeader(
                binding.mdEditorFilenameGroup,
                binding.mdEditorFilename,
                binding.mdEditorFilenameMenu,
                binding.mdEditorDirty);
        int toolWidth = split ? binding.mdEditorWeb.getWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.mdEditorTools.getLayoutParams();
        int gravity = binding.getRoot().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? Gravity.END
                : Gravity.START;
        if (params.width != toolWidth || params.gravity != gravity) {
            params.width = toolWidth;
            params.gravity = gravity;
            binding.mdEditorTools.setLayoutParams(params);
            binding.mdEditorTools.post(this::applyLayout);
        }
        EditorChrome.fitToolbarPadding(binding.mdEditorTools,
                split ? toolWidth : binding.mdEditorWeb.getWidth());
    }

    // Calls are dropped without notice until the editor is initialized, after destroy and during a
    // save. The expression must be a call on the page's editor object: "requestSave()" becomes
    // "if(window.OfficeReaderMarkdownEditor)window.OfficeReaderMarkdownEditor.requestSave();".
    public final void evaluateScript(String expression) {
        if (editorInitialized && !destroyed && !viewModel.isSaving()) {
            binding.mdEditorWeb.evaluateJavascript(
                    "if(window.OfficeReaderMarkdownEditor)"
                            + "window.OfficeReaderMarkdownEditor." + expression + ";", null);
        }
    }

    // Tears the WebView down once: the bridge is removed, loading stops, the clients are replaced,
    // and the view is detached from its parent before destroy is called.
    public final void destroyWebView() {
        if (binding == null || webDestroyed) {
            return;
        }
        webDestroyed = true;
        binding.mdEditorWeb.removeJavascriptInterface("EditorBridge");
        binding.mdEditorWeb.stopLoading();
        binding.mdEditorWeb.setWebChromeClient(null);
        binding.mdEditorWeb.setWebViewClient(new WebViewClient());
        if (binding.mdEditorWeb.getParent() instanceof ViewGroup) {
            ((ViewGroup) binding.mdEditorWeb.getParent()).removeView(binding.mdEditorWeb);
        }
        binding.mdEditorWeb.destroy();
    }

    // Six app colours as "#RRGGBB" strings; the same object is used for init and for later
    // appearance updates.
    public final JSONObject buildThemeJson() throws JSONException {
        return new JSONObject()
                .put("background", toHexColor(R.color.colorBackground))
                .put("text", toHexColor(R.color.textColorPrimary))
                .put("secondary", toHexColor(R.color.textColorSecondary))
                .put("accent", toHexColor(R.color.sort_option_selected_foreground))
                .put("line", toHexColor(R.color.colorDivider))
                .put("surface", toHexColor(R.color.fabBackground));
    }

    public final String toHexColor(int colorResId) {
        // Masking drops the alpha channel, so 0xFF1E88E5 gives "#1E88E5" and a translucent
        // 0x80000000 gives "#000000".
        return String.format(Locale.US, "#%06X", getColor(colorResId) & 0xFFFFFF);
    }

    // Shows an error that replaces any visible dialog. When a callback is given, the dialog cannot
    // be cancelled, so the confirm button and its callback are the only way out; with no callback
    // it can be dismissed.
    public final void showErrorDialog(int messageRes, Runnable callback) {
        if (isFinishing() || destroyed) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        MessageDialogBuilder builder = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.md_edit_title);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.lbl_confirm, (dialogInterface, i) -> {
            if (callback != null) {
                callback.run();
            }
        });
        dialog = builder.create();
        dialog.setCancelable(callback == null);
        DialogUtils.showGuarded(dialog);
    }
}
