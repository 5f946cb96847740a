/*
 * Wraps a Cronet UrlRequest.Callback and forwards every callback to it with the same arguments.
 * The three callbacks whose Cronet signatures may throw Exception are wrapped so that any
 * Throwable from the delegate escapes unchanged without a throws clause here.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public final class DelegatingUrlCallback extends UrlRequest.Callback {
    /**
     * Receives every forwarded call; it is set once in the constructor.
     */
    public final UrlRequest.Callback delegate;

    public DelegatingUrlCallback(UrlRequest.Callback callback) {
        this.delegate = callback;
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onCanceled(UrlRequest request, UrlResponseInfo info) {
        this.delegate.onCanceled(request, info);
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error) {
        this.delegate.onFailed(request, info, error);
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) {
        try {
            this.delegate.onReadCompleted(request, info, byteBuffer);
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw only tells the compiler the path ends; the
            // exception that escapes is the delegate's own, not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) {
        try {
            this.delegate.onRedirectReceived(request, info, newLocationUrl);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
        try {
            this.delegate.onResponseStarted(request, info);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // org.chromium.net.UrlRequest.Callback
    public final void onSucceeded(UrlRequest request, UrlResponseInfo info) {
        this.delegate.onSucceeded(request, info);
    }

    // Rethrows the delegate's checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Under erasure the cast to T is unchecked, and T is inferred as RuntimeException at each
        // call, so the compiler demands no declaration.
        throw (T) thrown;
    }
}
