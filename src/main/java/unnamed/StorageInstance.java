/*
 * Keeps one storage service per host for an app, together with its App Check and auth providers.
 * getInstance rejects URIs with a path, then finds or creates the instance for the host inside the
 * registry's lock. When an auth token source is present, the constructor adds a listener to it and
 * updates the refresh scheduler's listener count.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public final class StorageInstance {
    public final AppInstance app;
    public final String host;
    public final ComponentProvider appCheck;
    public final ComponentProvider auth;


    public StorageInstance(String host, AppInstance app, ComponentProvider appCheck, ComponentProvider auth) {
        this.host = host;
        this.app = app;
        this.appCheck = appCheck;
        this.auth = auth;
        // Without an auth provider, or when it yields nothing, no listener is added.
        if (auth == null || auth.get() == null) {
            return;
        }
        TokenSource tokenSource = (TokenSource) auth.get();
        TokenListener listener = new TokenListener((byte) 13);
        TokenManager manager = (TokenManager) tokenSource;
        manager.listeners.add(listener);
        RefreshScheduler scheduler = manager.scheduler;
        // Counts both listener lists; whichever branch runs, scheduler.listenerCount ends equal to
        // this total.
        int size = manager.listeners.size() + manager.otherListeners.size();
        if (scheduler.listenerCount == 0 && size > 0) {
            scheduler.listenerCount = size;
        } else if (scheduler.listenerCount > 0 && size == 0) {
            scheduler.delegate.getClass();
        }
        scheduler.listenerCount = size;
        CachedToken token = manager.cachedToken;
        if (token != null) {
            long expiry = token.receivedAt + token.expiresIn;
            manager.clock.getClass();
            // Only a cached token with more than 300000 ms (five minutes) left before receivedAt +
            // expiresIn is checked for being present and non-empty.
            if (expiry - System.currentTimeMillis() > 300000) {
                CachedToken currentToken = manager.cachedToken;
                Checks.checkNotNull(currentToken);
                Checks.checkNotEmpty((String) currentToken.token);
            }
        }
    }

    public static StorageInstance getInstance(AppInstance app, Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            ErrorReporter2.argumentError("The storage Uri cannot contain a path element.");
            return null;
        }
        app.ensureActive();
        StorageRegistry registry = (StorageRegistry) app.components.get(StorageRegistry.class);
        Checks.checkPresent(registry, "Firebase Storage component is not present.");
        // The lookup and the insert share one lock, so concurrent callers for the same host get
        // the same instance.
        synchronized (registry) {
            StorageInstance storageInstance = (StorageInstance) registry.instances.get(host);
            if (storageInstance != null) {
                return storageInstance;
            }
            StorageInstance created = new StorageInstance(host, registry.app, registry.appCheckProvider, registry.authProvider);
            registry.instances.put(host, created);
            return created;
        }
    }
}
