/*
 * Dispatches a completion to one of four listener types chosen by kind: 0 gets the snapshot, 1 its
 * value, 2 the registry itself, and any other kind a bare event. Each branch first calls
 * WeakCache.INSTANCE.removeIfSame with the registry, then notifies the listener.
 */
package unnamed;

public final class TaskResultCallback implements DispatchPolicy {
  public final CallbackRegistry request;

  public final byte kind;

  public TaskResultCallback(CallbackRegistry callbackRegistry, byte b) {
    this.kind = b;
    this.request = callbackRegistry;
  }

  /**
   * obj must be the listener type that kind selects, or the cast throws before the registry is
   * touched.
   */
  @Override
  public final void dispatch(Object obj, CompletionSnapshot completionSnapshot) {
    byte b = this.kind;
    CallbackRegistry callbackRegistry = this.request;
    switch (b) {
      case 0:
        SuccessListener successListener = (SuccessListener) obj;
        WeakCache.INSTANCE.removeIfSame(callbackRegistry);
        successListener.onSuccess(completionSnapshot);
        return;
      case 1:
        ValueListener valueListener = (ValueListener) obj;
        WeakCache.INSTANCE.removeIfSame(callbackRegistry);
        valueListener.onValue(completionSnapshot.value);
        return;
      case 2:
        CompletionListener completionListener = (CompletionListener) obj;
        WeakCache.INSTANCE.removeIfSame(callbackRegistry);
        completionListener.onComplete(callbackRegistry);
        return;
      default:
        SimpleListener simpleListener = (SimpleListener) obj;
        WeakCache.INSTANCE.removeIfSame(callbackRegistry);
        simpleListener.onEvent();
        return;
    }
  }
}
