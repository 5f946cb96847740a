/*
 * One Runnable class that performs a different action depending on the type byte, casting target
 * to the class that action needs; a type paired with the wrong kind of target fails with
 * ClassCastException. Codes 0 to 25 are handled explicitly, and any other code runs target as a
 * RetryableAction. Case 24 relies on this by scheduling a new instance with code 26. Case 16 hands
 * work to a PostedTaskDispatcher rather than running it inline.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import net.telrario.office.fc.xls.Reader.WorkbookReader;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.converters.UdfDocxExporter;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwSearchController;

/** Dispatches Runnable work to internal methods by operation type. */
public final class RunnableDispatcher2 implements Runnable {
    /**
     * type and target are fixed at construction, so an instance always performs the same action on
     * the same object.
     */
    public final byte type;
    public final Object target;

    public RunnableDispatcher2(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any code not listed here, including 26, falls to the default branch, which casts target
        // to RetryableAction and calls run().
        switch (type) {
            case 0:
                ((Runnable) target).run();
                // isInterrupted checks the flag without clearing it, so an interrupt seen during
                // or after the wrapped task reaches the caller as a CancellationException.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException("UYAP DOCX export cancelled");
                }
                return;
            case 1: {
                TextStorage storage = (TextStorage) target;
                AtomicReference pendingTask = (AtomicReference) storage.pendingTask;
                Map map = null;
                // The pending task reference is cleared before the snapshot, and the write below
                // happens outside both locks. Nothing is written unless entries carries the mark.
                pendingTask.set(null);
                synchronized (storage) {
                    AtomicMarkableReference entries = (AtomicMarkableReference) storage.entries;
                    if (entries.isMarked()) {
                        KeyMap keys = (KeyMap) entries.getReference();
                        synchronized (keys) {
                            // The values are copied into a HashMap under the KeyMap's own lock and
                            // wrapped read-only, so later changes to the KeyMap do not reach the
                            // write.
                            map = Collections.unmodifiableMap(new HashMap<>(keys.values));
                        }
                        // Clear the mark once the snapshot has been taken.
                        entries.set((KeyMap) entries.getReference(), false);
                    }
                }
                if (map != null) {
                    // The snapshot goes to owner.store under owner.id, together with storage.flag.
                    StorageOwner owner = (StorageOwner) storage.owner;
                    ((KeyValueStore) owner.store).write((String) owner.id, storage.flag, map);
                }
                return;
            }
            case 2:
                ((ViewCodeActivity) target).loadDocument();
                return;
            case 3: {
                PageChangeRelay relay = (PageChangeRelay) target;
                ViewComicActivity activity = (ViewComicActivity) relay.target;
                // Geometry is applied only while the activity is alive and the pager's scroll
                // state is 0; otherwise pending pages stay queued for a later run.
                if (!activity.destroyed && activity.binding.viewPager.getScrollState() == 0) {
                    // Iterating over a copy lets pages be removed from the pending collection
                    // inside the loop. Each page is removed before its geometry is applied.
                    ArrayList<Integer> pages = new ArrayList<>(activity.pendingGeometryPages);
                    for (Integer page : pages) {
                        activity.pendingGeometryPages.remove(page);
                        activity.applyPageGeometry(page);
                    }
                }
                return;
            }
            case 4:
                ((ViewDjvuActivity) target).loadDocument();
                return;
            case 5:
                ((ViewEmailEmlActivity) target).loadDocument();
                return;
            case 6:
                ((ViewEmailMsgActivity) target).reloadDocument();
                return;
            case 7:
                ((ViewMhtmlActivity) target).loadDocument();
                return;
            case 8:
                ((ViewLegacyWordRecoveryActivity) target).finish();
                return;
            case 9:
                ((ViewPgnActivity) target).loadDocument();
                return;
            case 10:
                ((ViewRtfActivity) target).setupDocumentView();
                return;
            case 11:
                ((ViewTextActivity) target).loadFile();
                return;
            case 12:
                // Codes 12 and 18 forward to static onPostedTask helpers that take the target as
                // their argument.
                WPControl.onPostedTask((WPControl) target);
                return;
            case 13:
                ((IMainFrame) target).completeLayout();
                return;
            case 14:
                ((WebFragment) target).scrollToNavigationTarget();
                return;
            case 15:
                ((dramerex.LoadSuccessCallback) target).onSuccess(new SupportFactory((byte) 24));
                return;
            case 16: {
                // The factory itself is not run here. Instead, a PostedTaskDispatcher with code 17
                // wrapping it is queued on the factory's executor.
                ViewModelProviderFactory factory = (ViewModelProviderFactory) target;
                ((TaskQueue) factory.executor).enqueue(new PostedTaskDispatcher((byte) 17, factory));
                return;
            }
            case 17:
                ((Workbook) target).destroy();
                return;
            case 18:
                WorkbookReader.onPostedTask((WorkbookReader) target);
                return;
            case 19:
                ((XdwPrintController) target).cancel();
                return;
            case 20:
                ((XdwSearchController) target).sendSearch();
                return;
            case 21: {
                dramerex.AdOverlayHost holder = (dramerex.AdOverlayHost) target;
                // The check and the add run under the holder's lock, so the spacer is created at
                // most once. Its layout is full width and zero height.
                synchronized (holder) {
                    // Nothing happens when flag closed is set or when container has no context.
                    if (!holder.closed.get()) {
                        Context context = holder.container.getContext();
                        if (context != null) {
                            View spacer = holder.spacer;
                            if (spacer == null) {
                                spacer = new View(context);
                                spacer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                                holder.spacer = spacer;
                            }
                            // A new spacer has no parent, so it gets added. One already inside
                            // container is not added twice.
                            if (!holder.container.equals(spacer.getParent())) {
                                // The stored spacer is the one added, whether it was just created
                                // or kept from an earlier run.
                                holder.container.addView(holder.spacer);
                            }
                        }
                    }
                }
                return;
            }
            case 22: {
                dramerex.NetworkMonitor monitor = (dramerex.NetworkMonitor) target;
                // Each run creates a new callback with code 4, bound to the monitor, and registers
                // it for the default network.
                NetworkCallbackDispatcher callback = new NetworkCallbackDispatcher((byte) 4, monitor);
                try {
                    Object systemService = monitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    ((ConnectivityManager) systemService).registerDefaultNetworkCallback(callback);
                } catch (Throwable ignored) {
                    // Failures to register are ignored.
                }
                return;
            }
            case 23:
                ((HttpURLConnection) target).disconnect();
                return;
            case 24: {
                dramerex.ScheduledRun task = (dramerex.ScheduledRun) target;
                // The action is read from task.action when this runs, not when the task was built,
                // and delayMillis goes unchanged to scheduler.schedule.
                dramerex.RetryableAction deferred = task.action.get();
                long delay = task.delayMillis;
                // A positive delay defers run() on the deferred object through code 26. Zero or a
                // negative delay calls it at once.
                if (delay > 0L) {
                    // Type 26 is handled by the default case.
                    deferred.scheduler.schedule(new RunnableDispatcher2((byte) 26, deferred), delay);
                } else {
                    deferred.run();
                }
                return;
            }
            case 25: {
                dramerex.AppOpsWatcher watcher = (dramerex.AppOpsWatcher) target;
                // Each run builds a new listener that watches the ops in WATCHED_OPS, with
                // callbacks delivered on the watcher's executor.
                dramerex.AppOpActiveListener listener = new dramerex.AppOpActiveListener(watcher);
                try {
                    Object systemService = watcher.context.getSystemService(Context.APP_OPS_SERVICE);
                    ((AppOpsManager) systemService).startWatchingActive(dramerex.AppOpsWatcher.WATCHED_OPS, watcher.executor, listener);
                } catch (Throwable ignored) {
                    // Failures to start watching are ignored.
                }
                return;
            }
            default:
                ((dramerex.RetryableAction) target).run();
        }
    }
}
