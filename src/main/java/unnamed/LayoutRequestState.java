/* Layout probes of one WebView document: the viewer id they belong to and the pending callbacks, slot 0 for regular and slot 1 for safe-frame requests. */
package unnamed;

public final class LayoutRequestState {
    public final long instanceId;
    public final CallbackList[] pending = new CallbackList[2];

    public LayoutRequestState(long instanceId) {
        this.instanceId = instanceId;
    }
}
