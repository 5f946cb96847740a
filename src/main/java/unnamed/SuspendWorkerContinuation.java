/*
 * Holds the saved state of a suspended SuspendWorker.execute call and re-enters that call when
 * resumed.
 */
package unnamed;

public final class SuspendWorkerContinuation extends BaseContinuation {
    public SuspendWorker savedWorker;
    public CoroutineState savedState;
    public Object result;
    public int label;
    public final SuspendWorker owner;

    public SuspendWorkerContinuation(SuspendWorker suspendWorker, BaseContinuation completion) {
        super(completion);
        this.owner = suspendWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and then re-enters execute, passing this continuation and
        // null for the other two arguments.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
