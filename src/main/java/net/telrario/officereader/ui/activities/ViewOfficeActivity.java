/*
 * Hosts the read-only office document viewer. It resolves a file from saved state, intent extras
 * or a copied content URI, probes the file type and creates the MainControl engine. When the
 * engine calls openFileFinish, it inserts the engine's Word, Presentation or ExcelView into
 * officeContent and wires paging, zoom, selection, search, thumbnails and night mode around it. As
 * the engine's IMainFrame it receives changePage, completeLayout, doActionEvent and error
 * callbacks while the user reads. Generation counters and tokens let late asynchronous results be
 * discarded, and isDocumentReady gates most actions.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.office.common.hyperlink.Hyperlink;
import net.telrario.office.common.hyperlink.HyperlinkManager;
import net.telrario.office.fc.doc.WordCount;
import net.telrario.office.fc.fs.filesystem.LegacyWordSectorShiftRecovery;
import net.telrario.office.fc.openxml4j.opc.XlsxUnrecognizedInput;
import net.telrario.office.pg.control.PGControl;
import net.telrario.office.pg.control.PGFind;
import net.telrario.office.pg.control.Presentation;
import net.telrario.office.res.ResKit;
import net.telrario.office.simpletext.model.IDocument;
import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.control.Spreadsheet;
import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.XLSModel.AWorkbook;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.other.FindingManager;
import net.telrario.office.ss.util.HeaderUtil;
import net.telrario.office.system.Controllable;
import net.telrario.office.system.DocumentErrorRecovery;
import net.telrario.office.system.Findable;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.MainControl;
import net.telrario.office.system.beans.pagelist.APageListView;
import net.telrario.office.wp.control.WPControl;
import net.telrario.office.wp.control.WPFind;
import net.telrario.office.wp.control.Word;
import net.telrario.office.wp.model.WPDocument;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewOfficeBinding;
import net.telrario.officereader.databinding.CmAppbarViewerBinding;
import net.telrario.officereader.databinding.FooterViewOfficeBinding;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.executors.CreateShortcutExecutor;
import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.executors.OpenInAppExecutor;
import net.telrario.officereader.executors.OpenInCloudViewerExecutor;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.executors.ShowFileInfoExecutor;
import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.WordPaginationStore;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.tasks.CreateOfficeFilesThumbnailTask;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.tasks.OfficePasswordTask;
import net.telrario.officereader.tasks.ThumbnailCacheCheck;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.ui.DocxDirectoryNotice;
import net.telrario.officereader.ui.FilePropertiesReadingInfo;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.SelectionOverlayLayout;
import net.telrario.officereader.ui.SpreadsheetScreenModeUi;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.ViewOptionMenus;
import net.telrario.officereader.ui.ViewerPageCounterColors;
import net.telrario.officereader.ui.WordPropertiesOverview;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.impl.OfficePageJumpDialog;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.fragments.dialogs.CellContentDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.PivotDetailsDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.SpreadsheetRowGroupsDialogFragment;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.ui.views.ReadingScrollHandle;
import net.telrario.officereader.utils.AppStoredCopyPolicy;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.SpreadsheetCellContents;

import com.ralderen.utils.OrientationUtil;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.ActivityResultContractHolder;
import unnamed.SpreadsheetSearchTask;
import unnamed.SurrogateUtils;
import unnamed.FileExtensionUtils;
import unnamed.ScrollProgressListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SaveState;
import unnamed.Dialog2;
import androidx.constraintlayout.widget.ConstraintLayout;
import unnamed.ActionBarHelper;
import unnamed.ReadAloudListener;
import unnamed.AppLogger;
import unnamed.MutableState;
import unnamed.ViewTask;
import unnamed.ToastUtils;
import unnamed.DocumentUtils;
import unnamed.ThumbnailCallback;
import unnamed.ViewSupport;
import unnamed.DimenUtils;
import unnamed.BackgroundTask;
import unnamed.DialogHandle;
import unnamed.ObserverCallback;
import unnamed.ClickListener;
import unnamed.LifecycleState;
import unnamed.TaggedRunnable;
import unnamed.TaskRunnable;
import unnamed.AsyncTaskRunner;
import unnamed.SearchDelayRunnable;
import androidx.lifecycle.ViewModelProvider;
import unnamed.FileTypeChecks;
import androidx.fragment.app.Fragment;
import unnamed.TouchGestureTracker;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import unnamed.ScrollRunnable;
import unnamed.DispatchConsumer;
import unnamed.IdCollections;
import unnamed.ProcessStateHolder;
import unnamed.SpannedTextFactory;
import unnamed.KClassHandle;
import unnamed.ThreadNameFactory;
import unnamed.ReflectionHelper;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import unnamed.PageRenderState;
import unnamed.DialogBuilder;
import unnamed.FileProviderHelper;
import unnamed.FormatSniffer;
import unnamed.BackPressedCallback;
import unnamed.ViewModelUtils;
import unnamed.WordScrollRunnable;
import unnamed.ActionRunnable;
import unnamed.DismissibleDialogFragment;
import unnamed.ViewerResultCallback;
import unnamed.ResultCallbackAdapter;
import unnamed.NetworkStateUtils;
import unnamed.RecoveryActivityRunnable;
import unnamed.FileTypeDetector;
import unnamed.ErrorLogger;
import unnamed.ClickAction;
import unnamed.PageJumpListener;
import unnamed.LifecycleRegistryHolder;
import unnamed.OfficeScrollListener;
import unnamed.ViewInsetsUtils;
import unnamed.ContentLayoutListener;
import unnamed.ActionCallback;
import unnamed.DocumentOverviewSource;
import unnamed.SheetBarLayoutRunnable;
import unnamed.SearchRunnable;
import unnamed.IndexKeyFunction;
import unnamed.SheetThumbnailCallback;

public class ViewOfficeActivity extends BaseViewerActivity implements IMainFrame, OnUpdateCallback, DocumentErrorRecovery, CellContentDialogFragment.Host, SpreadsheetRowGroupsDialogFragment.Host, PivotDetailsDialogFragment.Host {

    /**
     * Keys for the saved-instance bundle: onSaveInstanceState writes under them and onCreate reads
     * them back, so renaming a key drops any state saved under the old name.
     * READING_SHEET_SCROLL_KEY is also read from the launch intent when a reading sheet is
     * reopened.
     */
    private static final String SPREADSHEET_SHEET_INDEX_KEY = "office_spreadsheet_sheet_index";
    private static final String READING_SHEET_OPEN_KEY = "office_reading_sheet_open";
    private static final String READING_SHEET_SCROLL_KEY = "office_reading_sheet_scroll";
    private static final String PAGES_DRAFT_KEY = "office_powerpoint_pages_draft";
    private static final String PAGES_SHEET_OPEN_KEY = "office_powerpoint_pages_sheet";
    /**
     * Used as the pages sheet's fragment tag, as the value kept in openSheetName and as the value
     * stored under PAGES_SHEET_OPEN_KEY, so all three uses must stay equal.
     */
    private static final String PAGES_SHEET_TAG = "office_pages";
    /**
     * Read from the bundle on recreation and otherwise from the launch intent extra of the same
     * name.
     */
    private static final String OFFICE_EDITOR_MEMORY_READ_ONLY_KEY = "office.editor.memoryReadOnly";
    private static final String REJECTED_WORD_FORMAT_KEY = "office.viewer.rejectedWordFormat";
    private static final String REJECTED_WORD_MAIN_LOCATION_KEY = "office.viewer.rejectedWordMainLocation";
    /**
     * Only read in onCreate: when it is set and no format string was saved, the notice is restored
     * with the "DOCX" label.
     */
    private static final String LEGACY_WORD_DIRECTORY_REJECTED_KEY = "office.viewer.docxDirectoryRejected";
    private static final String EDITOR_SOURCE_PAGE_KEY = "office.viewer.editorSourcePage";
    private static final String EDITOR_RESTORE_PAGE_KEY = "office.viewer.editorRestorePage";
    private static final String PROVIDER_RELOAD_URI_KEY = "office.viewer.providerReloadUri";
    /**
     * Fragment tags; onCreate dismisses any sheet restored under these tags and remembers the tag
     * in openSheetName so the sheet is rebuilt later.
     */
    private static final String OFFICE_MORE_TAG = "office_more";
    private static final String OFFICE_VIEW_OPTIONS_TAG = "office_view_options";

    /**
     * Assigned zero in the static block below.
     */
    public static final int NO_FLAGS;
    public static final int DEFAULT_MODE = 0;

    static {
        NO_FLAGS = 0;
    }

    /**
     * The intent carries no extras; onPermissionAccepted later looks for "filePath" and
     * "dbFilePath" extras, an attached URI or a shared link.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ViewOfficeActivity.class);
    }

    /**
     * Null until onCreate inflates it; many methods return early on null because posted runnables
     * and engine callbacks can reach them outside that window.
     */
    public ActivityViewOfficeBinding binding;
    /**
     * Posted by schedulePageScrollPosition after a remove, so at most one copy is queued on the
     * root view; onDestroy removes it.
     */
    public final OfficeViewerRunnable pageScrollTask = new OfficeViewerRunnable(this, (byte) 0);
    /**
     * Single-thread executor, so content URI copies run one after another; onDestroy calls
     * shutdownNow on it.
     */
    public final ExecutorService copyExecutor = Executors.newSingleThreadExecutor(new ThreadNameFactory((byte) 9));
    /**
     * Handle of the running copy; copyUriAndOpen and onDestroy cancel it together with
     * copyCancellation and null both before anything new starts.
     */
    public Future copyFuture;
    public ContentPathFinder.CopyCancellation copyCancellation;
    /**
     * Bumped for every new copy and on destroy; CopyUriTask receives the value current at
     * submission, which lets its result be matched against the latest request.
     */
    public int copyGeneration;
    /**
     * Zero-based sheet index restored from the bundle, or -1 when none. The sheet-change event
     * resets it to -1 once another sheet becomes current, and onSaveInstanceState prefers it over
     * the live sheet number.
     */
    public int spreadsheetSheetIndex = -1;
    /**
     * Shared runnables posted to the root view from several places; onStop and onDestroy remove
     * them so they do not run against a stopped activity.
     */
    public final ActionRunnable footerRefreshTask = new ActionRunnable(this, (byte) 8);
    /**
     * Zero-based sheet, row and column of the cell in the preview, all -1 when none is shown;
     * updateCellPreview sets the three together and clearCellPreview resets them together.
     */
    public int cellSheetIndex = -1;
    public int cellRowIndex = -1;
    public int cellColumnIndex = -1;
    public final ActionRunnable deferredLayoutTask = new ActionRunnable(this, (byte) 11);
    public final ActionRunnable updateFooterTask = new ActionRunnable(this, (byte) 13);
    /**
     * True from openFileFinish until error, loadFile, prepareForXlsxWorksheetMemoryClose or
     * onDestroy clears it; the search menu item's enabled state follows it.
     */
    public boolean documentLoaded;
    /**
     * Tag of a bottom sheet that was open before recreation; set in onCreate, and error clears it
     * when it names the pages sheet.
     */
    public String openSheetName;
    /**
     * Draft of the pages sheet's quick-jump field, kept so it can be saved again if the sheet has
     * not been reshown yet.
     */
    public String pagesDraft;
    public MainControl mainControl = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Menu optionsMenu;
    /**
     * Dialog handles kept so a second request does not stack another copy while one is showing.
     */
    public Dialog2 pageJumpDialog;
    public DialogHandle convertDialog;
    public final TouchGestureTracker gestureTracker = new TouchGestureTracker();
    /**
     * Snapshot of the last layout seen by syncReadingScroll; setting valid to false forces the
     * next sync to treat the layout as changed.
     */
    public final PageRenderState pageRenderState = new PageRenderState();
    /**
     * Zoom to restore for a Word document, NaN when none; onCreate fills it from the bundle or
     * intent and applyInitialZoom consumes it once.
     */
    public float pendingZoom = Float.NaN;
    public MenuItem pageNumberItem;
    public boolean showPageNumber = true;
    public boolean scrollbarVisible = true;
    /**
     * Action deferred to the next onPostResume; onDestroy runs it instead if it is still pending.
     */
    public PendingResumeAction pendingResumeAction;
    /** Legacy Word repair under way (one at a time), and its result parked until resumed. */
    public AtomicBoolean repairInProgress;
    public LegacyWordRepairRunnable pendingRepairResult;
    /**
     * Main-thread handler for delayed search runnables, kept apart from mainHandler, which carries
     * the thumbnail runnable.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-thread executor for background searches; cancelPendingSearch interrupts its current
     * task and onDestroy shuts it down.
     */
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor(new ThreadNameFactory((byte) 10));
    /**
     * Incremented by every cancel and every scheduled search; asynchronous results carry the value
     * from when they started and are dropped unless it is still current. Atomic because background
     * tasks are in flight while it changes.
     */
    public final AtomicInteger searchGeneration = new AtomicInteger();
    public Runnable pendingSearchRunnable;
    public Future searchFuture;
    public AtomicBoolean searchCancelFlag;
    /**
     * Query the user last asked for; search callbacks compare it with their own query and ignore
     * results for any other text.
     */
    public String searchQuery;
    public boolean searchHasResult;
    /**
     * Pagination timing, -1 and 0 until set; recordPagination writes nothing until both are
     * positive.
     */
    public long paginationStartMs = -1L;
    public long paginationEndMs;
    /**
     * True when onCreate received a bundle; onPermissionAccepted then skips the full loading view.
     */
    public boolean restoredFromState = false;
    /**
     * Set once applyInitialZoom has applied a zoom, so the starting zoom is applied only once per
     * activity.
     */
    public boolean zoomApplied = false;
    /**
     * One-based page currently shown; totalPages is the last page count the engine reported, 0
     * before any.
     */
    public int currentPage = 1;
    public int totalPages = 0;
    /**
     * Top and bottom insets handed to the reading scroll handle's track; syncReadingScroll also
     * uses them to decide whether a single page can scroll.
     */
    public int insetTop;
    public int insetBottom;
    /**
     * Starts true; changeZoom returns early on its first call after it is set and clears it, and
     * the zoom-toggle gesture sets it again before zooming.
     */
    public boolean zoomToggleSkipped = true;
    /**
     * True when pages move vertically; it sets the list moving position, picks which offset
     * syncReadingScroll measures and enables stable reading chrome.
     */
    public boolean verticalScrolling = false;
    /**
     * True while a saved cell selection is being put back after recreation; selection events are
     * then deferred to deferredLayoutTask instead of rebuilding the preview.
     */
    public boolean restoringCellSelection;
    /**
     * Created only for Word and presentation views without a recovery message; when null, chrome
     * toggling and insets fall back to the base activity.
     */
    public StableReadingChrome stableChrome;
    public SelectionReadAloudController readAloudController;
    /**
     * Guards dispose so its release steps run at most once.
     */
    public final AtomicBoolean disposed = new AtomicBoolean();
    public ReadingScrollHandle readingScrollHandle;
    public OfficeScrollHandle officeScrollHandle;
    /**
     * Read lazily from rememberService and cleared in onPause, so a changed note setting is picked
     * up after returning.
     */
    public Boolean showNoteCache;
    /**
     * Thumbnail state: spreadsheet and Word views get a delayed, cache-checked thumbnail, other
     * views a background task; the saved flags stop a second attempt for the same load.
     */
    public CreateOfficeFilesThumbnailTask thumbnailTask;
    public SSControl spreadsheetControl;
    public ActionRunnable thumbnailRunnable;
    public int thumbnailPosition;
    public String sourceFilePath;
    public String password;
    public ThumbnailCacheCheck thumbnailCheck;
    public boolean thumbnailSaved;
    public WPControl wpControl;
    public Word thumbnailWord;
    public WordThumbnailRunnable wordThumbnailRunnable;
    public int thumbnailPageIndex;
    public boolean wordThumbnailSaved;
    public ThumbnailCacheCheck wordThumbnailCheck;
    /**
     * Listener targets currently bound; the bind methods compare against them so one view is never
     * bound twice and the previous one is unbound first.
     */
    public APageListView wordPageListView;
    public Word boundWord;
    public APageListView printPageListView;
    /**
     * Last word count delivered by the engine; the pages sheet shows a dash while it is null or
     * its counts are negative.
     */
    public WordCount wordCount;
    /**
     * False until the saved reading page has been restored or found absent; until then changePage
     * neither persists the current page nor stops trying to restore.
     */
    public boolean pageNumberRestored;
    /**
     * Set by the engine through setThumbnail; in this mode openDocument uses the plain type probe.
     */
    public boolean thumbnailMode;
    /**
     * editorSourcePage is the page handed to the editor; editorRestorePage is the page to return
     * to, taken from the bundle and falling back to editorSourcePage when not positive.
     */
    public int editorSourcePage;
    public int editorRestorePage;
    public ActivityResultLauncher<Object> officeEditLauncher;
    public ActivityResultLauncher<Object> saveRecoveredLauncher;
    public RecoveredWorkbookSaveModel recoveredWorkbookSave;
    public PasswordDialog passwordDialog;
    public OfficePasswordTask passwordTask;
    /**
     * Set when onPermissionAccepted reloads the provider URI; schedulePageScrollPosition does
     * nothing while it is set.
     */
    public boolean uriLoadPending;
    public Uri providerUri;
    /**
     * When true the toolbar shows the read-only subtitle and canEditDocument always answers false.
     */
    public boolean memoryReadOnly;
    /**
     * Non-null once the document was rejected as an unreadable Word directory; openDocument then
     * reshows the notice instead of loading, and the value survives recreation.
     */
    public String rejectedWordFormat;
    public boolean rejectedWordMainLocation;
    public Dialog directoryNoticeDialog;
    public PdfPagesJumpUi pageJumpUi;
    /**
     * When filePath equals overrideSourcePath, getEffectiveFilePath answers overrideFilePath, so
     * type checks use that path while the file itself is still read from filePath.
     */
    public String overrideSourcePath;
    public String overrideFilePath;
    public FileTypeProbe fileTypeProbe;
    public int sheetScrollRestore;
    public View currentView;
    /**
     * Orientation at the last configuration change, compared in onConfigurationChanged.
     */
    public int lastOrientation;
    /**
     * pageChangeSuppressed stops syncReadingScroll from animating the scroll handle during
     * programmatic jumps; pageNavToken is bumped for each jump and handed to the posted scroll
     * runnable.
     */
    public boolean pageChangeSuppressed;
    public long pageNavToken;
    /** The reading scroll handle's state: handleSuppressed keeps it hidden until it is enabled again. */
    public final ScrollState scrollState = new ScrollState();

    public static final class ScrollState {
        public boolean handleSuppressed;
    }
    /**
     * Layer paint for night mode, rebuilt only when the night page colour differs from
     * nightPaintColor.
     */
    public Paint nightPaint;
    public int nightPaintColor;
    /**
     * Returned by isWriteLog and changed by setWriteLog.
     */
    public boolean writeLogEnabled = true;

    /**
     * Compares the extension from FileTypeDetector with the three literals; a null extension gives
     * false because each literal is the receiver of equals.
     */
    public static boolean isWordExtension(String path) {
        String extension = FileTypeDetector.getExtension(path);
        return "doc".equals(extension) || "dot".equals(extension) || "docx".equals(extension);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, left and top edges
     * included, right and bottom excluded. A view at x 100 with width 50 accepts rawX from 100 up
     * to, but not including, 150. A null or non-visible view never contains the touch.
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

    /**
     * Gesture callback from the engine; b is the gesture type and a true return consumes the
     * event. Types 5 and 7 first handle the selection toolbar. Only types 7 and 8 on
     * non-spreadsheet files reach the hyperlink and zoom handling below.
     */
    @Override
    public boolean onEventMethod(View view, MotionEvent e1, MotionEvent e2, float xValue, float yValue, byte eventMethodType) {
        // Type 5 with an active selection stops speech, refreshes the cell preview when a
        // spreadsheet shows and slides the toolbar in.
        if (eventMethodType == 5 && hasSelection()) {
            stopReadAloud();
            if (getCurrentSpreadsheet() != null) {
                updateCellPreview();
            }
            showSelectionToolbar(true);
            return true;
        }
        // Type 7 with no selection while the toolbar is showing only hides the toolbar, so the
        // same gesture does not also toggle the chrome.
        if (eventMethodType == 7 && !hasSelection() && binding.selectionToolbar.getVisibility() == View.VISIBLE) {
            showSelectionToolbar(false);
            return true;
        }
        // Spreadsheets handle their own long press and double tap.
        if ((eventMethodType != 7 && eventMethodType != 8)
                || FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.SPREADSHEET_EXTENSIONS)) {
            return false;
        }

        // With search closed, type 7 looks for a hyperlink under the second event, falling back to
        // the first. Without a Word view or a link, the gesture toggles the chrome through
        // refreshLayoutInsets. With search open the gesture is consumed with no action.
        if (eventMethodType == 7) {
            if (!binding.appbar.searchview.isSearchOpen) {
                MotionEvent e = (e2 != null) ? e2 : e1;
                View word = this.currentView;
                if (!(word instanceof Word)) {
                    refreshLayoutInsets();
                    return true;
                }
                Word officeWord = (Word) word;
                Hyperlink hyperlink = officeWord.getEventManage().getHyperLinkNode(e);
                if (hyperlink == null) {
                    refreshLayoutInsets();
                    return true;
                }
                HyperlinkManager hyperlinkManager = mainControl.getSysKit().getHyperlinkManage();
                // Link type 5 is resolved through the hyperlink manager's bookmark offsets, and
                // the Word view jumps there when an offset is found. Other links, and bookmarks
                // without an offset, end at the final return true.
                if (hyperlink.getLinkType() == 5) {
                    Long offset = hyperlinkManager.getBookmarkOffset(hyperlink.getAddress());
                    if (offset != null) {
                        officeWord.gotoOffset(offset);
                        return true;
                    }
                }
            }
        } else if (eventMethodType == 8) {
            // Marks the next changeZoom call to be skipped before the zoom below changes.
            zoomToggleSkipped = true;
            try {
                Controllable control = mainControl.getAppControl();
                if (control instanceof WPControl) {
                    Word word = ((WPControl) control).getWord();
                    float fitZoom = word.getFitZoom();
                    float zoom = word.getZoom();
                    int x = word.getWidth() / 2;
                    int y = word.getHeight() / 2;
                    // Toggles around the fit zoom with a 20% margin. With fit 0.8 the threshold is
                    // 0.96, so at 0.8 the view zooms to 2 about its centre and at 2 it returns to
                    // 0.8.
                    if (zoom < fitZoom * 1.2f) {
                        word.setZoom(2f, x, y);
                    } else {
                        word.setCenteredFitZoom(fitZoom, x, y);
                    }
                }
                // The control is read again so a presentation gets the same toggle, with setZoom
                // used in both directions.
                control = mainControl.getAppControl();
                if (control instanceof PGControl) {
                    Presentation presentation = ((PGControl) control).getPresentation();
                    float fitZoom = presentation.getFitZoom();
                    float nextZoom = presentation.getZoom() < fitZoom * 1.2f ? 2f : fitZoom;
                    presentation.setZoom(nextZoom,
                            presentation.getWidth() / 2,
                            presentation.getHeight() / 2);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }
        }

        return true;
    }

    @Override
    public void changeZoom() {
        // The first call after the zoom toggle only clears the flag.
        if (zoomToggleSkipped) {
            zoomToggleSkipped = false;
            return;
        }
        boolean searchOpen = binding.appbar.searchview.isSearchOpen;
    }

    /**
     * Applies a Word view's starting zoom once per load. A restored pendingZoom wins; otherwise
     * landscape uses 95% of the width-fit zoom and portrait uses the fit zoom. The view must
     * already be measured.
     */
    public final void applyInitialZoom() {
        if (mainControl == null || zoomApplied) {
            return;
        }
        try {
            if (!(mainControl.getAppControl() instanceof WPControl)) {
                return;
            }
            WPControl control = (WPControl) mainControl.getAppControl();
            Word word = control.getWord();
            if (word == null) {
                return;
            }
            int width = word.getWidth();
            int height = word.getHeight();
            // Returns before zoomApplied is set, so a later call after measurement can still apply
            // the zoom.
            if (width <= 0 || height <= 0) {
                return;
            }
            float zoom;
            boolean restored = Float.isFinite(pendingZoom) && pendingZoom > 0f;
            if (restored) {
                zoom = pendingZoom;
                // Consumed here so a later call cannot restore the same zoom again.
                pendingZoom = Float.NaN;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float fitZoom = word.getFitZoomForWidth();
                // For example, a width-fit zoom of 1.2 gives 1.14, leaving a small margin around
                // the page.
                zoom = fitZoom * 0.95f;
            } else {
                zoom = word.getFitZoom();
            }
            int x = width / 2;
            int y = height / 2;
            // Suppresses animated scroll-handle updates, invalidates the render snapshot and takes
            // a fresh token before the zoom moves the view, so the runnable posted below can be
            // matched to this jump.
            pageChangeSuppressed = true;
            pageRenderState.valid = false;
            long token = ++pageNavToken;
            // A restored zoom goes through restoreZoom; computed zooms are centred with
            // setCenteredFitZoom.
            if (restored) {
                word.restoreZoom(zoom, x, y);
            } else {
                word.setCenteredFitZoom(zoom, x, y);
            }
            zoomApplied = true;
            word.postOnAnimation(new WordScrollRunnable((byte) 6, token, this, word));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Jumps to a one-based page, so pageNumber 3 shows page index 2. pageNumberRestored is set
     * first so the changePage callbacks the jump triggers do not start another restore. The page
     * menu item shows "3/12", coloured by file type.
     */
    public final void showPageAt(Controllable control, int pageNumber, int pageCount) {
        pageNumberRestored = true;
        currentPage = pageNumber;
        if (pageNumberItem != null) {
            pageNumberItem.setTitle(SpannedTextFactory.build(pageNumber + "/" + pageCount,
                    new TextAppearanceSpan(this, android.R.style.TextAppearance_DeviceDefault_Medium),
                    new ForegroundColorSpan(ViewerPageCounterColors.formatColor(this,
                            getColor(DrawableUtils.getColorResId(getEffectiveFilePath()))))));
            pageNumberItem.setContentDescription(getString(R.string.properties_page_position, pageNumber + "/" + pageCount));
        }

        if (control instanceof WPControl) {
            WPControl wordControl = (WPControl) control;
            // Same suppression and token handshake as applyInitialZoom before the Word view moves.
            pageChangeSuppressed = true;
            pageRenderState.valid = false;
            long token = ++pageNavToken;
            wordControl.showPageView(pageNumber - 1);
            // Unless the file is set to vertical scrolling, sends the same action event that
            // changePage sends when no saved page exists.
            if (!rememberService.isVerticalOrientation(filePath)) {
                mainControl.actionEvent(WPControl.PRINT_VIEW, null);
            }
            Word word = wordControl.getWord();
            word.postOnAnimation(new WordScrollRunnable((byte) 6, token, this, word));
        }

        if (control instanceof PGControl) {
            PGControl pgControl = (PGControl) control;
            pgControl.showSlidePage(pageNumber - 1);
        }

        // Footer state is refreshed because the pages sheet shows the current page.
        updateFooterButtons();
    }

    /**
     * Binds scroll listeners to the current Word view and its print list view (both binders ignore
     * a view already bound), then posts the page refresh so it runs after pending layout.
     */
    public final void refreshWordPages(boolean visible) {
        if (binding == null) {
            return;
        }
        View word = currentView;
        if (word instanceof Word) {
            bindWordView((Word) word);
            if (wordPageListView == null && ((Word) word).getPrintWord() != null) {
                bindPageListView(((Word) word).getPrintWord().getListView());
            }
        }
        // visible is passed through to the posted refresh; changePage passes the scrollbar
        // preference.
        binding.officeContent.post(new ViewerLayoutRunnable(this, visible, (byte) 3));
    }

    /**
     * Returns unless a page from the editor awaits restore, no URI reload is pending and the
     * document is ready. Removing before posting keeps a single queued copy however often it is
     * called.
     */
    public final void schedulePageScrollPosition() {
        if (editorRestorePage <= 0 || uriLoadPending || binding == null
                || !isDocumentReady() || isFinishing() || isDestroyed()) {
            return;
        }
        binding.getRoot().removeCallbacks(pageScrollTask);
        binding.getRoot().post(pageScrollTask);
    }

    /**
     * Remove then post, so repeated calls within one frame coalesce into one footer update.
     */
    public final void scheduleFooterUpdate() {
        if (binding == null) {
            return;
        }
        binding.getRoot().removeCallbacks(updateFooterTask);
        binding.getRoot().post(updateFooterTask);
    }

    /**
     * Locks rotation while loading is configured to lock it or when the file's remembered setting
     * asks for it; otherwise unlocks. Does nothing without a path.
     */
    public final void lockRotation() {
        if (isFinishing()
                || isDestroyed()
                || FileTypeChecks.isEmptyPath(filePath)) {
            return;
        }
        if (isScreenRotationLockedForFileLoading()
                || rememberService.isLockOrientation(filePath)) {
            OrientationUtil.lock(this);
        } else {
            OrientationUtil.unlock(this);
        }
    }

    @Override
    public void updateViewImages(List<Integer> pageIndexList) {
    }

    /**
     * Called by the engine when layout completes; for Word documents it records pagination timing
     * and the pages now visible.
     */
    @Override
    public void completeLayout() {
        if (mainControl == null) {
            return;
        }
        Controllable control = mainControl.getAppControl();
        if (control instanceof WPControl) {
            Word word = ((WPControl) control).getWord();
            recordPagination(word);
            // recordPagination runs before this null check, so it is reached even with a null
            // Word.
            if (word != null) {
                recordReadPages(word, word.getVisibleReadingPages(), word.getPageCount(), word.isReadingPaginationComplete());
            }
        }
    }

    @Override
    public void changePage() {
    }

    /**
     * Engine callback for a page change, with a one-based pageNumber and the current pageCount. It
     * records read pages, refreshes the page count and footer, and updates the page menu item.
     * Until pageNumberRestored is set, it also restores the saved reading page.
     */
    @Override
    public void changePage(int pageNumber, int pageCount) {
        View word = currentView;
        if (word instanceof Word) {
            Word officeWord = (Word) word;
            recordPagination(officeWord);
            recordReadPages(officeWord, officeWord.getVisibleReadingPages(), pageCount, officeWord.isReadingPaginationComplete());
        }

        rememberService.addReadedPageNumbers(filePath, pageNumber);
        // Non-Word totals are stored whenever the count grows; Word totals are stored by
        // recordReadPages only once pagination is complete.
        if (!(currentView instanceof Word) && pageCount > totalPages) rememberService.setTotalDocPageCount(filePath, pageCount);
        boolean pageCountChanged = totalPages != pageCount;
        totalPages = pageCount;
        if (pageCountChanged) scheduleFooterUpdate();
        // A real page change stops speech and drops any presentation text selection, which belongs
        // to the old slide.
        if (currentPage != pageNumber) {
            stopReadAloud();
            if (currentView instanceof Presentation && ((Presentation) currentView).hasTextSelection()) {
                clearSelection();
            }
            currentPage = pageNumber;
            // The reading position is persisted only after the restore finished, so the first
            // callbacks for page 1 do not overwrite a saved page.
            if (pageNumberRestored) rememberService.setReadingDocPageNumber(filePath, pageNumber);
        }
        updateFooterButtons();
        // For example, page 5 of 20 shows as "5/20" in the menu title and its description.
        String lastPageNumber = pageNumber + "/" + pageCount;
        pageNumberItem.setTitle(SpannedTextFactory.buildColored(this, lastPageNumber,
                ViewerPageCounterColors.formatColor(this, getColor(DrawableUtils.getColorResId(getEffectiveFilePath())))));
        pageNumberItem.setContentDescription(getString(R.string.properties_page_position, lastPageNumber));
        // Enabled for more than one page, or for a single page of a Word or presentation file,
        // where the item opens the pages sheet.
        pageNumberItem.setEnabled(pageCount > 1 || (pageCount == 1 && isWordOrPresentation()));
        // The position toast appears only while the chrome is hidden and page numbers are enabled.
        if (showPageNumber && !systemUiVisible) {
            ToastUtils.showMessage(this, lastPageNumber);
        }
        Controllable control = mainControl.getAppControl();
        boolean wordView = control instanceof WPControl;
        if (wordView) {
            refreshWordPages(scrollbarVisible);
        }

        if (control instanceof PGControl) {
            // Read once per resume; onPause clears it.
            if (showNoteCache == null) {
                showNoteCache = rememberService.isShowNote(filePath);
            }
            if (showNoteCache)
                updateSlideNote(true);
        }
        // Everything below restores the saved position and runs only until pageNumberRestored is
        // set.
        if (pageNumberRestored) return;

        // A page to return to from the editor takes priority over the remembered reading page.
        if (editorRestorePage > 0) {
            schedulePageScrollPosition();
            return;
        }
        // Zero means nothing was saved, and the restore is complete. A saved page beyond pageCount
        // stays pending: with 40 saved and only 25 pages laid out, nothing happens until a
        // callback reports at least 40 pages.
        int saved = rememberService.getReadingDocPageNumber(filePath);
        if (saved == 0) {
            pageNumberRestored = true;
            if (wordView && !rememberService.isVerticalOrientation(filePath)) {
                mainControl.actionEvent(WPControl.PRINT_VIEW, null);
            }
        } else if (saved <= pageCount) {
            showPageAt(control, saved, pageCount);
        }
    }

    /**
     * Clears text or cell-range selection in whichever view is current, then hides the toolbar and
     * the cell preview.
     */
    public final void clearSelection() {
        stopReadAloud();
        if (currentView instanceof Word) {
            ((Word) currentView).clearTextSelection();
        } else if (currentView instanceof Presentation) {
            ((Presentation) currentView).clearTextSelection();
        } else {
            Spreadsheet spreadsheet = getCurrentSpreadsheet();
            if (spreadsheet != null) {
                spreadsheet.clearCellRangeSelection();
            }
        }
        showSelectionToolbar(false);
        clearCellPreview();
    }

    /**
     * Cancels queued and running searches and forgets the query and result. It clears the finder's
     * results and count, and removes Word search highlights from both the view and its print view.
     */
    public final void resetSearch() {
        cancelPendingSearch();
        searchQuery = null;
        searchHasResult = false;
        Findable find = super.getFind(mainControl);
        if (find != null) {
            find.resetSearchResult();
        }
        hideSearchViewFor(find);
        if (currentView instanceof Word) {
            Word word = (Word) currentView;
            word.getHighlight().clearSearchHighlights();
            word.postInvalidateOnAnimation();
            if (word.getPrintWord() != null) {
                word.getPrintWord().invalidateSelection();
            }
        }
        binding.officeContent.postInvalidateOnAnimation();
    }

    /**
     * Engine failure callback; kind is not used. Returns the activity to the not-loaded state,
     * closes the pages sheet and its jump UI, and hides the loading view.
     */
    @Override
    public void error(int kind) {
        documentLoaded = false;
        updateSaveButton(false);
        updateRecoveryNotice();
        refreshSearchMenu();
        if (PAGES_SHEET_TAG.equals(openSheetName)) {
            openSheetName = null;
        }
        pagesDraft = null;
        if (pageJumpUi != null) {
            pageJumpUi.update(0, 0, false);
            pageJumpUi.close();
            pageJumpUi = null;
        }
        // dismissAllowingStateLoss is used because the failure may arrive after state was saved.
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(PAGES_SHEET_TAG);
        if (sheet instanceof DismissibleDialogFragment) {
            ((DismissibleDialogFragment) sheet).dismissAllowingStateLoss();
        }
        restoringCellSelection = false;
        clearCellPreview();
        updateFooterButtons();
        showLoadingView(false, false);
    }

    /**
     * Engine action callback; true means handled. Exceptions are logged and still reported as
     * handled.
     */
    @Override
    public boolean doActionEvent(int eventType, Object obj) {
        try {
            if (eventType == 20) {
                setTitle((String) obj);
                return true;
            } else if (eventType == 268435464 || eventType == 536870912) {
                return true;
            } else if (eventType == 536870919) {
                // Keeps the cell preview and selection toolbar in step with the spreadsheet
                // selection; whether obj is null decides which path runs.
                Spreadsheet spreadsheet = getCurrentSpreadsheet();
                if (!isDocumentReady() || spreadsheet == null) {
                    return false;
                }
                // A header selection has no single cell, so the toolbar is shown without a
                // preview.
                if (obj == null && spreadsheet.isHeaderSelection()) {
                    restoringCellSelection = false;
                    clearCellPreview();
                    showSelectionToolbar(true);
                    return true;
                }
                // While a saved selection is being restored, the update is deferred to
                // deferredLayoutTask.
                if (restoringCellSelection) {
                    binding.getRoot().post(deferredLayoutTask);
                    return true;
                }
                // A non-null event is ignored until a cell has been recorded; a null event hides
                // the toolbar once range selection has ended.
                if (obj != null) {
                    if (cellSheetIndex < 0) {
                        return true;
                    }
                } else if (!spreadsheet.isCellRangeSelectionMode()
                        && binding.selectionToolbar.getVisibility() == View.VISIBLE) {
                    hideSelectionToolbar();
                }
                stopReadAloud();
                updateCellPreview();
                return true;
            } else if (eventType == 1073741828) {
                // Sheet-change branch, with the new zero-based index in obj. A pending restore for
                // another sheet is abandoned, search text and results are cleared, and the cell
                // preview is kept only while a restore runs.
                int sheetIndex = (Integer) obj;
                if (spreadsheetSheetIndex >= 0 && sheetIndex != spreadsheetSheetIndex) {
                    spreadsheetSheetIndex = -1;
                    binding.getRoot().removeCallbacks(footerRefreshTask);
                }
                if (binding.appbar.searchview.getSearchEditText().length() > 0) {
                    binding.appbar.searchview.setQuery("", false);
                }
                resetSearch();
                hideSelectionToolbar();
                if (!restoringCellSelection) {
                    clearCellPreview();
                }
                scheduleFooterUpdate();
                binding.getRoot().post(new ActionRunnable(this, (byte) 2));
                return true;
            } else if (eventType == 536870937) {
                // These branches set the callout manager's drawing mode to 1 for drawing, 2 for
                // erasing and 0 when either is switched off.
                mainControl.getSysKit().getCalloutManager().setDrawingMode(1);
                binding.officeContent.post(new ActionRunnable(this, (byte) 3));
                return true;
            } else if (eventType == 536870938) {
                mainControl.getSysKit().getCalloutManager().setDrawingMode(0);
                return true;
            } else if (eventType == 536870939) {
                boolean draw = (Boolean) obj;
                MainControl control = mainControl;
                if (draw) {
                    control.getSysKit().getCalloutManager().setDrawingMode(1);
                    binding.officeContent.post(new ActionRunnable(this, (byte) 3));
                    return true;
                }
                control.getSysKit().getCalloutManager().setDrawingMode(0);
                return true;
            } else if (eventType == 536870940) {
                boolean erase = (Boolean) obj;
                MainControl control = mainControl;
                if (erase) {
                    control.getSysKit().getCalloutManager().setDrawingMode(2);
                    return true;
                }
                control.getSysKit().getCalloutManager().setDrawingMode(0);
                return true;
            } else if (eventType == 788529152) {
                // The text is trimmed, and a blank query is reported as not found without
                // searching.
                String searchText = ((String) obj).trim();
                setFindBackForwardState(searchText.length() > 0 && mainControl.getFind().find(searchText));
                return true;
            } else if (eventType == 788529153 || eventType == 788529154) {
                return true;
            }
            return false;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return true;
        }
    }

    public void showCalloutToolsBar(boolean show) {
    }

    public void initMarked() {
    }

    @Override
    public void fullScreen(boolean fullScreen) {
        refreshLayoutInsets();
    }

    /**
     * The engine reads these fixed frame settings; both bar heights are 0 because this activity
     * lays out its own chrome.
     */
    @Override
    public int getTopBarHeight() {
        return 0;
    }

    @Override
    public int getBottomBarHeight() {
        return 0;
    }

    @Override
    public boolean isShowProgressBar() {
        return false;
    }

    @Override
    public boolean isShowFindDlg() {
        return false;
    }

    public Controllable getControl() {
        return mainControl;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * 1 when pages move vertically, otherwise 0.
     */
    @Override
    public byte getPageListViewMovingPosition() {
        return verticalScrolling ? (byte) 1 : (byte) 0;
    }

    @Override
    public boolean isShowTXTEncodeDlg() {
        return true;
    }

    @Override
    public boolean isDrawPageNumber() {
        return true;
    }

    @Override
    public boolean isPopUpErrorDlg() {
        return true;
    }

    @Override
    public boolean isTouchZoom() {
        return true;
    }

    @Override
    public boolean isChangePage() {
        return true;
    }

    @Override
    public boolean isIgnoreOriginalSize() {
        return true;
    }

    @Override
    public boolean isZoomAfterLayoutForWord() {
        return true;
    }

    @Override
    public byte getWordDefaultView() {
        return 0;
    }

    @Override
    public boolean isShowZoomingMsg() {
        return true;
    }

    @Override
    public boolean isWriteLog() {
        return writeLogEnabled;
    }

    @Override
    public void setWriteLog(boolean writeLog) {
        writeLogEnabled = writeLog;
    }

    @Override
    public boolean isShowPasswordDlg() {
        return true;
    }

    @Override
    public void setFindBackForwardState(final boolean state) {
    }

    /**
     * In dark mode, Word and presentation views get 0 so the night canvas set by applyNightMode
     * shows through; other views use the document background colour.
     */
    @Override
    public Object getViewBackground() {
        if ((currentView instanceof Word || currentView instanceof Presentation)
                && rememberService.isDarkMode(filePath)) {
            return 0;
        }
        return getActivity().getColor(R.color.colorDocumentBackground);
    }

    @Override
    public boolean isThumbnail() {
        return thumbnailMode;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so internal storage is
     * used instead.
     */
    @Override
    public File getTemporaryDirectory() {
        final File externalDirectory = getExternalFilesDir(null);
        return externalDirectory != null ? externalDirectory : getFilesDir();
    }

    @Override
    public void showProgressBar(boolean visible) {
    }

    /**
     * Stored here, and the UI refresh goes through runOnUiThread because the engine may deliver
     * the count off the main thread.
     */
    @Override
    public void setWordCount(WordCount wordCount) {
        this.wordCount = wordCount;
        runOnUiThread(new ActionRunnable(this, (byte) 0));
    }

    @Override
    public String getTXTDefaultEncode() {
        return "UTF-8";
    }

    /**
     * Engine callback once the file is open. It attaches the document view, applies night mode and
     * the read-only subtitle, refreshes menus and footer, and posts the deferred UI passes. It
     * then binds Word listeners, starts thumbnail creation and records the file as recent. The
     * recovery subclass instead accepts only a Word document with no read-recovery count.
     */
    @Override
    public void openFileFinish() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mainControl == null || mainControl.getView() == null) {
            return;
        }
        // In the recovery subclass any other result counts as failure; if no error dialog can be
        // shown, the activity finishes.
        boolean recoveryOnly = this instanceof ViewLegacyWordRecoveryActivity;
        if (recoveryOnly) {
            View view = mainControl.getView();
            IDocument document;
            if (!(view instanceof Word) || !((document = ((Word) view).getDocument()) instanceof WPDocument)
                    || ((WPDocument) document).getReadRecoveryCount() != 0) {
                error(4);
                if (AppMessageDialog.show(this, android.R.string.dialog_alert_title,
                        R.string.document_error_parse, R.string.lbl_close,
                        new RecoveryActivityRunnable((byte) 12, (ViewLegacyWordRecoveryActivity) this), 0, null) == null) {
                    finish();
                }
                return;
            }
        }
        showLoadingView(false, !recoveryOnly);

        this.mainControl.getAppControl();
        showPageNumber = rememberService.isShowPageNumber(filePath);
        updatePageNumberItem(showPageNumber);
        currentView = mainControl.getView();
        // Stable reading chrome is created only for Word and presentation views without a recovery
        // message; other views toggle the chrome directly.
        if (!recoveryOnly) {
            if (getRecoveryMessageRes() != 0
                    || !(currentView instanceof Word || currentView instanceof Presentation)) {
                updateChromeVisibility();
            } else {
                stableChrome = new StableReadingChrome(this,
                        binding.getRoot(),
                        binding.officeContent,
                        binding.appbar.getRoot(),
                        binding.bottomButtons.getRoot(),
                        new ActionCallback(this, (byte) 0));
                stableChrome.setEnabled(verticalScrolling);
                stableChrome.setContentSpacingListener(new DispatchConsumer((byte) 26, this));
                // Insets are dispatched once now so the new chrome can measure itself;
                // requestApplyInsets covers the case where root insets are not yet known.
                View contentRoot = findViewById(android.R.id.content);
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(contentRoot);
                if (insets != null) {
                    ViewSupport.dispatchApplyWindowInsets(contentRoot, insets);
                } else {
                    contentRoot.requestApplyInsets();
                }
            }
        }
        // Word search keeps single-result navigation off; other views allow it.
        binding.appbar.searchview.setSingleSearchResultNavigable(!(currentView instanceof Word));
        binding.officeContent.addView(currentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        applyNightMode(rememberService.isDarkMode(filePath));
        documentLoaded = true;
        // memoryReadOnly always shows the read-only subtitle. Otherwise a read-only workbook or a
        // recovery message shows it, and the subtitle is removed only when it is the read-only
        // one.
        if (memoryReadOnly) {
            binding.appbar.toolbar.setSubtitle(R.string.md_edit_preview_read_only);
        } else {
            AWorkbook editorWorkbook = getWorkbook();
            if (editorWorkbook != null && editorWorkbook.isReadOnlyViewerWorkbook()
                    || getRecoveryMessageRes() != 0) {
                binding.appbar.toolbar.setSubtitle(R.string.md_edit_preview_read_only);
            } else if (TextUtils.equals(binding.appbar.toolbar.getSubtitle(),
                    getString(R.string.md_edit_preview_read_only))) {
                binding.appbar.toolbar.setSubtitle(null);
            }
        }
        updateRecoveryNotice();
        refreshMenuState();
        if (stableChrome != null) {
            stableChrome.refreshGeometry();
        }
        refreshSearchMenu();
        updateFooterButtons();
        // These passes are posted rather than run now, so they see the view after layout.
        binding.getRoot().post(footerRefreshTask);
        schedulePageScrollPosition();
        binding.getRoot().post(new ActionRunnable(this, (byte) 6));
        scheduleFooterUpdate();
        binding.getRoot().post(deferredLayoutTask);
        binding.getRoot().post(new ActionRunnable(this, (byte) 2));
        if (mainControl != null && mainControl.getAppControl() instanceof WPControl) {
            Word word = ((WPControl) mainControl.getAppControl()).getWord();
            if (word != null) {
                bindWordView(word);
                if (word.getPrintWord() != null) {
                    bindPageListView(word.getPrintWord().getListView());
                }
                word.post(new ActionRunnable(this, (byte) 4));
            }
        }
        // The recovery subclass stops here: no thumbnail and no recents entry, only the save
        // button state.
        if (recoveryOnly) {
            ViewLegacyWordRecoveryActivity activity = (ViewLegacyWordRecoveryActivity) this;
            updateSaveButton(activity.pendingRepair || activity.picking);
            return;
        }

        // Thumbnails are made only for files that are not locked, not opened through a source path
        // and not opened with a password.
        if (!LockedFileHelper.isLockedFile(mContext, filePath)
                && FileTypeChecks.isEmptyPath(sourceFilePath) && FileTypeChecks.isEmptyPath(password)) {
            Controllable control = this.mainControl.getAppControl();
            if (control instanceof SSControl) {
                SSControl sheetControl = (SSControl) control;
                // A spreadsheet thumbnail starts with a cache check and is skipped when already
                // saved or while a check runs; the Word branch follows the same rule.
                if (currentView != null && !thumbnailSaved && thumbnailCheck == null) {
                    spreadsheetControl = sheetControl;
                    thumbnailPosition = 0;
                    thumbnailCheck = ThumbnailCacheCheck.start(getApplicationContext(), filePath,
                            new SheetThumbnailCallback(this, sheetControl, (byte) 18));
                }
            } else if (control instanceof WPControl) {
                WPControl wordControl = (WPControl) control;
                if (!wordThumbnailSaved && wordThumbnailCheck == null) {
                    Word word = wordControl.getWord();
                    if (word != null) {
                        wpControl = wordControl;
                        thumbnailWord = word;
                        thumbnailPageIndex = 0;
                        wordThumbnailCheck = ThumbnailCacheCheck.start(getApplicationContext(), filePath,
                                new WordThumbnailCheckCallback(this, wordControl, word));
                    }
                }
            } else {
                // Any other view type gets a background thumbnail task directly.
                thumbnailTask = new CreateOfficeFilesThumbnailTask(mContext, filePath, control);
                AsyncTaskRunner.run(thumbnailTask, null);
            }
        }

        // A cached copy is recorded under its own path; otherwise dbFilePath is preferred when
        // present.
        if (ContentPathFinder.isCachedFile(this, filePath)) { // only copied files
            new AddRecentItemExecutor(this, filePath).execute();
        } else {
            if (FileTypeChecks.isEmptyPath(dbFilePath)) {
                new AddRecentItemExecutor(this, filePath).execute();
            } else {
                new AddRecentItemExecutor(this, dbFilePath).execute();
            }
        }
    }

    @Override
    public Dialog showUnreadableDocxDirectory(Activity activity) {
        return showDirectoryNotice(false);
    }

    @Override
    public Dialog showUnreadableDocxRootRelationships(Activity activity) {
        return showDirectoryNotice(true);
    }

    /**
     * Shows the unreadable Word directory notice. The first call captures the format label and
     * which location failed, and later calls reuse them, including after recreation. An already
     * showing dialog is returned as is. When no dialog can be created, the activity finishes.
     */
    public final Dialog showDirectoryNotice(boolean mainLocation) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        if (rejectedWordFormat == null) {
            rejectedWordFormat = DocxDirectoryNotice.formatLabel(getDocumentFormatForDiagnostics());
            rejectedWordMainLocation = mainLocation;
        }
        if (directoryNoticeDialog != null && directoryNoticeDialog.isShowing()) {
            return directoryNoticeDialog;
        }
        showLoadingView(false, false);
        directoryNoticeDialog = rejectedWordMainLocation
                ? DocxDirectoryNotice.showUnreadableMainLocation(this, new ActionRunnable(this, (byte) 5))
                : DocxDirectoryNotice.show(this, rejectedWordFormat, new ActionRunnable(this, (byte) 5));
        if (directoryNoticeDialog == null) {
            finish();
        }
        return directoryNoticeDialog;
    }

    @Override
    public void toggleSystemUI(View... views) {
        // Stable chrome toggles itself when enabled; otherwise the base activity toggles the
        // system UI with the given views.
        if (stableChrome != null && stableChrome.isEnabled()) {
            stableChrome.toggle();
        } else {
            super.toggleSystemUI(views);
        }
        updateReadingInsets();
    }

    /**
     * Binds the search view to the search item and enables it only once a document is loaded. The
     * reveal animation centre moves 40 dp left. pageNumberItem is cached here because changePage
     * writes to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_office, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            binding.appbar.searchview.setMenuItem(item);
            item.setEnabled(documentLoaded);
            binding.appbar.searchview.getRevealAnimationCenter().x -= DimenUtils.dpToPx(this, 40);
        }
        optionsMenu = menu;
        refreshMenuState();
        pageNumberItem = optionsMenu.findItem(R.id.menu_page_number);
        MenuItem cloudViewer = optionsMenu.findItem(R.id.menu_open_in_cloud_viewer);
        if (cloudViewer != null) {
            // Cloud viewing is hidden in the recovery subclass and whenever the option service
            // does not support it.
            cloudViewer.setVisible(!(this instanceof ViewLegacyWordRecoveryActivity)
                    && optionService.isSupportCloudViewerFeature());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The view identity check catches a currentView that the engine has already replaced or
     * released.
     */
    public final boolean isDocumentReady() {
        return documentLoaded && mainControl != null && currentView != null
                && mainControl.getView() == currentView && mainControl.getAppControl() != null;
    }

    public final boolean isWordOrPresentation() {
        return FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.WORD_EXTENSIONS)
                || FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.PRESENTATION_EXTENSIONS);
    }

    public final boolean isExcelView() {
        return FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.SPREADSHEET_EXTENSIONS)
                && currentView instanceof ExcelView;
    }

    /**
     * For example, with filePath "/a/x.tmp" equal to overrideSourcePath and overrideFilePath
     * "/a/x.docx", type checks use "/a/x.docx"; any other filePath is returned unchanged.
     */
    public final String getEffectiveFilePath() {
        return filePath != null && filePath.equals(overrideSourcePath) ? overrideFilePath : filePath;
    }

    /**
     * Editing needs several things: the document must not be read-only or the recovery subclass,
     * the editor store must support the path, and no recovery message may apply. The document must
     * be ready unless neither path is Word. A temporary name is allowed only when the override
     * keeps its extension and either differs from it or is a loaded ExcelView without a workbook.
     * Unloaded xls and xlt are refused, and a read-only viewer workbook is never editable.
     */
    public final boolean canEditDocument() {
        boolean editable = false;
        if (!memoryReadOnly && !(this instanceof ViewLegacyWordRecoveryActivity)
                && OfficeEditorDocumentStore.supportsPath(filePath)
                && getRecoveryMessageRes() == 0 && (isDocumentReady()
                || !isWordExtension(filePath) && !isWordExtension(getEffectiveFilePath()))
                && (!FileTypeDetector.isTemporaryName(filePath) || filePath.equals(overrideSourcePath)
                && FileTypeDetector.getExtension(filePath).equals(FileTypeDetector.getExtension(overrideFilePath))
                && (!filePath.equals(overrideFilePath) || documentLoaded
                && currentView instanceof ExcelView && getWorkbook() == null))) {
            if (!documentLoaded) {
                String extension = FileExtensionUtils.getExtension(filePath, false);
                if ("xls".equalsIgnoreCase(extension) || "xlt".equalsIgnoreCase(extension)) {
                    return false;
                }
            }
            AWorkbook workbook = getWorkbook();
            editable = workbook == null || !workbook.isReadOnlyViewerWorkbook();
        }
        return editable;
    }

    public final AWorkbook getWorkbook() {
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        Workbook workbook = spreadsheet != null ? spreadsheet.getWorkbook() : null;
        return workbook instanceof AWorkbook ? (AWorkbook) workbook : null;
    }

    /**
     * Only the recovery subclass has this save button; it is enabled when no file pick is running
     * and the document is ready.
     */
    public final void updateSaveButton(boolean picking) {
        if (binding != null && this instanceof ViewLegacyWordRecoveryActivity) {
            binding.legacyWordRecoverySave.setEnabled(!picking && isDocumentReady());
        }
    }

    /**
     * Refreshes edit visibility and any open more sheet, then ties the search item to
     * documentLoaded.
     */
    public final void refreshSearchMenu() {
        refreshMenuState();
        if (optionsMenu == null) {
            return;
        }
        MenuItem searchItem = optionsMenu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setEnabled(documentLoaded);
        }
    }

    /**
     * canEditDocument decides the edit item's visibility and enabled state; an open more sheet is
     * refreshed in place.
     */
    public final void refreshMenuState() {
        if (optionsMenu == null) {
            return;
        }
        MenuItem editItem = optionsMenu.findItem(R.id.menu_office_edit);
        if (editItem != null) {
            boolean editable = canEditDocument();
            editItem.setVisible(editable);
            editItem.setEnabled(editable);
        }
        refreshTabletFooterAction();
        Fragment moreFragment = getSupportFragmentManager().findFragmentByTag(OFFICE_MORE_TAG);
        if (moreFragment instanceof DismissibleDialogFragment) {
            updateMoreMenu((DismissibleDialogFragment) moreFragment);
        }
    }

    /**
     * Opens the pages bottom sheet for a ready Word or presentation document, at most once. A
     * presentation gets its own menu and no word-count header (layout 0); both get the quick-jump
     * footer.
     */
    public final void showPagesDialog() {
        if (!canShowDialog() || !isPagedDocumentReady()
                || getSupportFragmentManager().findFragmentByTag(PAGES_SHEET_TAG) != null) {
            return;
        }
        boolean presentation = FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.PRESENTATION_EXTENSIONS)
                && currentView instanceof Presentation
                && mainControl.getAppControl() instanceof PGControl;
        DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
        builder.setMenu(presentation ? R.menu.view_menu_office_pages_powerpoint
                : R.menu.view_menu_office_pages);
        builder.setTitle(R.string.lbl_pages);
        builder.setHeaderLayout(presentation ? 0 : R.layout.office_pages_word_count,
                getString(R.string.lbl_pages),
                getString(R.string.lbl_close));
        builder.footerLayoutRes = R.layout.office_pages_quick_jump;
        builder.itemClickListener = new OfficePagesSheetCallback(this);
        builder.build().showNow(getSupportFragmentManager(), PAGES_SHEET_TAG);
    }

    /**
     * Updates the open pages sheet. Items are enabled once the document is ready, and the
     * thumbnails item only when there is at least one page. It shows the clamped current page over
     * the total and, for Word, fills the word and character counts.
     */
    public final void updatePagesSheet(DismissibleDialogFragment dialog) {
        boolean ready = isPagedDocumentReady();
        boolean word = FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.WORD_EXTENSIONS)
                && currentView instanceof Word;
        int total = ready ? pageCountOf(mainControl.getAppControl()) : 0;
        for (MenuItem item : (List<MenuItem>) dialog.getMenuItems()) {
            int id = item.getItemId();
            boolean enabled = id == R.id.menu_view_thumbnails ? ready && total > 0 : ready;
            item.setEnabled(enabled);
            View actionView = dialog.getView() == null ? null : dialog.getView().findViewWithTag(id);
            if (actionView != null) {
                actionView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
                actionView.setEnabled(enabled);
                // Disabled actions are drawn at 38% opacity, the same value the footer and more
                // sheet use.
                actionView.setAlpha(enabled ? 1f : .38f);
            }
        }
        // Numbers are formatted for the first configured locale.
        NumberFormat numbers = NumberFormat.getIntegerInstance(getResources().getConfiguration().getLocales().get(0));
        // Clamped to the page range: page 12 of 10 shows as 10, and a document with no pages shows
        // "0 / 0".
        int shownPage = total > 0 ? Math.max(1, Math.min(currentPage, total)) : 0;
        dialog.setPageLabel(numbers.format(shownPage) + " / " + numbers.format(total));
        if (pageJumpUi != null) pageJumpUi.update(shownPage, total, ready);
        View view = dialog.getView();
        View statistics = view == null ? null : view.findViewById(R.id.office_pages_word_count);
        if (statistics == null) return;
        statistics.setVisibility(word ? View.VISIBLE : View.GONE);
        if (!word) return;
        WordCount count = wordCount;
        ((TextView) view.findViewById(R.id.office_pages_words)).setText(count != null && count.wordCount >= 0
                ? numbers.format(count.wordCount) : "\u2014");
        ((TextView) view.findViewById(R.id.office_pages_characters_with_spaces)).setText(
                count != null && count.characterCountWithSpace >= 0
                        ? numbers.format(count.characterCountWithSpace) : "\u2014");
        ViewSupport.setAccessibilityHeading(view.findViewById(R.id.office_pages_word_count_heading), true);
        ViewSupport.setScreenReaderFocusable(view.findViewById(R.id.office_pages_words_stat), true);
        ViewSupport.setScreenReaderFocusable(view.findViewById(R.id.office_pages_characters_stat), true);
    }

    /**
     * Page count for Word and presentation controls; 0 for anything else.
     */
    public static int pageCountOf(Controllable control) {
        if (control instanceof WPControl) return ((WPControl) control).getPageCount();
        if (control instanceof PGControl) return ((PGControl) control).getPageCount();
        return 0;
    }

    public final boolean isPagedDocumentReady() {
        return isDocumentReady() && isWordOrPresentation()
                && (currentView instanceof Word || currentView instanceof Presentation);
    }

    /**
     * Showing stops speech, anchors the toolbar, labels the select button for pages or text boxes,
     * and reveals the read-cell button only for a single selected cell. Hiding animates away and
     * finishes in a posted end action. Both paths cancel any running animation first so two
     * animations cannot overlap.
     */
    public final void showSelectionToolbar(boolean show) {
        if (show) {
            stopReadAloud();
            updateCellPreviewPlacement();
            View btnSelectPage = binding.btnSelectPage;
            String selectionLabel = btnSelectPage.getContext().getString(currentView instanceof Presentation
                    ? R.string.selection_select_text_box : R.string.lbl_select_page);
            btnSelectPage.setContentDescription(selectionLabel);
            btnSelectPage.setTooltipText(selectionLabel);
            // Spreadsheets have no page selection, so the button is hidden for them.
            binding.btnSelectPage.setVisibility(getCurrentSpreadsheet() == null ? View.VISIBLE : View.GONE);
            binding.btnReadCell.setVisibility(isSingleCellSelected() ? View.VISIBLE : View.GONE);
            binding.selectionToolbar.animate().cancel();
            binding.selectionToolbar.setVisibility(View.VISIBLE);
            updateScreenModeVisibility();
            binding.selectionToolbar.setAlpha(1f);
            if (readAloudController != null) updateReadAloudUi(readAloudController.getState());
            binding.selectionToolbar.animate().translationY(0f).setDuration(200).start();
        } else {
            stopReadAloud();
            binding.selectionSpeechStatus.setVisibility(View.GONE);
            binding.selectionToolbar.animate().cancel();
            binding.selectionToolbar.animate().alpha(0f).translationY(80).setDuration(200)
                    .withEndAction(new ActionRunnable(this, (byte) 7)).start();
        }
    }

    /**
     * Unlike showSelectionToolbar(false), this hides at once without animation, leaving alpha and
     * offset ready for the next slide-in.
     */
    public final void hideSelectionToolbar() {
        stopReadAloud();
        binding.selectionSpeechStatus.setVisibility(View.GONE);
        binding.selectionToolbar.animate().cancel();
        binding.selectionToolbar.setAlpha(0f);
        binding.selectionToolbar.setTranslationY(80);
        binding.selectionToolbar.setVisibility(View.GONE);
        updateScreenModeVisibility();
    }

    /**
     * Feeds touches to the stable chrome and measures whether a one-finger vertical stroke really
     * scrolled the content; only then is the stroke passed on to show or hide the chrome. Release
     * events reach the chrome after the content has handled them, other events before.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ReadingScrollHandle handle = readingScrollHandle;
        // Read before dispatch, so a scroll-handle drag that ends in this event still blocks the
        // chrome gesture.
        boolean scrollbarDrag = handle != null && handle.isDragging();
        boolean touchReleased = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (stableChrome != null && !touchReleased) {
            stableChrome.onTouch(event);
        }
        boolean swipePotential = event.getActionMasked() == MotionEvent.ACTION_DOWN
                && stableChrome != null && stableChrome.isEnabled()
                && isTouchInside(currentView, event);
        TouchGestureTracker tracker = gestureTracker;
        // A new gesture starts a fresh measurement; a second pointer at any point marks the rest
        // of the gesture as multi-touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracker.potential = swipePotential;
            tracker.multiTouch = false;
            tracker.startX = tracker.lastX = event.getRawX();
            tracker.startY = tracker.lastY = event.getRawY();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
            tracker.multiTouch = true;
        }
        int actionMasked = event.getActionMasked();
        boolean measure = tracker.potential && !tracker.multiTouch && event.getPointerCount() == 1
                && (actionMasked == MotionEvent.ACTION_MOVE || actionMasked == MotionEvent.ACTION_UP);
        double afterScroll = Double.NaN;
        int afterPage = -1;
        int beforePage;
        double beforeScroll;
        // Position is sampled before and after the content handles the event so the direction of
        // real movement can be compared with the finger's.
        if (measure) {
            beforePage = getReadingPageNumber();
            beforeScroll = getScrollOffset();
        } else {
            beforePage = -1;
            beforeScroll = Double.NaN;
        }
        // A tap on the document during speech stops it, unless the tap lands on the toolbar or the
        // speech status.
        if (readAloudController != null && readAloudController.isActive()
                && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && isTouchInside(currentView, event)
                && !isTouchInside(binding.selectionToolbar, event)
                && !isTouchInside(binding.selectionSpeechStatus, event)) {
            stopReadAloud();
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (measure) {
            afterScroll = getScrollOffset();
            afterPage = getReadingPageNumber();
        }
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float deltaX = tracker.lastX - rawX;
        float deltaY = tracker.lastY - rawY;
        int action = event.getActionMasked();
        // Only a mostly vertical one-finger stroke that really moved the content counts as a chrome swipe.
        if (!tracker.potential || tracker.multiTouch || (event.getPointerCount() != 1
                || action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP
                || !Float.isFinite(deltaX) || !Float.isFinite(deltaY) || !(Math.abs(deltaY) > Math.abs(deltaX))
                || !(Math.abs(tracker.startY - rawY) > Math.abs(tracker.startX - rawX))
                || !Double.isFinite(beforeScroll) || !Double.isFinite(afterScroll)
                || beforePage < 0 || afterPage < 0
                || !((beforePage == afterPage ? afterScroll - beforeScroll : Integer.compare(afterPage, beforePage)) * deltaY > 0.0))) {
            // For example, a finger moving up 30 px gives deltaY 30. If the content offset grew,
            // or the page number rose, the product is positive and deltaY is kept. A stroke that
            // moved nothing has it zeroed.
            deltaY = 0.0F;
        }
        tracker.lastX = rawX;
        tracker.lastY = rawY;
        // The tracker is reset when the gesture ends so the next ACTION_DOWN starts clean.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracker.reset();
        }
        if (stableChrome != null && deltaY != 0f && !scrollbarDrag) {
            if (readingScrollHandle == null || !readingScrollHandle.isDragging()) {
                boolean wasVisible = systemUiVisible;
                stableChrome.onVerticalScrollGesture(deltaY);
                boolean nowVisible = systemUiVisible;
                // Chrome visibility changed, so the screen-mode button, cell preview and scroll
                // track insets follow it.
                if (wasVisible != nowVisible) {
                    SpreadsheetScreenModeUi.update(binding.screenMode, nowVisible);
                    updateCellPreviewVisibility();
                    updateReadingInsets();
                }
            }
        }
        if (touchReleased && stableChrome != null) {
            stableChrome.onTouch(event);
        }
        return handled;
    }

    /**
     * Vertical reading offset of the current view, or NaN when it cannot be measured. NaN also
     * blocks the chrome swipe, as happens whenever stable chrome is off or a slideshow runs. Word
     * in root type 2 and non-slideshow presentations read the print list view's offset; other Word
     * modes use scrollY.
     */
    public final double getScrollOffset() {
        if (stableChrome == null || !stableChrome.isEnabled()) {
            return Double.NaN;
        }
        if (currentView instanceof Word) {
            Word word = (Word) currentView;
            if (word.getCurrentRootType() != 2) {
                return word.getScrollY();
            }
            return word.getPrintWord() == null ? Double.NaN
                    : word.getPrintWord().getListView().getVerticalReadingOffset();
        }
        if (currentView instanceof Presentation) {
            if (((Presentation) currentView).isSlideShow()) {
                return Double.NaN;
            }
            return ((Presentation) currentView).getPrintMode() == null ? Double.NaN
                    : ((Presentation) currentView).getPrintMode().getListView().getVerticalReadingOffset();
        }
        return Double.NaN;
    }

    /**
     * Moves the scroll progress listener from the previously bound list view to this one; null or
     * an already bound view is ignored.
     */
    public final void bindPageListView(APageListView listView) {
        if (listView == null || wordPageListView == listView) {
            return;
        }
        if (wordPageListView != null) wordPageListView.setOnScrollProgressListener(null);
        wordPageListView = listView;
        listView.setOnScrollProgressListener(new ScrollProgressListener(this, listView, (byte) 28));
    }

    /**
     * Keeps the scroll handle's track clear of the chrome insets.
     */
    public final void updateReadingInsets() {
        if (readingScrollHandle == null) {
            return;
        }
        readingScrollHandle.setTrackInsets(insetTop, insetBottom);
    }

    /**
     * Searches a spreadsheet on the search executor. While the current sheet is still loading and
     * has not failed, the search is retried every 100 ms through a delayed runnable with the same
     * generation, so a newer search still cancels it.
     */
    public final void spreadsheetSearch(Spreadsheet spreadsheet, String text, int generation, boolean showNoMatchToast) {
        Sheet sheet = spreadsheet.getSheetView() == null ? null : spreadsheet.getSheetView().getCurrentSheet();
        // Retry shortly while the sheet is still loading.
        if (sheet != null && !sheet.isAccomplished() && !sheet.isFailed()) {
            SearchDelayRunnable retry = new SearchDelayRunnable(this, generation, text, spreadsheet, sheet, showNoMatchToast, (byte) 1);
            pendingSearchRunnable = retry;
            uiHandler.postDelayed(retry, 100L);
            return;
        }
        try {
            searchFuture = searchExecutor.submit(new SpreadsheetSearchTask(
                    this, spreadsheet, text, generation, showNoMatchToast));
        } catch (RejectedExecutionException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens the reading settings sheet with the menu for the file's family, Word being the
     * default. A scroll position saved across recreation is restored once, after the sheet's view
     * is laid out, and is then forgotten.
     */
    public final void showViewOptions() {
        if (!canShowDialog() || !isDocumentReady() || getSupportFragmentManager().findFragmentByTag(OFFICE_VIEW_OPTIONS_TAG) != null) return;
        int menu = R.menu.view_menu_office_bottom_word;
        if (FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.SPREADSHEET_EXTENSIONS)) {
            menu = R.menu.view_menu_office_bottom_excel;
        } else if (FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.PRESENTATION_EXTENSIONS)) {
            menu = R.menu.view_menu_office_bottom_powerpoint;
        }
        DialogBuilder options = ViewOptionMenus.create(mContext, menu, new ViewOfficeMenuCallback(this));
        options.setTitle(R.string.md_reading_settings);
        DismissibleDialogFragment optionsSheet = options.build();
        optionsSheet.showNow(getSupportFragmentManager(), OFFICE_VIEW_OPTIONS_TAG);
        int restoreScrollY = sheetScrollRestore;
        sheetScrollRestore = 0;
        View optionsRoot = optionsSheet.getView();
        View optionsScroll = optionsRoot == null ? null : optionsRoot.findViewById(R.id.bottom_sheet_options_scroll);
        if (optionsScroll != null && restoreScrollY > 0) {
            optionsScroll.post(new TaggedRunnable(this, optionsSheet, optionsScroll, restoreScrollY, (byte) 18));
        }
    }

    /**
     * Moves the scroll and reading-page listeners from the previously bound Word view to this one.
     */
    public final void bindWordView(Word word) {
        if (word == null || boundWord == word) {
            return;
        }
        if (boundWord != null) {
            boundWord.setOnScrollChangeListener(null);
            boundWord.setOnReadingPagesListener(null);
        }
        boundWord = word;
        word.setOnReadingPagesListener(new ScrollProgressListener(this, word, (byte) 29));
        word.setOnScrollChangeListener(new OfficeScrollListener(this, word));
    }

    /**
     * Builds plain text from the cells inside a range, ordered by the key functions. Cells in a
     * row are joined with tabs and rows with newlines. Empty cells are skipped entirely, so a row
     * "a", "", "c" then a row "d" gives "a\tc\nd", and rows without text add nothing. A null range
     * gives "".
     */
    public static String readRangeText(Sheet sheet, CellRangeAddress address) {
        if (address == null) {
            return "";
        }
        ArrayList<Row> rows = new ArrayList<>();
        for (Row row : sheet.getRows()) {
            if (row != null && row.getRowNumber() >= address.getFirstRow() && row.getRowNumber() <= address.getLastRow()) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(new IndexKeyFunction((byte) 23)));
        StringBuilder builder = new StringBuilder();
        for (Row row : rows) {
            ArrayList<Cell> cells = new ArrayList<>();
            for (Cell cell : row.cellCollection()) {
                if (cell != null && cell.getColNumber() >= address.getFirstColumn()
                        && cell.getColNumber() <= address.getLastColumn()) {
                    cells.add(cell);
                }
            }
            cells.sort(Comparator.comparingInt(new IndexKeyFunction((byte) 24)));
            boolean rowStarted = false;
            for (Cell cell : cells) {
                String text = SpreadsheetCellContents.text(sheet, cell);
                if (!text.isEmpty()) {
                    if (rowStarted) {
                        builder.append('\t');
                    } else if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(text);
                    rowStarted = true;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Only these three finder types show a count, so only they get it cleared.
     */
    public final void hideSearchViewFor(Findable findable) {
        if (!(findable instanceof WPFind) && !(findable instanceof Spreadsheet) && !(findable instanceof PGFind)) {
            return;
        }
        binding.appbar.searchview.clearSearchCount();
    }

    /**
     * updateCellPreview runs first to refresh the indices; if it cleared them, no dialog is shown.
     */
    public final void showCellContentDialog() {
        if (canShowDialog() && isSingleCellSelected()
                && getSupportFragmentManager().findFragmentByTag("spreadsheet_cell_contents") == null) {
            updateCellPreview();
            if (cellSheetIndex >= 0) {
                hideSelectionToolbar();
                CellContentDialogFragment.newInstance(filePath, cellSheetIndex, cellRowIndex, cellColumnIndex)
                        .show(getSupportFragmentManager(), "spreadsheet_cell_contents");
            }
        }
    }

    /**
     * Cancels the cache check and the queued runnable for the spreadsheet thumbnail and drops the
     * control; thumbnailSaved is left as it is.
     */
    public final void releaseSpreadsheetThumbnailResources() {
        ThumbnailCacheCheck check = thumbnailCheck;
        if (check != null) {
            check.cancel();
            thumbnailCheck = null;
        }
        ActionRunnable runnable = thumbnailRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            thumbnailRunnable = null;
        }
        spreadsheetControl = null;
    }

    /**
     * The same release for the Word thumbnail; the runnable is removed from the Word view it was
     * posted to.
     */
    public final void releaseWordThumbnailState() {
        ThumbnailCacheCheck check = wordThumbnailCheck;
        if (check != null) {
            check.cancel();
            wordThumbnailCheck = null;
        }
        Word word = thumbnailWord;
        WordThumbnailRunnable runnable = wordThumbnailRunnable;
        if (word != null && runnable != null) {
            word.removeCallbacks(runnable);
        }
        wordThumbnailRunnable = null;
        wpControl = null;
        thumbnailWord = null;
    }

    /**
     * Starts loading filePath. An earlier rejection reshows its notice. A file whose type is
     * unknown or needs probing goes to a probe whose callback resumes loading, and an encrypted
     * file asks for a password. Otherwise the footer is wired and the engine is created to open
     * the file.
     */
    public final void openDocument() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        boolean recoveryOnly = this instanceof ViewLegacyWordRecoveryActivity;
        if (!recoveryOnly && FileTypeChecks.hasPath(this.filePath)) {
            ActionBarHelper.setTitle(getSupportActionBar(), new File(this.filePath).getName());
        }
        if (rejectedWordFormat != null) {
            showDirectoryNotice(rejectedWordMainLocation);
            return;
        }
        // Probing is skipped for a path equal to overrideSourcePath, whose type is taken from
        // overrideFilePath.
        if (!this.filePath.equals(overrideSourcePath)) {
            boolean needsProbe = FormatSniffer.isOfficeExtension(this.filePath);
            if (needsProbe || !FileTypeDetector.isKnownExtension(this.filePath)
                    && !FileTypeDetector.hasExtensionIn(this.filePath, FileTypeDetector.OTHER_EXTENSIONS)) {
                FileTypeProbe probe = fileTypeProbe;
                // Only one probe runs: the previous one is cancelled before a new one starts, and
                // the new one cancels itself on destroy.
                if (probe != null) {
                    probe.cancel();
                }
                showLoadingView(true);
                String filePath = this.filePath;
                ProbeResultCallback callback = new ProbeResultCallback(this, filePath, needsProbe);
                FileTypeProbe newProbe;
                // Normal viewing uses the viewer probe with its fallback callback; the recovery
                // subclass and thumbnail mode use the plain probe.
                if (!recoveryOnly && !isThumbnail()) {
                    newProbe = FileTypeProbe.startOfficeViewer(filePath, callback, new ProbeFallbackCallback(this, filePath, (byte) 2));
                    fileTypeProbe = newProbe;
                } else {
                    newProbe = FileTypeProbe.start(filePath, callback);
                    fileTypeProbe = newProbe;
                }
                newProbe.cancelOnDestroy(this);
                return;
            }
        }
        // Password handling applies only without a source path. A stored password opens the file
        // directly; otherwise an encrypted file is marked locked and the password dialog is shown.
        if (FileTypeChecks.isEmptyPath(sourceFilePath)) {
            setOfficeViewerProperties();
            if (FileTypeChecks.hasPath(password)) {
                openWithPassword(password);
                return;
            }
            if (!FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), FileTypeDetector.OTHER_EXTENSIONS)
                    && DocumentUtils.isEncrypted(this.filePath, getEffectiveFilePath())) {
                LockedFileHelper.addLockedFile(mContext, this.filePath);
                showPasswordDialog();
                return;
            }
        }
        String effectivePath = getEffectiveFilePath();
        HashSet spreadsheetExtensions = FileTypeDetector.SPREADSHEET_EXTENSIONS;
        // Spreadsheets show the screen-mode button and, below, drop the footer divider.
        if (FileTypeDetector.hasExtensionIn(effectivePath, spreadsheetExtensions)) {
            binding.screenMode.setVisibility(View.VISIBLE);
            SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);
        } else {
            binding.screenMode.setVisibility(View.GONE);
        }
        if (!recoveryOnly) {
            registerTabletFooterAction(binding.bottomButtons.buttonsContainer, R.menu.view_menu_office_more,
                    new ViewerResultCallback(this, (byte) 1), new ActionCallback(this, (byte) 1), new ClickListener((byte) 23, this));
            if (FileTypeDetector.hasExtensionIn(getEffectiveFilePath(), spreadsheetExtensions)) {
                binding.bottomButtons.buttonsContainerDivider.setVisibility(View.GONE);
            }
            binding.bottomButtons.viewMenuButton.setOnClickListener(new ClickAction(this, (byte) 9));
            binding.bottomButtons.pagesButton.setOnClickListener(new ClickAction(this, (byte) 10));
            binding.bottomButtons.moreButton.setOnClickListener(new ClickAction(this, (byte) 11));
            binding.bottomButtons.shareButton.setOnClickListener(v -> ShareItemExecutor.newInstance(this, filePath).execute());
            binding.bottomButtons.convertButton.setOnClickListener(new ClickAction(this, (byte) 12));
            binding.bottomButtons.printButton.setOnClickListener(new ClickAction(this, (byte) 13));
            updateFooterButtons();
        }
        // The posted runnable runs after this method returns, by which time mainControl has been
        // assigned on the next line.
        binding.officeContent.post(new OfficeViewerRunnable(this, (byte) 2));
        (mainControl = new MainControl(this)).setOffictToPicture(this);
    }

    /**
     * Handles the more sheet's actions once a dialog may be shown; each action returns after
     * running.
     */
    public final void onMenuAction(int itemId) {
        if (!canShowDialog()) {
            return;
        }
        if (itemId == R.id.menu_print) {
            // Printing from here needs a convertible Word or presentation file and a ready paged
            // document.
            if (isWordOrPresentation() && canConvert()) {
                if (!isPagedDocumentReady()) {
                    return;
                }
                printDocument();
            }
            return;
        }
        // Toggles the star: a starred file is removed, any other file is added.
        if (itemId == R.id.menu_add_starred) {
            boolean favoriteFile = new FavoritesService().isFavoriteFile(this.filePath);
            if (favoriteFile) {
                new StarItemQuickRemoveExecutor(this, filePath).execute();
                return;
            }
            new StarItemQuickAddExecutor(this, filePath).execute();
            return;
        }
        if (itemId == R.id.menu_create_shortcut) {
            // Shortcuts are created only for files that are not cached copies and only while the
            // process reports importance 100; the shortcut uses dbFilePath when present.
            if (!ContentPathFinder.isCachedFile(this, this.filePath)
                    && ProcessStateHolder.currentProcessInfo().importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String path = FileTypeChecks.hasPath(this.dbFilePath) ? this.dbFilePath : this.filePath;
                new CreateShortcutExecutor(mContext, path).execute();
            }
            return;
        }
        if (itemId == R.id.menu_save_via_google_drive) {
            // Shares the file to a single fixed target package.
            ShareItemExecutor.newInstance(mContext, this.filePath, "com.google.android.apps.docs").execute();
            return;
        }
        // Properties use dbFilePath when present, and the effective path when that is filePath.
        // Spreadsheets report their sheet count and current sheet, presentations their slide count
        // and one-based current slide, and Word a lazy overview source. With no view, the counts
        // stay 0 and -1.
        if (itemId == R.id.menu_properties) {
            String path = FileTypeChecks.hasPath(this.dbFilePath) ? this.dbFilePath : this.filePath;
            ShowFileInfoExecutor executor = ShowFileInfoExecutor.newInstance(mContext, path, this.sourceFilePath, this);
            if (path.equals(this.filePath)) {
                path = getEffectiveFilePath();
            }
            int currentIndex = -1;
            int count = 0;
            if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.SPREADSHEET_EXTENSIONS)) {
                Spreadsheet spreadsheet = getCurrentSpreadsheet();
                if (spreadsheet != null) {
                    count = spreadsheet.getSheetCount();
                    currentIndex = spreadsheet.getCurrentSheetNumber();
                }
                executor = executor.withDocumentOverview(3, count, currentIndex);
            } else if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.PRESENTATION_EXTENSIONS)) {
                Presentation presentation = currentView instanceof Presentation ? (Presentation) currentView : null;
                if (presentation != null) {
                    count = presentation.getSlideCount();
                    currentIndex = presentation.getCurrentIndex() + 1;
                }
                executor = executor.withDocumentOverview(2, count, currentIndex);
            } else if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.WORD_EXTENSIONS)) {
                executor = executor.withDocumentOverviewSource(new DocumentOverviewSource((byte) 25, this));
            }
            executor.execute();
            return;
        }
        // Delete is allowed for non-cached files, and for cached copies only when the copy policy
        // offers it.
        if (itemId == R.id.menu_delete && (!ContentPathFinder.isCachedFile(this, this.filePath)
                || AppStoredCopyPolicy.canOfferDelete(this, this.filePath))) {
            new DeleteItemExecutor(mContext, DocItem.newInstance(this.filePath), this).execute();
        }
    }

    public final void stopReadAloud() {
        SelectionReadAloudController controller = readAloudController;
        if (controller != null) {
            controller.stop();
        }
    }

    public final Findable getCurrentFind() {
        return super.getFind(mainControl);
    }

    /**
     * Opens an encrypted file with the given password on a background task; a running task blocks
     * a second start. The file is recorded as locked before decryption begins.
     */
    public final void openWithPassword(String filePassword) {
        if (passwordTask == null && !isFinishing() && !isDestroyed()) {
            String filePath = this.filePath;
            LockedFileHelper.addLockedFile(mContext, filePath);
            (passwordTask = new OfficePasswordTask(new ViewerTaskCallbacks(this, filePath)))
                    .start(getApplicationContext(), filePath, filePassword, getEffectiveFilePath());
        }
    }

    /**
     * A workbook with omitted drawings can never be converted, and a shown ExcelView always can.
     * Otherwise the original file's extension must be one of the six listed, case ignored.
     */
    public final boolean canConvert() {
        if (hasOmittedDrawings()) {
            return false;
        }
        if (isExcelView()) {
            return true;
        }
        String extension = FileExtensionUtils.getExtension(filePath, false);
        return "doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension) || "xls".equalsIgnoreCase(extension)
                || "xlsx".equalsIgnoreCase(extension) || "ppt".equalsIgnoreCase(extension) || "pptx".equalsIgnoreCase(extension);
    }

    /**
     * Resolves the colour as defined for night mode by building a context whose ui mode is forced
     * to night, whatever the system theme is.
     */
    public final int getNightColor(int colorRes) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | Configuration.UI_MODE_NIGHT_YES;
        return createConfigurationContext(configuration).getColor(colorRes);
    }

    /**
     * Returns the selected text of the current view. For a spreadsheet header selection, it
     * returns null after a toast while the sheet is loading or when the content is empty. Null
     * content means the selection is too large, and empty content means no text. With no
     * selectable view it returns "".
     */
    public final String getSelectedText() {
        View view = currentView;
        if (view instanceof Word) {
            return ((Word) view).getHighlight().getSelectText();
        }
        if (view instanceof Presentation) {
            return ((Presentation) view).getSelectedText();
        }
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        if (spreadsheet != null) {
            boolean headerSelection = spreadsheet.isHeaderSelection();
            if (headerSelection && !spreadsheet.getSheetView().getCurrentSheet().isAccomplished()) {
                ToastUtils.showShort(this, R.string.lbl_loading_wait);
                return null;
            }
            String activeCellContent = spreadsheet.getActiveCellContent();
            if (headerSelection && TextUtils.isEmpty(activeCellContent)) {
                ToastUtils.showShort(this,
                        activeCellContent == null ? R.string.sheet_selection_too_large : R.string.sheet_selection_empty);
                return null;
            }
            return activeCellContent;
        }
        return "";
    }

    /**
     * True only for a ready spreadsheet whose effective path ends in one of the four OOXML
     * extensions, compared in lower case.
     */
    public final boolean isOoxmlSpreadsheet() {
        if (isDocumentReady() && getCurrentSpreadsheet() != null) {
            String path = getEffectiveFilePath().toLowerCase(Locale.ROOT);
            return path.endsWith(".xlsx") || path.endsWith(".xlsm") || path.endsWith(".xltx") || path.endsWith(".xltm");
        }
        return false;
    }

    /**
     * Text for the copy button. A multi-cell range goes to readRangeText once its sheet has
     * loaded, and a single cell to readCellContent, which follows merged ranges. Header selections
     * and other views fall back to getSelectedText.
     */
    public final String getCopyText() {
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        if (spreadsheet != null && !spreadsheet.isHeaderSelection()) {
            if (spreadsheet.hasMultiCellSelection()) {
                Sheet currentSheet = spreadsheet.getSheetView().getCurrentSheet();
                if (isDocumentReady() && currentSheet != null && currentSheet.isAccomplished() && !currentSheet.isFailed()) {
                    return readRangeText(currentSheet, spreadsheet.getSheetView().getSelectedCellsRange());
                }
                return "";
            }
            if (!isSingleCellSelected()) {
                return "";
            }
            Sheet currentSheet = spreadsheet.getSheetView().getCurrentSheet();
            // Sheet numbers are one-based here, so 1 is subtracted for the zero-based index
            // readCellContent expects.
            CellContentDialogFragment.Content content = readCellContent(filePath,
                    spreadsheet.getCurrentSheetNumber() - 1, currentSheet.getActiveCellRow(),
                    currentSheet.getActiveCellColumn());
            if (content == null) {
                return "";
            }
            return content.text;
        }
        return getSelectedText();
    }

    /**
     * Toggles the chrome and then realigns everything that depends on it; the recovery subclass
     * keeps its chrome fixed and returns at once.
     */
    public final void refreshLayoutInsets() {
        if (this instanceof ViewLegacyWordRecoveryActivity) {
            return;
        }
        toggleSystemUI(binding.bottomButtons.getRoot());
        updateRecoveryNotice();
        SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);
        updateCellPreviewVisibility();
        updateReadingInsets();
        View root = binding.getRoot();
        root.requestApplyInsets();
        View view = currentView;
        // A spreadsheet lays out its sheet bar now and again on the next animation frame, after
        // the insets have been applied.
        if (view instanceof ExcelView) {
            ExcelView excelView = (ExcelView) view;
            binding.officeContent.requestLayout();
            excelView.requestSheetBarLayout();
            binding.officeContent.postOnAnimation(new SheetBarLayoutRunnable(this, excelView, (byte) 21));
        }
    }

    public final Spreadsheet getCurrentSpreadsheet() {
        View view = currentView;
        if (view instanceof ExcelView) {
            return ((ExcelView) view).getSpreadsheet();
        }
        return null;
    }

    /**
     * Shows the speaker note of the current slide, with currentPage - 1 as its zero-based index; a
     * hidden or empty note hides the view.
     */
    public final void updateSlideNote(boolean show) {
        if (!show) {
            binding.officeNote.setVisibility(View.GONE);
            return;
        }
        Controllable appControl = mainControl.getAppControl();
        if (!(appControl instanceof PGControl)) {
            binding.officeNote.setVisibility(View.GONE);
            return;
        }
        String slideNote = ((PGControl) appControl).getSlideNote(currentPage - 1);
        if (FileTypeChecks.hasPath(slideNote)) {
            binding.officeNote.setText(slideNote);
            binding.officeNote.setVisibility(View.VISIBLE);
            return;
        }
        binding.officeNote.setVisibility(View.GONE);
    }

    /**
     * True when the current view has a text, header or cell-range selection; false when nothing
     * selectable is shown.
     */
    public final boolean hasSelection() {
        View view = currentView;
        if (view instanceof Word) {
            return ((Word) view).getHighlight().isSelectText();
        }
        if (view instanceof Presentation) {
            return ((Presentation) view).hasTextSelection();
        }
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        if (spreadsheet != null) {
            return spreadsheet.isHeaderSelection() || spreadsheet.isCellRangeSelectionMode();
        }
        return false;
    }

    public final boolean hasOmittedDrawings() {
        AWorkbook workbook = getWorkbook();
        return workbook != null && workbook.hasOmittedDrawingGroup();
    }

    /**
     * The pages button shows only for Word or presentation, convert only when convertible, and
     * footer print exactly when the more sheet's print entry is hidden. All buttons need a ready
     * document. Convert also needs convertibility, pages a ready paged document, and print a
     * workbook without omitted drawings. Open more and pages sheets are refreshed too.
     */
    public final void updateFooterButtons() {
        if (binding == null) {
            return;
        }
        boolean ready = isDocumentReady();
        boolean paged = isWordOrPresentation();
        boolean convertible = canConvert();
        binding.bottomButtons.pagesButton.setVisibility(paged ? View.VISIBLE : View.GONE);
        binding.bottomButtons.convertButton.setVisibility(convertible ? View.VISIBLE : View.GONE);
        binding.bottomButtons.printButton.setVisibility(!isWordOrPresentation() || !canConvert() ? View.VISIBLE : View.GONE);
        FooterViewOfficeBinding bottomButtons = binding.bottomButtons;
        View[] views = {bottomButtons.viewMenuButton, bottomButtons.pagesButton, bottomButtons.printButton,
                bottomButtons.convertButton};
        for (int i = 0; i < 4; i++) {
            View view = views[i];
            boolean enabled = ready
                    && (view != binding.bottomButtons.convertButton || convertible)
                    && (view != binding.bottomButtons.pagesButton || isPagedDocumentReady())
                    && (view != binding.bottomButtons.printButton || !hasOmittedDrawings());
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0F : 0.38F);
        }
        refreshTabletFooterAction();
        Fragment moreFragment = getSupportFragmentManager().findFragmentByTag(OFFICE_MORE_TAG);
        if (moreFragment instanceof DismissibleDialogFragment) {
            updateMoreMenu((DismissibleDialogFragment) moreFragment);
        }
        Fragment pagesFragment = getSupportFragmentManager().findFragmentByTag(PAGES_SHEET_TAG);
        if (pagesFragment instanceof DismissibleDialogFragment) {
            updatePagesSheet((DismissibleDialogFragment) pagesFragment);
        }
    }

    /**
     * Recomputes the items, hides the action promoted to the tablet footer, then mirrors each
     * item's visible and enabled state onto the view tagged with its id.
     */
    public final void updateMoreMenu(DismissibleDialogFragment dialog) {
        updateMoreMenuItems(dialog.getMenuItems());
        hidePromotedTabletAction(dialog.getMenuItems());
        for (MenuItem item : (List<MenuItem>) dialog.getMenuItems()) {
            View view = dialog.getView() == null ? null : dialog.getView().findViewWithTag(item.getItemId());
            if (view != null) {
                view.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
                view.setEnabled(item.isEnabled());
                view.setAlpha(item.isEnabled() ? 1.0F : 0.38F);
            }
        }
    }

    /**
     * Indices are cleared before the binding check so state stays consistent even without a view.
     */
    public final void clearCellPreview() {
        cellColumnIndex = -1;
        cellRowIndex = -1;
        cellSheetIndex = -1;
        if (binding == null) {
            return;
        }
        binding.spreadsheetCellPreview.setVisibility(View.GONE);
        binding.spreadsheetCellPreviewText.setText("");
        binding.spreadsheetCellPreviewAddress.setText("");
        binding.btnReadCell.setVisibility(View.GONE);
        updateCellPreviewPlacement();
    }

    /**
     * True only while the activity is alive and the engine, thumbnail fields and control still
     * point at this exact control and Word view, so a late thumbnail callback for an old document
     * does nothing.
     */
    public final boolean isCurrentWord(WPControl control, Word word) {
        if (!isFinishing() && !isDestroyed()) {
            MainControl main = this.mainControl;
            if (main != null && main.getAppControl() == control && control.getWord() == word
                    && wpControl == control && thumbnailWord == word) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a one-based position over the count: index 2 of 7 shows "3 / 7", and an index outside
     * the range, such as -1, shows "0 / 7". Other finder types leave the count alone.
     */
    public final void updateSearchCount(Findable findable) {
        int resultCount;
        int resultIndex;
        if (findable instanceof WPFind) {
            WPFind find = (WPFind) findable;
            resultCount = find.getSearchResultCount();
            resultIndex = find.getCurrentSearchResultIndex();
        } else if (findable instanceof Spreadsheet) {
            Spreadsheet spreadsheet = (Spreadsheet) findable;
            resultCount = spreadsheet.getSearchResultCount();
            resultIndex = spreadsheet.getCurrentSearchResultIndex();
        } else if (findable instanceof PGFind) {
            PGFind find = (PGFind) findable;
            resultCount = find.getSearchResultCount();
            resultIndex = find.getCurrentSearchResultIndex();
        } else {
            return;
        }
        if (resultIndex >= 0 && resultIndex < resultCount) {
            resultIndex++;
        } else {
            resultIndex = 0;
        }
        binding.appbar.searchview.setSearchCount(resultIndex + " / " + resultCount);
    }

    /**
     * Maps the speech state onto the read-aloud button and status line: preparing offers cancel,
     * speaking offers stop, idle offers read aloud. The status line shows only while the selection
     * toolbar is visible.
     */
    public final void updateReadAloudUi(SelectionReadAloudController.State state) {
        ActivityViewOfficeBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        boolean preparing = state == SelectionReadAloudController.State.PREPARING;
        boolean speaking = state == SelectionReadAloudController.State.SPEAKING;
        boolean active = preparing || speaking;
        binding.btnReadAloud.setImageResource(active ? R.drawable.ic_stop_reading_24dp : R.drawable.ic_text_to_speech_line_24dp);
        binding.btnReadAloud.setActivated(active);
        String label = getString(preparing ? R.string.lbl_cancel_reading
                : speaking ? R.string.lbl_stop_reading : R.string.lbl_read_aloud);
        binding.btnReadAloud.setContentDescription(label);
        binding.btnReadAloud.setTooltipText(label);
        if (!active) {
            binding.selectionSpeechStatus.setVisibility(View.GONE);
            return;
        }
        binding.selectionSpeechStatusIcon.setImageResource(preparing ? R.drawable.ic_text_to_speech_line_24dp
                : R.drawable.ic_read_aloud_24dp);
        binding.selectionSpeechStatusText.setText(preparing ? R.string.read_aloud_preparing_hint
                : R.string.read_aloud_speaking_hint);
        binding.selectionSpeechStatus.setVisibility(binding.selectionToolbar.getVisibility() != View.VISIBLE
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Anchors the selection toolbar above the cell preview for spreadsheets and above the footer
     * otherwise. The margin is 16 dp plus the sheet's bottom bar, so density 2.75 with a 120 px
     * bar gives 44 + 120 = 164 px. Layout params are reassigned only when a value changed, which
     * avoids a needless layout pass.
     */
    public final void updateCellPreviewPlacement() {
        if (binding == null) {
            return;
        }
        View view = currentView;
        boolean spreadsheet = view instanceof ExcelView;
        int bottomBarHeight = view instanceof ExcelView ? Math.max(0, ((ExcelView) view).getBottomBarHeight()) : 0;
        View selectionToolbar = binding.selectionToolbar;
        int margin = Math.round(selectionToolbar.getResources().getDisplayMetrics().density * 16.0F)
                + (spreadsheet ? Math.max(0, bottomBarHeight) : 0);
        int anchorId = spreadsheet ? R.id.spreadsheet_cell_preview : R.id.bottom_buttons;
        if (!SelectionOverlayLayout.updateBasePlacement(selectionToolbar, anchorId, -1, margin, margin)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) selectionToolbar.getLayoutParams();
            if (layoutParams.bottomToTop != anchorId || layoutParams.bottomToBottom != -1
                    || layoutParams.bottomMargin != margin || layoutParams.goneBottomMargin != margin) {
                layoutParams.bottomToTop = anchorId;
                layoutParams.bottomToBottom = -1;
                layoutParams.bottomMargin = margin;
                layoutParams.goneBottomMargin = margin;
                selectionToolbar.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Hides the item when not visible; otherwise follows the file's remembered setting, so
     * pageNumberItem must already exist for a visible call.
     */
    public final void updatePageNumberItem(boolean visible) {
        if (!visible) {
            if (pageNumberItem != null) {
                pageNumberItem.setVisible(false);
            }
        } else {
            boolean show = rememberService.isShowPageNumber(filePath);
            if (!show) {
                pageNumberItem.setVisible(false);
            } else {
                pageNumberItem.setVisible(true);
            }
        }
    }

    /**
     * Runs a search queued by scheduleSearch, dropping it when the query changed or the finder is
     * no longer current. Spreadsheets go through spreadsheetSearch, Word and presentation finders
     * are prepared on the search executor, and any other finder searches synchronously here.
     */
    public final void runSearch(String query, Findable findable, int generation, boolean showNoMatchToast) {
        pendingSearchRunnable = null;
        if (isFinishing() || isDestroyed() || !TextUtils.equals(searchQuery, query)) {
            return;
        }
        Findable find = super.getFind(mainControl);
        if (find == null || find != findable) {
            return;
        }
        if (find instanceof Spreadsheet) {
            spreadsheetSearch((Spreadsheet) find, query, generation, showNoMatchToast);
            return;
        }
        if (!(find instanceof WPFind) && !(find instanceof PGFind)) {
            find.resetSearchResult();
            try {
                searchHasResult = find.find(query);
            } catch (Exception e) {
                searchHasResult = false;
                ErrorLogger.log(e);
            }
            updateSearchCount(find);
            return;
        }
        try {
            searchFuture = searchExecutor.submit(new SearchRunnable(this, find, query, generation, showNoMatchToast));
        } catch (RejectedExecutionException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the recovery or omitted-drawings notice and the recovery save bar, and drives the
     * recovered-workbook save flow. When the model is READY, the activity is resumed and the model
     * matches this file and extension, the state becomes PICKING and a create-document picker
     * opens. A mismatch moves the state to FAILED.
     */
    public final void updateRecoveryNotice() {
        if (binding == null || recoveredWorkbookSave == null) {
            return;
        }
        boolean canSaveCopy = getRecoveryCopyExtension() != null;
        boolean omittedDrawings = isDocumentReady() && hasOmittedDrawings();
        int recoveryMessage = isDocumentReady() ? getRecoveryMessageRes() : 0;
        // Omitted drawings take precedence over the recovery message, and the text is set only
        // when it differs.
        if (omittedDrawings || recoveryMessage != 0) {
            String notice = getString(omittedDrawings ? R.string.document_warning_omitted_drawings : recoveryMessage);
            if (!TextUtils.equals(binding.omittedDrawingsNotice.getText(), notice)) {
                binding.omittedDrawingsNotice.setText(notice);
            }
        }
        binding.omittedDrawingsNotice.setVisibility(!omittedDrawings && recoveryMessage == 0 ? View.GONE : View.VISIBLE);
        binding.legacyWordRecoveryBar.setVisibility(canSaveCopy && systemUiVisible ? View.VISIBLE : View.GONE);
        binding.legacyWordRecoverySave.setEnabled(canSaveCopy
                && recoveredWorkbookSave.state.getValue() == SaveState.IDLE);
        if (canSaveCopy && !isFinishing()
                && ((LifecycleRegistryHolder) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED)
                && recoveredWorkbookSave.state.getValue() == SaveState.READY) {
            RecoveredWorkbookSaveModel model = recoveredWorkbookSave;
            File file = new File(filePath);
            String extension = getRecoveryCopyExtension();
            MutableState<SaveState> state = model.state;
            Intent intent = null;
            if (state.getValue() == SaveState.READY) {
                if (model.outputFile != null && model.outputFile.equals(file) && model.extension.equals(extension)) {
                    // A file without a known MIME type is offered as a generic binary stream,
                    // named "Recovered." plus the extension.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(model.extension);
                    // PICKING is set before launching, so a second call while the picker opens
                    // cannot launch it again.
                    state.setValue(SaveState.PICKING);
                    intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType(mimeType == null ? "application/octet-stream" : mimeType)
                            .putExtra(Intent.EXTRA_TITLE, "Recovered." + model.extension);
                } else {
                    state.setValue(SaveState.FAILED);
                }
            }
            if (intent != null) {
                try {
                    saveRecoveredLauncher.launch(intent, null);
                } catch (RuntimeException e) {
                    MutableState<SaveState> current = recoveredWorkbookSave.state;
                    if (current.getValue() == SaveState.PICKING) {
                        current.setValue(SaveState.FAILED);
                    }
                }
            }
        }
    }

    /**
     * Applies a prepared Word or presentation search on the main thread only if its generation,
     * query and finder are all still current; anything else is discarded without touching the UI.
     * A prepared result of a mismatched type counts as no result.
     */
    public final void onSearchPrepared(int generation, String query, Findable findable, Object prepared, boolean showNoMatchToast) {
        if (searchGeneration.get() == generation && !isFinishing() && !isDestroyed() && TextUtils.equals(searchQuery, query)
                && super.getFind(mainControl) == findable) {
            searchFuture = null;
            if (findable instanceof WPFind && prepared instanceof WPFind.PreparedSearch) {
                searchHasResult = ((WPFind) findable).applySearchResult((WPFind.PreparedSearch) prepared);
            } else if (findable instanceof PGFind && prepared instanceof PGFind.PreparedSearch) {
                searchHasResult = ((PGFind) findable).applySearchResult((PGFind.PreparedSearch) prepared);
            } else {
                searchHasResult = false;
            }
            updateSearchCount(findable);
            if (showNoMatchToast && !searchHasResult) {
                ToastUtils.showShort(mContext, R.string.msg_no_result_found);
            }
        }
    }

    /**
     * Reads the single selected cell into the preview. The sheet index is zero-based. The address
     * label shows the row one-based after the column header, so row index 4 appears as 5. If the
     * cell cannot be read, the preview is cleared.
     */
    public final void updateCellPreview() {
        if (!isSingleCellSelected()) {
            clearCellPreview();
            return;
        }
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        Sheet currentSheet = spreadsheet.getSheetView().getCurrentSheet();
        cellSheetIndex = spreadsheet.getCurrentSheetNumber() - 1;
        cellRowIndex = currentSheet.getActiveCellRow();
        int column = cellColumnIndex = currentSheet.getActiveCellColumn();
        CellContentDialogFragment.Content content = readCellContent(filePath, cellSheetIndex, cellRowIndex, column);
        if (content == null) {
            clearCellPreview();
            return;
        }
        binding.spreadsheetCellPreviewAddress.setText(HeaderUtil.instance().getColumnHeaderTextByIndex(cellColumnIndex) + (cellRowIndex + 1));
        String text = content.text;
        // The preview is cut to 240 characters, one less when the cut would split a surrogate
        // pair, so no half character is shown.
        int end = Math.min(240, text.length());
        int previewEnd = end < text.length() && end > 0 && SurrogateUtils.splitsSurrogatePair(end, 1, text) ? end - 1 : end;
        binding.spreadsheetCellPreviewText.setText(text.isEmpty() ? getString(R.string.sheet_empty_cell)
                : text.substring(0, previewEnd));
        binding.spreadsheetCellPreview.setContentDescription(getString(R.string.sheet_read_full_cell) + ", "
                + content.address);
        binding.btnReadCell.setVisibility(View.VISIBLE);
        updateCellPreviewVisibility();
    }

    /**
     * Retry entry for a loading sheet; it continues only while generation, query, finder and sheet
     * are all unchanged since the retry was queued.
     */
    public final void retrySpreadsheetSearch(int generation, String query, Spreadsheet spreadsheet, Sheet sheet, boolean showNoMatchToast) {
        pendingSearchRunnable = null;
        if (searchGeneration.get() == generation && !isFinishing() && !isDestroyed() && TextUtils.equals(searchQuery, query)
                && super.getFind(mainControl) == spreadsheet && spreadsheet.getSheetView() != null
                && spreadsheet.getSheetView().getCurrentSheet() == sheet) {
            spreadsheetSearch(spreadsheet, query, generation, showNoMatchToast);
        }
    }

    /**
     * The preview shows only for a recorded cell, with the chrome visible, a ready document and
     * search closed.
     */
    public final void updateCellPreviewVisibility() {
        if (binding == null) {
            return;
        }
        boolean visible = cellSheetIndex >= 0 && systemUiVisible && isDocumentReady()
                && !binding.appbar.searchview.isSearchOpen;
        binding.spreadsheetCellPreview.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateCellPreviewPlacement();
    }

    /**
     * Background spreadsheet search completion; results for a stale generation, query or finder
     * are dropped.
     */
    public final void onSpreadsheetSearchFinished(int generation, String query, Spreadsheet spreadsheet, Exception error,
            FindingManager.SearchResult result, boolean showNoMatchToast) {
        if (searchGeneration.get() == generation && !isFinishing() && !isDestroyed() && TextUtils.equals(searchQuery, query)
                && super.getFind(mainControl) == spreadsheet) {
            searchFuture = null;
            searchHasResult = spreadsheet.applySearchResult(result);
            updateSearchCount(spreadsheet);
            if (showNoMatchToast && !searchHasResult) {
                ToastUtils.showShort(mContext, R.string.msg_no_result_found);
            }
        }
    }

    /**
     * A spreadsheet's screen-mode button is hidden while search is open or the selection toolbar
     * shows.
     */
    public final void updateScreenModeVisibility() {
        if (binding != null && currentView instanceof ExcelView) {
            boolean visible = isDocumentReady() && !binding.appbar.searchview.isSearchOpen
                    && binding.selectionToolbar.getVisibility() != View.VISIBLE;
            binding.screenMode.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void applyReadingThemeNightMode(boolean nightMode) {
        applyNightMode(nightMode);
    }

    /**
     * Resets load state and checks the path; an empty path shows an error and finishes. A file
     * that cannot be read directly triggers a storage permission request. If a content URI can be
     * made for it, the file is copied and opened from the copy; otherwise it is opened directly.
     */
    public final void loadFile() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        documentLoaded = false;
        updateRecoveryNotice();
        refreshSearchMenu();
        binding.spreadsheetCellPreview.setVisibility(View.GONE);
        updateFooterButtons();
        if (FileTypeChecks.isEmptyPath(filePath)) {
            ToastUtils.showLong(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }
        lockScreenRotationWhileFileLoading();
        setKeepScreenOn(optionService.isScreenAlwaysOn(filePath));
        File file = new File(filePath);
        if (!file.canRead()) {
            super.requestExtraStoragePermission(filePath);
            Uri contentUri = FileProviderHelper.getContentUri(mContext, file, false);
            if (contentUri != null) {
                copyUriAndOpen(contentUri, null, new ActionRunnable(this, (byte) 9));
                return;
            }
        }
        openDocument();
    }

    /**
     * Moves the reading scroll handle to the Word view's position. In continuous mode, progress is
     * scrollY over the zoomed height minus the view height: zoom 1.5, height 4000 and view 1800
     * give 4200, so scrollY 2100 is 0.5. Page-list mode takes progress from the list view. A move
     * on an unchanged layout animates the handle; a changed layout or an unscrollable view snaps
     * it.
     */
    public final void syncReadingScroll(boolean fromScroll) {
        View view = currentView;
        if (!(view instanceof Word) || readingScrollHandle == null) {
            return;
        }
        Word word = (Word) view;
        float wordHeight = word.getWordHeight();
        int maxScroll = Math.max(0, Math.round(word.getZoom() * wordHeight) - word.getHeight());
        float progress = maxScroll > 0 ? (float) word.getScrollY() / maxScroll : 0.0F;
        double offset = word.getScrollY();
        boolean scrollable = maxScroll > 0;
        View group;
        int currentPageNumber;
        if (word.getCurrentRootType() == 2) {
            if (word.getPrintWord() == null) {
                return;
            }
            APageListView listView = word.getPrintWord().getListView();
            group = listView;
            progress = listView.getPageScrollProgress();
            currentPageNumber = listView.getCurrentPageNumber();
            if (verticalScrolling) {
                offset = listView.getVerticalReadingOffset();
            } else {
                offset = listView.getHorizontalReadingOffset();
            }
            // A single page can still scroll in vertical mode when insets exist and the page is
            // larger than the list view.
            boolean insetScroll = verticalScrolling && (insetTop > 0 || insetBottom > 0);
            scrollable = word.getPageCount() > 1 || insetScroll && listView.getCurrentPageView() != null
                    && (listView.getCurrentPageView().getWidth() > group.getWidth()
                    || listView.getCurrentPageView().getHeight() > group.getHeight());
            maxScroll = 0;
        } else {
            currentPageNumber = 0;
            group = word;
        }
        int width = group.getWidth();
        int height = group.getHeight();
        int pageCount = word.getPageCount();
        int rootType = word.getCurrentRootType();
        float zoom = word.getZoom();
        // Programmatic jumps set pageChangeSuppressed, so they never animate the handle.
        boolean animate = fromScroll && !pageChangeSuppressed;
        PageRenderState state = pageRenderState;
        state.changed = false;
        boolean moved = false;
        if (Double.isFinite(offset) && Float.isFinite(zoom)) {
            boolean unchanged = state.valid && state.view == group && state.width == width && state.height == height
                    && state.pageCount == pageCount && state.rootType == rootType
                    && Float.compare(state.zoom, zoom) == 0 && state.maxScroll == maxScroll;
            state.changed = !unchanged;
            // An unchanged layout only needs a new snapshot when a scroll update is being animated.
            if (!unchanged || animate) {
                if (unchanged) {
                    moved = state.pageNumber != currentPageNumber || Double.compare(state.offset, offset) != 0;
                }
                state.view = group;
                state.width = width;
                state.height = height;
                state.pageCount = pageCount;
                state.rootType = rootType;
                state.zoom = zoom;
                state.maxScroll = maxScroll;
                state.pageNumber = currentPageNumber;
                state.offset = offset;
                // A zero-sized view stores an invalid snapshot, so the next sync sees a change
                // again.
                state.valid = width > 0 && height > 0;
            }
        }
        if (animate && moved && scrollable) {
            // Progress is sent in millionths, so 0.5 becomes 500000 of 1000000.
            readingScrollHandle.updateScroll(Math.round(progress * 1E06F), 1000000);
            return;
        }
        if (state.changed || !scrollable) {
            readingScrollHandle.syncScrollPosition(progress, scrollable);
        }
    }

    /**
     * Needs a live normal viewer whose path names an existing regular file.
     */
    @Override
    public boolean canOpenDocumentElsewhere() {
        return !(this instanceof ViewLegacyWordRecoveryActivity) && !isFinishing() && !isDestroyed() && filePath != null
                && new File(filePath).isFile();
    }

    @Override
    public boolean canViewXlsxAsText() {
        return !(this instanceof ViewLegacyWordRecoveryActivity) && filePath != null && !isDestroyed() && !isFinishing()
                && XlsxUnrecognizedInput.supportsFormat(getDocumentFormatForDiagnostics());
    }

    /**
     * Current page of the reading list view, or -1 when it cannot be read yet. Word outside root
     * type 2, slideshows and other views give 0.
     */
    public final int getReadingPageNumber() {
        View view = currentView;
        if (view instanceof Word) {
            Word word = (Word) view;
            if (word.getCurrentRootType() == 2) {
                if (word.getPrintWord() == null) {
                    return -1;
                }
                return word.getPrintWord().getListView().getCurrentPageNumber();
            }
        }
        if (currentView instanceof Presentation) {
            Presentation presentation = (Presentation) currentView;
            if (!presentation.isSlideShow()) {
                if (presentation.getPrintMode() == null) {
                    return -1;
                }
                return presentation.getPrintMode().getListView().getCurrentPageNumber();
            }
        }
        return 0;
    }

    /**
     * Picks the read-only notice for a recovered Word document, and the first match wins. Partial
     * recovery (end recovery mode above 1) comes first, then an omitted header or footer, then any
     * other recovery. 0 means no recovery happened or the view is not Word.
     */
    public final int getRecoveryMessageRes() {
        View view = currentView;
        if (view instanceof Word) {
            IDocument document = ((Word) view).getDocument();
            if (document instanceof WPDocument) {
                WPDocument wpDocument = (WPDocument) document;
                if (wpDocument.getDocxEndRecoveryMode() > 1) {
                    return R.string.docx_partially_recovered_read_only;
                }
                if (wpDocument.hasOmittedDocxHeaderFooter()) {
                    return R.string.docx_omitted_header_footer_read_only;
                }
                if (!wpDocument.isLegacyWordMiniStreamRecovered() && !wpDocument.isLegacyWordRootRecovered()
                        && !wpDocument.isDocxRootRelationshipsRecovered() && wpDocument.getDocxEndRecoveryMode() == 0) {
                    return 0;
                }
                return R.string.docx_recovered_read_only;
            }
        }
        return 0;
    }

    /**
     * Releases the scroll handle, listeners and engine; compareAndSet turns any later call into a
     * no-op.
     */
    @Override
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            ReadingScrollHandle handle = readingScrollHandle;
            if (handle != null) {
                handle.dispose();
                readingScrollHandle = null;
                officeScrollHandle = null;
            }
            Word word = boundWord;
            if (word != null) {
                word.setOnScrollChangeListener(null);
                boundWord.setOnReadingPagesListener(null);
                boundWord = null;
            }
            APageListView listView = wordPageListView;
            if (listView != null) {
                listView.setOnScrollProgressListener(null);
            }
            wordPageListView = null;
            MainControl control = mainControl;
            if (control != null) {
                control.dispose();
                mainControl = null;
            }
        }
    }

    /**
     * Shows the password dialog for the effective file name unless one is already showing.
     */
    public final void showPasswordDialog() {
        if (!isFinishing() && !isDestroyed()) {
            PasswordDialog dialog = passwordDialog;
            if (dialog == null || !dialog.isShowing()) {
                passwordDialog = PasswordDialog.show(this, new File(getEffectiveFilePath()).getName(), true,
                        new ResultCallbackAdapter(this), new ActionRunnable(this, (byte) 12));
            }
        }
    }

    /**
     * Print is visible only for convertible Word or presentation files and enabled for a ready
     * paged document. Shortcut is disabled for cached copies, and delete for cached copies the
     * policy does not allow. The star entry offers remove or add according to the current state.
     */
    public final void updateMoreMenuItems(List items) {
        boolean cachedFile = ContentPathFinder.isCachedFile(this, filePath);
        boolean favoriteFile = new FavoritesService().isFavoriteFile(filePath);
        for (MenuItem item : (List<MenuItem>) items) {
            int itemId = item.getItemId();
            boolean enabled = true;
            if (itemId == R.id.menu_print) {
                item.setVisible(isWordOrPresentation() && canConvert());
                enabled = isPagedDocumentReady();
            } else if (itemId == R.id.menu_create_shortcut) {
                enabled = !cachedFile;
            } else if (itemId == R.id.menu_delete) {
                enabled = !cachedFile || AppStoredCopyPolicy.canOfferDelete(this, filePath);
            } else if (itemId == R.id.menu_add_starred) {
                item.setTitle(favoriteFile ? R.string.lbl_remove_starred : R.string.lbl_add_starred);
                item.setIcon(favoriteFile ? R.drawable.ic_star_remove_24dp : R.drawable.ic_star_plus_24dp);
            }
            item.setEnabled(enabled);
        }
    }

    /**
     * Clears selection and search before printing so highlights are not printed; a source path,
     * when set, is printed in place of filePath.
     */
    public final void printDocument() {
        if (canShowDialog() && isDocumentReady() && !hasOmittedDrawings()) {
            clearSelection();
            binding.appbar.searchview.closeSearch(false);
            resetSearch();
            View view = mainControl.getView();
            String printPath = this.filePath;
            if (!FileTypeChecks.isEmptyPath(sourceFilePath)) {
                printPath = sourceFilePath;
            }
            if (view instanceof Word || view instanceof Presentation || view instanceof ExcelView) {
                PrintFileExecutor.newInstance(primaryBaseActivity, mContext, printPath, view).execute();
            }
        }
    }

    @Override
    public String getDocumentFormatForDiagnostics() {
        return FileExtensionUtils.getExtension(getEffectiveFilePath(), false);
    }

    /**
     * Label naming the viewer family of the effective path, "office_viewer" by default.
     */
    public final String getInterstitialScreenLabel() {
        String path = getEffectiveFilePath();
        if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.WORD_EXTENSIONS)) {
            return "word_viewer";
        }
        if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.SPREADSHEET_EXTENSIONS)) {
            return "excel_viewer";
        }
        if (FileTypeDetector.hasExtensionIn(path, FileTypeDetector.PRESENTATION_EXTENSIONS)) {
            return "powerpoint_viewer";
        }
        return "office_viewer";
    }

    @Override
    public String getLocalString(String key) {
        return ResKit.instance().getLocalString(key);
    }

    /**
     * The pivot's source must be the source path, or filePath when none, and the named sheet must
     * be the current readable one.
     */
    @Override
    public boolean isPivotSourceCurrent(String sourcePath, String sheetName) {
        return TextUtils.equals(FileTypeChecks.hasPath(sourceFilePath) ? sourceFilePath : filePath, sourcePath)
                && readRowGroupsSheet(filePath, sheetName) != null;
    }

    /**
     * A storage recovery copy is offered only for a ready xls or xlt workbook that allows it and
     * was opened without a source path or password. The answer is that extension, otherwise null.
     */
    public final String getRecoveryCopyExtension() {
        AWorkbook workbook = getWorkbook();
        if (isDocumentReady() && workbook != null && workbook.canOfferStorageRecoveryCopy() && filePath != null
                && TextUtils.isEmpty(sourceFilePath) && TextUtils.isEmpty(password)) {
            String extension = FileTypeDetector.getExtension(filePath);
            if (!"xls".equals(extension) && !"xlt".equals(extension)) {
                return null;
            }
            return extension;
        }
        return null;
    }

    /**
     * Open row-group and pivot dialogs re-read their content after the sheet changed.
     */
    public final void refreshSpreadsheetDialogs() {
        Fragment rowGroups = getSupportFragmentManager().findFragmentByTag("spreadsheet_row_groups");
        if (rowGroups instanceof SpreadsheetRowGroupsDialogFragment) {
            ((SpreadsheetRowGroupsDialogFragment) rowGroups).refreshContent();
        }
        Fragment pivotDetails = getSupportFragmentManager().findFragmentByTag("spreadsheet_pivot_details");
        if (pivotDetails instanceof PivotDetailsDialogFragment) {
            ((PivotDetailsDialogFragment) pivotDetails).refreshSource();
        }
    }

    /**
     * Stores Word pagination timing under dbFilePath when present. Nothing is written until both
     * timestamps are positive and the snapshot has a positive total and position.
     */
    public final void recordPagination(Word word) {
        String path = FileTypeChecks.hasPath(dbFilePath) ? dbFilePath : filePath;
        if (path != null && FileTypeDetector.hasExtensionIn(path, FileTypeDetector.WORD_EXTENSIONS) && !isFinishing()
                && !isDestroyed() && paginationStartMs > 0L && paginationEndMs > 0L) {
            FilePropertiesReadingInfo.Snapshot snapshot = WordPropertiesOverview.capture(word);
            if (snapshot.total > 0 && snapshot.position > 0) {
                WordPaginationStore.record(getApplicationContext(), path, snapshot.total, snapshot.position,
                        paginationStartMs, paginationEndMs);
            }
        }
    }

    /**
     * Marks visible pages as read, skipping page numbers outside 1..pageCount, and stores the
     * total only once pagination is complete. Calls for a Word view that is no longer current are
     * ignored.
     */
    public final void recordReadPages(Word word, int[] visiblePages, int pageCount, boolean paginationComplete) {
        if (word != null && currentView == word && rememberService != null && !isFinishing() && !isDestroyed()) {
            if (visiblePages != null) {
                for (int page : visiblePages) {
                    if (page > 0 && page <= pageCount) {
                        rememberService.addReadedPageNumbers(filePath, page);
                    }
                }
            }
            if (paginationComplete && pageCount > 0) {
                rememberService.setTotalDocPageCount(filePath, pageCount);
            }
        }
    }

    /**
     * Offers a sector-shift repair only in the normal viewer, for doc or dot files whose failure
     * the recovery helper recognises. Accepting goes through the confirm runnable with retry. Null
     * means no dialog was offered.
     */
    @Override
    public Dialog offerLegacyWordRepair(Throwable e, int messageRes, Runnable retry) {
        if (!(this instanceof ViewLegacyWordRecoveryActivity) && filePath != null
                && LegacyWordSectorShiftRecovery.isCandidateFailure(e, getDocumentFormatForDiagnostics())) {
            File file = new File(filePath);
            String extension = FileTypeDetector.getExtension(file.getName());
            if ("doc".equals(extension) || "dot".equals(extension)) {
                return AppMessageDialog.show(this, android.R.string.dialog_alert_title, messageRes,
                        R.string.legacy_word_repair_action, new TaskRunnable(this, file, retry, (byte) 18),
                        R.string.lbl_close, new ActionRunnable(this, (byte) 5));
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ActivityViewOfficeBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        int orientation = configuration.orientation;
        if (orientation != lastOrientation) {
            boolean searchOpen = binding.appbar.searchview.isSearchOpen;
        }
        lastOrientation = orientation;
    }

    /**
     * Restores flags from the bundle, registers result launchers, takes the pending zoom and
     * inflates the layout. It dismisses restored sheets so they can be reopened, and wires
     * toolbar, search, selection buttons and back handling before asking for permission. Loading
     * starts in onPermissionAccepted.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The legacy read-only fallback is always read-only; otherwise the saved value wins over
        // the launch extra.
        memoryReadOnly = this instanceof DocumentErrorRecovery.LegacyEditorReadOnlyFallback || (bundle != null
                ? bundle.getBoolean(OFFICE_EDITOR_MEMORY_READ_ONLY_KEY)
                : getIntent().getBooleanExtra(OFFICE_EDITOR_MEMORY_READ_ONLY_KEY, false));
        super.setFilePath(bundle);
        boolean recoveryOnly = this instanceof ViewLegacyWordRecoveryActivity;
        if (recoveryOnly) {
            File recoveredFile = ((ViewLegacyWordRecoveryActivity) this).repairFile;
            // The recovery subclass needs its recovered file; without one it finishes before
            // inflating anything.
            if (recoveredFile == null) {
                finish();
                return;
            }
            filePath = recoveredFile.getPath();
            systemUiVisible = true;
        }
        if (bundle != null) {
            rejectedWordFormat = bundle.getString(REJECTED_WORD_FORMAT_KEY);
            rejectedWordMainLocation = bundle.getBoolean(REJECTED_WORD_MAIN_LOCATION_KEY);
            if (rejectedWordFormat == null && bundle.getBoolean(LEGACY_WORD_DIRECTORY_REJECTED_KEY)) {
                rejectedWordFormat = "DOCX";
            }
            editorSourcePage = bundle.getInt(EDITOR_SOURCE_PAGE_KEY);
            if ((editorRestorePage = bundle.getInt(EDITOR_RESTORE_PAGE_KEY)) <= 0) {
                editorRestorePage = editorSourcePage;
            }
            String reloadUri = bundle.getString(PROVIDER_RELOAD_URI_KEY);
            if (reloadUri != null) {
                Uri uri = Uri.parse(reloadUri);
                // Only content URIs are accepted for a reload.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    providerUri = uri;
                }
            }
        }
        officeEditLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4), new ViewerCallback((byte) 12, this));
        // The saved zoom wins, and the intent's zoom is used when the saved one is missing or not
        // positive. The extra is then removed, so a later recreation cannot reapply the launch
        // zoom.
        float zoom = bundle != null ? bundle.getFloat("net.telrario.officereader.extra.WORD_ZOOM", Float.NaN) : Float.NaN;
        pendingZoom = zoom;
        if (!Float.isFinite(zoom) || pendingZoom <= 0.0F) {
            pendingZoom = getIntent().getFloatExtra("net.telrario.officereader.extra.WORD_ZOOM", Float.NaN);
        }
        getIntent().removeExtra("net.telrario.officereader.extra.WORD_ZOOM");
        lastOrientation = getResources().getConfiguration().orientation;
        binding = ViewBindingFactory.getActivityViewOfficeBinding(this);
        if (!recoveryOnly) {
            ViewModelStore viewModelStore = getViewModelStore();
            ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
            CreationExtras extras = getDefaultViewModelCreationExtras();
            ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
            KClassHandle modelClass = ReflectionHelper.kotlinClassOf(RecoveredWorkbookSaveModel.class);
            // A class without a qualified name cannot key a ViewModel, so onCreate stops here
            // after reporting the error.
            String qualifiedName = modelClass.qualifiedName();
            if (qualifiedName == null) {
                AppLogger.reportError("Local and anonymous classes can not be ViewModels");
                return;
            }
            recoveredWorkbookSave = (RecoveredWorkbookSaveModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass.jClass);
            saveRecoveredLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4), new ResultCallbackAdapter(this));
            recoveredWorkbookSave.state.observe(this, new ObserverCallback((byte) 14, this));
            binding.legacyWordRecoverySave.setOnClickListener(v -> {
                recoveredWorkbookSave.outputFile = new File(filePath);
                recoveredWorkbookSave.extension = getRecoveryCopyExtension();
                recoveredWorkbookSave.state.setValue(SaveState.READY);
                updateRecoveryNotice();
            });
        }
        // A relaunch that asks to reopen the reading sheet restores it with its scroll position;
        // the extras are removed afterwards so the request is used only once.
        if (getIntent().getBooleanExtra("net.telrario.officereader.extra.REOPEN_OFFICE_READING", false)) {
            openSheetName = OFFICE_VIEW_OPTIONS_TAG;
            sheetScrollRestore = getIntent().getIntExtra(READING_SHEET_SCROLL_KEY, 0);
        }
        getIntent().removeExtra("net.telrario.officereader.extra.REOPEN_OFFICE_READING");
        getIntent().removeExtra(READING_SHEET_SCROLL_KEY);
        if (bundle != null) {
            spreadsheetSheetIndex = bundle.getInt(SPREADSHEET_SHEET_INDEX_KEY, -1);
            if (bundle.getBoolean(READING_SHEET_OPEN_KEY, false)) {
                openSheetName = OFFICE_VIEW_OPTIONS_TAG;
                sheetScrollRestore = bundle.getInt(READING_SHEET_SCROLL_KEY, 0);
            }
            // The pages sheet is reopened only when the saved tag matches, together with its
            // draft.
            if (PAGES_SHEET_TAG.equals(bundle.getString(PAGES_SHEET_OPEN_KEY))) {
                pagesDraft = bundle.getString(PAGES_DRAFT_KEY);
                openSheetName = PAGES_SHEET_TAG;
            }
            cellSheetIndex = bundle.getInt("office_cell_sheet", -1);
            cellRowIndex = bundle.getInt("office_cell_row", -1);
            int column = cellColumnIndex = bundle.getInt("office_cell_column", -1);
            // A cell selection is restored only when all three indices are valid.
            restoringCellSelection = cellSheetIndex >= 0 && cellRowIndex >= 0 && column >= 0;
        }
        binding.spreadsheetCellPreview.setOnClickListener(new ClickAction(this, (byte) 0));
        String[] tags = {OFFICE_MORE_TAG, OFFICE_VIEW_OPTIONS_TAG, PAGES_SHEET_TAG};
        // Restored sheets are dismissed now and their tag remembered, so they are rebuilt later
        // against the current document state.
        for (int i = 0; i < 3; i++) {
            String tag = tags[i];
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DismissibleDialogFragment) {
                openSheetName = tag;
                ((DismissibleDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        updateFooterButtons();
        scrollbarVisible = rememberService.isShowScrollbar(filePath);
        if (bundle != null) {
            dbFilePath = bundle.getString("dbFilePath");
            password = bundle.getString("password", null);
            restoredFromState = true;
        }
        super.setActionBar(binding.appbar.toolbar, R.drawable.ic_back_arrow_24dp);
        if (recoveryOnly) {
            ActionBarHelper.setTitle(getSupportActionBar(), getString(R.string.legacy_word_repair_preview));
            binding.legacyWordRecoveryBar.setVisibility(View.VISIBLE);
            // Places the content above the recovery bar.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.officeContent.getLayoutParams();
            layoutParams.bottomToTop = R.id.legacy_word_recovery_bar;
            binding.officeContent.setLayoutParams(layoutParams);
            binding.legacyWordRecoverySave.setOnClickListener(v -> {
                ViewLegacyWordRecoveryActivity recovery = (ViewLegacyWordRecoveryActivity) this;
                if (!recovery.picking && recovery.repairLauncher != null) {
                    recovery.picking = true;
                    ((ActivityResultLauncher<String>) recovery.repairLauncher).launch(recovery.repairFile.getName());
                }
            });
        } else if (FileTypeChecks.hasPath(filePath)) {
            ActionBarHelper.setTitle(getSupportActionBar(), new File(filePath).getName());
        }
        binding.officeNote.setVisibility(View.GONE);
        binding.screenMode.setVisibility(View.GONE);
        binding.screenMode.setOnClickListener(new ClickAction(this, (byte) 1));
        binding.appbar.searchview.setDocumentViewerSearchEnabled(true);
        CmAppbarViewerBinding appbar = binding.appbar;
        appbar.searchview.setNavigationToolbar(appbar.toolbar);
        binding.appbar.searchview.setHint(getString(R.string.md_search_hint));
        binding.appbar.searchview.setOnQueryTextListener(new OfficeSearchQueryListener(this));
        binding.appbar.searchview.setOnSearchViewListener(new SearchViewListener(this));
        binding.officeContent.addOnLayoutChangeListener(new ContentLayoutListener((byte) 27, this));
        readAloudController = new SelectionReadAloudController(this, new ReadAloudListener(this));
        binding.selectionToolbar.setVisibility(View.GONE);
        updateReadAloudUi(SelectionReadAloudController.State.IDLE);
        binding.btnReadCell.setOnClickListener(new ClickAction(this, (byte) 2));
        binding.btnCopy.setOnClickListener(new ClickAction(this, (byte) 3));
        binding.btnSelectPage.setOnClickListener(new ClickAction(this, (byte) 4));
        binding.btnTranslate.setOnClickListener(new ClickAction(this, (byte) 5));
        binding.btnReadAloud.setOnClickListener(new ClickAction(this, (byte) 6));
        binding.btnWebSearch.setOnClickListener(new ClickAction(this, (byte) 7));
        binding.btnDismissSelection.setOnClickListener(new ClickAction(this, (byte) 8));
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 20, this));
        updateChromeVisibility();
        SpreadsheetScreenModeUi.update(binding.screenMode, systemUiVisible);
        if (!recoveryOnly) {
            initAdmob();
        }
        super.askPermission();
    }

    /**
     * Cancels searches, copies, probes and thumbnails, and removes dialogs and posted runnables.
     * An unsaved spreadsheet thumbnail is saved, and the engine is released once any running print
     * has finished.
     */
    @Override
    public void onDestroy() {
        AtomicBoolean cancelFlag = searchCancelFlag;
        if (cancelFlag != null) {
            cancelFlag.set(false);
        }
        // A deferred resume action still runs once before teardown.
        PendingResumeAction resumeAction = pendingResumeAction;
        if (resumeAction != null) {
            resumeAction.run();
            pendingResumeAction = null;
        }
        gestureTracker.reset();
        StableReadingChrome chrome = stableChrome;
        if (chrome != null) {
            chrome.dispose();
        }
        stableChrome = null;
        SelectionReadAloudController controller = readAloudController;
        if (controller != null) {
            controller.shutdown();
        }
        documentLoaded = false;
        refreshSearchMenu();
        PdfPagesJumpUi jumpUi = pageJumpUi;
        if (jumpUi != null) {
            jumpUi.close();
        }
        pageJumpUi = null;
        pagesDraft = null;
        if (binding != null) {
            binding.getRoot().removeCallbacks(deferredLayoutTask);
        }
        if (binding != null) {
            binding.getRoot().removeCallbacks(updateFooterTask);
        }
        if (binding != null) {
            binding.getRoot().removeCallbacks(footerRefreshTask);
        }
        if (binding != null) {
            binding.getRoot().removeCallbacks(pageScrollTask);
        }
        OfficePasswordTask task = passwordTask;
        if (task != null) {
            task.cancel();
        }
        passwordTask = null;
        PasswordDialog dialog = passwordDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        passwordDialog = null;
        // Bumping the generation makes a copy that finishes late mismatch.
        copyGeneration++;
        ContentPathFinder.CopyCancellation cancellation = copyCancellation;
        if (cancellation != null) {
            cancellation.cancel();
        }
        Future future = copyFuture;
        if (future != null) {
            future.cancel(true);
        }
        copyCancellation = null;
        copyFuture = null;
        copyExecutor.shutdownNow();
        FileTypeProbe probe = fileTypeProbe;
        if (probe != null) {
            probe.cancel();
            fileTypeProbe = null;
        }
        DialogUtils.dismiss(pageJumpDialog);
        pageJumpDialog = null;
        cancelPendingSearch();
        searchExecutor.shutdownNow();
        releaseWordThumbnailState();
        ActionRunnable runnable = thumbnailRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            thumbnailRunnable = null;
        }
        SSControl sheetControl = spreadsheetControl;
        // The spreadsheet thumbnail is taken now if the delayed attempt never ran.
        if (!thumbnailSaved && sheetControl != null) {
            saveSpreadsheetThumbnail(sheetControl);
        }
        releaseSpreadsheetThumbnailResources();
        CreateOfficeFilesThumbnailTask thumbnail = thumbnailTask;
        if (thumbnail != null) {
            thumbnail.cancel(true);
            thumbnailTask = null;
        }
        MainControl control = mainControl;
        View printView = control != null ? control.getView() : null;
        ActionRunnable release = new ActionRunnable(this, (byte) 1);
        // When a print is running the release runs after it finishes; otherwise it runs now.
        if (!PrintFileExecutor.cancelOfficePrintAndRunWhenFinished(printView, release)) {
            release.run();
        }
        if (FileTypeChecks.hasPath(filePath)) {
            ContentPathFinder.isCachedFile(this, filePath);
        }
        super.onDestroy();
    }

    /**
     * With volume control on, volume up shows the previous page and volume down the next. Both
     * keys are consumed even at the first or last page, so the system volume does not change.
     * Indices are zero-based: on page 3, up shows index 1 (page 2) and down shows index 3 (page
     * 4).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainControl == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (rememberService.isVolumeControlEnabled(filePath)) {
            Controllable appControl = mainControl.getAppControl();
            if (appControl == null) {
                return super.onKeyDown(keyCode, event);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (appControl instanceof WPControl && currentPage > 1) {
                    ((WPControl) appControl).showPageView(currentPage - 2);
                }
                if (appControl instanceof PGControl && currentPage > 1) {
                    ((PGControl) appControl).showSlidePage(currentPage - 2);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                boolean word = appControl instanceof WPControl;
                int pageCount = word ? ((WPControl) appControl).getPageCount() : 0;
                boolean presentation = appControl instanceof PGControl;
                if (presentation) {
                    pageCount = ((PGControl) appControl).getPageCount();
                }
                if (word && currentPage < pageCount) {
                    ((WPControl) appControl).showPageView(currentPage);
                }
                if (presentation && currentPage < pageCount) {
                    ((PGControl) appControl).showSlidePage(currentPage);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In the recovery subclass the edit, ad and cloud items do nothing, and while search is open
     * every item is consumed without action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (this instanceof ViewLegacyWordRecoveryActivity
                && (itemId == R.id.menu_office_edit || itemId == R.id.menu_ad || itemId == R.id.menu_open_in_cloud_viewer)
                || binding.appbar.searchview.isSearchOpen) {
            return true;
        }
        if (itemId == R.id.menu_office_edit) {
            // Launches the editor at the current one-based page, 0 when none is known, and for
            // spreadsheets at the zero-based current sheet; editorSourcePage remembers the page
            // for the return.
            if (canEditDocument() && officeEditLauncher != null && !isFinishing() && !isDestroyed()) {
                int pageNumber = 0;
                if (isDocumentReady()) {
                    Word word;
                    Presentation presentation;
                    if (currentView instanceof Word && (word = (Word) currentView).getPageCount() > 0) {
                        pageNumber = word.getCurrentPageNumber();
                    } else if (currentView instanceof Presentation
                            && (presentation = (Presentation) currentView).getRealSlideCount() > 0
                            && (presentation.isSlideShow() || presentation.getPrintMode() != null)) {
                        pageNumber = presentation.getCurrentIndex() + 1;
                    }
                }
                editorSourcePage = Math.max(0, pageNumber);
                Intent intent = EditOfficeActivity.newIntent(this, filePath, pageNumber)
                        .putExtra("from_office_viewer", true);
                Spreadsheet spreadsheet = getCurrentSpreadsheet();
                if (spreadsheet != null && spreadsheet.getSheetView() != null) {
                    intent.putExtra("initial_excel_sheet", Math.max(0, spreadsheet.getCurrentSheetNumber() - 1));
                }
                officeEditLauncher.launch(intent, null);
            }
            return true;
        }
        // Home opens the main screen when this is the task's root, otherwise finishes.
        if (itemId == android.R.id.home) {
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                return true;
            }
            finish();
            return true;
        }
        // Word and presentation files open the pages sheet; other multi-page documents get the
        // page jump dialog, shown once.
        if (itemId == R.id.menu_page_number) {
            if (isWordOrPresentation()) {
                showPagesDialog();
                return true;
            }
            if (totalPages > 1 && mainControl != null) {
                Dialog dialog = pageJumpDialog;
                if (dialog == null || !dialog.isShowing()) {
                    Controllable appControl = mainControl.getAppControl();
                    pageJumpDialog = OfficePageJumpDialog.show(this, currentPage, new PageJumpListener(this, appControl, (byte) 2),
                            new ClickListener((byte) 22, appControl));
                }
            }
            return true;
        }
        if (itemId == R.id.menu_open_in_cloud_viewer) {
            OpenInCloudViewerExecutor.newInstance(mContext, filePath).execute();
            return true;
        }
        if (itemId != R.id.menu_ad) {
            return super.onOptionsItemSelected(item);
        }
        // When showCoffeeAd returns true, a task for the item is posted 500 ms later.
        if (showCoffeeAd()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ViewTask(this, itemId, (byte) 23), 500L);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Forces the note setting to be reread on resume.
        showNoteCache = null;
        gestureTracker.reset();
        super.onPause();
    }

    /**
     * Picks the file source once permission is granted, in order: a content URI to reload after
     * recreation, an existing filePath, a shared link, intent extras, an http or https link to
     * download, and an attached file URI to copy. When none applies, loadFile reports the missing
     * file and finishes.
     */
    @Override
    public void onPermissionAccepted(Bundle bundle) {
        if (!restoredFromState) {
            showLoadingView(true);
        } else {
            showLoadingView(false, !(this instanceof ViewLegacyWordRecoveryActivity));
        }
        Uri reloadUri = providerUri;
        if (reloadUri != null) {
            uriLoadPending = true;
            providerUri = reloadUri;
            copyUriAndOpen(reloadUri, filePath, new OfficeViewerRunnable(this, (byte) 1));
            return;
        }
        if (FileTypeChecks.hasPath(filePath)) {
            loadFile();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri intentFileUri = ContentPathFinder.getIntentFileUri(intent);
        if (Intent.ACTION_SEND.equals(action)) {
            if (intentFileUri == null) {
                intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                // A shared text starting with "http" and no attached file goes to the in-app link
                // opener, and this activity finishes.
                if (FileTypeChecks.hasPath(sharedText) && sharedText.startsWith("http")) {
                    ViewerActivityUtils.openUrlinApp(getApplicationContext(), sharedText);
                    finish();
                    return;
                }
            }
        } else {
            filePath = intent.getStringExtra("filePath");
            dbFilePath = intent.getStringExtra("dbFilePath");
        }
        if (FileTypeChecks.isEmptyPath(filePath) && Intent.ACTION_VIEW.equals(action)) {
            String scheme = intent.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                downloadRemoteDocument(intent.getData(), new ViewerCallback((byte) 18, this));
                return;
            }
        }
        if (FileTypeChecks.hasPath(filePath)) {
            loadFile();
            return;
        }
        if (intentFileUri != null) {
            copyUriAndOpen(intentFileUri, null, new ActionRunnable(this, (byte) 14));
            return;
        }
        loadFile();
    }

    /**
     * Runs a deferred resume action once, then re-posts the deferred UI passes so that changes
     * made while paused are shown.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        updateRecoveryNotice();
        PendingResumeAction resumeAction = pendingResumeAction;
        if (resumeAction != null) {
            pendingResumeAction = null;
            resumeAction.run();
        }
        LegacyWordRepairRunnable repairResult = pendingRepairResult;
        if (repairResult != null) {
            pendingRepairResult = null;
            repairResult.run();
        }
        schedulePageScrollPosition();
        updateFooterButtons();
        if (binding != null) {
            binding.getRoot().post(new ActionRunnable(this, (byte) 6));
        }
        scheduleFooterUpdate();
        if (binding != null) {
            binding.getRoot().post(deferredLayoutTask);
        }
        if (binding != null) {
            binding.getRoot().post(footerRefreshTask);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshSearchMenu();
        // The ad item shows only in the normal viewer and when the option service asks for ads.
        MenuItem item = optionsMenu.findItem(R.id.menu_ad);
        if (item != null) {
            item.setVisible(!(this instanceof ViewLegacyWordRecoveryActivity) && optionService.needToShowAd());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only when the change belongs to this file's current, readable sheet.
     */
    @Override
    public void onRowGroupsChanged(String path, String sheetName) {
        if (readRowGroupsSheet(path, sheetName) == null) {
            return;
        }
        getCurrentSpreadsheet().getSheetView().refreshRowOutlineLayout();
        updateCellPreview();
        scheduleFooterUpdate();
    }

    /**
     * Saves viewer state under the keys above. The sheet index prefers a pending restored index
     * over the live sheet number, made zero-based. The reading sheet's live scroll is saved while
     * it is open, and the pages draft comes from the jump UI or the remembered draft.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(REJECTED_WORD_FORMAT_KEY, rejectedWordFormat);
        bundle.putBoolean(REJECTED_WORD_MAIN_LOCATION_KEY, rejectedWordMainLocation);
        bundle.putBoolean(OFFICE_EDITOR_MEMORY_READ_ONLY_KEY, memoryReadOnly);
        if (providerUri != null) {
            bundle.putString(PROVIDER_RELOAD_URI_KEY, providerUri.toString());
        }
        bundle.putInt(EDITOR_SOURCE_PAGE_KEY, editorSourcePage);
        bundle.putInt(EDITOR_RESTORE_PAGE_KEY, editorRestorePage);
        bundle.putString("dbFilePath", dbFilePath);
        bundle.putInt("last_page_number", currentPage);
        bundle.putString("password", password);
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        if (spreadsheetSheetIndex >= 0) {
            bundle.putInt(SPREADSHEET_SHEET_INDEX_KEY, spreadsheetSheetIndex);
        } else if (spreadsheet != null && spreadsheet.getSheetView() != null) {
            bundle.putInt(SPREADSHEET_SHEET_INDEX_KEY, spreadsheet.getCurrentSheetNumber() - 1);
        }
        if (cellSheetIndex >= 0) {
            bundle.putInt("office_cell_sheet", cellSheetIndex);
            bundle.putInt("office_cell_row", cellRowIndex);
            bundle.putInt("office_cell_column", cellColumnIndex);
        }
        if (currentView instanceof Word) {
            bundle.putFloat("net.telrario.officereader.extra.WORD_ZOOM", ((Word) currentView).getZoom());
        }
        Fragment optionsFragment = getSupportFragmentManager().findFragmentByTag(OFFICE_VIEW_OPTIONS_TAG);
        if (optionsFragment instanceof DismissibleDialogFragment) {
            bundle.putBoolean(READING_SHEET_OPEN_KEY, true);
            View view = optionsFragment.getView();
            View optionsScroll = view == null ? null : view.findViewById(R.id.bottom_sheet_options_scroll);
            bundle.putInt(READING_SHEET_SCROLL_KEY, optionsScroll == null ? sheetScrollRestore : optionsScroll.getScrollY());
        } else if (OFFICE_VIEW_OPTIONS_TAG.equals(openSheetName)) {
            bundle.putBoolean(READING_SHEET_OPEN_KEY, true);
            bundle.putInt(READING_SHEET_SCROLL_KEY, sheetScrollRestore);
        }
        if (pageJumpUi != null && getSupportFragmentManager().findFragmentByTag(PAGES_SHEET_TAG) != null) {
            bundle.putString(PAGES_DRAFT_KEY, pageJumpUi.getDraft());
            bundle.putString(PAGES_SHEET_OPEN_KEY, PAGES_SHEET_TAG);
        } else if (PAGES_SHEET_TAG.equals(openSheetName) && pagesDraft != null) {
            bundle.putString(PAGES_DRAFT_KEY, pagesDraft);
            bundle.putString(PAGES_SHEET_OPEN_KEY, PAGES_SHEET_TAG);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Stops speech and the deferred UI passes while the activity is not visible.
     */
    @Override
    public void onStop() {
        gestureTracker.reset();
        stopReadAloud();
        if (binding != null) {
            binding.getRoot().removeCallbacks(deferredLayoutTask);
        }
        if (binding != null) {
            binding.getRoot().removeCallbacks(updateFooterTask);
        }
        if (binding != null) {
            binding.getRoot().removeCallbacks(footerRefreshTask);
        }
        super.onStop();
    }

    /**
     * Follows a file action on the open document. Action 2 reports deletion and closes the viewer.
     * Action 1 reports the rename, follows the new path (dbFilePath too when set) and retitles the
     * toolbar.
     */
    @Override
    public void onUpdate(int action, AbsItem item) {
        if (item instanceof DocItem) {
            DocItem docItem = (DocItem) item;
            if (action == 2) {
                notifyFileDeleted(filePath);
                finish();
                return;
            }
            if (action == 1) {
                notifyFileRenamed(filePath, docItem.data);
                String renamedPath = filePath = docItem.data;
                if (dbFilePath != null) {
                    dbFilePath = renamedPath;
                }
                ActionBarHelper.setTitle(getSupportActionBar(), docItem.fileName);
            }
        }
    }

    @Override
    public void openDocumentElsewhere() {
        if (!(this instanceof ViewLegacyWordRecoveryActivity) && !isFinishing() && !isDestroyed()) {
            new OpenInAppExecutor(this, filePath).executeWithResult(new ViewerResultCallback(this, (byte) 0));
        }
    }

    /**
     * Copies a content URI to a local file on copyExecutor, then runs callback. Any earlier copy
     * is cancelled and the generation bumped, so only the newest copy's generation matches. The
     * intent's MIME type goes with the task.
     */
    public final void copyUriAndOpen(Uri uri, String targetPath, Runnable callback) {
        copyGeneration++;
        ContentPathFinder.CopyCancellation cancellation = copyCancellation;
        if (cancellation != null) {
            cancellation.cancel();
        }
        Future future = copyFuture;
        if (future != null) {
            future.cancel(true);
        }
        copyCancellation = null;
        copyFuture = null;
        int generation = copyGeneration;
        ContentPathFinder.CopyCancellation newCancellation = copyCancellation = new ContentPathFinder.CopyCancellation();
        Context applicationContext = getApplicationContext();
        String type = getIntent().getType();
        showLoadingView(true);
        BackgroundTask task = new BackgroundTask(this, applicationContext, uri, newCancellation, type, targetPath, generation, callback);
        copyFuture = copyExecutor.submit(task);
    }

    /**
     * Releases a spreadsheet whose worksheets the engine rejected for memory. Loading state,
     * searches, thumbnails and deferred passes stop, the ExcelView is hidden and detached, and the
     * workbook is released once any running print has finished.
     */
    @Override
    public void prepareForXlsxWorksheetMemoryClose() {
        MainControl control = mainControl;
        if (control == null) {
            return;
        }
        Workbook workbook = control.getRejectedXlsxWorksheetWorkbook();
        if (workbook == null) {
            return;
        }
        documentLoaded = false;
        cancelPendingSearch();
        releaseSpreadsheetThumbnailResources();
        if (binding != null) {
            binding.getRoot().removeCallbacks(footerRefreshTask);
            binding.getRoot().removeCallbacks(deferredLayoutTask);
        }
        View view = control.getView();
        if (view instanceof ExcelView) {
            view.setVisibility(View.INVISIBLE);
            if (binding != null) {
                ViewParent parent = view.getParent();
                ViewGroup officeContent = binding.officeContent;
                if (parent == officeContent) {
                    officeContent.removeView(view);
                }
            }
            if (currentView == view) {
                currentView = null;
            }
        }
        Runnable release = () -> control.releaseRejectedXlsxWorksheet(view, workbook);
        if (!PrintFileExecutor.cancelOfficePrintAndRunWhenFinished(view, release)) {
            release.run();
        }
    }

    /**
     * The footer never shows in the recovery subclass; insets are requested again so content
     * follows the new chrome.
     */
    public final void updateChromeVisibility() {
        binding.appbar.getRoot().setVisibility(systemUiVisible ? View.VISIBLE : View.GONE);
        binding.bottomButtons.getRoot()
                .setVisibility(systemUiVisible && !(this instanceof ViewLegacyWordRecoveryActivity) ? View.VISIBLE : View.GONE);
        if (systemUiVisible) {
            showSystemUI();
        } else {
            hideSystemUI();
        }
        View view = findViewById(android.R.id.content);
        view.requestApplyInsets();
    }

    /**
     * Reads one cell of this file. It returns null unless the document is ready, the workbook has
     * no fatal read failure, all indices are within the workbook limits and the sheet loaded
     * without failure. The label is the sheet name, a middle dot, the column header and the
     * one-based row.
     */
    @Override
    public CellContentDialogFragment.Content readCellContent(String path, int sheetIndex, int row, int column) {
        if (isFinishing() || isDestroyed() || !TextUtils.equals(filePath, path) || !isDocumentReady()) {
            return null;
        }
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        Workbook workbook = spreadsheet == null ? null : spreadsheet.getWorkbook();
        if (workbook != null && !workbook.isDisposed() && sheetIndex >= 0 && sheetIndex < workbook.getSheetCount()
                && row >= 0 && row < workbook.getMaxRow() && column >= 0 && column < workbook.getMaxColumn()) {
            Sheet sheet = workbook.getSheet(sheetIndex);
            if (sheet != null && sheet.isAccomplished() && !sheet.isFailed()) {
                int mergeRangeIndex = sheet.getMergeRangeIndex(row, column);
                CellRangeAddress address = mergeRangeIndex < 0 ? null : sheet.getMergeRange(mergeRangeIndex);
                // A merged range is read from its top-left cell.
                if (address != null) {
                    row = address.getFirstRow();
                    column = address.getFirstColumn();
                }
                Row sheetRow = sheet.getRow(row);
                Cell cell = sheetRow != null ? sheetRow.getCellIfExists(column) : null;
                String sheetName = sheet.getSheetName();
                String columnHeader = HeaderUtil.instance().getColumnHeaderTextByIndex(column);
                String label = sheetName + " \u00b7 " + columnHeader + (row + 1);
                return new CellContentDialogFragment.Content(label, SpreadsheetCellContents.text(sheet, cell));
            }
        }
        return null;
    }

    /**
     * Returns the current sheet when it belongs to this file, has the given name, loaded without
     * failure and no print session is active; otherwise null.
     */
    @Override
    public Sheet readRowGroupsSheet(String path, String sheetName) {
        if (!isFinishing() && !isDestroyed() && TextUtils.equals(filePath, path) && isDocumentReady()) {
            Spreadsheet spreadsheet = getCurrentSpreadsheet();
            Sheet currentSheet = spreadsheet != null && spreadsheet.getSheetView() != null
                    ? spreadsheet.getSheetView().getCurrentSheet() : null;
            if (currentSheet != null && !spreadsheet.getSheetView().isPrintSessionActive()
                    && currentSheet.isAccomplished() && !currentSheet.isFailed()
                    && TextUtils.equals(currentSheet.getSheetName(), sheetName)) {
                return currentSheet;
            }
        }
        return null;
    }

    /**
     * Switches night mode for the current view. Paged views get a night canvas, and content is
     * drawn through a colour-matrix hardware layer. Turning it off removes the layer and restores
     * the backgrounds.
     */
    public final void applyNightMode(boolean nightMode) {
        OfficeScrollHandle handle = officeScrollHandle;
        if (handle != null) {
            handle.setNightMode(nightMode);
        }
        View target = currentView;
        if (target instanceof ExcelView) {
            target = ((ExcelView) target).getSpreadsheet();
        }
        if (target == null) {
            return;
        }
        if (currentView instanceof ExcelView) {
            ((ExcelView) currentView).setNightMode(nightMode);
        }
        boolean paged = currentView instanceof Word || currentView instanceof Presentation;
        binding.officeContent.setBackgroundColor(nightMode && paged ? getNightColor(R.color.colorOfficePagedCanvas)
                : getActivity().getColor(R.color.colorBackground));
        if (nightMode) {
            int pageColor = getNightColor(!(currentView instanceof Word) && !(currentView instanceof Presentation)
                    ? R.color.colorBackground : R.color.colorViewerNightPage);
            if (nightPaint == null || nightPaintColor != pageColor) {
                // Inverts the content so white pages render in the night page colour.
                float red = (Color.red(pageColor) - 255.0F) / 255.0F;
                float green = (Color.green(pageColor) - 255.0F) / 255.0F;
                float blue = (Color.blue(pageColor) - 255.0F) / 255.0F;
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{red, 0.0F, 0.0F, 0.0F,
                        255.0F, 0.0F, green, 0.0F, 0.0F, 255.0F, 0.0F, 0.0F, blue, 0.0F, 255.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                        0.0F})));
                nightPaint = paint;
                nightPaintColor = pageColor;
            }
            // Paged views get a transparent background so the night canvas shows around pages;
            // other views get white (-1) under the filter.
            target.setBackgroundColor(paged ? 0 : -1);
            target.setLayerType(View.LAYER_TYPE_HARDWARE, nightPaint);
        } else {
            target.setLayerType(View.LAYER_TYPE_NONE, null);
            target.setBackgroundColor(target instanceof Spreadsheet ? -1
                    : getActivity().getColor(R.color.colorDocumentBackground));
        }
        // The selection background follows the night paint colour, or 0 when night mode is off.
        if (target instanceof Spreadsheet) {
            ((Spreadsheet) target).setSelectionNightBackground(nightMode ? nightPaintColor : 0);
        }
        target.invalidate();
    }

    /**
     * Queues a search after delay under a new generation, cancelling earlier work. For the three
     * finder types, old results and count are cleared first, and spreadsheets show an ellipsis
     * count while they search.
     */
    public final void scheduleSearch(String query, Findable findable, long delay, boolean showNoMatchToast) {
        cancelPendingSearch();
        int generation = searchGeneration.incrementAndGet();
        if (findable instanceof WPFind || findable instanceof Spreadsheet || findable instanceof PGFind) {
            findable.resetSearchResult();
            hideSearchViewFor(findable);
            searchHasResult = false;
            if (findable instanceof Spreadsheet) {
                binding.appbar.searchview.setSearchCount("\u2026");
                binding.appbar.searchview.findViewById(R.id.search_src_text)
                        .setContentDescription(getString(R.string.md_search_hint) + "\u2026");
            }
        }
        SearchRunnable runnable = new SearchRunnable(this, query, findable, generation, showNoMatchToast);
        pendingSearchRunnable = runnable;
        uiHandler.postDelayed(runnable, delay);
    }

    @Override
    public void setIgnoreOriginalSize(boolean ignoreOriginalSize) {
    }

    @Override
    public void setThumbnail(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
    }

    /**
     * Content receives system-bar insets itself only when there is no stable chrome.
     */
    @Override
    public boolean shouldApplySystemBarInsetsToContent() {
        return stableChrome == null;
    }

    /**
     * Queues one spreadsheet thumbnail attempt after the delay, a negative delay counting as 0.
     * Nothing is queued once the thumbnail is saved, while an attempt is queued or without a
     * control.
     */
    public final void scheduleSpreadsheetThumbnail(long delay) {
        if (!thumbnailSaved && thumbnailRunnable == null && spreadsheetControl != null) {
            ActionRunnable runnable = thumbnailRunnable = new ActionRunnable(this, (byte) 10);
            mainHandler.postDelayed(runnable, Math.max(0L, delay));
        }
    }

    /**
     * Queues one Word thumbnail attempt on the Word view; if posting fails, all Word thumbnail
     * state is released.
     */
    public final void scheduleWordThumbnail(long delay) {
        WPControl control = wpControl;
        Word word = thumbnailWord;
        if (!wordThumbnailSaved && wordThumbnailRunnable == null && control != null && word != null
                && !word.postDelayed(wordThumbnailRunnable = new WordThumbnailRunnable(this, control, word, (byte) 2),
                Math.max(0L, delay))) {
            wordThumbnailRunnable = null;
            releaseWordThumbnailState();
        }
    }

    /**
     * Offers conversion formats for a ready convertible document. Non-spreadsheet conversions need
     * a network connection, and when ads are required the feature dialog shows instead. The format
     * list follows the effective extension. Spreadsheets other than xlsx get a single "to pdf"
     * entry, and the message names the current sheet.
     */
    public final void showConvertDialog() {
        if (!canShowDialog() || !isDocumentReady() || !canConvert()) {
            return;
        }
        Dialog dialog = convertDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        boolean excel = isExcelView();
        if (!excel && !NetworkStateUtils.isOnline(mContext)) {
            ToastUtils.showNotice(mContext, getString(R.string.err_msg_offline), true);
            return;
        }
        if (optionService.needToShowAd()) {
            super.showConvertFeatureNeedDialog();
            return;
        }
        String filePath = this.filePath;
        String effectivePath = getEffectiveFilePath();
        MainControl control = mainControl;
        View view = currentView;
        int formatsRes = R.array.convert_docx_arrays;
        if (FileTypeDetector.hasExtension(effectivePath, "doc")) {
            formatsRes = R.array.convert_doc_arrays;
        } else if (FileTypeDetector.hasExtension(effectivePath, "xls")) {
            formatsRes = R.array.convert_xls_arrays;
        } else if (FileTypeDetector.hasExtension(effectivePath, "xlsx")) {
            formatsRes = R.array.convert_xlsx_arrays;
        } else if (FileTypeDetector.hasExtension(effectivePath, "ppt")) {
            formatsRes = R.array.convert_ppt_arrays;
        } else if (FileTypeDetector.hasExtension(effectivePath, "pptx")) {
            formatsRes = R.array.convert_pptx_arrays;
        }
        CharSequence[] formats = excel && !FileTypeDetector.hasExtension(effectivePath, "xlsx")
                ? new CharSequence[]{FileExtensionUtils.getExtension(effectivePath, false) + " \u2794 pdf"}
                : getResources().getTextArray(formatsRes);
        Sheet currentSheet = excel && getCurrentSpreadsheet() != null && getCurrentSpreadsheet().getSheetView() != null
                ? getCurrentSpreadsheet().getSheetView().getCurrentSheet() : null;
        String sheetMessage = currentSheet != null
                ? getString(R.string.msg_convert_current_sheet, currentSheet.getSheetName()) : null;
        convertDialog = ConvertFormatDialog.show(this, filePath, formats,
                new ConvertSelectionListener(this, filePath, control, view, excel), sheetMessage);
    }

    /**
     * The activity finishes whether or not the text preview could be started.
     */
    @Override
    public void viewXlsxAsText() {
        if (!canViewXlsxAsText()) {
            return;
        }
        try {
            startActivity(ViewXlsxTextPreviewActivity.createIntent(this, filePath));
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.showShort(this, R.string.err_msg_load_file);
        } finally {
            finish();
        }
    }

    /**
     * True for a ready, loaded sheet whose active cell type is 0 and that has no multi-cell
     * selection.
     */
    public final boolean isSingleCellSelected() {
        Spreadsheet spreadsheet = getCurrentSpreadsheet();
        Sheet currentSheet = spreadsheet != null && spreadsheet.getSheetView() != null
                ? spreadsheet.getSheetView().getCurrentSheet() : null;
        return isDocumentReady() && currentSheet != null && currentSheet.isAccomplished() && !currentSheet.isFailed()
                && currentSheet.getActiveCellType() == 0 && !spreadsheet.hasMultiCellSelection();
    }

    /**
     * The more sheet pins the star and properties entries.
     */
    public final void showMoreDialog() {
        if (canShowDialog() && getSupportFragmentManager().findFragmentByTag(OFFICE_MORE_TAG) == null) {
            DialogBuilder builder = new DialogBuilder(this, R.style.FileActionsDialogTheme);
            builder.setMenu(R.menu.view_menu_office_more);
            builder.setTitle(R.string.md_more);
            builder.setHeader(getString(R.string.md_more), getString(R.string.lbl_close));
            builder.pinnedItemIds = IdCollections.asList(new int[]{R.id.menu_add_starred, R.id.menu_properties});
            builder.itemClickListener = new OfficeSheetCallback(this);
            builder.build().showNow(getSupportFragmentManager(), OFFICE_MORE_TAG);
        }
    }

    /**
     * Dialogs need a live, resumed normal viewer with a path, and fragment state that has not been
     * saved, so sheets are never shown after state was saved.
     */
    public final String getCurrentFilePath() { return getEffectiveFilePath(); }

    public final boolean isReadyForDialogs() { return canShowDialog(); }

    public final void clearSearch() { resetSearch(); }

    public final void clearSelections() { clearSelection(); }

    public final Findable currentFindable() { return getCurrentFind(); }

    public final Spreadsheet getSpreadsheet3() { return getCurrentSpreadsheet(); }

    public final void bindPrintListView(APageListView listView) { bindPageListView(listView); }

    public final void releaseWordThumbnail() { releaseWordThumbnailState(); }

    public final void updateRecoveryBar() { updateRecoveryNotice(); }

    public final boolean canConvertDocument() { return canConvert(); }

    public final void checkAndLoadFile() { loadFile(); }

    public final boolean canShowDialog() {
        return !(this instanceof ViewLegacyWordRecoveryActivity) && binding != null && !isFinishing() && !isDestroyed()
                && FileTypeChecks.hasPath(filePath) && !getSupportFragmentManager().isStateSaved()
                && ((LifecycleRegistryHolder) getLifecycle()).state.isAtLeast(LifecycleState.RESUMED);
    }

    /**
     * Increments the generation first so results already in flight are discarded, then removes the
     * delayed runnable and interrupts the running search.
     */
    public final void cancelPendingSearch() {
        searchGeneration.incrementAndGet();
        Runnable runnable = pendingSearchRunnable;
        if (runnable != null) {
            uiHandler.removeCallbacks(runnable);
            pendingSearchRunnable = null;
        }
        Future future = searchFuture;
        if (future != null) {
            future.cancel(true);
            searchFuture = null;
        }
    }

    /**
     * Renders a 240 by 240 thumbnail and hands it to a background task. It returns false only when
     * rendering throws or yields nothing. When the control is no longer current or the thumbnail
     * is already saved, it just releases resources and returns true. thumbnailSaved is set before
     * saving so the thumbnail is not taken twice.
     */
    public final boolean saveSpreadsheetThumbnail(SSControl control) {
        if (control != null && !thumbnailSaved) {
            MainControl main = mainControl;
            if (main != null && main.getAppControl() == control) {
                Bitmap thumbnail;
                try {
                    thumbnail = control.getThumbnail(240, 240, 1.0F);
                } catch (OutOfMemoryError | RuntimeException e) {
                    ErrorLogger.log(e);
                    return false;
                }
                if (thumbnail == null) {
                    return false;
                }
                thumbnailSaved = true;
                releaseSpreadsheetThumbnailResources();
                AsyncTaskRunner.run(new CreateOfficeFilesThumbnailTask(getApplicationContext(), filePath, thumbnail), null);
                return true;
            }
        }
        releaseSpreadsheetThumbnailResources();
        return true;
    }
}
