/*
 * Hosts a paged editor for large plain-text files: a LargeTextEditorViewModel owns the file
 * session and the current section, and a WebEditor renders that section through JavaScript calls.
 * onCreate restores saved position and flags, wires the toolbar, then asks the view model to open
 * the file; every view model update funnels into refreshState, which loads a section into the web
 * view when the page changes, runs deferred saves, syncs toolbar state and shows toasts or problem
 * dialogs. Actions that need the latest text from the web side go through runAfterSnapshot, which
 * asks for a snapshot and blocks other actions while one is outstanding. Saving a copy goes
 * through the system document picker, and leaving with unsaved changes goes through an
 * unsaved-changes dialog.
 */
package net.telrario.officereader.ui.activities.edit;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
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
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.WeakHashMap;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditCodeBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.CodeEditorLabels;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultContractHolder;
import unnamed.LargeTextEditorCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.DialogHolder;
import unnamed.ErrorLog;
import unnamed.AppLogger;
import unnamed.EditorCallback;
import unnamed.EditorActionListener;
import unnamed.ObserverCallback;
import unnamed.SnapshotAction;
import unnamed.JumpListener;
import unnamed.EditorActionHandler;
import unnamed.LargeTextToolbarListener;
import unnamed.ConfirmListener;
import unnamed.LongClickDispatcher;
import unnamed.DialogFieldListener;
import unnamed.KClassHandle;
import unnamed.MathUtils;
import unnamed.DialogBuilder;
import unnamed.ReflectionHelper;
import unnamed.WebEditor;
import unnamed.SystemUiController;
import androidx.core.view.WindowInsetsControllerCompat;
import unnamed.BackPressedCallback;
import unnamed.ViewModelUtils;
import unnamed.DialogParams;
import unnamed.TaggedBridge;
import unnamed.ViewInsetsUtils;
import unnamed.LayoutChangeListener2;

/**
 * Many flags below act together as guards: pickerOpen, pendingSnapshot, busy() on the view model
 * and sectionReady or interactive decide whether the menu, save, navigation and exit actions are
 * allowed at a given moment.
 */
public final class EditLargeTextActivity extends BaseEditorActivity {
    public static final String EXTRA_ENCODING = "largeText.encoding";
    public static final String EXTRA_OFFSET = "largeText.offset";
    /**
     * Main-thread handler used only to schedule and cancel snapshotTimeout.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 5000 ms after a snapshot request and removed again by cancelPendingSnapshot.
     */
    public final EditorCallback snapshotTimeout = new EditorCallback(this, (byte) 0);
    public ActivityResultLauncher saveLauncher;
    public WebEditor webEditor;
    public LargeTextEditorViewModel viewModel;
    public String filePath;
    public String fileName;
    public ActivityEditCodeBinding binding;
    public Dialog dialog;
    public PopupWindow fileMenu;
    public Toast toast;
    public JSONObject documentTheme;
    public boolean documentDark;
    public Runnable pendingAction;
    /**
     * Serial of the snapshot request still outstanding; zero means none, and any non-zero value
     * disables the menu, save button and further snapshot requests.
     */
    public int pendingSnapshot;
    /**
     * Ever-increasing counter that gives each snapshot request its own serial, so pendingSnapshot
     * is never reused within one activity instance.
     */
    public int snapshotSerial;
    /**
     * Page currently loaded into the web view; -1 means none, which forces refreshState to load
     * the view model's page once the web side is ready.
     */
    public int loadedPage = -1;
    /**
     * Bumped on every section load and sent as sectionId, so each load carries a distinct
     * identifier.
     */
    public int sectionId;
    public int loadedRevision;
    /**
     * Highest save serial already announced with a toast; refreshState compares it with the view
     * model's serial so each completed save is announced once.
     */
    public int seenSaveSerial;
    public boolean webReady;
    public boolean sectionReady;
    public boolean interactive;
    public boolean destroyed;
    public boolean pickerOpen;
    public boolean leavePending;
    public boolean hadSession;
    public boolean selectionPending;
    /**
     * Restored from saved state as a string, so a destination picked before recreation is still
     * saved afterwards.
     */
    public Uri destinationUri;

    /**
     * Packs the file path, encoding and starting offset under the same keys onCreate reads back;
     * the offset defaults to 0 when the extra is missing.
     */
    public static Intent newIntent(Context context, String filePath, String encoding, long offset) {
        return new Intent(context, EditLargeTextActivity.class).putExtra("filePath", filePath).putExtra("largeText.encoding", encoding).putExtra("largeText.offset", offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityEditCodeBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        this.setTitle(R.string.text_edit_title);
        ViewModelStore store = this.getViewModelStore();
        CreationExtras extras = this.getDefaultViewModelCreationExtras();
        ViewModelProvider.Factory owner = this.getDefaultViewModelProviderFactory();
        ViewModelProvider provider = new ViewModelProvider(store, owner, extras);
        KClassHandle modelClass = ReflectionHelper.kotlinClass(LargeTextEditorViewModel.class);
        String keyName = modelClass.qualifiedName();
        if (keyName != null) {
            // Uses the same key form as ViewModelProvider's default key, so a recreated activity
            // gets the existing view model instance back instead of a new one.
            this.viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + keyName, LargeTextEditorViewModel.class);
            // Clamping to the view model's current serial keeps a stale restored value from hiding
            // future toasts: a restored 5 against a fresh view model at serial 0 becomes 0, so its
            // first save (serial 1) is still announced.
            this.seenSaveSerial = savedInstanceState == null ? 0 : Math.min(savedInstanceState.getInt("largeText.seenSave"), this.viewModel.saveSerial());
            this.filePath = this.getIntent().getStringExtra("filePath");
            this.fileName = this.filePath == null ? "" : (new File(this.filePath)).getName();
            this.binding.codeEditorFilename.setText(this.fileName);
            this.binding.codeEditorFilename.setTooltipText(this.fileName);
            if (savedInstanceState != null) {
                // Only records whether a session id was saved; applyImeInsets uses it to tell a
                // first open from a restore while the first page is still loading.
                this.hadSession = savedInstanceState.getString("largeText.session") != null;
                this.pickerOpen = savedInstanceState.getBoolean("largeText.picker");
                this.leavePending = savedInstanceState.getBoolean("largeText.leave");
                String destination = savedInstanceState.getString("largeText.destination");
                if (destination != null) {
                    this.destinationUri = Uri.parse(destination);
                }
            }

            // The launcher must be registered here in onCreate, before the activity is started,
            // for the picker result to be delivered back.
            this.saveLauncher = this.registerForActivityResult(new ActivityResultContractHolder((byte) 4), new EditorCallback(this, (byte) 6));
            this.binding.codeEditorBack.setOnClickListener(new LargeTextToolbarListener(this, (byte) 4));
            this.binding.codeEditorFilenameMenu.setOnClickListener(new LargeTextToolbarListener(this, (byte) 5));
            this.binding.codeEditorSave.setOnClickListener(new LargeTextToolbarListener(this, (byte) 6));
            this.binding.codeEditorSave.setOnLongClickListener(new LongClickDispatcher((byte) 6, this));
            this.getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 5, this));
            this.binding.getRoot().addOnLayoutChangeListener(new LayoutChangeListener2((byte) 4, this));
            (this.webEditor = new WebEditor(this.binding.codeEditorWeb, R.string.text_edit_title, R.string.text_edit_load_error, 200704L, new LargeTextEditorCallback(this))).init(true);
            // Observing with this activity as lifecycle owner means updates only arrive while it
            // is started, and each one drives refreshState.
            this.viewModel.updates().observe(this, new ObserverCallback((byte) 6, this));
            LargeTextEditorViewModel viewModel = this.viewModel;
            String filePath = this.filePath;
            String encoding = this.getIntent().getStringExtra("largeText.encoding");
            long offset = this.getIntent().getLongExtra("largeText.offset", 0L);
            // Without a saved state every restored value falls back to its default: no session,
            // page 0, cursor and scroll at 0, nothing saved.
            String sessionId = savedInstanceState == null ? null : savedInstanceState.getString("largeText.session");
            int page = savedInstanceState == null ? 0 : savedInstanceState.getInt("largeText.page");
            int selectionStart = savedInstanceState == null ? 0 : savedInstanceState.getInt("largeText.cursor");
            // When no selection end was stored, the end falls back to the stored cursor, giving an
            // empty selection at the cursor.
            int selectionEnd = savedInstanceState == null ? 0 : savedInstanceState.getInt("largeText.end", savedInstanceState.getInt("largeText.cursor"));
            int scrollTop = savedInstanceState == null ? 0 : savedInstanceState.getInt("largeText.scroll");
            boolean originalSaved = savedInstanceState != null && savedInstanceState.getBoolean("largeText.originalSaved");
            boolean copySaved = savedInstanceState != null && savedInstanceState.getBoolean("largeText.copySaved");
            // Opening hands all restored position and save flags to the view model at once, so it
            // can resume the same session and section rather than starting fresh.
            viewModel.open(this, filePath, encoding, offset, sessionId, page, selectionStart, selectionEnd, scrollTop, originalSaved, copySaved);
            // Draws the initial toolbar state right away instead of waiting for the first update.
            this.refreshState();
            return;
        }
        // Reached only when the view model class has no qualified name, in which case no provider
        // key can be built.
        AppLogger.fail("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so a change to the document appearance while away shows on
        // return.
        this.applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tablet layout flag sent to the web side depends on the configuration, so it is
        // recomputed here along with the theme.
        this.applyTheme();
        this.refreshHeader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position and save flags are read from the view model so a recreated activity can pass
        // them back to open().
        outState.putString("largeText.session", this.viewModel.session());
        outState.putInt("largeText.page", this.viewModel.page());
        outState.putInt("largeText.cursor", this.viewModel.cursor());
        outState.putInt("largeText.end", this.viewModel.selectionEnd());
        outState.putInt("largeText.scroll", this.viewModel.scrollY());
        outState.putBoolean("largeText.picker", this.pickerOpen);
        outState.putBoolean("largeText.leave", this.leavePending);
        outState.putInt("largeText.seenSave", this.seenSaveSerial);
        outState.putBoolean("largeText.originalSaved", this.viewModel.originalSaved());
        outState.putBoolean("largeText.copySaved", this.viewModel.copySaved());
        if (this.destinationUri != null) {
            outState.putString("largeText.destination", this.destinationUri.toString());
        }

        // Persisting before super.onSaveInstanceState keeps the stored session id consistent with
        // what the view model has written.
        this.viewModel.persist();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // A snapshot with serial 0 is requested only when nothing else is in flight; it sets no
        // pendingAction, so no follow-up action runs for it.
        if (this.sectionReady && !this.viewModel.busy() && !this.pickerOpen && this.pendingSnapshot == 0) {
            this.webEditor.evaluate("snapshot(0)");
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // The popup is dismissed on stop so it is not left attached to a window that may be
        // recreated.
        this.dismissFileMenu();
        this.viewModel.persist();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first so applyTheme, refreshState and showErrorDialog become no-ops for any callback
        // that still arrives during teardown.
        this.destroyed = true;
        // Removes the timeout callback so it cannot fire after the activity is gone.
        this.cancelPendingSnapshot();
        this.dismissFileMenu();
        DialogUtils.dismiss(this.dialog);
        if (this.toast != null) {
            this.toast.cancel();
        }

        if (this.webEditor != null) {
            this.webEditor.release(false);
        }

        super.onDestroy();
    }

    @Override
    public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    public final String sectionLabel() {
        // Page numbers are shown one-based: page 0 of 4 sections is formatted with 1 and 4.
        return this.getString(R.string.large_edit_section, this.viewModel.page() + 1, this.viewModel.pageCount());
    }

    public final void applyTheme() {
        if (this.webEditor != null && !this.destroyed) {
            try {
                this.documentDark = EditorDocumentAppearance.isDark(this, this.filePath);
                this.documentTheme = EditorDocumentAppearance.theme(this, this.documentDark);
                // Options are only pushed once a section has been loaded; before that the theme is
                // kept and sent with the next load call.
                if (this.webReady && this.loadedPage >= 0) {
                    this.runWebCall("setOptions", (new JSONObject()).put("theme", this.webEditor.theme()).put("tabletLayout", AdaptivePaneLayout.isTabletWindow(this.getResources().getConfiguration())).put("documentDark", this.documentDark).put("documentTheme", this.documentTheme));
                }
            } catch (JSONException e) {
                ErrorLog.log(e);
            }

        }
    }

    /**
     * Central state sync called after every view model update and after local state changes; the
     * order matters because a deferred save or a finish returns before the later steps run.
     */
    public final void refreshState() {
        if (!this.destroyed && !this.isFinishing()) {
            boolean hasPage = this.viewModel.page() >= 0;
            // Loads a section only when the web view is ready and the view model points to a page
            // other than the loaded one, so repeated refreshes do not reload the same text.
            if (hasPage && this.webReady && this.loadedPage != this.viewModel.page()) {
                this.loadedPage = this.viewModel.page();
                ++this.sectionId;
                // The new section starts at revision 0 and is not ready until the web side says
                // so, which disables editing actions in the meantime.
                this.loadedRevision = 0;
                this.sectionReady = false;

                try {
                    // The theme may not have been computed yet if the web side became ready before
                    // onResume, so it is filled in before being sent.
                    if (this.documentTheme == null) {
                        this.applyTheme();
                    }

                    String lineEnding = this.viewModel.getLineEndingLabel();
                    // The section is sent read-only; the later setOptions call in this method
                    // lifts that once the section is ready and actions are enabled.
                    this.runWebCall("load", (new JSONObject()).put("sectionId", this.sectionId).put("source", this.viewModel.text()).put("maxSourceChars", 32768).put("sectionLabel", this.sectionLabel()).put("sectionIndex", this.viewModel.page()).put("sectionCount", this.viewModel.pageCount()).put("sectionRtl", this.binding.getRoot().getLayoutDirection() == 1).put("plainText", true).put("language", "plaintext").put("readonly", true).put("tabletLayout", AdaptivePaneLayout.isTabletWindow(this.getResources().getConfiguration())).put("splitPreview", false).put("fontSize", 16).put("labels", CodeEditorLabels.create(this)).put("theme", this.webEditor.theme()).put("documentDark", this.documentDark).put("documentTheme", this.documentTheme).put("languageTag", this.getResources().getConfiguration().getLocales().get(0).toLanguageTag()).put("selectionStart", this.viewModel.cursor()).put("selectionEnd", this.viewModel.selectionEnd()).put("scrollTop", this.viewModel.scrollY()).put("encodingLabel", this.viewModel.getEncodingLabel()).put("documentLineEnding", lineEnding).put("lineEndingLabel", CodeEditorLabels.lineEnding(this, lineEnding)));
                    if (this.selectionPending) {
                        this.selectionPending = false;
                        // Putting both ends at the text length places the caret at the end: for a
                        // 1200-character section this evaluates setSelection(1200,1200).
                        int cursor = this.viewModel.text().length();
                        this.webEditor.evaluate("setSelection(" + cursor + "," + cursor + ")");
                    }
                } catch (JSONException e) {
                    this.showErrorDialog(R.string.text_edit_load_error, true);
                }
            }

            // A destination picked while busy is saved once the editor is idle again.
            if (hasPage && !this.viewModel.busy() && !this.pickerOpen) {
                // The field is cleared before save so a later refresh cannot save the same
                // destination twice; returning here skips the rest of this refresh.
                Uri destination = this.destinationUri;
                if (destination != null) {
                    this.destinationUri = null;
                    this.viewModel.save(destination);
                    return;
                }
            }

            // For example a ready section with no save in progress, no picker and no snapshot
            // outstanding enables both buttons; any one of those in flight disables them.
            boolean enabled = hasPage && (this.sectionReady || this.interactive) && !this.viewModel.busy() && !this.pickerOpen && this.pendingSnapshot == 0;
            String menuLabel = this.getString(R.string.lbl_file_options) + (hasPage ? ", " + this.sectionLabel() : "");
            this.binding.codeEditorFilenameMenu.setTooltipText(menuLabel);
            this.binding.codeEditorFilenameMenu.setContentDescription(this.fileName + ", " + menuLabel);
            this.binding.codeEditorFilenameMenu.setEnabled(enabled);
            this.binding.codeEditorSave.setEnabled(enabled);
            this.binding.codeEditorDirty.setVisibility(this.viewModel.dirty() ? View.VISIBLE : View.GONE);
            EditorChrome.bindSaveAction(this.binding.codeEditorSave, this.viewModel.copyOnly(), this.viewModel.saving() ? R.string.md_edit_saving : (this.viewModel.dirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved));
            // The spinner shows while the section is neither ready nor interactive, and also
            // whenever the view model is busy.
            this.binding.codeEditorLoading.setVisibility(!this.sectionReady && !this.interactive || this.viewModel.busy() ? View.VISIBLE : View.GONE);
            // Readonly follows the same enabled rule as the buttons, so typing is blocked during
            // saves, picker use and snapshots.
            if (this.sectionReady) {
                try {
                    this.runWebCall("setOptions", (new JSONObject()).put("readonly", !enabled).put("saveState", this.viewModel.saving() ? "saving" : (this.viewModel.dirty() ? "dirty" : "saved")).put("lineEndingLabel", CodeEditorLabels.lineEnding(this, this.viewModel.getLineEndingLabel())));
                } catch (JSONException e) {
                    ErrorLog.log(e);
                    // On a JSON failure the rest of the refresh, including the result, toast and
                    // problem check, is skipped.
                    return;
                }
            }

            this.refreshHeader();
            if (this.viewModel.originalSaved() || this.viewModel.copySaved()) {
                // Set on every refresh after any save, so the caller learns whether the original
                // file was written even if the activity is closed later.
                this.setResult(RESULT_OK, (new Intent()).putExtra("code.editor.originalSaved", this.viewModel.originalSaved()));
            }

            if (this.viewModel.saveSerial() > this.seenSaveSerial) {
                this.seenSaveSerial = this.viewModel.saveSerial();
                Toast.makeText(this, this.viewModel.lastSaveCopy() ? R.string.md_edit_saved_copy : R.string.md_edit_saved, Toast.LENGTH_SHORT).show();
                // A save finishing while an exit is pending completes that exit: the session is
                // discarded and the activity finishes.
                if (this.leavePending) {
                    this.viewModel.discardOnExit();
                    this.finish();
                    return;
                }
            }

            // takeProblem hands over the problem for this refresh, so one problem leads to one
            // dialog.
            LargeTextEditorViewModel.Problem problem = this.viewModel.takeProblem();
            if (problem != null) {
                this.showProblemDialog(problem);
            }

        }
    }

    public final void refreshHeader() {
        EditorChrome.updateHeaderHeight(this.binding.getRoot(), this.binding.codeEditorHeader);
        EditorChrome.fitSaveActionToHeader(this.binding.codeEditorHeader, this.binding.codeEditorSave, this.binding.codeEditorBack, (View) null, this.viewModel.copyOnly(), this.binding.codeEditorFilenameGroup, this.binding.codeEditorFilename, this.binding.codeEditorFilenameMenu, this.binding.codeEditorDirty);
        EditorChrome.fitFilenameToHeader(this.binding.codeEditorFilenameGroup, this.binding.codeEditorFilename, this.binding.codeEditorFilenameMenu, this.binding.codeEditorDirty);
    }

    public final void showFileMenu() {
        // Same guards as the enabled state in refreshState, so the menu cannot open while its
        // button would be disabled.
        if (this.viewModel.page() >= 0 && !this.viewModel.busy() && !this.pickerOpen && this.pendingSnapshot == 0 && (this.sectionReady || this.interactive)) {
            dismissFileMenu();
            ViewGroup content = (ViewGroup) this.getLayoutInflater().inflate(R.layout.popup_code_editor_file, this.binding.getRoot(), false);
            content.findViewById(R.id.code_editor_file_wrap).setVisibility(View.GONE);
            content.findViewById(R.id.code_editor_file_save_copy).setOnClickListener(new LargeTextToolbarListener(this, (byte) 0));
            this.getLayoutInflater().inflate(R.layout.large_text_section_actions, content, true);
            View previous = content.findViewById(R.id.large_edit_previous);
            View next = content.findViewById(R.id.large_edit_next);
            // In a right-to-left layout the arrows are rotated so previous and next point in
            // reading direction.
            if (this.binding.getRoot().getLayoutDirection() == 1) {
                previous.setRotation(0.0F);
                next.setRotation(180.0F);
            }

            // Previous needs a page before this one: on page 0 it is disabled.
            previous.setEnabled(this.sectionReady && this.viewModel.page() > 0);
            // Next needs a page after this one: with 3 sections, page 1 allows it (2 < 3) and page
            // 2 does not (3 < 3 fails).
            next.setEnabled(this.sectionReady && this.viewModel.page() + 1 < this.viewModel.pageCount());
            previous.setTooltipText(this.getString(R.string.large_edit_previous));
            next.setTooltipText(this.getString(R.string.large_edit_next));
            previous.setOnClickListener(new LargeTextToolbarListener(this, (byte) 1));
            next.setOnClickListener(new LargeTextToolbarListener(this, (byte) 2));
            TextView jump = (TextView) content.findViewById(R.id.large_edit_jump);
            jump.setText(this.sectionLabel());
            jump.setEnabled(this.sectionReady);
            jump.setContentDescription(this.sectionLabel() + ", " + this.getString(R.string.large_edit_jump));
            jump.setTooltipText(this.getString(R.string.large_edit_jump));
            jump.setOnClickListener(new LargeTextToolbarListener(this, (byte) 3));
            this.fileMenu = EditorChrome.createFileMenu(this.binding.codeEditorFilenameMenu, content);
            // The drop-down offset is 4 dp converted to pixels, for example round(4 × 2.75) = 11
            // at a density of 2.75.
            this.fileMenu.showAsDropDown(this.binding.codeEditorFilenameMenu, 0, Math.round(4.0F * this.getResources().getDisplayMetrics().density), 8388613);
        }
    }

    public final void dismissFileMenu() {
        if (this.fileMenu != null) {
            this.fileMenu.dismiss();
            this.fileMenu = null;
        }

    }

    public final void saveCopy() {
        if (!this.viewModel.busy() && !this.pickerOpen && this.viewModel.page() >= 0) {
            // Persisting first means the picker round trip starts from stored text, in case the
            // activity is recreated while the picker is open.
            this.viewModel.persist();
            // Setting pickerOpen before launching disables all editing actions until the picker
            // returns.
            this.pickerOpen = true;
            this.refreshState();

            try {
                // Asks the system document picker for a new text/plain document, with the current
                // file name suggested as its title.
                this.saveLauncher.launch((new Intent(Intent.ACTION_CREATE_DOCUMENT)).addCategory(Intent.CATEGORY_OPENABLE).setType("text/plain").putExtra(Intent.EXTRA_TITLE, this.fileName), null);
            } catch (ActivityNotFoundException | SecurityException e) {
                // If no picker can be started, both flags are reset so actions are enabled again
                // and no pending exit is left behind.
                this.pickerOpen = false;
                this.leavePending = false;
                this.refreshState();
                this.showProblemDialog(LargeTextEditorViewModel.Problem.SAVE);
            }

        }
    }

    /**
     * Ignored unless a section is ready; otherwise the move to the target page waits for a fresh
     * snapshot through runAfterSnapshot.
     */
    public final void seekAfterSnapshot(int page, boolean adjacent) {
        if (this.sectionReady) {
            this.runAfterSnapshot(new SnapshotAction(this, page, adjacent, (byte) 2));
        }
    }

    public final void showJumpDialog() {
        if (!this.viewModel.busy() && this.viewModel.page() >= 0) {
            EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setSingleLine(true);
            input.setImeOptions(EditorInfo.IME_ACTION_GO);
            // The field starts with the current one-based section number selected, so typing
            // replaces it.
            input.setText(String.valueOf(this.viewModel.page() + 1));
            input.selectAll();
            String description = this.getString(R.string.large_edit_jump_prompt, this.viewModel.pageCount());
            input.setContentDescription(description);
            FrameLayout container = new FrameLayout(this);
            // Side padding of 24 dp, for example 48 px at a density of 2.
            int padding = Math.round(24.0F * this.getResources().getDisplayMetrics().density);
            container.setPadding(padding, 0, padding, 0);
            container.addView(input);
            DialogBuilder builder = new DialogBuilder(this, R.style.AppMessageDialogTheme);
            DialogParams params = (DialogParams) builder.params;
            builder.setTitle(R.string.large_edit_jump);
            params.message = description;
            params.view = container;
            // The confirm button gets no listener here; its own click handler is attached after
            // the dialog is shown, when the button exists.
            builder.setPositiveButton(R.string.lbl_confirm, null);
            // "Last section" is offered as the neutral button.
            EditorActionListener lastListener = new EditorActionListener(this, (byte) 2);
            params.neutralText = params.context.getText(R.string.large_edit_last);
            params.neutralListener = lastListener;
            builder.setNegativeButton(R.string.lbl_cancel, null);
            DialogHolder jumpDialog = builder.create();
            this.dialog = jumpDialog;
            // The button lookup and listeners only happen if the dialog was actually shown.
            if (DialogUtils.tryShowGuarded(jumpDialog)) {
                View confirm = jumpDialog.getButton(-1);
                confirm.setOnClickListener(new DialogFieldListener(this, input, jumpDialog, description, (byte) 2));
                // Routes the keyboard action of the field to the confirm button, so pressing it on
                // the keyboard behaves like tapping confirm.
                input.setOnEditorActionListener(new EditorActionHandler((byte) 3, confirm));
            }

        }
    }

    /**
     * Drops any pending snapshot and exit, then resets loadedPage to -1 so the next refresh
     * reloads the current page from the view model.
     */
    public final void reloadAfterError() {
        if (this.sectionReady && !this.viewModel.busy() && !this.pickerOpen && !this.destroyed) {
            this.cancelPendingSnapshot();
            this.leavePending = false;
            this.loadedPage = -1;
            this.viewModel.persist();
            this.refreshState();
            this.showErrorDialog(R.string.text_edit_load_error, false);
        }
    }

    public final void showErrorDialog(int messageId, boolean finishOnConfirm) {
        if (!this.destroyed && !this.isFinishing()) {
            DialogUtils.dismiss(this.dialog);
            DialogBuilder builder = new DialogBuilder(this, R.style.AppMessageDialogTheme);
            builder.setTitle(R.string.text_edit_title);
            builder.setMessage(messageId);
            ((DialogParams) builder.params).cancelable = !finishOnConfirm;
            builder.setPositiveButton(R.string.lbl_confirm, new ConfirmListener(this, finishOnConfirm, (byte) 0));
            this.dialog = builder.create();
            DialogUtils.tryShowGuarded(this.dialog);
        }
    }

    /**
     * Any problem abandons a pending exit, so a failed save never leads to the activity closing.
     */
    public final void showProblemDialog(LargeTextEditorViewModel.Problem problem) {
        this.leavePending = false;
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        DialogBuilder builder = new DialogBuilder(this, R.style.AppMessageDialogTheme);
        DialogParams params = (DialogParams) builder.params;
        builder.setTitle(R.string.text_edit_title);
        // OPEN cannot be cancelled; SECTION only informs; ENCODING can offer a jump; every other
        // problem offers saving a copy instead.
        switch (problem) {
            case OPEN:
                builder.setMessage(R.string.large_edit_open_error);
                params.cancelable = false;
                builder.setPositiveButton(R.string.lbl_confirm, new EditorActionListener(this, (byte) 0));
                break;
            case SECTION:
                builder.setMessage(R.string.large_edit_draft_error);
                builder.setPositiveButton(R.string.lbl_confirm, null);
                break;
            case ENCODING: {
                // A non-negative result names the section to jump to: for 3 the message shows
                // section 4, and the jump button goes to page 3.
                int targetPage = this.viewModel.invalidSection();
                if (targetPage >= 0) {
                    params.message = this.getString(R.string.large_edit_encoding_error, targetPage + 1);
                    builder.setPositiveButton(R.string.large_edit_jump, new JumpListener(this, targetPage));
                    builder.setNegativeButton(R.string.lbl_cancel, null);
                    break;
                }
                builder.setMessage(R.string.md_edit_save_error);
                builder.setPositiveButton(R.string.lbl_confirm, null);
                break;
            }
            default:
                builder.setMessage(problem == LargeTextEditorViewModel.Problem.CONFLICT ? R.string.md_edit_conflict : (problem == LargeTextEditorViewModel.Problem.NEW_COPY ? R.string.large_edit_new_copy : R.string.md_edit_save_error));
                builder.setPositiveButton(R.string.md_edit_save_copy, new EditorActionListener(this, (byte) 1));
                builder.setNegativeButton(R.string.lbl_cancel, null);
                break;
        }

        this.dialog = builder.create();
        DialogUtils.tryShowGuarded(this.dialog);
    }

    /**
     * Runs the action at once when the editor is interactive; otherwise, if a section is ready, it
     * defers the action until a snapshot arrives. When neither holds, or something is busy or
     * pending, the action is dropped.
     */
    public final void runAfterSnapshot(Runnable action) {
        if (!this.viewModel.busy() && !this.pickerOpen && this.pendingSnapshot == 0) {
            if (this.interactive) {
                action.run();
            } else {
                if (this.sectionReady) {
                    // Ask the web editor for a snapshot; the action runs once it arrives.
                    this.pendingAction = action;
                    // Pre-increment means the first request gets serial 1, keeping 0 free to mean
                    // no request.
                    this.pendingSnapshot = ++this.snapshotSerial;
                    this.refreshState();
                    this.webEditor.evaluate("snapshot(" + this.pendingSnapshot + ")");
                    // The timeout callback is queued 5000 ms after the request, unless
                    // cancelPendingSnapshot removes it first.
                    this.handler.postDelayed(this.snapshotTimeout, 5000L);
                }

            }
        }
    }

    /**
     * Clears all three parts of a pending snapshot together, leaving no state in which an action
     * waits with no request.
     */
    public final void cancelPendingSnapshot() {
        this.handler.removeCallbacks(this.snapshotTimeout);
        this.pendingAction = null;
        this.pendingSnapshot = 0;
    }

    /**
     * With no unsaved changes the session is discarded and the activity closes; otherwise the
     * unsaved-changes dialog opens, but not over a dialog already showing.
     */
    public final void closeOrConfirm() {
        if (!this.viewModel.dirty()) {
            this.viewModel.discardOnExit();
            this.finish();
        } else {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = MarkdownUnsavedChangesDialog.show(this, this.fileName, this.viewModel.copyOnly(), new EditorCallback(this, (byte) 2), new EditorCallback(this, (byte) 3), new EditorCallback(this, (byte) 4));
            }

        }
    }

    /**
     * Keys missing from the payload keep the view model's current value, so a partial payload only
     * updates what it carries.
     */
    public final void restorePosition(JSONObject payload) {
        this.viewModel.setPosition(payload.optInt("selectionStart", this.viewModel.cursor()), payload.optInt("selectionEnd", this.viewModel.selectionEnd()), payload.optInt("scrollTop", this.viewModel.scrollY()));
    }

    public final void applyImeInsets(boolean edge) {
        // Allowed when nothing is busy, or while the first page is still loading for a file opened
        // fresh without a saved session, so the user can still leave a first open.
        if (!this.pickerOpen && this.pendingSnapshot == 0 && (!this.viewModel.busy() || this.viewModel.page() < 0 && !this.hadSession)) {
            LinearLayout root = this.binding.getRoot();
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
            // Hide the keyboard first when it is showing.
            if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
                Window window = this.getWindow();
                new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
                // With edge set, a visible keyboard is only hidden and the close flow does not
                // start.
                if (edge) {
                    return;
                }
            }

            // With a ready section the close flow waits for a snapshot, so the dirty check sees
            // the latest text; without one it goes straight to closeOrConfirm.
            if (this.sectionReady) {
                this.runAfterSnapshot(new EditorCallback(this, (byte) 5));
                return;
            }
            this.closeOrConfirm();
        }
    }

    /**
     * Builds a call of the form method(args), for example setOptions followed by the encoded
     * payload in parentheses, and evaluates it in the web editor.
     */
    public final void runWebCall(String method, JSONObject payload) {
        this.webEditor.evaluate(new StringBuilder(method).append("(").append(WebEditor.encodeArgs(payload)).append(")").toString());
    }
}
