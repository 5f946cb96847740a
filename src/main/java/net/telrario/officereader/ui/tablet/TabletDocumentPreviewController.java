/*
 * Shows a preview pane for one selected document inside a host container: a header, a file-info
 * card, open/edit/share actions and a preview body. showDocument sets selectedPath and calls
 * loadPreview, which starts an asynchronous TabletPreviewLoader job tagged with loadGeneration.
 * isCurrentLoad lets a result be checked against that number before renderResult draws it as a
 * bitmap, content blocks, plain text or an empty-state message. captureReadingPosition and
 * restoreReadingPosition carry the scroll position across reloads and saved state. A pending
 * content-URI import (refreshPath/refreshSource) holds back loading until it finishes. onResume,
 * onPause and close follow the host lifecycle, and close must run once to undo the registrations
 * made by the constructor.
 */
package net.telrario.officereader.ui.tablet;

import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.SelectedFile;

import android.animation.StateListAnimator;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.telrario.officereader.R;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.tasks.ContentFileImportTask;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.AccessibilityUtils;
import unnamed.CapturingCallback;
import unnamed.DispatchingClickListener;
import unnamed.FileEventListener;
import unnamed.FileExtensions;
import unnamed.GlobalLayoutListener;
import unnamed.HostActivity;
import unnamed.ImportCallback;
import unnamed.MultiTypeCallback;
import unnamed.PreviewRenderRunnable;
import unnamed.ReadingPosition;
import unnamed.ActivityResultContract;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.TabletPreviewEditClickListener;

/** Tablet preview pane showing the selected document with open, edit and share actions. */
public final class TabletDocumentPreviewController implements AutoCloseable {

  public final HostActivity activity;
  public final ViewGroup container;
  public final View rootView;
  public final TextView titleView;
  public final TextView metadataView;
  public final ImageView fileIconView;
  public final ImageView imageView;
  public final TextView textView;
  public final ScrollView textScroll;
  public final ScrollView contentScroll;
  public final LinearLayout contentLayout;
  /**
   * Its scroll offset is restored from saved state, reset on a new selection and written back by
   * saveState.
   */
  public final TabletPreviewScrollView workspaceScroll;
  public final LinearLayout fileInfoLayout;
  public final LinearLayout fileInfoFields;
  public final ViewGroup hwpContainer;
  public final ViewGroup markdownContainer;
  public final View emptyView;
  public final TextView emptyMessageView;
  public final ImageView placeholderIcon;
  public final View loadingView;
  public final TextView hintView;
  public final TextView pageCountView;
  public final TextView editStatusView;
  public final View actionsLayout;
  public final View openButton;
  public final View editButton;
  /**
   * Canceled by cancelLoading and closed for good by close.
   */
  public final TabletPreviewLoader previewLoader;
  /**
   * Posted on the container by onResume and removed before every load and on cancel, so at most
   * one post of it is pending at a time.
   */
  public final PreviewRenderRunnable renderRunnable = new PreviewRenderRunnable(this, (byte) 0);
  /**
   * Registered with FileEventDispatcher in the constructor and removed again in close; leaving it
   * registered would keep this controller reachable from the dispatcher.
   */
  public final FileEventListener fileEventListener = new FileEventListener(this);
  /**
   * Added to the container's ViewTreeObserver in the constructor and removed in close while the
   * observer is still alive.
   */
  public final GlobalLayoutListener layoutListener;
  /**
   * Registered directly on the activity's result registry, not through a lifecycle owner, so close
   * has to unregister it by hand.
   */
  public final ActivityResultLauncher<Object> markdownEditorLauncher;

  public TabletHwpPreviewRenderer hwpRenderer;
  public TabletMarkdownPreviewRenderer markdownRenderer;
  public OpenFileExecutor openExecutor;
  public ContentFileImportTask importTask;
  /**
   * Null means nothing is selected; most methods test this before touching the path.
   */
  public String selectedPath;
  public String selectedSource;
  /**
   * Set by launchEditor just before the editor launches and cleared again if the launch throws.
   */
  public String editPath;
  public String editSource;

  /**
   * True only between onResume and onPause; close also clears it so late callbacks stop.
   */
  public boolean resumed;
  /**
   * Bumped by every loadPreview and cancelLoading, so a callback holding an older number fails
   * isCurrentLoad.
   */
  public long loadGeneration;
  /**
   * Owns the bitmaps of the last result; resetPreviewViews recycles it.
   */
  public TabletPreviewLoader.Result previewResult;
  public boolean loading;
  public boolean previewRendered;
  /**
   * Container width when the current load began; cancelLoading sets it back to zero.
   */
  public int loadWidth;

  /**
   * Pair describing a content URI that must be imported again before previewing; while
   * refreshSource is non-null, loadPreview returns without loading, and cancelImport clears both.
   */
  public String refreshPath;
  public String refreshSource;
  /**
   * Bumped by each import start and by cancelImport, so it stops matching the number given to an
   * earlier ImportCallback.
   */
  public long importGeneration;
  // Kinds: 0 none, 1 plain text, 2 content blocks, 3 markdown.
  public ReadingPosition readingPosition = new ReadingPosition(0,
      0, -1, 0, (byte) 2);
  /**
   * Cached result of the last stacking decision, so updateActionLayout rewrites layout params only
   * when the decision flips.
   */
  public boolean actionsVertical;
  /**
   * Starts true, so the first measurement that finds the labels too wide removes both icons.
   */
  public boolean iconsVisible = true;
  /**
   * Set once by close; after that showDocument returns false and onResume does nothing.
   */
  public boolean closed;
  /**
   * Path whose preview the reading-position code may trust; capture and restore both return early
   * unless it equals selectedPath, and resetPreviewViews sets it to null.
   */
  public String markdownRenderedPath;
  /**
   * While true, captureReadingPosition returns early, so the first scroll of a fresh view cannot
   * overwrite the position that is still waiting to be restored.
   */
  public boolean markdownRestorePending;

  /**
   * Inflates the pane into the container, wires the buttons, restores saved state, then registers
   * the editor launcher, layout listener and file-event listener that close later removes.
   */
  public TabletDocumentPreviewController(HostActivity activity,
                                         ViewGroup container, Bundle savedInstanceState) {
    this.activity = activity;
    this.container = container;
    previewLoader = new TabletPreviewLoader(activity);
    rootView = LayoutInflater.from(activity)
        .inflate(R.layout.tablet_document_preview, container, false);
    // Inflated with attachToRoot false and added here explicitly, so close can remove exactly this
    // view with removeView.
    container.addView(rootView);

    titleView = rootView.findViewById(
        R.id.tablet_preview_title);
    metadataView = rootView.findViewById(
        R.id.tablet_preview_metadata);
    fileIconView = rootView.findViewById(
        R.id.tablet_preview_file_icon);
    imageView = rootView.findViewById(
        R.id.tablet_preview_image);
    textView = rootView.findViewById(
        R.id.tablet_preview_text);
    textScroll = rootView.findViewById(
        R.id.tablet_preview_text_scroll);
    contentScroll = rootView.findViewById(
        R.id.tablet_preview_content_scroll);
    contentLayout = rootView.findViewById(
        R.id.tablet_preview_content);
    workspaceScroll =
        rootView.findViewById(
            R.id.tablet_preview_workspace_scroll);
    fileInfoLayout =
        rootView.findViewById(
            R.id.tablet_preview_file_info);
    fileInfoFields =
        rootView.findViewById(
            R.id.tablet_preview_file_info_fields);
    rootView.findViewById(R.id.tablet_preview_file_info_card)
        .setClipToOutline(true);
    AccessibilityUtils.setHeading(rootView.findViewById(R.id.tablet_preview_file_info_title), true);
    // Builds one row per field in this order; each value TextView gets the id passed in, which is
    // how setInfoValue finds it later.
    addInfoRow(R.string.tablet_preview_file_type,
        R.id.tablet_preview_info_type);
    addInfoRow(R.string.lbl_size,
        R.id.tablet_preview_info_size);
    addInfoRow(R.string.lbl_modified,
        R.id.tablet_preview_info_modified);
    addInfoRow(R.string.lbl_path,
        R.id.tablet_preview_info_location);
    addInfoRow(R.string.tablet_preview_save_options,
        R.id.tablet_preview_info_save);
    addInfoRow(R.string.lbl_file_name,
        R.id.tablet_preview_info_name);
    hwpContainer = rootView.findViewById(
        R.id.tablet_preview_hwp);
    markdownContainer = rootView.findViewById(
        R.id.tablet_preview_markdown);
    emptyView = rootView.findViewById(
        R.id.tablet_preview_empty);
    emptyMessageView = rootView.findViewById(
        R.id.tablet_preview_empty_message);
    placeholderIcon = rootView.findViewById(
        R.id.tablet_preview_placeholder);
    loadingView = rootView.findViewById(
        R.id.tablet_preview_loading);
    hintView = rootView.findViewById(
        R.id.tablet_preview_hint);
    pageCountView = rootView.findViewById(
        R.id.tablet_preview_page_count);
    editStatusView = rootView.findViewById(
        R.id.tablet_preview_edit_status);
    // Polite live regions let screen readers announce status, page-count and empty-message changes
    // without taking focus.
    editStatusView.setAccessibilityLiveRegion(
        View.ACCESSIBILITY_LIVE_REGION_POLITE);
    actionsLayout = rootView.findViewById(
        R.id.tablet_preview_actions);

    openButton = rootView.findViewById(
        R.id.tablet_preview_open);
    openButton.setContentDescription(
        activity.getString(R.string.lbl_open));
    // Both buttons use the same listener class; the byte argument picks the action, 0 here and 1
    // for the edit button.
    openButton.setOnClickListener(new TabletPreviewEditClickListener(this, (byte) 0));

    editButton = rootView.findViewById(
        R.id.tablet_preview_edit);
    ((MaterialButton) editButton)
        .setRippleColor(((MaterialButton) openButton)
            .getRippleColor());
    // The edit button gets the open button's ripple and a clone of its state animator, so it
    // presses the same way without sharing one animator instance between two views.
    StateListAnimator rest = openButton.getStateListAnimator();
    editButton.setStateListAnimator(rest == null ? null
        : rest.clone());
    editButton.setContentDescription(
        activity.getString(R.string.md_edit_action));
    editButton.setOnClickListener(new TabletPreviewEditClickListener(this, (byte) 1));
    rootView.findViewById(R.id.tablet_preview_share)
        .setOnClickListener(v -> {
          // Share does nothing while nothing is selected; the result callback passed to
          // FileSelectionActions.share ignores its result.
          if (selectedPath != null) {
            FileSelectionActions.share(activity, java.util.Collections.singletonList(
                SelectedFile.from(new java.io.File(selectedPath))), result -> { });
          }
        });
    View shareButton = rootView.findViewById(R.id.tablet_preview_share);
    // Reuses the content description as the tooltip, so both always show the same text.
    shareButton.setTooltipText(shareButton.getContentDescription());
    emptyMessageView.setAccessibilityLiveRegion(
        View.ACCESSIBILITY_LIVE_REGION_POLITE);
    pageCountView.setAccessibilityLiveRegion(
        View.ACCESSIBILITY_LIVE_REGION_POLITE);

    if (savedInstanceState != null) {
      selectedPath = savedInstanceState.getString(
          KEY_PATH);
      selectedSource = savedInstanceState.getString(
          KEY_SOURCE);
      editPath = savedInstanceState.getString(
          KEY_EDIT_PATH);
      editSource = savedInstanceState.getString(
          KEY_EDIT_SOURCE);
      refreshPath = savedInstanceState.getString(
          KEY_REFRESH_PATH);
      refreshSource = savedInstanceState.getString(
          KEY_REFRESH_SOURCE);
      // A saved refresh pair survives only when both strings are non-empty and it refers to the
      // restored selection, so a stale import is not replayed for another file.
      if (TextUtils.isEmpty(refreshPath)
          || TextUtils.isEmpty(refreshSource)
          || !TextUtils.equals(refreshPath, selectedPath)) {
        refreshPath = null;
        refreshSource = null;
      }
      // Kinds outside 1..3, including the default 0, give a blank position. For example, kind 2, y
      // 480, anchor 3 and delta 12 restore a content-block position anchored on child 3.
      int kind = savedInstanceState.getInt(
          KEY_READING_KIND,
          0);
      readingPosition = kind >= 1
          && kind <= 3
          ? new ReadingPosition(kind,
          savedInstanceState.getInt(KEY_READING_Y, 0),
          savedInstanceState.getInt(KEY_READING_ANCHOR, -1),
          savedInstanceState.getInt(KEY_READING_DELTA, 0), (byte) 2)
          : new ReadingPosition(0,
          0, -1, 0, (byte) 2);
      workspaceScroll.restoreWorkspaceScroll(
          savedInstanceState.getInt(
              KEY_WORKSPACE_SCROLL, 0));
    }
    // Run after the restore so the header, file info and edit button reflect the restored
    // selection.
    updateHeader();

    // Result callbacks for this key come back through the MultiTypeCallback built with this
    // controller.
    markdownEditorLauncher = activity.getActivityResultRegistry().register(
        "tablet_preview_markdown_editor",
        new ActivityResultContract((byte) 4),
        new MultiTypeCallback((byte) 0, this));

    // The listener is bound to this container, and close removes it from the same container's
    // observer.
    layoutListener = new GlobalLayoutListener(this, container);
    container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    FileEventDispatcher.getInstance().addListener(fileEventListener);
  }

  /**
   * Takes the text after the last dot of the final path segment, and keeps it only if it is 1 to
   * 10 ASCII letters or digits, upper-cased with Locale.ROOT. For example, "/a/b.c/report.docx"
   * gives "DOCX", "notes" gives "", "archive." gives "" because the part after the dot is empty,
   * and "x.tar-gz" gives "" because of the hyphen.
   */
  public static String fileExtension(String path) {
    String name = new File(path).getName();
    int index = name.lastIndexOf('.');
    String extension = index >= 0 ? name.substring(index + 1) : "";
    return extension.matches("[a-zA-Z0-9]{1,10}")
        ? extension.toUpperCase(Locale.ROOT) : "";
  }

  /**
   * Appends one label/value row to the file-info card. The label is a fixed 100dp wide and the
   * value takes the remaining width through weight 1. At density 2 that means 200px for the label,
   * 20px of vertical padding and a 24px start margin on the value.
   */
  public final void addInfoRow(int labelId, int valueId) {
    Resources resources = activity.getResources();
    float density = resources.getDisplayMetrics().density;

    LinearLayout row = new LinearLayout(activity);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setBaselineAligned(false);
    row.setGravity(Gravity.TOP);
    int rowPadding = Math.round(density * 10);
    row.setPadding(0, rowPadding, 0, rowPadding);

    TextView label = new TextView(activity);
    label.setText(labelId);
    label.setTextSize(12);
    label.setTextColor(activity.getColor(R.color.textColorSecondary));
    // Links the label to the value for accessibility, which is why valueId is set on the value
    // view below.
    label.setLabelFor(valueId);
    row.addView(label, new LinearLayout.LayoutParams(
        Math.round(density * 100), LinearLayout.LayoutParams.WRAP_CONTENT));

    TextView value = new TextView(activity);
    value.setId(valueId);
    value.setTextSize(14);
    value.setTextColor(activity.getColor(R.color.textColorPrimary));
    // FIRST_STRONG lets paths and names written in right-to-left scripts lay out in their own
    // direction.
    value.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    valueParams.setMarginStart(Math.round(density * 12));
    row.addView(value, valueParams);

    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    fileInfoFields.addView(row, rowParams);
  }

  /**
   * Hides the whole row, the value's parent built by addInfoRow, when the value is null or empty,
   * so only known fields take space; null is shown as "" before hiding.
   */
  public final void setInfoValue(int id, String value) {
    TextView view = rootView.findViewById(id);
    view.setText(value == null ? "" : value);
    View row = (View) view.getParent();
    row.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
  }

  /**
   * True only when resumed, not closed, something is selected, the container is on screen and the
   * activity is neither finishing nor destroyed.
   */
  public final boolean isPreviewActive() {
    return resumed && !closed && selectedPath != null
        && container.isShown() && !activity.isFinishing() && !activity.isDestroyed();
  }

  /**
   * Clearing selectedPath first makes the captureReadingPosition inside cancelLoading return
   * early, so the blank position set here is kept.
   */
  public void clear() {
    selectedPath = null;
    selectedSource = null;
    readingPosition = new ReadingPosition(
        0, 0, -1, 0, (byte) 2);
    workspaceScroll.resetWorkspaceScroll();
    cancelImport();
    cancelLoading();
    updateHeader();
    // Passing null tells TabletPreviewSelection that no file is selected.
    TabletPreviewSelection.refresh(activity.getWindow().getDecorView(), null);
  }

  /**
   * Idempotent through closed. Work stops first (import, launcher, loading, loader, open
   * executor), then the listeners are detached and the pane is removed from the container.
   */
  @Override
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    resumed = false;
    cancelImport();
    markdownEditorLauncher.unregister();
    cancelLoading();
    previewLoader.close();
    if (openExecutor != null) {
      openExecutor.cancel();
    }
    openExecutor = null;

    ViewTreeObserver observer = container.getViewTreeObserver();
    // Removing a listener from an observer that is no longer alive throws IllegalStateException,
    // hence the check.
    if (observer.isAlive()) {
      observer.removeOnGlobalLayoutListener(layoutListener);
    }
    FileEventDispatcher.getInstance()
        .removeListener(fileEventListener);
    container.removeView(rootView);
  }

  /**
   * Bumps importGeneration so it no longer equals the number handed to the running task's
   * callback, cancels that task and drops the pending refresh pair; the pair must go so
   * loadPreview is no longer blocked.
   */
  public final void cancelImport() {
    importGeneration++;
    if (importTask != null) {
      importTask.cancel();
    }
    importTask = null;
    refreshPath = null;
    refreshSource = null;
  }

  /**
   * Records where the reader is. Markdown asks its renderer, with the fraction clamped to 0..1000.
   * Plain text stores the character offset of the top visible line plus a pixel delta. Content
   * stores the index of the last child starting at or above the scroll offset plus a delta.
   * Nothing is recorded unless markdownRenderedPath is non-null and equals selectedPath and no
   * restore is pending.
   */
  public final void captureReadingPosition() {
    if (!TextUtils.equals(markdownRenderedPath, selectedPath)
        || markdownRenderedPath == null
        || markdownRestorePending) {
      return;
    }
    if (markdownRenderer != null) {
      if (!markdownRenderer.isReady()) {
        return;
      }
      readingPosition = new ReadingPosition(3,
          markdownRenderer.getScrollY(),
          markdownRenderer.getReadingLine(),
          Math.max(0, Math.min(1000,
              markdownRenderer.getReadingFraction())), (byte) 2);
    } else if (textScroll.getVisibility() == View.VISIBLE) {
      Layout layout = textView.getLayout();
      int scrollY = textScroll.getScrollY();
      if (layout != null && layout.getLineCount() != 0) {
        int contentTop = textView.getTop()
            + textView.getTotalPaddingTop();
        int localY = scrollY - contentTop;
        int line = layout.getLineForVertical(Math.max(0, localY));
        readingPosition = new ReadingPosition(
            1, scrollY,
            layout.getLineStart(line),
            localY - layout.getLineTop(line), (byte) 2);
      } else {
        readingPosition = new ReadingPosition(
            1, scrollY, -1, 0, (byte) 2);
      }
    } else if (contentScroll.getVisibility() == View.VISIBLE) {
      int scrollY = contentScroll.getScrollY();
      int index = 0;
      int safeIndex = 0;
      // Finds the last child whose top is at or above scrollY. For example, with child tops 0, 300
      // and 700 and scrollY 450, safeIndex ends at 1 and the delta is 150.
      while (index < contentLayout.getChildCount()
          && contentLayout.getChildAt(index).getTop() <= scrollY) {
        safeIndex = index;
        index++;
      }
      // With no children getChildAt returns null, so only the raw scroll offset is kept and the
      // anchor is -1.
      View child = contentLayout.getChildAt(safeIndex);
      readingPosition = child == null
          ? new ReadingPosition(2,
          scrollY, -1, 0, (byte) 2)
          : new ReadingPosition(2,
          scrollY, safeIndex, scrollY - child.getTop(), (byte) 2);
    }
  }

  /**
   * A result is current only if nothing has cancelled or restarted loading since it began, the
   * path is still selected, the same result object is held by reference, and the pane is visible.
   */
  public final boolean isCurrentLoad(long generation, String path,
                                     TabletPreviewLoader.Result result) {
    return !closed && resumed
        && generation == loadGeneration && path.equals(selectedPath)
        && previewResult == result && container.isShown();
  }

  public String getSelectedPath() {
    return selectedPath;
  }

  /**
   * fileExtension upper-cases its result, so "a.hwp" and "a.HWP" both match.
   */
  public final boolean isHwpFile() {
    return selectedPath != null
        && "HWP".equals(
        fileExtension(selectedPath));
  }

  public final boolean isMarkdownFile() {
    return selectedPath != null
        && FileExtensions.hasExtensionIn(
        new File(selectedPath).getName(),
        FileExtensions.markdownFormats);
  }

  /**
   * The edit target is recorded before launching. If no activity can handle the intent, or
   * launching is refused, both fields are cleared again and errorRes is shown as a toast.
   */
  public final void launchEditor(int errorRes, Intent intent,
                                 String path) {
    editPath = path;
    editSource = selectedSource;
    updateEditButton();
    try {
      markdownEditorLauncher.launch(intent, null);
    } catch (ActivityNotFoundException | SecurityException e) {
      editPath = null;
      editSource = null;
      updateEditButton();
      Toast.makeText(activity, errorRes, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Loads nothing until resumed, open, visible, laid out with a non-zero width and free of a
   * pending import. The position is captured before resetPreviewViews destroys the views it reads.
   */
  public final void loadPreview() {
    if (!resumed || closed || selectedPath == null
        || refreshSource != null
        || !container.isShown()
        || container.getWidth() < 1) {
      return;
    }
    captureReadingPosition();
    updateEditButton();
    // Drops any pending render post so it cannot run against the load started here.
    container.removeCallbacks(renderRunnable);
    String path = selectedPath;
    long generation = ++loadGeneration;
    loading = true;
    loadWidth = container.getWidth();
    resetPreviewViews();
    emptyView.setVisibility(View.GONE);
    hintView.setVisibility(View.GONE);
    pageCountView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    // Never asks the loader for less than 320px; a 280px container still requests 320.
    int targetWidth = Math.max(320, loadWidth);
    // The generation and path travel with the callback so its result can be checked with
    // isCurrentLoad.
    previewLoader.load(path, 0, targetWidth,
        new CapturingCallback(this, generation, path));
  }

  public final void importContentUri() {
    if (closed || selectedPath == null
        || importTask != null || refreshSource == null
        || !TextUtils.equals(selectedPath, refreshPath)) {
      return;
    }
    Uri importUri = Uri.parse(refreshSource);
    if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(
        importUri.getScheme())) {
      cancelImport();
      return;
    }

    String openedPath = selectedPath;
    String sourceLocation = selectedSource;
    // The MIME type sent to the import task is "application/pdf" when the selected file maps to
    // the PDF format and "application/x-hwp" otherwise.
    boolean pdf = TabletPreviewEditAvailability.formatFor(openedPath)
        == TabletPreviewEditAvailability.Format.PDF;
    long generation = ++importGeneration;
    // Stops any preview load first so no old preview shows while the spinner for the import is up.
    cancelLoading();
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    updateEditButton();

    ImportCallback importCallback =
        new ImportCallback(this, generation, openedPath,
            sourceLocation, importUri);
    // cancelOnDestroy ties the task to the activity, and the task is kept in importTask so
    // cancelImport can stop it.
    importTask = ContentFileImportTask.start(
        activity, importUri, pdf ? "application/pdf"
            : "application/x-hwp",
        importCallback).cancelOnDestroy(activity);
  }

  /** Releases the renderers, bitmaps and preview views of the current result. */
  public final void resetPreviewViews() {
    markdownRenderedPath = null;
    markdownRestorePending = false;
    if (markdownRenderer != null) markdownRenderer.close();
    markdownRenderer = null;
    markdownContainer.setVisibility(View.GONE);
    if (hwpRenderer != null) hwpRenderer.close();
    hwpRenderer = null;
    hwpContainer.setVisibility(View.GONE);
    // Image and content views drop their bitmaps before the result is recycled below, so no view
    // is left holding a recycled bitmap.
    imageView.setImageDrawable(null);
    imageView.setVisibility(View.GONE);
    textView.setText("");
    textScroll.setVisibility(View.GONE);
    contentLayout.removeAllViews();
    contentScroll.setVisibility(View.GONE);
    pageCountView.setVisibility(View.GONE);
    if (previewResult != null) previewResult.recycle();
    previewResult = null;
  }

  /**
   * Picks exactly one body. A bitmap is shown unless highQuality is set and text also exists; then
   * come content blocks, then plain text, and otherwise the empty state with a reason. highQuality
   * uses CENTER_INSIDE, which does not enlarge small images; otherwise FIT_CENTER scales the
   * bitmap to the view.
   */
  public final void renderResult(TabletPreviewLoader.Result result,
                                 boolean highQuality) {
    loadingView.setVisibility(View.GONE);
    updatePageCount(result.pageCount);
    if (result.bitmap != null && (!highQuality || result.text == null)) {
      imageView.setScaleType(highQuality
          ? ImageView.ScaleType.CENTER_INSIDE
          : ImageView.ScaleType.FIT_CENTER);
      imageView.setImageBitmap(result.bitmap);
      imageView.setVisibility(View.VISIBLE);
      if (result.embedded) {
        showHint(R.string.tablet_preview_embedded);
      } else if (result.cover) {
        showHint(R.string.tablet_preview_cover);
      }
    } else if (result.content != null) {
      Map<TabletPreviewContent.Block, Bitmap> imageCache =
          result.contentImages;
      Context context = contentLayout.getContext();
      contentLayout.removeAllViews();
      LinearLayout page = new LinearLayout(context);
      page.setOrientation(LinearLayout.VERTICAL);
      page.setPadding(TabletPreviewViews.dpToPx(context, 22), TabletPreviewViews.dpToPx(context, 20),
          TabletPreviewViews.dpToPx(context, 22), TabletPreviewViews.dpToPx(context, 24));
      GradientDrawable pageBackground = new GradientDrawable();
      pageBackground.setColor(context.getColor(R.color.colorBackground));
      pageBackground.setCornerRadius(TabletPreviewViews.dpToPx(context, 12));
      page.setBackground(pageBackground);
      contentLayout.addView(page, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      String pageLabel;
      // Slides get a slide label, sheets with a non-empty section name get a name-prefixed label,
      // and everything else is labelled as a document.
      if (result.content.kind == TabletPreviewContent.Kind.SLIDE) {
        pageLabel = context.getString(R.string.tablet_preview_slide);
      } else if (result.content.kind == TabletPreviewContent.Kind.SHEET
          && !result.content.sectionName.isEmpty()) {
        pageLabel = context.getString(
            R.string.tablet_preview_sheet_prefix, result.content.sectionName);
      } else {
        pageLabel = context.getString(R.string.tablet_preview_document);
      }
      TextView pageHeader = TabletPreviewViews.createLabel(context, pageLabel, 12, false);
      pageHeader.setTextColor(context.getColor(R.color.textColorSecondary));
      pageHeader.setPadding(0, 0, 0, TabletPreviewViews.dpToPx(context, 14));
      page.addView(pageHeader);
      // Counts every block, including images and empty text that are skipped, so at most 48 blocks
      // are looked at and the 49th breaks the loop.
      int rendered = 0;
      for (TabletPreviewContent.Block block :
          result.content.blocks) {
        if (++rendered > 48) {
          break;
        }
        if (block.hasImage()) {
          // Images missing from the cache or already recycled are skipped without a placeholder.
          Bitmap image = imageCache.get(block);
          if (image != null && !image.isRecycled()) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(TabletPreviewViews.dpToPx(context, 360));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setContentDescription(
                context.getString(R.string.md_edit_image));
            imageView.setImageBitmap(image);
            LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageParams.bottomMargin = TabletPreviewViews.dpToPx(context, 12);
            page.addView(imageView, imageParams);
          }
          continue;
        }
        // Tables are capped at 20 rows and 8 columns. The post-increment means rows 0 through 19
        // pass the check, and tableRows is 1 while the first row is built, which gives it the
        // header background and a true final argument to createLabel.
        if (block.rows != null && !block.rows.isEmpty()) {
          Context tableContext = page.getContext();
          HorizontalScrollView tableScroll = new HorizontalScrollView(tableContext);
          tableScroll.setFillViewport(true);
          tableScroll.setHorizontalScrollBarEnabled(true);
          TableLayout table = new TableLayout(tableContext);
          table.setStretchAllColumns(true);

          int tableRows = 0;
          for (List<String> values : block.rows) {
            if (tableRows++ >= 20) {
              break;
            }
            TableRow row = new TableRow(tableContext);
            if (tableRows == 1) {
              row.setBackgroundColor(
                  tableContext.getColor(R.color.colorDocumentBackground));
            }
            int columns = 0;
            for (String value : values) {
              if (++columns > 8) {
                break;
              }
              TextView cell = TabletPreviewViews.createLabel(tableContext,
                  value == null ? "" : value,
                  13, tableRows == 1);
              cell.setMinWidth(TabletPreviewViews.dpToPx(tableContext, 90));
              cell.setMaxWidth(TabletPreviewViews.dpToPx(tableContext, 180));
              cell.setPadding(TabletPreviewViews.dpToPx(tableContext, 10),
                  TabletPreviewViews.dpToPx(tableContext, 9),
                  TabletPreviewViews.dpToPx(tableContext, 10),
                  TabletPreviewViews.dpToPx(tableContext, 9));
              cell.setTextIsSelectable(true);
              row.addView(cell, new TableRow.LayoutParams(
                  TableRow.LayoutParams.WRAP_CONTENT,
                  TableRow.LayoutParams.WRAP_CONTENT));
            }
            table.addView(row);
            // A 1dp divider follows every row, including the last.
            View divider = new View(tableContext);
            divider.setBackgroundColor(
                tableContext.getColor(R.color.colorDivider));
            table.addView(divider, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TabletPreviewViews.dpToPx(tableContext, 1)));
          }
          // The horizontal scroll lets wide tables pan sideways; fillViewport stretches narrow
          // tables to the page width.
          tableScroll.addView(table, new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT));
          LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          scrollParams.bottomMargin = TabletPreviewViews.dpToPx(tableContext, 12);
          page.addView(tableScroll, scrollParams);
          continue;
        }
        if (block.text == null || block.text.isEmpty()) {
          continue;
        }
        TextView paragraph = TabletPreviewViews.createLabel(context, block.text,
            block.heading ? 20 : 15, block.heading);
        // Headings get extra top space except when they are the very first block counted; because
        // rendered counts skipped blocks too, a heading after a skipped block still gets it.
        int topPadding = block.heading && rendered > 1
            ? TabletPreviewViews.dpToPx(context, 10) : 0;
        paragraph.setPadding(0, topPadding, 0,
            TabletPreviewViews.dpToPx(context, block.heading ? 12 : 10));
        paragraph.setLineSpacing(TabletPreviewViews.dpToPx(context, 3), 1.15f);
        paragraph.setTextIsSelectable(true);
        page.addView(paragraph);
      }
      contentScroll.setVisibility(View.VISIBLE);
      // The notice says whether the loader cut the content short.
      showHint(result.truncated
          ? R.string.tablet_preview_content_truncated
          : R.string.tablet_preview_content_notice);
    } else if (result.text != null) {
      textView.setTypeface(Typeface.create("sans-serif",
          Typeface.NORMAL));
      textView.setText(result.text);
      textScroll.setVisibility(View.VISIBLE);
      if (result.embedded) {
        showHint(result.truncated
            ? R.string.tablet_preview_content_truncated
            : R.string.tablet_preview_embedded);
      } else {
        showHint(result.truncated
            ? R.string.tablet_preview_truncated
            : R.string.tablet_preview_source);
      }
    } else {
      // A locked file always shows the lock icon and locked message. Otherwise UNREADABLE,
      // PERMISSION and EMPTY each pick their own message, and any other reason falls back to the
      // no-saved-preview text.
      emptyView.setVisibility(View.VISIBLE);
      placeholderIcon.setImageResource(result.locked
          ? R.drawable.ic_lock_24dp : R.drawable.ic_doc_file_24dp);
      int reason = result.locked ? R.string.tablet_preview_locked
          : R.string.tablet_preview_no_saved;
      if (!result.locked
          && result.failureReason
          == TabletPreviewLoader.FailureReason.UNREADABLE) {
        reason = R.string.tablet_preview_cannot_read;
      } else if (!result.locked
          && result.failureReason
          == TabletPreviewLoader.FailureReason.PERMISSION) {
        reason = R.string.tablet_preview_permission;
      } else if (!result.locked
          && result.failureReason
          == TabletPreviewLoader.FailureReason.EMPTY) {
        reason = R.string.tablet_preview_empty_content;
      }
      emptyMessageView.setText(reason);
    }
  }

  /**
   * With info null and a selection, marks the card pending and fills name and type from the path
   * alone; size, date and location stay hidden until real info arrives. A negative size or a
   * non-positive modified time hides that row, while a size of 0 is still shown.
   */
  public final void updateFileInfo(
      TabletPreviewFileInfo info) {
    boolean pending = info == null && selectedPath != null;
    workspaceScroll.setFileInfoPending(pending);
    setInfoValue(R.id.tablet_preview_info_name,
        selectedPath == null ? null
            : info == null ? new File(selectedPath).getName()
            : info.fileName);
    setInfoValue(R.id.tablet_preview_info_type,
        selectedPath == null ? null
            : info == null ? fileExtension(selectedPath)
            : info.extension);
    setInfoValue(R.id.tablet_preview_info_size,
        info == null || info.sizeBytes < 0 ? null
            : Formatter.formatShortFileSize(activity, info.sizeBytes));
    String modified = null;
    if (info != null && info.modifiedMillis > 0) {
      Date date = new Date(info.modifiedMillis);
      modified = DateFormat.getDateFormat(activity).format(date)
          + " " + DateFormat.getTimeFormat(activity).format(date);
    }
    setInfoValue(R.id.tablet_preview_info_modified, modified);
    setInfoValue(R.id.tablet_preview_info_location,
        info == null ? null : info.getLocationLabel(activity));
    String saveOptions = null;
    // Save options appear only for formats the edit button treats as editable, the same test
    // updateEditButton uses.
    if (info != null && (isMarkdownFile() || isHwpFile()
        || TabletPreviewEditAvailability.formatFor(selectedPath)
        != TabletPreviewEditAvailability.Format.NONE)) {
      switch (info.saveMode) {
        case CHECK_IN_EDITOR:
          saveOptions = activity.getString(
              R.string.tablet_preview_check_save_in_editor);
          break;
        case ORIGINAL_OR_COPY:
          saveOptions = activity.getString(R.string.md_edit_save)
              + " · " + activity.getString(R.string.md_edit_save_copy);
          break;
        case COPY_ONLY:
          saveOptions = activity.getString(R.string.md_edit_save_copy);
          break;
        default:
          break;
      }
    }
    setInfoValue(R.id.tablet_preview_info_save, saveOptions);
  }

  /**
   * cancelLoading captures the reading position and tears down the preview views, so a paused pane
   * holds no bitmaps.
   */
  public void onPause() {
    resumed = false;
    cancelLoading();
  }

  /**
   * The pending import starts first; while it runs, refreshSource stays set, so loadPreview
   * returns without loading until the import clears it.
   */
  public void onResume() {
    if (closed) {
      return;
    }
    resumed = true;
    openButton.setEnabled(true);
    updateEditButton();
    if (refreshSource != null) {
      importContentUri();
    }
    if (selectedPath != null) {
      // Removing before posting keeps a single pending render post even after repeated resumes.
      container.removeCallbacks(renderRunnable);
      container.post(renderRunnable);
    }
  }

  /**
   * Resets the header, actions and file info from selectedPath alone; with no selection it shows
   * the empty placeholder message.
   */
  public final void updateHeader() {
    boolean hasSelection = selectedPath != null;
    titleView.setText(hasSelection
        ? new File(selectedPath).getName()
        : activity.getString(R.string.tablet_preview_title));
    // The tooltip repeats the title so a name cut off by the layout can still be read in full.
    titleView.setTooltipText(titleView.getText());
    fileIconView.setImageDrawable(DrawableUtils.getDrawable(activity,
        hasSelection ? new File(selectedPath).getName() : ""));
    metadataView.setText(hasSelection ? fileExtension(selectedPath) : "");
    metadataView.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
    pageCountView.setVisibility(View.GONE);
    actionsLayout.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
    fileInfoLayout.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
    // Null info puts the card into its pending state until file details are supplied.
    updateFileInfo(null);
    openButton.setEnabled(true);
    updateEditButton();
    if (!hasSelection) {
      emptyView.setVisibility(View.VISIBLE);
      emptyMessageView.setText(R.string.tablet_preview_empty);
      placeholderIcon.setImageResource(R.drawable.ic_doc_file_24dp);
      hintView.setVisibility(View.GONE);
    }
  }

  /**
   * Applies the saved position once the matching view is ready, and clears markdownRestorePending
   * only after a branch has scrolled. When no branch applies, the flag stays set so a later call
   * can try again.
   */
  public final void restoreReadingPosition() {
    if (!markdownRestorePending
        || !resumed
        || closed
        || !TextUtils.equals(markdownRenderedPath, selectedPath)) {
      return;
    }
    if (markdownRenderer != null) {
      if (!markdownRenderer.isReady()) {
        return;
      }
      if (readingPosition.kind == 3
          && readingPosition.anchor >= 0) {
        markdownRenderer.restoreReadingPosition(
            readingPosition.anchor, readingPosition.delta);
      } else {
        markdownRenderer.restoreScrollY(readingPosition.y);
      }
    } else if (textScroll.getVisibility() == View.VISIBLE
        && textView.getLayout() != null) {
      int targetY = readingPosition.y;
      Layout layout = textView.getLayout();
      if (readingPosition.kind == 1
          && readingPosition.anchor >= 0
          && layout != null && layout.getLineCount() > 0) {
        // The anchor is clamped to the current text length, since the text may be shorter than
        // when the position was captured.
        int offset = Math.min(readingPosition.anchor,
            textView.length());
        int line = layout.getLineForOffset(offset);
        int contentTop = textView.getTop()
            + textView.getTotalPaddingTop();
        targetY = contentTop + layout.getLineTop(line)
            + readingPosition.delta;
      }
      textScroll.scrollTo(0, Math.max(0, targetY));
    } else if (contentScroll.getVisibility() == View.VISIBLE
        && contentLayout.getHeight() > 0) {
      View anchor = null;
      int targetY = readingPosition.y;
      if (readingPosition.kind == 2
          && readingPosition.anchor >= 0) {
        // Clamps the saved child index to the last child; an out-of-range index of -1 yields null,
        // and the raw y is used instead.
        anchor = contentLayout.getChildAt(Math.min(
            readingPosition.anchor,
            contentLayout.getChildCount() - 1));
      }
      if (anchor != null) {
        targetY = anchor.getTop() + readingPosition.delta;
      }
      contentScroll.scrollTo(0, Math.max(0, targetY));
    } else {
      return;
    }
    markdownRestorePending = false;
  }

  public final void showHint(int textRes) {
    hintView.setText(textRes);
    hintView.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the count for zero or negative values; otherwise uses the plural resource with the count
   * as both quantity and argument.
   */
  public final void updatePageCount(int pageCount) {
    pageCountView.setVisibility(pageCount > 0 ? View.VISIBLE : View.GONE);
    if (pageCount > 0) {
      pageCountView.setText(activity.getResources().getQuantityString(
          R.plurals.tablet_preview_total_pages, pageCount, pageCount));
    }
  }

  /**
   * Captures first so the saved position reflects the current scroll. The constructor reads the
   * same keys back.
   */
  public void saveState(Bundle outState) {
    captureReadingPosition();
    outState.putString(KEY_PATH, selectedPath);
    outState.putString(KEY_SOURCE, selectedSource);
    outState.putString(KEY_EDIT_PATH, editPath);
    outState.putString(KEY_EDIT_SOURCE, editSource);
    outState.putString(KEY_REFRESH_PATH, refreshPath);
    outState.putString(KEY_REFRESH_SOURCE, refreshSource);
    outState.putInt(KEY_READING_KIND, readingPosition.kind);
    outState.putInt(KEY_READING_Y, readingPosition.y);
    outState.putInt(KEY_READING_ANCHOR, readingPosition.anchor);
    outState.putInt(KEY_READING_DELTA, readingPosition.delta);
    outState.putInt(KEY_WORKSPACE_SCROLL,
        workspaceScroll.getWorkspaceScrollForState());
  }

  /** Shows the given document; returns false when closed or the path is empty. */
  public boolean showDocument(String path, String sourceLocation) {
    if (closed || TextUtils.isEmpty(path)) {
      return false;
    }
    // Showing the same path and source again keeps the reader's place and still reloads; a
    // different document starts at the top with any pending import dropped.
    if (TextUtils.equals(selectedPath, path)
        && TextUtils.equals(selectedSource, sourceLocation)) {
      captureReadingPosition();
    } else {
      readingPosition = new ReadingPosition(
          0,
          0, -1, 0, (byte) 2);
      markdownRenderedPath = null;
      cancelImport();
      workspaceScroll.resetWorkspaceScroll();
    }
    selectedPath = path;
    selectedSource = sourceLocation;
    updateHeader();
    // Tells TabletPreviewSelection which path is now shown.
    TabletPreviewSelection.refresh(activity.getWindow().getDecorView(), selectedPath);
    loadPreview();
    return true;
  }

  /**
   * Bumping loadGeneration makes isCurrentLoad reject any result still on its way. The position is
   * captured before resetPreviewViews removes the views it is read from.
   */
  public final void cancelLoading() {
    captureReadingPosition();
    loadGeneration++;
    previewLoader.cancel();
    container.removeCallbacks(renderRunnable);
    loading = false;
    loadWidth = 0;
    loadingView.setVisibility(View.GONE);
    resetPreviewViews();
  }

  /** Stacks the action rows and hides the button icons when the labels do not fit. */
  public final void updateActionLayout() {
    // Nothing is measured before the first layout gives the actions row a width.
    if (actionsLayout.getWidth() <= 0) {
      return;
    }

    MaterialButton open = (MaterialButton) openButton;
    MaterialButton edit = (MaterialButton) editButton;
    Resources resources = activity.getResources();
    float density = resources.getDisplayMetrics().density;
    // Example at density 2 with a 600px row, 100px label and 48px padding: gap 16, narrowLimit
    // 112, horizontal minimum 204 and vertical minimum 98. That gives 488 ≥ 212, so no stacking,
    // and 488 ≥ 424, so icons stay. At 500px, 388 ≥ 212 still does not stack, but 388 < 424 drops
    // the icons.
    int gap = Math.round(8 * density);
    int narrowLimit = Math.round(56 * density);
    int availableWidth = actionsLayout.getWidth()
        - actionsLayout.getPaddingLeft() - actionsLayout.getPaddingRight();
    float labelWidth = Math.max(
        open.getPaint().measureText(open.getText().toString()),
        edit.getPaint().measureText(edit.getText().toString()));
    int horizontalPadding = Math.max(
        open.getPaddingLeft() + open.getPaddingRight(),
        edit.getPaddingLeft() + edit.getPaddingRight());
    float horizontalMinimumWidth = Math.max(
        48 * density,
        labelWidth + horizontalPadding + 28 * density);
    float verticalMinimumWidth = Math.max(
        48 * density,
        labelWidth / 2f + horizontalPadding);
    boolean editVisible = edit.getVisibility() == View.VISIBLE;
    // Stacking and icon removal only matter when the edit button is visible; with one button the
    // row never stacks and keeps its icons.
    boolean stack = editVisible
        && availableWidth - narrowLimit
        < verticalMinimumWidth * 2 + gap;
    boolean fitHorizontal = !editVisible
        || availableWidth - (stack ? 0 : narrowLimit)
        >= horizontalMinimumWidth * 2 + gap;
    // Layout params are rewritten only when the decision flips, which avoids requesting layout
    // again on every call.
    if (actionsVertical != stack) {
      actionsVertical = stack;
      LinearLayout row = (LinearLayout) actionsLayout;
      LinearLayout primary =
          rootView.findViewById(R.id.tablet_preview_primary_actions);
      LinearLayout secondary =
          rootView.findViewById(R.id.tablet_preview_secondary_actions);
      row.setOrientation(stack ? LinearLayout.VERTICAL
          : LinearLayout.HORIZONTAL);
      row.setGravity(stack ? Gravity.END
          : Gravity.CENTER_VERTICAL);

      LinearLayout.LayoutParams primaryParams =
          (LinearLayout.LayoutParams) primary.getLayoutParams();
      primaryParams.width = stack
          ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
      primaryParams.weight = stack ? 0 : 1;
      primary.setLayoutParams(primaryParams);

      LinearLayout.LayoutParams secondaryParams =
          (LinearLayout.LayoutParams) secondary.getLayoutParams();
      secondaryParams.setMarginStart(stack ? 0 : gap);
      secondaryParams.topMargin = stack ? gap : 0;
      secondary.setLayoutParams(secondaryParams);
    }
    if (iconsVisible != fitHorizontal) {
      iconsVisible = fitHorizontal;
      open.setIcon(fitHorizontal ? activity.getDrawable(
          R.drawable.ic_open_in_new_24dp) : null);
      edit.setIcon(fitHorizontal ? activity.getDrawable(
          R.drawable.ic_edit_24dp) : null);
    }
  }

  /**
   * The edit button shows for Markdown, HWP or any format TabletPreviewEditAvailability
   * recognises, and is disabled after close. The action layout is recomputed because the button's
   * visibility feeds the stacking rule.
   */
  public final void updateEditButton() {
    boolean markdown = isMarkdownFile();
    TabletPreviewEditAvailability.Format officeFormat =
        TabletPreviewEditAvailability.formatFor(selectedPath);
    boolean editable = markdown || isHwpFile()
        || officeFormat != TabletPreviewEditAvailability.Format.NONE;
    editButton.setVisibility(editable
        ? View.VISIBLE : View.GONE);
    editButton.setEnabled(editable && !closed);
    editStatusView.setText("");
    editStatusView.setVisibility(View.GONE);
    updateActionLayout();
  }

  /**
   * Bundle keys shared by saveState and the constructor's restore; changing one loses that value
   * on the next restore.
   */
  private static final String KEY_PATH = "tablet_preview_path";
  private static final String KEY_SOURCE = "tablet_preview_source";
  private static final String KEY_EDIT_PATH =
      "tablet_preview_edit_path";
  private static final String KEY_EDIT_SOURCE =
      "tablet_preview_edit_source";
  private static final String KEY_REFRESH_PATH =
      "tablet_preview_refresh_path";
  private static final String KEY_REFRESH_SOURCE =
      "tablet_preview_refresh_source";
  private static final String KEY_READING_KIND =
      "tablet_preview_reading_kind";
  private static final String KEY_READING_Y =
      "tablet_preview_reading_y";
  private static final String KEY_READING_ANCHOR =
      "tablet_preview_reading_anchor";
  private static final String KEY_READING_DELTA =
      "tablet_preview_reading_delta";
  private static final String KEY_WORKSPACE_SCROLL =
      "tablet_preview_workspace_scroll";
}
