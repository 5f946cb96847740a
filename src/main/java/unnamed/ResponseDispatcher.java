/*
 * Runnable that delivers one terminal network callback to a listener and then finishes the
 * request's bookkeeping. A type of 0 delivers success, and every other type delivers cancellation.
 * Both branches then post a metrics task and decrement the shared active request count.
 */
package unnamed;

import org.chromium.net.UrlResponseInfo;

public final class ResponseDispatcher implements Runnable {
    public final byte callbackType;
    public final RequestHolder holder;
    public final UrlResponseInfo info;

    public ResponseDispatcher(RequestHolder requestHolder, UrlResponseInfo urlResponseInfo, byte b) {
        this.callbackType = b;
        this.holder = requestHolder;
        this.info = urlResponseInfo;
    }

    @Override
    public final void run() {
        switch (this.callbackType) {
            case 0:
                RequestHolder requestHolder = this.holder;
                try {
                    // A listener exception is logged and not rethrown, so the metrics post and the
                    // count decrement below still run.
                    requestHolder.listener.onSucceeded(requestHolder.request, this.info);
                } catch (Exception e) {
                    ConnectionState.logFailure(requestHolder.request, "onSucceded", e);
                }
                requestHolder.request.post("maybeReportMetrics", new MetricsFlushTask((byte) 9, requestHolder));
                // The decrement comes after the metrics task is posted, so each callback run
                // lowers the active count exactly once.
                requestHolder.request.context.activeCount.decrementAndGet();
                return;
            default:
                RequestHolder requestHolder2 = this.holder;
                try {
                    requestHolder2.listener.onCanceled(requestHolder2.request, this.info);
                } catch (Exception e2) {
                    ConnectionState.logFailure(requestHolder2.request, "onCanceled", e2);
                }
                requestHolder2.request.post("maybeReportMetrics", new MetricsFlushTask((byte) 9, requestHolder2));
                requestHolder2.request.context.activeCount.decrementAndGet();
                return;
        }
    }
}
