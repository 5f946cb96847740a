/*
 * Abstract holder pairing a config with the application context, a lock object, an ordered
 * listener set and a current value; subclasses supply how the value is computed and what happens
 * on start and stop.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;

public abstract class ClientStateHolder {
    public final ClientConfig config;
    public final Context appContext;
    public final LinkedHashSet listeners;
    public final Object lock;
    public Object currentValue;

    public ClientStateHolder(Context context, ClientConfig config) {
        this.config = config;
        Context applicationContext = context.getApplicationContext();
        // The otherwise unused getClass call throws NullPointerException right here if the context
        // has no application context, rather than storing null.
        applicationContext.getClass();
        this.appContext = applicationContext;
        this.lock = new Object();
        // LinkedHashSet keeps listeners in insertion order and ignores duplicate additions.
        this.listeners = new LinkedHashSet();
    }

    public abstract Object computeValue();
    public abstract void onStart();
    public abstract void onStop();

}
