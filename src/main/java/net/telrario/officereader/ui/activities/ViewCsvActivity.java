/*
 * Displays a delimited text file as a spreadsheet. It converts the file in the background into a
 * temporary xlsx under the cache directory, then loads that through MainControl into an ExcelView
 * inside officeContent. onCreate wires the UI and asks for permission. onPermissionAccepted finds
 * a path from an existing value, an intent extra, a download or a content URI, then reopenDocument
 * and startConversion run the conversion, onConvertFinished builds the MainControl, openFileFinish
 * attaches its view, and restoreViewport retries until the sheet is laid out and then sets
 * documentReady. convertRequestId tags each conversion so late results are dropped; documentReady
 * gates the bottom buttons and menus, and search state is invalidated through a generation
 * counter.
 */
package net.telrario.officereader.ui.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.office.fc.doc.WordCount;
import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.view.SheetView;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.Findable;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.MainControl;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewCsvBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.tasks.ConvertXsv2XlsxTask;
import net.telrario.officereader.tasks.CreateOfficeFilesThumbnailTask;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.SpreadsheetScreenModeUi;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.XsvEncodingDialog;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ActionBarHelper;
import unnamed.DialogHandle;
import unnamed.ActivityResultContractHolder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AsyncTaskRunner;
import unnamed.BackPressedCallback;
import unnamed.DimenUtils;
import unnamed.EditResultCallback;
import unnamed.ErrorLogger;
import unnamed.FileExtensionUtils;
import unnamed.FileProviderHelper;
import unnamed.FileTypeChecks;
import unnamed.FileTypeDetector;
import unnamed.FooterMenuCallback;
import unnamed.FormatDialogHandle;
import unnamed.LifecycleRegistryHolder;
import unnamed.LifecycleState;
import unnamed.ProcessStateHolder;
import unnamed.QueryTextListener;
import unnamed.ReadAloudListener;
import unnamed.ScrollRunnable;
import unnamed.CsvSearchTask;
import unnamed.SheetBarLayoutRunnable;
import unnamed.ThreadNameFactory;
import unnamed.ToastUtils;
import unnamed.ViewTask;
import unnamed.ViewerCallback;

/**
 * Acts as the IMainFrame that MainControl calls back for layout, zoom, action events and viewer
 * settings. Most settings return fixed defaults, and the page, error and progress callbacks do
 * nothing. It is also the host for the reading display options dialog, whose night mode and
 * screen-on choices are stored per file.
 */
public class ViewCsvActivity extends BaseViewerActivity implements IMainFrame, MarkdownReadingDialogFragment.Host {

	/**
	 * Zero default used for missing rows, columns, scroll offsets, bar heights and the "no night
	 * background" colour.
	 */
	public static final int NONE = 0;
	/**
	 * Typed queries wait this long before searching, so each keystroke restarts the wait instead
	 * of starting a search; immediate requests use a delay of 0.
	 */
	private static final long SEARCH_DEBOUNCE_MS = 275L;

	/**
	 * Keys for the saved instance state; the KEY_ constants below name the fields inside a
	 * viewport Bundle written by captureViewport and read by restoreViewport.
	 */
	private static final String STATE_ENCODING = "csv_encoding";
	private static final String STATE_VIEWPORT = "csv_viewport";
	private static final String STATE_EDITOR_VIEWPORT = "csv_editor_viewport";
	private static final String KEY_SHEET = "sheet";
	private static final String KEY_ZOOM = "zoom";
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";
	private static final String KEY_ROW = "row";
	private static final String KEY_COLUMN = "column";
	private static final String KEY_CELL_TYPE = "cellType";
	private static final String KEY_SELECTED = "selected";
	private static final String KEY_RANGE = "range";
	private static final String KEY_FIRST_ROW = "firstRow";
	private static final String KEY_LAST_ROW = "lastRow";
	private static final String KEY_FIRST_COLUMN = "firstColumn";
	private static final String KEY_LAST_COLUMN = "lastColumn";
	private static final String KEY_TOOLBAR = "toolbar";

	/**
	 * All delayed UI work for the document goes through this handler; onDestroy removes every
	 * callback on it, which also stops the restoreViewport retry loop.
	 */
	public final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
	/**
	 * Random per-instance token placed in the temporary xlsx names, so two instances of this
	 * activity never write the same cache file.
	 */
	public final String cacheToken = UUID.randomUUID().toString();
	/**
	 * Kept apart from mainHandler so clearing search callbacks never removes load or viewport
	 * callbacks.
	 */
	public final android.os.Handler mSearchHandler = new android.os.Handler(Looper.getMainLooper());
	/**
	 * One worker thread with an unbounded queue, so at most one search runs at a time and later
	 * ones wait; onDestroy shuts it down, after which performSearch returns false.
	 */
	public final ThreadPoolExecutor mSearchExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadNameFactory((byte) 7));
	/**
	 * Incremented by every clearSearch; a scheduled search keeps the value it was created with,
	 * and isSearchCurrent rejects it once the two differ.
	 */
	public final AtomicInteger mSearchGeneration = new AtomicInteger();
	/**
	 * Cleared by the first changeZoom callback from the engine.
	 */
	public boolean initialZoomPending = true;
	public MainControl mainControl = null;
	public View officeView;
	public boolean documentReady;
	public boolean destroyed;
	/**
	 * Incremented for each conversion started, when a start fails and in onDestroy;
	 * onConvertFinished ignores any result whose id is not the latest.
	 */
	public int convertRequestId;
	/**
	 * While this task exists and is not cancelled, showConvertDialog refuses to open; onDestroy
	 * cancels it.
	 */
	public CsvConversionTask loadTask;
	public ConvertXsv2XlsxTask convertTask;
	public DialogHandle convertDialog;
	public CreateOfficeFilesThumbnailTask thumbnailTask;
	/**
	 * Set once a conversion succeeds; while true, onPermissionAccepted, reopenDocument and
	 * startConversion all return without starting another conversion.
	 */
	public boolean fallbackLoad;
	public Menu optionsMenu;
	public ActivityViewCsvBinding binding;
	public ActivityResultLauncher editLauncher;
	/**
	 * Viewport restored from saved state; restoreViewport applies it once and then sets it to
	 * null, and onSaveInstanceState writes it back if no live viewport can be captured yet.
	 */
	public Bundle pendingViewport;
	/**
	 * Viewport captured just before the editor is launched; its row and column become the editor's
	 * starting cell, and it survives recreation.
	 */
	public Bundle editorViewport;
	/**
	 * Encoding handed to the conversion task; it starts null unless restored, and each
	 * startConversion call overwrites it.
	 */
	public String csvEncoding;
	public SelectionReadAloudController readAloudController;
	/**
	 * failureReason holds a failure waiting to be shown; showFailureDialog clears it only after a
	 * dialog is created, and failureDialog keeps that dialog so no second one is stacked.
	 */
	public Dialog failureDialog;
	/**
	 * nightPaint caches the colour-filter paint, and nightBackgroundColor records the colour it
	 * was built for, so the matrix is rebuilt only when that colour changes.
	 */
	public Paint nightPaint;
	public ConvertXsv2XlsxTask.FailureReason failureReason;
	public int nightBackgroundColor;
	/**
	 * Identity of the running search: the spreadsheet, sheet and trimmed query it covers, plus its
	 * future, debounce runnable and outcome flags; performSearch compares against these to skip
	 * repeats.
	 */
	public Spreadsheet searchSpreadsheet;
	public Sheet searchSheet;
	public String lastSearchQuery;
	public Future<?> searchFuture;
	public CsvSearchTask pendingSearch;
	public boolean searchFinished;
	public boolean searchHasHits;
	public boolean searchImmediate;
	/**
	 * Touch-down time and position plus a flag saying the gesture may still count as a tap;
	 * onEventMethod updates these as events arrive.
	 */
	public long touchDownTime;
	public float touchDownX;
	public float touchDownY;
	public boolean tapCandidate;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes activities stacked above an existing instance of this screen
	 * in the task. The intent carries no file, so callers must add the path or data themselves.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, ViewCsvActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setFilePath(savedInstanceState);
		// Activity result launchers have to be registered before the activity reaches STARTED, so
		// this stays in onCreate; results from the editor arrive in EditResultCallback.
		editLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4), new EditResultCallback((byte) 11, this));

		// Restores the encoding and both viewports written by onSaveInstanceState, so a recreated
		// screen converts with the same encoding and returns to the same cell.
		if (savedInstanceState != null) {
			csvEncoding = savedInstanceState.getString(STATE_ENCODING);
			pendingViewport = savedInstanceState.getBundle(STATE_VIEWPORT);
			editorViewport = savedInstanceState.getBundle(STATE_EDITOR_VIEWPORT);
		}

		binding = ViewBindingFactory.getActivityViewCsvBinding(this);
		registerReadingDisplayOptions(2);
		super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_excel_24dp);

		// The title can be set now only when the path is already known; otherwise
		// createMainControl sets it after the path is resolved.
		if( FileTypeChecks.isNotEmpty(filePath) ) {
			File file = new File(filePath);
			ActionBarHelper.setTitle(getSupportActionBar(), file.getName());
		}

		setOfficeViewerProperties();

		readAloudController = new SelectionReadAloudController(this, new ReadAloudListener(this));
		// The selection toolbar and page-select button start hidden; setSelectionToolbarVisible
		// shows the toolbar only when a cell range is being selected.
		binding.selectionToolbar.setVisibility(View.GONE);
		binding.btnSelectPage.setVisibility(View.GONE);

		// Puts the read-aloud button in its idle icon and labels before the controller reports any
		// state.
		updateReadAloudUi(SelectionReadAloudController.State.IDLE);

		// All selection toolbar buttons share one listener class, told apart by the byte selector.
		binding.btnCopy.setOnClickListener(new CsvClickListener(this, (byte) 0));
		binding.btnTranslate.setOnClickListener(new CsvClickListener(this, (byte) 1));
		binding.btnReadAloud.setOnClickListener(new CsvClickListener(this, (byte) 2));
		binding.btnWebSearch.setOnClickListener(new CsvClickListener(this, (byte) 3));
		binding.btnDismissSelection.setOnClickListener(new CsvClickListener(this, (byte) 4));

		binding.bottomButtons.printButton.setVisibility(View.VISIBLE);
		binding.bottomButtons.printButton.setOnClickListener(new CsvToolbarClickListener(this, (byte) 0));

		// documentReady is still false here, so this leaves print, view menu and convert disabled
		// until restoreViewport finishes.
		updateBottomButtons();
		setupBottomBar();
		updateScreenModeButton();

		binding.screenMode.setOnClickListener(new CsvClickListener(this, (byte) 7));

		binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
		binding.appbar.searchview.setNavigationToolbar(binding.appbar.toolbar);
		binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
		binding.appbar.searchview.setOnQueryTextListener(new QueryTextListener((byte) 18, this));
		binding.appbar.searchview.setOnSearchViewListener(new SearchViewListener(this));

		// Back presses go to BackPressedCallback registered against this activity.
		getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 16, this));

		super.changeUiSystemUi(binding.bottomButtons.getRoot());
		// Sets the screen-mode button to match the current system UI visibility.
		SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);

		initAdmob();
		// No document is loaded in onCreate; loading starts in onPermissionAccepted.
		super.askPermission();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The encoding is always saved, even when null.
		outState.putString(STATE_ENCODING, csvEncoding);

		if (editorViewport != null) {
			outState.putBundle(STATE_EDITOR_VIEWPORT, editorViewport);
		}

		// A live viewport is preferred; if the document is not ready it is null, and the unapplied
		// pending one is kept so it survives a second recreation.
		Bundle viewport = captureViewport();
		if (viewport != null) {
			outState.putBundle(STATE_VIEWPORT, viewport);
		} else if (pendingViewport != null) {
			outState.putBundle(STATE_VIEWPORT, pendingViewport);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		// Posts a ViewerCallback after resume so it runs once the resumed layout has been handled.
		mainHandler.post(new ViewerCallback(this, (byte) 4));
	}

	@Override
	public void onResume() {
		super.onResume();
		updateEditMenuItem(optionsMenu);
		// showFailureDialog requires STARTED, so a failure that arrived while the screen was
		// stopped is shown here.
		showFailureDialog();
	}

	@Override
	public void onPermissionAccepted(Bundle savedInstanceState) {
		// Blocks a second load when the screen is closing, a document is already loaded, a
		// conversion is running or a failure is pending or on screen.
		if (destroyed || isFinishing() || isDestroyed() || fallbackLoad || convertTask != null || failureReason != null || (failureDialog != null && failureDialog.isShowing())) {
			return;
		}
		// Drops any search tied to an earlier document before the loading view appears.
		clearSearch();
		showLoadingView(true);

		if( FileTypeChecks.isNotEmpty(filePath) ) {
			reopenDocument();
		} else {
			Intent intent = getIntent();
			String action = intent.getAction();
			Uri contentUri = ContentPathFinder.getIntentFileUri(intent);

			// For ACTION_SEND the filePath extra is not read, so the file can only come from the
			// content URI.
			if( !Intent.ACTION_SEND.equals(action)) {
				filePath = intent.getStringExtra("filePath");
			}

			// An http or https VIEW intent with no path is downloaded first;
			// DownloadResultCallback continues the load, and returning here skips content URI
			// resolution.
			if( FileTypeChecks.isEmpty(filePath) && Intent.ACTION_VIEW.equals(action)) {
				String scheme = intent.getScheme();

				if( "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					downloadRemoteDocument(intent.getData(), new RemoteDownloadCallback((byte) 1, this));
					return;
				}
			}

			if( !FileTypeChecks.isEmpty(filePath) ) {
				reopenDocument();
			} else {
				// The content URI is resolved into a local file off the main thread;
				// ViewerCallback receives the outcome.
				resolveContentFileAsync(contentUri, intent.getType(), new ViewerCallback(this, (byte) 7));
			}
		}
	}

	/**
	 * Uses the same guard as onPermissionAccepted, then converts with the last used encoding,
	 * which is null on a first open unless restored.
	 */
	public final void reopenDocument() {
		if (destroyed || isFinishing() || isDestroyed() || fallbackLoad || convertTask != null || failureReason != null || (failureDialog != null && failureDialog.isShowing())) {
			return;
		}
		startConversion(csvEncoding);
	}

	/**
	 * Unlike reopenDocument, this does not check failureReason or the failure dialog; it clears
	 * both itself, so it can run while a failure is on screen.
	 */
	public final void startConversion(String encoding) {
		if (destroyed || isFinishing() || isDestroyed() || fallbackLoad || convertTask != null) {
			return;
		}

		// Disabling readiness first keeps the buttons off until restoreViewport sets documentReady
		// again.
		documentReady = false;
		updateBottomButtons();

		csvEncoding = encoding;
		failureReason = null;
		DialogUtils.dismiss(failureDialog);
		failureDialog = null;
		// The id is captured before the path is built, so the listener and the file name share one
		// number; for example the second conversion writes xsv-viewer-<token>-2.xlsx, and a later
		// retry never overwrites a file an earlier request may still be writing.
		int requestId = ++convertRequestId;
		excelFilePath = new File(getCacheDir(), "xsv-viewer-" + cacheToken + "-" + convertRequestId + ".xlsx").getAbsolutePath();
		showLoadingView(true);

		// The intent MIME type is passed along with the encoding, and the listener is bound to
		// this request id.
		convertTask = new ConvertXsv2XlsxTask(filePath, excelFilePath, encoding, getIntent().getType(), success -> onConvertFinished(requestId, success));

		// If the task cannot be started, it is cancelled, forgotten and its id is superseded so
		// any late callback is ignored; the user then sees the IO failure message.
		try {
			AsyncTaskRunner.execute(convertTask, null);
		} catch (RuntimeException exception) {
			convertTask.cancel(true);
			convertTask = null;
			convertRequestId++;
			ErrorLogger.log(exception);
			showLoadingView(false);
			failureReason = ConvertXsv2XlsxTask.FailureReason.IO;
			showFailureDialog();
		}
	}

	/**
	 * Ignores results from superseded requests or when no task is pending. For example, if request
	 * 2 has started, a result for request 1 fails the id check and does nothing.
	 */
	public final void onConvertFinished(int requestId, boolean result) {
		if (destroyed || isFinishing() || isDestroyed() || requestId != convertRequestId || convertTask == null) {
			return;
		}

		// The failure reason must be read before the task reference is cleared.
		ConvertXsv2XlsxTask.FailureReason currentFailureReason = convertTask.getFailureReason();
		convertTask = null;

		if (result) {
			// Set before any other step so no further conversion can start, even if this method
			// finishes the activity below.
			fallbackLoad = true;
			// If the source path equals the output path, the converted file cannot be told apart
			// from the input, so the screen shows an error and closes.
			if (FileTypeChecks.areEqual(filePath, excelFilePath)) {
				ToastUtils.show(mContext, R.string.err_msg_load_file);
				finish();
				return;
			}

			// The file checked here is the source filePath; when it cannot be read, storage
			// permission is requested and the file is reopened through a FileProvider URI. A null
			// pair falls through and the control is built anyway.
			File cacheFile = new File(filePath);
			if (!cacheFile.canRead()) {
				super.requestExtraStoragePermission(filePath);
				Uri contentUri = FileProviderHelper.getContentUri(mContext, cacheFile, false);
				if (contentUri != null) {
					resolveContentFileAsync(contentUri, getIntent().getType(), new ViewerCallback(this, (byte) 2));
					return;
				}
			}
			createMainControl();
		} else {
			showLoadingView(false);
			// A cancelled conversion only hides the loading view; every other failure is stored
			// and shown.
			if (currentFailureReason != ConvertXsv2XlsxTask.FailureReason.CANCELLED) {
				failureReason = currentFailureReason;
				showFailureDialog();
			}
		}
	}

	@Override
	public void openFileFinish() {
		if (destroyed || isFinishing() || isDestroyed() || mainControl == null) {
			return;
		}
		showLoadingView(false);
		officeView = mainControl.getView();
		binding.officeContent.addView(officeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyNightMode(rememberService.isDarkMode(filePath));
		mainHandler.post(new ViewerCallback(this, (byte) 6));

		thumbnailTask = new CreateOfficeFilesThumbnailTask(mContext, filePath, mainControl.getAppControl());
		AsyncTaskRunner.execute(thumbnailTask, null);

		AddRecentItemExecutor executor = new AddRecentItemExecutor(this, filePath);
		executor.execute();
	}

	/**
	 * Refreshes the title, screen-mode button, bottom bar and edit item for the resolved path. The
	 * runnable posted to officeContent runs on a later main-loop pass, after the MainControl built
	 * below already exists.
	 */
	public final void createMainControl() {
		if (FileTypeChecks.isNotEmpty(filePath)) {
			ActionBarHelper.setTitle(getSupportActionBar(), new File(filePath).getName());
		}
		updateScreenModeButton();
		setupBottomBar();
		updateEditMenuItem(optionsMenu);
		binding.officeContent.post(new CsvOpenRunnable(this, (byte) 0));
		mainControl = new MainControl(this);
		mainControl.setOffictToPicture(this);
	}

	/**
	 * Night mode draws the spreadsheet white and passes it through a colour matrix. Each channel
	 * becomes c*(bg-255)/255+255, so white turns into the night background and black turns into
	 * white. For a channel value of 18 in the background, the scale is about -0.929: 255 maps to
	 * 18, 0 maps to 255 and 128 to about 136. Alpha is unchanged.
	 */
	public final void applyNightMode(boolean nightMode) {
		if (officeView instanceof ExcelView) {
			((ExcelView) officeView).setNightMode(nightMode);
		}
		Spreadsheet spreadsheet = getSpreadsheet();
		if (spreadsheet == null) {
			return;
		}
		int backgroundColor = NONE;
		if (nightMode) {
			// A copy of the configuration forced to night mode reads the night variant of
			// colorBackground, whatever the system mode is.
			Configuration configuration = new Configuration(getResources().getConfiguration());
			configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
			backgroundColor = createConfigurationContext(configuration).getColor(R.color.colorBackground);
			if (nightPaint == null || nightBackgroundColor != backgroundColor) {
				int red = Color.red(backgroundColor);
				int green = Color.green(backgroundColor);
				int blue = Color.blue(backgroundColor);
				float scaleRed = (red - 255f) / 255f;
				float scaleGreen = (green - 255f) / 255f;
				float scaleBlue = (blue - 255f) / 255f;
				float[] matrix = {
						scaleRed, 0f, 0f, 0f, 255f,
						0f, scaleGreen, 0f, 0f, 255f,
						0f, 0f, scaleBlue, 0f, 255f,
						0f, 0f, 0f, 1f, 0f
				};
				nightPaint = new Paint();
				nightPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
				nightBackgroundColor = backgroundColor;
			}
			// A white background is what the filter maps onto the night colour; the hardware layer
			// applies the paint's filter to the whole view.
			spreadsheet.setBackgroundColor(Color.WHITE);
			spreadsheet.setLayerType(View.LAYER_TYPE_HARDWARE, nightPaint);
		} else {
			spreadsheet.setLayerType(View.LAYER_TYPE_NONE, null);
			spreadsheet.setBackgroundColor(Color.WHITE);
		}
		// Passes the night colour for selection drawing, or 0 when night mode is off.
		spreadsheet.setSelectionNightBackground(nightMode ? nightBackgroundColor : NONE);
		spreadsheet.invalidate();
	}

	/**
	 * Rebuilds the footer actions and rebinds every bottom button, then applies the per-file
	 * keep-screen-on option. The convert button is shown only for .csv files, and enablement is
	 * left to updateBottomButtons.
	 */
	public final void setupBottomBar() {
		registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_epub_more, this::updateMoreMenuItems, new FooterMenuCallback((byte) 21, this), this::onMoreMenuItemSelected);

		binding.officeNote.setVisibility(View.GONE);
		binding.bottomButtons.viewMenuButton.setOnClickListener(new CsvToolbarClickListener(this, (byte) 1));
		binding.bottomButtons.shareButton.setOnClickListener(new CsvToolbarClickListener(this, (byte) 2));
		binding.bottomButtons.convertButton.setOnClickListener(new CsvClickListener(this, (byte) 5));
		binding.bottomButtons.moreButton.setOnClickListener(new CsvClickListener(this, (byte) 6));
		setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
		binding.bottomButtons.convertButton.setVisibility(isCsvFile() ? View.VISIBLE : View.GONE);
		updateBottomButtons();
	}

	/**
	 * Sets the star item to add or remove based on the current favourite state. Shortcuts are
	 * disabled for cached copies, and delete is allowed for non-cached files or when
	 * AppStoredCopyPolicy permits it for a cached one.
	 */
	public final void updateMoreMenuItems(List<MenuItem> items) {
		boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
		boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
		for (MenuItem item : items) {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_add_starred) {
				item.setTitle(favoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
				item.setIcon(favoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
			}
			if (itemId == R.id.menu_create_shortcut) {
				item.setEnabled(!cachedFile);
			}
			if (itemId == R.id.menu_delete) {
				item.setEnabled(!cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath));
			}
		}
	}

	/**
	 * Repeats the checks from updateMoreMenuItems, because a menu built earlier may be out of
	 * date; the favourite state is read again so the star item toggles.
	 */
	public final void onMoreMenuItemSelected(int itemId) {
		if (!isInteractive()) {
			return;
		}
		if (itemId == R.id.menu_add_starred) {
			boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
			if (favoriteFile) {
				new StarItemQuickRemoveExecutor(this, filePath).execute();
				return;
			}
			new StarItemQuickAddExecutor(this, filePath).execute();
		} else if (itemId == R.id.menu_create_shortcut) {
			// 100: the app process is in the foreground
			if (!ContentPathFinder.isCachedFile(this, filePath) && ProcessStateHolder.getProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				new CreateShortcutExecutor(this, filePath).execute();
			}
		} else if (itemId == R.id.menu_save_via_google_drive) {
			// Hands the file to ShareItemExecutor aimed at the single package named in the call.
			ShareItemExecutor.newInstance(this, filePath, "com.google.android.apps.docs").execute();
		} else if (itemId == R.id.menu_delete) {
			if (!ContentPathFinder.isCachedFile(this, filePath) || AppStoredCopyPolicy.canOfferDelete(this, filePath)) {
				new DeleteItemExecutor(this, DocItem.newInstance(filePath), updateListenerImpl).execute();
			}
		} else if (itemId == R.id.menu_properties) {
			ShowFileInfoExecutor.newInstance(this, filePath, updateListenerImpl).execute();
		}
	}

	/**
	 * The extension is compared with "csv" ignoring case, so only that extension enables the
	 * convert features.
	 */
	public final boolean isCsvFile() {
		return FileTypeChecks.isNotEmpty(filePath) && "csv".equalsIgnoreCase(FileExtensionUtils.getExtension(filePath, false));
	}

	/**
	 * Opens the format dialog only when the document is shown and the file is a .csv. Nothing
	 * happens if a dialog is already open or a load task is running; when ads are required, the
	 * feature-need dialog is shown instead.
	 */
	public final void showConvertDialog() {
		if (!isInteractive() || !isOfficeViewReady() || !isCsvFile()) {
			return;
		}

		if (convertDialog != null && convertDialog.isShowing()) {
			return;
		} else if (loadTask != null && !loadTask.isCancelled()) {
			return;
		} else if (optionService.needToShowAd()) {
			super.showConvertFeatureNeedDialog();
			return;
		}

		convertDialog = ConvertFormatDialog.show(this, filePath, R.array.convert_csv_arrays, new ConvertOptionSelectListener(this, (byte) 1));
	}

	/**
	 * When showing, a running hide animation is cancelled first; withEndAction runs only on normal
	 * completion, so its hiding action cannot fire after the show. The screen-mode button is
	 * updated because it stays hidden while the toolbar is visible.
	 */
	public final void setSelectionToolbarVisible(boolean visible) {
		if (visible) {
			binding.btnSelectPage.setVisibility(View.GONE);
			binding.selectionToolbar.animate().cancel();
			binding.selectionToolbar.setVisibility(View.VISIBLE);
			updateScreenModeButton();
			binding.selectionToolbar.setAlpha(1.0f);
			if (readAloudController != null) {
				updateReadAloudUi(readAloudController.getState());
			}
			binding.selectionToolbar.animate().translationY(0f).setDuration(200).start();
		} else {
			stopReadAloud();
			binding.selectionToolbar.animate().cancel();
			// Hiding stops any reading, then fades out and slides down 80 px over 200 ms; the
			// final hiding is left to the end action.
			binding.selectionToolbar.animate().alpha(0f).translationY(80f).setDuration(200).withEndAction(new ViewerCallback(this, (byte) 5)).start();
		}
	}

	/**
	 * Returns null until an ExcelView is attached, and again after dispose clears officeView.
	 */
	public final Spreadsheet getSpreadsheet() {
		return officeView instanceof ExcelView ? ((ExcelView) officeView).getSpreadsheet() : null;
	}

	/**
	 * Stops reading before the selection is cleared, then hides the toolbar with the animation.
	 */
	public final void clearSelection() {
		stopReadAloud();
		Spreadsheet spreadsheet = getSpreadsheet();
		if (spreadsheet != null) {
			spreadsheet.clearCellRangeSelection();
		}
		setSelectionToolbarVisible(false);
	}

	public final boolean isCellRangeSelecting() {
		Spreadsheet spreadsheet = getSpreadsheet();
		return spreadsheet != null && spreadsheet.isCellRangeSelectionMode();
	}

	/**
	 * Jumps straight to the end state of the animated hide, alpha 0 and 80 px down, so a later
	 * show slides up from the same place.
	 */
	public final void hideSelectionToolbar() {
		stopReadAloud();
		binding.selectionToolbar.animate().cancel();
		binding.selectionToolbar.setAlpha(0f);
		binding.selectionToolbar.setTranslationY(80f);
		binding.selectionToolbar.setVisibility(View.GONE);
		updateScreenModeButton();
	}

	public final void stopReadAloud() {
		if (readAloudController != null) {
			readAloudController.stop();
		}
	}

	/**
	 * May be called by the controller listener at any time, so it returns if the layout is not
	 * inflated. PREPARING shows a cancel label, SPEAKING a stop label and any other state the
	 * read-aloud label. The status banner is shown only while reading is active and the selection
	 * toolbar is visible.
	 */
	public final void updateReadAloudUi(SelectionReadAloudController.State state) {
		if (binding == null) {
			return;
		}
		boolean preparing = state == SelectionReadAloudController.State.PREPARING;
		boolean speaking = state == SelectionReadAloudController.State.SPEAKING;
		boolean active = preparing || speaking;
		binding.btnReadAloud.setImageResource(active ? R.drawable.ic_stop_reading_24dp : R.drawable.ic_text_to_speech_line_24dp);
		binding.btnReadAloud.setActivated(active);
		String label = getString(preparing ? R.string.lbl_cancel_reading : speaking ? R.string.lbl_stop_reading : R.string.lbl_read_aloud);
		binding.btnReadAloud.setContentDescription(label);
		binding.btnReadAloud.setTooltipText(label);
		if (!active) {
			binding.selectionSpeechStatus.setVisibility(View.GONE);
			return;
		}
		binding.selectionSpeechStatusIcon.setImageResource(preparing ? R.drawable.ic_text_to_speech_line_24dp : R.drawable.ic_read_aloud_24dp);
		binding.selectionSpeechStatusText.setText(preparing ? R.string.read_aloud_preparing_hint : R.string.read_aloud_speaking_hint);
		binding.selectionSpeechStatus.setVisibility(binding.selectionToolbar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs at least STARTED and no dialog already on screen. An ENCODING failure opens the
	 * encoding picker with the current encoding; other reasons map to a message, and unknown ones
	 * fall back to the generic load error.
	 */
	public final void showFailureDialog() {
		if (failureReason == null || destroyed || isFinishing() || isDestroyed() || ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.STARTED) < 0 || failureDialog != null && failureDialog.isShowing()) {
			return;
		}

		Dialog dialog;
		if (failureReason == ConvertXsv2XlsxTask.FailureReason.ENCODING) {
			dialog = XsvEncodingDialog.show(this, csvEncoding, this::startConversion, new ViewerCallback(this, (byte) 0));
		} else {
			int messageResId;
			switch (failureReason) {
				case UNSUPPORTED_FILE:
					messageResId = R.string.msg_xsv_unsupported;
					break;
				case INVALID_DATA:
					messageResId = R.string.msg_xsv_invalid_data;
					break;
				case IO:
					messageResId = R.string.msg_xsv_io_error;
					break;
				default:
					messageResId = R.string.err_msg_load_file;
					break;
			}
			dialog = AppMessageDialog.show(this, R.string.lbl_xsv_open_failed, messageResId, R.string.lbl_close, new ViewerCallback(this, (byte) 0), 0, null);
		}
		// The reason is cleared only when a dialog was actually created, so a show that returned
		// null is retried on the next call, for example from onResume.
		failureDialog = dialog;
		if (dialog != null) {
			failureReason = null;
		}
	}

	/**
	 * Shows and enables the edit item only when XsvEditorDocumentStore supports the path. Icon
	 * alpha 97 of 255 is about 0.38, matching the disabled bottom buttons; mutate keeps that
	 * change off other users of the same drawable.
	 */
	public final void updateEditMenuItem(Menu menu) {
		MenuItem item = menu == null ? null : menu.findItem(R.id.menu_edit_code);
		if (item == null) {
			return;
		}
		boolean enabled = XsvEditorDocumentStore.supportsPath(filePath);
		item.setVisible(enabled);
		item.setEnabled(enabled);
		if (item.getIcon() != null) {
			item.getIcon().mutate().setAlpha(enabled ? 255 : 97);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateEditMenuItem(menu);
		// The remove-ad item is shown only while ads are still required.
		MenuItem removeAdItem = menu.findItem(R.id.menu_ad);
		if (removeAdItem != null) {
			removeAdItem.setVisible(optionService.needToShowAd());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// While binding.appbar.searchview.searchShown is true, every item is consumed with no action.
		if (binding.appbar.searchview.searchShown) {
			return true;
		} else if (itemId == android.R.id.home) {
			// As the task root, Up opens MainActivity and then finishes this screen; otherwise it
			// simply finishes.
			if (isTaskRoot()) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				finish();
			}
			return true;
		} else if (itemId == R.id.menu_edit_code) {
			if (!XsvEditorDocumentStore.supportsPath(filePath) || !isInteractive()) {
				return true;
			} else if (!XsvEditorDocumentStore.supportsPath(filePath)) {
				return true;
			}
			// Captures the viewport before launching so the editor opens at the active cell and
			// the position is saved; if capture fails, row and column fall back to 0.
			editorViewport = captureViewport();
			stopReadAloud();
			int row = editorViewport == null ? NONE : editorViewport.getInt(KEY_ROW, NONE);
			int col = editorViewport == null ? NONE : editorViewport.getInt(KEY_COLUMN, NONE);
			editLauncher.launch(EditXsvActivity.newIntent(this, filePath, csvEncoding, row, col), null);
			return true;
		} else if (itemId == R.id.menu_open_in_cloud_viewer) {
			OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
			return true;
		} else if (itemId == R.id.menu_ad) {
			if (showCoffeeAd()) {
				// After the ad starts, a ViewTask for this item runs 500 ms later on the main
				// thread.
				new android.os.Handler(Looper.getMainLooper()).postDelayed(new ViewTask(this, itemId, (byte) 11), 500);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Binds the search menu item to the search view and moves the reveal animation centre 40
		// dp left. Until optionsMenu is stored, updateEditMenuItem receives null and does nothing.
		getMenuInflater().inflate(R.menu.view_menu_xsv, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		if (FileTypeChecks.isNotNull(searchItem)) {
			binding.appbar.searchview.setMenuItem(searchItem);
			binding.appbar.searchview.getRevealAnimationCenter().x -= DimenUtils.dpToPx(this, 40);
		}

		optionsMenu = menu;
		updateEditMenuItem(optionsMenu);

		MenuItem openInCloud = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
		if (openInCloud != null) {
			// The cloud viewer item is shown only when the option service supports that feature.
			openInCloud.setVisible(optionService.isSupportCloudViewerFeature());
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// The flag is set first so every guarded callback that arrives during teardown returns
		// early. The request id bump makes any pending conversion result fail its id check, and
		// clearing mainHandler stops posted load and viewport work.
		destroyed = true;
		documentReady = false;
		if (readAloudController != null) {
			readAloudController.shutdown();
		}
		updateBottomButtons();
		convertRequestId++;
		mainHandler.removeCallbacksAndMessages(null);
		DialogUtils.dismiss(convertDialog);
		convertDialog = null;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (convertTask != null) {
			convertTask.cancel(true);
			convertTask = null;
		}
		failureReason = null;
		DialogUtils.dismiss(failureDialog);
		failureDialog = null;
		// The search is cleared while the executor is still running, so its future is cancelled
		// and the queue purged before shutdownNow.
		clearSearch();
		mSearchHandler.removeCallbacksAndMessages(null);
		mSearchExecutor.shutdownNow();

		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}

		// Cleanup runs after any office print job on the view finishes, or right away when
		// cancelOfficePrintAndRunWhenFinished reports none was pending.
		View mainView = mainControl == null ? null : mainControl.getView();
		Runnable cleanupTask = new CsvOpenRunnable(this, (byte) 1);
		if (!PrintFileExecutor.cancelOfficePrintAndRunWhenFinished(mainView, cleanupTask)) {
			cleanupTask.run();
		}

		super.onDestroy();
	}

	@Override
	public void completeLayout() {
	}

	@Override
	public void changeZoom() {
		// Only records that the first zoom change has happened.
		if (initialZoomPending) {
			initialZoomPending = false;
		}
	}

	/**
	 * Called when the document is released: disables the buttons, drops the search and disposes
	 * the control. Clearing officeView makes getSpreadsheet return null afterwards.
	 */
	@Override
	public void dispose() {
		documentReady = false;
		updateBottomButtons();
		clearSearch();
		if (mainControl != null) {
			mainControl.dispose();
			mainControl = null;
		}
		officeView = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (readAloudController != null && readAloudController.isActive() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// a touch on the document outside the selection controls stops reading
			boolean documentTouched = isTouchInside(officeView, ev) && !isTouchInside(binding.selectionToolbar, ev) && !isTouchInside(binding.selectionSpeechStatus, ev);
			if (documentTouched) {
				stopReadAloud();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Works in screen coordinates using raw event positions with half-open bounds. A visible view
	 * at x 100 with width 50 covers raw x from 100 up to but not including 150; a null or
	 * non-visible view always returns false.
	 */
	public static boolean isTouchInside(View view, MotionEvent event) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return event.getRawX() >= location[0]
				&& event.getRawX() < location[0] + view.getWidth()
				&& event.getRawY() >= location[1]
				&& event.getRawY() < location[1] + view.getHeight();
	}

	@Override
	public boolean onEventMethod(View view, MotionEvent e1, MotionEvent e2, float xValue, float yValue, byte eventMethodType) {

		if (eventMethodType == 5 && isCellRangeSelecting()) {
			stopReadAloud();
			setSelectionToolbarVisible(true);
			return true;
		}

		if (eventMethodType == 7 && !isCellRangeSelecting() && binding.selectionToolbar.getVisibility() == View.VISIBLE) {
			setSelectionToolbarVisible(false);
			return true;
		}

		// If filePath is detected as a spreadsheet, the event is left unhandled and the tap
		// tracking below is skipped.
		if (FileTypeDetector.matches(filePath, FileTypeDetector.SPREADSHEET)) {
			boolean searchActive = binding.appbar.searchview.searchShown;
			return false;
		}

		if (eventMethodType == 3 && officeView instanceof Word && ((Word) officeView).getEventManage().isLinkClicked(e1)) {
			return true;
		}

		// When eventMethodType is 0, the down time and position are recorded and a new tap
		// candidate starts.
		if (eventMethodType == 0) {
			touchDownTime = System.currentTimeMillis();
			touchDownX = e1.getX();
			touchDownY = e1.getY();
			tapCandidate = true;
			return false;
		}

		// When eventMethodType is 7, the candidate is dropped once the finger has moved more than 15 dp.
		if (eventMethodType == 7) {
			float movedDistance = distanceDp(touchDownX, touchDownY, e1.getX(), e1.getY());
			if (tapCandidate && movedDistance > 15) {
				tapCandidate = false;
			}
			return false;
		}

		// Any eventMethodType other than 3 also ends the candidate; value 3 falls through to the tap
		// decision below.
		if (eventMethodType != 3) {
			tapCandidate = false;
			return false;
		}

		long duration = System.currentTimeMillis() - touchDownTime;
		float movedDistance = distanceDp(touchDownX, touchDownY, e1.getX(), e1.getY());
		boolean validTap = false;
		// A tap stays valid only if it is still a candidate and moved 15 dp or less; for example
		// 10 dp keeps it and 16 dp does not.
		if (tapCandidate && movedDistance > 15) {
			tapCandidate = false;
		} else {
			validTap = tapCandidate;
		}

		if (duration < 1000L && validTap && e2 == null) {
			boolean searchActive = binding.appbar.searchview.searchShown;
		}
		return true;
	}

	/**
	 * Returns the Euclidean distance in dp: 30 px on a density of 2 gives 15 dp, which is not
	 * above the 15 dp limit. It returns 0 when there is no context.
	 */
	public final float distanceDp(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		float distancePx = (float) Math.sqrt(dy * dy + dx * dx);
		if (mContext == null) {
			return 0f;
		}
		return distancePx / mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns null unless the document is ready and the current sheet has loaded without failing.
	 * The sheet is stored zero-based because getCurrentSheetNumber is one-based here; the four
	 * range corners are written only when a range exists.
	 */
	public final Bundle captureViewport() {
		Spreadsheet spreadsheet = getSpreadsheet();
		SheetView sheetView = spreadsheet == null ? null : spreadsheet.getSheetView();
		Sheet activeSheet = sheetView == null ? null : sheetView.getCurrentSheet();
		if (!documentReady || activeSheet == null || !activeSheet.isAccomplished() || activeSheet.isFailed()) {
			return null;
		}

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_SHEET, spreadsheet.getCurrentSheetNumber() - 1);
		bundle.putFloat(KEY_ZOOM, sheetView.getZoom());
		bundle.putFloat(KEY_X, sheetView.getScrollX());
		bundle.putFloat(KEY_Y, sheetView.getScrollY());
		bundle.putInt(KEY_ROW, activeSheet.getActiveCellRow());
		bundle.putInt(KEY_COLUMN, activeSheet.getActiveCellColumn());
		bundle.putShort(KEY_CELL_TYPE, activeSheet.getActiveCellType());
		bundle.putBoolean(KEY_SELECTED, sheetView.hasCellRangeSelection());
		bundle.putBoolean(KEY_RANGE, sheetView.isRangeSelectionMode());
		CellRangeAddress range = sheetView.getSelectedCellsRange();
		if (range != null) {
			bundle.putInt(KEY_FIRST_ROW, range.getFirstRow());
			bundle.putInt(KEY_LAST_ROW, range.getLastRow());
			bundle.putInt(KEY_FIRST_COLUMN, range.getFirstColumn());
			bundle.putInt(KEY_LAST_COLUMN, range.getLastColumn());
		}
		bundle.putBoolean(KEY_TOOLBAR, binding.selectionToolbar.getVisibility() == View.VISIBLE);
		return bundle;
	}

	/**
	 * Reapplies the pending viewport once the sheet is laid out. It switches sheet only for an
	 * index inside the workbook, so a saved index of 3 in a three-sheet workbook is ignored.
	 */
	public final void restoreViewport() {
		if (destroyed || isFinishing() || isDestroyed()) {
			return;
		} else if (!(officeView instanceof ExcelView)) {
			return;
		}

		ExcelView excelView = (ExcelView) officeView;
		Spreadsheet spreadsheet = excelView.getSpreadsheet();
		if (spreadsheet == null || spreadsheet.getWorkbook() == null) {
			return;
		}

		if (pendingViewport != null) {
			int sheet = pendingViewport.getInt(KEY_SHEET, 0);
			if (sheet >= 0 && sheet < spreadsheet.getWorkbook().getSheetCount() && sheet != spreadsheet.getCurrentSheetNumber() - 1) {
				excelView.showSheet(sheet);
			}
		}

		SheetView sheetView = spreadsheet.getSheetView();
		Sheet activeSheet = sheetView == null ? null : sheetView.getCurrentSheet();
		if (activeSheet != null) {
			// A failed sheet stops the retries for good, and documentReady stays false.
			if (activeSheet.isFailed()) {
				return;
			}
			// Width and height must be non-zero, or scroll and zoom would be applied to a view
			// that has not been measured.
			if (activeSheet.isAccomplished() && spreadsheet.getWidth() > 0 && spreadsheet.getHeight() > 0) {
				Bundle bundle = pendingViewport;
				if (bundle != null) {
					// The pending viewport is cleared before it is applied, so it is used only
					// once.
					pendingViewport = null;

					float zoom = bundle.getFloat(KEY_ZOOM, sheetView.getZoom());
					// Zoom is applied only if finite and within 0.6 to 4; other values keep the
					// current zoom.
					if (Float.isFinite(zoom) && zoom >= 0.6f && zoom <= 4f) {
						sheetView.setZoom(zoom);
					}

					int row = bundle.getInt(KEY_ROW, NONE);
					int column = bundle.getInt(KEY_COLUMN, NONE);
					if (isValidCell(row, column)) {
						activeSheet.setActiveCellType(bundle.getShort(KEY_CELL_TYPE, (short) 0));
						activeSheet.setActiveCellRowCol(row, column);
						if (bundle.getBoolean(KEY_SELECTED)) {
							int firstRow = bundle.getInt(KEY_FIRST_ROW, row);
							int lastRow = bundle.getInt(KEY_LAST_ROW, row);
							int firstColumn = bundle.getInt(KEY_FIRST_COLUMN, column);
							int lastColumn = bundle.getInt(KEY_LAST_COLUMN, column);
							// The range is restored only when the active cell is one of its
							// corners: the anchor is the active cell and the far corner is the
							// opposite one. For rows 2 to 5, columns 1 to 3 and active cell (5,
							// 1), this selects from (5, 1) to (2, 3); any other case falls back to
							// a single cell.
							if (bundle.getBoolean(KEY_RANGE)
									&& firstRow <= lastRow && firstColumn <= lastColumn
									&& isValidCell(firstRow, firstColumn)
									&& isValidCell(lastRow, lastColumn)
									&& (row == firstRow || row == lastRow)
									&& (column == firstColumn || column == lastColumn)) {
								sheetView.selectedCellRange(row,
										column,
										row == firstRow ? lastRow : firstRow,
										column == firstColumn ? lastColumn : firstColumn);
							} else {
								sheetView.selectedCell(row, column);
							}
						}
					}
					float scrollX = bundle.getFloat(KEY_X, NONE);
					float scrollY = bundle.getFloat(KEY_Y, NONE);
					if (Float.isFinite(scrollX) && Float.isFinite(scrollY)) {
						// Negative offsets are raised to 0; non-finite values skip the scroll.
						sheetView.scrollTo(Math.max(NONE, scrollX), Math.max(NONE, scrollY));
					}
					spreadsheet.postInvalidateOnAnimation();
					if (bundle.getBoolean(KEY_TOOLBAR) && isCellRangeSelecting()) {
						setSelectionToolbarVisible(true);
					}
				}
				// Readiness is set even when there was nothing to restore, so a first open also
				// enables the buttons here.
				documentReady = true;
				refreshReadingDisplayOptions();
				updateBottomButtons();
				return;
			}
		}
		// the sheet is not laid out yet, try again shortly
		mainHandler.postDelayed(new ViewerCallback(this, (byte) 1), 32);
	}

	/**
	 * Accepts rows 0 to 1048575 and columns 0 to 16383; anything outside is treated as no saved
	 * cell.
	 */
	public static boolean isValidCell(int row, int column) {
		return row >= 0 && row < 1048576
				&& column >= 0 && column < 16384;
	}

	/**
	 * True only while the screen is open, at least RESUMED, has a path and bound views, and
	 * getSupportFragmentManager().R() is false.
	 */
	public final boolean isInteractive() {
		return !destroyed
				&& !isFinishing()
				&& !isDestroyed()
				&& binding != null
				&& FileTypeChecks.isNotEmpty(filePath)
				&& !getSupportFragmentManager().isStateSaved()
				&& ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0;
	}

	/**
	 * Adds to isInteractive a finished restore, a live control and an attached ExcelView.
	 */
	public final boolean isOfficeViewReady() {
		return documentReady
				&& isInteractive()
				&& mainControl != null
				&& officeView instanceof ExcelView
				&& FileTypeChecks.isNotEmpty(filePath);
	}

	/**
	 * Disabled buttons are drawn at 0.38 alpha; convert also needs a .csv path. The edit item and
	 * screen-mode button are refreshed in the same pass.
	 */
	public final void updateBottomButtons() {
		if (binding == null) {
			return;
		}
		updateEditMenuItem(optionsMenu);
		boolean enabled = isOfficeViewReady();
		binding.bottomButtons.printButton.setEnabled(enabled);
		binding.bottomButtons.printButton.setAlpha(enabled ? 1f : 0.38f);
		binding.bottomButtons.viewMenuButton.setEnabled(enabled);
		binding.bottomButtons.viewMenuButton.setAlpha(enabled ? 1f : 0.38f);
		binding.bottomButtons.convertButton.setEnabled(enabled && isCsvFile());
		binding.bottomButtons.convertButton.setAlpha(enabled && isCsvFile() ? 1f : 0.38f);
		updateScreenModeButton();
	}

	/**
	 * The type check uses excelFilePath, the converted file, not the source. The button also stays
	 * hidden while binding.appbar.searchview.searchShown is true or the selection toolbar is visible, and
	 * its icon is refreshed only when shown.
	 */
	public final void updateScreenModeButton() {
		if (binding == null) {
			return;
		}
		boolean visible = documentReady && officeView instanceof ExcelView && FileTypeDetector.matches(excelFilePath, FileTypeDetector.SPREADSHEET);
		visible = visible && !destroyed && !isFinishing() && !isDestroyed() && ((LifecycleRegistryHolder) getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0;
		binding.screenMode.setVisibility(visible && !binding.appbar.searchview.searchShown && binding.selectionToolbar.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		if (binding.screenMode.getVisibility() == View.VISIBLE) {
			SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);
		}
	}

	@Override
	public void changePage(int curPage, int pageCount) {
	}

	@Override
	public void changePage() {
	}

	@Override
	public void error(int errorCode) {
	}

	@Override
	public boolean doActionEvent(int actionCode, Object parameter) {
		try {
			if (actionCode == 20) {
				setTitle((String) parameter);
				return true;
			} else if (actionCode == 268435464 || actionCode == 536870912) {
				return true;
			} else if (actionCode == 536870919) {
				stopReadAloud();
				return true;
			} else if (actionCode == 1073741824) {
				stopReadAloud();
				clearSearch();
				binding.appbar.searchview.applyQuery("", false);
				return true;
			} else if (actionCode == 1073741828) {
				clearSearch();
				binding.appbar.searchview.applyQuery("", false);
				hideSelectionToolbar();
				return true;
			} else if (actionCode == 536870937) {
				mainControl.getSysKit().getCalloutManager().setDrawingMode(1);
				binding.officeContent.post(new ScrollRunnable((byte) 19, this));
				return true;
			} else if (actionCode == 536870938) {
				mainControl.getSysKit().getCalloutManager().setDrawingMode(0);
				return true;
			} else if (actionCode == 536870939) {
				boolean isSelectedDraw = (Boolean) parameter;
				if (!isSelectedDraw) {
					mainControl.getSysKit().getCalloutManager().setDrawingMode(0);
				} else {
					mainControl.getSysKit().getCalloutManager().setDrawingMode(1);
					binding.officeContent.post(new ViewerCallback(this, (byte) 3));
				}
				return true;
			} else if (actionCode == 536870940) {
				boolean selected = (Boolean) parameter;
				if (selected) {
					mainControl.getSysKit().getCalloutManager().setDrawingMode(2);
				} else {
					mainControl.getSysKit().getCalloutManager().setDrawingMode(0);
				}
				return true;
			} else if (actionCode == 788529152) {
				// search request with the query text
				if (parameter instanceof String) {
					performSearch((String) parameter, true);
				}
				return true;
			} else if (actionCode == 788529153) {
				mainControl.getFind().findBackward();
				return true;
			} else if (actionCode == 788529154) {
				mainControl.getFind().findForward();
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			return true;
		}
		return false;
	}

	/**
	 * The generation is bumped first so a search already running sees itself as stale. Cancelling
	 * the future interrupts it, and purge removes cancelled work still queued; the content is
	 * invalidated to erase highlights.
	 */
	public final void clearSearch() {
		mSearchGeneration.incrementAndGet();
		if (pendingSearch != null) {
			mSearchHandler.removeCallbacks(pendingSearch);
		}
		pendingSearch = null;
		if (searchFuture != null) {
			searchFuture.cancel(true);
		}
		searchFuture = null;
		mSearchExecutor.purge();
		if (searchSpreadsheet != null) {
			searchSpreadsheet.resetSearchResult();
		}
		searchSpreadsheet = null;
		searchSheet = null;
		lastSearchQuery = null;
		searchFinished = false;
		searchHasHits = false;
		searchImmediate = false;
		if (binding != null) {
			binding.appbar.searchview.clearResultCount();
			binding.officeContent.invalidate();
		}
	}

	/**
	 * The query is trimmed, and an empty one clears the search and counts as handled. It returns
	 * false when the screen is closing, the executor is shut down or the current sheet has not
	 * loaded.
	 */
	public final boolean performSearch(String query, boolean immediate) {
		if (query == null) {
			query = "";
		} else {
			query = query.trim();
		}
		if (query.isEmpty()) {
			clearSearch();
			return true;
		}

		if (isFinishing() || isDestroyed() || mSearchExecutor.isShutdown()) {
			return false;
		}

		Findable findable = super.getFind(mainControl);
		if (!(findable instanceof Spreadsheet)) {
			return false;
		}

		Spreadsheet spreadsheet = (Spreadsheet) findable;
		SheetView sheetView = spreadsheet.getSheetView();
		Sheet sheet = sheetView == null ? null : sheetView.getCurrentSheet();
		if (sheet == null || !sheet.isAccomplished()) {
			return false;
		}

		// A repeat of the same query on the same sheet starts nothing new. An immediate repeat
		// either reports no results if the search has finished, or runs a pending debounced search
		// at once: typing "abc" and pressing search within 275 ms runs it straight away.
		if (searchSpreadsheet == spreadsheet && searchSheet == sheet && query.equals(lastSearchQuery) && (searchFinished || searchFuture != null || pendingSearch != null)) {
			if (immediate) {
				if (searchFinished) {
					if (!searchHasHits) {
						ToastUtils.showMessage(this, R.string.msg_no_result_found);
					}
				} else {
					searchImmediate = true;
					if (pendingSearch != null) {
						mSearchHandler.removeCallbacks(pendingSearch);
						pendingSearch.run();
					}
				}
			}
			return true;
		}

		// A new query replaces the old search, and the generation read after clearSearch is stored
		// in the runnable so isSearchCurrent can detect it becoming stale.
		clearSearch();
		searchSpreadsheet = spreadsheet;
		searchSheet = sheet;
		lastSearchQuery = query;
		searchImmediate = immediate;

		int generation = mSearchGeneration.get();
		pendingSearch = new CsvSearchTask(this, generation, spreadsheet, sheet, query);
		mSearchHandler.postDelayed(pendingSearch, immediate ? 0L : SEARCH_DEBOUNCE_MS);
		return true;
	}

	/**
	 * True only while no clearSearch has happened since the search was scheduled, the screen is
	 * open and the same spreadsheet and sheet are still shown; switching sheets makes it false.
	 */
	public final boolean isSearchCurrent(int generation, Spreadsheet spreadsheet, Sheet sheet) {
		return mSearchGeneration.get() == generation && !isFinishing() && !isDestroyed() && super.getFind(mainControl) == spreadsheet && searchSpreadsheet == spreadsheet && spreadsheet.getSheetView() != null && spreadsheet.getSheetView().getCurrentSheet() == sheet;
	}

	/**
	 * Shows a 1-based position: index 2 of 7 results reads "3 / 7", and an index below 0 reads "0
	 * / 7".
	 */
	public final void updateSearchCount() {
		if (searchSpreadsheet == null || binding == null) {
			return;
		}
		int resultCount = searchSpreadsheet.getSearchResultCount();
		int currentIndex = searchSpreadsheet.getCurrentSearchResultIndex();
		SimpleSearchView searchView = binding.appbar.searchview;
		int position = currentIndex < 0 ? 0 : currentIndex + 1;
		searchView.setSearchCount(position + " / " + resultCount);
	}

	@Override
	public void setFindBackForwardState(boolean state) {
	}

	@Override
	public int getTopBarHeight() {
		return NONE;
	}

	@Override
	public int getBottomBarHeight() {
		return NONE;
	}

	@Override
	public boolean isShowProgressBar() {
		return false;
	}

	/**
	 * Toggles the system bars, then asks for insets again. For a spreadsheet, the sheet bar is
	 * laid out now and again on the next animation frame, after the new insets apply.
	 */
	@Override
	public void fullScreen(boolean fullscreen) {
		super.toggleSystemUI(binding.bottomButtons.getRoot());
		SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);
		binding.getRoot().requestApplyInsets();

		if (officeView instanceof ExcelView) {
			ExcelView excelView = (ExcelView) officeView;
			binding.officeContent.requestLayout();
			excelView.requestSheetBarLayout();
			binding.officeContent.postOnAnimation(new SheetBarLayoutRunnable(this, excelView, (byte) 11));
		}
	}

	@Override
	public void updateViewImages(List<Integer> picList) {
	}

	@Override
	public File getTemporaryDirectory() {
		File externalDir = getExternalFilesDir(null);
		return externalDir != null ? externalDir : getFilesDir();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public Controllable getControl() {
		return mainControl;
	}

	@Override
	public String getAppName() {
		return getString(R.string.app_name);
	}

	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public void onStop() {
		stopReadAloud(); // 다른 화면으로 전환 시 읽기 중지
		super.onStop();
		updateScreenModeButton();
	}

	@Override
	public boolean isChangePage() {
		return false;
	}

	@Override
	public boolean isShowTXTEncodeDlg() {
		return false;
	}

	@Override
	public boolean isShowPasswordDlg() {
		return false;
	}

	@Override
	public boolean isDrawPageNumber() {
		return false;
	}

	@Override
	public byte getPageListViewMovingPosition() {
		return 0;
	}

	@Override
	public boolean isWriteLog() {
		return false;
	}

	@Override
	public void setWriteLog(boolean writeLogInfo) {
	}

	@Override
	public boolean isThumbnail() {
		return false;
	}

	@Override
	public void setThumbnail(boolean flag) {
	}

	@Override
	public boolean isTouchZoom() {
		return true;
	}

	@Override
	public boolean isZoomAfterLayoutForWord() {
		return true;
	}

	@Override
	public boolean isShowFindDlg() {
		return false;
	}

	@Override
	public String getTXTDefaultEncode() {
		// Fixed default encoding the engine uses for plain-text files.
		return "UTF-8";
	}

	@Override
	public byte getWordDefaultView() {
		return 0;
	}

	@Override
	public void setWordCount(WordCount wordCount) {
	}

	@Override
	public void showProgressBar(boolean show) {
	}

	@Override
	public boolean isShowZoomingMsg() {
		return false;
	}

	@Override
	public boolean isIgnoreOriginalSize() {
		return false;
	}

	@Override
	public void setIgnoreOriginalSize(boolean ignoreOriginalSize) {
	}

	@Override
	public String getLocalString(String resName) {
		return null;
	}

	@Override
	public Object getViewBackground() {
		// Returns the document background colour as a boxed int.
		return getActivity().getColor(R.color.colorDocumentBackground);
	}

	@Override
	public boolean isPopUpErrorDlg() {
		return false;
	}

	@Override
	public boolean isReadingDisplayOptionsReady() {
		return documentReady
				&& !destroyed
				&& mainControl != null
				&& officeView != null;
	}

	@Override
	public void onMarkdownNightModeChanged(boolean enabled) {
		if (!canUseReadingDisplayOptions() || !isInteractive() || !isOfficeViewReady()) {
			return;
		}
		rememberService.setDarkMode(filePath, enabled);
		applyNightMode(enabled);
	}

	@Override
	public void onMarkdownReadingStyleChanged(int sizeMode, float scrollFactor) {
		if (!canUseReadingDisplayOptions()) {
			return;
		}
	}

	@Override
	public void onMarkdownScreenOnChanged(boolean enabled) {
		if (!canUseReadingDisplayOptions() || !isInteractive() || !isOfficeViewReady()) {
			return;
		}
		optionService.setScreenAlwaysOnOption(filePath, enabled);
		setKeepScreenOn(enabled);
	}

}
