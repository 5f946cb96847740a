/*
 * Opens recent items for a host fragment. Each item is looked up again in RecentService and opened
 * with a RecentFileOpenTask tied to the fragment's view lifecycle; a missing entry runs the
 * fallback instead. Every start first calls cancel, which increments generation, cancels the task
 * and any OpenFileExecutor, dismisses the dialog and reports not busy. RecentOpenCallback receives
 * the generation captured at start. showOpenFailure shows a dialog whose actions select the file
 * again or cancel, and pickingPath survives recreation through saveState and the constructor.
 */
package net.telrario.officereader.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.tasks.RecentFileOpenTask;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.ActivityResultContract;
import unnamed.AppUtils;
import unnamed.RecentOpenCallback;
import unnamed.RunnableDispatcher;
import unnamed.ServiceCallbackAdapter;

/**
 * Opens recent files for a host fragment and, when one cannot be opened,
 * offers to select the file again. Work it started is cancelled by
 * {@link #cancel()} and with the host fragment's view.
 */
public final class RecentFileRecoveryController {

    public final Fragment host;
    public final Runnable onFallback;
    public final Consumer<Boolean> busyListener;

    public @Nullable AlertDialog dialog;
    public @Nullable RecentFileOpenTask openTask;
    public @Nullable OpenFileExecutor openExecutor;
    /** Path of the file being selected again; kept in the saved state. */
    public @Nullable String pickingPath;
    /**
     * Incremented by every cancel; startOpen captures it after its own cancel.
     */
    public int generation;

    public RecentFileRecoveryController(final Fragment host, final @Nullable Bundle savedInstanceState,
        final @NonNull Runnable onFallback, @NonNull final Consumer<Boolean> onOpenStateChanged) {
        this.host = host;
        this.onFallback = onFallback;
        this.busyListener = onOpenStateChanged;
        // The key must match the one written in saveState.
        this.pickingPath = savedInstanceState == null ? null : savedInstanceState.getString("recent.pickingPath");

        // Registration happens in the constructor because an activity result launcher must be
        // registered before the fragment reaches CREATED, so the controller has to be built early.
        pickerLauncher = host.registerForActivityResult(new ActivityResultContract((byte) 4),
                new ServiceCallbackAdapter((byte) 14, RecentFileRecoveryController.this));
    }

    public final ActivityResultLauncher pickerLauncher;


    public void open(final @Nullable RecentItem selectedItem) {
        // Calls while the view is not started, or with no item or path, are ignored without any
        // callback.
        if (!isHostReady() || selectedItem == null || selectedItem.fileFullPath == null) {
            return;
        }

        // The entry is read again by path, so a removed entry runs the fallback and no task is
        // started.
        final RecentItem item = new RecentService().getItem(selectedItem.fileFullPath);
        if (item == null) {
            onFallback.run();
            return;
        }

        startOpen(item, selectedItem.fileFullPath);
    }

    public final boolean isHostReady() {
        // isAdded is checked first, so requireActivity is reached only while the fragment is
        // attached.
        return host.isAdded() && (host.getView() != null) && !host.requireActivity().isFinishing() && !host.requireActivity().isDestroyed()
                && host.getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public final void startOpen(final @NonNull RecentItem item, final @NonNull String selectedPath) {
        // Cancelling first keeps at most one task and dialog, and means the busy listener gets
        // false just before true.
        cancel();
        final int localGeneration = generation;
        busyListener.accept(true);

        final Fragment fragment = host;
        openTask = RecentFileOpenTask.start(fragment.requireContext(), item, new RecentOpenCallback(this, localGeneration, selectedPath, item))
                .cancelOnDestroy(fragment.getViewLifecycleOwner());
    }

    public final void showOpenFailure(final @NonNull String selectedPath, final @NonNull RecentFileOpenTask.Failure failure) {
        final RecentService recentService = new RecentService();
        final RecentItem recentItem = recentService.getItem(selectedPath);
        // Without a recent entry, the dialog title is the path's file name; for example,
        // "/sdcard/Docs/a.pdf" gives "a.pdf".
        final String title = recentItem == null ? new File(selectedPath).getName() : recentItem.getTitle();

        // Any failure other than EMPTY, SOURCE_UNAVAILABLE or UNREADABLE falls through to the
        // missing-file message.
        final @StringRes int messageRes = failure == RecentFileOpenTask.Failure.EMPTY ? R.string.msg_recent_file_empty
                : failure == RecentFileOpenTask.Failure.SOURCE_UNAVAILABLE ? R.string.msg_recent_source_unavailable
                : failure == RecentFileOpenTask.Failure.UNREADABLE ? R.string.msg_recent_file_unreadable : R.string.msg_recent_file_missing;

        final Fragment fragment = host;
        // The dialog is kept so a later cancel can dismiss it; its cancel button runs cancel
        // itself.
        dialog = AppMessageDialog.showOptional(fragment.requireActivity(), R.string.lbl_recent_file_unavailable,
                AppUtils.titleWithSeparator(title, "\n\n").append(fragment.getString(messageRes)).toString(),
                R.string.lbl_select_file_again, new RunnableDispatcher(this, selectedPath, (byte) 18),
                R.string.lbl_cancel, this::cancel);
    }

    public void saveState(final @NonNull Bundle outState) {
        outState.putString("recent.pickingPath", pickingPath);
    }

    public void cancel() {
        // The counter is incremented before anything else, so a generation captured earlier no
        // longer equals it.
        ++generation;
        final RecentFileOpenTask currentTask = openTask;
        if (currentTask != null) {
            currentTask.cancel();
        }
        openTask = null;
        final OpenFileExecutor currentExecutor = openExecutor;
        if (currentExecutor != null) {
            currentExecutor.cancel();
        }
        openExecutor = null;

        // The dialog is dismissed and not-busy is reported on every cancel, even when nothing was
        // running.
        DialogUtils.dismiss(dialog);
        dialog = null;
        busyListener.accept(false);
    }
}
