/*
 * A dialog for naming a new folder inside a given parent path and creating it. Names are checked
 * with FolderCreator.validateName as the user types and again on submit. A valid name is created
 * by FolderCreator.create on the model's single worker thread, and the outcome comes back on the
 * main thread through the model's LiveData. CreationModel outlives configuration changes, so its
 * flags and last result drive handleResult and updateControls after recreation. The view fields
 * are cleared in onDestroyView, which is why those methods check for null. On success the parent
 * fragment manager gets a created_child_folder result with the parent path, and the dialog closes.
 */
package net.telrario.officereader.files;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.R;

import unnamed.TextChangeHandler;
import unnamed.ThemeUtils;
import unnamed.WindowUiUtil;

public class CreateFolderDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = "create_folder";
    private static final String ARG_FOLDER_PATH = "folder_path";
    /**
     * Saved-state key for the typed draft, which onCreateDialog reads back.
     */
    private static final String STATE_FOLDER_NAME = "folder_name_draft";

    public String folderPath;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public View confirmButton;
    public View cancelButton;
    public CreationModel model;

    /**
     * The parent path is stored in the arguments so it comes back with the fragment. onCreate
     * reads it with requireArguments, which throws if no arguments were set.
     */
    public static CreateFolderDialogFragment newInstance(String folderPath) {
        CreateFolderDialogFragment fragment = new CreateFolderDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FOLDER_PATH, folderPath);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderPath = requireArguments().getString(ARG_FOLDER_PATH);
        // The default key: the same CreationModel, with its progress flags, survives configuration
        // changes. The result observer is tied to this fragment's lifecycle.
        model = new ViewModelProvider(this).get(CreationModel.class);
        // The emitted result is not passed on, because handleResult reads it from the model.
        model.result.observe(this, result -> handleResult());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder materialAlertDialogBuilder =
                new MaterialAlertDialogBuilder(requireContext(), R.style.RenameDialogTheme);
        // 16 dp converted to pixels and rounded, for example 32 px at density 2.0 or 42 px at
        // density 2.625.
        int dp16=Math.round(16.0F * this.getResources().getDisplayMetrics().density);
        materialAlertDialogBuilder.setBackgroundInsetTop(dp16);
        materialAlertDialogBuilder.setBackgroundInsetBottom(dp16);

        Context context = materialAlertDialogBuilder.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_create_folder, null);

        nameInput = layout.findViewById(R.id.create_folder_input);
        nameLayout = layout.findViewById(R.id.create_folder_input_layout);
        // Lets long validation messages wrap over up to eight lines instead of being cut off with
        // an ellipsis.
        TextView nameLayoutError = nameLayout.findViewById(R.id.textinput_error);
        if (nameLayoutError != null) {
            nameLayoutError.setMaxLines(8);
            nameLayoutError.setEllipsize(null);
        }
        confirmButton = layout.findViewById(R.id.create_folder_confirm);
        cancelButton = layout.findViewById(R.id.create_folder_cancel);
        TextView destinationView = layout.findViewById(R.id.create_folder_destination);

        // The label is empty without a path and a localized label for the external storage root.
        // Otherwise it is the last path segment, but for "/" getName is empty, so the whole path
        // is shown.
        String destinationText = "";
        if (folderPath != null && !folderPath.isEmpty()) {
            File destinationFolder = new File(folderPath);
            if (destinationFolder.equals(Environment.getExternalStorageDirectory())) {
                destinationText = getString(R.string.lbl_internal_storage);
            } else {
                destinationText = destinationFolder.getName();
                if (destinationText.isEmpty()) {
                    destinationText = folderPath;
                }
            }
        }
        destinationView.setText(destinationText);
        // The full path, not the short label, is what accessibility services read.
        destinationView.setContentDescription(folderPath);

        // large font scales stack the action buttons vertically
        Configuration configuration = layout.getResources().getConfiguration();
        if (configuration.fontScale >= 1.3F) {
            LinearLayout actions = layout.findViewById(R.id.create_folder_actions);
            actions.setOrientation(LinearLayout.VERTICAL);
            for (int index = 0; index < actions.getChildCount(); index++) {
                View child = actions.getChildAt(index);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                // Each button fills the width with no weight. The first button's end margin
                // becomes its bottom margin, keeping the gap between the stacked buttons, and
                // every end margin is set to 0.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.weight = 0.0F;
                int end = params.getMarginEnd();
                params.bottomMargin = index == 0 ? end : 0;
                params.setMarginEnd(0);
                child.setLayoutParams(params);
            }
        }

        // The draft is restored before the text listener is attached, so restoring it does not
        // fire that listener.
        if (savedInstanceState != null) {
            nameInput.setText(savedInstanceState.getString(STATE_FOLDER_NAME, ""));
        }

        nameInput.addTextChangedListener(new TextChangeHandler((byte) 0, this));
        confirmButton.setOnClickListener(v -> submitName());
        cancelButton.setOnClickListener(v -> dismiss());
        // The keyboard action key submits, and returning true consumes the event.
        nameInput.setOnEditorActionListener((v, actionId, event) -> {
            submitName();
            return true;
        });

        ThemeUtils.setAccessibilityPaneTitle(layout, getString(R.string.folder_create_title));
        // Applies the model's state right away, so a dialog recreated during a creation opens
        // locked.
        updateControls();
        materialAlertDialogBuilder.setView(layout);

        return materialAlertDialogBuilder.create();
    }

    @Override
    public void onDestroyView() {
        // Once these are null, handleResult, submitName and updateControls return early until a
        // new view exists.
        nameInput = null;
        nameLayout = null;
        confirmButton = null;
        cancelButton = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The draft is saved only while the view exists; otherwise no key is written and the
        // restore uses an empty string.
        if (nameInput != null && nameInput.getText() != null) {
            outState.putString(STATE_FOLDER_NAME, nameInput.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            WindowUiUtil.setLightStatusBar(window, true);
            // Keeps the keyboard open and resizes the dialog window around it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Applies any result stored in the model directly, including one that arrived while the
        // dialog was stopped or being recreated. Focus is requested only when no creation is
        // running or finished.
        handleResult();
        if (!model.inProgress && !model.finished && nameInput != null) {
            nameInput.requestFocus();
        }
    }

    public final void handleResult() {
        // Called both by the LiveData observer and by onStart, so it must be safe to run more than
        // once for the same result.
        if (nameInput == null || !isAdded()) {
            return;
        }
        updateControls();
        FolderCreator.Result result = model.result.getValue();
        // A null result (set when a job starts), a running job or a finished dialog leaves only
        // the control update.
        if (result == null || model.inProgress || model.finished) {
            return;
        }
        if (result == FolderCreator.Result.CREATED) {
            // Once state is saved, dismiss would throw, so the step is skipped. The result stays
            // in the model, and onStart handles it again after the restore.
            if (!getParentFragmentManager().isStateSaved()) {
                // finished is set first, so a later call cannot deliver the result a second time.
                model.finished = true;
                Bundle bundle = new Bundle();
                bundle.putString(ARG_FOLDER_PATH, folderPath);
                getParentFragmentManager().setFragmentResult("created_child_folder", bundle);
                dismiss();
            }

        } else {
            showValidationError(result);
            // If the keyboard was visible at submit, it is reopened after the failed attempt. The
            // post delays this until the current view updates are done, and the flag is cleared so
            // it happens once per submit.
            if (model.imeVisible) {
                model.imeVisible = false;
                final View input = nameInput;
                input.post(() -> {
                    Window window = getDialog() == null ? null : getDialog().getWindow();
                    if (window != null && input.isAttachedToWindow()) {
                        input.requestFocus();
                        WindowCompat.getInsetsController(window, input).show(WindowInsetsCompat.Type.ime());
                    }
                });
            }
        }
    }

    /**
     * Maps each failure to its message; any other value falls to the generic failure text.
     */
    public final void showValidationError(FolderCreator.Result result) {
        int messageRes;
        switch (result) {
            case INVALID_NAME:
                messageRes = R.string.folder_create_invalid_name;
                break;
            case NAME_TOO_LONG:
                messageRes = R.string.folder_create_name_too_long;
                break;
            case ALREADY_EXISTS:
                messageRes = R.string.folder_create_exists;
                break;
            case PARENT_UNAVAILABLE:
                messageRes = R.string.folder_create_parent_unavailable;
                break;
            default:
                messageRes = R.string.folder_create_failed;
        }
        nameLayout.setError(getString(messageRes));
    }

    /**
     * Returns early without a view or while a job is running or done, so a double tap or the
     * keyboard action cannot start a second job.
     */
    public final void submitName() {
        if (nameInput == null || model.inProgress || model.finished) {
            return;
        }
        String folderName = nameInput.getText() == null ? "" : nameInput.getText().toString();
        // An invalid name shows its error on the main thread and no job is started.
        FolderCreator.Result validation = FolderCreator.validateName(folderName);
        if (validation != FolderCreator.Result.CREATED) {
            showValidationError(validation);
        } else {
            nameLayout.setError(null);
            // remember whether the keyboard (inset type 8) was showing
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(nameInput);
            model.imeVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
            // Copies the model and path into locals, so the worker lambdas capture them rather
            // than the fragment.
            CreationModel creationModel = model;
            String parentPath = folderPath;
            if (!creationModel.inProgress && !creationModel.finished) {
                creationModel.inProgress = true;
                // Clearing the result first keeps handleResult from acting on the previous
                // attempt's outcome while this one runs.
                creationModel.result.setValue(null);
                // The single-thread executor runs jobs one at a time, off the main thread.
                creationModel.worker.execute(() -> {
                    FolderCreator.Result created = FolderCreator.create(new File(parentPath), folderName);
                    // The flag and the result change together on the main thread, so handleResult
                    // sees the finished job.
                    creationModel.handler.post(() -> {
                        // After onCleared the outcome is dropped and the model is left as it was.
                        if (creationModel.cleared) {
                            return;
                        }
                        creationModel.inProgress = false;
                        creationModel.result.setValue(created);
                    });
                });
            }
            // Locks the input, the cancel button and dialog cancelling while the job runs.
            updateControls();
        }
    }

    public final void updateControls() {
        if (nameInput == null) {
            return;
        }
        String folderName = nameInput.getText() == null ? "" : nameInput.getText().toString();
        // Confirm needs an idle, unfinished model and a name that passes validation right now, so
        // it changes on every keystroke.
        confirmButton.setEnabled(!model.inProgress
                && !model.finished
                && FolderCreator.validateName(folderName) == FolderCreator.Result.CREATED);
        nameInput.setEnabled(!model.inProgress);
        cancelButton.setEnabled(!model.inProgress);
        setCancelable(!model.inProgress);
    }

    /**
     * Outlives the fragment across configuration changes. Its flags are read and written only on
     * the main thread, in submitName, in the handler post and in onCleared.
     */
    public static class CreationModel extends ViewModel {
        /**
         * Null until a job ends, and reset to null when the next job starts.
         */
        public final MutableLiveData<FolderCreator.Result> result = new MutableLiveData<>();
        public final ExecutorService worker = Executors.newSingleThreadExecutor();
        public final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * True from submit until the main-thread post stores the outcome.
         */
        public boolean inProgress;
        /**
         * Set once success has been delivered; after that nothing else can start.
         */
        public boolean finished;
        /**
         * Set in onCleared so that posts arriving afterwards are ignored.
         */
        public boolean cleared;
        /**
         * Keyboard visibility captured at submit, used once after a failed result.
         */
        public boolean imeVisible;

        @Override
        public void onCleared() {
            cleared = true;
            // shutdown lets a running job finish but accepts no new ones; that job's post is then
            // ignored because cleared is set.
            worker.shutdown();
        }

    }

}
