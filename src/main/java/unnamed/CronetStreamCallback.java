/*
 * Routes Cronet bidirectional stream events to a MessageLayerImpl that may run more than one
 * stream for a single request. Every callback first passes its stream to
 * MessageLayerImpl.noteCallback. The first stream to report ready is stored in owner.activeStream
 * by compare-and-set, and from then on only events from that stream reach owner.callback. Terminal
 * events record a cancelled, failed or succeeded state in requestState: in primaryState when the
 * stream is owner.primaryStream, otherwise in secondaryState. A forwarded terminal event also
 * reports requestState and removes the owner from streamManager.activeStreams.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetException;
import org.chromium.net.UrlResponseInfo;

public class CronetStreamCallback extends BidirectionalStream.Callback
{
    /**
     * Holds the state the callbacks share: the chosen stream, the finish flag, the request state,
     * the reporter, the outbound callback and the stream manager.
     */
    public final MessageLayerImpl owner;

    public CronetStreamCallback(final MessageLayerImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onCanceled(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        final TrafficStream primary = owner.primaryStream;
        final RecoveredWorkbook requestState = owner.requestState;
        final AdaptiveTrafficRequestState state = AdaptiveTrafficRequestState.CRONET_ADAPTIVE_TRAFFIC_REQUEST_STATE_CANCELLED;
        // Streams are told apart by identity, and any stream that is not primaryStream goes to the
        // secondary slot; the state is written even when the event will not be forwarded.
        if (bidirectionalStream == primary) {
            ((AtomicReference)requestState.primaryState).set(state);
        }
        else {
            ((AtomicReference)requestState.secondaryState).set(state);
        }
        // The cancel is forwarded when this is the active stream, or when another stream has
        // already finished. getAndSet is only reached for a non-active stream: the first such
        // stream flips the flag from false to true and is swallowed, while a later one sees true
        // and forwards. Example: neither stream got ready, A is cancelled (flag set, nothing
        // sent), then B is cancelled (flag already true, cancel sent once).
        if (owner.activeStream.get() == bidirectionalStream || owner.otherStreamFinished.getAndSet(true)) {
            owner.callback.onCanceled(owner, urlResponseInfo);
            owner.reporter.report(requestState);
            // A false result from remove is only logged, so the caller has already received its
            // terminal callback by then.
            if (!owner.streamManager.activeStreams.remove(owner)) {
                ErrorReporter2.logError("Stream is not registered as active.");
            }
        }
    }

    @Override
    public final void onFailed(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo, final CronetException ex) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        final TrafficStream primary = owner.primaryStream;
        final RecoveredWorkbook requestState = owner.requestState;
        final AdaptiveTrafficRequestState state = AdaptiveTrafficRequestState.CRONET_ADAPTIVE_TRAFFIC_REQUEST_STATE_FAILED;
        if (bidirectionalStream == primary) {
            ((AtomicReference)requestState.primaryState).set(state);
        }
        else {
            ((AtomicReference)requestState.secondaryState).set(state);
        }
        // Same rule as onCanceled, and cancel and failure share the one otherStreamFinished flag;
        // the CronetException is passed on unchanged.
        if (owner.activeStream.get() == bidirectionalStream || owner.otherStreamFinished.getAndSet(true)) {
            owner.callback.onFailed(owner, urlResponseInfo, ex);
            owner.reporter.report(requestState);
            if (!owner.streamManager.activeStreams.remove(owner)) {
                ErrorReporter2.logError("Stream is not registered as active.");
            }
        }
    }

    @Override
    public final void onReadCompleted(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo, final ByteBuffer byteBuffer, final boolean b) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        // Events are dropped when they come from a stream that did not win, or when no stream has
        // won yet and activeStream is null.
        if (owner.activeStream.get() == bidirectionalStream) {
            owner.callback.onReadCompleted(owner, urlResponseInfo, byteBuffer, b);
        }
    }

    @Override
    public void onResponseHeadersReceived(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        if (owner.activeStream.get() == bidirectionalStream) {
            owner.callback.onResponseHeadersReceived(owner, urlResponseInfo);
        }
    }

    @Override
    public final void onResponseTrailersReceived(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo, final UrlResponseInfo.HeaderBlock headerBlock) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        if (owner.activeStream.get() == bidirectionalStream) {
            owner.callback.onResponseTrailersReceived(owner, urlResponseInfo, headerBlock);
        }
    }

    @Override
    public void onStreamReady(final BidirectionalStream bidirectionalStream) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        final AtomicReference activeStream = owner.activeStream;
        // The first stream that becomes ready wins; later ones are ignored
        do {
            // compareAndSet fails only when activeStream is already non-null, so a losing stream
            // normally leaves the loop at once without calling selectStream or onStreamReady; the
            // loop repeats only while the reference still reads null.
            if (activeStream.compareAndSet(null, bidirectionalStream)) {
                // selectStream runs before the owner's callback hears that the stream is ready.
                MessageLayerImpl.selectStream(owner, bidirectionalStream);
                owner.callback.onStreamReady(owner);
                return;
            }
        } while (activeStream.get() == null);
    }

    @Override
    public final void onSucceeded(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        final TrafficStream primary = owner.primaryStream;
        final RecoveredWorkbook requestState = owner.requestState;
        final AdaptiveTrafficRequestState state = AdaptiveTrafficRequestState.CRONET_ADAPTIVE_TRAFFIC_REQUEST_STATE_SUCCEEDED;
        if (bidirectionalStream == primary) {
            ((AtomicReference)requestState.primaryState).set(state);
        }
        else {
            ((AtomicReference)requestState.secondaryState).set(state);
        }
        // Unlike cancel and failure, success from a non-active stream is recorded but never
        // forwarded, and it does not touch otherStreamFinished.
        if (owner.activeStream.get() == bidirectionalStream) {
            owner.callback.onSucceeded(owner, urlResponseInfo);
            owner.reporter.report(requestState);
            if (!owner.streamManager.activeStreams.remove(owner)) {
                ErrorReporter2.logError("Stream is not registered as active.");
            }
        }
    }

    @Override
    public void onWriteCompleted(final BidirectionalStream bidirectionalStream, final UrlResponseInfo urlResponseInfo, final ByteBuffer byteBuffer, final boolean b) {
        final MessageLayerImpl owner = this.owner;
        MessageLayerImpl.noteCallback(owner, bidirectionalStream);
        if (owner.activeStream.get() == bidirectionalStream) {
            owner.callback.onWriteCompleted(owner, urlResponseInfo, byteBuffer, b);
        }
    }
}
