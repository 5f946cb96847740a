/*
 * Turns each lifecycle callback into one event per entry of the map in field b. Each entry's
 * String key and RegisteredHandler value are wrapped in an a1 with a code fixed per callback, then
 * passed with field a to f34.a. The codes are onCreate 0, onStop 1, onStart 2, onBackground 3,
 * onDestroy 4, onPause 5, onRecreate 6 and onResume 7. Entries are visited in the map's iteration
 * order.
 */
package unnamed;

import java.util.Map;

public final class LifecycleEventDispatcher extends dramerex.hs0 implements LifecycleEventListener {
    @Override
    public final void onBackground() {
        // The casts require b to be a Map from String to RegisteredHandler, and any other key or
        // value type throws ClassCastException when reached.
        for(Object entry: ((Map)this.b).entrySet()) {
            // The final a1 argument is the only thing that differs between the eight methods. The
            // other arguments, including the null and the 3 passed to f34.a, are the same in every
            // callback.
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 3);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onCreate() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 0);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onDestroy() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 4);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onPause() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 5);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onRecreate() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 6);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onResume() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 7);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onStart() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 2);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    @Override
    public final void onStop() {
        for(Object entry: ((Map)this.b).entrySet()) {
            dramerex.a1 event = new dramerex.a1(((String)((Map.Entry)entry).getKey()), ((RegisteredHandler)((Map.Entry)entry).getValue()), null, (byte) 1);
            dramerex.f34.a(this.a, null, event, 3);
        }
    }

    /**
     * Passes its three arguments to the superclass unchanged and adds no state of its own.
     */
    public LifecycleEventDispatcher(DispatchScope scope, Map handlers, dramerex.yj3 config) {
        super(scope, handlers, config);
    }
}
