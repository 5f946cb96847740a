/*
 * Hosts a WebView rich editor for one HTML or XHTML file, with an HtmlEditorViewModel holding the
 * source text, save state and draft. The page runs an editor script served through request
 * interception. It reports JSON messages that onEditorMessage dispatches by type, and the activity
 * drives it by evaluating calls on the page's global HtmlRichEditor object. Block edits from the
 * page become source patches through HtmlRichDocument, and a revision counter keeps page and
 * source in step. Actions that need the page's latest edits go through flushThen, which runs them
 * when the matching "flushed" reply arrives. refreshState rebuilds the header, enabled controls,
 * error dialogs and activity result from the view model and the activity's flags.
 */
package net.telrario.officereader.ui.activities.edit;

import android.webkit.WebSettings;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditHtmlBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.MarkdownEditorWebView;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.HtmlEditorPreview;
import net.telrario.officereader.ui.edit.HtmlRichDocument;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityRunnable;
import unnamed.ButtonClickListener;
import unnamed.Cancellable;
import unnamed.DialogActionListener;
import unnamed.DialogParams;
import unnamed.EditorEventListener;
import unnamed.WebChromeClientCompat;
import unnamed.EditorWebViewClient;
import unnamed.FeatureFlags;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import unnamed.ActivityResultContract;
import androidx.core.view.WindowInsetsControllerCompat;
import unnamed.MessageDialogBuilder;
import unnamed.ParagraphStyleListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.EditorSavedClickListener;
import unnamed.SaveLongClickListener;
import unnamed.SourceLoadTask;
import unnamed.TimeoutRunnable;
import unnamed.ViewModelRunnable;
import unnamed.WebMessageListenerCompat;
import androidx.webkit.WebSettingsCompat;

public final class EditHtmlActivity extends BaseEditorActivity {
    /**
     * Result extra set by refreshState once the original or a copy has been saved; it is true only
     * when the original file itself was written.
     */
    public static final String EXTRA_ORIGINAL_SAVED = "html.editor.originalSaved";

    public HtmlEditorViewModel viewModel;
    public final HtmlEditorPreview preview = new HtmlEditorPreview();
    public ActivityEditHtmlBinding binding;
    /**
     * Carries work from the executor thread back to the UI thread; onDestroy clears its queue,
     * which also drops pending flush timeouts.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so the editor script read and the later source load run one after the
     * other, off the UI thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Cancellable cancellable;
    public Dialog dialog;
    public PopupWindow fileMenu;
    public ActivityResultLauncher saveLauncher;
    public String filePath;
    public String loadedHtml;
    /**
     * Save serial already reported; it starts from the view model's current value so a retained
     * view model's earlier saves are not toasted again after recreation.
     */
    public int lastSaveSerial;
    /**
     * Set once the page reports "ready"; loadDocument does nothing before that.
     */
    public boolean pageReady;
    /**
     * True from the page's "loaded" message until the next loadDocument; commands, menus, style
     * dialogs and flushes require it.
     */
    public boolean editorLoaded;
    /**
     * The page has reported edits that have not yet reached the view model; it is cleared on load,
     * on a committed edit, on a matching flush and on a rich-editor error.
     */
    public boolean contentDirty;
    /**
     * Set when closing is requested before the page has loaded while changes are unsaved; the
     * close is retried after "loaded".
     */
    public boolean exitWhenLoaded;
    /**
     * When set, the activity finishes after the next completed save that leaves the view model
     * clean; it is kept across recreation.
     */
    public boolean exitAfterSave;
    /**
     * True while the save-as picker is showing; it blocks flushes, commands, saving and closing,
     * and is kept across recreation.
     */
    public boolean pickerOpen;
    /**
     * When true, no script is evaluated, the WebView is not torn down in onDestroy, and closing
     * with unsaved changes asks whether to discard them.
     */
    public boolean rendererGone;
    public boolean destroyed;
    /**
     * Guards the source load so it is submitted at most once.
     */
    public boolean sourceLoadStarted;
    /**
     * Block model of the source; it stays null until set, and loading the page or accepting edits
     * requires it.
     */
    public HtmlRichDocument richDocument;
    /**
     * Written on the executor thread and read in interceptRequest; volatile makes the finished
     * string visible to the reading thread.
     */
    public volatile String editorScript;
    public boolean documentDark;
    public JSONObject documentTheme;
    /**
     * Number of page edits committed to the view model; the page's next edit must carry revision +
     * 1.
     */
    public int revision;
    /**
     * Token source; pre-incremented in flushThen so tokens start at 1 and 0 can mean no flush
     * pending.
     */
    public int flushCounter;
    /**
     * Token of the outstanding flush, or 0 when none is pending; a nonzero value disables controls
     * and commands.
     */
    public int pendingFlushToken;
    /**
     * Makes the first-ready work in refreshState run once per activity instance.
     */
    public boolean readyHandled;
    /**
     * Save-as destination waiting for the view model to be ready and idle; refreshState consumes
     * it, and it survives recreation as a string.
     */
    public Uri copyUri;
    /**
     * Action run when the "flushed" reply with pendingFlushToken arrives.
     */
    public Runnable pendingFlushAction;

    /**
     * The "filePath" extra is read only on first creation; after recreation the path comes from
     * the saved state.
     */
    public static Intent newIntent(Context context, String filePath) {
        return new Intent(context, EditHtmlActivity.class).putExtra("filePath", filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityEditHtmlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.html_edit_title);
        viewModel = new ViewModelProvider(this)
                .get(HtmlEditorViewModel.class);
        // Taken before any observer runs, so only saves finishing after this point produce a
        // toast.
        lastSaveSerial = viewModel.getSaveSerial();
        filePath = savedInstanceState == null
                ? getIntent().getStringExtra("filePath")
                : savedInstanceState.getString("filePath");
        if (savedInstanceState != null) {
            pickerOpen = savedInstanceState.getBoolean("html.editor.picker");
            exitAfterSave = savedInstanceState.getBoolean("html.editor.exitAfterSave");
            String result = savedInstanceState.getString("html.editor.copyResult");
            if (result != null) {
                copyUri = Uri.parse(result);
            }
        }
        // Registered in onCreate because the result API requires registration before the activity
        // is started.
        saveLauncher = registerForActivityResult(
                new ActivityResultContract((byte) 4),
                new EditorEventListener(this));

        binding.htmlEditorBack.setOnClickListener(v -> closeEditor(false));
        binding.htmlEditorSave.setOnClickListener(new ButtonClickListener(this, (byte) 6));
        binding.htmlEditorMore.setOnClickListener(v -> showFileMenu());
        binding.htmlEditorFilenameMenu.setOnClickListener(v -> showFileMenu());
        binding.htmlEditorSave.setOnLongClickListener(new SaveLongClickListener((byte) 3, this));
        binding.htmlEditorStyle.setOnClickListener(v -> showParagraphStyleDialog());
        binding.htmlEditorPanelStyle.setOnClickListener(v -> showParagraphStyleDialog());
        // Toolbar and side-panel copies of a button send the same command, so both layouts behave
        // alike.
        bindFormatButton(R.id.html_editor_bold, "bold", null);
        bindFormatButton(R.id.html_editor_italic, "italic", null);
        bindFormatButton(R.id.html_editor_underline, "underline", null);
        bindFormatButton(R.id.html_editor_undo, "undo", null);
        bindFormatButton(R.id.html_editor_panel_bold, "bold", null);
        bindFormatButton(R.id.html_editor_panel_italic, "italic", null);
        bindFormatButton(R.id.html_editor_panel_underline, "underline", null);
        bindFormatButton(R.id.html_editor_align_left, "align", "left");
        bindFormatButton(R.id.html_editor_align_center, "align", "center");
        bindFormatButton(R.id.html_editor_align_right, "align", "right");
        bindFormatButton(R.id.html_editor_color_default, "color", "inherit");
        // Masking with 0xffffff drops the alpha byte so the colour formats as six hex digits, e.g.
        // 0xFF808080 becomes "#808080".
        bindFormatButton(R.id.html_editor_color_orange, "color", String.format(
                Locale.ROOT,
                "#%06x",
                getColor(R.color.sort_option_selected_foreground) & 0xffffff));
        bindFormatButton(R.id.html_editor_color_gray, "color", String.format(
                Locale.ROOT,
                "#%06x",
                getColor(R.color.textColorSecondary) & 0xffffff));
        binding.htmlEditorLink.setOnClickListener(new ButtonClickListener(this, (byte) 2));
        binding.htmlEditorFontSize.setOnClickListener(new ButtonClickListener(this, (byte) 3));
        binding.htmlEditorMore.setTooltipText(binding.htmlEditorMore.getContentDescription());
        binding.htmlEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        // Only width changes relayout the toolbar; height-only changes such as the keyboard
        // opening are ignored.
        binding.htmlEditorWorkspace.addOnLayoutChangeListener((view, left, top, right, bottom,
                                                               oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((right - left) != (oldRight - oldLeft)) {
                updateToolbarLayout();
            }
        });
        binding.getRoot().addOnLayoutChangeListener((view, left, top, right, bottom,
                                                     oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((right - left) != (oldRight - oldLeft)) {
                updateToolbarLayout();
            }
        });
        // Back goes through closeEditor so unsaved page edits are flushed before leaving.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeEditor(false);
            }
        });

        MarkdownEditorWebView webView = binding.htmlEditorPreview;
        webView.setSelectionMenuSuppressed(true);
        webView.setBackgroundColor(EditorDocumentAppearance.context(this, false)
                .getColor(R.color.colorBackground));
        // JavaScript is needed by the editor script, while file, content, network and storage
        // access are switched off; the page's resources are served through interceptRequest
        // instead.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setBlockNetworkLoads(true);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setSupportZoom(false);
        webView.setSaveEnabled(false);
        // Follow the system font scale.
        float fontScale = getResources().getConfiguration().fontScale;
        // Maps the font scale to a percentage, e.g. 1.3 gives 130; a non-finite or non-positive
        // scale falls back to 100.
        webView.getSettings().setTextZoom(
                Float.isFinite(fontScale) && fontScale > 0f
                        ? Math.round(fontScale * 100f)
                        : 100);
        // Automatic darkening is turned off so only the theme sent by setAppearance and
        // loadDocument decides the page colours.
        if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), false);
        }
        if (FeatureFlags.isSupported("FORCE_DARK")) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_OFF);
        }
        webView.setWebChromeClient(new WebChromeClientCompat((byte) 1));
        webView.setWebViewClient(new EditorWebViewClient(this));
        if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
            // Messages are accepted only from the preview origin, the same origin the page and its
            // script load from.
            WebMessageListenerCompat.addListener(
                    webView, "HtmlEditorMessages", Collections.singleton(preview.origin()),
                    new EditorEventListener(this));
            // Reads the editor script and opens the page at the document's own address, so the
            // preview serves the document's images and styles beside it.
            executor.execute(() -> {
                // Reads the whole asset as UTF-8 on the executor thread so the UI thread never
                // waits on asset I/O.
                try (java.io.InputStream input = getAssets().open("html-editor.js")) {
                    editorScript = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                    String base = preview.baseUrl(new java.io.File(filePath), null,
                            !net.telrario.officereader.global.ContentPathFinder.isCachedFile(this, filePath));
                    // WebView calls must happen on the UI thread; the destroyed check covers a
                    // read that finishes after onDestroy has cleared the handler queue.
                    mainHandler.post(() -> {
                        // Minimal shell page whose only content is a script tag pointing at the
                        // preview origin, which interceptRequest answers with editorScript.
                        if (!destroyed) webView.loadDataWithBaseURL(base, "<!doctype html><html><head><meta charset=\"utf-8\">"
                                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>"
                                + "<script src=\"" + preview.origin() + "/editor.js\"></script></body></html>", "text/html", "UTF-8", null);
                    });
                } catch (java.io.IOException | RuntimeException e) {
                    // A failed read or base-URL computation leaves no usable page, so the load
                    // error dialog is shown.
                    mainHandler.post(() -> showErrorDialog(R.string.html_edit_load_error, null));
                }
            });
        } else {
            mainHandler.post(new ActivityRunnable(this, (byte) 3));
        }

        // Each view model update reruns refreshState, which drives the source load, error dialogs
        // and header state.
        viewModel.updates().observe(this, result -> refreshState());
        // Reopens with the draft token and scroll position saved before recreation, or with none
        // on first creation.
        viewModel.open(this, filePath,
                savedInstanceState == null ? null : savedInstanceState.getString("html.editor.draft"),
                -1, savedInstanceState == null ? 0 : savedInstanceState.getInt("html.editor.scroll"),
                false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The draft is persisted first so the token stored just below refers to current content.
        viewModel.persistDraft();
        outState.putString("filePath", filePath);
        outState.putString("html.editor.draft", viewModel.getDraftToken());
        outState.putInt("html.editor.scroll", viewModel.getScrollY());
        outState.putBoolean("html.editor.picker", pickerOpen);
        outState.putBoolean("html.editor.exitAfterSave", exitAfterSave);
        if (copyUri != null) {
            outState.putString("html.editor.copyResult", copyUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this change itself, so the popup anchored to the old layout is
        // closed, appearance is recomputed for a possible night-mode change, and the toolbar is
        // fitted after the new layout pass.
        dismissFileMenu();
        applyAppearance();
        binding.htmlEditorWorkspace.post(this::updateToolbarLayout);
    }

    @Override
    public void onStop() {
        dismissFileMenu();
        viewModel.persistDraft();
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pushes pending page edits towards the view model when leaving the screen; it is skipped
        // while the picker is open because launching the picker itself pauses the activity.
        if (editorLoaded && pendingFlushToken == 0
                && !viewModel.isSaving() && !pickerOpen) {
            HtmlEditorViewModel current = viewModel;
            flushThen(new ViewModelRunnable(current, (byte) 0));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyAppearance();
    }

    @Override
    public void onDestroy() {
        // Set first so posted callbacks, refreshState and evaluateScript stop touching the views
        // being torn down.
        destroyed = true;
        dismissFileMenu();
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        if (cancellable != null) {
            cancellable.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // The WebView is detached from its parent before destroy, after loading stops and the
        // message listener and chrome client are removed.
        if (binding != null && !rendererGone) {
            binding.htmlEditorPreview.stopLoading();
            if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
                WebMessageListenerCompat.removeListener(
                        binding.htmlEditorPreview, "HtmlEditorMessages");
            }
            binding.htmlEditorPreview.setWebChromeClient(null);
            ((ViewGroup) binding.htmlEditorPreview.getParent())
                    .removeView(binding.htmlEditorPreview);
            binding.htmlEditorPreview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Serves the cached editor script for the exact script URL; any other request, or that URL
     * before the script is read, goes to the preview's own handler.
     */
    public final WebResourceResponse interceptRequest(Uri uri) {
        if ((preview.origin() + "/editor.js").equals(uri.toString()) && editorScript != null) {
            return new WebResourceResponse("text/javascript", "UTF-8",
                    new ByteArrayInputStream(editorScript.getBytes(StandardCharsets.UTF_8)));
        }
        return preview.intercept(uri);
    }

    /**
     * Dispatches page messages by their "type" field; unknown types are ignored.
     */
    public final void onEditorMessage(@NonNull JSONObject message) throws JSONException {
        String type = message.optString("type");
        if ("ready".equals(type)) {
            // The page can report ready before the source is parsed; loadDocument then returns
            // early and is not retried from this branch.
            pageReady = true;
            loadDocument();
        } else if ("loaded".equals(type)) {
            // The page now shows the document, so the loading indicator is hidden and pending page
            // edits are considered reset.
            editorLoaded = true;
            contentDirty = false;
            binding.htmlEditorLoading.setVisibility(View.GONE);
            refreshState();
            if (richDocument != null && viewModel.isReady()) {
                onEditorContentReady();
            }
            // A close that was deferred until loading completed is retried now that a flush is
            // possible.
            if (exitWhenLoaded) {
                exitWhenLoaded = false;
                closeEditor(false);
            }
        } else if ("dirty".equals(type)) {
            contentDirty = true;
            binding.htmlEditorStatus.setText(R.string.md_edit_unsaved);
            binding.htmlEditorDirty.setVisibility(View.VISIBLE);
            EditorChrome.bindSaveAction(binding.htmlEditorSave, viewModel.isCopyOnly(),
                    R.string.md_edit_unsaved);
            updateToolbarLayout();
        } else if ("edit".equals(type)) {
            // Edits must arrive strictly in sequence: with revision 4 only a message carrying 5 is
            // accepted; any gap, a missing document or a save in progress reloads the page.
            if (richDocument == null || viewModel.isSaving()
                    || message.getInt("revision") != revision + 1) {
                handleRichError();
                return;
            }
            // The patch maps the edited block's new HTML onto a start/end range of the source plus
            // its replacement text.
            HtmlRichDocument.Patch patch = richDocument.patch(
                    message.getString("id"), message.getString("html"));
            // Once the edit reaches the view model, its own dirty flag drives the unsaved status
            // instead.
            contentDirty = false;
            if (!viewModel.applyEdit(patch.start, patch.end, patch.replacement)) {
                handleRichError();
                return;
            }
            // The document model is committed only after the view model accepted the patch, so
            // both keep describing the same source.
            richDocument.commit(patch);
            revision++;
            // Confirms the new revision to the page so its next edit is numbered from it.
            evaluateScript("ack(" + revision + ")");
        } else if ("position".equals(type)) {
            // The scroll offset is clamped at 0 before being stored for later restores.
            viewModel.updatePosition(-1, Math.max(0, message.optInt("scrollY")), false);
        } else if ("selection".equals(type)) {
            setSelectedButtons(message.optBoolean("bold"), R.id.html_editor_bold,
                    R.id.html_editor_panel_bold);
            setSelectedButtons(message.optBoolean("italic"), R.id.html_editor_italic,
                    R.id.html_editor_panel_italic);
            setSelectedButtons(message.optBoolean("underline"), R.id.html_editor_underline,
                    R.id.html_editor_panel_underline);
            String align = message.optString("align");
            // Logical "start" and "end" alignments light the left and right buttons.
            setSelectedButtons("left".equals(align) || "start".equals(align),
                    R.id.html_editor_align_left);
            setSelectedButtons("center".equals(align), R.id.html_editor_align_center);
            setSelectedButtons("right".equals(align) || "end".equals(align),
                    R.id.html_editor_align_right);
            // A selection without a font size shows 16.
            int fontSize = message.optInt("fontSize", 16);
            binding.htmlEditorFontSize.setText(String.valueOf(fontSize));
            binding.htmlEditorFontSize.setContentDescription(
                    getString(R.string.md_font_size) + ": " + fontSize);
        } else if ("flushed".equals(type)) {
            // Only the reply to the current flush counts; a late reply for an abandoned token is
            // ignored. The action is cleared before it runs so it may start another flush.
            if (message.optInt("token") == pendingFlushToken) {
                pendingFlushToken = 0;
                contentDirty = false;
                Runnable action = pendingFlushAction;
                pendingFlushAction = null;
                if (action != null) {
                    action.run();
                }
                refreshState();
            }
        } else if ("error".equals(type)) {
            // An error after loading resets the page to the committed document; an error during
            // loading shows the load error dialog.
            if (editorLoaded) {
                handleRichError();
            } else {
                showErrorDialog(R.string.html_edit_load_error, null);
            }
        }
    }

    /**
     * Abandons any pending flush and exit-after-save, then reloads the page from richDocument so
     * it shows only edits already committed.
     */
    public final void handleRichError() {
        pendingFlushToken = 0;
        pendingFlushAction = null;
        exitAfterSave = false;
        contentDirty = false;
        if (richDocument != null) {
            loadDocument();
        }
        Toast.makeText(this, R.string.md_edit_rich_error, Toast.LENGTH_LONG).show();
        refreshState();
    }

    /**
     * Recomputes dark mode and theme for the file; they are pushed to the page only when it is
     * loaded, otherwise loadDocument sends them with the content.
     */
    public final void applyAppearance() {
        if (binding == null || destroyed) {
            return;
        }
        try {
            documentDark = EditorDocumentAppearance.isDark(this, filePath);
            documentTheme = EditorDocumentAppearance.theme(this, documentDark);
            if (editorLoaded) {
                evaluateScript("setAppearance(" + new JSONObject()
                        .put("documentDark", documentDark)
                        .put("documentTheme", documentTheme) + ")");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Does nothing until the page is ready and the document parsed; it clears editorLoaded until
     * the page answers "loaded".
     */
    public final void loadDocument() {
        if (!pageReady || richDocument == null
                || destroyed || rendererGone) {
            return;
        }
        editorLoaded = false;
        try {
            JSONObject load = new JSONObject()
                    .put("html", richDocument.getDisplayHtml())
                    .put("revision", revision)
                    .put("documentDark", documentDark)
                    .put("documentTheme", documentTheme)
                    .put("scrollY", viewModel.getScrollY())
                    .put("labels", new JSONObject().put("document",
                            getString(R.string.html_edit_document_description)));
            // JSONObject.toString yields a valid JavaScript object literal, so the payload can be
            // passed directly as the call argument.
            evaluateScript("load(" + load + ")");
        } catch (JSONException e) {
            showErrorDialog(R.string.html_edit_load_error, null);
        }
    }

    /**
     * Sends a formatting command with both arguments JSON-quoted, e.g. ("align", "left") becomes
     * command("align","left") and ("bold", null) becomes command("bold",null).
     */
    public final void sendCommand(String name, String value) {
        if (!editorLoaded || viewModel.isSaving() || pendingFlushToken != 0) {
            return;
        }
        evaluateScript("command(" + JSONObject.quote(name) + ","
                + (value == null ? "null" : JSONObject.quote(value)) + ")");
    }

    /**
     * Requests are dropped while the view model is not ready, is saving, the picker is open or
     * another flush is pending.
     */
    public final void flushThen(@NonNull Runnable action) {
        if (!viewModel.isReady() || viewModel.isSaving() || pickerOpen
                || pendingFlushToken != 0) {
            return;
        }
        if (!editorLoaded) {
            // With no loaded page, the action runs only when the renderer is gone and no page
            // edits are outstanding; otherwise it is dropped.
            if (rendererGone && !contentDirty) {
                action.run();
            }
            return;
        }
        // E.g. with flushCounter at 2 the token becomes 3 and the page receives flush(3); its
        // "flushed" reply must carry 3.
        pendingFlushToken = ++flushCounter;
        pendingFlushAction = action;
        evaluateScript("flush(" + pendingFlushToken + ")");
        int token = pendingFlushToken;
        // A delayed task carrying the same token is posted for 5000 ms; onDestroy drops it with
        // the handler queue.
        mainHandler.postDelayed(new TimeoutRunnable(this, token, (byte) 2), 5000);
        // Refreshing now disables the controls for as long as the token is pending.
        refreshState();
    }

    /**
     * The view's content description doubles as its tooltip.
     */
    public final void bindFormatButton(int id, @NonNull String command, String value) {
        View button = findViewById(id);
        button.setTooltipText(button.getContentDescription());
        button.setOnClickListener(v -> sendCommand(command, value));
    }

    /**
     * Offers body, first heading and second heading; it opens only once the page has loaded.
     */
    public final void showParagraphStyleDialog() {
        if (!editorLoaded) {
            return;
        }
        String[] labels = {
                getString(R.string.html_edit_body),
                getString(R.string.html_edit_heading_one),
                getString(R.string.html_edit_heading_two)};
        MessageDialogBuilder builder = new MessageDialogBuilder(this,
                R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.html_edit_paragraph_style);
        ParagraphStyleListener listener = new ParagraphStyleListener(this, labels, (byte) 0);
        DialogParams params = (DialogParams) builder.params;
        params.items = labels;
        params.itemClickListener = listener;
        dialog = builder.create();
        DialogUtils.showGuarded(dialog);
    }

    /**
     * Each id must name a MaterialButton, otherwise the cast fails.
     */
    public final void setSelectedButtons(boolean selected, int... ids) {
        for (int id : ids) {
            ((MaterialButton) findViewById(id)).setSelected(selected);
        }
    }

    /**
     * Any open menu is closed first so only one file menu exists at a time.
     */
    public final void showFileMenu() {
        if (!editorLoaded || viewModel.isSaving()) {
            return;
        }
        dismissFileMenu();
        View content = getLayoutInflater()
                .inflate(R.layout.popup_html_editor_file, binding.getRoot(), false);
        PopupWindow menu = EditorChrome.createFileMenu(
                binding.htmlEditorFilenameMenu, content);
        fileMenu = menu;
        content.findViewById(R.id.html_editor_file_save_copy)
                .setOnClickListener(new ButtonClickListener(this, (byte) 4));
        // Clears the field only if it still refers to this menu, so dismissing an older menu
        // cannot clear a newer one.
        menu.setOnDismissListener(() -> {
            if (fileMenu == menu) {
                fileMenu = null;
            }
        });
        menu.showAsDropDown(binding.htmlEditorFilenameMenu, 0, dp(4), Gravity.END);
    }

    public final void dismissFileMenu() {
        if (fileMenu != null) {
            fileMenu.dismiss();
            fileMenu = null;
        }
    }

    /**
     * The MIME type follows the file name, e.g. "page.XHTML" gives application/xhtml+xml and
     * anything else text/html.
     */
    public final void requestSaveAs() {
        if (pickerOpen || !viewModel.isReady() || viewModel.isSaving()) {
            return;
        }
        // Set before launching so the pause caused by the picker does not start a flush.
        pickerOpen = true;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(viewModel.getFileName().toLowerCase(Locale.ROOT).endsWith(".xhtml")
                        ? "application/xhtml+xml" : "text/html")
                .putExtra(Intent.EXTRA_TITLE, viewModel.getFileName());
        try {
            saveLauncher.launch(intent, null);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A failed launch resets the picker and exit flags, since no result will arrive to
            // reset them.
            pickerOpen = false;
            exitAfterSave = false;
            showErrorDialog(R.string.md_edit_save_error, null);
            return;
        }
        refreshState();
    }

    /**
     * Replaces any dialog already showing; nothing is shown once the activity is finishing or
     * destroyed.
     */
    public final void showErrorDialog(int message, Runnable onConfirm) {
        if (isFinishing() || destroyed) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        MessageDialogBuilder builder = new MessageDialogBuilder(
                this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.html_edit_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.lbl_confirm, new EditorSavedClickListener(onConfirm, (byte) 7));
        dialog = builder.create();
        // Only dialogs without a follow-up action may be dismissed by the user.
        dialog.setCancelable(onConfirm == null);
        DialogUtils.showGuarded(dialog);
    }

    /**
     * Called after view model updates and page messages; it is the single place that turns their
     * combined state into UI.
     */
    public final void refreshState() {
        if (destroyed) {
            return;
        }
        if (viewModel.isReady() && !readyHandled) {
            readyHandled = true;
            // The source is parsed on the executor; whether it is XHTML is decided by the file
            // name's extension, ignoring case.
            if (!sourceLoadStarted && !destroyed && !rendererGone) {
                sourceLoadStarted = true;
                String source = viewModel.getSource();
                boolean xhtml = viewModel.getFileName().toLowerCase(Locale.ROOT).endsWith(".xhtml");
                executor.execute(new SourceLoadTask((byte) 0, this, source, xhtml));
            }
            // At most one notice is shown, and a recovered draft takes precedence over copy-only
            // mode.
            if (viewModel.isRecovered()) {
                Toast.makeText(this, R.string.md_edit_recovered_notice, Toast.LENGTH_LONG).show();
            } else if (viewModel.isCopyOnly()) {
                Toast.makeText(this, R.string.md_edit_copy_notice, Toast.LENGTH_LONG).show();
            }
        }
        // A pending save-as copy starts as soon as the view model is idle; the rest of this
        // refresh is skipped for this pass.
        if (viewModel.isReady() && !viewModel.isSaving() && copyUri != null) {
            Uri uri = copyUri;
            copyUri = null;
            viewModel.saveCopy(this, uri);
            return;
        }
        // Error 1 is a load failure whose dialog carries a follow-up action; 3 is a conflict, and
        // other nonzero codes are save failures, both offering to save a copy.
        int error = viewModel.getError();
        if (error != 0) {
            viewModel.clearError();
            exitAfterSave = false;
            if (error == 1) {
                showErrorDialog(R.string.html_edit_load_error,
                        new ActivityRunnable(this, (byte) 1));
            } else {
                boolean conflict = error == 3;
                if (!isFinishing() && !destroyed) {
                    MessageDialogBuilder builder = new MessageDialogBuilder(
                            this, R.style.AppMessageDialogTheme);
                    builder.setTitle(R.string.html_edit_title);
                    builder.setMessage(conflict ? R.string.md_edit_conflict
                            : R.string.md_edit_save_error);
                    builder.setPositiveButton(R.string.md_edit_save_copy,
                            new DialogActionListener(this, (byte) 1));
                    builder.setNegativeButton(R.string.lbl_cancel, null);
                    dialog = builder.create();
                    DialogUtils.showGuarded(dialog);
                }
            }
        }
        // Compares first so an unchanged name does not reset the text view.
        if (!viewModel.getFileName().contentEquals(binding.htmlEditorFilename.getText())) {
            binding.htmlEditorFilename.setText(viewModel.getFileName());
        }
        binding.htmlEditorFilename.setTooltipText(viewModel.getFileName());
        // Saving outranks unsaved, which outranks saved; page-side edits count as unsaved too.
        int status = viewModel.isSaving() ? R.string.md_edit_saving
                : viewModel.isDirty() || contentDirty
                ? R.string.md_edit_unsaved : R.string.md_edit_saved;
        binding.htmlEditorStatus.setText(status);
        binding.htmlEditorDirty.setVisibility(viewModel.isDirty() || contentDirty
                ? View.VISIBLE : View.GONE);
        binding.htmlEditorFilenameMenu.setContentDescription(viewModel.getFileName()
                + ", " + getString(R.string.lbl_file_options));
        binding.htmlEditorFilenameMenu.setTooltipText(
                getString(R.string.lbl_file_options));
        EditorChrome.bindSaveAction(binding.htmlEditorSave, viewModel.isCopyOnly(), status);
        // Controls stay usable after the renderer is gone, so the user can still save or leave.
        boolean controlsEnabled = viewModel.isReady()
                && !viewModel.isSaving() && !pickerOpen && pendingFlushToken == 0
                && (editorLoaded || rendererGone);
        binding.htmlEditorSave.setEnabled(controlsEnabled);
        binding.htmlEditorMore.setEnabled(controlsEnabled);
        binding.htmlEditorFilenameMenu.setEnabled(controlsEnabled);
        // Formatting tools also need a loaded page and at least one block to act on.
        boolean editable = controlsEnabled && editorLoaded
                && richDocument != null && richDocument.getBlockCount() > 0;
        setEnabledRecursive(binding.htmlEditorTools, editable);
        setEnabledRecursive(binding.htmlEditorInspector, editable);
        if (editorLoaded) {
            evaluateScript("setEnabled(" + (!viewModel.isSaving()
                    && !pickerOpen && pendingFlushToken == 0) + ")");
        }
        // The notice appears only for a parsed document with zero blocks.
        binding.htmlEditorNotice.setVisibility(
                richDocument != null && richDocument.getBlockCount() == 0
                        ? View.VISIBLE : View.GONE);
        // The result is updated on every refresh so it stays current whichever way the activity
        // finishes.
        if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal())
                    .putExtra("filePath", filePath));
        }
        updateToolbarLayout();
        // A higher serial means a save completed since the last refresh; a pending exit finishes
        // only if nothing changed since that save.
        if (viewModel.getSaveSerial() > lastSaveSerial) {
            lastSaveSerial = viewModel.getSaveSerial();
            Toast.makeText(this, viewModel.wasLastSaveCopy()
                            ? R.string.md_edit_saved_copy : R.string.md_edit_saved,
                    Toast.LENGTH_SHORT).show();
            if (exitAfterSave && !viewModel.isDirty()) {
                discardDraftAndFinish();
            }
        }
    }

    /**
     * Only MaterialButtons are enabled or disabled, dimmed to 0.4 alpha when off; other views are
     * just searched for children.
     */
    public static void setEnabledRecursive(@NonNull View view, boolean enabled) {
        if (view instanceof MaterialButton) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEnabledRecursive(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    public final void updateToolbarLayout() {
        if (binding == null || destroyed) {
            return;
        }
        EditorChrome.updateHeaderHeight(binding.getRoot(), binding.htmlEditorHeader);
        EditorChrome.fitSaveActionToHeader(
                binding.htmlEditorHeader,
                binding.htmlEditorSave,
                binding.htmlEditorBack,
                null,
                viewModel.isCopyOnly(),
                binding.htmlEditorFilenameGroup,
                binding.htmlEditorFilename,
                binding.htmlEditorFilenameMenu,
                binding.htmlEditorDirty);
        EditorChrome.fitFilenameToHeader(
                binding.htmlEditorFilenameGroup,
                binding.htmlEditorFilename,
                binding.htmlEditorFilenameMenu,
                binding.htmlEditorDirty);
        // Two panes show the inspector beside the toolbar; one pane hides it and the divider.
        boolean twoPane = AdaptivePaneLayout.canSplit(getResources().getConfiguration(),
                binding.htmlEditorWorkspace.getWidth(),
                getResources().getDisplayMetrics().density);
        binding.htmlEditorInspector.setVisibility(twoPane ? View.VISIBLE : View.GONE);
        binding.htmlEditorSplitDivider.setVisibility(twoPane ? View.VISIBLE : View.GONE);
        // E.g. a 1200 px workspace with a 360 px inspector and 1 px divider gives 839 px; the
        // result never drops below 0.
        int toolbarWidth = twoPane
                ? Math.max(0, binding.htmlEditorWorkspace.getWidth()
                - binding.htmlEditorInspector.getLayoutParams().width
                - binding.htmlEditorSplitDivider.getLayoutParams().width)
                : LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) binding.htmlEditorTools.getLayoutParams();
        // Layout params are set only when something changed, avoiding a needless layout request on
        // every call.
        if (params.width != toolbarWidth || params.gravity != Gravity.LEFT) {
            params.width = toolbarWidth;
            params.gravity = Gravity.LEFT;
            binding.htmlEditorTools.setLayoutParams(params);
        }
        EditorChrome.fitToolbarPadding(binding.htmlEditorTools,
                twoPane ? toolbarWidth : binding.htmlEditorWorkspace.getWidth());
    }

    /**
     * Does nothing while saving, picking or flushing. With allowImeOnly, a showing keyboard is
     * hidden and the close stops there.
     */
    public final void closeEditor(boolean allowImeOnly) {
        if (viewModel.isSaving() || pickerOpen || pendingFlushToken != 0) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(binding.getRoot());
        // Hide the soft keyboard first.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            Window window = getWindow();
            new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
            if (allowImeOnly) {
                return;
            }
        }
        // Before the page loads, unsaved changes defer the close until "loaded"; otherwise the
        // draft is discarded and the activity finishes.
        if (!editorLoaded && !rendererGone) {
            if (viewModel.isDirty() || contentDirty) {
                exitWhenLoaded = true;
            } else {
                discardDraftAndFinish();
            }
            return;
        }
        if (rendererGone) {
            if (viewModel.isDirty() || contentDirty) {
                // Avoids stacking a second discard dialog over one already showing.
                if (dialog == null || !dialog.isShowing()) {
                    MessageDialogBuilder builder = new MessageDialogBuilder(
                            this, R.style.AppMessageDialogTheme);
                    builder.setTitle(R.string.html_edit_title);
                    builder.setMessage(R.string.msg_webview_renderer_closed);
                    builder.setNegativeButton(R.string.lbl_cancel, null);
                    builder.setPositiveButton(R.string.md_edit_discard,
                            (d, which) -> discardDraftAndFinish());
                    dialog = builder.create();
                    DialogUtils.showGuarded(dialog);
                }
            } else {
                discardDraftAndFinish();
            }
            return;
        }
        // Normal case: page edits are flushed into the view model first, and the follow-up action
        // runs when the flush reply arrives.
        flushThen(new ActivityRunnable(this, (byte) 2));
    }

    public final void discardDraftAndFinish() {
        viewModel.discardDraft();
        finish();
    }

    /**
     * The guard prefix makes the call a no-op before the script defines the object, e.g. "ack(5)"
     * runs as window.HtmlRichEditor&&HtmlRichEditor.ack(5).
     */
    public final void evaluateScript(@NonNull String script) {
        if (!destroyed && !rendererGone) {
            binding.htmlEditorPreview.evaluateJavascript(
                    "window.HtmlRichEditor&&HtmlRichEditor." + script, null);
        }
    }

    /**
     * Rounds to whole pixels, e.g. dp(4) at density 2.75 gives 11.
     */
    public final int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
