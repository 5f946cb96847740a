/*
 * Hands out Glide RequestManager instances for a context. On the main thread, getFromContext
 * unwraps context wrappers until it reaches an AppActivity. getFromActivity then builds a manager
 * through the factory, using the activity's lifecycle and support fragment manager. Application
 * contexts, calls off the main thread and contexts that cannot be unwrapped further fall back to
 * one lazily created application-wide manager. collectFragments builds a map from views to
 * fragments, including nested ones.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;

public final class RequestManagerRetriever implements Handler.Callback {
    /**
     * Application-wide manager; volatile so the double-checked creation in getFromContext works.
     */
    public volatile RequestManager manager;
    public final ArrayMap fragmentMap;
    public final RequestManagerFactory lifecycleHandler;
    public final FragmentLifecycle glideBuilder;

    public RequestManagerRetriever() {
        ArrayMap arrayMap = new ArrayMap(0);
        this.fragmentMap = arrayMap;
        RequestManagerFactory requestManagerFactory = new RequestManagerFactory((byte) 0);
        this.lifecycleHandler = requestManagerFactory;
        // DrawListenerRegistry is chosen only when both BuildFlags are true; otherwise a ByteCodec
        // is used.
        FragmentLifecycle fragmentLifecycle = BuildFlags.hasFragments && BuildFlags.isAndroidX ? new DrawListenerRegistry((byte) 0) : new ByteCodec((byte) 10);
        this.glideBuilder = fragmentLifecycle;
    }

    /**
     * Follows getBaseContext through nested wrappers until it finds an Activity. Returns null when
     * the chain ends at a context that is neither a wrapper nor an activity.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public final RequestManager getFromActivity(AppActivity activity) {
        // Off the main thread the activity's lifecycle is not used, and the request goes down the
        // application-context path instead.
        if ((Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) == 0) {
            return getFromContext(activity.getApplicationContext());
        }
        // A destroyed activity gets a warning and a null result instead of a manager.
        if (activity.isDestroyed()) {
            ErrorReporter2.warn("You cannot start a load for a destroyed activity");
            return null;
        }

        FragmentLifecycle fragmentLifecycle = this.glideBuilder;
        fragmentLifecycle.register(activity);

        Activity baseActivity = findActivity(activity);
        // Also true when no Activity is found in the wrapper chain.
        boolean notFinishing;
        if (baseActivity == null || !baseActivity.isFinishing()) {
            notFinishing = true;
        } else {
            notFinishing = false;
        }

        Context appContext = activity.getApplicationContext();
        Glide glide = Glide.get(appContext);
        Lifecycle lifecycle = activity.getLifecycle();
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestManagerFactory lifecycleHandler = this.lifecycleHandler;
        return lifecycleHandler.build(activity, glide, lifecycle, fm, notFinishing);
    }

    public final RequestManager getFromContext(Context context) {
        if (context == null) {
            ErrorReporter2.warn("You cannot start a load on a null Context");
            return null;
        }

        // Application contexts are excluded here, so they skip unwrapping and go straight to the
        // shared manager.
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper() && !(context instanceof Application);
        if (onMainThread) {
            if (context instanceof AppActivity) {
                AppActivity activity = (AppActivity) context;
                return getFromActivity(activity);
            }

            if (context instanceof ContextWrapper) {
                ContextWrapper cw = (ContextWrapper) context;

                Context base = cw.getBaseContext();
                Context appContext = base.getApplicationContext();
                // The recursion into the base context happens only when that base has an
                // application context; otherwise the shared manager is used.
                if (appContext != null) {
                    return getFromContext(cw.getBaseContext());
                }
            }
        }

        // Double-checked locking. The outer check skips the lock once the manager exists, and the
        // inner check stops two threads from both creating one.
        if (this.manager == null) {
            synchronized (this) {
                if (this.manager == null) {
                    Context appContext2 = context.getApplicationContext();
                    Glide glide = Glide.get(appContext2);
                    FactoryConfig factoryConfig = new FactoryConfig((byte) 6);
                    ExecutorFactory executorFactory = new ExecutorFactory((byte) 11);
                    Context appContextForManager = context.getApplicationContext();
                    manager = new RequestManager(glide, factoryConfig, executorFactory, appContextForManager);
                }
            }
        }

        return this.manager;
    }

    // Maps each visible fragment's view to the fragment, descending into child fragments
    public static void collectFragments(List fragments, ArrayMap map) {
        // A null list ends the recursion. A null fragment, or one without a view, is skipped
        // together with its child fragments.
        if (fragments == null) {
            return;
        }

        Iterator fragmentIterator = fragments.iterator();
        while (fragmentIterator.hasNext()) {
            Object obj = fragmentIterator.next();
            FragmentHost fragment = (FragmentHost) obj;

            if (fragment != null) {
                View view = fragment.getView();
                if (view != null) {
                    View view1 = fragment.getView();
                    map.put(view1, fragment);

                    List activeFragments = (List) fragment.getChildFragmentManager().fragmentStore.getActiveFragments();
                    collectFragments(activeFragments, map);
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}
