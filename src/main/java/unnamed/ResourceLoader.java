/*
 * Adapts decoding for three input kinds selected by the kind byte. Kind 0 delegates to a wrapped
 * Decoder and wraps its non-null Resource, together with Resources, in a PooledBitmapRef. Kind 1
 * accepts only android.resource URIs, decodes the drawable and converts it to a bitmap reference
 * using a BitmapPool2. Any other kind accepts every InputStream and decodes it with a
 * BitmapDecoder. The roles of decoder and support change with kind, so the objects passed to the
 * constructor must match it.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class ResourceLoader implements Decoder {
    // Selects which decoding path handles() and decode() take.
    public final byte kind;
    public final Object decoder;
    public final Object support;

    /**
     * Fixes kind 0, where support holds the Resources and decoder holds the wrapped Decoder.
     */
    public ResourceLoader(Resources resources, Decoder wrapped) {
        this.kind = (byte) 0;
        this.support = resources;
        this.decoder = wrapped;
    }

    @Override
    public final boolean handles(Object obj, DecodeOptions options) throws IOException {
        switch (this.kind) {
            case 0:
                return ((Decoder) this.decoder).handles(obj, options);
            case 1:
                return "android.resource".equals(((Uri) obj).getScheme());
            default:
                // Accepts any stream without reading from it; the cast still throws
                // ClassCastException for a non-stream.
                InputStream stream = (InputStream) obj;
                return true;
        }
    }

    @Override
    public final Resource decode(Object obj, int width, int height, DecodeOptions options) throws IOException {
        byte b = this.kind;
        PooledBitmapRef result = null;
        switch (b) {
            case 0:
                Resource wrappedResource = ((Decoder) this.decoder).decode(obj, width, height, options);
                Resources resources = (Resources) this.support;
                if (wrappedResource != null) {
                    return new PooledBitmapRef(resources, wrappedResource);
                }
                // A null from the wrapped decoder is passed on as null rather than as an empty
                // wrapper.
                return null;
            case 1:
                Uri uri = (Uri) obj;
                UriDrawableDecoder uriDecoder = (UriDrawableDecoder) this.decoder;
                Resource drawableResource = uriDecoder.decodeUri(uri, options);
                if (drawableResource != null) {
                    Drawable drawable = (Drawable) ((DrawableHolder) drawableResource).get();
                    BitmapPool2 bitmapPool2 = (BitmapPool2) this.support;
                    result = DrawableConverter.convert(bitmapPool2, drawable, width, height);
                }
                // Stays null when the URI yields no drawable resource; otherwise the converter's
                // result, sized by width and height, is returned.
                return result;
            default:
                InputStream inputStream = (InputStream) obj;
                int ownsStream;
                BufferedStream bufferedStream;
                // A stream that is already a BufferedStream is used as is and stays with the
                // caller, so ownsStream is 0 and it is not released here; any other stream is
                // wrapped with the support BufferPool and released after decoding.
                if (inputStream instanceof BufferedStream) {
                    bufferedStream = (BufferedStream) inputStream;
                    ownsStream = 0;
                } else {
                    bufferedStream = new BufferedStream(inputStream, (BufferPool) this.support);
                    ownsStream = 1;
                }
                ArrayDeque arrayDeque = CapturingStream.POOL;
                CapturingStream pooled;
                // POOL is a static ArrayDeque shared by all callers, and ArrayDeque is not
                // thread-safe, so every poll and offer holds its lock; an empty pool yields a new
                // CapturingStream.
                synchronized (arrayDeque) {
                    pooled = (CapturingStream) arrayDeque.poll();
                }
                CapturingStream capturingStream = pooled == null ? new CapturingStream() : pooled;
                capturingStream.source = bufferedStream;
                MarkLimitedStream markLimitedStream = new MarkLimitedStream(capturingStream);
                // Built from both the buffered and the capturing stream and passed to decode as
                // its callbacks.
                PaginationExecutor callbacks = new PaginationExecutor((byte) 5, bufferedStream, capturingStream, false);
                PooledBitmapRef decoded;
                try {
                    BitmapDecoder bitmapDecoder = (BitmapDecoder) this.decoder;
                    decoded = bitmapDecoder.decode(new EventUploader(markLimitedStream, bitmapDecoder.bufferPool, bitmapDecoder.parserList), width, height, options, callbacks);
                } catch (Throwable th) {
                    // On failure the wrapper is reset and returned to the pool, and an owned
                    // stream is released, before the original throwable is rethrown, so neither
                    // leaks on error.
                    capturingStream.exception = null;
                    capturingStream.source = null;
                    synchronized (arrayDeque) {
                        arrayDeque.offer(capturingStream);
                    }
                    if (ownsStream != 0) {
                        bufferedStream.release();
                    }
                    throw th;
                }
                // Return the wrapper to the shared pool once decoding is done.
                capturingStream.exception = null;
                capturingStream.source = null;
                synchronized (arrayDeque) {
                    arrayDeque.offer(capturingStream);
                }
                if (ownsStream != 0) {
                    bufferedStream.release();
                }
                return decoded;
        }
    }

    /**
     * General constructor; for kind 1, decoder is the UriDrawableDecoder and support the
     * BitmapPool2, and for other non-zero kinds decoder is the BitmapDecoder and support the
     * BufferPool used to wrap streams.
     */
    public ResourceLoader(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.decoder = obj;
        this.support = obj2;
    }
}
