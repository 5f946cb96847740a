/*
 * Serves objects built from one Android context, with the kind byte choosing what get returns.
 * Kind 2 yields the connectivity system service, and every other kind builds a store handle from
 * default scope, dispatcher and options. createLoader does not depend on kind and always wraps the
 * registry's asset loader.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;

public final class ConnectivityProvider implements Initializer, ServiceSource, LoaderSource
{
    public final byte kind;
    public final Context context;
    
    public ConnectivityProvider(final Context context, final byte kind) {
        this.kind = kind;
        this.context = context;
    }
    
    @Override
    public final Object get() {
        switch (this.kind) {
            case 2: {
                return (ConnectivityManager)this.context.getSystemService("connectivity");
            }
            default: {
                // Reading the lock initialises the registry class before the store is built.
                final Object lock = StoreRegistry.LOCK;
                final TaskDispatcher dispatcher = Dispatch.DEFAULT;
                final StoreOptions options = StoreOptions.DEFAULT;
                final StoreScope scope = StoreScopes.DEFAULT;
                // Each call builds a new factory and handle, so repeated get calls never share one
                // store handle.
                final StoreFactory factory = new StoreFactory(this.context, scope, dispatcher, options);
                return new StoreHandle(factory);
            }
        }
    }
    
    @Override
    public final LoaderFactory createLoader(final LoaderRegistry loaderRegistry) {
        // The registry's Integer-to-AssetFileDescriptor factory is wrapped together with this
        // context.
        final LoaderFactory factory = loaderRegistry.factoryFor(Integer.class, AssetFileDescriptor.class);
        return new AssetLoaderFactory(this.context, factory);
    }
}
