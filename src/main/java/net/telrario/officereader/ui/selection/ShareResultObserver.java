/*
 * Waits for a share action's outcome for one host activity, which it holds weakly, and hands the
 * result to the callback at most once. deliverResult and onDestroy each remove this observer from
 * FileSelectionActions.lifecycleObservers under that map's lock. They remove it only when the
 * entry still points at this instance. After onDestroy the callback is dropped, so nothing is
 * delivered.
 */
package net.telrario.officereader.ui.selection;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import unnamed.HostActivity;

public final class ShareResultObserver implements DefaultLifecycleObserver {
    public final WeakReference<HostActivity> activityRef;
    public FileSelectionActions.Callback callback;
    public volatile boolean destroyed;

    public ShareResultObserver(HostActivity activity, FileSelectionActions.Callback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    public final void deliverResult(ActionOutcome outcome) {
        HostActivity activity = activityRef.get();
        if(activity == null) return;
        synchronized(FileSelectionActions.lifecycleObservers) {
            // The identity check leaves a newer observer registered for the same activity in
            // place.
            if(FileSelectionActions.lifecycleObservers.get(activity) == this) {
                FileSelectionActions.lifecycleObservers.remove(activity);
            }
        }
        activity.getLifecycle().removeObserver(this);

        // The callback is taken and cleared before the checks, so a second delivery finds null and
        // returns.
        FileSelectionActions.Callback callback = this.callback;
        this.callback = null;
        if(destroyed || !FileSelectionActions.isActive(activity) || callback == null) return;

        FileSelectionActions.Result result = outcome.result;
        if(outcome.intent != null) {
            FileSelectionActions.Reason launchFailure = null;
            // Launching is skipped when the activity is below STARTED, and the outcome is reported
            // as cancelled.
            if(!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                launchFailure = FileSelectionActions.Reason.CANCELLED;
            } else {
                try {
                    activity.startActivity(outcome.intent);
                } catch(RuntimeException e) {
                    launchFailure = FileSelectionActions.Reason.SHARE_FAILED;
                }
            }

            if(launchFailure != null) {
                // On a failed launch, every succeeded item is moved into the failed list with the
                // launch reason, which leaves succeeded empty.
                ArrayList<FileSelectionActions.Failure> failed = new ArrayList<>(result.failed);
                for(SelectedFile item : result.succeeded) {
                    failed.add(new FileSelectionActions.Failure(item, launchFailure));
                }
                result = new FileSelectionActions.Result(Collections.emptyList(), failed);
            }
        }
        callback.onComplete(result);
    }

    public final boolean isGone() {
        Activity activity = activityRef.get();
        return destroyed || activity == null
                || activity.isFinishing() || activity.isDestroyed();
    }

    @Override public final void onDestroy(LifecycleOwner source) {
        // Set before the callback is cleared, so a delivery racing with destruction returns early.
        destroyed = true;
        callback = null;
        HostActivity activity = activityRef.get();
        synchronized(FileSelectionActions.lifecycleObservers) {
            if(activity != null && FileSelectionActions.lifecycleObservers.get(activity) == this) {
                FileSelectionActions.lifecycleObservers.remove(activity);
            }
        }
    }
}
