/*
 * Hosts an RTF editor whose editing surface is a JavaScript page inside a WebView, while the view
 * model holds the authoritative source text, undo history, drafts and save state. The page loads
 * from a random origin under the reserved .invalid domain, and interceptRequest serves its script
 * and preview PNGs from memory. The activity sends the parsed document with load() and later
 * options with setOptions(), and receives versioned JSON messages in handleEditorMessage. Each
 * accepted edit patches both the parsed document and the view model source and must carry the next
 * revision number; any mismatch goes through recoverFromEditError, which re-parses and reloads.
 * Closing, stopping and saving instance state first request a numbered snapshot from the page,
 * bounded by a five-second timeout, so the latest typed text reaches the view model.
 */
package net.telrario.officereader.ui.activities.edit;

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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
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
import net.telrario.officereader.ui.edit.RtfEditorLabels;
import net.telrario.officereader.ui.edit.RtfEmbeddedImage;
import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;
import net.telrario.officereader.ui.edit.RtfRichDocument;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackPressCallback;
import unnamed.EditRtfResultCallback;
import unnamed.EditRtfWebInitTask;
import unnamed.ReaderWebViewClient;
import unnamed.ReleaseWebViewClient;
import unnamed.UiResultTask;
import unnamed.WebChromeClientCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.WebSettingsCompat;
import unnamed.ActivityResultContract;

public final class EditRtfActivity extends BaseEditorActivity {
	/**
	 * Result extra set by refreshUi once anything was saved: true when the original file was
	 * written, false when only a copy was.
	 */
	public static final String EXTRA_ORIGINAL_SAVED = "rtf.editor.originalSaved";

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Single background thread for parsing and script preparation; onDestroy stops it with
	 * shutdownNow, which interrupts running work such as renderEmbeddedImages.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Random origin per activity instance; the reserved .invalid top-level domain never resolves,
	 * and the same string gates the message listener and the paths interceptRequest answers.
	 */
	public final String baseUrl = "https://rtf-" + UUID.randomUUID() + ".officereader.invalid";

	public ActivityEditCodeBinding binding;
	public RtfEditorViewModel viewModel;
	public ActivityResultLauncher<Object> saveLauncher;
	public RtfRichDocument richDocument;
	public String filePath;
	public Dialog activeDialog;
	public PopupWindow fileMenuPopup;
	public boolean isDarkTheme;
	public JSONObject documentTheme;
	public volatile String editorScript;
	/**
	 * Volatile so an assignment made on one thread is visible to another thread reading the map;
	 * replaced as a whole, never modified in place.
	 */
	public volatile Map<String, byte[]> previewImages = Collections.emptyMap();
	public boolean editorReady;
	public boolean editorLoaded;
	public boolean documentLoadRequested;
	public boolean documentSent;

	/**
	 * Revision counter shared with the page: edits must arrive as revision + 1, and command,
	 * editingFinished and snapshot messages must match it exactly.
	 */
	public int revision;
	/**
	 * Id of the snapshot currently awaited, 0 when none; a nonzero value disables the save button
	 * and file menu and blocks new snapshots and commands.
	 */
	public int pendingFlushId;
	public int snapshotCounter;
	public Runnable pendingSnapshotCallback;
	/**
	 * Fires five seconds after requestSnapshot; if the page has not answered by then, the editor
	 * is reset rather than left blocked.
	 */
	public final Runnable snapshotTimeoutTask = () -> {
		if (pendingFlushId != 0) {
			recoverFromEditError();
		}
	};
	public boolean applyingRichEdit;
	public boolean readOnly;
	public boolean selectionFinished;
	public boolean destroyed;
	public boolean webViewDestroyed;
	public boolean keepDraftOnDestroy;
	public boolean pickerOpen;
	public boolean exitAfterSave;
	public boolean flushPending;
	public boolean closeTransientPending;
	public Uri pendingCopyUri;
	public int lastSaveSerial;
	/**
	 * -1 means no restored selection is waiting; refreshUi applies the restored pair once the view
	 * model is ready.
	 */
	public int pendingSelectionStart = -1;
	public int pendingSelectionEnd;

	@Override
	public boolean shouldApplyImeInsetsToContent() {
		return true;
	}

	public static Intent newIntent(Context context, String filePath) {
		return new Intent(context, EditRtfActivity.class).putExtra("filePath", filePath);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityEditCodeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setTitle(R.string.rtf_edit_title);
		viewModel = new ViewModelProvider(this).get(RtfEditorViewModel.class);
		lastSaveSerial = viewModel.getSaveSerial();
		// A malformed intent or saved bundle leaves filePath null instead of crashing; open
		// receives the null path.
		try {
			filePath = savedInstanceState == null
					? getIntent().getStringExtra("filePath")
					: savedInstanceState.getString("filePath");
			if (savedInstanceState != null) {
				// Active block and selection are restored from the bundle only when the view model
				// is not yet ready; a ready view model already holds its own current values.
				if (!viewModel.isReady()) {
					viewModel.setActiveBlockId(savedInstanceState.getString("rtf.editor.active"));
				}
				pickerOpen = savedInstanceState.getBoolean("rtf.editor.picker");
				exitAfterSave = savedInstanceState.getBoolean("rtf.editor.exit");
				selectionFinished = savedInstanceState.getBoolean("rtf.editor.selectionFinished");
				String copyResult = savedInstanceState.getString("rtf.editor.copyResult");
				if (copyResult != null) pendingCopyUri = Uri.parse(copyResult);
				if (!viewModel.isReady()) {
					pendingSelectionStart = savedInstanceState.getInt("rtf.editor.selectionStart");
					pendingSelectionEnd = savedInstanceState.getInt("rtf.editor.selectionEnd");
				}
			}
		} catch (RuntimeException ignored) {
			filePath = null;
		}

		isDarkTheme = EditorDocumentAppearance.isDark(this, filePath);
		try {
			documentTheme = EditorDocumentAppearance.theme(this, isDarkTheme);
		} catch (JSONException ignored) {
		}
		setTitle(R.string.rtf_edit_title);
		// The save launcher must be registered during onCreate, before the activity starts, as the
		// activity result API requires.
		saveLauncher = registerForActivityResult(new ActivityResultContract((byte) 4), new EditRtfResultCallback(this));

		// Back in the header takes the same path as system back with no keyboard flag, so
		// transient page UI closes first.
		binding.codeEditorBack.setOnClickListener(v -> dismissTransientUi(false));
		binding.codeEditorSave.setOnClickListener(v -> viewModel.save(this));
		binding.codeEditorSave.setOnLongClickListener(v -> {
			launchSaveAsPicker();
			return true;
		});
		binding.codeEditorFilenameMenu.setOnClickListener(v -> showFileMenu());
		binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
		// Header fitting depends on both root and WebView sizes; canSplitPane reads the WebView
		// width, so either view changing size triggers relayout.
		binding.getRoot().addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop,
				oldRight, oldBottom) -> updateChromeLayout());
		binding.codeEditorWeb.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop,
				oldRight, oldBottom) -> updateChromeLayout());
		getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 8, this));

		CodeEditorWebView web = binding.codeEditorWeb;
		web.setBackgroundColor(getColor(R.color.colorBackground));
		// JavaScript runs, but file, content and network access, DOM storage and form saving are
		// off; everything the page needs comes from interceptRequest.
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
		// Matches the system font scale, e.g. 1.3 gives 130 percent; a NaN, infinite or
		// non-positive scale falls back to 100.
		web.getSettings().setTextZoom(
				Float.isFinite(fontScale) && fontScale > 0f ? Math.round(fontScale * 100f) : 100);
		// Automatic darkening is turned off because the page receives explicit light or dark
		// colors in its theme payload.
		if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING))
			WebSettingsCompat.setAlgorithmicDarkeningAllowed(web.getSettings(), false);
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
			WebSettingsCompat.setForceDark(web.getSettings(), WebSettings.FORCE_DARK_OFF);
		web.setWebChromeClient(new WebChromeClientCompat((byte) 6));
		web.setWebViewClient(new ReaderWebViewClient(this));
		if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
			// Only messages from the random baseUrl origin reach the listener, so other content
			// cannot post editor messages.
			WebViewCompat.addWebMessageListener(
					web,
					"CodeEditorMessages",
					Collections.singleton(baseUrl),
					new EditRtfResultCallback(this));
			executor.execute(new EditRtfWebInitTask(this, web, (byte) 0));
		} else {
			// Without message support, only the document load is started; editorReady stays false,
			// so no script is evaluated.
			mainHandler.post(this::pushDocumentToEditor);
		}

		// Every view model change re-runs refreshUi, which reconciles the header, dialogs and save
		// results and retries sending the document.
		viewModel.updates().observe(this, ignored -> refreshUi());
		viewModel.open(
				this,
				filePath,
				savedInstanceState == null ? null : savedInstanceState.getString("rtf.editor.draft"),
				-1,
				savedInstanceState == null ? 0 : savedInstanceState.getInt("rtf.editor.scroll"),
				false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Snapshot is requested first so the page's latest text can still reach the view model;
		// the reply arrives asynchronously, after this method returns.
		flushPendingEdits();
		outState.putString("filePath", filePath);
		outState.putString("rtf.editor.draft", viewModel.getDraftToken());
		outState.putInt("rtf.editor.scroll", viewModel.getScrollY());
		outState.putInt("rtf.editor.selectionStart", viewModel.getSelectionStart());
		outState.putString("rtf.editor.active", viewModel.getActiveBlockId());
		outState.putBoolean("rtf.editor.selectionFinished", selectionFinished);
		outState.putInt("rtf.editor.selectionEnd", viewModel.getSelectionEnd());
		outState.putBoolean("rtf.editor.picker", pickerOpen);
		outState.putBoolean("rtf.editor.exit", exitAfterSave);
		if (pendingCopyUri != null) outState.putString("rtf.editor.copyResult", pendingCopyUri.toString());
		// Draft is persisted now with what the view model already has, independently of the
		// snapshot requested above.
		viewModel.persistDraft();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both the configuration change and resume recompute the document theme, since night mode
		// may differ after either; setOptions forwards it once the editor is loaded.
		isDarkTheme = EditorDocumentAppearance.isDark(this, filePath);
		try {
			documentTheme = EditorDocumentAppearance.theme(this, isDarkTheme);
		} catch (JSONException ignored) {
		}
		updateChromeLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		isDarkTheme = EditorDocumentAppearance.isDark(this, filePath);
		try {
			documentTheme = EditorDocumentAppearance.theme(this, isDarkTheme);
		} catch (JSONException ignored) {
		}
		updateChromeLayout();
	}

	@Override
	public void onStop() {
		dismissFileMenu();
		// Stopping the activity flushes page text and persists the draft so backgrounded work
		// survives process death.
		flushPendingEdits();
		if (viewModel != null)
			viewModel.persistDraft();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Only a configuration change with a snapshot still in flight keeps the WebView alive; in
		// every other case it is destroyed immediately.
		keepDraftOnDestroy = isChangingConfigurations() && flushPending
				&& pendingFlushId != 0 && !webViewDestroyed;
		destroyed = true;
		dismissFileMenu();
		// Clears all posted work, including the snapshot timeout, before the delayed release below
		// is scheduled.
		mainHandler.removeCallbacksAndMessages(null);
		executor.shutdownNow();
		if (activeDialog != null) activeDialog.dismiss();
		if (keepDraftOnDestroy)
			// Give the pending snapshot a chance to arrive before releasing the editor
			mainHandler.postDelayed(this::releaseEditorState, 5000);
		else {
			// Clears the flag so a recreated activity sharing this view model does not wait on a
			// flush that will never finish.
			viewModel.setUiFlushPending(false);
			destroyWebView();
		}
		super.onDestroy();
	}

	/**
	 * Runs at most once per instance because webViewDestroyed is set first; the listener and
	 * clients are detached and the view unparented before destroy().
	 */
	public final void destroyWebView() {
		if (binding != null && !webViewDestroyed) {
			webViewDestroyed = true;
			// Dropping the map stops any later preview request from returning image bytes.
			previewImages = Collections.emptyMap();
			CodeEditorWebView web = binding.codeEditorWeb;
			web.stopLoading();
			web.setWebChromeClient(null);
			if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER))
				WebViewCompat.removeWebMessageListener(web, "CodeEditorMessages");
			web.setWebViewClient(new ReleaseWebViewClient((byte) 4));
			if (web.getParent() instanceof ViewGroup)
				((ViewGroup) web.getParent()).removeView(web);
			web.destroy();
		}
	}

	/**
	 * Empty plain-text body returned for every URL the editor does not serve.
	 */
	public static WebResourceResponse emptyResponse() {
		return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
	}

	/**
	 * Renders embedded images to PNG previews under two running budgets, 8 MiB of data and
	 * 8,000,000 pixels; an image that would overflow either is skipped while later, smaller ones
	 * may still fit.
	 */
	public static Map<String, byte[]> renderEmbeddedImages(RtfRichDocument source) {
		Map<String, byte[]> result = new LinkedHashMap<>();
		long bytes = 0;
		long pixels = 0;
		for (RtfEmbeddedImage image : source.getEmbeddedImages()) {
			// shutdownNow interrupts this thread, ending the loop early and returning what was
			// rendered so far.
			if (Thread.currentThread().isInterrupted()) break;
			byte[] data = RtfImagePreviewRenderer.render(image);
			if (data == null || bytes + data.length > 8 * 1024 * 1024) continue;
			long imagePixels = 0;
			// The PNG IHDR width sits at bytes 16 to 19 and the height at 20 to 23; shorter data
			// gives zero pixels and is skipped.
			if (data.length >= 24) {
				// Width and height from the PNG header, big-endian
				int width = 0, height = 0;
				for (int index = 0; index < 4; index++) {
					width = (width << 8) | (data[16 + index] & 0xff);
					height = (height << 8) | (data[20 + index] & 0xff);
				}
				// A dimension with the top bit set reads as negative and is rejected here; the
				// long multiply avoids int overflow, e.g. 5000 by 5000 gives 25,000,000, over the
				// budget.
				if (width > 0 && height > 0) imagePixels = (long) width * height;
			}
			// Example: ten 1000 by 1000 previews give 1,000,000 pixels each, so the first eight
			// are kept and the last two skipped.
			if (imagePixels <= 0 || pixels + imagePixels > 8_000_000) continue;
			// Keys are image ids, which interceptRequest looks up after stripping ".png" from the
			// requested name.
			result.put(image.getId(), data);
			bytes += data.length;
			pixels += imagePixels;
		}
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Called repeatedly and returns early until every precondition holds: view model ready,
	 * document parsed, page ready, and nothing sent yet for the current state.
	 */
	public final void pushDocumentToEditor() {
		if (!viewModel.isReady() || destroyed || readOnly || applyingRichEdit)
			return;
		// Waits while a flush flag is set in the view model that this instance did not set itself,
		// such as one left by an instance destroyed during a configuration change.
		if (viewModel.isUiFlushPending() && !flushPending) return;
		if (richDocument == null) {
			// Starts exactly one background load with the current source; until richDocument is
			// set, later calls simply return.
			if (!documentLoadRequested) {
				documentLoadRequested = true;
				String source = viewModel.getSource();
				executor.execute(new UiResultTask(this, source, (byte) 4));
			}
			return;
		}
		if (!editorReady || documentSent)
			return;
		// Set before building the payload so re-entrant calls do not send twice; it is reset on
		// failure and whenever the document must be reloaded.
		documentSent = true;
		try {
			JSONObject labels = RtfEditorLabels.create(this);
			JSONObject theme = new JSONObject()
					.put("background", colorHex(R.color.colorBackground))
					.put("text", colorHex(R.color.textColorPrimary))
					.put("secondary", colorHex(R.color.textColorSecondary))
					.put("accent", colorHex(R.color.sort_option_selected_foreground))
					.put("line", colorHex(R.color.colorDivider))
					.put("surface", colorHex(R.color.fabBackground));
			// Full editor state in one message: model, revision, restored selection, scroll and
			// active block, undo availability, save state and theming, so a reload resumes where
			// the user was.
			JSONObject payload = new JSONObject()
					.put("model", new JSONObject(richDocument.getModelJson()))
					.put("revision", revision)
					.put("previewBaseUrl", baseUrl + "/preview/")
					.put("labels", labels)
					.put("theme", theme)
					.put("fontSize", 16)
					.put("documentDark", isDarkTheme)
					.put("documentTheme", documentTheme)
					.put("tablet", canSplitPane())
					.put("selectionStart", viewModel.getSelectionStart())
					.put("selectionEnd", viewModel.getSelectionEnd())
					.put("scrollTop", viewModel.getScrollY())
					.put("activeId", viewModel.getActiveBlockId())
					.put("selectionFinished", selectionFinished)
					.put("canUndo", viewModel.canUndo())
					.put("canRedo", viewModel.canRedo())
					.put("saveState", viewModel.isDirty() ? "dirty" : "saved")
					.put("readonly", viewModel.isSaving() || pickerOpen)
					.put("languageTag", getResources().getConfiguration().getLocales().get(0).toLanguageTag())
					.put("encodingLabel", viewModel.getEncodingLabel());
			evaluateScript("load(" + toScriptJson(payload) + ")");
		} catch (JSONException ignored) {
			documentSent = false;
			// A payload that cannot be built leaves the document unusable, so confirming the error
			// closes the activity.
			showErrorDialog(R.string.rtf_edit_load_error, () -> finish());
		}
	}

	public final String colorHex(int id) {
		// Alpha is masked off, e.g. 0xFF121212 becomes "#121212".
		return String.format(Locale.ROOT, "#%06x", getColor(id) & 0xffffff);
	}

	public static String toScriptJson(JSONObject object) {
		// Line and paragraph separators are not valid inside JavaScript string literals
		return object.toString()
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * Central reconcile step, run on every view model update and after most state changes; it may
	 * finish the activity and always ends by retrying pushDocumentToEditor.
	 */
	public final void refreshUi() {
		if (destroyed)
			return;
		// When the view model source changed outside a rich edit, such as an undo or a restored
		// draft, the parsed document is stale and must be re-parsed and re-sent.
		if (richDocument != null && !applyingRichEdit
				&& !richDocument.getSource().equals(viewModel.getSource())) {
			richDocument = null;
			documentSent = false;
			editorLoaded = false;
		}
		if (viewModel.isReady() && pendingSelectionStart >= 0) {
			viewModel.updateSelection(pendingSelectionStart, pendingSelectionEnd);
			pendingSelectionStart = -1;
		}
		if (viewModel.isReady() && !viewModel.isSaving() && pendingCopyUri != null) {
			Uri uri = pendingCopyUri;
			pendingCopyUri = null;
			viewModel.saveCopy(this, uri);
		}
		// Error codes: 1 is a load failure that closes the editor, 3 is a revision conflict, and
		// any other nonzero value is a generic save error; all cancel a pending exit.
		int error = viewModel.getError();
		if (error != 0) {
			viewModel.clearError();
			exitAfterSave = false;
			if (error == 1)
				showErrorDialog(R.string.rtf_edit_load_error, () -> finish());
			else
				showSaveErrorDialog(error == 3);
		}

		binding.codeEditorFilename.setText(viewModel.getFileName());
		binding.codeEditorFilename.setTooltipText(viewModel.getFileName());
		binding.codeEditorFilenameMenu
				.setContentDescription(viewModel.getFileName() + ", " + getString(R.string.lbl_file_options));
		binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
		binding.codeEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
		int saveTextRes = viewModel.isSaving()
				? R.string.md_edit_saving
				: viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved;
		EditorChrome.bindSaveAction(binding.codeEditorSave, viewModel.isCopyOnly(), saveTextRes);
		// Save and menu stay disabled until the page has loaded, and while a save, snapshot or
		// picker is in progress.
		boolean interactive = viewModel.isReady()
				&& (editorLoaded || readOnly)
				&& !viewModel.isSaving()
				&& pendingFlushId == 0
				&& !pickerOpen;
		binding.codeEditorSave.setEnabled(interactive);
		binding.codeEditorFilenameMenu.setEnabled(interactive);
		if (editorLoaded) {
			try {
				evaluateScript("setOptions(" + toScriptJson(new JSONObject()
						.put("readonly", viewModel.isSaving() || pickerOpen)
						.put("canUndo", viewModel.canUndo())
						.put("canRedo", viewModel.canRedo())
						.put("saveState", viewModel.isSaving() ? "saving"
								: viewModel.isDirty() ? "dirty" : "saved")) + ")");
			} catch (JSONException ignored) {
			}
		}
		updateChromeLayout();
		// The result is refreshed on each pass so the caller learns whether the original or only a
		// copy was written.
		if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_ORIGINAL_SAVED,
					viewModel.hasSavedOriginal()));
		}
		// A higher serial means a save completed since the last pass; markSaved is sent only when
		// no edits arrived in the meantime.
		if (viewModel.getSaveSerial() > lastSaveSerial) {
			lastSaveSerial = viewModel.getSaveSerial();
			if (!viewModel.isDirty())
				evaluateScript("markSaved()");
			Toast.makeText(this, viewModel.wasLastSaveCopy()
					? R.string.md_edit_saved_copy : R.string.md_edit_saved,
					Toast.LENGTH_SHORT).show();
			// Exit after save happens only when the save left nothing unsaved; otherwise the user
			// stays in the editor.
			if (exitAfterSave && !viewModel.isDirty()) {
				viewModel.discardDraft();
				finish();
				return;
			}
		}
		pushDocumentToEditor();
	}

	/**
	 * Back first asks the page to close its own transient UI; only when the page reports nothing
	 * was closed does the activity continue with closing.
	 */
	public final void dismissTransientUi(boolean systemKeyboardWasVisible) {
		if (viewModel.isSaving() || pendingFlushId != 0 || pickerOpen)
			return;
		if (!editorLoaded || readOnly || webViewDestroyed || destroyed) {
			handleBackRequest(systemKeyboardWasVisible);
			return;
		}
		// A query already in flight absorbs repeated back presses, so the page is asked at most
		// once at a time.
		if (closeTransientPending)
			return;
		closeTransientPending = true;
		binding.codeEditorWeb.evaluateJavascript(
				"Boolean(window.RtfEditor&&window.RtfEditor.closeTransientUi&&window.RtfEditor.closeTransientUi())",
				result -> {
					closeTransientPending = false;
					// The callback gets the JavaScript result as a string, so "true" means the
					// page consumed the back press.
					if (!Boolean.parseBoolean(result) && !destroyed && !isFinishing())
						handleBackRequest(systemKeyboardWasVisible);
				});
	}

	public final void handleBackRequest(boolean systemKeyboardWasVisible) {
		if (viewModel.isSaving() || pendingFlushId != 0 || pickerOpen || destroyed || isFinishing())
			return;
		LinearLayout root = binding.getRoot();
		WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
		// A visible keyboard is hidden first; if the caller saw it visible, this back press only
		// closes the keyboard.
		if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
			Window window = getWindow();
			new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
			if (systemKeyboardWasVisible)
				return;
		}
		// With a loaded editor, closing waits for a snapshot so the dirty check in requestClose
		// sees the latest text.
		if (editorLoaded)
			requestSnapshot(this::requestClose);
		else
			requestClose();
	}

	/**
	 * Marks a flush pending in both the activity and the view model, then snapshots so
	 * persistDraft runs with current page text; an already pending snapshot is not replaced.
	 */
	public final void flushPendingEdits() {
		if (!editorLoaded || readOnly || webViewDestroyed || destroyed
				|| viewModel.isSaving() || pickerOpen) {
			return;
		}
		flushPending = true;
		viewModel.setUiFlushPending(true);
		if (pendingFlushId == 0)
			requestSnapshot(viewModel::persistDraft);
	}

	/**
	 * Only one snapshot may be outstanding; a second request while one is pending is dropped along
	 * with its callback.
	 */
	public final void requestSnapshot(Runnable callback) {
		if (!editorLoaded) {
			// Read-only content has nothing unflushed, so the callback runs at once; otherwise,
			// without a loaded editor, nothing happens.
			if (readOnly) callback.run();
			return;
		}
		if (viewModel.isSaving() || pendingFlushId != 0) {
			return;
		}
		// Ids grow from 1, so 0 stays free to mean none pending and a late reply to an older
		// snapshot never matches.
		pendingFlushId = ++snapshotCounter;
		pendingSnapshotCallback = callback;
		// Refreshing here disables save and menu while pendingFlushId is set.
		refreshUi();
		evaluateScript("snapshot(" + pendingFlushId + ")");
		mainHandler.postDelayed(snapshotTimeoutTask, 5000);
	}

	/**
	 * Message handler; anything without version 1 is ignored, and apart from ready and loaded,
	 * messages count only after the document has loaded.
	 */
	public final void handleEditorMessage(JSONObject message) throws JSONException {
		if (message.optInt("version", -1) != 1)
			return;
		String type = message.getString("type");
		if ("ready".equals(type)) {
			editorReady = true;
			pushDocumentToEditor();
			return;
		}
		// Loaded counts once, and only after a document was actually sent; duplicates are ignored.
		if ("loaded".equals(type) && documentSent
				&& viewModel.isReady() && !editorLoaded) {
			editorLoaded = true;
			binding.codeEditorLoading.setVisibility(View.GONE);
			onEditorContentReady();
			refreshUi();
			return;
		}
		if (!editorLoaded || !viewModel.isReady())
			return;
		if ("editingFinishRequested".equals(type)) {
			Window window = getWindow();
			new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
		} else if ("editingFinished".equals(type)
				&& message.optInt("revision", -1) == revision) {
			applySelectionState(message);
			selectionFinished = true;
			Window window = getWindow();
			new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
		} else if ("edit".equals(type)) {
			if (richDocument == null || !richDocument.getSource().equals(viewModel.getSource())) {
				recoverFromEditError();
				return;
			}
			int nextRevision = message.getInt("revision");
			// Example: with revision 4, an edit carrying 5 is applied, while 5 again or 6 means
			// the page and activity disagree, so the editor is reloaded.
			if (nextRevision != revision + 1) {
				recoverFromEditError();
				return;
			}
			String blockId = message.getString("blockId");
			try {
				RtfRichDocument.Patch patch = richDocument.patch(
						blockId,
						message.getString("html"));
				// Blocks refreshUi from discarding richDocument while it is already committed but
				// the view model source is not yet updated.
				applyingRichEdit = true;
				richDocument.commit(patch);
				if (viewModel.applyRichEdit(
						patch.start, patch.end, patch.replacement)) {
					revision = nextRevision;
					applySelectionState(message);
					// Acknowledges the accepted revision so the page can send the next edit.
					evaluateScript("ack(" + toScriptJson(new JSONObject()
							.put("revision", revision)
							.put("blockId", blockId)
							.put("accepted", true)) + ")");
				} else {
					// The view model rejected the change after richDocument already committed it,
					// so the parsed copy is rebuilt from the authoritative source before
					// reloading.
					richDocument = RtfRichDocument.parse(viewModel.getSource());
					recoverFromEditError();
					return;
				}
			} catch (IllegalArgumentException ignored) {
				recoverFromEditError();
				return;
			} finally {
				applyingRichEdit = false;
			}
			refreshUi();
		} else if ("command".equals(type)
				&& message.optInt("revision", -1) == revision
				&& !viewModel.isSaving() && pendingFlushId == 0) {
			applySelectionState(message);
			String command = message.optString("name");
			applyingRichEdit = true;
			// Only undo and redo are recognized; any other name counts as not applied.
			boolean applied = "undo".equals(command)
					? viewModel.undoRichEdit()
					: "redo".equals(command)
							&& viewModel.redoRichEdit();
			applyingRichEdit = false;
			if (applied) {
				// Undo or redo changes the source outside the page, so the whole document is
				// re-parsed and re-sent under a new revision.
				richDocument = RtfRichDocument.parse(viewModel.getSource());
				revision++;
				documentSent = false;
				pushDocumentToEditor();
				refreshUi();
			}
		} else if ("selection".equals(type)) {
			applySelectionState(message);
		} else if ("snapshot".equals(type)
				&& message.getInt("flushId") == pendingFlushId && pendingFlushId != 0) {
			if (message.getInt("revision") != revision) {
				recoverFromEditError();
				return;
			}
			if (message.has("html") && message.has("blockId")) {
				try {
					RtfRichDocument.Patch patch = richDocument.patch(
							message.getString("blockId"),
							message.getString("html"));
					// The block the page reports must re-create exactly the source the view model
					// already holds; any difference means an edit was lost and triggers recovery.
					if (!patch.getUpdatedSource().equals(viewModel.getSource())) {
						recoverFromEditError();
						return;
					}
				} catch (IllegalArgumentException ignored) {
					recoverFromEditError();
					return;
				}
			}
			applySelectionState(message);
			pendingFlushId = 0;
			mainHandler.removeCallbacks(snapshotTimeoutTask);
			Runnable callback = pendingSnapshotCallback;
			pendingSnapshotCallback = null;
			// After destroy, only the draft is saved; the callback would act on a finished
			// activity.
			if (keepDraftOnDestroy) viewModel.persistDraft();
			else if (callback != null) callback.run();
			if (flushPending) {
				flushPending = false;
				viewModel.setUiFlushPending(false);
				if (keepDraftOnDestroy) {
					releaseEditorState();
					return;
				}
			}
			refreshUi();
		}
	}

	/**
	 * Final teardown for a kept-alive WebView, reached either from the snapshot reply or from the
	 * five-second delayed post in onDestroy.
	 */
	public final void releaseEditorState() {
		keepDraftOnDestroy = false;
		flushPending = false;
		viewModel.persistDraft();
		viewModel.setUiFlushPending(false);
		mainHandler.removeCallbacksAndMessages(null);
		destroyWebView();
	}

	/**
	 * Drops any pending snapshot and exit, saves the draft, re-parses from the view model and
	 * reloads the page, then shows the error without closing.
	 */
	public final void recoverFromEditError() {
		pendingFlushId = 0;
		pendingSnapshotCallback = null;
		exitAfterSave = false;
		mainHandler.removeCallbacks(snapshotTimeoutTask);
		flushPending = false;
		viewModel.setUiFlushPending(false);
		// During deferred destruction there is no page to reload, so the editor is simply
		// released.
		if (keepDraftOnDestroy) {
			releaseEditorState();
			return;
		}
		editorLoaded = false;
		documentSent = false;
		viewModel.persistDraft();
		richDocument = RtfRichDocument.parse(viewModel.getSource());
		pushDocumentToEditor();
		showErrorDialog(R.string.rtf_edit_load_error, null);
	}

	public final void applySelectionState(JSONObject message) {
		// Missing fields keep current values; a missing end collapses to the start, giving a
		// caret.
		int start = message.optInt("selectionStart", viewModel.getSelectionStart());
		int end = message.optInt("selectionEnd", start);
		viewModel.updateSelection(start, end);
		if (message.has("selectionFinished")) selectionFinished = message.optBoolean("selectionFinished");
		// blockId takes precedence over activeId; the active block is only tracked while the
		// selection is not finished.
		Object active = message.opt("blockId");
		if (!(active instanceof String)) active = message.opt("activeId");
		if (!selectionFinished && active instanceof String)
			viewModel.setActiveBlockId((String) active);
		viewModel.updatePosition(-1, message.optInt("scrollTop", viewModel.getScrollY()), false);
	}

	/**
	 * Serves only two kinds of paths on baseUrl: preview PNGs named "i" plus one to four digits,
	 * and editor.js; every other URL gets the empty response.
	 */
	public final WebResourceResponse interceptRequest(Uri uri) {
		String url = uri.toString();
		String prefix = baseUrl + "/preview/";
		if (url.startsWith(prefix)) {
			String name = url.substring(prefix.length());
			// Example: ".../preview/i12.png" looks up key "i12", while "i12345.png" fails the
			// pattern and gets the empty body.
			if (name.matches("i[0-9]{1,4}\\.png")) {
				byte[] bytes = previewImages.get(name.substring(0, name.length() - 4));
				if (bytes != null) {
					Map<String, String> headers = new LinkedHashMap<>();
					headers.put("Cache-Control", "no-store");
					headers.put("X-Content-Type-Options", "nosniff");
					// no-store and nosniff keep the WebView from caching previews or treating them
					// as anything other than PNG.
					return new WebResourceResponse("image/png", null, 200, "OK", headers,
							new ByteArrayInputStream(bytes));
				}
			}
			return emptyResponse();
		}
		// editorScript is volatile, so the value stored by another thread is returned; until it is
		// set, an empty body is served.
		String script = (baseUrl + "/editor.js").equals(url) ? editorScript : null;
		return script == null ? emptyResponse()
				: new WebResourceResponse("text/javascript", "UTF-8",
						new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
	}

	public final void evaluateScript(String command) {
		// && binds before ||, so after destroy, scripts still run only while the WebView is kept
		// alive for the final snapshot.
		if (!editorReady || destroyed && !keepDraftOnDestroy || webViewDestroyed)
			return;
		// The RtfEditor guard makes the call a no-op when the page script has not defined it yet.
		binding.codeEditorWeb.evaluateJavascript("if(window.RtfEditor)window.RtfEditor." + command
				+ ";", null);
	}

	public final void launchSaveAsPicker() {
		if (destroyed || isFinishing() || !viewModel.isReady()
				|| viewModel.isSaving() || pickerOpen)
			return;
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
				.addCategory(Intent.CATEGORY_OPENABLE)
				.setType("application/rtf")
				.putExtra(Intent.EXTRA_TITLE, viewModel.getFileName());
		// pickerOpen makes the page read-only and disables controls until the picker result
		// arrives.
		pickerOpen = true;
		refreshUi();
		try {
			saveLauncher.launch(intent);
		} catch (ActivityNotFoundException exception) {
			pickerOpen = false;
			exitAfterSave = false;
			refreshUi();
			showSaveErrorDialog(false);
		}
	}

	/**
	 * A clean document closes at once and discards its draft; a dirty one asks the user to save,
	 * save a copy, or discard.
	 */
	public final void requestClose() {
		if (!viewModel.isDirty()) {
			viewModel.discardDraft();
			finish();
			return;
		}
		// Prevents stacking a second unsaved-changes dialog on repeated back presses.
		if (activeDialog != null && activeDialog.isShowing())
			return;
		activeDialog = MarkdownUnsavedChangesDialog.show(this, viewModel.getFileName(),
				viewModel.isCopyOnly(),
				() -> {
					activeDialog = null;
					// Save-and-exit: refreshUi finishes the activity once the save serial rises
					// and nothing is left unsaved.
					exitAfterSave = true;
					viewModel.save(this);
				},
				() -> {
					activeDialog = null;
					launchSaveAsPicker();
				},
				() -> {
					activeDialog = null;
					viewModel.discardDraft();
					finish();
				});
	}

	public final void showFileMenu() {
		// The menu is unavailable while loading, saving or waiting for a snapshot.
		if (!viewModel.isReady() || viewModel.isSaving() || pendingFlushId != 0 || destroyed) return;
		dismissFileMenu();
		View menu = getLayoutInflater().inflate(R.layout.popup_code_editor_file,
				binding.getRoot(), false);
		menu.findViewById(R.id.code_editor_file_save_copy).setOnClickListener(view -> {
			dismissFileMenu();
			launchSaveAsPicker();
		});
		// The shared menu layout's wrap item does not apply to this editor, so it is hidden.
		menu.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
		menu.findViewById(R.id.code_editor_file_wrap).setOnClickListener(view -> dismissFileMenu());
		fileMenuPopup = EditorChrome.createFileMenu(binding.codeEditorFilenameMenu, menu);
		// A 4 dp vertical gap, converted to pixels by screen density.
		fileMenuPopup.showAsDropDown(binding.codeEditorFilenameMenu, 0,
				Math.round(4 * getResources().getDisplayMetrics().density), Gravity.END);
	}

	public final void dismissFileMenu() {
		if (fileMenuPopup != null) {
			fileMenuPopup.dismiss();
			fileMenuPopup = null;
		}
	}

	/**
	 * Fits the save action and filename into the header, then forwards layout-dependent options to
	 * the loaded page.
	 */
	public final void updateChromeLayout() {
		if (binding == null || viewModel == null || destroyed) return;
		EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
		EditorChrome.fitSaveActionToHeader(binding.codeEditorHeader, binding.codeEditorSave,
				binding.codeEditorBack, null, viewModel.isCopyOnly(),
				binding.codeEditorFilenameGroup, binding.codeEditorFilename,
				binding.codeEditorFilenameMenu, binding.codeEditorDirty);
		EditorChrome.fitFilenameToHeader(binding.codeEditorFilenameGroup,
				binding.codeEditorFilename, binding.codeEditorFilenameMenu,
				binding.codeEditorDirty);
		if (editorLoaded) {
			try {
				evaluateScript("setOptions(" + toScriptJson(new JSONObject()
						.put("tablet", canSplitPane())
						.put("documentDark", isDarkTheme)
						.put("documentTheme", documentTheme)) + ")");
			} catch (JSONException ignored) {
			}
		}
	}

	public final boolean canSplitPane() {
		int webWidth = binding.codeEditorWeb.getWidth();
		Configuration configuration = getResources().getConfiguration();
		// Before the first layout the WebView width is 0, so only the configuration decides.
		return webWidth > 0
				? AdaptivePaneLayout.canSplit(configuration, webWidth, getResources().getDisplayMetrics().density)
				: AdaptivePaneLayout.canSplit(configuration);
	}

	public final void showSaveErrorDialog(boolean revisionConflict) {
		if (destroyed || isFinishing()) return;
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AppMessageDialogTheme);
		builder.setTitle(R.string.rtf_edit_title);
		// Either failure offers saving a copy instead, through the same picker as save-as.
		builder.setMessage(revisionConflict ? R.string.md_edit_conflict : R.string.md_edit_save_error);
		builder.setPositiveButton(R.string.md_edit_save_copy,
				(dialog, which) -> launchSaveAsPicker());
		builder.setNegativeButton(R.string.lbl_cancel, null);
		activeDialog = builder.create();
		DialogUtils.showGuarded(activeDialog);
	}

	public final void showErrorDialog(int message, Runnable confirm) {
		if (destroyed || isFinishing()) return;
		// Replaces any visible dialog so only one error dialog is shown.
		if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AppMessageDialogTheme);
		builder.setTitle(R.string.rtf_edit_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.lbl_confirm, (dialog, which) -> {
			if (confirm != null) confirm.run();
		});
		activeDialog = builder.create();
		// A dialog with a confirm action, such as finishing after a load failure, cannot be
		// cancelled past; a dialog without one can.
		activeDialog.setCancelable(confirm == null);
		DialogUtils.showGuarded(activeDialog);
	}
}
