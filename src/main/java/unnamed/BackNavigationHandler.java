package unnamed;

import android.window.OnBackInvokedDispatcher;

/**
 * Manages platform back navigation dispatchers and dynamic predictive back callbacks.
 */
public final class BackNavigationHandler
{
	public final Runnable onBack;
	public final Provider4 dispatcherLazy;

	public BackNavigationHandler(final Runnable onBack)
	{
		this.onBack = onBack;
		// The navigation state is created on the first getState call, not in the constructor.
		dispatcherLazy = new Provider4(new IndexedTask((byte) 7, this));
	}

	/**
	 * Registers a back callback for the owner unless its lifecycle is already destroyed.
	 * The callback starts out disabled.
	 *
	 * @param owner The lifecycle owner.
	 * @param registry The view transformer registry.
	 */
	public void register(LifecycleOwner owner, ViewTransformerRegistry registry)
	{
		Lifecycle lifecycle = owner.getLifecycle();
		if (((LifecycleRegistry) lifecycle).currentState == LifecycleState.DESTROYED)
		{
			return;
		}

		ExecutionConfigBuilder callback = registry.createNavigationEventHandler$activity(new OwnerScope(owner, registry));
		callback.setEnabled(false);

		// The callback is added to the inputs before the lifecycle observer exists.
		HandlerLists.add(getState().inputs, callback);

		LifecycleBackObserver observer = new LifecycleBackObserver(callback, this, lifecycle);
		lifecycle.a(observer);

		// The registry's closeable removes the observer from the lifecycle when closed.
		registry.addCloseable$activity(new ObserverRemoval(lifecycle, observer, (byte) 0));
	}

	public NavigationState getState()
	{
		return (NavigationState) dispatcherLazy.getValue();
	}

	public void disable()
	{
		getState().dispose();
	}

	public void attach(OnBackInvokedDispatcher dispatcher)
	{
		// The same dispatcher is registered twice, with values 0 and 1_000_000 and slots 1 and 0.
		getState().inputs.addInput(new BackInvokedInput(dispatcher, 0), 1);
		getState().inputs.addInput(new BackInvokedInput(dispatcher, 1_000_000), 0);
	}
}
