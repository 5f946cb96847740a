/*
 * Runnable that calls invoke on a stored Invokable. Both kind values make the same call, so each
 * run invokes the action exactly once.
 */
package unnamed;

public final class AdCallbackRunnable implements Runnable {
    public final byte kind;
    public final kotlin.jvm.functions.Function0 action;

    public AdCallbackRunnable(kotlin.jvm.functions.Function0 invokable, byte kind) {
        this.kind = kind;
        this.action = invokable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case (byte) 0:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
