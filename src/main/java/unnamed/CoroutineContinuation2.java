/*
 * Continuation object for a SuspendFunction call. Its public fields are slots for invoke, and
 * invokeSuspend re-enters invoke with this object.
 */
package unnamed;

public final class CoroutineContinuation2 extends at0 {
    public int label;
    public Object remaining;
    public Object spilled;
    public Object current;
    public ErrorHolder errorHolder;
    public StateFlowCollector stateFlowCollector;
    public Object creditJson;
    public final SuspendFunction this$0;

    public CoroutineContinuation2(SuspendFunction continuationImpl, at0 function2) {
        super(function2);
        this.this$0 = continuationImpl;
    }

    @Override
    public final Object invokeSuspend(Object e) {
        this.creditJson = e;
        // Sets the top bit of label and keeps its lower bits intact.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.invoke(null, this);
    }
}
