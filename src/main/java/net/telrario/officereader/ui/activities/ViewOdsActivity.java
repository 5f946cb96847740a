/*
 * Shows an ODS spreadsheet in a WebView that loads a bundled local HTML viewer. Once permission is
 * granted, loadDocument hashes the file path into a preferences key, loads the page and parses the
 * file on a single background thread. openSheetViewer then sends sheet sizes, labels and any
 * restored viewport to window.odsOpen. The flags documentLoadStarted, overviewPending and
 * loadFailed let each of those stages run at most once, and most UI entry points check isReady
 * first. Viewport, selected cell and a pending PDF export name are kept across recreation through
 * the instance Bundle, and the viewport is also kept across launches in SharedPreferences.
 */
package net.telrario.officereader.ui.activities;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.office.ss.util.HeaderUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewOdsBinding;
import net.telrario.officereader.databinding.FooterViewOfficeBinding;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;
import net.telrario.officereader.utils.AppStoredCopyPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewerState;
import unnamed.DialogHandle;
import unnamed.IntTriple;
import unnamed.MultiTypeCallback;
import unnamed.BackPressCallback;
import unnamed.DispatchingIntConsumer;
import unnamed.FeatureFlags;
import unnamed.EditorTask;
import unnamed.TaggedHolder;
import unnamed.LifecycleState;
import unnamed.FileExtensions;
import unnamed.AppUtils;
import unnamed.DispatchingConsumer;
import unnamed.WebViewHelper;
import unnamed.TypedHolder;
import unnamed.DelayedRunnable;
import unnamed.ViewerCallback;
import unnamed.DarkModeHelper;
import unnamed.StringIndexHelper;
import unnamed.NotificationSettingsContract;
import unnamed.PdfProgressListener;
import unnamed.ViewOdsWebViewClient;
import unnamed.LifecycleRegistry;
import unnamed.Log2;
import unnamed.OdsJsBridge;
import unnamed.SearchResultCallback;

public final class ViewOdsActivity extends BaseViewerActivity
		implements CellContentDialogFragment.Host {
	/**
	 * Delay in milliseconds before loadTimeoutTask runs. The timer starts when openSheetViewer
	 * posts the task, and showLoadError cancels it.
	 */
	private static final int ODS_LOAD_TIMEOUT_MS = 10_000;

	/**
	 * All delayed work is posted on this main-looper handler, so onDestroy can drop every pending
	 * task with one removeCallbacksAndMessages(null).
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker runs file parsing and PDF export one after another, never at the same time;
	 * onDestroy shuts it down.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public final ViewerCallback loadTimeoutTask = new ViewerCallback(this, (byte) 2);
	/**
	 * scheduleSearch re-posts this task, which debounces search, and clearSearch cancels it.
	 */
	public final ViewerCallback searchDebounceTask = new ViewerCallback(this, (byte) 3);

	public ActivityViewOdsBinding binding;
	/**
	 * Volatile because the document is read and cleared across threads; showLoadError and
	 * onDestroy set it to null so later cell reads fail the range check.
	 */
	public volatile OdsDocument document;
	public volatile ViewerState viewerState;
	/**
	 * Serialized ViewerState taken from the instance Bundle or, failing that, from the
	 * "ods_viewer" preferences; openSheetViewer restores it.
	 */
	public String savedViewportState;
	/**
	 * Lowercase hex SHA-256 of the file path, always 64 characters, used as the preferences key
	 * for the saved viewport.
	 */
	public String documentKey;
	public IntTriple selectedCell;
	/**
	 * Selection restored as {sheet, row, column}; openSheetViewer uses it at most once and then
	 * clears it.
	 */
	public int[] savedSelectedCell;
	/**
	 * Stays -1 until openSheetViewer picks the restored sheet or sheet 0.
	 */
	public int currentSheetIndex = -1;
	/**
	 * While non-null, new exports are refused and the convert and print buttons stay disabled. Its
	 * name survives recreation, and the file is deleted when the activity finishes.
	 */
	public File pdfExportFile;
	public ActivityResultLauncher pdfExportLauncher;
	public MenuItem searchMenuItem;
	public DialogHandle pendingFooterAction;
	/**
	 * Bumped on every search change; evaluateScript passes the new value to its result callback.
	 */
	public int searchToken;
	public volatile boolean destroyed;
	public boolean overviewPending;
	public boolean exportInProgress;
	public boolean bridgeInitStarted;
	public boolean documentLoadStarted;
	public boolean documentReady;
	public boolean loadFailed;

	/**
	 * Starts a load at most once per activity and only while it is active. A path that is not .ods
	 * ends in the error view instead.
	 */
	public final void loadDocument() {
		if (documentLoadStarted || !isActive()) {
			return;
		}
		documentLoadStarted = true;
		if (filePath == null || !FileExtensions.hasExtension(filePath, "ods")) {
			showLoadError(R.string.err_msg_load_file);
			return;
		}

		final File file = new File(filePath);
		setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_excel_24dp);
		setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));

		try {
			// Each digest byte becomes two hex digits. For byte -93 (0xA3), -93 & 0xf0 is 160,
			// which shifts to 10 and gives 'a', and -93 & 0x0f is 3. The mask keeps the sign
			// extension of negative bytes out of the digit.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					filePath.getBytes(StandardCharsets.UTF_8));
			StringBuilder keyBuilder = new StringBuilder(digest.length << 1);
			for (byte b : digest) {
				keyBuilder.append(Character.forDigit((b & 0xf0) >> 4, 16));
				keyBuilder.append(Character.forDigit(b & 0x0f, 16));
			}
			documentKey = keyBuilder.toString();
		} catch (NoSuchAlgorithmException ex) {
			Log2.error("SHA-256 unavailable");
			return;
		}

		// A viewport from the instance Bundle takes priority over the one persisted for this file.
		if (savedViewportState == null) {
			android.content.SharedPreferences preferences =
					getSharedPreferences("ods_viewer", MODE_PRIVATE);
			savedViewportState = preferences.getString(documentKey, null);
		}

		// Load the viewer page, then parse the file off the main thread.
		WebViewHelper.loadUrl(binding.webView, "file:///android_asset/ods_viewer/index.html");
		executor.execute(new DelayedRunnable(this, file, (byte) 20));
	}

	/**
	 * Needs a parsed document and bridgeInitStarted already set. overviewPending makes the
	 * hand-off to the page happen only once, even if both conditions become true by different
	 * routes.
	 */
	public final void openSheetViewer() {
		if (!isActive() || loadFailed || overviewPending || document == null
				|| !bridgeInitStarted) {
			return;
		}
		overviewPending = true;
		try {
			JSONArray sheets = new JSONArray();
			for (OdsDocument.Sheet sheet : document.sheets) {
				sheets.put(new JSONObject()
						.put("name", sheet.name)
						.put("rows", sheet.rowCount)
						.put("columns", sheet.columnCount));
			}
			JSONObject labels = new JSONObject()
					.put("sheet", getString(R.string.office_edit_sheet))
					.put("sheetTabs", getString(R.string.ods_viewer_sheet_tabs))
					.put("spreadsheet", getString(R.string.ods_viewer_spreadsheet));
			JSONObject overview = new JSONObject()
					.put("sheets", sheets)
					.put("labels", labels)
					.put("language", getResources().getConfiguration().getLocales()
							.get(0).toLanguageTag());
			// When nothing usable can be restored this is null, and the viewer starts on sheet 0.
			ViewerState restoredState = ViewerState.restore(savedViewportState, document);
			viewerState = restoredState;
			currentSheetIndex = restoredState == null ? 0 : restoredState.sheetIndex;
			// A saved selection is sent only if it belongs to the sheet being opened and still
			// fits that sheet. For example, {1, 4, 2} is dropped when the viewer reopens on sheet
			// 0.
			if (savedSelectedCell != null && savedSelectedCell.length == 3
					&& savedSelectedCell[0] == currentSheetIndex
					&& isCellInRange(document, currentSheetIndex,
							savedSelectedCell[1], savedSelectedCell[2])) {
				overview.put("selection", new JSONObject()
						.put("sheet", savedSelectedCell[0])
						.put("row", savedSelectedCell[1])
						.put("column", savedSelectedCell[2]));
			}
			// Cleared whether or not it was applied, so a stale selection is never replayed by a
			// later open.
			savedSelectedCell = null;
			// From here the page has ODS_LOAD_TIMEOUT_MS to answer before loadTimeoutTask runs.
			mainHandler.postDelayed(loadTimeoutTask, ODS_LOAD_TIMEOUT_MS);
			// The second argument to odsOpen is either the literal null or a JSON.parse call
			// around the quoted serialized state.
			String state = restoredState == null ? "null"
					: "JSON.parse(" + quoteJsString(restoredState.serialize()) + ")";
			// An immediately invoked arrow function first applies the dark-mode calls and then
			// returns the result of odsOpen to SpreadsheetReadyCallback.
			String script = "(()=>{" + darkModeScript(rememberService.isDarkMode(filePath))
					+ "return window.odsOpen(JSON.parse("
					+ quoteJsString(overview.toString()) + ")," + state + ");})()";
			WebViewHelper.evaluateJavascript(binding.webView, script,
					new SpreadsheetReadyCallback(this));
		} catch (JSONException ex) {
			showLoadError(R.string.err_msg_load_file);
		}
	}

	/**
	 * Ends loading for good. It does nothing once the document is ready or an error is already
	 * shown, hides the WebView and turns every readiness-gated control off.
	 */
	public final void showLoadError(int messageRes) {
		if (!isActive() || documentReady || loadFailed) {
			return;
		}
		loadFailed = true;
		document = null;
		mainHandler.removeCallbacks(loadTimeoutTask);
		binding.webView.setVisibility(View.INVISIBLE);
		binding.odsError.setText(messageRes);
		binding.odsError.setVisibility(View.VISIBLE);
		showLoadingView(false, false);
		updateBottomButtons();
		invalidateOptionsMenu();
	}

	/**
	 * The first argument comes from the per-file dark setting. The second is true when either
	 * system night mode or that setting is on, so the sheet tabs can be dark even while the sheet
	 * itself is light.
	 */
	public final String darkModeScript(boolean darkMode) {
		boolean systemDarkMode = (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		return AppUtils.joinScript(");",
				new StringBuilder("window.odsSetDark(").append(darkMode)
						.append(");window.odsSetSheetTabsDark("),
				systemDarkMode || darkMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setFilePath(savedInstanceState);
		savedViewportState = savedInstanceState == null ? null
				: savedInstanceState.getString("ods_viewport_state");
		savedSelectedCell = savedInstanceState == null ? null
				: savedInstanceState.getIntArray("ods_selected_cell");
		if (savedInstanceState != null) {
			String pdfName = savedInstanceState.getString("ods_pdf_export");
			// Only names made of the ods-sheet- prefix, digits, hyphens and .pdf are accepted, so
			// a restored value cannot leave the ods-output cache directory.
			if (pdfName != null && pdfName.matches("ods-sheet-[0-9-]+\\.pdf")) {
				pdfExportFile = new File(new File(getCacheDir(), "ods-output"), pdfName);
			}
		}
		// The launcher must be registered during onCreate, before the activity is started; it
		// takes the PDF export result.
		pdfExportLauncher = registerForActivityResult(
				(ActivityResultContract) new NotificationSettingsContract("application/pdf"),
				new MultiTypeCallback((byte) 13, this));
		binding = ActivityViewOdsBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_excel_24dp);
		binding.appbar.searchview.setCompactDocumentSearchEnabled(true);
		binding.appbar.searchview.setRefinedSeparatedDocumentSearchEnabled(true);
		binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
		binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
		binding.appbar.searchview.setOnQueryTextListener(
				new TypedHolder(this, binding.appbar.searchview, (byte) 15));
		binding.appbar.searchview.setOnSearchViewListener(
				new TaggedHolder((byte) 20, this));
		binding.spreadsheetCellPreview.setOnClickListener(new OdsToolbarClickListener(this,
				(byte) 1));

		WebView webView = binding.webView;
		WebViewHelper.configureWebView(webView, new ViewOdsWebViewClient(this));
		// File, content and cross-origin access are all switched off, so the page cannot read
		// device files.
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowContentAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// Keep the renderer local-only.
		webView.getSettings().setBlockNetworkLoads(true);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// WebView darkening is turned off where supported, so colours come only from the page's
		// own odsSetDark and odsSetSheetTabsDark calls.
		if (FeatureFlags.isSupported("ALGORITHMIC_DARKENING")) {
			DarkModeHelper.setCompatAlgorithmicDarkening(webView.getSettings(), false);
		}
		if (FeatureFlags.isSupported("FORCE_DARK")) {
			DarkModeHelper.setCompatForceDark(webView.getSettings(), WebSettings.FORCE_DARK_OFF);
		}
		// The bridge is exposed under the name "OdsBridge", and onDestroy removes that same name
		// before destroying the view.
		webView.addJavascriptInterface(new OdsJsBridge(this), "OdsBridge");

		FooterViewOfficeBinding buttonsBinding = binding.bottomButtons;
		buttonsBinding.buttonsContainerDivider.setVisibility(View.GONE);
		buttonsBinding.pagesButton.setVisibility(View.GONE);
		buttonsBinding.viewMenuButton.setOnClickListener(
				new OdsFooterButtonListener(this, (byte) 2));
		buttonsBinding.shareButton.setOnClickListener(new OdsToolbarClickListener(this, (byte) 2));
		buttonsBinding.convertButton.setOnClickListener(
				new OdsToolbarClickListener(this, (byte) 0));
		buttonsBinding.printButton.setOnClickListener(new OdsFooterButtonListener(this, (byte) 0));
		buttonsBinding.moreButton.setOnClickListener(new OdsFooterButtonListener(this, (byte) 1));
		registerTabletFooterAction(buttonsBinding.buttonsContainer,
				R.menu.view_menu_office_more,
				new DispatchingConsumer((byte) 28, this),
				new PdfProgressListener(this, (byte) 0),
				new DispatchingIntConsumer((byte) 21, this));
		updateBottomButtons();
		registerReadingDisplayOptions(2);
		// Footer dialogs that the fragment manager restored after recreation are dismissed,
		// because their state belongs to the old activity.
		String[] footerFragmentTags = new String[]{"ods_reading", "ods_more"};
		for (String footerFragmentTag : footerFragmentTags) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(footerFragmentTag);
			if (fragment instanceof DialogFragment) {
				((DialogFragment) fragment).dismissAllowingStateLoss();
			}
		}
		getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 18, this));
		// The loading view stays up until the document is ready or fails; the load itself starts
		// from onPermissionAccepted.
		showLoadingView(true);
		initAdmob();
		askPermission();
	}

	/**
	 * Every call invalidates earlier results and cancels the pending run. The new run is posted
	 * only when the document is ready, so before that the count just shows as pending.
	 */
	public final void scheduleSearch(long delayMillis) {
		searchToken++;
		mainHandler.removeCallbacks(searchDebounceTask);
		binding.appbar.searchview.showCountPending();
		if (isReady()) {
			mainHandler.postDelayed(searchDebounceTask, delayMillis);
		}
	}

	/**
	 * The pre-incremented token is handed to the result callback. Any later search change bumps
	 * searchToken again, so this call's token no longer equals the current value.
	 */
	public final void evaluateScript(String script) {
		if (!isReady()) {
			return;
		}
		int token = ++searchToken;
		WebViewHelper.evaluateJavascript(binding.webView, script,
				new SearchResultCallback(this, token, (byte) 3));
	}

	/**
	 * An empty odsFind query is sent to the page to clear its matches.
	 */
	public final void clearSearch() {
		searchToken++;
		mainHandler.removeCallbacks(searchDebounceTask);
		binding.appbar.searchview.clearResultCount();
		if (isReady()) {
			WebViewHelper.evaluateJavascript(binding.webView, "window.odsFind('')", null);
		}
	}

	/**
	 * Fragment transactions after state is saved raise an exception, so dialogs and executors run
	 * only in a resumed, unsaved state.
	 */
	public final boolean canRunFragmentAction() {
		return isReady() && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
				&& !getSupportFragmentManager().isStateSaved();
	}

	/**
	 * Only one export at a time. Both the in-progress flag and an existing output file block a new
	 * one, and the footer is refreshed right away so the export buttons turn grey.
	 */
	public final void exportSheetPdf(OdsDocument.Sheet sheet, boolean oneSheetPerPage) {
		if (exportInProgress || pdfExportFile != null) {
			return;
		}
		exportInProgress = true;
		updateBottomButtons();
		String pdfName = PrintFileExecutor.spreadsheetPdfFileName(filePath, sheet.name);
		File outputDir = new File(getCacheDir(), "ods-output");
		executor.execute(new EditorTask(this, outputDir, oneSheetPerPage, sheet, pdfName));
	}

	public final boolean isActive() {
		return !destroyed && !isFinishing() && !isDestroyed();
	}

	public final boolean isReady() {
		return documentReady && isActive();
	}

	/**
	 * Convert and print also need no export running and no pending output file. For example, when
	 * ready with an export running, view, share and more stay enabled while convert and print are
	 * dimmed to 0.38 alpha.
	 */
	public final void updateBottomButtons() {
		FooterViewOfficeBinding buttonsBinding = binding.bottomButtons;
		View[] buttons = new View[]{buttonsBinding.viewMenuButton, buttonsBinding.shareButton,
				buttonsBinding.convertButton, buttonsBinding.printButton,
				buttonsBinding.moreButton};
		for (View button : buttons) {
			boolean isExportButton = button == buttonsBinding.convertButton
					|| button == buttonsBinding.printButton;
			boolean enabled = isReady() && (!isExportButton
					|| (!exportInProgress && pdfExportFile == null));
			button.setEnabled(enabled);
			button.setAlpha(enabled ? 1f : 0.38f);
		}
		refreshTabletFooterAction();
	}

	/**
	 * The strip is shown only for a selection on the sheet now displayed, and only while search is
	 * closed and the document is ready. Otherwise its texts are emptied.
	 */
	public final void updateCellPreview() {
		IntTriple selection = selectedCell;
		ViewerState state = viewerState;
		int activeSheet = state == null ? currentSheetIndex : state.sheetIndex;
		if (selection == null || selection.first != activeSheet
				|| binding.appbar.searchview.searchShown || !isReady()) {
			binding.spreadsheetCellPreview.setVisibility(View.GONE);
			binding.spreadsheetCellPreviewAddress.setText("");
			binding.spreadsheetCellPreviewText.setText("");
			binding.spreadsheetCellPreview.setContentDescription(null);
			return;
		}

		CellContentDialogFragment.Content content = readCellContent(filePath, selection.first,
				selection.second, selection.third);
		if (content == null) {
			return;
		}
		// The preview is capped at 240 characters. A 300-character cell is cut at 240, or at 239
		// when isHighSurrogateBefore is true at that cut point.
		int length = Math.min(240, content.text.length());
		if (length > 0 && length < content.text.length()
				&& StringIndexHelper.isHighSurrogateBefore(length, 1, content.text)) {
			length--;
		}
		// Rows are 1-based in the label, so row index 4 shows as 5 after the column header text.
		binding.spreadsheetCellPreviewAddress.setText(
				HeaderUtil.instance().getColumnHeaderTextByIndex(selection.third)
						+ (selection.second + 1));
		binding.spreadsheetCellPreviewText.setText(content.text.isEmpty()
				? getString(R.string.sheet_empty_cell)
				: content.text.substring(0, length));
		binding.spreadsheetCellPreview.setContentDescription(getString(
				R.string.sheet_read_full_cell) + ", " + content.address);
		binding.spreadsheetCellPreview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (binding != null) {
			updateBottomButtons();
		}
	}

	@Override
	public void onPause() {
		ViewerState state = viewerState;
		// The viewport is written only after a successful load, so a failed or partial open never
		// overwrites the stored state.
		if (documentReady && state != null && documentKey != null) {
			getSharedPreferences("ods_viewer", MODE_PRIVATE).edit()
					.putString(documentKey, state.serialize()).apply();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ViewerState state = viewerState;
		// Before the viewer state exists, the incoming state is carried forward so a quick
		// recreation does not lose it.
		outState.putString("ods_viewport_state",
				state == null ? savedViewportState : state.serialize());
		IntTriple cell = selectedCell;
		if (cell != null) {
			outState.putIntArray("ods_selected_cell",
					new int[]{cell.first, cell.second, cell.third});
		} else if (savedSelectedCell != null) {
			outState.putIntArray("ods_selected_cell", savedSelectedCell);
		}
		if (pdfExportFile != null) {
			outState.putString("ods_pdf_export", pdfExportFile.getName());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The page is sent the dark script again because system night mode may be what just
		// changed.
		if (isReady()) {
			WebViewHelper.evaluateJavascript(binding.webView,
					darkModeScript(rememberService.isDarkMode(filePath)), null);
		}
	}

	@Override
	public void onPermissionAccepted(Bundle savedInstanceState) {
		if (documentLoadStarted || destroyed) {
			return;
		}
		// No local path yet means the Intent carries a URI, which is resolved to a local file
		// before the callback continues.
		if (filePath == null || filePath.isEmpty()) {
			final Intent intent = getIntent();
			// Resolve the content URI to a local file before loading.
			resolveContentFileAsync(ContentPathFinder.getIntentFileUri(intent),
					intent.getType(), new ViewerCallback(this, (byte) 0));
		} else {
			loadDocument();
		}
	}

    @Override
    public void onDestroy() {
		// The flag is set first so background work that checks isActive stops before the view is
		// torn down.
		destroyed = true;
		document = null;
		executor.shutdown();
		// The export file is deleted only when finishing. On a rotation it is kept because its
		// name is saved in the Bundle.
		if (pdfExportFile != null && isFinishing()) {
			pdfExportFile.delete();
		}
		mainHandler.removeCallbacksAndMessages(null);
		if (binding != null) {
			binding.webView.removeJavascriptInterface("OdsBridge");
			WebViewHelper.destroy(binding.webView, false);
		}
        super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_menu_ods, menu);
		searchMenuItem = menu.findItem(R.id.menu_search);
		binding.appbar.searchview.setMenuItem(searchMenuItem);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ready = isReady();
		if (searchMenuItem != null) {
			searchMenuItem.setEnabled(ready);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up first closes an open search and finishes the activity only when there was none.
			if (!binding.appbar.searchview.closeOnBack()) {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Adjusts the shared overflow items. Print is always hidden here, and a cached copy cannot get
	 * a shortcut and can be deleted only when AppStoredCopyPolicy allows it.
	 */
	public final void updateMenuItems(List<MenuItem> menuItems) {
		if (!isReady()) {
			return;
		}
		boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
		boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);

		for (MenuItem menuItem : menuItems) {
			int itemId = menuItem.getItemId();
			if (itemId == R.id.menu_print) {
				menuItem.setVisible(false);
			} else if (itemId == R.id.menu_create_shortcut) {
				menuItem.setEnabled(!isCachedFile);
			} else if (itemId == R.id.menu_delete) {
				menuItem.setEnabled(!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
			} else if (itemId == R.id.menu_add_starred) {
				menuItem.setTitle(isFavoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
				menuItem.setIcon(isFavoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
			}
		}
	}

	@Override
	public CellContentDialogFragment.Content readCellContent(String requestedFilePath,
			int sheetIndex, int rowIndex, int columnIndex) {
		OdsDocument currentDocument = document;
		// Returns null unless the document is ready, the path matches the one open and the cell
		// fits, so a dialog left from another file gets nothing.
		if (!isReady() || !Objects.equals(filePath, requestedFilePath)
				|| !isCellInRange(currentDocument, sheetIndex, rowIndex, columnIndex)) {
			return null;
		}
		OdsDocument.Sheet sheet = currentDocument.sheets.get(sheetIndex);
		String address = HeaderUtil.instance().getColumnHeaderTextByIndex(columnIndex)
				+ (rowIndex + 1);
		return new CellContentDialogFragment.Content(
				sheet.name + " \u00b7 " + address,
				sheet.cellAt(rowIndex, columnIndex));
	}

	/**
	 * Row and column limits are at least 1, so an empty sheet with rowCount 0 still accepts cell
	 * (0, 0) but rejects row 1.
	 */
	public static boolean isCellInRange(OdsDocument document, int sheetIndex, int rowIndex,
			int columnIndex) {
		if (document == null || sheetIndex < 0 || sheetIndex >= document.sheets.size()
				|| rowIndex < 0 || columnIndex < 0) {
			return false;
		}
		OdsDocument.Sheet sheet = document.sheets.get(sheetIndex);
		return rowIndex < Math.max(1, sheet.rowCount)
				&& columnIndex < Math.max(1, sheet.columnCount);
	}

	/**
	 * Runs only when fragment actions are allowed. Shortcut and delete repeat the cached-copy
	 * checks of updateMenuItems, so a stale menu cannot bypass them.
	 */
	public final void handleMenuAction(int menuAction) {
		if (!canRunFragmentAction()) {
			return;
		}
		boolean isCachedFile = ContentPathFinder.isCachedFile(this, filePath);
		if (menuAction == R.id.menu_add_starred) {
			boolean isFavoriteFile = new FavoritesService().isFavoriteFile(filePath);
			if (isFavoriteFile) {
				new StarItemQuickRemoveExecutor(this, filePath).execute();
			} else {
				new StarItemQuickAddExecutor(this, filePath).execute();
			}
		} else if (menuAction == R.id.menu_create_shortcut && !isCachedFile) {
			new CreateShortcutExecutor(this, filePath).execute();
		} else if (menuAction == R.id.menu_save_via_google_drive) {
			ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
		} else if (menuAction == R.id.menu_properties) {
			ShowFileInfoExecutor executor = ShowFileInfoExecutor.newInstance(this, filePath,
					updateListenerImpl);
			int sheetCount = document.sheets.size();
			ViewerState state = viewerState;
			// The displayed sheet number is 1-based: sheet index 0 is reported as 1.
			int currentPage = (state == null ? currentSheetIndex : state.sheetIndex) + 1;
			executor.withDocumentOverview(3, sheetCount, currentPage).execute();
		} else if (menuAction == R.id.menu_delete) {
			if (!isCachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
				new DeleteItemExecutor(this, DocItem.newInstance(filePath),
						updateListenerImpl).execute();
			}
		}
	}

	/**
	 * JSONObject.quote yields a quoted JSON string. U+2028 and U+2029 are then escaped, since
	 * older JavaScript treats them as line terminators inside a string literal.
	 */
	public static String quoteJsString(String value) {
		return JSONObject.quote(value)
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
}
