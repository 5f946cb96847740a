package unnamed;

import java.io.InputStream;
import java.util.ArrayDeque;

// Glide's stream bitmap decoding as ResourceLoader's default kind copied it (pooled capturing stream, untrusted callbacks, Downsampler internals); no constructor reaches it, kept out of the build
final class ResourceLoaderDeadKinds {
    Object decoder;
    Object support;

    final Object streamDecode(Object obj, int width, int height, DecodeOptions options) throws Throwable {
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
