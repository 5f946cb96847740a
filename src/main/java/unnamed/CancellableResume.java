/*
 * Job node that, in resumeCancelled, reads its job's current state and resumes the stored
 * continuation with it: a FailedState becomes a failure result carrying that state's cause, and
 * any other state is unboxed and passed on as the value.
 */
package unnamed;

public final class CancellableResume extends JobSupportNode {

    public final CancellableTask continuation;

    public CancellableResume(CancellableTask continuation) {
        super();
        this.continuation = continuation;
    }

    @Override
    public final boolean isDispatchNeeded() {
        return false;
    }

    @Override
    public final void resumeCancelled(Throwable cause) {
        Object object = getJob().getState();
        boolean flag = object instanceof FailedState;
        ResumableTask target = continuation;
        if (flag) {
            target.resumeWith(ResultUnwrapper.failure(((FailedState) object).cause));
            return;
        }
        target.resumeWith(StateBoxes.unbox(object));
    }
}
