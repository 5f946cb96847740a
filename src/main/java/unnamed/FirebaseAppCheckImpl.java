/*
 * Service that builds per-app token storage backed by a preferences supplier, creates a token
 * refresher, and starts an asynchronous load on the lightweight executor whose task becomes
 * tokenTask. getToken chains a continuation onto that task on the background executor, so token
 * requests are sequenced after the load. The constructor requires a non-null app and provider
 * factory, plus a non-null context and a non-empty storage key.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class FirebaseAppCheckImpl implements AppCheckService {
    public final Executor backgroundExecutor;
    public final ResultTask tokenTask;
    public AppCheckCallback callback;

    public final ArrayList listeners = new ArrayList();
    public final ArrayList pendingListeners = new ArrayList();
    public final TokenStorage storage;
    public final TokenRefresher tokenRefresher;
    public final Transformer limiter;

    public FirebaseAppCheckImpl(AppHandle firebaseApp, ProviderFactory firebaseAppCheckProviderFactory, Executor blockingExecutor, Executor backgroundExecutor, Executor lightweightExecutor, ScheduledExecutorService scheduledExecutorService) {
        Objects2.requireNonNull(firebaseApp);
        Objects2.requireNonNull(firebaseAppCheckProviderFactory);
        Object lock = TokenStorage.LOCK;
        // ensureAlive is called before the app's context and key are read, and again before the
        // refresher is built.
        firebaseApp.ensureAlive();
        Context context = firebaseApp.applicationContext;
        String storageKey = firebaseApp.getStorageKey();
        TokenStorage tokenStorage = new TokenStorage();
        Objects2.requireNonNull(context);
        Objects2.requireNonEmpty(storageKey);
        // The preferences name is a fixed prefix plus the app's storage key, so each app stores
        // its token separately.
        String preferencesName = "com.google.firebase.appcheck.store.".concat(storageKey);
        PreferencesSupplier supplier = new PreferencesSupplier(context, preferencesName, (byte) 1);
        tokenStorage.preferences = new LazyValue(supplier);
        storage = tokenStorage;
        firebaseApp.ensureAlive();
        tokenRefresher = new TokenRefresher(context, this, backgroundExecutor, scheduledExecutorService);
        this.backgroundExecutor = backgroundExecutor;
        ResultSource source = new ResultSource();
        // The runnable receives this object and the result source; the task that source completes
        // is taken as tokenTask on the next line.
        lightweightExecutor.execute(new LoadRunnable(this, source, (byte) 26));
        tokenTask = source.task;
        limiter = new Transformer((byte) 8);
    }

    public final CompletionEvent getToken() {
        TokenContinuation continuation = new TokenContinuation((byte) 16, this);
        // Each call adds a new continuation to the same load task rather than starting another
        // load.
        return this.tokenTask.continueWith(this.backgroundExecutor, continuation);
    }
}
