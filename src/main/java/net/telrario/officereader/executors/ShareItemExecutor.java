package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.telrario.officereader.R;

import unnamed.ToastHelper;
import unnamed.ShareRunnable;
import unnamed.LifecycleState;
import unnamed.ExecutorSink;
import unnamed.ThreadFactoryImpl;
import unnamed.ActionRefreshListener;
import unnamed.LifecycleOwner;
import unnamed.LifecycleRegistry;

/**
 * Shares a file through the system chooser. The share is prepared on a
 * background worker and the chooser is started only while the owning activity
 * can still show it; each activity has at most one request in flight.
 */
public class ShareItemExecutor extends AbsExecutor {

    public String targetPackage;
    public String sourceUri;
    public String sourceMime;
    public String sourceName;

    /**
     * One worker with two queued shares; any further submission throws RejectedExecutionException.
     */
    public static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(
            0, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(2), new ThreadFactoryImpl((byte) 29));
    // Contexts with a share request in flight, so repeated taps are ignored.
    public static final WeakHashMap<Context, Boolean> PENDING = new WeakHashMap<>();

    /** Whether the context may start the chooser: a live activity that is at least started, or any other context. */
    public static boolean canDeliver(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity can never deliver; non-activity contexts always
            // can.
            if (activity.isFinishing() || activity.isDestroyed()) return false;
            if (activity instanceof LifecycleOwner) {
                return ((LifecycleRegistry) ((LifecycleOwner) activity).getLifecycle())
                        .state.compareTo(LifecycleState.STARTED) >= 0;
            }
        }
        return true;
    }

    public static void deliver(WeakReference<Context> owner, Intent intent) {
        Context context = owner.get();
        if (context == null) return;
        // The pending mark is cleared before the checks, so a later tap works even when this
        // result is dropped.
        synchronized (PENDING) { PENDING.remove(context); }
        if (!canDeliver(context)) return;
        if (intent != null) {
            try {
                // A non-activity context needs NEW_TASK to start an activity.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (RuntimeException ignored) {
            }
        }
        // A missing intent or a failed start ends in this toast.
        ToastHelper.showMessageRes(context, R.string.err_msg_open_failed);
    }

    public static ShareItemExecutor newInstance(Context context, String sharePath) {
        return newInstance(context, sharePath, null);
    }

    public static ShareItemExecutor newInstance(Context context, String sharePath, String targetPackage) {
        ShareItemExecutor service = new ShareItemExecutor();

        service.context = context;
        service.filePath = sharePath;
        service.targetPackage = targetPackage;

        return service;
    }

    /** Sets the source URI, MIME type and display name used to resolve the shared file. */
    public ShareItemExecutor withSource(String uri, String type, String name) {
        sourceUri = uri;
        sourceMime = type;
        sourceName = name;
        return this;
    }

    @Override
    public void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorSink settle = new ExecutorSink(handler);
        if (context == null) return;

        // Look through up to 16 context wrappers for the hosting activity.
        Context key = null;
        Context current = context;
        // The walk stops at an activity, a non-wrapper, a wrapper whose base is itself, or after
        // 16 levels.
        for (int depth = 0; depth < 16; depth++) {
            if (current instanceof Activity) {
                key = current;
                break;
            }
            if (!(current instanceof ContextWrapper)) break;
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) break;
            current = base;
        }
        // With no activity found, the context itself is the key.
        if (key == null) key = context;

        if (!canDeliver(key)) return;
        synchronized (PENDING) {
            // A second request for the same key is ignored while one is in flight.
            if (PENDING.containsKey(key)) return;
            PENDING.put(key, Boolean.TRUE);
        }
        WeakReference<Context> owner = new WeakReference<>(key);
        try {
            WORKER.execute(new ShareRunnable(owner, context.getApplicationContext(),
                    filePath, sourceUri, sourceMime, sourceName, targetPackage, settle, (byte) 2));
        } catch (RejectedExecutionException ignored) {
            // A refused task is not dropped silently: the owner is passed on through settle.
            settle.execute(new ActionRefreshListener((byte) 13, owner));
        }
    }
}
