/*
 * Runs one of two release steps for a session, chosen by type. Each step acts only while the
 * session is registered with its owner in PRIMARY mode. Type 0 dispatches the owner's callback
 * with 5. Any other type clears the owner's pending state, delivers it with the owner's options,
 * then detaches the session. Both steps check the session state, hold the session lock and then
 * the owner's monitor, and refresh the owner at the end.
 */
package unnamed;

public final class ReleaseRunnable implements Runnable {
    public final ReleaseHandler owner;
    public final SessionHolder session;
    public final byte type;

    public ReleaseRunnable(ReleaseHandler owner, SessionHolder session, byte type) {
        this.type = type;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final void run() {
        SessionHolder holder;
        switch (this.type) {
            default: {
                holder = this.session;
                holder.state.check();
                // Both branches take the session lock before the owner, and code taking them in
                // the reverse order could deadlock with this.
                synchronized (holder.lock) {
                    synchronized (this.owner) {
                        if (this.owner.registry.items.contains(new SessionModeKey(this.session, ReleaseMode.PRIMARY))) {
                            this.owner.pendingState.clear();
                            ReleaseHandler owner = this.owner;
                            SessionHolder session = this.session;
                            try {
                                // A failure is rethrown wrapped in WrappedException3, which skips
                                // detach and refresh; both locks are still released.
                                session.deliver(owner.pendingState, owner.options);
                            } catch (Throwable t) {
                                throw new WrappedException3(t);
                            }
                            this.owner.detach(this.session);
                        }
                        this.owner.refresh();
                    }
                }
                return;
            }
            case 0: {
                holder = this.session;
                holder.state.check();
                synchronized (holder.lock) {
                    synchronized (this.owner) {
                        if (this.owner.registry.items.contains(new SessionModeKey(this.session, ReleaseMode.PRIMARY))) {
                            ReleaseHandler owner2 = this.owner;
                            SessionHolder session = this.session;
                            try {
                                session.dispatch(owner2.callback, 5);
                            } catch (Throwable t) {
                                throw new WrappedException3(t);
                            }
                        }
                        this.owner.refresh();
                    }
                }
                return;
            }
        }
    }
}
