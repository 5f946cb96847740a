/*
 * Resumes by storing the incoming value, setting the sign bit of state and calling delegate again
 * with itself as continuation; it returns whatever that call returns.
 */
package unnamed;

public final class CoroutineContinuation extends SuspendFrame {
  public int state;
  public Object value;
  public final SuspendingCall delegate;

  public CoroutineContinuation(SuspendingCall call, SuspendFrame completion) {
    super(completion);
    this.delegate = call;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.value = obj;
    this.state |= Integer.MIN_VALUE;
    return this.delegate.call(null, this);
  }
}
