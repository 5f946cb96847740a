/*
 * Resumes a suspended PipelineLoader.load call: invokeSuspend saves the incoming result, sets the
 * sign bit of the state to mark a resumption, and re-enters load with null, false and this
 * continuation.
 */
package unnamed;

public final class SuspendingInvocation extends ContinuationBase {
    public final PipelineLoader owner;
    public int continuationState;
    public Object invokeResult;
    public PendingResult resultHolder;

    public SuspendingInvocation(PipelineLoader pipelineLoader, ContinuationBase continuation) {
        super(continuation);
        this.owner = pipelineLoader;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.invokeResult = object;
        this.continuationState |= Integer.MIN_VALUE;
        return this.owner.load(null, false, this);
    }
}
