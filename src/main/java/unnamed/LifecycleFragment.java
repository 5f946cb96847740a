/*
 * Fans the lifecycle events of Fragment2 out to every callback stored by tag in a
 * CallbackRegistry. Each handler calls super first. For start, resume and stop it then records a
 * numeric state in the registry and loops over the registered callbacks; destroy only records the
 * state. The Bundle is handed to the registry's save in onSaveInstanceState and to its restore in
 * onCreate.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A fragment that forwards its lifecycle events to the {@link LifecycleCallback}s registered with it.
 */
public final class LifecycleFragment extends Fragment2 implements CallbackHost {

    public final CallbackRegistry callbacks = new CallbackRegistry();
    /**
     * Static and weakly keyed, so an entry whose key is otherwise unreachable can be dropped by
     * the garbage collector.
     */
    public final static WeakHashMap instances = new WeakHashMap();

    @Override
    public final void registerCallback(String tag, LifecycleCallback callback) {
        this.callbacks.register(tag, callback);
    }

    @Override
    public final LifecycleCallback getCallback(Class callbackType, String tag) {
        // Reads the registry's entries map directly. cast throws ClassCastException if the stored
        // callback has a different type, and it returns null when the tag is absent.
        return (LifecycleCallback)callbackType.cast(this.callbacks.entries.get(tag));
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Callbacks see the result only after the superclass has handled it, in the iteration
        // order of the entries map.
        Iterator iterator = this.callbacks.entries.values().iterator();

        while(iterator.hasNext()) {
            LifecycleCallback callback = (LifecycleCallback)iterator.next();
            callback.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore runs after super.onCreate. savedInstanceState is null on a first creation.
        this.callbacks.restore(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The state values are 2 for start, 3 for resume, 4 for stop and 5 for destroy. Destroy
        // records 5 but notifies no callback.
        this.callbacks.state = 5;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The state is set before the callbacks run, so a callback that reads callbacks.state
        // already sees 3.
        this.callbacks.state = 3;
        Iterator iterator = this.callbacks.entries.values().iterator();

        while(iterator.hasNext()) {
            LifecycleCallback callback = (LifecycleCallback)iterator.next();
            callback.onResume();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.callbacks.save(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.callbacks.state = 2;
        Iterator iterator = this.callbacks.entries.values().iterator();

        while(iterator.hasNext()) {
            LifecycleCallback callback = (LifecycleCallback)iterator.next();
            callback.onStart();
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        this.callbacks.state = 4;
        Iterator iterator = this.callbacks.entries.values().iterator();

        while(iterator.hasNext()) {
            LifecycleCallback callback = (LifecycleCallback)iterator.next();
            callback.onStop();
        }

    }
}
