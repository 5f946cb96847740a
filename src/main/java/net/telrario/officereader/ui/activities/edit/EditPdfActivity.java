/*
 * Hosts the PDF markup editor: it builds its whole view tree in code and leaves loading, page
 * rendering, marks, undo and saving to a PdfEditorSession view model. onCreate restores the UI
 * state from the saved bundle, builds the layout, subscribes to the session's change stream and
 * then opens the document. Every change notification runs onSessionStateChanged, which pushes the
 * page and marks into the canvas, refreshes the controls, publishes the result intent, reports
 * finished saves and shows failures. Saving either rewrites the original through the session or
 * writes a copy to a location picked with the system create-document picker. The flags pickerOpen,
 * exitAfterSave and errorDialogShown, together with activeDialog, block overlapping saves, menus
 * and dialogs.
 */
package net.telrario.officereader.ui.activities.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCanvasView;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import unnamed.ActivityResultContractHolder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.DialogHolder;
import unnamed.AppLogger;
import unnamed.DialogActionListener;
import unnamed.ToolbarActionListener;
import unnamed.DialogDismissListener;
import unnamed.DialogShowListener;
import unnamed.TextChangeListener;
import unnamed.DialogCloseListener;
import androidx.lifecycle.ViewModelStore;
import unnamed.ColorClickListener;
import unnamed.PickerCallback;
import unnamed.SizeSelectListener;
import unnamed.TitleCloseListener;
import unnamed.CanvasListener;
import androidx.lifecycle.viewmodel.CreationExtras;
import unnamed.DialogCancelListener;
import androidx.lifecycle.ViewModelProvider;
import unnamed.KClassHandle;
import unnamed.ReflectionHelper;
import unnamed.ResponsiveLayout;
import unnamed.BackPressedCallback;
import unnamed.ViewModelUtils;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.LayoutChangeListener2;

public final class EditPdfActivity extends BaseEditorActivity {

 /**
  * Optional document password, read once in onCreate and handed to session.open.
  */
 public static final String EXTRA_PASSWORD = "pdf.editor.password";

 /**
  * Page index handed to session.open; 0 when the extra is absent.
  */
 public static final String EXTRA_INITIAL_PAGE = "pdf.editor.initialPage";

 /**
  * newIntent stores this only for content URIs with an authority, and onCreate checks the scheme
  * again before using it.
  */
 public static final String EXTRA_SOURCE_URI = "pdf.editor.sourceUri";

 /**
  * Result extra written by onSessionStateChanged; it tells the caller whether the original file
  * itself was saved.
  */
 public static final String EXTRA_ORIGINAL_SAVED = "pdf.editor.originalSaved";

 /**
  * Result extra carrying the saved copy's URI as a string, present only once the session reports a
  * saved copy.
  */
 public static final String EXTRA_SAVED_COPY_URI = "pdf.editor.savedCopyUri";

 /**
  * Indexed by selectedTool 0..3 and ordered like the tool ids given in buildLayout: 0 text, 1
  * highlight, 2 pen, 3 signature. Every entry is also added as an invisible status line, so the
  * status area is sized for the tallest hint.
  */
 public static final int[] TOOL_HINT_RES = {
  R.string.pdf_edit_tool_hint_text,
  R.string.pdf_edit_tool_hint_highlight,
  R.string.pdf_edit_tool_hint_pen,
  R.string.pdf_edit_tool_hint_signature
 };

 /**
  * Refilled on every buildLayout. Each button's tag is its tool index, and updateControls compares
  * that tag with selectedTool.
  */
 public final ArrayList<MaterialButton> toolButtons = new ArrayList<>();
 /**
  * Refilled on every buildLayout. Each swatch's tag is its ARGB color, and updateControls compares
  * that tag with selectedColor.
  */
 public final ArrayList<MaterialButton> colorButtons = new ArrayList<>();

 public PdfEditorSession session;
 public LinearLayout rootLayout;
 public LinearLayout headerLayout;
 public LinearLayout filenameGroup;
 public LinearLayout colorRow;
 public TextView filenameView;
 public TextView pageLabel;
 public TextView statusView;
 public View dirtyDot;
 public MaterialButton saveButton;
 public MaterialButton textSizeButton;
 public MaterialButton strokeWidthButton;
 public MaterialButton undoButton;
 public MaterialButton redoButton;
 public MaterialButton previousPageButton;
 public MaterialButton nextPageButton;
 public MaterialButton zoomButton;
 public AppCompatImageButton backButton;
 public AppCompatImageButton filenameMenuButton;
 public ProgressBar loadingProgress;
 public PdfEditorCanvasView canvasView;
 /**
  * Non-null only while the file menu may be showing; dismissFileMenu clears it.
  */
 public PopupWindow popupWindow;
 /**
  * Most recently created dialog. The text and size dialogs refuse to open while it is showing, and
  * back presses dismiss it first.
  */
 public Dialog activeDialog;
 public ActivityResultLauncher<Object> saveLauncher;
 public String sourcePath;
 /**
  * Set first thing in onDestroy so that layout rebuilds, session callbacks and dialog requests
  * arriving during teardown do nothing.
  */
 public boolean destroyed;
 /**
  * Set when an error or save-failure dialog is shown, so repeated failure notifications do not
  * stack dialogs.
  */
 public boolean errorDialogShown;
 /**
  * Re-entrancy guard: buildLayout returns at once if it is called while a rebuild is in progress.
  */
 public boolean rebuilding;

 /**
  * True once a result intent recording a saved original has been set; exposed for tests.
  */
 public boolean originalSaveResultPublished;
 /**
  * -1 means the pan/view mode. 0..3 index TOOL_HINT_RES and toolColors. Restored values outside
  * -1..3 fall back to -1.
  */
 public int selectedTool = -1;
 public int selectedColor = 0xFFB53C15;
 /**
  * Highest session save serial already reported. It is kept across recreation so a save that
  * finished earlier is not announced a second time.
  */
 public int lastSaveSerial;
 /**
  * renderedPage and renderedImage record what the current canvas shows. buildLayout resets them so
  * the next session update pushes the page into the new canvas.
  */
 public int renderedPage = -1;
 public Bitmap renderedImage;
 public boolean documentDark;
 public int documentBackgroundColor;
 public int nightPageColor;

 public Uri pendingCopyUri;

 /**
  * When true, a finished save that leaves the draft clean finishes the activity. Failures and copy
  * requests made from the menu clear it.
  */
 public boolean exitAfterSave;
 /**
  * True while the create-document picker is up. Saving, back handling and the file menu are
  * ignored, and the controls are disabled, until it is cleared.
  */
 public boolean pickerOpen;

 /**
  * The text-entry state is saved across recreation so onSessionStateChanged can reopen the dialog
  * with the same draft at the same page position.
  */
 public boolean textEntryOpen;
 public float textX;
 public float textY;
 public String textDraft = "";

 /**
  * Color per tool, indexed like selectedTool. Choosing a tool copies its entry into selectedColor.
  * The whole array is saved and is restored only when the lengths match.
  */
 public final int[] toolColors = {0xFFB53C15, 0xFFFFD84F, 0xFFB53C15, 0xFF000000};
 /**
  * Text size in points; restored values must be finite and within 1..144, otherwise 12 is used.
  */
 public float fontSize = 12f;
 /**
  * Stroke width in points; restored values must be finite, above 0 and at most 72, otherwise 2 is
  * used.
  */
 public float strokeWidth = 2f;

 /**
  * Same as the three-argument form with no source URI, so only the file path travels in the
  * intent.
  */
 public static Intent newIntent(Context context, String filePath) {
  return newIntent(context, filePath, null);
 }

public static Intent newIntent(Context context, String filePath, Uri sourceUri) {
  Intent intent = new Intent(context, EditPdfActivity.class).putExtra("filePath", filePath);
  if (sourceUri != null && "content".equalsIgnoreCase(sourceUri.getScheme()) && !TextUtils.isEmpty(sourceUri.getAuthority())) intent.putExtra(EXTRA_SOURCE_URI, sourceUri.toString());
  return intent;
 }

 @Override
 public boolean shouldApplyImeInsetsToContent() {
  return true;
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  showSystemUI();
  setTitle(R.string.pdf_edit_title);
  ViewModelStore viewModelStore = getViewModelStore();
  ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
  CreationExtras extras = getDefaultViewModelCreationExtras();
  ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
  KClassHandle sessionClass = ReflectionHelper.getKotlinClass(PdfEditorSession.class);
  String qualifiedName = sessionClass.getQualifiedName();
  // A null qualified name makes the provider key impossible, so the method logs the failure and
  // returns with session left null.
  if (qualifiedName == null) {
   AppLogger.fail("Local and anonymous classes can not be ViewModels");
   return;
  }
  // Same key the default ViewModelProvider lookup uses
  session = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
   PdfEditorSession.class);
  // Reading the intent or the bundle can throw a RuntimeException. Any failure drops sourcePath to
  // null, and restored fields that were read before the failure keep their values.
  try {
   sourcePath = getIntent().getStringExtra("filePath");
   if (savedInstanceState != null) {
    selectedTool = savedInstanceState.getInt("pdf.editor.tool", -1);
    selectedColor = savedInstanceState.getInt("pdf.editor.color", selectedColor);
    fontSize = savedInstanceState.getFloat("pdf.editor.font", 12f);
    strokeWidth = savedInstanceState.getFloat("pdf.editor.width", 2f);
    pickerOpen = savedInstanceState.getBoolean("pdf.editor.picker");
    exitAfterSave = savedInstanceState.getBoolean("pdf.editor.exit");
    String target = savedInstanceState.getString("pdf.editor.target");
    // Only a content-scheme target is accepted as a pending copy destination; anything else is
    // ignored.
    if (target != null && "content".equals(Uri.parse(target).getScheme())) pendingCopyUri = Uri.parse(target);
    textEntryOpen = savedInstanceState.getBoolean("pdf.editor.textOpen");
    textDraft = savedInstanceState.getString("pdf.editor.textDraft", "");
    textX = savedInstanceState.getFloat("pdf.editor.textX", 0.1f);
    textY = savedInstanceState.getFloat("pdf.editor.textY", 0.1f);
    lastSaveSerial = savedInstanceState.getInt("pdf.editor.saveSerial");
    int[] values = savedInstanceState.getIntArray("pdf.editor.toolColors");
    // A stored array of the wrong length is ignored, so the default tool colors stay in place.
    if (values != null && values.length == toolColors.length) System.arraycopy(values, 0, toolColors, 0, toolColors.length);
   }
  } catch (RuntimeException ignored) { sourcePath = null; }
  // Restored values are clamped here rather than trusted. For example, a tool of 7 becomes -1, a
  // NaN font size becomes 12f and a stroke width of 0 becomes 2f.
  if (selectedTool < -1 || selectedTool > 3) selectedTool = -1;
  if (!Float.isFinite(fontSize) || fontSize < 1f || fontSize > 144f) fontSize = 12f;
  if (!Float.isFinite(strokeWidth) || strokeWidth <= 0f || strokeWidth > 72f) strokeWidth = 2f;
  // Registered in onCreate because the activity-result API requires registration before the
  // activity is started.
  saveLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4), new PickerCallback(this, (byte) 2));
  applyDocumentAppearance();
  buildLayout();
  getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 8, this));
  // Each change notification from the session runs a full onSessionStateChanged pass, bound to
  // this activity's lifecycle.
  session.changes().observe(this, value -> onSessionStateChanged());
  Uri sourceUri;
  String password = null;
  int initialPage = 0;
  try {
   password = getIntent().getStringExtra(EXTRA_PASSWORD);
   initialPage = getIntent().getIntExtra(EXTRA_INITIAL_PAGE, 0);
   String source = getIntent().getStringExtra(EXTRA_SOURCE_URI);
   sourceUri = source != null && "content".equalsIgnoreCase(Uri.parse(source).getScheme())
    ? Uri.parse(source).normalizeScheme() : null;
  } catch (RuntimeException ignored) { sourceUri = null; }
  // The journal token saved in onSaveInstanceState is passed back after recreation; a fresh launch
  // passes null.
  session.open(sourcePath, password, sourceUri, savedInstanceState == null ? null : savedInstanceState.getString("pdf.editor.token"), initialPage);
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  // The zoom and center are copied into the session before buildLayout replaces the canvas;
  // otherwise the view position would be lost on rotation.
  captureViewport();
  super.onConfigurationChanged(newConfig);
  // The appearance is recomputed because the configuration change can switch night mode, and then
  // the whole view tree is rebuilt for the new configuration.
  applyDocumentAppearance();
  buildLayout();
 }

 @Override
 public void onSaveInstanceState(Bundle outState) {
  // Runs first so the current zoom and center reach the session before the draft is persisted
  // below.
  captureViewport();
  outState.putString("pdf.editor.token", session.getJournalToken());
  outState.putInt("pdf.editor.tool", selectedTool);
  outState.putInt("pdf.editor.color", selectedColor);
  outState.putFloat("pdf.editor.font", fontSize);
  outState.putFloat("pdf.editor.width", strokeWidth);
  outState.putBoolean("pdf.editor.picker", pickerOpen);
  outState.putBoolean("pdf.editor.exit", exitAfterSave);
  outState.putInt("pdf.editor.saveSerial", lastSaveSerial);
  outState.putBoolean("pdf.editor.textOpen", textEntryOpen);
  outState.putString("pdf.editor.textDraft", textDraft);
  outState.putFloat("pdf.editor.textX", textX);
  outState.putFloat("pdf.editor.textY", textY);
  outState.putIntArray("pdf.editor.toolColors", toolColors.clone());
  if (pendingCopyUri != null) outState.putString("pdf.editor.target", pendingCopyUri.toString());
  // The draft is persisted alongside the UI state, before the superclass writes the bundle.
  session.persistDraft();
  super.onSaveInstanceState(outState);
 }

 @Override
 public void onResume() {
  super.onResume();
  // The document appearance may have changed while the activity was in the background, so it is
  // applied again on each resume.
  applyDocumentAppearance();
 }

 @Override
 public void onStop() {
  // The popup is closed whenever the activity stops, so no popup is left attached to a hidden
  // window.
  dismissFileMenu();
  super.onStop();
 }

 @Override
 public void onDestroy() {
  destroyed = true;
  dismissFileMenu();
  DialogUtils.dismiss(activeDialog);
  super.onDestroy();
 }

 /**
  * Builds the full view tree from scratch: header, canvas with loading spinner, and the dock
  * holding tools, properties, navigation and status. The button lists and the rendered-page cache
  * are reset first, so that onSessionStateChanged, run at the end, fills the new canvas and
  * controls.
  */
 public final void buildLayout() {
  if (destroyed || rebuilding) return;
  rebuilding = true;
  dismissFileMenu();
  toolButtons.clear();
  colorButtons.clear();
  renderedImage = null;
  renderedPage = -1;
  rootLayout = new LinearLayout(this);
  rootLayout.setOrientation(LinearLayout.VERTICAL);
  rootLayout.setId(R.id.pdf_editor_root);
  rootLayout.setBackgroundColor(getColor(R.color.colorBackground));
  headerLayout = createRowLayout();
  headerLayout.setId(R.id.pdf_editor_header);
  headerLayout.setMinimumHeight(dpToPx(56));
  headerLayout.setPadding(dpToPx(4), dpToPx(4), dpToPx(10), dpToPx(4));
  backButton = new AppCompatImageButton(this);
  backButton.setId(R.id.pdf_editor_back);
  backButton.setImageResource(R.drawable.ic_back_arrow_24dp);
  backButton.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorMenuItemIcon)));
  backButton.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
  backButton.setBackgroundResource(R.drawable.tablet_preview_icon_button_background);
  backButton.setContentDescription(getString(R.string.lbl_close));
  backButton.setOnClickListener(view -> onBackRequested());
  headerLayout.addView(backButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
  filenameGroup = createRowLayout();
  filenameGroup.setId(R.id.pdf_editor_filename_group);
  filenameGroup.setMinimumHeight(dpToPx(48));
  filenameGroup.setPadding(dpToPx(4), 0, dpToPx(4), 0);

  filenameView = new TextView(this);
  filenameView.setId(R.id.pdf_editor_filename);
  filenameView.setTextSize(16f);
  filenameView.setTextColor(getColor(R.color.textColorPrimary));
  filenameView.setTypeface(null, android.graphics.Typeface.BOLD);
  filenameView.setMaxLines(1);
  filenameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
  filenameView.setPadding(0, 0, 0, 0);
  filenameView.setText(sourcePath == null ? getString(R.string.pdf_edit_title) : new File(sourcePath).getName());
  // Hidden from accessibility because the menu button's description already includes the file
  // name.
  filenameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  filenameGroup.addView(filenameView, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT,
   ViewGroup.LayoutParams.WRAP_CONTENT));

  dirtyDot = new View(this);
  dirtyDot.setId(R.id.pdf_editor_dirty);
  dirtyDot.setBackgroundResource(R.drawable.md_editor_unsaved_dot);
  dirtyDot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  LinearLayout.LayoutParams dot = new LinearLayout.LayoutParams(
   dpToPx(5), dpToPx(5));
  dot.setMarginStart(dpToPx(4));
  dot.setMarginEnd(dpToPx(2));
  filenameGroup.addView(dirtyDot, dot);

  filenameMenuButton = new AppCompatImageButton(this);
  filenameMenuButton.setId(R.id.pdf_editor_filename_menu);
  filenameMenuButton.setImageResource(R.drawable.ic_md_editor_expand_24dp);
  filenameMenuButton.setImageTintList(ColorStateList.valueOf(getColor(R.color.colorMenuItemIcon)));
  filenameMenuButton.setPadding(dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
  filenameMenuButton.setBackgroundResource(R.drawable.tablet_preview_icon_button_background);
  filenameMenuButton.setContentDescription(filenameView.getText() + ", "
   + getString(R.string.lbl_file_options));
  filenameMenuButton.setOnClickListener(view -> showFileMenu());
  filenameGroup.addView(filenameMenuButton, new LinearLayout.LayoutParams(
   dpToPx(48), dpToPx(48)));
  headerLayout.addView(filenameGroup, new LinearLayout.LayoutParams(0,
   ViewGroup.LayoutParams.WRAP_CONTENT, 1));
  // Inflated straight into the header (attachToRoot true). The save button below is inflated
  // detached so it can be cast and configured first.
  getLayoutInflater().inflate(R.layout.editor_coffee_action, headerLayout, true);

  saveButton = (MaterialButton) getLayoutInflater().inflate(R.layout.pdf_editor_save_action,
   headerLayout, false);
  // A tap saves in place without leaving; a long press opens the same file menu as the arrow
  // button.
  saveButton.setOnClickListener(view -> saveOriginal(false));
  saveButton.setOnLongClickListener(view -> {
   showFileMenu();
   return true;
  });
  headerLayout.addView(saveButton, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  rootLayout.addView(headerLayout);

  View headerDivider = new View(this);
  headerDivider.setBackgroundColor(getColor(R.color.colorDivider));
  // A half-dp divider still rounds to at least one pixel: at density 1, Math.round(0.5f) is 1.
  rootLayout.addView(headerDivider, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0.5f)));

  FrameLayout documentContainer = new FrameLayout(this);
  canvasView = new PdfEditorCanvasView(this);
  canvasView.setId(R.id.pdf_editor_canvas);
  canvasView.setContentDescription(getString(R.string.pdf_edit_document));
  canvasView.setDocumentAppearance(documentDark, documentBackgroundColor, nightPageColor);
  canvasView.setListener(new CanvasListener(this, canvasView));
  documentContainer.addView(canvasView, new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  loadingProgress = new ProgressBar(this);
  loadingProgress.setId(R.id.pdf_editor_loading);
  loadingProgress.setContentDescription(getString(R.string.lbl_loading_wait));
  documentContainer.addView(loadingProgress, new FrameLayout.LayoutParams(
   dpToPx(40), dpToPx(40), Gravity.CENTER));
  // Height 0 with weight 1 lets the document area take all the space left between the header and
  // the dock.
  rootLayout.addView(documentContainer, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

  LinearLayout dock = new LinearLayout(this);
  dock.setOrientation(LinearLayout.VERTICAL);
  dock.setId(R.id.pdf_editor_dock);
  View dockDivider = new View(this);
  dockDivider.setBackgroundColor(getColor(R.color.colorDivider));
  dock.addView(dockDivider, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0.5f)));
  LinearLayout tools = createRowLayout();
  tools.setId(R.id.pdf_editor_tools);
  tools.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), 0);
  // Five 48dp buttons plus 4dp padding on both sides. At density 2 this is 96 * 5 + (8 << 1) = 496
  // px.
  int compactToolMinimum = dpToPx(48) * 5 + (dpToPx(4) << 1);
  tools.setMinimumWidth(compactToolMinimum);
  tools.setBaselineAligned(false);
  // The tool argument becomes the button tag; -1 is the pan/view mode, and 0..3 match
  // TOOL_HINT_RES.
  addToolButton(tools, R.id.pdf_editor_pan, -1, R.string.pdf_edit_view_mode,
   R.drawable.ic_pdf_editor_pan_24dp);
  addToolButton(tools, R.id.pdf_editor_text, 0, R.string.pdf_edit_text,
   R.drawable.ic_reading_text_24dp);
  addToolButton(tools, R.id.pdf_editor_highlight, 1, R.string.pdf_edit_highlight,
   R.drawable.ic_pdf_editor_highlight_24dp);
  addToolButton(tools, R.id.pdf_editor_pen, 2, R.string.pdf_edit_pen,
   R.drawable.ic_edit_line_24dp);
  addToolButton(tools, R.id.pdf_editor_signature, 3, R.string.pdf_edit_signature,
   R.drawable.ic_pdf_editor_signature_24dp);
  LinearLayout properties = createRowLayout();
  properties.setId(R.id.pdf_editor_properties);
  int propertyPadding = dpToPx(6);
  properties.setPadding(propertyPadding, 0, propertyPadding, 0);
  colorRow = createRowLayout();
  int[] colors = {0xFFFFD84F, 0xFFB53C15, 0xFF246C49, 0xFF245BA7,
   0xFF000000};
  for (int index = 0; index < colors.length; index++) {
   int color = colors[index];
   MaterialButton swatch = createControlButton(R.string.pdf_edit_text_color, 0,
    new ColorClickListener(this, color, (byte) 0));
   swatch.setText("●");
   swatch.setTextSize(21f);
   swatch.setTextColor(color);
   swatch.setTag(color);
   swatch.setCheckable(true);
   swatch.setPadding(0, 0, 0, 0);
   // Descriptions are chosen by exact color match; any color not listed falls through to the
   // orange label, which covers 0xFFB53C15.
   swatch.setContentDescription(getString(R.string.pdf_edit_text_color) + " "
    + getString(color == 0xFF000000 ? R.string.pdf_edit_color_black
     : color == 0xFF246C49 ? R.string.pdf_edit_color_green
     : color == 0xFF245BA7 ? R.string.pdf_edit_color_blue
     : color == 0xFFFFD84F ? R.string.pdf_edit_color_yellow
     : R.string.pdf_edit_color_orange));
   colorRow.addView(swatch, new LinearLayout.LayoutParams(
    dpToPx(48), dpToPx(48)));
   colorButtons.add(swatch);
  }
  properties.addView(colorRow);
  textSizeButton = createControlButton(R.string.pdf_edit_text_size, R.drawable.ic_md_editor_expand_24dp,
   new ToolbarActionListener(this, (byte) 6));
  textSizeButton.setMinWidth(dpToPx(70));
  textSizeButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_END);
  strokeWidthButton = createControlButton(R.string.pdf_edit_stroke_width,
   R.drawable.ic_md_editor_expand_24dp, new ToolbarActionListener(this, (byte) 7));
  strokeWidthButton.setMinWidth(dpToPx(60));
  strokeWidthButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_END);
  textSizeButton.setSingleLine(true);
  strokeWidthButton.setSingleLine(true);
  Paint.FontMetricsInt metrics =
   textSizeButton.getPaint().getFontMetricsInt();
  // The row is at least 48dp tall, or taller if the button's padding plus its font line height
  // need more. At density 2 with a 40 px line, 6 + 40 + 6 = 52 px, so the 96 px minimum wins.
  int rowHeight = Math.max(dpToPx(48), textSizeButton.getPaddingTop() + (metrics.bottom - metrics.top)
   + textSizeButton.getPaddingBottom());
  properties.setMinimumHeight(rowHeight);
  properties.addView(textSizeButton, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
  properties.addView(strokeWidthButton, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
  LinearLayout history = createRowLayout();
  undoButton = createControlButton(R.string.pdf_edit_undo,
   R.drawable.ic_md_editor_undo_24dp, new ToolbarActionListener(this, (byte) 8));
  undoButton.setId(R.id.pdf_editor_undo);
  undoButton.setText("");
  redoButton = createControlButton(R.string.pdf_edit_redo,
   R.drawable.ic_md_editor_undo_24dp, new ToolbarActionListener(this, (byte) 9));
  redoButton.setId(R.id.pdf_editor_redo);
  redoButton.setText("");
  // The redo button reuses the undo icon, mirrored horizontally by the negative X scale.
  redoButton.setScaleX(-1f);
  history.addView(undoButton, new LinearLayout.LayoutParams(
   dpToPx(48), dpToPx(48)));
  history.addView(redoButton, new LinearLayout.LayoutParams(
   dpToPx(48), dpToPx(48)));
  properties.addView(history);
  LinearLayout navigation = createRowLayout();
  navigation.setId(R.id.pdf_editor_navigation);
  navigation.setPadding(dpToPx(8), 0, dpToPx(8), 0);
  previousPageButton = createIconButton(R.string.pdf_edit_previous_page, R.drawable.ic_chevron_left_search_24dp, () -> movePage(-1));
  previousPageButton.setId(R.id.pdf_editor_previous);
  nextPageButton = createIconButton(R.string.pdf_edit_next_page, R.drawable.ic_chevron_right_search_24dp, () -> movePage(1));
  nextPageButton.setId(R.id.pdf_editor_next);
  pageLabel = new TextView(this);
  pageLabel.setText(R.string.pdf_edit_document);
  pageLabel.setTextSize(12f);
  pageLabel.setTextColor(getColor(R.color.textColorSecondary));
  pageLabel.setId(R.id.pdf_editor_page);
  pageLabel.setGravity(Gravity.CENTER);
  pageLabel.setTextColor(getColor(R.color.textColorPrimary));
  navigation.addView(previousPageButton, new LinearLayout.LayoutParams(
   dpToPx(48), dpToPx(48)));
  navigation.addView(pageLabel, new LinearLayout.LayoutParams(0,
   ViewGroup.LayoutParams.WRAP_CONTENT, 1));
  navigation.addView(nextPageButton, new LinearLayout.LayoutParams(
   dpToPx(48), dpToPx(48)));
  zoomButton = createControlButton(R.string.pdf_edit_fit_page, 0,
   new ToolbarActionListener(this, (byte) 5));
  zoomButton.setId(R.id.pdf_editor_zoom);
  navigation.addView(zoomButton, new LinearLayout.LayoutParams(dpToPx(70),
   ViewGroup.LayoutParams.WRAP_CONTENT));
  FrameLayout controlsHost = new FrameLayout(this);
  // Each strip scrolls horizontally instead of clipping on narrow screens; fillViewport stretches
  // it when there is room to spare.
  HorizontalScrollView toolsScroll = new HorizontalScrollView(this);
  toolsScroll.setHorizontalScrollBarEnabled(false);
  toolsScroll.setFillViewport(true);
  toolsScroll.addView(tools, new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  HorizontalScrollView propertiesScroll = new HorizontalScrollView(this);
  propertiesScroll.setHorizontalScrollBarEnabled(false);
  propertiesScroll.setFillViewport(true);
  propertiesScroll.addView(properties, new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  controlsHost.addView(new ResponsiveLayout(this, toolsScroll, propertiesScroll,
   navigation), new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
   Gravity.CENTER_HORIZONTAL));
  dock.addView(controlsHost, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  FrameLayout statusLayout = new FrameLayout(this);
  // Invisible copies of every status message reserve the height of the tallest one
  for (int hint : TOOL_HINT_RES) addStatusMessage(statusLayout, hint);
  addStatusMessage(statusLayout, R.string.pdf_edit_copy_pending);
  addStatusMessage(statusLayout, R.string.md_edit_saved);
  addStatusMessage(statusLayout, R.string.md_edit_saved_copy);
  statusView = createStatusView();
  statusView.setId(R.id.pdf_editor_status);
  // Kept INVISIBLE rather than GONE so the status row never collapses. The polite live region
  // announces new status text.
  statusView.setVisibility(View.INVISIBLE);
  statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
  statusLayout.addView(statusView, new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  dock.addView(statusLayout, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  rootLayout.addView(dock);
  // Replaces any previous tree, so a rebuild never leaves old views attached.
  setContentView(rootLayout);
  // The guard is cleared before the state pass, which pushes the page and marks into the new
  // canvas and refreshes the controls.
  rebuilding = false;
  onSessionStateChanged();
  rootLayout.addOnLayoutChangeListener(new LayoutChangeListener2((byte) 5, this));
 }

 /**
  * Reconciles the whole screen with the session and runs after every session change and layout
  * rebuild. The steps run in order: the copy-source answer, then the pending copy target, then the
  * page image, marks and controls, then the result intent, then save announcements, then failures,
  * and finally reopening the text dialog.
  */
 public final void onSessionStateChanged() {
  if (rootLayout == null || destroyed) return;
  // Null means there is no answer yet. True launches the picker, and false offers the download
  // prompt instead.
  Boolean sourceAccessible = session.takeCopySourceReadable();
  if (sourceAccessible != null) {
   if (sourceAccessible) launchCreateDocument();
   else showDownloadPrompt();
  }
  // A restored copy target is used only when the session is idle. It is cleared before saveCopy
  // runs, so a nested notification cannot start a second save, and the rest of the pass waits for
  // the next notification.
  if (pendingCopyUri != null && session.isReady() && !session.isLoading()
   && !session.isSaving()) {
   Uri target = pendingCopyUri;
   pendingCopyUri = null;
   session.saveCopy(target);
   return;
  }
  boolean ready = session.isReady() && session.getImage() != null;
  // The canvas is reset only when the bitmap instance or the page changes. Adding a mark keeps the
  // same image, so only setMarks runs and the user's zoom is not reset.
  if (ready && (renderedImage != session.getImage()
   || renderedPage != session.getRenderedPage())) {
   renderedImage = session.getImage();
   renderedPage = session.getRenderedPage();
   canvasView.setPage(renderedImage, renderedPage, session.getPageWidthPoints(),
    session.getPageHeightPoints(), session.getDraft().getZoom(),
    session.getCenterX(), session.getCenterY());
   onEditorContentReady();
  }
  canvasView.setMarks(session.getDraft().getMarks());
  updateControls();
  // Once any save has happened, the result is set again on every pass. The original URI is
  // attached as data only when the original itself was saved.
  if (session.hasSavedOriginal() || session.hasSavedCopy()) {
   Intent result = new Intent().putExtra(EXTRA_ORIGINAL_SAVED, session.hasSavedOriginal())
    .putExtra("filePath", sourcePath);
   if (session.getSavedCopy() != null) result.putExtra(EXTRA_SAVED_COPY_URI,
    session.getSavedCopy().toString());
   if (session.hasSavedOriginal() && session.getOriginalUri() != null) result.setData(session.getOriginalUri());
   setResult(RESULT_OK, result);
   originalSaveResultPublished = session.hasSavedOriginal();
  }
  // Each finished save is reported once. For example, with lastSaveSerial 2 and a session serial
  // of 3, one toast is shown and the field becomes 3, so later passes at serial 3 stay silent.
  if (session.getSaveSerial() > lastSaveSerial) {
   lastSaveSerial = session.getSaveSerial();
   int message = session.wasLastSaveCopy() ? R.string.md_edit_saved_copy
    : R.string.md_edit_saved;
   setStatusText(message);
   Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   // The activity leaves only if the draft is still clean, so edits made while the save was
   // running keep the editor open.
   if (exitAfterSave && !session.getDraft().isDirty()) {
    session.discardDraft();
    finish();
    return;
   }
  }
  if (session.hasFailed() && !errorDialogShown) {
   boolean editorOpen = session.isReady();
   boolean unsupported = session.isUnsupported();
   boolean sourceMissing = !hasReadableInput(sourcePath);
   // The message is chosen in priority order: an unsupported document first, then a source file
   // that is not readable, and otherwise a general load failure.
   int message = unsupported ? R.string.pdf_edit_unsupported
    : sourceMissing ? R.string.pdf_edit_source_unavailable
    : R.string.pdf_edit_load_failed;
   // If the editor is open and only the copy source is gone, the user is offered the download
   // prompt instead of an error.
   if (editorOpen && session.isCopySourceUnavailable()) {
    showDownloadPrompt();
   } else {
    exitAfterSave = false;
    // A failure before the editor is ready uses the error dialog with finishOnClose set. Once the
    // editor is open, a failure shows the save-error dialog instead, offering a copy.
    if (!editorOpen) showErrorDialog(message, true);
    else {
     boolean originalConflict = session.isOriginalConflict();
     if (!destroyed && !isFinishing() && !errorDialogShown) {
      errorDialogShown = true;
      DialogBuilder builder = new DialogBuilder(this, R.style.AppMessageDialogTheme);
      builder.setTitle(R.string.pdf_edit_title);
      builder.setMessage(originalConflict ? R.string.md_edit_conflict
       : R.string.md_edit_save_error);
      builder.setPositiveButton(R.string.md_edit_save_copy, new DialogActionListener(this, (byte) 1));
      builder.setNegativeButton(R.string.lbl_cancel, null);
      ((DialogParams) builder.params).onDismissListener = new DialogDismissListener(this, (byte) 0);
      activeDialog = builder.create();
      DialogUtils.showGuarded(activeDialog);
     }
    }
   }
   // The error is cleared after it is handled, so the same failure is not processed again on the
   // next notification.
   session.clearError();
  }
  // Reopen the text entry dialog that was showing before recreation
  if (textEntryOpen && ready && !session.isLoading()) {
   if (activeDialog == null || !activeDialog.isShowing())
    showTextInputDialog(textX, textY);
  }
 }

 /**
  * Back handling follows a fixed order: it is ignored while saving or while the picker is up, then
  * it closes the popup, then it closes the active dialog. A clean draft is discarded and the
  * activity finishes; a dirty one opens the unsaved-changes dialog.
  */
 public final void onBackRequested() {
  if (session.isSaving() || pickerOpen) return;
  if (popupWindow != null && popupWindow.isShowing()) {
   dismissFileMenu();
   return;
  }
  if (activeDialog != null && activeDialog.isShowing()) {
   activeDialog.dismiss();
   return;
  }
  if (!session.getDraft().isDirty()) {
   session.discardDraft();
   finish();
   return;
  }
  activeDialog = MarkdownUnsavedChangesDialog.show(this, filenameView.getText().toString(),
   session.isCopyOnly(), new ToolbarActionListener(this, (byte) 0),
   new ToolbarActionListener(this, (byte) 1), new ToolbarActionListener(this, (byte) 2));
 }

 /**
  * A copy-only session always goes through the copy flow. Otherwise the original is written when
  * the draft is dirty or when the last save was a copy. A clean draft with exit requested simply
  * finishes, and a clean draft without exit does nothing.
  */
 public final void saveOriginal(boolean exitAfterSave) {
  if (!session.isReady() || session.isLoading() || session.isSaving()
   || pickerOpen)
   return;
  dismissFileMenu();
  this.exitAfterSave = exitAfterSave;
  if (session.isCopyOnly()) ensureSaveCopy();
  else if (session.getDraft().isDirty()
   || session.wasLastSaveCopy()) session.saveOriginal();
  else if (exitAfterSave) {
   session.discardDraft();
   finish();
  }
 }

 /**
  * A copy requested from the menu never closes the editor, so any earlier exit request is cleared.
  */
 public final void requestSaveCopy() {
  if (!session.isReady() || session.isLoading() || session.isSaving()
   || pickerOpen)
   return;
  dismissFileMenu();
  exitAfterSave = false;
  ensureSaveCopy();
 }

 /**
  * The picker opens directly when there is no original URI, or when this process holds read
  * permission on it. Otherwise the session checks the source first, and its answer arrives through
  * takeCopySourceReadable.
  */
 public final void ensureSaveCopy() {
  if (destroyed || isFinishing() || pickerOpen) return;
  Uri contentUri = session.getOriginalUri();
  // Without read access to the original, let the session check whether the source can still be copied
  boolean hasOriginalRead = contentUri == null
   || checkUriPermission(contentUri, Process.myPid(), Process.myUid(),
    Intent.FLAG_GRANT_READ_URI_PERMISSION)
    == PackageManager.PERMISSION_GRANTED;
  if (hasOriginalRead) launchCreateDocument();
  else session.checkCopySource();
 }

 /**
  * pickerOpen is set, and the controls refreshed, before launching, so nothing can be edited or
  * saved while the picker is up. If the launch throws, the flags are reset and a save-failed
  * dialog is shown. The suggested file name is derived from the source path.
  */
 public final void launchCreateDocument() {
  pickerOpen = true;
  updateControls();
  Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT)
   .addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf")
   .putExtra(Intent.EXTRA_TITLE, PdfEditorCopyStore.suggestedName(sourcePath));
  try {
   saveLauncher.launch(create, null);
  } catch (RuntimeException error) {
   pickerOpen = false;
   exitAfterSave = false;
   showErrorDialog(R.string.pdf_edit_save_failed, false);
   updateControls();
  }
 }

 /**
  * Reuses the code editor's file popup layout with its word-wrap row hidden, and anchors it 4dp
  * below the filename arrow, aligned to the end edge.
  */
 public final void showFileMenu() {
  if (!session.isReady() || session.isLoading() || session.isSaving()
   || pickerOpen) return;
  dismissFileMenu();
  View menu = getLayoutInflater().inflate(R.layout.popup_code_editor_file,
   rootLayout, false);
  View wordWrap = menu.findViewById(R.id.code_editor_file_wrap);
  wordWrap.setVisibility(View.GONE);
  View copyView = menu.findViewById(R.id.code_editor_file_save_copy);
  copyView.setOnClickListener(value -> requestSaveCopy());
  popupWindow = EditorChrome.createFileMenu(filenameMenuButton, menu);
  popupWindow.showAsDropDown(filenameMenuButton, 0, dpToPx(4),
   Gravity.END);
 }

 /**
  * Safe to call repeatedly, because the field is nulled after the popup is dismissed.
  */
 public final void dismissFileMenu() {
  if (popupWindow != null) {
   popupWindow.dismiss();
   popupWindow = null;
  }
 }

 /**
  * The cancel button and the cancel listener each receive their own handler, so backing out of the
  * dialog is handled as well as tapping cancel.
  */
 public final void showDownloadPrompt() {
  if (destroyed || isFinishing()) return;
  DialogBuilder builder = new DialogBuilder(this, R.style.AppMessageDialogTheme);
  builder.setMessage(R.string.pdf_edit_new_download_prompt);
  builder.setPositiveButton(R.string.pdf_edit_save_to_downloads,
   new DialogActionListener(this, (byte) 2));
  builder.setNegativeButton(R.string.lbl_cancel, new DialogActionListener(this, (byte) 0));
  ((DialogParams) builder.params).onCancelListener = new DialogCancelListener((byte) 1, this);
  activeDialog = builder.create();
  DialogUtils.showGuarded(activeDialog);
 }

 /**
  * Shows at most one dialog, through errorDialogShown. finishOnClose is passed to both the close
  * button and the dismiss listener, so either way of closing receives it.
  */
 public final void showErrorDialog(int message, boolean finishOnClose) {
  if (destroyed || isFinishing() || errorDialogShown) return;
  errorDialogShown = true;
  DialogBuilder builder = new DialogBuilder(this, 0);
  builder.setTitle(R.string.pdf_edit_title);
  builder.setMessage(message);
  builder.setPositiveButton(R.string.lbl_close, new DialogCloseListener(this, finishOnClose, (byte) 1));
  ((DialogParams) builder.params).onDismissListener = new TitleCloseListener(this, finishOnClose);
  activeDialog = builder.create();
  DialogUtils.showGuarded(activeDialog);
 }

 /**
  * Out-of-range moves are ignored. From page 0, delta -1 gives -1 and is rejected; with 5 pages,
  * page 4 plus 1 gives 5 and is rejected. Otherwise the viewport is reset to zoom 1, centered, and
  * then the new page is rendered.
  */
 public final void movePage(int delta) {
  if (!session.isReady() || session.isLoading() || session.isSaving()) return;
  int page = session.getDraft().getSelectedPage() + delta;
  if (page >= 0 && page < session.getPageCount()) {
   session.viewport(1f, 0.5f, 0.5f);
   session.renderPage(page);
  }
 }

 public final void showTextInputDialog(float x, float y) {
  if (activeDialog != null && activeDialog.isShowing()) return;
  // When the dialog is reopened after recreation, textEntryOpen is already true, so the saved
  // draft and position are kept rather than reset.
  if (!textEntryOpen) {
   textDraft = "";
   textX = x;
   textY = y;
  }
  textEntryOpen = true;
  TextInputLayout layout = new TextInputLayout(this);
  layout.setHint(getString(R.string.pdf_edit_text_hint));
  layout.setDefaultHintTextColor(ColorStateList.valueOf(getColor(R.color.textColorSecondary)));
  layout.setHintTextColor(ColorStateList.valueOf(getColor(R.color.textColorSecondary)));
  layout.setBoxStrokeColor(getColor(R.color.textColorSecondary));
  layout.setErrorTextColor(ColorStateList.valueOf(getColor(R.color.sort_option_selected_foreground)));
  layout.setPadding(dpToPx(24), dpToPx(8), dpToPx(24), 0);
  TextInputEditText input = new TextInputEditText(layout.getContext());
  input.setId(R.id.pdf_editor_text_input);
  input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
   | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
  input.setTextColor(getColor(R.color.textColorPrimary));
  input.setHintTextColor(getColor(R.color.textColorSecondary));
  input.setMinLines(2);
  input.setMaxLines(4);
  input.setTextSize(16f);
  // Entered text is limited to 8192 characters.
  input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8192)});
  input.setText(textDraft);
  input.setSelection(input.length());
  input.addTextChangedListener(new TextChangeListener((byte) 1, this));
  layout.addView(input, new LinearLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  DialogBuilder builder = new DialogBuilder(this, 0);
  builder.setTitle(R.string.pdf_edit_add_text);
  ((DialogParams) builder.params).view = layout;
  builder.setNegativeButton(R.string.lbl_cancel, null);
  builder.setPositiveButton(R.string.pdf_edit_add_text, null);
  DialogHolder dialog = builder.create();
  activeDialog = dialog;
  dialog.setOnShowListener(new DialogShowListener(x, y, dialog, input, layout, this));
  dialog.setOnDismissListener(new DialogDismissListener(this, (byte) 1));
  DialogUtils.showGuarded(dialog);
 }

 /**
  * Labels drop the decimal part for whole values: 12f becomes "12 pt" and 10.5f becomes "10.5 pt".
  * Values are matched by exact float equality, and if none matches, the first item is checked.
  */
 public final void showSizePicker(int title, float[] values, float selected,
                             PickerCallback callback) {
  if (activeDialog != null && activeDialog.isShowing()) return;
  String[] labels = new String[values.length];
  int selectedIndex = 0;
  for (int index = 0; index < values.length; index++) {
   labels[index] = (values[index] == (int) values[index]
    ? Integer.toString((int) values[index]) : Float.toString(values[index]))
    + " pt";
   if (values[index] == selected) selectedIndex = index;
  }
  DialogBuilder builder = new DialogBuilder(this, 0);
  builder.setTitle(title);
  SizeSelectListener listener = new SizeSelectListener(callback, values, (byte) 0);
  DialogParams params = (DialogParams) builder.params;
  params.items = labels;
  params.onClickListener = listener;
  params.checkedItem = selectedIndex;
  params.isSingleChoice = true;
  builder.setNegativeButton(R.string.lbl_cancel, null);
  activeDialog = builder.create();
  DialogUtils.showGuarded(activeDialog);
 }

 /**
  * Tapping the active tool returns to pan mode (-1); choosing a tool loads that tool's color. The
  * viewport is captured before the controls and canvas tool are refreshed.
  */
 public final void addToolButton(LinearLayout parent, int id, int tool, int label,
                            int iconRes) {
  MaterialButton button = createControlButton(label, 0, () -> {
   selectedTool = selectedTool == tool ? -1 : tool;
   if (selectedTool >= 0) selectedColor = toolColors[selectedTool];
   captureViewport();
   updateControls();
  });
  button.setId(id);
  button.setTag(tool);
  button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_TOP);
  button.setIconPadding(dpToPx(3));
  button.setIconSize(dpToPx(22));
  button.setIconTint(ColorStateList.valueOf(getColor(R.color.colorMenuItemIcon)));
  button.setIconResource(iconRes);
  button.setTextSize(11f);
  button.setMinWidth(dpToPx(48));
  button.setMinimumWidth(dpToPx(48));
  // The signature tool uses a shorter label than its description.
  if (tool == 3) button.setText(R.string.pdf_edit_signature_short);
  button.setPadding(0, dpToPx(4), 0, dpToPx(4));
  button.setMaxLines(3);
  button.setCheckable(true);
  // Zero width with weight 1 splits the strip evenly among the five tool buttons.
  parent.addView(button, new LinearLayout.LayoutParams(0,
   ViewGroup.LayoutParams.WRAP_CONTENT, 1));
  toolButtons.add(button);
 }

 /**
  * Inflated with no parent, so the button has no layout params until the caller adds it with its
  * own. A zero background tint makes it transparent until it is selected, and the label also
  * serves as the content description and tooltip.
  */
 public final MaterialButton createControlButton(int label, int iconRes, Runnable action) {
  MaterialButton button = (MaterialButton) getLayoutInflater().inflate(
   R.layout.pdf_editor_control, null);
  button.setText(label);
  button.setAllCaps(false);
  button.setTextSize(12f);
  button.setMinWidth(0);
  button.setMinimumWidth(0);
  button.setMinHeight(dpToPx(48));
  button.setMinimumHeight(dpToPx(48));
  button.setCornerRadius(dpToPx(14));
  button.setPadding(dpToPx(9), dpToPx(3), dpToPx(9), dpToPx(3));
  button.setTextColor(getColor(R.color.textColorPrimary));
  button.setBackgroundTintList(ColorStateList.valueOf(0));
  button.setRippleColor(ColorStateList.valueOf(getColor(R.color.sort_option_ripple)));
  if (iconRes != 0) {
   button.setIconResource(iconRes);
   button.setIconSize(dpToPx(22));
   button.setIconPadding(dpToPx(6));
   button.setIconTint(ColorStateList.valueOf(getColor(R.color.colorMenuItemIcon)));
  }
  button.setContentDescription(getString(label));
  button.setTooltipText(getString(label));
  button.setOnClickListener(view -> action.run());
  return button;
 }

 /**
  * An invisible placeholder used only to reserve height; it is hidden from accessibility so screen
  * readers hear only statusView.
  */
 public final void addStatusMessage(FrameLayout parent, int message) {
  TextView view = createStatusView();
  view.setText(message);
  view.setVisibility(View.INVISIBLE);
  view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  parent.addView(view, new FrameLayout.LayoutParams(
   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
 }

 /**
  * Shared styling, so the placeholders measure exactly like the real status line.
  */
 public final TextView createStatusView() {
  TextView view = new TextView(this);
  view.setTextSize(11f);
  view.setTextColor(getColor(R.color.textColorSecondary));
  int padding = dpToPx(14);
  view.setPadding(padding, 0, padding, dpToPx(4));
  return view;
 }

 public final MaterialButton createIconButton(int label, int iconRes, Runnable action) {
  MaterialButton button = createControlButton(label, 0, action);
  button.setText("");
  button.setGravity(Gravity.CENTER);
  button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
  button.setIconPadding(0);
  button.setPadding(0, 0, 0, 0);
  button.setIconSize(dpToPx(22));
  button.setIconTint(ColorStateList.valueOf(getColor(R.color.colorMenuItemIcon)));
  button.setIconResource(iconRes);
  // Auto-mirroring flips the chevrons in right-to-left layouts.
  button.getIcon().setAutoMirrored(true);
  return button;
 }

 /**
  * Editing is enabled only when a page image is loaded and nothing is saving, loading or waiting
  * on the picker. Returns early until buildLayout has created the canvas.
  */
 public final void updateControls() {
  if (canvasView == null) return;
  boolean ready = session.isReady() && session.getImage() != null
   && !session.isSaving() && !session.isLoading() && !pickerOpen;
  canvasView.setEnabled(ready);
  canvasView.setTool(selectedTool, selectedColor, strokeWidth, fontSize);
  saveButton.setEnabled(ready);
  // Label priority is saving, then unsaved, then saved.
  int saveLabel = session.isSaving() ? R.string.md_edit_saving
   : session.getDraft().isDirty() ? R.string.md_edit_unsaved
   : R.string.md_edit_saved;
  EditorChrome.bindSaveAction(saveButton, session.isCopyOnly(), saveLabel);
  filenameMenuButton.setEnabled(ready);
  dirtyDot.setVisibility(session.getDraft().isDirty() ? View.VISIBLE : View.GONE);
  loadingProgress.setVisibility(session.isLoading() || session.isSaving()
   ? View.VISIBLE : View.GONE);
  for (MaterialButton button : toolButtons) {
   boolean selected = (int) button.getTag() == selectedTool;
   button.setChecked(selected);
   button.setEnabled(ready);
   button.setTextColor(getColor(selected ? R.color.sort_option_selected_foreground
    : R.color.textColorPrimary));
   button.setIconTint(ColorStateList.valueOf(getColor(selected
    ? R.color.sort_option_selected_foreground : R.color.colorMenuItemIcon)));
   button.setBackgroundTintList(ColorStateList.valueOf(selected
    ? getColor(R.color.sort_option_selected_background) : 0x00000000));
  }
  for (MaterialButton button : colorButtons) {
   boolean selected = (int) button.getTag() == selectedColor;
   button.setChecked(selected);
   // Swatches only work when a tool is selected; in pan mode the whole row is also hidden, further
   // below.
   button.setEnabled(ready && selectedTool != -1);
   button.setBackgroundTintList(ColorStateList.valueOf(selected
    ? getColor(R.color.sort_option_selected_background) : 0x00000000));
   // Yellow is only offered for the highlighter
   button.setVisibility((int) button.getTag() == 0xFFFFD84F && selectedTool != 1
    ? View.GONE : View.VISIBLE);
   // Only the black swatch gets a 1dp outline.
   button.setStrokeWidth((int) button.getTag() == 0xFF000000 ? dpToPx(1) : 0);
   button.setStrokeColor(ColorStateList.valueOf(
    getColor(R.color.textColorSecondary)));
  }
  textSizeButton.setText((fontSize == (int) fontSize
   ? Integer.toString((int) fontSize) : Float.toString(fontSize)) + " pt");
  // Text size applies only to the text tool (0), stroke width only to pen (2) and signature (3);
  // the highlighter (1) shows neither.
  textSizeButton.setEnabled(ready && selectedTool == 0);
  strokeWidthButton.setText((strokeWidth == (int) strokeWidth
   ? Integer.toString((int) strokeWidth) : Float.toString(strokeWidth))
   + " pt");
  strokeWidthButton.setEnabled(ready && (selectedTool == 2 || selectedTool == 3));
  colorRow.setVisibility(selectedTool == -1 ? View.GONE : View.VISIBLE);
  textSizeButton.setVisibility(selectedTool == 0 ? View.VISIBLE : View.GONE);
  strokeWidthButton.setVisibility(selectedTool == 2 || selectedTool == 3
   ? View.VISIBLE : View.GONE);
  undoButton.setEnabled(ready && session.getDraft().canUndo());
  redoButton.setEnabled(ready && session.getDraft().canRedo());
  // Pages are zero-based internally; the label receives page + 1 and the page count.
  int page = session.getDraft().getSelectedPage();
  previousPageButton.setEnabled(ready && page > 0);
  nextPageButton.setEnabled(ready && page + 1 < session.getPageCount());
  pageLabel.setText(session.getPageCount() > 0 ? getString(
   R.string.pdf_edit_page_format, page + 1, session.getPageCount())
   : getString(R.string.pdf_edit_document));
  // Zoom is shown as a rounded percentage: a zoom of 1.25 is passed as 125.
  zoomButton.setText(getString(R.string.pdf_edit_zoom_format,
   Math.round(canvasView.getZoom() * 100f)));
  zoomButton.setEnabled(ready);
  zoomButton.setContentDescription(getString(R.string.pdf_edit_fit_page) + ", "
   + zoomButton.getText());
  // Pan mode passes 0, which clears the status line. While saving, the pending message replaces
  // the tool hint.
  int hint = selectedTool == -1 ? 0 : TOOL_HINT_RES[selectedTool];
  setStatusText(session.isSaving() ? R.string.pdf_edit_copy_pending : hint);
 }

 /**
  * A resource id of 0 means empty text and an invisible line. The text and visibility are set only
  * when they actually change.
  */
 public final void setStatusText(int resId) {
  CharSequence text = resId == 0 ? "" : getText(resId);
  if (!TextUtils.equals(statusView.getText(), text)) statusView.setText(text);
  int visibility = resId == 0 ? View.INVISIBLE : View.VISIBLE;
  if (statusView.getVisibility() != visibility) statusView.setVisibility(visibility);
 }

 public final LinearLayout createRowLayout() {
  LinearLayout layout = new LinearLayout(this);
  layout.setOrientation(LinearLayout.HORIZONTAL);
  layout.setGravity(Gravity.CENTER_VERTICAL);
  return layout;
 }

 /**
  * The canvas's zoom and center are copied only when it shows the session's current image and
  * page. Otherwise they belong to a stale page and would overwrite the session. The session is
  * updated only if a value differs.
  */
 public final void captureViewport() {
  if (canvasView == null || session == null) return;
  Bitmap image = renderedImage;
  if (image == null || image != session.getImage()
   || renderedPage != session.getDraft().getSelectedPage()) return;
  float zoom = canvasView.getZoom();
  float centerX = canvasView.getCenterXFraction();
  float centerY = canvasView.getCenterYFraction();
  if (zoom != session.getDraft().getZoom() || centerX != session.getCenterX()
   || centerY != session.getCenterY())
   session.viewport(zoom, centerX, centerY);
 }

 /**
  * Rounds to whole pixels: at density 2.625, 48dp gives 126 px and 0.5dp gives round(1.3125) = 1
  * px.
  */
 public final int dpToPx(float dp) {
  return Math.round(dp * getResources().getDisplayMetrics().density);
 }

 /**
  * Recomputes dark mode and the two document colors for the source, and pushes them into the
  * canvas if it already exists.
  */
 public final void applyDocumentAppearance() {
  documentDark = EditorDocumentAppearance.isDark(this, sourcePath);
  Context appearance = EditorDocumentAppearance.context(this,
   documentDark);
  documentBackgroundColor = appearance.getColor(R.color.colorDocumentBackground);
  nightPageColor = appearance.getColor(R.color.colorViewerNightPage);
  if (canvasView != null)
   canvasView.setDocumentAppearance(documentDark, documentBackgroundColor,
    nightPageColor);
 }

 /**
  * True only for an absolute path to a regular, readable, non-empty file. A relative path such as
  * a.pdf, an empty file, or a SecurityException all give false.
  */
 public static boolean hasReadableInput(String path) {
  if (path == null) return false;
  try {
   File file = new File(path);
   return file.isAbsolute() && file.isFile() && file.canRead()
    && file.length() > 0L;
  } catch (SecurityException ignored) {
   return false;
  }
 }

 public boolean isDirtyForTest() {
  return session.getDraft().isDirty();
 }

 public boolean hasSavedOriginalForTest() {
  return session.hasSavedOriginal();
 }

 public PdfEditorCanvasView getCanvasForTest() {
  return canvasView;
 }

 public PdfEditorSession getSessionForTest() {
  return session;
 }

 /**
  * Unlike the tool buttons, this sets the tool directly, with no toggle and no viewport capture.
  */
 public void setToolForTest(int tool) {
  selectedTool = tool;
  if (tool >= 0) selectedColor = toolColors[tool];
  updateControls();
 }

 /**
  * An IllegalArgumentException from the session is shown as the save-failed dialog instead of
  * propagating.
  */
 public void addMarkForTest(PdfEditorMark mark) {
  try {
   session.add(mark);
  } catch (IllegalArgumentException ignored) {
   showErrorDialog(R.string.pdf_edit_save_failed, false);
  }
 }

 public void startSaveOriginalForTest() {
  saveOriginal(false);
 }

 public boolean isOriginalSaveResultPublishedForTest() {
  return originalSaveResultPublished;
 }

 /**
  * Goes straight to the session, bypassing the picker and the readiness checks used by
  * requestSaveCopy.
  */
 public void startSaveCopyForTest(Uri uri) {
  session.saveCopy(uri);
 }

 public boolean hasSavedCopyForTest() {
  return session.hasSavedCopy();
 }

 /**
  * Same readiness test as updateControls, apart from the saving and picker checks.
  */
 public boolean isEditorReadyForTest() {
  return session.isReady() && !session.isLoading() && session.getImage() != null;
 }

 /**
  * Renders directly, with none of the bounds check or viewport reset that movePage applies.
  */
 public void setPageForTest(int page) {
  session.renderPage(page);
 }

 public int getCurrentPageForTest() {
  return session.getDraft().getSelectedPage();
 }

 public float getZoomForTest() {
  return canvasView.getZoom();
 }

 public List<PdfEditorMark> getMarksForTest() {
  return session.getDraft().getMarks();
 }

}
