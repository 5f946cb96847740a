/*
 * Runs a bottom sheet where the user names a new file, picks its format and picks a destination:
 * Documents, Downloads, or a local folder chosen through the system folder picker. The choices
 * (extension, location, picked folder, typed name) are saved in onSaveInstanceState and read back
 * in onCreate and onViewCreated. The creation outcome and the busy/finished flags live in
 * CreationModel, which survives recreation. Format buttons call setExtension, and setExtension,
 * onFolderPicked and clearErrors all end in updateUi, which redraws every control from the fields
 * and the model flags. handleResult runs on resume and on each change of the model's result: it
 * shows an error, or on success dismisses the sheet and opens the new file.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;
import net.telrario.officereader.services.HomeCreateFormats;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.CreateFileFormatPicker;
import unnamed.CreateFileResult;
import unnamed.DialogActionClickListener;
import unnamed.DialogHandle;
import unnamed.BaseViewModel;
import unnamed.FileNameResolver;
import unnamed.MutableState;
import unnamed.NameInputWatcher;
import unnamed.SwitchingConsumer;
import unnamed.ThemedDialogFragment;

public final class HomeCreateFileDialog extends ThemedDialogFragment {

    /**
     * Destination codes stored in location. getPublicDirectory maps only LOCATION_DOWNLOADS to
     * Downloads and every other value to Documents; LOCATION_OTHER instead uses pickedFile when
     * one is set.
     */
    private static final int LOCATION_DOCUMENTS = 1;
    private static final int LOCATION_DOWNLOADS = 2;
    private static final int LOCATION_OTHER = 3;

    /**
     * Parallel to formatExtensions: entry i here is the button for extension i there.
     * onViewCreated and updateUi both depend on the two arrays keeping the same order and length.
     */
    public static final int[] formatButtonIds = new int[]{R.id.create_file_word, R.id.create_file_excel,
            R.id.create_file_ppt, R.id.create_file_pdf, R.id.create_file_hwp, R.id.create_file_txt};

    /**
     * Also the fallback table when onCreate restores a saved int "format" instead of a valid
     * extension string.
     */
    public static final String[] formatExtensions = new String[]{"docx", "xlsx", "pptx", "pdf", "hwp",
            "txt"};

    public TextInputEditText nameInput;
    public TextInputLayout nameLayout;
    public TextView errorView;
    public MaterialButton destinationButton;
    public PopupWindow popupWindow;
    public CreateFileFormatPicker formatStatusHelper;
    public CreationModel creationModel;

    /**
     * Starts on the first format, which is also what restore falls back to.
     */
    public String extension = "docx";
    public int location = LOCATION_DOCUMENTS;
    /**
     * Only read when location is LOCATION_OTHER. onFolderPicked sets it, and it is restored from
     * the "picked" path.
     */
    public File pickedFile;

    /** Picks the destination folder (a document tree) for "Other location". */
    public final ActivityResultLauncher<Void> pickerLauncher = registerForActivityResult(
            new ActivityResultContract<Void, ActivityResult>() {
                @Override
                public Intent createIntent(Context context, Void input) {
                    return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                }

                @Override
                public ActivityResult parseResult(int resultCode, Intent intent) {
                    // The result code and intent are passed through unchanged, so onFolderPicked
                    // does its own RESULT_OK and Uri checks.
                    return new ActivityResult(resultCode, intent);
                }
            }, this::onFolderPicked);

    /**
     * Showing after the activity has saved its state would throw, so the call is skipped in that
     * case and while the activity is finishing or destroyed. showNow commits at once, so a second
     * call finds the tag and cannot stack two sheets.
     */
    public static void show(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (activity.isFinishing() || activity.isDestroyed() || fragmentManager.isStateSaved()) {
            return;
        }
        if (fragmentManager.findFragmentByTag("home_create_file") == null) {
            new HomeCreateFileDialog().showNow(fragmentManager, "home_create_file");
        }
    }

    /**
     * LOCATION_OTHER also yields Documents here. updateUi only uses this path for LOCATION_OTHER
     * when no folder was picked.
     */
    public static File getPublicDirectory(int location) {
        return Environment.getExternalStoragePublicDirectory(location == LOCATION_DOWNLOADS
                ? Environment.DIRECTORY_DOWNLOADS
                : Environment.DIRECTORY_DOCUMENTS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default key, so recreation gets back the same model instance and its pending result.
        creationModel = new ViewModelProvider(this).get(CreationModel.class);
        // Restore runs before the view exists, so these fields are already set when onViewCreated
        // calls updateUi.
        if (savedInstanceState != null) {
            int savedFormat = savedInstanceState.getInt("format", 0);
            String savedExtension = savedInstanceState.getString("extension");
            // A missing or unsupported extension falls back to the int "format": 3 gives "txt", 0
            // to 2 index formatExtensions, and any other value gives "docx". For example 1 gives
            // "xlsx" and 7 gives "docx".
            if (savedExtension == null || !HomeCreateFormats.isSupported(savedExtension)) {
                savedExtension = savedFormat == 3
                        ? "txt"
                        : formatExtensions[savedFormat < 0 || savedFormat >= 3 ? 0 : savedFormat];
            }
            extension = savedExtension;
            location = savedInstanceState.getInt("location", LOCATION_DOCUMENTS);
            String path = savedInstanceState.getString("picked");
            // No saved "picked" key means no picked folder.
            pickedFile = path == null ? null : new File(path);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onStart casts requireDialog() to DialogHandle, so this must keep returning that type.
        return new DialogHandle(requireContext(), R.style.StoragePickerDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_create_file_sheet, container, false);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed so it does not outlive the view it was shown over.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        // View references are cleared so the fragment holds nothing from the destroyed view.
        // handleResult and updateUi test nameInput for null to detect that no view exists.
        nameInput = null;
        nameLayout = null;
        errorView = null;
        destinationButton = null;
        formatStatusHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A successful result that arrived while the fragment was not resumed was skipped by
        // handleResult, and this call delivers it.
        handleResult();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extension", extension);
        outState.putInt("location", location);
        if (pickedFile != null) {
            outState.putString("picked", pickedFile.getPath());
        }
        // The typed name is saved so onViewCreated can restore it instead of the default untitled
        // name.
        if (nameInput != null && nameInput.getText() != null) {
            outState.putString("name", nameInput.getText().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogHandle dialog = (DialogHandle) requireDialog();
        float density = getResources().getDisplayMetrics().density;
        // The peek height of 560dp is converted to pixels, for example 1120 px at density 2.0.
        // Together with skipCollapsed, non-hideable and EXPANDED, the sheet opens fully and cannot
        // be swiped away.
        dialog.getBehavior().setPeekHeight(Math.round(density * 560f));
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setHideable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(R.drawable.storage_picker_sheet_background);
        }
        if (dialog.getWindow() != null) {
            // With adjust-resize the window shrinks for the keyboard, so the name field and
            // buttons are not covered.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        DialogTouchGuard.install(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = view.findViewById(R.id.create_file_name);
        nameLayout = view.findViewById(R.id.create_file_name_layout);
        destinationButton = view.findViewById(R.id.create_file_destination);
        errorView = view.findViewById(R.id.create_file_error);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.create_file_title));
        AccessibilityUtils.setHeading(view.findViewById(R.id.create_file_heading), true);
        // After recreation the saved "name" is used. If none was saved, setText(null) leaves the
        // field empty.
        nameInput.setText(savedInstanceState == null ? getString(R.string.create_file_untitled)
                : savedInstanceState.getString("name"));
        nameInput.addTextChangedListener(new NameInputWatcher((byte) 3, this));
        for (int i = 0; i < formatButtonIds.length; i++) {
            // Each listener captures its own index, so button i always selects
            // formatExtensions[i].
            final int index = i;
            view.findViewById(formatButtonIds[i]).setOnClickListener(v -> setExtension(formatExtensions[index]));
        }
        formatStatusHelper = new CreateFileFormatPicker(view, new SwitchingConsumer((byte) 28, this));
        destinationButton.setOnClickListener(new DialogActionClickListener(this, (byte) 0));
        view.findViewById(R.id.create_file_cancel).setOnClickListener(new DialogActionClickListener(this, (byte) 1));
        view.findViewById(R.id.create_file_close).setOnClickListener(new DialogActionClickListener(this, (byte) 2));
        view.findViewById(R.id.create_file_confirm).setOnClickListener(new DialogActionClickListener(this, (byte) 3));
        // The observer is tied to the view's lifecycle, so result changes only reach handleResult
        // while this view exists.
        creationModel.result.observe(getViewLifecycleOwner(), value -> handleResult());
        // Brings the freshly inflated controls in line with the restored fields and model flags.
        updateUi();
    }

    public final void setExtension(String nextExtension) {
        // Choosing the format that is already selected leaves the name untouched but still clears
        // errors and refreshes.
        boolean unchanged = extension.equals(nextExtension);
        extension = nextExtension;
        Editable name = nameInput.getText();
        if (!unchanged && name != null) {
            String current = name.toString();
            int end = current.length();
            // Trailing whitespace and control characters (anything up to ' ') are skipped, so the
            // suffix is found before them.
            while (end > 0 && current.charAt(end - 1) <= ' ') {
                end--;
            }
            int dot = current.lastIndexOf('.', end - 1);
            // The suffix is swapped only when it is a known one and the dot is not the first
            // character. For example, "report.docx  " with "xlsx" gives end 11 and dot 6, so
            // "docx" at 7 to 11 is replaced and the result is "report.xlsx  ".
            if (dot > 0 && HomeCreateFormats.isKnownSuffix(current.substring(dot + 1, end))) {
                name.replace(dot + 1, end, nextExtension);
            }
        }
        // A new format can change the outcome, so errors from the previous attempt are dropped.
        clearErrors();
        updateUi();
    }

    /**
     * A picked folder that maps to a local path becomes the "other location"; one without a local
     * path (a cloud provider's tree) is reported in the error view instead.
     */
    public final void onFolderPicked(ActivityResult outcome) {
        Intent data = outcome.getData();
        // A cancelled picker or an empty result keeps the previous destination.
        if (outcome.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String filePath = treeUriToPath(data.getData());
        if (filePath == null) {
            if (errorView != null) {
                errorView.setText(R.string.create_file_local_folder);
                errorView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The location switches only once a local path is known.
        location = LOCATION_OTHER;
        pickedFile = new File(filePath);
        clearErrors();
        updateUi();
    }

    /**
     * The local path of an external-storage document tree: "primary:Documents/x" is under the
     * primary storage, "1234-ABCD:x" under /storage/1234-ABCD. Other providers give null.
     */
    public static String treeUriToPath(Uri treeUri) {
        // Only the external storage provider uses document IDs of the form volume:path.
        if (!"com.android.externalstorage.documents".equals(treeUri.getAuthority())) {
            return null;
        }
        String documentId;
        try {
            // A Uri that is not a tree Uri makes getTreeDocumentId throw, and that is treated as
            // having no local path.
            documentId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = documentId.indexOf(':');
        // A missing colon or an empty volume part gives no path.
        if (colon <= 0) {
            return null;
        }
        String volume = documentId.substring(0, colon);
        String relative = documentId.substring(colon + 1);
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        // An empty relative part means the volume root itself, so "primary:" yields the external
        // storage directory.
        return relative.isEmpty() ? root : root + "/" + relative;
    }

    /** "report.docx" with "xlsx" gives "report.xlsx"; a name that is only a suffix is refused. */
    public static String withExtension(String name, String extension) {
        // Only the text after the last dot is replaced. For example, "a.b.docx" with "txt" gives
        // "a.b.txt", and "notes" gives "notes.txt". ".docx" leaves an empty base and throws, which
        // updateUi catches.
        int dot = name.lastIndexOf('.');
        String base = dot >= 0 ? name.substring(0, dot) : name;
        if (base.trim().isEmpty()) {
            throw new IllegalArgumentException("No base name");
        }
        return base + "." + extension;
    }

    public final void clearErrors() {
        if (nameLayout != null) {
            nameLayout.setError(null);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Only an error result is dropped, and only while no creation is running, so a success is
        // kept for handleResult to open. Setting null also runs handleResult through the observer,
        // which then stops at the null check.
        if (!creationModel.busy && creationModel.result.getValue() != null
                && ((CreateFileResult) creationModel.result.getValue()).errorRes != 0) {
            creationModel.result.setValue(null);
        }
    }

    public final void handleResult() {
        // Without a view or while detached nothing happens. onViewCreated's observer and onResume
        // call this again later.
        if (nameInput == null || !isAdded()) {
            return;
        }
        updateUi();
        CreateFileResult result = (CreateFileResult) creationModel.result.getValue();
        // The finished flag stops a success from being handled twice, for example once by onResume
        // and once by the observer.
        if (result == null || creationModel.finished) {
            return;
        }
        // Errors about the name (already exists, invalid) go on the name field and the rest go to
        // errorView. The result stays in the model, so the error comes back after recreation until
        // clearErrors drops it.
        if (result.errorRes != 0) {
            if (result.errorRes == R.string.folder_create_exists
                    || result.errorRes == R.string.create_file_invalid_name) {
                nameLayout.setError(getString(result.errorRes));
            } else if (errorView != null) {
                errorView.setText(result.errorRes);
                errorView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Dismissing after state is saved would throw. A deferred success is picked up by the next
        // onResume.
        if (!isResumed() || getParentFragmentManager().isStateSaved()) {
            return;
        }
        // Set before dismissing so updateUi disables the controls and later calls return at the
        // check above.
        creationModel.finished = true;
        // The activity is taken before dismiss, so it can still be used for opening the file and
        // for the toast.
        FragmentActivity activity = requireActivity();
        dismiss();
        try {
            FileNameResolver.open(activity, result.path.getPath());
        } catch (ActivityNotFoundException | SecurityException ignored) {
            Toast.makeText(activity, R.string.create_file_editor_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    public final void updateUi() {
        View root = getView();
        if (root == null || nameInput == null) {
            return;
        }
        // While a creation runs or after success, every input and action below is disabled.
        // setCancelable(enabled) also blocks back and outside-tap dismissal during that time.
        boolean enabled = !creationModel.busy && !creationModel.finished;
        for (int i = 0; i < formatButtonIds.length; i++) {
            MaterialButton button = root.findViewById(formatButtonIds[i]);
            button.setChecked(formatExtensions[i].equals(extension));
            button.setEnabled(enabled);
        }
        if (formatStatusHelper != null) {
            TextView formatLabel = formatStatusHelper.selectedFormatView;
            ChipGroup chipGroup = formatStatusHelper.chipGroup;
            // Child chips are toggled only when the group's state actually differs.
            if (chipGroup.isEnabled() != enabled) {
                chipGroup.setEnabled(enabled);
                for (int i = 0; i < chipGroup.getChildCount(); i++) {
                    chipGroup.getChildAt(i).setEnabled(enabled);
                }
            }
            // Chips are tagged with their extension. An extension with no chip clears any checked
            // chip and leaves the label empty.
            Chip chip = (Chip) chipGroup.findViewWithTag(extension);
            if (chip != null) {
                if (!chip.isChecked()) {
                    // Listeners are notified only when the check actually changes.
                    chipGroup.check(chip.getId());
                }
            } else if (chipGroup.getCheckedChipId() != -1) {
                chipGroup.clearCheck();
            }
            String label;
            if (chip == null) {
                label = "";
            } else if (extension.equals("md")) {
                label = "Markdown";
            } else if (extension.equals("ipynb")) {
                label = "Jupyter Notebook";
            } else if (HomeCreateFormats.isCodeExtension(extension)) {
                label = HomeCreateFormats.codeLabel(extension);
            } else {
                label = extension.toUpperCase(Locale.ROOT);
            }
            // The label is set only when it changes.
            if (!label.contentEquals(formatLabel.getText())) {
                formatLabel.setText(label);
            }
        }
        String name = nameInput.getText() == null ? "" : nameInput.getText().toString();
        String lowerName = name.trim().toLowerCase(Locale.ROOT);
        int dot = lowerName.lastIndexOf('.');
        // The check is done on the trimmed, lowercased name. For example, "Report.DOCX" counts as
        // having the known suffix "docx".
        boolean knownSuffix = dot >= 0 && HomeCreateFormats.isKnownSuffix(lowerName.substring(dot + 1));
        // With no known suffix the chosen extension is shown after the field. For example,
        // "report" shows ".docx".
        nameLayout.setSuffixText(knownSuffix ? null : "." + extension);
        String helper = null;
        // A known suffix that differs from the chosen format gets helper text with the final name.
        // For example, "report.xlsx" with docx shows "report.docx".
        if (knownSuffix && !lowerName.endsWith("." + extension)) {
            try {
                helper = withExtension(name, extension);
            } catch (IllegalArgumentException ignored) {
                // No helper text for names that cannot be converted.
            }
        }
        nameLayout.setHelperText(helper);
        nameInput.setEnabled(enabled);
        // Shows the full picked path for another location, otherwise just the folder name, such as
        // Documents.
        destinationButton.setText(location == LOCATION_OTHER && pickedFile != null
                ? pickedFile.getPath()
                : getPublicDirectory(location).getName());
        destinationButton.setEnabled(enabled);
        // Confirm also requires a name that is not blank.
        root.findViewById(R.id.create_file_confirm).setEnabled(enabled && !name.trim().isEmpty());
        root.findViewById(R.id.create_file_cancel).setEnabled(enabled);
        root.findViewById(R.id.create_file_close).setEnabled(enabled);
        setCancelable(enabled);
    }

    /**
     * Outlives the fragment's recreation, so result, busy and finished persist across it. The
     * single-thread executor runs submitted tasks one at a time in submission order, and
     * mainHandler posts to the main thread.
     */
    public static final class CreationModel extends BaseViewModel {
        public final MutableState result = new MutableState();
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public boolean busy;
        public boolean finished;
        public boolean cleared;

        @Override
        public void onCleared() {
            // The cleared flag is set first. shutdown then refuses new tasks but lets already
            // queued ones finish.
            cleared = true;
            executor.shutdown();
        }
    }
}
