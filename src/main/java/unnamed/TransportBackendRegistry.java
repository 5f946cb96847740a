/*
 * Lazily builds and caches one event backend per name. The factory is found through the
 * PercInstantiator and given a creation context built from the stored context, its two clocks and
 * the name, and the result is kept for later calls.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class TransportBackendRegistry
{
    public final PercInstantiator backendRegistry;
    public final HashMap backendCache;
    public final FactoryDescriptor backendContext;
    
    public TransportBackendRegistry(final Context context, final FactoryDescriptor backendContext) {
        super();
        final PercInstantiator registry = new PercInstantiator(context);
        this.backendCache = new HashMap();
        this.backendRegistry = registry;
        this.backendContext = backendContext;
    }
    
    public final EventBackend getBackend(final String s) {
        // Locking the whole lookup means concurrent first calls for one name create only one
        // backend.
        synchronized (this) {
            if (!this.backendCache.containsKey(s)) {
                final CctBackendFactory processedPercFactory = this.backendRegistry.findFactory(s);
                if (processedPercFactory == null) {
                    // Unknown names are not cached, so each call searches again.
                    return null;
                }
                final FactoryDescriptor backendContext = this.backendContext;
                final EventBackend backend = processedPercFactory.create(new BackendCreationContext((Context)backendContext.context, (TimeSource)backendContext.firstClock, (TimeSource)backendContext.secondClock, s));
                // A null backend is stored too, so later calls return it without calling create
                // again.
                this.backendCache.put(s, backend);
                return backend;
            }
            return (EventBackend)this.backendCache.get(s);
        }
    }
}
