/*
 * Hosts a WebView code and plain-text editor: the view model opens, holds and saves the file, and
 * EditorWebBridge runs script calls such as load, setOptions and snapshot in the page. Most events
 * end in syncEditorState, which the view model's update stream also triggers. It refreshes the
 * header, reports errors, runs a deferred copy save, reacts to a finished save and then calls
 * loadDocument, which sends the source once the page is ready. Exit and save go through
 * requestSnapshot, which waits for the page's reply or a five-second timeout. The boolean flags
 * and pendingSnapshotId are shared state that every action checks before it runs.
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
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityEditCodeBinding;
import net.telrario.officereader.services.TextEncodingPreferences;
import net.telrario.officereader.ui.AdaptivePaneLayout;
import net.telrario.officereader.ui.MarkdownUnsavedChangesDialog;
import net.telrario.officereader.ui.edit.CodeEditorLabels;
import net.telrario.officereader.ui.edit.CodeLanguage;
import net.telrario.officereader.ui.edit.EditorChrome;
import net.telrario.officereader.ui.edit.EditorDocumentAppearance;
import net.telrario.officereader.utils.DialogUtils;
import net.telrario.officereader.viewmodels.CodeEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultCallbacks;
import unnamed.ActivityResultContractHolder;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.BackPressedCallback;
import unnamed.EditCodeBridgeListener;
import unnamed.EditCodeClickListener;
import unnamed.EditorWebBridge;
import unnamed.KClassHandle;
import androidx.core.view.WindowInsetsControllerCompat;
import unnamed.LongClickDispatcher;
import unnamed.MessageDialogBuilder;
import unnamed.ReflectionHelper;
import unnamed.AppLogger;
import unnamed.ViewInsetsUtils;
import unnamed.ViewModelUtils;

public final class EditCodeActivity extends BaseEditorActivity {

    /**
     * Result extra set by syncEditorState: true when the original file was saved, false when only
     * a copy was saved.
     */
    public static final String EXTRA_ORIGINAL_SAVED = "code.editor.originalSaved";
    /**
     * Intent extra key only; the flag is honoured just when the path is also a plain-text path.
     */
    private static final String STATE_PLAIN_TEXT = "code.editor.plainText";

    /**
     * Carries the snapshot timeout; onDestroy removes all its callbacks and messages.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ActivityEditCodeBinding binding;
    public CodeEditorViewModel viewModel;
    public EditorWebBridge editorBridge;
    public ActivityResultLauncher saveCopyLauncher;
    public String filePath;
    public Dialog dialog;
    public PopupWindow filePopup;
    public boolean editorLoaded;
    public boolean webReady;
    /**
     * Ensures the load script is sent only once; it is reset on a JSON failure or an editor
     * failure so the load can be retried.
     */
    public boolean loadRequested;
    public boolean destroyed;
    /**
     * When set, runScript sends nothing, loadDocument does nothing and requestSnapshot runs its
     * follow-up at once.
     */
    public boolean fallbackMode;
    /**
     * Set by the save choice in the unsaved-changes dialog; every error and a failed picker launch
     * clear it again.
     */
    public boolean exitAfterSave;
    /**
     * True while the create-document picker is open; it blocks back, save, the file menu and a
     * second picker, and survives recreation.
     */
    public boolean pickerShowing;
    public boolean plainText;
    public boolean documentDark;
    public JSONObject documentTheme;
    /**
     * Chosen copy destination that is still waiting to be written; syncEditorState uses it once
     * the view model is ready and idle.
     */
    public Uri copyResultUri;
    public Runnable snapshotCallback;
    /**
     * Zero means no snapshot is pending; otherwise it holds the id sent in the snapshot script,
     * and save and menu stay disabled until it clears.
     */
    public int pendingSnapshotId;
    public int pendingLoadCount;
    /**
     * Only ever incremented, so each snapshot request gets a new id starting at 1.
     */
    public int snapshotSerial;
    /**
     * Baseline for the view model's save serial, so each completed save shows its toast once.
     */
    public int lastSaveSerial;
    /**
     * -1 means no saved selection is waiting to be applied.
     */
    public int restoredSelectionStart = -1;
    public int restoredSelectionEnd;
    /**
     * If the page has not answered within five seconds, drops the pending snapshot and its
     * follow-up without running it, then re-syncs so the controls become usable again.
     */
    public final Runnable snapshotTimeout = () -> {
        if (pendingSnapshotId > 0) {
            pendingSnapshotId = 0;
            snapshotCallback = null;
            syncEditorState();
        }
    };

    public static Intent newIntent(Context context, String filePath) {
        return new Intent(context, EditCodeActivity.class)
            .putExtra("filePath", filePath);
    }

    /**
     * Routes by size: a plain-text path of 10,000,000 bytes goes to the large text editor, with
     * the stored encoding when none is given; one of 1,000 bytes opens here in plain-text mode.
     * The offset is used only on the large-editor path.
     */
    public static Intent newTextIntent(Context context, String filePath, String encoding, long offset) {
        // Plain text files over 8 MiB open in the large text editor.
        if (CodeLanguage.isPlainTextPath(filePath)
                && new File(filePath).length() > 8_388_608L) {
            return EditLargeTextActivity.newIntent(context, filePath,
                encoding == null ? new TextEncodingPreferences(context).get(filePath) : encoding, offset);
        }
        return newIntent(context, filePath).putExtra(STATE_PLAIN_TEXT, true);
    }

    public static Intent newTextIntent(Context context, String filePath) {
        return newTextIntent(context, filePath, null, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.code_edit_title);

        // Gets the view model from this activity's store under a key made from the fixed prefix
        // and the class's canonical name.
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClassHandle modelClass = ReflectionHelper.classOf(CodeEditorViewModel.class);
        String modelName = modelClass.canonicalName();
        // Local and anonymous classes have no canonical name, so no key can be built and setup
        // stops here.
        if (modelName == null) {
            AppLogger.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = provider.get(
            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), CodeEditorViewModel.class);
        // Taking the current serial as the baseline keeps a save made before recreation from
        // toasting again.
        lastSaveSerial = viewModel.getSaveSerial();
        try {
            // After recreation the saved path wins over the intent's.
            filePath = savedInstanceState == null
                ? getIntent().getStringExtra("filePath")
                : savedInstanceState.getString("filePath");
            plainText = getIntent() != null
                && CodeLanguage.isPlainTextPath(filePath)
                && getIntent().getBooleanExtra(STATE_PLAIN_TEXT, false);
            if (savedInstanceState != null) {
                pickerShowing = savedInstanceState.getBoolean("code.editor.picker");
                exitAfterSave = savedInstanceState.getBoolean("code.editor.exit");
                String pendingCopy = savedInstanceState.getString("code.editor.copyResult");
                if (pendingCopy != null) copyResultUri = Uri.parse(pendingCopy);
                // The saved selection is kept only for a view model that is not ready yet; a ready
                // one still holds its own selection. It is applied later in syncEditorState.
                if (!viewModel.isReady()) {
                    restoredSelectionStart = savedInstanceState.getInt("code.editor.selectionStart");
                    restoredSelectionEnd =
                        savedInstanceState.getInt("code.editor.selectionEnd");
                }
            }
        } catch (RuntimeException ignored) {
            filePath = null;
            plainText = false;
        }
        setTitle(plainText ? R.string.text_edit_title : R.string.code_edit_title);

        saveCopyLauncher = registerForActivityResult(new ActivityResultContractHolder((byte) 4),
            new ActivityResultCallbacks((byte) 21, this));

        // The header button passes false, so hiding the keyboard does not end the back handling as
        // it does for the system callback.
        binding.codeEditorBack.setOnClickListener(view -> onBackPressed(false));
        binding.codeEditorSave.setOnClickListener(new EditCodeClickListener(this, (byte) 3));
        binding.codeEditorSave.setOnLongClickListener(new LongClickDispatcher((byte) 2, this));
        binding.codeEditorFilenameMenu.setOnClickListener(view -> showFileMenu());
        binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        // Header height is refreshed on every layout, but the heavier header refit runs only when
        // the width changes.
        binding.getRoot().addOnLayoutChangeListener((view, left, top, right, bottom,
                                                     oldLeft, oldTop, oldRight, oldBottom) -> {
            EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
            if ((right - left) != (oldRight - oldLeft)) updateHeaderLayout();
        });
        binding.codeEditorWeb.addOnLayoutChangeListener((view, left, top, right, bottom,
                                                         oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((right - left) != (oldRight - oldLeft)) updateHeaderLayout();
        });
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback((byte) 1, this));

        editorBridge = new EditorWebBridge(binding.codeEditorWeb,
            plainText ? R.string.text_edit_title : R.string.code_edit_title,
            plainText ? R.string.text_edit_load_error : R.string.code_edit_load_error,
            50_397_184L,
            new EditCodeBridgeListener(this));
        editorBridge.setPlainText(plainText);
        // Every update from the view model re-runs the full state sync.
        viewModel.updates().observe(this, unused -> syncEditorState());
        // On a fresh start there is no draft token and the scroll is 0; after recreation both come
        // from the saved state.
        viewModel.open(this, filePath,
            savedInstanceState == null ? null
                : savedInstanceState.getString("code.editor.draft"), -1,
            savedInstanceState == null ? 0
                : savedInstanceState.getInt("code.editor.scroll"), false);
    }

    @Override
    public void onStop() {
        dismissFilePopup();
        // Persisting the draft here keeps unsaved edits when the screen goes to the background.
        if (viewModel != null) viewModel.persistDraft();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first so late callbacks, dialogs and scripts become no-ops; clearing the handler
        // also drops a pending snapshot timeout.
        destroyed = true;
        dismissFilePopup();
        mainHandler.removeCallbacksAndMessages(null);
        DialogUtils.dismiss(dialog);
        if (editorBridge != null) editorBridge.destroy(false);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
        outState.putString("code.editor.draft", viewModel.getDraftToken());
        outState.putInt("code.editor.scroll", viewModel.getScrollY());
        outState.putInt("code.editor.selectionStart", viewModel.getSelectionStart());
        outState.putInt("code.editor.selectionEnd", viewModel.getSelectionEnd());
        outState.putBoolean("code.editor.picker", pickerShowing);
        outState.putBoolean("code.editor.exit", exitAfterSave);
        // A chosen copy destination that has not been written yet is kept across recreation as a
        // string.
        if (copyResultUri != null) outState.putString("code.editor.copyResult", copyResultUri.toString());
        viewModel.persistDraft();
        super.onSaveInstanceState(outState);
    }

    public boolean isPlainTextScreen() {
        return plainText;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDocumentTheme();
    }

    public final void onBackPressed(boolean fromCallback) {
        // Ignored while a save, a snapshot or the picker is in progress.
        if (viewModel.isSaving() || pendingSnapshotId != 0 || pickerShowing) return;
        LinearLayout root = binding.getRoot();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        // A visible keyboard is hidden first.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            Window window = getWindow();
            new WindowInsetsControllerCompat(window, binding.getRoot()).hide(WindowInsetsCompat.Type.ime());
            // From the system callback, hiding the keyboard uses up the press; the header button
            // goes on to exit.
            if (fromCallback) {
                return;
            }
        }
        // Once the page is loaded, its current text is captured first so the dirty check sees the
        // latest edits.
        if (editorLoaded) {
            requestSnapshot(this::confirmExit);
            return;
        }
        confirmExit();
    }

    /**
     * Without a loaded page, only fallback mode runs the follow-up, and then at once; otherwise
     * the request is dropped.
     */
    public final void requestSnapshot(Runnable afterSnapshot) {
        if (!editorLoaded) {
            if (fallbackMode) afterSnapshot.run();
            return;
        }
        // Only one snapshot at a time: a request made while saving or while another is pending is
        // dropped and its follow-up never runs.
        if (viewModel.isSaving() || pendingSnapshotId != 0) return;
        // The first request sends snapshot(1), the next snapshot(2), so the reply can be matched
        // to the request.
        pendingSnapshotId = ++snapshotSerial;
        snapshotCallback = afterSnapshot;
        // Syncing before the script disables save and the menu and makes the page read-only while
        // the snapshot is pending.
        syncEditorState();
        runScript("snapshot(" + pendingSnapshotId + ")");
        mainHandler.postDelayed(snapshotTimeout, 5_000L);
    }

    public final void confirmExit() {
        // A clean document exits at once and drops its draft.
        if (!viewModel.isDirty()) {
            viewModel.discardDraft();
            finish();
            return;
        }
        // A dialog that is already showing is left as is, so repeated presses do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = MarkdownUnsavedChangesDialog.show(
            this,
            viewModel.getFileName(),
            viewModel.isCopyOnly(),
            () -> {
                // syncEditorState finishes the activity once the save serial advances and the
                // document is clean.
                exitAfterSave = true;
                viewModel.save(EditCodeActivity.this);
                syncEditorState();
            },
            this::launchCreateDocument,
            () -> {
                viewModel.discardDraft();
                finish();
            });
    }

    /**
     * Runs at the end of every sync, so it is called often; it proceeds only once the page and the
     * view model are both ready and no load was sent yet.
     */
    public final void loadDocument() {
        if (!webReady || loadRequested || !viewModel.isReady()
                || destroyed || fallbackMode) {
            return;
        }
        loadRequested = true;
        try {
            JSONObject labels = CodeEditorLabels.create(this);
            // Computes the theme here if onResume has not done it yet.
            if (documentTheme == null) updateDocumentTheme();
            JSONObject theme = editorBridge.themeOptions();
            JSONObject options = new JSONObject()
                .put("source", viewModel.getSource())
                .put("language", CodeLanguage.forPath(filePath).id())
                .put("plainText", plainText)
                .put("tabletLayout", plainText
                    && AdaptivePaneLayout.isTabletWindow(getResources().getConfiguration()))
                .put("labels", labels)
                .put("theme", theme)
                .put("fontSize", 16)
                .put("documentDark", documentDark)
                .put("documentTheme", documentTheme)
                .put("splitPreview", canSplitPreview())
                .put("selectionStart", viewModel.getSelectionStart())
                .put("selectionEnd", viewModel.getSelectionEnd())
                .put("scrollTop", viewModel.getScrollY())
                .put("languageTag", getResources().getConfiguration()
                    .getLocales().get(0).toLanguageTag())
                .put("encodingLabel", viewModel.getEncodingLabel())
                .put("lineEndingLabel", CodeEditorLabels.lineEnding(
                    this, viewModel.getLineEndingLabel()));
            // The whole options object goes to the page's load function as a JavaScript literal.
            runScript("load(" + EditorWebBridge.toJsLiteral(options) + ")");
        } catch (JSONException error) {
            // Cleared so a later sync can retry; the dialog's confirm button closes the screen.
            loadRequested = false;
            showErrorDialog(plainText ? R.string.text_edit_load_error
                : R.string.code_edit_load_error, this::finish);
        }
    }

    /**
     * Recomputed on every resume and configuration change; it is pushed to the page only once the
     * page is loaded.
     */
    public final void updateDocumentTheme() {
        if (binding == null || destroyed) return;
        try {
            documentDark = EditorDocumentAppearance.isDark(this, filePath);
            documentTheme = EditorDocumentAppearance.theme(this, documentDark);
            if (!editorLoaded) return;
            runScript("setOptions(" + EditorWebBridge.toJsLiteral(new JSONObject()
                .put("theme", editorBridge.themeOptions())
                .put("documentDark", documentDark)
                .put("documentTheme", documentTheme)) + ")");
        } catch (JSONException ignored) {
            // Leave the last valid theme in place.
        }
    }

    public final void showFileMenu() {
        // The menu cannot open before the document is ready, while saving, while a snapshot is
        // pending or after destroy.
        if (!viewModel.isReady() || viewModel.isSaving() || pendingSnapshotId != 0 || destroyed) {
            return;
        }
        dismissFilePopup();
        View content = getLayoutInflater().inflate(
            R.layout.popup_code_editor_file, binding.getRoot(), false);
        content.findViewById(R.id.code_editor_file_save_copy)
            .setOnClickListener(view -> {
                dismissFilePopup();
                launchCreateDocument();
            });
        // Line wrapping is hidden in plain-text mode.
        content.findViewById(R.id.code_editor_file_wrap)
            .setVisibility(plainText ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.code_editor_file_wrap)
            .setOnClickListener(new EditCodeClickListener(this, (byte) 1));
        filePopup = EditorChrome.createFileMenu(binding.codeEditorFilenameMenu, content);
        // The 4 dp offset becomes pixels, for example 11 at density 2.75.
        filePopup.showAsDropDown(binding.codeEditorFilenameMenu, 0,
            Math.round(4 * getResources().getDisplayMetrics().density),
            android.view.Gravity.END);
    }

    public final void dismissFilePopup() {
        if (filePopup != null) {
            filePopup.dismiss();
            filePopup = null;
        }
    }

    public final void launchCreateDocument() {
        if (!viewModel.isReady() || viewModel.isSaving() || pickerShowing) return;
        // The type comes from the file name's lowercased extension; a name without a registered
        // type is offered as text/plain.
        String extension = MimeTypeMap.getFileExtensionFromUrl(viewModel.getFileName())
            .toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mime == null ? "text/plain" : mime)
            .putExtra(Intent.EXTRA_TITLE, viewModel.getFileName());
        // Set and synced before launch so the controls are disabled while the picker is open.
        pickerShowing = true;
        syncEditorState();
        try {
            saveCopyLauncher.launch(intent, null);
        } catch (ActivityNotFoundException ignored) {
            pickerShowing = false;
            exitAfterSave = false;
            syncEditorState();
            showSaveErrorDialog(false);
        }
    }

    /** Clears the pending snapshot and load state, keeps the draft and reports the load error. */
    public final void handleEditorFailure() {
        pendingSnapshotId = 0;
        snapshotCallback = null;
        exitAfterSave = false;
        // The pending snapshot is already cleared, so its timeout has nothing left to do.
        mainHandler.removeCallbacks(snapshotTimeout);
        editorLoaded = false;
        loadRequested = false;
        viewModel.persistDraft();
        // Tries the load again at once; this only goes ahead while the page is still reported
        // ready.
        loadDocument();
        showErrorDialog(plainText ? R.string.text_edit_load_error
            : R.string.code_edit_load_error, null);
    }

    /**
     * Central refresh: it applies deferred state, reports errors, updates the header and the
     * page's options, tracks completed saves and finally attempts the load. A finished save with
     * exitAfterSave set ends here by closing the screen.
     */
    public final void syncEditorState() {
        if (destroyed) return;
        // Applied once the view model is ready, then reset to -1 so it runs only once.
        if (viewModel.isReady() && restoredSelectionStart >= 0) {
            viewModel.updateSelection(restoredSelectionStart, restoredSelectionEnd);
            restoredSelectionStart = -1;
        }
        if (viewModel.isReady() && !viewModel.isSaving() && copyResultUri != null) {
            Uri pendingCopy = copyResultUri;
            // Cleared before the copy save starts so a later sync does not write it twice.
            copyResultUri = null;
            viewModel.saveCopy(this, pendingCopy);
        }
        int error = viewModel.getError();
        // 1 is a load failure, 3 a save conflict, any other value a save failure.
        if (error != 0) {
            viewModel.clearError();
            // Any error cancels a pending exit after save.
            exitAfterSave = false;
            if (error == 1) {
                showErrorDialog(plainText ? R.string.text_edit_load_error
                    : R.string.code_edit_load_error, this::finish);
            } else {
                showSaveErrorDialog(
                    error == 3);
            }
        }
        binding.codeEditorFilename.setText(viewModel.getFileName());
        binding.codeEditorFilename.setTooltipText(viewModel.getFileName());
        binding.codeEditorFilenameMenu.setContentDescription(
            viewModel.getFileName() + ", " + getString(R.string.lbl_file_options));
        binding.codeEditorFilenameMenu.setTooltipText(getString(R.string.lbl_file_options));
        binding.codeEditorDirty.setVisibility(viewModel.isDirty() ? View.VISIBLE : View.GONE);
        EditorChrome.bindSaveAction(
            binding.codeEditorSave,
            viewModel.isCopyOnly(),
            viewModel.isSaving() ? R.string.md_edit_saving
                : viewModel.isDirty() ? R.string.md_edit_unsaved : R.string.md_edit_saved);
        // Save and the menu are enabled only when the document is loaded or in fallback mode, with
        // no save, snapshot or picker in progress.
        boolean ready = viewModel.isReady()
            && (editorLoaded || fallbackMode)
            && !viewModel.isSaving()
            && pendingSnapshotId == 0
            && !pickerShowing;
        binding.codeEditorSave.setEnabled(ready);
        binding.codeEditorFilenameMenu.setEnabled(ready);
        // The read-only flag, labels and save state are sent only after the page has loaded the
        // document.
        if (editorLoaded) {
            try {
                runScript("setOptions(" + EditorWebBridge.toJsLiteral(new JSONObject()
                    .put("readonly", !ready)
                    .put("encodingLabel", viewModel.getEncodingLabel())
                    .put("lineEndingLabel", CodeEditorLabels.lineEnding(
                        this, viewModel.getLineEndingLabel()))
                    .put("saveState", viewModel.isSaving() ? "saving"
                        : viewModel.isDirty() ? "dirty" : "saved")) + ")");
            } catch (JSONException ignored) {
                // The current document is still valid; skip only the metadata refresh.
            }
        }
        updateHeaderLayout();
        // Once anything was saved, the caller gets RESULT_OK; the extra tells an original save
        // apart from a copy-only save.
        if (viewModel.hasSavedOriginal() || viewModel.hasSavedCopy()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ORIGINAL_SAVED,
                viewModel.hasSavedOriginal()));
        }
        // For example, a baseline of 2 and a view model serial of 3 shows one toast and moves the
        // baseline to 3.
        if (viewModel.getSaveSerial() > lastSaveSerial) {
            lastSaveSerial = viewModel.getSaveSerial();
            Toast.makeText(this,
                viewModel.wasLastSaveCopy() ? R.string.md_edit_saved_copy
                    : R.string.md_edit_saved,
                Toast.LENGTH_SHORT).show();
            // Returning here skips the load attempt for a screen that is closing.
            if (exitAfterSave && !viewModel.isDirty()) {
                viewModel.discardDraft();
                finish();
                return;
            }
        }
        loadDocument();
    }

    public final void showErrorDialog(int message, Runnable onConfirm) {
        // Replaces any open dialog; with a confirm action it cannot be cancelled, so the user must
        // confirm it.
        if (destroyed || isFinishing()) return;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        MessageDialogBuilder builder =
            new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(plainText ? R.string.text_edit_title : R.string.code_edit_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.lbl_confirm, (ignored, which) -> {
            if (onConfirm != null) onConfirm.run();
        });
        dialog = builder.create();
        dialog.setCancelable(onConfirm == null);
        DialogUtils.showGuarded(dialog);
    }

    /**
     * Offers a copy save after a failed save or a conflict; Cancel just closes the dialog.
     */
    public final void showSaveErrorDialog(boolean conflict) {
        if (destroyed || isFinishing()) return;
        MessageDialogBuilder builder =
            new MessageDialogBuilder(this, R.style.AppMessageDialogTheme);
        builder.setTitle(plainText ? R.string.text_edit_title : R.string.code_edit_title);
        builder.setMessage(conflict ? R.string.md_edit_conflict : R.string.md_edit_save_error);
        builder.setPositiveButton(R.string.md_edit_save_copy,
            (ignored, which) -> launchCreateDocument());
        builder.setNegativeButton(R.string.lbl_cancel, null);
        dialog = builder.create();
        DialogUtils.showGuarded(dialog);
    }

    @Override
    public boolean shouldApplyImeInsetsToContent() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDocumentTheme();
        updateHeaderLayout();
    }

    public final void updateHeaderLayout() {
        // Also called from layout listeners, so it must cope with a missing binding or view model
        // and with a destroyed screen.
        if (binding == null || viewModel == null || destroyed) return;
        EditorChrome.updateHeaderHeight(binding.getRoot(), binding.codeEditorHeader);
        EditorChrome.fitSaveActionToHeader(
            binding.codeEditorHeader,
            binding.codeEditorSave,
            binding.codeEditorBack,
            null,
            viewModel.isCopyOnly(),
            binding.codeEditorFilenameGroup,
            binding.codeEditorFilename,
            binding.codeEditorFilenameMenu,
            binding.codeEditorDirty);
        EditorChrome.fitFilenameToHeader(
            binding.codeEditorFilenameGroup,
            binding.codeEditorFilename,
            binding.codeEditorFilenameMenu,
            binding.codeEditorDirty);
        // The page is told about the split preview and tablet layout only once it is loaded.
        if (!editorLoaded) return;
        try {
            runScript("setOptions(" + EditorWebBridge.toJsLiteral(new JSONObject()
                .put("splitPreview", canSplitPreview())
                .put("tabletLayout", plainText
                    && AdaptivePaneLayout.isTabletWindow(getResources().getConfiguration()))) + ")");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Never true in plain-text mode; it uses the web view's measured width once it is laid out,
     * and otherwise a check on the configuration alone.
     */
    public final boolean canSplitPreview() {
        int contentWidth = binding.codeEditorWeb.getWidth();
        Configuration configuration = getResources().getConfiguration();
        return !plainText && (contentWidth > 0
            ? AdaptivePaneLayout.canSplit(configuration, contentWidth,
                getResources().getDisplayMetrics().density)
            : AdaptivePaneLayout.canSplit(configuration));
    }

    public final void runScript(String script) {
        // Scripts are dropped silently until the page is ready, after destroy and in fallback
        // mode.
        if (!webReady || destroyed || fallbackMode) return;
        editorBridge.evaluate(script);
    }

    public final void restoreViewState(JSONObject viewState) {
        // Missing keys keep the view model's current values; a missing end collapses the selection
        // to its start.
        int start = viewState.optInt("selectionStart",
            viewModel.getSelectionStart());
        int end = viewState.optInt("selectionEnd", start);
        viewModel.updateSelection(start, end);
        viewModel.updatePosition(-1,
            viewState.optInt("scrollTop", viewModel.getScrollY()), false);
    }
}
