/*
 * Connects an activity to PdfPageExportModel, which exports selected PDF pages. The model comes
 * from the activity's ViewModel store, so it outlives activity re-creation. The constructor
 * restores saved state, registers a PDF document picker for the destination and observes the model
 * state. render() turns each state into UI: a progress dialog for PREPARING and COPYING, the
 * picker for READY, and a message dialog for SAVED or ERROR. Rendering runs only while the
 * activity is resumed, and onResume() re-renders the current state, so nothing emitted in the
 * background is lost.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.ui.AppMessageDialog;

import unnamed.RunnableDispatcher;
import unnamed.DocumentPickerContract;
import unnamed.ExceptionHelper;
import unnamed.HostActivity;
import unnamed.KClassHandle;
import unnamed.ActionRefreshListener;
import unnamed.NoOpRunnable;
import unnamed.ObserverCallback;
import unnamed.ReflectionHelper;
import unnamed.TaggedCallbackAdapter;

public final class PdfPageExportController implements DefaultLifecycleObserver {
    /**
     * The dialog on screen and the phase it was opened for; they are always set and cleared
     * together.
     */
    public ConversionProgressDialog progressDialog;
    public PdfPageExportModel.Phase progressPhase;
    public final HostActivity activity;
    public final PdfPageExportModel model;
    public final ActivityResultLauncher<String> destinationLauncher;

    public PdfPageExportController(HostActivity activity, Bundle savedState) {
        this.activity = activity;
        ViewModelStore viewModelStore = activity.getViewModelStore();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        CreationExtras extras = activity.getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClassHandle modelClass = ReflectionHelper.kotlinClass(PdfPageExportModel.class);
        String qualifiedName = modelClass.qualifiedName();
        // Kotlin gives no qualified name for local or anonymous classes, so no store key can be
        // built.
        if (qualifiedName == null) {
            ExceptionHelper.raise("Local and anonymous classes can not be ViewModels");
            throw null;
        }
        // The key is derived from the class name, so a re-created activity gets the same model
        // instance back from the store.
        model = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
                PdfPageExportModel.class);
        // restoreState() acts only when the model is IDLE, so a model that survived keeps its live
        // state.
        model.restoreState(savedState);
        // AndroidX requires this registration before the activity reaches STARTED, so the
        // constructor must run early in the activity's life.
        destinationLauncher = activity.registerForActivityResult((ActivityResultContract) new DocumentPickerContract("application/pdf"),
                new TaggedCallbackAdapter((byte) 14, model));
        activity.getLifecycle().addObserver(this);
        model.state().observe(activity, new ObserverCallback((byte) 13, this));
    }

    public final void render(PdfPageExportModel.State state) {
        if (state == null) {
            return;
        }
        // Skipped unless resumed; onResume() calls render() again with the latest state.
        if (activity.isFinishing() || activity.isDestroyed()
                || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        PdfPageExportModel.Phase phase = state.phase;
        if (phase == PdfPageExportModel.Phase.PREPARING || phase == PdfPageExportModel.Phase.COPYING) {
            ConversionProgressDialog dialog = progressDialog;
            // Repeated emissions of the same in-progress phase keep the existing dialog instead of
            // reopening it.
            if (dialog != null && progressPhase == phase) {
                return;
            }
            // A change from PREPARING to COPYING closes the old dialog before opening one with the
            // new message.
            if (dialog != null) {
                progressDialog = null;
                progressPhase = null;
                dialog.finish();
            }
            progressPhase = state.phase;
            int message = progressPhase == PdfPageExportModel.Phase.PREPARING
                    ? R.string.pdf_pages_preparing : R.string.pdf_pages_saving;
            progressDialog = ConversionProgressDialog.showLoading(activity, state.name, message,
                    R.drawable.ic_pdf_file_24dp, new ActionRefreshListener((byte) 1, model));
            return;
        }

        ConversionProgressDialog dialog = progressDialog;
        if (dialog != null) {
            progressDialog = null;
            progressPhase = null;
            dialog.finish();
        }
        if (state.phase == PdfPageExportModel.Phase.READY) {
            // The model moves to WAITING_FOR_DESTINATION first, so a later re-render does not
            // launch the picker a second time.
            model.awaitDestination();
            try {
                destinationLauncher.launch(state.name, null);
            } catch (RuntimeException error) {
                // If launching the picker throws, the export ends in ERROR with the picker-missing
                // message.
                model.fail(R.string.pdf_pages_picker_missing);
            }
            return;
        }
        if (state.phase == PdfPageExportModel.Phase.SAVED) {
            // The model is reset to IDLE before the dialog shows, so the result is reported only
            // once.
            model.consumeResult();
            AppMessageDialog.showOptional(activity, R.string.pdf_pages_saved_title,
                    activity.getString(R.string.pdf_pages_saved, state.count, state.name),
                    R.string.lbl_open, new RunnableDispatcher(this, state, (byte) 11), R.string.lbl_close,
                    new NoOpRunnable((byte) 12));
            return;
        }
        if (state.phase == PdfPageExportModel.Phase.ERROR) {
            model.consumeResult();
            AppMessageDialog.showOptional(activity, R.string.pdf_pages_failed_title, state.error,
                    R.string.lbl_close, new NoOpRunnable((byte) 12), 0, null);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        render((PdfPageExportModel.State) model.state().getValue());
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // The dialog is dropped when the activity stops; if the phase is still in progress,
        // onResume() opens it again.
        ConversionProgressDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        progressDialog = null;
        progressPhase = null;
        dialog.finish();
    }

    public void saveState(Bundle outState) {
        model.saveState(outState);
    }

    /**
     * Returns false when the model refuses, for example when an export is already running or no
     * pages are given.
     */
    public boolean start(String path, String fileName, int[] pages) {
        return model.prepare(path, fileName, pages);
    }
}
