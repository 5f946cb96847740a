/*
 * Hosts an HWP document editor that runs as a script page inside a WebView. The activity serves
 * that page, its assets and the document bytes from a random per-instance virtual origin, and the
 * page and activity exchange JSON messages. The page reports "ready", "loaded", "changed",
 * "position", "export" and "error" messages to handleMessage, and the activity answers through
 * evaluateScript calls such as initialize, setLayout and requestExport. Exported bytes are
 * base64-decoded and passed to the view model's checkpoint; that state, plus the fields written in
 * onSaveInstanceState, carries the document across recreation. Flags such as editorReady,
 * editorLoaded, pickerOpen, activeExportRequestId and released gate most methods, and only one
 * export request is awaited at a time.
 */
package net.telrario.officereader.ui.activities.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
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
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditCodeBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.CodeEditorWebView;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.EditorUiLanguage;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SystemUiVisibilityController;
import unnamed.WebMessageListenerCompat;
import androidx.lifecycle.viewmodel.CreationExtras;
import unnamed.ApiWindowInsetsController;
import unnamed.FeatureFlags;
import unnamed.LongClickListenerFactory;
import unnamed.BackPressCallback;
import androidx.lifecycle.ViewModelProvider;
import unnamed.TaggedHolder;
import unnamed.SaveCopyDialogListener;
import unnamed.KClassRef;
import unnamed.EditorSavedClickListener;
import unnamed.AppUtils;
import unnamed.WebChromeClientCompat;
import unnamed.EditHwpAction;
import androidx.core.view.WindowInsetsControllerCompat;
import unnamed.UiResultTask;
import unnamed.EditHwpResultHandler;
import unnamed.ClassReferences;
import unnamed.EditorClickListener;
import unnamed.CopySavedCallback;
import unnamed.EditorWebViewClient;
import unnamed.MessageDialogBuilder;
import androidx.core.view.ViewCompat;
import unnamed.ActivityResultDispatcher;
import unnamed.DarkModeHelper;
import androidx.lifecycle.ViewModelStore;
import unnamed.ActivityResultContractHolder;
import unnamed.ViewModelUtils;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.Log2;
import androidx.core.view.WindowInsetsCompat;

public final class EditHwpActivity extends BaseEditorActivity {

  /**
   * Result extras set by refreshUi once the view model reports a saved original or a saved copy,
   * so the caller can tell which of the two was written.
   */
  public static final String EXTRA_COPY_SAVED = "hwp.editor.copySaved";
  public static final String EXTRA_ORIGINAL_SAVED = "hwp.editor.originalSaved";
  public ActivityEditCodeBinding binding;
  public HwpEditorViewModel viewModel;
  /**
   * Create-document launcher registered in onCreate and used by launchCopyPicker; its result is
   * delivered to an EditHwpResultHandler.
   */
  public ActivityResultLauncher createDocumentLauncher;
  public String filePath;
  public final String virtualOrigin;
  public boolean documentDark;
  public JSONObject documentTheme;
  /**
   * editorReady is set by the page's "ready" message and editorLoaded by "loaded". initializeSent
   * keeps initialize from being sent twice. destroyed and released mark teardown of the activity
   * and of the WebView. exitPending marks a final draft export that is still running during
   * onDestroy.
   */
  public boolean editorReady, editorLoaded, initializeSent, destroyed, released, exitPending;
  /**
   * True while the copy picker is launched and restored across recreation. While set, saves,
   * exports, the file menu and back handling return early, and the page is marked read-only.
   */
  public boolean pickerOpen;
  /**
   * exitAfterSave finishes the activity after a save that leaves the document clean, and copyOnly
   * sends saves to the copy picker. pendingExportAfterFlush records that a draft flush arrived
   * while another export was running. closeUiPending blocks a second close-transient-UI request
   * until the first resolves.
   */
  public boolean exitAfterSave, copyOnly, pendingExportAfterFlush, closeUiPending;
  public Dialog currentDialog;
  /**
   * The path travels in the "filePath" extra, which onCreate reads only on first creation; after
   * recreation it comes from the saved state.
   */
  public static Intent newIntent(Context context, String filePath) {
    return new Intent(context, EditHwpActivity.class).putExtra("filePath", filePath);
  }

  public PopupWindow fileMenuPopup;

  /**
   * Posted 750 ms after each "changed" message and removed before each repost, so a burst of edits
   * leads to a single delayed run. Exports and WebView release cancel it.
   */
  public final EditHwpAction autoSaveTask = new EditHwpAction(this, (byte) 3);
  /**
   * Posted 11 s after onDestroy starts a final draft export, as a backstop in case the page never
   * answers that export.
   */
  public final EditHwpAction forceExitTask = new EditHwpAction(this, (byte) 9);
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Last save serial seen; refreshUi compares the view model's serial with it so each completed
   * save shows one toast.
   */
  public int lastSaveSerial;
  /**
   * exportRequestCounter numbers export requests from 1 upward, and activeExportRequestId holds
   * the one being awaited, or 0 when none is. transientUiToken identifies the latest
   * close-transient-UI request so that late callbacks from older requests are dropped.
   */
  public int exportRequestCounter, activeExportRequestId, transientUiToken;
  /**
   * Runs when the active export completes. A non-null value while an export is active also marks
   * the page read-only in pushLayoutState.
   */
  public Runnable pendingExportCallback;
  /**
   * Timeout for the pending close-transient-UI request, cleared once the page answers or the
   * WebView is released.
   */
  public Runnable transientUiTimeout;

  public EditHwpActivity() {
    super();
    virtualOrigin = "https://hwp-" + UUID.randomUUID() + ".officereader.invalid";
  }

  /**
   * Empty-bodied 403 answer that interceptRequest returns for a foreign origin, a query or
   * fragment, an unknown path, a missing document or an asset that fails to open.
   */
  public static WebResourceResponse forbiddenResponse() {
    return new WebResourceResponse(
        "text/plain",
        "UTF-8",
        403,
        "Forbidden",
        Collections.<String, String>emptyMap(),
        new ByteArrayInputStream(new byte[0]));
  }

  /**
   * Posted 10 s after each export request is sent to the page, and removed when that export
   * succeeds, fails or the WebView is released.
   */
  public final EditHwpAction exportTimeoutTask = new EditHwpAction(this, (byte) 10);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityEditCodeBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    setTitle(R.string.hwp_edit_title);
    ViewModelStore viewModelStore = getViewModelStore();
    ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
    CreationExtras extras = getDefaultViewModelCreationExtras();
    ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
    // The key built here matches the default key that ViewModelProvider.get(Class) uses. A class
    // without a qualified name reaches Log2.fail, and onCreate returns before any view wiring or
    // WebView setup.
    KClassRef modelClass = ClassReferences.getOrCreateKotlinClass(HwpEditorViewModel.class);
    String qualifiedName = modelClass.getQualifiedName();
    if (qualifiedName == null) {
      Log2.fail("Local and anonymous classes can not be ViewModels");
      return;
    }
    viewModel =
            provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), HwpEditorViewModel.class);
    // Read before any new save can finish, so only saves completing after this point produce a
    // toast in refreshUi.
    lastSaveSerial = viewModel.getSaveSerial();
    // Any RuntimeException while reading the intent or the saved state leaves filePath null, and
    // the document appearance and view model are then opened with null.
    try {
      filePath =
          savedInstanceState == null
              ? getIntent().getStringExtra("filePath")
              : savedInstanceState.getString("filePath");
      if (savedInstanceState != null) {
        pickerOpen = savedInstanceState.getBoolean("hwp.editor.picker");
        exitAfterSave = savedInstanceState.getBoolean("hwp.editor.exit");
      }
    } catch (RuntimeException ignored) {
      filePath = null;
    }
    documentDark = EditorDocumentAppearance.isDark(this, filePath);
    try {
      documentTheme = EditorDocumentAppearance.theme(this, documentDark);
    } catch (JSONException ignored) {
    }
    // Registered during onCreate, as the activity result API requires registration before the
    // activity is started.
    createDocumentLauncher =
        registerForActivityResult(
            new ActivityResultContractHolder((byte) 4), new EditHwpResultHandler(this));
    binding.codeEditorBack.setOnClickListener(new EditorClickListener(this, (byte) 1));
    binding.codeEditorSave.setOnClickListener(new EditorClickListener(this, (byte) 2));
    binding.codeEditorFilenameMenu.setOnClickListener(new EditorClickListener(this, (byte) 3));
    binding.codeEditorSave.setOnLongClickListener(new LongClickListenerFactory((byte) 4, this));
    binding.codeEditorWeb.setContentDescription(getString(R.string.hwp_edit_document_description));
    // Only size changes trigger pushLayoutState; a view that merely moves keeps its width and
    // height, so nothing is pushed.
    binding
        .getRoot()
        .addOnLayoutChangeListener(
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
              // A new size of the screen or of the editor view is pushed to the page.
              if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) pushLayoutState();
            });
    binding
        .codeEditorWeb
        .addOnLayoutChangeListener(
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
              if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) pushLayoutState();
            });
    getOnBackPressedDispatcher()
        .addCallback(
        this, new BackPressCallback((byte) 3, this));
    viewModel.updates().observe(this, new ActivityResultDispatcher((byte) 3, this));
    CodeEditorWebView webView = binding.codeEditorWeb;
    webView.setBackgroundColor(getColor(R.color.colorBackground));
    // JavaScript is on because the editor is a script page. File, content, network, DOM storage,
    // form-data and multi-window access are off, which leaves interceptRequest as the source of
    // the page's resources.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setAllowContentAccess(false);
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setBlockNetworkLoads(true);
    webView.getSettings().setDomStorageEnabled(false);
    webView.getSettings().setSaveFormData(false);
    webView.setSaveEnabled(false);
    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    webView.getSettings().setSupportMultipleWindows(false);
    // Text zoom follows the system font scale, so a scale of 1.3 becomes 130. A NaN, infinite,
    // zero or negative scale falls back to 100.
    float fontScale = getResources().getConfiguration().fontScale;
    webView
        .getSettings()
        .setTextZoom(
            Float.isFinite(fontScale) && fontScale > 0f ? Math.round(fontScale * 100f) : 100);
    // The WebView's own darkening is turned off where supported, because the page receives
    // explicit dark flags and palettes through initialize and setLayout.
    if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING"))
      DarkModeHelper.setAlgorithmicDarkeningAllowed(webView.getSettings(), false);
    if (FeatureFlags.isSupported("FORCE_DARK")) DarkModeHelper.setForceDark(webView.getSettings(), WebSettings.FORCE_DARK_OFF);
    webView.setWebChromeClient(new WebChromeClientCompat(this));
    webView.setWebViewClient(new EditorWebViewClient(this));
    // When web message listeners are supported, "HwpEditorMessages" from virtualOrigin go to
    // EditHwpResultHandler and the page is loaded right away. Otherwise an EditHwpAction is posted
    // to the main handler and no page is loaded here.
    if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
      WebMessageListenerCompat.addWebMessageListener(
          webView,
          "HwpEditorMessages",
          Collections.singleton(virtualOrigin),
          new EditHwpResultHandler(this));
      webView.loadUrl(virtualOrigin + "/index.html");
    } else mainHandler.post(new EditHwpAction(this, (byte) 1));
    // On first creation the draft token is null, the document is clean and the scroll and page are
    // 0. After recreation all four come from the keys written in onSaveInstanceState.
    viewModel.open(
        this,
        filePath,
        savedInstanceState == null
            ? null
            : savedInstanceState.getString("hwp.editor.draft"),
        savedInstanceState != null && savedInstanceState.getBoolean("hwp.editor.dirty"),
        savedInstanceState == null ? 0 : savedInstanceState.getInt("hwp.editor.scroll"),
        savedInstanceState == null ? 0 : savedInstanceState.getInt("hwp.editor.page"));
    // Zoom and horizontal scroll are restored only on recreation; a first start keeps the view
    // model's own values.
    if (savedInstanceState != null)
      viewModel.zoom(
          savedInstanceState.getInt("hwp.editor.zoom"),
          savedInstanceState.getInt("hwp.editor.left"));
  }

  /**
   * The WebView is torn down at once when finishing, when the page never loaded, when it is
   * already released, while the picker is open or while saving. In every other case a draft export
   * is requested first, and the export result, a page error or the 11 s forceExitTask releases the
   * WebView later.
   */
  @Override
  public void onDestroy() {
    mainHandler.removeCallbacks(autoSaveTask);
    if (fileMenuPopup != null) {
      fileMenuPopup.dismiss();
      fileMenuPopup = null;
    }
    if (currentDialog != null) currentDialog.dismiss();
    if (isFinishing() || !editorLoaded || released || pickerOpen || viewModel.isSaving()) {
      destroyed = true;
      destroyWebView();
    } else {
      // Set before destroyed, so evaluateScript still sends requestExport to the page while the
      // activity is going away.
      exitPending = true;
      requestDraftSave();
      destroyed = true;
      mainHandler.postDelayed(forceExitTask, 11_000L);
    }
    super.onDestroy();
  }

  /**
   * Re-reads the document appearance and pushes the whole layout state to the page on every
   * resume.
   */
  @Override
  public void onResume() {
    super.onResume();
    documentDark = EditorDocumentAppearance.isDark(this, filePath);
    try {
      documentTheme = EditorDocumentAppearance.theme(this, documentDark);
    } catch (JSONException ignored) {
    }
    pushLayoutState();
  }

  /**
   * The keys written here are the ones onCreate reads back. requestDraftSave then asks the page
   * for a fresh export, so the view model's checkpoint can catch up with the latest edits.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("filePath", filePath);
    outState.putString("hwp.editor.draft", viewModel.getToken());
    outState.putBoolean("hwp.editor.dirty", viewModel.isDirty());
    outState.putBoolean("hwp.editor.picker", pickerOpen);
    outState.putBoolean("hwp.editor.exit", exitAfterSave);
    outState.putInt("hwp.editor.scroll", viewModel.getScrollTop());
    outState.putInt("hwp.editor.page", viewModel.getPageIndex());
    outState.putInt("hwp.editor.zoom", viewModel.getZoom());
    outState.putInt("hwp.editor.left", viewModel.getScrollLeft());
    requestDraftSave();
    super.onSaveInstanceState(outState);
  }

  /**
   * The file menu popup is dismissed and a draft export is requested each time the activity leaves
   * the screen.
   */
  @Override
  public void onStop() {
    if (fileMenuPopup != null) {
      fileMenuPopup.dismiss();
      fileMenuPopup = null;
    }
    requestDraftSave();
    super.onStop();
  }

  /**
   * A configuration change can change night mode, font, width or language, so the appearance is
   * recomputed and the whole layout state is pushed again.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    documentDark = EditorDocumentAppearance.isDark(this, filePath);
    try {
      documentTheme = EditorDocumentAppearance.theme(this, documentDark);
    } catch (JSONException ignored) {
    }
    pushLayoutState();
  }

  @Override
  public boolean shouldApplyImeInsetsToContent() {
    return true;
  }

  /**
   * Before the WebView is laid out its width is 0, so only the configuration is used to decide
   * whether the split tablet layout applies.
   */
  public final boolean isTabletLayout() {
    int width = binding.codeEditorWeb.getWidth();
    Configuration configuration = getResources().getConfiguration();
    return width > 0
        ? AdaptivePaneLayout.canSplit(configuration, width, getResources().getDisplayMetrics().density)
        : AdaptivePaneLayout.canSplit(configuration);
  }

  /**
   * keys[i] is paired with resources[i], and both arrays hold 24 entries; the loop runs over
   * keys.length, so a shorter resources array throws. The last entry becomes a recovery notice
   * when the view model requires recovery, a copy notice in copy-only mode, and a save notice
   * otherwise.
   */
  public final JSONObject buildLabels() throws JSONException {
    String[] keys = {
      "format",
      "text",
      "paragraph",
      "table",
      "fontSize",
      "lineSpacing",
      "bold",
      "italic",
      "underline",
      "alignLeft",
      "alignCenter",
      "alignRight",
      "undo",
      "redo",
      "page",
      "selection",
      "tapToEdit",
      "unsupportedSelection",
      "loading",
      "error",
      "saved",
      "unsaved",
      "textLimit",
      "preserveNotice"
    };
    int[] resources = {
      R.string.rtf_edit_format,
      R.string.hwp_edit_text,
      R.string.rtf_edit_paragraph,
      R.string.hwp_edit_table,
      R.string.rtf_edit_font_size,
      R.string.rtf_edit_line_spacing,
      R.string.md_edit_bold,
      R.string.md_edit_italic,
      R.string.html_edit_underline,
      R.string.html_edit_align_left,
      R.string.html_edit_align_center,
      R.string.html_edit_align_right,
      R.string.md_edit_undo,
      R.string.code_edit_redo,
      R.string.hwp_edit_page,
      R.string.rtf_edit_selection,
      R.string.hwp_edit_select_hint,
      R.string.html_edit_read_only_notice,
      R.string.lbl_loading_wait,
      R.string.hwp_edit_load_error,
      R.string.md_edit_saved,
      R.string.md_edit_unsaved,
      R.string.hwp_edit_text_limit,
      viewModel != null && viewModel.requiresRecovery()
          ? R.string.hwp_edit_recovery_required
          : isCopyOnlyMode() ? R.string.hwp_edit_copy_notice : R.string.hwp_edit_save_notice
    };
    JSONObject labels = new JSONObject();
    for (int i = 0; i < keys.length; i++) labels.put(keys[i], getString(resources[i]));
    labels.put("done", getString(R.string.hwp_edit_done));
    labels.put("zoom", getString(R.string.hwp_edit_zoom));
    labels.put("fit", getString(R.string.hwp_edit_fit));
    labels.put("zoomTitle", getString(R.string.hwp_edit_zoom_title));
    labels.put("zoomFitDescription", getString(R.string.hwp_edit_zoom_fit_description));
    labels.put("zoomCurrent", getString(R.string.hwp_edit_zoom_current));
    labels.put("alignment", getString(R.string.html_edit_alignment));
    labels.put("alignJustify", getString(R.string.hwp_edit_align_justify));
    labels.put("alignDistribute", getString(R.string.hwp_edit_align_distribute));
    labels.put("characterSpacing", getString(R.string.hwp_edit_character_spacing));
    labels.put("preview", getString(R.string.tablet_preview_title));
    labels.put("previewSample", getString(R.string.hwp_edit_format_preview));
    labels.put("cancel", getString(R.string.lbl_cancel));
    labels.put("apply", getString(R.string.theme_picker_apply));
    labels.put("close", getString(R.string.lbl_close));
    labels.put("mixed", getString(R.string.hwp_edit_mixed));
    labels.put("defaultValue", getString(R.string.rtf_edit_color_default));
    labels.put("currentValue", getString(R.string.hwp_edit_current_value));
    labels.put("fixedSpacing", getString(R.string.hwp_edit_fixed_spacing));
    labels.put("minimumSpacing", getString(R.string.hwp_edit_minimum_spacing));
    labels.put("directInput", getString(R.string.hwp_edit_direct_input));
    labels.put("decrease", getString(R.string.hwp_edit_decrease_value));
    labels.put("increase", getString(R.string.hwp_edit_increase_value));
    labels.put("invalidValue", getString(R.string.hwp_edit_invalid_value));
    return labels;
  }

  /**
   * Each colour is sent to the page as "#rrggbb" through colorHex.
   */
  public final JSONObject buildThemePalette() throws JSONException {
    return new JSONObject()
        .put("background", colorHex(R.color.colorBackground))
        .put("text", colorHex(R.color.textColorPrimary))
        .put("secondary", colorHex(R.color.textColorSecondary))
        .put("accent", colorHex(R.color.sort_option_selected_foreground))
        .put("line", colorHex(R.color.colorDivider))
        .put("surface", colorHex(R.color.fabBackground))
        .put("paper", colorHex(R.color.colorViewerNightPage))
        .put("outside", colorHex(R.color.colorOfficePagedCanvas));
  }

  /**
   * Alpha is masked off and the value is padded to six digits. For example, 0xFF1E1E1E & 0xffffff
   * gives "#1e1e1e", and 0xFF0000FF gives "#0000ff".
   */
  public final String colorHex(int resource) {
    return String.format(
        Locale.ROOT, "#%06x", getColor(resource) & 0xffffff);
  }

  /**
   * Header sizing runs even before the page loads, but setLayout is sent only after the "loaded"
   * message. The page is read-only while the picker is open, while saving, or while an export with
   * a callback is awaited; callback-less draft exports leave it editable.
   */
  public final void pushLayoutState() {
    if (binding == null || viewModel == null || released) return;
    EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
    EditorChrome.fitSaveActionToHeader(
        binding.codeEditorHeader,
        binding.codeEditorSave,
        binding.codeEditorBack,
        null,
        isCopyOnlyMode(),
        binding.codeEditorFilenameGroup,
        binding.codeEditorFilename,
        binding.codeEditorFilenameMenu,
        binding.codeEditorDirty);
    EditorChrome.fitFilenameToHeader(
        binding.codeEditorFilenameGroup,
        binding.codeEditorFilename,
        binding.codeEditorFilenameMenu,
        binding.codeEditorDirty);
    if (!editorLoaded) return;
    try {
      // JSONObject.toString leaves U+2028 and U+2029 raw, and older JavaScript engines treat these
      // as line terminators inside string literals. Escaping them keeps the generated call
      // parseable.
      evaluateScript(
          "setLayout("
              + new JSONObject()
                  .put("tablet", isTabletLayout())
                  .put(
                      "dark",
                      (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                          == Configuration.UI_MODE_NIGHT_YES)
                  .put("theme", buildThemePalette())
                  .put("documentDark", documentDark)
                  .put("documentTheme", documentTheme)
                  .put("labels", buildLabels())
                  .put("languageTag", EditorUiLanguage.fromConfiguration(getResources().getConfiguration()))
                  .put("keyboardInset", 0)
                  .put(
                      "readonly",
                      pickerOpen
                          || viewModel.isSaving()
                          || activeExportRequestId > 0 && pendingExportCallback != null)
                  .toString()
                  .replace("\u2028", "\\u2028")
                  .replace("\u2029", "\\u2029")
              + ")");
    } catch (JSONException ignored) {
    }
  }

  /**
   * Both the "ready" message and refreshUi call this method, so the initialize call goes out when
   * the later of page readiness and view model readiness arrives. It is held back while a UI flush
   * is pending.
   */
  public final void initializeEditor() {
    if (!editorReady
        || initializeSent
        || !viewModel.isReady()
        || viewModel.isUiFlushPending()
        || destroyed
        || released) return;
    // Set before the call is built, so a JSONException shows the load error without a retry on the
    // next refresh.
    initializeSent = true;
    try {
      evaluateScript(
          "initialize("
              + new JSONObject()
                  .put("inputUrl", "/document/input")
                  .put("languageTag", EditorUiLanguage.fromConfiguration(getResources().getConfiguration()))
                  .put("labels", buildLabels())
                  .put("theme", buildThemePalette())
                  .put(
                      "dark",
                      (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                          == Configuration.UI_MODE_NIGHT_YES)
                  .put("tablet", isTabletLayout())
                  .put("documentDark", documentDark)
                  .put("documentTheme", documentTheme)
                  .put("dirty", viewModel.isDirty())
                  .put("scrollTop", viewModel.getScrollTop())
                  .put("pageIndex", viewModel.getPageIndex())
                  .put("zoom", viewModel.getZoom())
                  .put("scrollLeft", viewModel.getScrollLeft())
                  .put("maxInputBytes", viewModel.getByteBudget())
                  .put("readonly", pickerOpen || viewModel.isSaving())
                  .toString()
                  .replace("\u2028", "\\u2028")
                  .replace("\u2029", "\\u2029")
              + ")");
    } catch (JSONException ignored) {
      showErrorDialog(R.string.hwp_edit_load_error, new EditHwpAction(this, (byte) 2));
    }
  }

  /**
   * Copy-only also applies while the view model is still null, so header and label code can run
   * safely before onCreate finishes.
   */
  public final boolean isCopyOnlyMode() {
    return viewModel == null || viewModel.isCopyOnly() || copyOnly;
  }

  /**
   * The guard in the script turns the call into a no-op while window.HwpEditor is undefined. Calls
   * are dropped before "ready", after release, and after destroy unless a final export is pending.
   * Return values are ignored.
   */
  public final void evaluateScript(String expression) {
    if (!editorReady || released || destroyed && !exitPending) return;
    binding.codeEditorWeb.evaluateJavascript(
        "if(window.HwpEditor)window.HwpEditor." + expression + ";", null);
  }

  /**
   * The error is cleared before any dialog is shown, so each error is reported once. Code 1 is a
   * load error. Codes 3 and 4 and any other nonzero code offer a save-copy dialog with a conflict
   * message, a recovery message or a generic save-error message.
   */
  public final void refreshUi() {
    if (destroyed) return;
    int error = viewModel.getError();
    if (error != 0) {
      viewModel.clearError();
      exitAfterSave = false;
      if (error == 1)
        showErrorDialog(R.string.hwp_edit_load_error, new EditHwpAction(this, (byte) 2));
      else if (!destroyed && !isFinishing()) {
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        MessageDialogBuilder builder = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(R.string.hwp_edit_title);
        builder.setMessage(
            error == 4
                ? R.string.hwp_edit_recovery_required
                : error == 3 ? R.string.md_edit_conflict : R.string.md_edit_save_error);
        builder.setPositiveButton(
            R.string.md_edit_save_copy,
            new SaveCopyDialogListener((byte) 1, this));
        builder.setNegativeButton(R.string.lbl_cancel, null);
        currentDialog = builder.create();
        DialogUtils.showGuarded(currentDialog);
      }
    }
    binding.codeEditorFilename.setText(viewModel.getFileName());
    binding
        .codeEditorFilenameMenu
        .setContentDescription(viewModel.getFileName() + ", " + getString(R.string.lbl_file_options));
    binding.codeEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
    EditorChrome.bindSaveAction(
        binding.codeEditorSave,
        isCopyOnlyMode(),
        viewModel.isSaving()
            ? R.string.md_edit_saving
            : viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved);
    // Save and file-menu buttons are enabled only when the page has loaded (or copy-only mode
    // applies), the model is ready, and no save, picker or export is in progress.
    boolean enabled =
        (editorLoaded || copyOnly)
            && viewModel.isReady()
            && !viewModel.isSaving()
            && !pickerOpen
            && activeExportRequestId == 0;
    binding.codeEditorSave.setEnabled(enabled);
    binding.codeEditorFilenameMenu.setEnabled(enabled);
    // Once anything has been saved, RESULT_OK is set with both flags. The source provider URI is
    // attached only when a provider-backed original was saved.
    if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
      Intent result =
          new Intent()
              .putExtra(EXTRA_ORIGINAL_SAVED, viewModel.hasSavedOriginal())
              .putExtra(EXTRA_COPY_SAVED, viewModel.hasSavedCopy());
      if (viewModel.hasSavedProviderOriginal()) result.setData(viewModel.getSourceProviderUri());
      setResult(RESULT_OK, result);
    }
    // A higher serial means a save finished since the last refresh. markSaved is sent only when
    // the model is no longer dirty, and a pending exit then discards the draft and finishes.
    if (viewModel.getSaveSerial() > lastSaveSerial) {
      lastSaveSerial = viewModel.getSaveSerial();
      if (!viewModel.isDirty()) evaluateScript("markSaved()");
      Toast.makeText(
              this,
              viewModel.wasLastSaveCopy() ? R.string.md_edit_saved_copy : R.string.md_edit_saved,
              Toast.LENGTH_SHORT)
          .show();
      if (exitAfterSave && !viewModel.isDirty()) {
        viewModel.discardDraft();
        finish();
        return;
      }
    }
    initializeEditor();
    pushLayoutState();
  }

  /**
   * In copy-only mode with a ready model, the picker opens directly. Otherwise the page must have
   * loaded, and the save runs as an export whose callback is EditHwpAction 0.
   */
  public final void requestSave(boolean closeAfterSave) {
    if (pickerOpen || viewModel.isSaving()) return;
    exitAfterSave = closeAfterSave;
    if (copyOnly && viewModel.isReady()) {
      launchCopyPicker();
      return;
    }
    if (editorLoaded) requestExport(new EditHwpAction(this, (byte) 0));
  }

  /**
   * Marks a UI flush as pending, which holds back initializeEditor. If an export is already being
   * awaited, the flush is queued through pendingExportAfterFlush instead of starting a second one.
   */
  public final void requestDraftSave() {
    if (!editorLoaded || released || pickerOpen || viewModel.isSaving()) return;
    viewModel.setUiFlushPending(true);
    if (activeExportRequestId != 0) pendingExportAfterFlush = true;
    else requestExport(null);
  }

  /**
   * When an export is already awaited, a non-null callback replaces the waiting one, wrapped in a
   * UiResultTask, and no new request is sent. Otherwise the next id is taken: the first request
   * gets 1 and the next gets 2. The second script argument is true only for callback-less draft
   * exports.
   */
  public final void requestExport(Runnable afterComplete) {
    if (!editorLoaded || released || pickerOpen || viewModel.isSaving()) return;
    if (activeExportRequestId != 0) {
      if (afterComplete != null) {
        pendingExportCallback = new UiResultTask(this, afterComplete, (byte) 2);
        refreshUi();
      }
      return;
    }
    activeExportRequestId = ++exportRequestCounter;
    pendingExportCallback = afterComplete;
    // Autosave is cancelled because this export supersedes it. The 10 s timeout then starts for
    // this request id.
    mainHandler.removeCallbacks(autoSaveTask);
    if (afterComplete != null) refreshUi();
    evaluateScript("requestExport(" + activeExportRequestId + "," + (afterComplete == null) + ")");
    mainHandler.postDelayed(exportTimeoutTask, 10_000L);
  }

  /**
   * When the name ends with ".hwp" in any letter case, AppUtils.dropLast is applied with 4, the
   * length of that extension, before the name goes into the suggested copy title.
   */
  public final void launchCopyPicker() {
    if (destroyed || pickerOpen || isFinishing()) return;
    String filename = viewModel.getFileName();
    if (filename.toLowerCase(Locale.ROOT).endsWith(".hwp"))
      filename = AppUtils.dropLast(4, 0, filename);
    Intent copyIntent =
        new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/x-hwp")
            .putExtra(
                Intent.EXTRA_TITLE, getString(R.string.hwp_edit_copy_name, filename));
    // The flag is set and the UI refreshed before launching, so the buttons are disabled while the
    // picker is up. If the launch throws, the flag and exitAfterSave are rolled back and a save
    // error is shown.
    pickerOpen = true;
    refreshUi();
    try {
      createDocumentLauncher.launch(copyIntent, null);
    } catch (RuntimeException e) {
      pickerOpen = false;
      exitAfterSave = false;
      refreshUi();
      showErrorDialog(R.string.md_edit_save_error, null);
    }
  }

  /**
   * Clears all export state, including the view model's flush mark. During a pending exit the
   * WebView is released instead of showing a dialog.
   */
  public final void onExportFailed() {
    activeExportRequestId = 0;
    pendingExportCallback = null;
    viewModel.setUiFlushPending(false);
    mainHandler.removeCallbacks(exportTimeoutTask);
    if (exitPending) destroyWebView();
    else {
      exitAfterSave = false;
      refreshUi();
      showErrorDialog(R.string.hwp_edit_export_error, null);
    }
  }

  /**
   * A visible keyboard is hidden first, and when transientUiClosed is true that is the whole back
   * action. Before load or in copy-only mode, the close is confirmed directly; otherwise an export
   * runs first with EditHwpAction 5 as its callback.
   */
  public final void onBackRequested(boolean transientUiClosed) {
    if (destroyed || isFinishing() || viewModel.isSaving() || pickerOpen) return;
    LinearLayout root = binding.getRoot();
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
    // hide the keyboard first if it is showing
    if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
      Window window = getWindow();
      new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
      if (transientUiClosed) return;
    }
    if (!editorLoaded || copyOnly) confirmClose();
    else requestExport(new EditHwpAction(this, (byte) 5));
  }

  /**
   * Unlike requestSave, this clears exitAfterSave, so the activity stays open after the copy is
   * written.
   */
  public final void requestSaveCopy() {
    if (pickerOpen || viewModel.isSaving()) return;
    exitAfterSave = false;
    if (copyOnly && viewModel.isReady()) launchCopyPicker();
    else if (editorLoaded) requestExport(new EditHwpAction(this, (byte) 4));
  }

  /**
   * Any open popup is dismissed before a new one is built, and the wrap option of the shared
   * layout is hidden. The vertical offset is 4 dp; at density 2.75 that is Math.round(11.0) = 11
   * px.
   */
  public final void showFileMenu() {
    if (!editorLoaded || viewModel.isSaving() || pickerOpen || activeExportRequestId != 0) return;
    if (fileMenuPopup != null) {
      fileMenuPopup.dismiss();
      fileMenuPopup = null;
    }
    View popupView =
        getLayoutInflater()
            .inflate(R.layout.popup_code_editor_file, binding.getRoot(), false);
    popupView.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
    popupView
        .findViewById(R.id.code_editor_file_save_copy)
        .setOnClickListener(new EditorClickListener(this, (byte) 0));
    fileMenuPopup =
        EditorChrome.createFileMenu(binding.codeEditorFilenameMenu, popupView);
    fileMenuPopup.showAsDropDown(
        binding.codeEditorFilenameMenu,
        0,
        Math.round(4f * getResources().getDisplayMetrics().density),
        Gravity.END);
  }

  /**
   * A clean document discards its draft and finishes at once. A dirty one opens the
   * unsaved-changes dialog with three actions, unless some dialog is already showing.
   */
  public final void confirmClose() {
    if (!viewModel.isDirty()) {
      viewModel.discardDraft();
      finish();
      return;
    }
    if (currentDialog != null && currentDialog.isShowing()) return;
    currentDialog =
        MarkdownUnsavedChangesDialog.show(
            this,
            viewModel.getFileName(),
            isCopyOnlyMode(),
            new EditHwpAction(this, (byte) 6),
            new EditHwpAction(this, (byte) 7),
            new EditHwpAction(this, (byte) 8));
  }

  /**
   * Any showing dialog is replaced. The dialog is cancelable only when there is no follow-up
   * action, so back or outside taps cannot dismiss one that carries an action.
   */
  public final void showErrorDialog(int message, Runnable onDismiss) {
    if (destroyed || isFinishing()) return;
    if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
    MessageDialogBuilder builder = new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
    builder.setTitle(R.string.hwp_edit_title);
    builder.setMessage(message);
    builder.setPositiveButton(
        R.string.lbl_confirm,
        new EditorSavedClickListener(onDismiss, (byte) 2));
    currentDialog = builder.create();
    currentDialog.setCancelable(onDismiss == null);
    DialogUtils.showGuarded(currentDialog);
  }

  // Serves the editor page, the document bytes and bundled assets from the virtual origin only.
  public final WebResourceResponse interceptRequest(Uri uri) {
    // Scheme and authority must equal virtualOrigin exactly; a different scheme, host or explicit
    // port does not match. Any query or fragment is also refused.
    String origin = uri.getScheme() + "://" + uri.getAuthority();
    if (!virtualOrigin.equals(origin) || uri.getQuery() != null || uri.getFragment() != null)
      return forbiddenResponse();
    String path = uri.getPath();
    if ("/index.html".equals(path)) {
      Map<String, String> headers = new LinkedHashMap<String, String>();
      headers.put("Cache-Control", "no-store");
      headers.put("X-Content-Type-Options", "nosniff");
      // The page's Content Security Policy limits scripts, styles, connections and fonts to the
      // same origin, with WebAssembly compilation allowed, and sets the html lang from the UI
      // language.
      return new WebResourceResponse(
          "text/html",
          "UTF-8",
          200,
          "OK",
          headers,
          new ByteArrayInputStream(
              ("<!doctype html><html lang=\""
                      + EditorUiLanguage.fromConfiguration(getResources().getConfiguration())
                      + "\"><head><meta charset=utf-8><meta name=viewport content='width=device-width,"
                      + "initial-scale=1,maximum-scale=1'><meta http-equiv=Content-Security-Policy "
                      + "content=\"default-src 'none'; script-src 'self' 'wasm-unsafe-eval'; "
                      + "style-src 'self' 'unsafe-inline'; img-src 'self' data: blob:; "
                      + "connect-src 'self'; font-src 'self' data:; object-src 'none'; "
                      + "frame-src 'none'; base-uri 'none'; form-action 'none'\">"
                      + "<link rel=stylesheet href='/hwp_editor/editor.css'>"
                      + "</head><body><div id=hwp-editor-root></div>"
                      + "<script type=module src='/hwp_editor/editor.js'></script>"
                      + "</body></html>")
                  .getBytes(StandardCharsets.UTF_8)));
    }
    // Returns the view model's current bytes with an explicit Content-Length, or 403 while there
    // are none.
    if ("/document/input".equals(path)) {
      byte[] bytes = viewModel.getBytes();
      if (bytes == null) return forbiddenResponse();
      Map<String, String> headers = new LinkedHashMap<String, String>();
      headers.put("Cache-Control", "no-store");
      headers.put("X-Content-Type-Options", "nosniff");
      headers.put("Content-Length", Integer.toString(bytes.length));
      return new WebResourceResponse(
          "application/octet-stream", null, 200, "OK", headers, new ByteArrayInputStream(bytes));
    }
    // Only these six paths map to bundled assets; every other path is refused. The wasm file is
    // sent without a text encoding because it is binary.
    String asset = null;
    String mime = null;
    if ("/hwp_editor/editor.js".equals(path)) {
      asset = "hwp_editor/editor.js";
      mime = "application/javascript";
    } else if ("/hwp_editor/model.js".equals(path)) {
      asset = "hwp_editor/model.js";
      mime = "application/javascript";
    } else if ("/hwp_editor/editor.css".equals(path)) {
      asset = "hwp_editor/editor.css";
      mime = "text/css";
    } else if ("/hwp_viewer/rhwp.js".equals(path)) {
      asset = "hwp_viewer/rhwp.js";
      mime = "application/javascript";
    } else if ("/hwp_viewer/rhwp-pager.js".equals(path)) {
      asset = "hwp_viewer/rhwp-pager.js";
      mime = "application/javascript";
    } else if ("/hwp_viewer/rhwp_bg.wasm".equals(path)) {
      asset = "hwp_viewer/rhwp_bg.wasm";
      mime = "application/wasm";
    }
    if (asset == null) return forbiddenResponse();
    try {
      InputStream stream = getAssets().open(asset);
      Map<String, String> headers = new LinkedHashMap<String, String>();
      headers.put("Cache-Control", "no-store");
      headers.put("X-Content-Type-Options", "nosniff");
      return new WebResourceResponse(
          mime,
          mime.equals("application/wasm") ? null : "UTF-8",
          200,
          "OK",
          headers,
          stream);
    } catch (IOException e) {
      return forbiddenResponse();
    }
  }

  /**
   * Unknown message types fall through without effect, and missing fields read as empty strings, 0
   * or false through the opt accessors.
   */
  public final void handleMessage(JSONObject payload) {
    String type = payload.optString("type");
    if ("ready".equals(type)) {
      editorReady = true;
      initializeEditor();
    } else if ("loaded".equals(type)) {
      editorLoaded = true;
      binding.codeEditorLoading.setVisibility(View.GONE);
      refreshUi();
      // Content-ready handling runs here only when initialize was already sent; the page's load
      // alone is not enough.
      if (initializeSent && viewModel.isReady()) onEditorContentReady();
    } else if ("changed".equals(type)) {
      // A missing "dirty" field counts as dirty. Autosave is rescheduled only when no picker or
      // save is active.
      viewModel.changed(payload.optBoolean("dirty", true));
      mainHandler.removeCallbacks(autoSaveTask);
      if (!pickerOpen && !viewModel.isSaving()) mainHandler.postDelayed(autoSaveTask, 750L);
      refreshUi();
    } else if ("position".equals(type)) {
      viewModel.position(payload.optInt("scrollTop"), payload.optInt("pageIndex"));
      viewModel.zoom(payload.optInt("zoom"), payload.optInt("scrollLeft"));
    } else if ("export".equals(type)) {
      int requestId = payload.optInt("requestId");
      // Answers for stale ids, or any answer while no export is awaited, are dropped.
      if (requestId != activeExportRequestId || activeExportRequestId == 0) return;
      // With a byte budget of 3,000,000, the limit is 12,000,000 / 3 + 8 = 4,000,008 characters,
      // just above the 4,000,000 that base64 needs for that many bytes.
      String encoded = payload.optString("bytes");
      // Base64 text longer than the byte budget allows is rejected before decoding
      if (encoded.length() > (viewModel.getByteBudget() << 2) / 3L + 8L) {
        onExportFailed();
        return;
      }
      byte[] hwpBytes = Base64.decode(encoded, Base64.NO_WRAP);
      // The flush flag is read and cleared before checkpoint, and its inverse is passed as the
      // third argument. When a flush was queued, requestExport starts a fresh export carrying the
      // same callback, so the callback runs only after that later export.
      boolean createdAfterFlush = pendingExportAfterFlush;
      pendingExportAfterFlush = false;
      if (!viewModel.checkpoint(hwpBytes, payload.optBoolean("dirty", viewModel.isDirty()), !createdAfterFlush)) {
        onExportFailed();
        return;
      }
      activeExportRequestId = 0;
      mainHandler.removeCallbacks(exportTimeoutTask);
      Runnable action = pendingExportCallback;
      pendingExportCallback = null;
      if (createdAfterFlush) requestExport(action);
      else if (exitPending) destroyWebView();
      else {
        if (action != null) action.run();
        refreshUi();
      }
    } else if ("error".equals(type)) {
      // Whether an export was awaited decides between the export and load error messages. Before
      // the page loads, the dialog carries EditHwpAction 2.
      boolean wasExportRequest = activeExportRequestId != 0;
      activeExportRequestId = 0;
      pendingExportCallback = null;
      viewModel.setUiFlushPending(false);
      mainHandler.removeCallbacks(exportTimeoutTask);
      if (exitPending) destroyWebView();
      else {
        exitAfterSave = false;
        refreshUi();
        showErrorDialog(
            wasExportRequest ? R.string.hwp_edit_export_error : R.string.hwp_edit_load_error,
            editorLoaded ? null : new EditHwpAction(this, (byte) 2));
      }
    }
  }

  /**
   * Before load, after release or in copy-only mode, this goes straight to back handling.
   * Otherwise the page is asked to close its transient UI, with a token and a 1 s timeout; a
   * timeout or an exception in evaluateJavascript counts as a failure.
   */
  public final void requestCloseTransientUi(boolean afterClose) {
    if (viewModel.isSaving() || pickerOpen || closeUiPending) return;
    if (!editorLoaded || released || copyOnly) {
      onBackRequested(afterClose);
      return;
    }
    closeUiPending = true;
    int token = ++transientUiToken;
    transientUiTimeout = () -> onTransientUiClosed(token, afterClose, true);
    mainHandler.postDelayed(transientUiTimeout, 1_000L);
    try {
      binding.codeEditorWeb.evaluateJavascript(
          "Boolean(window.HwpEditor&&window.HwpEditor.closeTransientUi&&"
              + "window.HwpEditor.closeTransientUi())",
          new CopySavedCallback(this, token, afterClose));
    } catch (RuntimeException e) {
      onTransientUiClosed(token, afterClose, false);
    }
  }

  /**
   * Callbacks with an older token, or arriving after the request resolved, are ignored. Back
   * handling continues only on success and while the activity is still alive.
   */
  public final void onTransientUiClosed(int token, boolean afterClose, boolean failed) {
    if (token != transientUiToken || !closeUiPending) return;
    closeUiPending = false;
    if (transientUiTimeout != null) mainHandler.removeCallbacks(transientUiTimeout);
    transientUiTimeout = null;
    if (!failed && !destroyed && !isFinishing()) onBackRequested(afterClose);
  }

  /**
   * Safe to call repeatedly because released short-circuits later calls. It cancels all timers and
   * clears export state, and bumping the token makes any late close-transient-UI callback stale.
   * The WebView is removed from its parent before destroy(), as the platform expects a WebView to
   * leave the view hierarchy first.
   */
  public final void destroyWebView() {
    if (released) return;
    released = true;
    exitPending = false;
    mainHandler.removeCallbacks(exportTimeoutTask);
    mainHandler.removeCallbacks(forceExitTask);
    mainHandler.removeCallbacks(autoSaveTask);
    activeExportRequestId = 0;
    pendingExportCallback = null;
    transientUiToken++;
    closeUiPending = false;
    if (transientUiTimeout != null) mainHandler.removeCallbacks(transientUiTimeout);
    transientUiTimeout = null;
    CodeEditorWebView webView = binding.codeEditorWeb;
    if (FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
      try {
        WebMessageListenerCompat.removeWebMessageListener(webView, "HwpEditorMessages");
      } catch (RuntimeException ignored) {
      }
    }
    webView.stopLoading();
    if (webView.getParent() instanceof ViewGroup)
      ((ViewGroup) webView.getParent()).removeView(webView);
    webView.destroy();
  }

}
