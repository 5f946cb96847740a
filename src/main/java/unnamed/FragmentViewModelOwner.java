/*
 * Serves as the lifecycle, saved-state and view-model-store owner for a Fragment2, creating its
 * lifecycle registry and saved-state controller lazily on first use. Each getter except the two
 * default-factory methods runs ensureInitialized first, and that one-time setup ends by running
 * initCallback. The two default methods build creation extras and a factory from the fragment's
 * application, arguments and this owner.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;

public final class FragmentViewModelOwner implements DefaultViewModelProvider, SavedStateOwner, StoreOwner {
    public final Fragment2 fragment;
    public final InitCallback initCallback;
    /**
     * Null until ensureInitialized runs, and its null check is the only thing that stops setup
     * from running twice.
     */
    public LifecycleRegistryHolder lifecycleRegistry = null;
    public final ViewModelStoreHolder viewModelStore;
    /**
     * Cached factory, which is replaced on every call while the fragment reports a non-default
     * factory.
     */
    public ViewModelCreationExtras viewModelFactory;
    public SavedStateController savedStateController = null;

    public FragmentViewModelOwner(Fragment2 fragment, ViewModelStoreHolder viewModelStore, InitCallback initCallback) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
        this.initCallback = initCallback;
    }

    /**
     * This does not call ensureInitialized, so an event sent before any getter has run hits a null
     * lifecycleRegistry and throws NullPointerException.
     */
    public final void handleLifecycleEvent(LifecycleEvent event) {
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    public final void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            LifecycleRegistryHolder registryHolder = new LifecycleRegistryHolder(this);
            // The registry is assigned before the rest of setup, so a getter reached again from
            // attach or initCallback sees a non-null registry and skips setup instead of repeating
            // it.
            this.lifecycleRegistry = registryHolder;
            SavedStateAttacher stateAttacher = new SavedStateAttacher(this, new ProviderFactory((byte)10, this));
            // The controller is stored before attach runs, so getSavedStateRegistry already works
            // during attach and during initCallback.
            this.savedStateController = new SavedStateController(stateAttacher);
            stateAttacher.attach();
            this.initCallback.run();
        }
    }

    @Override
    public final ViewModelOwnerHolder getDefaultViewModelCreationExtras() {
        Context applicationContext = this.fragment.requireContext().getApplicationContext();
        Application application = null;
        // Unwrap the context until the Application is reached.
        while (applicationContext instanceof ContextWrapper) {
            if (applicationContext instanceof Application) {
                application = (Application) applicationContext;
                break;
            }
            applicationContext = ((ContextWrapper) applicationContext).getBaseContext();
        }
        {
            // If the wrapper chain reaches a non-wrapper before any Application, application stays
            // null and APPLICATION_KEY is left out rather than stored as null.
            ViewModelOwnerHolder mutableCreationExtras = new MutableCreationExtras(0);
            Map extrasMap = mutableCreationExtras.values;
            if (application != null) {
                extrasMap.put(ApplicationViewModelFactory.APPLICATION_KEY, application);
            }
            // The fragment is put in as the registry owner, while this object is put in as the
            // store owner.
            extrasMap.put(SavedStateKeys.REGISTRY_OWNER_KEY, this.fragment);
            extrasMap.put(SavedStateKeys.STORE_OWNER_KEY, this);
            if (this.fragment.getArguments() != null) {
                extrasMap.put(SavedStateKeys.DEFAULT_ARGS_KEY, this.fragment.getArguments());
            }
            return mutableCreationExtras;
        }
    }

    @Override
    public final ViewModelCreationExtras getDefaultViewModelProviderFactory() {
        ViewModelCreationExtras defaultFactory = this.fragment.getDefaultViewModelProviderFactory();
        // Any factory that is not equal to the fragment's defaultFactory wins and overwrites the
        // cached one.
        if (!defaultFactory.equals(this.fragment.defaultFactory)) {
            this.viewModelFactory = defaultFactory;
            return this.viewModelFactory;
        }
        // The factory is built only once, and later calls return the same instance without
        // rereading the fragment's arguments or context.
        if (this.viewModelFactory == null) {
            Context applicationContext = this.fragment.requireContext().getApplicationContext();
            Application application = null;
            while (applicationContext instanceof ContextWrapper) {
                if (applicationContext instanceof Application) {
                    application = (Application) applicationContext;
                    break;
                }
                applicationContext = ((ContextWrapper) applicationContext).getBaseContext();
            }
            // application can be null here when the context chain holds no Application.
            this.viewModelFactory = new SavedStateFactory(application, this.fragment, this.fragment.getArguments());
        }
        return this.viewModelFactory;
    }

    @Override
    public final LifecycleBase getLifecycle() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }

    @Override
    public final StateRegistry getSavedStateRegistry() {
        this.ensureInitialized();
        return (StateRegistry)this.savedStateController.registry;
    }

    @Override
    public final ViewModelStoreHolder getViewModelStore() {
        this.ensureInitialized();
        return this.viewModelStore;
    }
}
