/*
 * Hosts LifecycleCallback objects inside a framework Fragment so they follow the host activity's
 * lifecycle. Callbacks are stored by key in a CallbackRegistry. Each lifecycle method first calls
 * super, then records a numeric state in the registry and forwards the event to every registered
 * callback. Saved state goes through the registry in onSaveInstanceState and onCreate, so its
 * contents can survive recreation.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class LifecycleDelegateFragment extends Fragment implements CallbackHost {

    /**
     * Static map shared by all instances; because its keys are weak, an entry can vanish once its
     * key is no longer referenced elsewhere.
     */
    public static final WeakHashMap instances;

    static {
        instances = new WeakHashMap();
    }

    public final CallbackRegistry registry;

    public LifecycleDelegateFragment() {
        this.registry = new CallbackRegistry();
    }

    @Override
    public void register(final String s, final LifecycleCallback lifecycleCallback) {
        this.registry.add(s, lifecycleCallback);
    }

    @Override
    public LifecycleCallback getPlugin(final Class clazz, final String s) {
        // A missing key yields null. clazz.cast throws ClassCastException if the stored callback
        // is not of the requested class.
        return (LifecycleCallback) clazz.cast(this.registry.callbacks.get(s));
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public void dump(final String s, final FileDescriptor fileDescriptor, final PrintWriter printWriter, final String[] array) {
        super.dump(s, fileDescriptor, printWriter, array);
        final Iterator<LifecycleCallback> iterator = this.registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().getClass();
        }
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        final Iterator<LifecycleCallback> iterator = this.registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            // Results are sent to every callback, so each one must check the request code itself.
            iterator.next().onActivityResult(n, n2, intent);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super so the framework restores its own state first. The bundle is null on a
        // fresh create.
        this.registry.restoreState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final CallbackRegistry registry = this.registry;
        // The registry state codes are 2 on start, 3 on resume, 4 on stop and 5 on destroy. Each
        // is set before the callbacks run, so the registry already shows the new state while they
        // execute.
        registry.state = 5;
        final Iterator<LifecycleCallback> iterator = (Iterator<LifecycleCallback>) registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().getClass();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final CallbackRegistry registry = this.registry;
        registry.state = 3;
        final Iterator<LifecycleCallback> iterator = (Iterator<LifecycleCallback>) registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().onResume();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Writes the registry's state into the outgoing bundle, so onCreate can restore it later.
        this.registry.saveState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        final CallbackRegistry registry = this.registry;
        registry.state = 2;
        final Iterator<LifecycleCallback> iterator = (Iterator<LifecycleCallback>) registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final CallbackRegistry registry = this.registry;
        registry.state = 4;
        final Iterator<LifecycleCallback> iterator = (Iterator<LifecycleCallback>) registry.callbacks.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().onStop();
        }
    }
}
