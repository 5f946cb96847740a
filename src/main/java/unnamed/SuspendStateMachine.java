/*
 * Continuation frame that stores the resumed result and re-enters ContinuationHelper.execute,
 * passing itself as the frame.
 */
package unnamed;

public final class SuspendStateMachine extends CoroutineFrame {
    public Object result;
    public Throwable failure;
    public int resumeState;

    public SuspendStateMachine(Continuation2 continuation2) {
        super(continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of resumeState while keeping its lower bits unchanged.
        this.resumeState |= Integer.MIN_VALUE;
        return ContinuationHelper.execute(null, null, null, this);
    }
}
