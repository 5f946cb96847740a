/*
 * Runnable that hands its payload to its target's dispatch method when run. Both switch branches
 * make the same call, so the kind byte does not change behaviour and any value works.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final byte kind;
    public final DispatchTarget target;
    public final DispatchPayload payload;

    public DispatchRunnable(DispatchTarget target, DispatchPayload payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.kind;
        DispatchPayload payload = this.payload;
        DispatchTarget target = this.target;
        switch (kind) {
            case 0:
                target.dispatch(payload);
                return;
            default:
                target.dispatch(payload);
                return;
        }
    }
}
