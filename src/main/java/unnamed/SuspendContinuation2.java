/*
 * Stores the resumed result and sets the top bit of state while keeping its lower bits. It then
 * re-enters StateFlowCollector.execute with this frame and returns whatever execute returns.
 */
package unnamed;

/** Continuation frame that resumes {@link StateFlowCollector#execute} with its saved state. */
public final class SuspendContinuation2 extends CoroutineFrame {
    public DispatcherRef dispatcher;
    public final StateFlowCollector stateMachine;
    public StateFlowCollector coroutine;
    public int state;
    public Object result;

    public SuspendContinuation2(StateFlowCollector owner, CoroutineFrame completion) {
        super(completion);
        this.stateMachine = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.stateMachine.execute(this);
    }
}
