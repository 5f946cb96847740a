/*
 * Opens a document in another app through a system chooser, using one shared background worker and
 * allowing at most one pending request per activity. start finds the hosting activity and returns
 * if it is not alive. It then registers an OpenElsewhereRequest both in a weak map keyed by that
 * activity and as a lifecycle observer, and submits a SerialTaskRunner with the application
 * context, the path and a main-thread sink. createOpenIntent resolves the path, together with any
 * recent-items record for it, into a name, a URI and a MIME type, and wraps a read-granting view
 * intent in a chooser.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;

import unnamed.RunnableDispatcher;
import unnamed.ExecutorSink;
import unnamed.LifecycleOwner;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.Logger2;
import unnamed.OpenElsewhereRequest;
import unnamed.SerialTaskRunner;
import unnamed.ThreadFactoryImpl;

/**
 * A task to open a document elsewhere.
 */
public final class OpenDocumentElsewhereTask {
    /**
     * Has at most one worker thread and two queued tasks. When both are taken, execute throws
     * RejectedExecutionException under the default policy, and start catches that.
     */
    public static final ThreadPoolExecutor executor;
    /**
     * Keys are held weakly, so an activity that is no longer referenced elsewhere does not stay
     * pinned by its entry. Every access in start synchronizes on the map.
     */
    public static final WeakHashMap<Context, OpenElsewhereRequest> pendingCallbacks;

    /**
     * Non-activity contexts always count as alive. An activity must not be finishing or destroyed,
     * and one that is a LifecycleOwner must be at least STARTED.
     */
    public static boolean isContextAlive(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }

        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return !(context instanceof LifecycleOwner)
                || ((LifecycleRegistry) ((LifecycleOwner) context).getLifecycle()).state
                        .compareTo(LifecycleState.STARTED) >= 0;
    }

    /**
     * Returns null for a null or blank path. Any IOException from resolving the file propagates to
     * the caller.
     */
    public static Intent createOpenIntent(Context context, String givenFilePath) throws IOException {
        if (givenFilePath == null || givenFilePath.trim().isEmpty()) {
            Logger2.warn("Missing document");
            return null;
        }

        RecentService recentService = new RecentService();
        RecentItem recentItem = recentService.getItem(givenFilePath);
        // The stored data string and type of a recent-items record feed the resolver. Without a
        // record, both are null.
        String dataString = (recentItem == null) ? null : recentItem.dataString;
        String dataType = (recentItem == null) ? null : recentItem.dataType;
        String initialDisplayName = null;

        ShareFileResolver.SharedFile resolved =
                ShareFileResolver.resolve(context, givenFilePath, dataString, dataType, initialDisplayName);

        // The URI is attached as ClipData to both the view intent and the chooser, together with
        // FLAG_GRANT_READ_URI_PERMISSION, so the read grant can reach the app picked in the
        // chooser.
        ClipData clipData = ClipData.newRawUri(resolved.name, resolved.uri);
        Intent baseIntent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(resolved.uri, resolved.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        baseIntent.setClipData(clipData);

        Intent choose = Intent.createChooser(baseIntent, resolved.name)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        choose.setClipData(clipData);

        return choose;
    }

    /**
     * Starts opening an external viewer for the document asynchronously.
     *
     * @param context calling context
     * @param document path of the document to open
     * @param onResult callback on result
     */
    public static void start(Context context, String document, Consumer<Boolean> onResult) {
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadPoolExecutor executor = OpenDocumentElsewhereTask.executor;
        ExecutorSink executorSink = new ExecutorSink(handler);
        // A null context reports false at once. This is the only path in start that calls onResult
        // directly.
        if (context == null) {
            onResult.accept(false);
            return;
        }

        int maxPossibleDepth = 16;
        // Walk the wrapper chain to find the hosting activity, falling back to the given context.
        Context activityCtx = null;
        Context cur = context;
        // Unwrapping stops after 16 steps, at a wrapper whose base is itself, or at a context that
        // is not a wrapper.
        int ttl = maxPossibleDepth;

        while (ttl > 0 && cur != null) {
            if (cur instanceof Activity) {
                activityCtx = cur;
                break;
            }
            if (cur instanceof ContextWrapper) {
                Context base = ((ContextWrapper) cur).getBaseContext();
                if (base == cur) {
                    break;
                }
                cur = base;
                ttl--;
            } else {
                break;
            }
        }

        // Without an activity in the chain, the given context itself keys the request and is
        // checked for liveness.
        if (activityCtx == null) {
            activityCtx = context;
        }

        // A dead context ends the call silently, without calling onResult.
        if (!isContextAlive(activityCtx)) {
            return;
        }

        OpenElsewhereRequest request;
        synchronized (pendingCallbacks) {
            // A second call while a request for the same context is pending is dropped, and its
            // onResult is never called.
            if (pendingCallbacks.containsKey(activityCtx)) {
                // A request for this context is already pending.
                return;
            }
            request = new OpenElsewhereRequest(activityCtx, onResult);
            pendingCallbacks.put(activityCtx, request);
        }
        if (activityCtx instanceof LifecycleOwner) {
            ((LifecycleOwner) activityCtx).getLifecycle().addObserver(request);
        }

        // The worker receives the application context, not the activity, and the activity stays
        // reachable only through the request.
        Context appContext = context.getApplicationContext();
        try {
            executor.execute(new SerialTaskRunner(request, appContext, document, executorSink, (byte) 8));
        } catch (RuntimeException ex) {
            // On rejection, the sink posts a RunnableDispatcher with the request and null to the
            // main thread instead of running the task.
            executorSink.execute(new RunnableDispatcher(request, null, (byte) 4));
        }
    }

    static {
        // At most one worker thread; up to two tasks wait in the queue.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(2);
        ThreadFactoryImpl threadFactory = new ThreadFactoryImpl((byte) 18);
        executor =
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, queue, threadFactory);
        pendingCallbacks = new WeakHashMap<>();
    }
}
