/*
 * Deferred task that reports one activity lifecycle event, chosen by callbackType, to the listener
 * of the service in the given context. The constructor stores the context and activity info for
 * every type and passes the service to the base class. dispatch later reads the listener from that
 * service and passes it through Preconditions.checkNotNull. It then calls the matching callback
 * with the inherited timestamp.
 */
package unnamed;

public final class ScionActivityCallbackTask extends ScionCallbackBase {
    public final byte callbackType;
    public final ActivityInfo activityInfo;
    public final ScionContext scionContext;

    public ScionActivityCallbackTask(final ScionContext scionContext, final ActivityInfo activityInfo, byte callbackType) {
        super((ScionService) scionContext.service, true);
        this.callbackType = callbackType;
        // Every case, including the default, runs the same assignments, so callbackType does not
        // affect construction.
        switch (callbackType) {
            case 1:
            case 2:
            case 3:
            case 4:
            default: {
                this.activityInfo = activityInfo;
                this.scionContext = scionContext;
                break;
            }
        }
    }

    @Override
    public final void dispatch() {
        // 0 is started, 1 resumed, 2 paused, 3 stopped, and any other value destroyed. The
        // listener is read at dispatch time rather than at construction, so whatever listener the
        // service holds then is used.
        switch (callbackType) {
            case 0: {
                final ScionListener listener = ((ScionService) this.scionContext.service).listener;
                Preconditions.checkNotNull(listener);
                listener.onActivityStartedByScionActivityInfo(this.activityInfo, timestamp);
                return;
            }
            case 1: {
                final ScionListener listener2 = ((ScionService) this.scionContext.service).listener;
                Preconditions.checkNotNull(listener2);
                listener2.onActivityResumedByScionActivityInfo(this.activityInfo, timestamp);
                return;
            }
            case 2: {
                final ScionListener listener3 = ((ScionService) this.scionContext.service).listener;
                Preconditions.checkNotNull(listener3);
                listener3.onActivityPausedByScionActivityInfo(this.activityInfo, timestamp);
                return;
            }
            case 3: {
                ScionListener listener4 = ((ScionService) this.scionContext.service).listener;
                Preconditions.checkNotNull(listener4);
                listener4.onActivityStoppedByScionActivityInfo(this.activityInfo, timestamp);
                return;
            }
            default: {
                ScionListener listener4 = ((ScionService) this.scionContext.service).listener;
                Preconditions.checkNotNull(listener4);
                listener4.onActivityDestroyedByScionActivityInfo(this.activityInfo, timestamp);
            }
        }
    }
}
