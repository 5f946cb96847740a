/*
 * Extends the platform Dialog so it acts as its own lifecycle, saved-state and back-press owner.
 * The constructor builds the saved-state controller and two lazily created helpers: selector 0
 * serves back presses and selector 1 serves platform back callbacks. Each setContentView and
 * addContentView call first publishes the dialog in the decor view's tags, so child views can find
 * these owners. onCreate, onStart and onStop send create, resume and destroy events to a lazily
 * created LifecycleTracker, and the tracker is dropped after stop.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.window.OnBackInvokedDispatcher;
import net.telrario.officereader.R;

public class ComponentDialog extends Dialog implements LifecycleHost, KeyClass {
  public LifecycleTracker lifecycleRegistry;
  public final PercInstantiator savedStateController;
  public final LazyValue onBackPressedDispatcher;
  public final LazyValue backCallbackDispatcher;

  public ComponentDialog(Context context, int themeResId) {
    super(context, themeResId);
    savedStateController = new PercInstantiator(new StateHolder(this, new WorkerTask((byte) 10, this)));

    DialogValueFactory dispatcherSupplier = new DialogValueFactory(this, (byte) 0);
    this.onBackPressedDispatcher = new LazyValue(dispatcherSupplier);

    DialogValueFactory callbackSupplier = new DialogValueFactory(this, (byte) 1);
    this.backCallbackDispatcher = new LazyValue(callbackSupplier);
  }

  /**
   * Static bridge to Dialog.onBackPressed that skips this class's override, which would otherwise
   * route back to the dispatcher.
   */
  public static final void performSuperOnBackPressed(ComponentDialog dialog) {
    dialog.invokeSuperOnBackPressed();
  }

  public final BackNavigationHandler getBackCallbackOwner() {
    return (BackNavigationHandler) this.backCallbackDispatcher.getValue();
  }

  /**
   * Сохраняет этот диалог в тегах decorView окна.
   */
  public final void initViewTreeOwners() {
    View decor = getWindow().getDecorView();
    decor.setTag(R.id.view_tree_lifecycle_owner, this);
    decor.setTag(R.id.view_tree_saved_state_registry_owner, this);
    decor.setTag(R.id.view_tree_view_model_store_owner, this);
    decor.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, this);
  }

  private void invokeSuperOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    // getClass() throws NullPointerException for a null view before any tags are written or
    // content is added.
    view.getClass();
    // Tags are set before the superclass call, so the owners are in place by the time the content
    // view is attached.
    initViewTreeOwners();
    super.addContentView(view, params);
  }

  @Override
  public final LifecycleModel getLifecycle() {
    // The tracker is built on first request. After onStop clears the field, the next call builds a
    // fresh one.
    LifecycleTracker registry = this.lifecycleRegistry;
    if (registry == null) {
      registry = new LifecycleTracker(this);
      this.lifecycleRegistry = registry;
    }
    return registry;
  }

  @Override
  public final SavedStateStore getSavedStateRegistry() {
    return (SavedStateStore) savedStateController.registry;
  }

  /**
   * The back key goes through the lazily built dispatcher (selector 0) instead of closing the
   * dialog directly. The superclass behavior stays reachable through performSuperOnBackPressed.
   */
  @Override
  public final void onBackPressed() {
    ((EmptyResultHolder) onBackPressedDispatcher.getValue()).dispatch();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // OnBackInvokedDispatcher exists only from API 33, so the callback helper is attached only
    // there. Older versions reach this dialog only through onBackPressed.
    if (Build.VERSION.SDK_INT >= 33) {
      BackNavigationHandler handler = getBackCallbackOwner();
      OnBackInvokedDispatcher onBackInvokedDispatcher = getOnBackInvokedDispatcher();
      onBackInvokedDispatcher.getClass();
      handler.attach(onBackInvokedDispatcher);
    }
    // Restoring runs after super.onCreate and before the tracker gets ON_CREATE, so the restored
    // state is already present when the create event is sent.
    this.savedStateController.restore(savedInstanceState);
    LifecycleTracker registry = this.lifecycleRegistry;
    if (registry == null) {
      registry = new LifecycleTracker(this);
      this.lifecycleRegistry = registry;
    }
    registry.handleEvent(Event.ON_CREATE);
  }

  @Override
  public final Bundle onSaveInstanceState() {
    // The controller writes its entries into the bundle from the superclass, and that same bundle
    // is returned. getClass() fails fast if the superclass returns null.
    Bundle outBundle = super.onSaveInstanceState();
    outBundle.getClass();
    this.savedStateController.save(outBundle);
    return outBundle;
  }

  @Override
  public void onStart() {
    super.onStart();
    LifecycleTracker registry = this.lifecycleRegistry;
    if (registry == null) {
      registry = new LifecycleTracker(this);
      this.lifecycleRegistry = registry;
    }
    // Start maps straight to ON_RESUME. This dialog sends no separate start, pause or stop events.
    registry.handleEvent(Event.ON_RESUME);
  }

  @Override
  public void onStop() {
    LifecycleTracker registry = this.lifecycleRegistry;
    if (registry == null) {
      registry = new LifecycleTracker(this);
      this.lifecycleRegistry = registry;
    }
    registry.handleEvent(Event.ON_DESTROY);
    // Dropping the tracker after ON_DESTROY means a later onStart or getLifecycle call builds a
    // new one instead of reusing a destroyed tracker.
    this.lifecycleRegistry = null;
    super.onStop();
  }

  @Override
  public void setContentView(int resid) {
    initViewTreeOwners();
    super.setContentView(resid);
  }

  @Override
  public void setContentView(View view) {
    view.getClass();
    initViewTreeOwners();
    super.setContentView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    view.getClass();
    initViewTreeOwners();
    super.setContentView(view, params);
  }
}
