/*
 * A continuation that records the resumed value and re-enters owner.handleSuspend with itself, so
 * the owner can read result and label.
 */
package unnamed;

public final class DelegatingContinuation extends at0 {

    public final SuspendOwner owner;

    public int label;

    public Object result;

    public DelegatingContinuation(final SuspendOwner owner, final at0 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        result = obj;
        // Sets the sign bit while keeping the lower bits of label, before control returns to the
        // owner.
        label |= Integer.MIN_VALUE;
        return owner.handleSuspend(this);
    }

}
