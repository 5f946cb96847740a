/*
 * Glide-style decoder that reads an InputStream fully into a ByteBuffer and decodes it through
 * android.graphics.ImageDecoder. handles refuses when hardware allowance meets a set option flag.
 * When buffer pooling is on, it also refuses without a pool or when the parsers report an UNKNOWN
 * image type. decode fills pooled 16 KiB chunks, copies them into one heap or direct buffer and
 * returns each chunk to the pool. It then lets the optional OptionsAdjuster revise the options
 * before decoding.
 */
package unnamed;

import android.graphics.ImageDecoder;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class StreamBitmapDecoder implements ImageResourceDecoder {
    public final boolean allowHardware;
    /**
     * Header parsers, used both for the type check in handles and by the OptionsAdjuster.
     */
    public final ArrayList parsers;
    public final DiffOrArrayPool pool;
    public final ImageSourceDecoder decoder;
    public final boolean useBufferPool;
    /**
     * Selects a heap buffer (true) or a direct buffer (false) for the assembled bytes.
     */
    public final boolean useHeap;
    /**
     * Present only when useTransform was passed; otherwise options are used unchanged.
     */
    public final OptionsAdjuster sizeTransform;

    public StreamBitmapDecoder(ArrayList parsers, boolean useHeap, DiffOrArrayPool pool, boolean useBufferPool, boolean useTransform, boolean allowHardware) {
        this.allowHardware = allowHardware;
        this.parsers = parsers;
        this.useHeap = useHeap;
        this.pool = pool;
        this.useBufferPool = useBufferPool;
        OptionsAdjuster sizeTransform = null;
        if (useTransform) {
            sizeTransform = new OptionsAdjuster(pool, parsers);
        }
        this.sizeTransform = sizeTransform;
        this.decoder = new ImageSourceDecoder(useTransform);
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options) throws IOException {
        InputStream stream = (InputStream) source;
        if (this.allowHardware && DecodeOptionFlags.isSet(options)) {
            return false;
        }
        if (this.useBufferPool) {
            DiffOrArrayPool pool = this.pool;
            if (pool != null) {
                if (AtomicHelperBase.getType(this.parsers, stream, pool) == ImageHeaderParser$ImageType.UNKNOWN) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final DecodedResource decode(Object source, int width, int height, DecodeOptions options) throws IOException {
        ByteBuffer buffer;
        InputStream stream = (InputStream) source;
        OptionsAdjuster sizeTransform = this.sizeTransform;
        // Without pooling or a pool, StreamBuffers.readFully does the whole read.
        if (!this.useBufferPool || this.pool == null) {
            buffer = StreamBuffers.readFully(stream, this.useHeap);
        } else {
            AtomicReference latestUsed = StreamBuffers.lastBuffer;
            ArrayList<byte[]> streamBuffers = new ArrayList<>();
            int tmpTotalBuffersSize = 0;
            boolean finished = false;
            try {

                    while (true) {
                        byte[] dataBuffer = (byte[]) pool.get(16384, byte[].class);

                        try {

                            int totalReadSize = 0;
                            int readSize;

                            // Keeps reading until the chunk is full or the stream ends, so only
                            // the last chunk kept can be partial.
                            for (; totalReadSize < 16384; totalReadSize += readSize) {

                                readSize = stream.read(dataBuffer, totalReadSize, 16384 - totalReadSize);

                                if (readSize == -1) {
                                    break;
                                }
                            }
                            // An empty chunk goes straight back to the pool. A full chunk loops
                            // for more, and a partial chunk ends reading.
                            if (totalReadSize != 0) {
                                streamBuffers.add(dataBuffer);
                                tmpTotalBuffersSize += totalReadSize;
                                if (totalReadSize >= 16384) {
                                    continue;
                                }
                            } else {
                                pool.put(dataBuffer);
                            }
                        } catch (Throwable th) {
                            // A read failure returns the chunk in hand before rethrowing; chunks
                            // already kept are handled by the outer catch.
                            pool.put(dataBuffer);
                            throw th;
                        }

                        // Sized to the exact total read. An empty stream yields a zero-length
                        // buffer.
                        ByteBuffer byteBuffer =
                                this.useHeap
                                        ? ByteBuffer.allocate(tmpTotalBuffersSize)
                                        : ByteBuffer.allocateDirect(tmpTotalBuffersSize);

                        for (byte[] array : streamBuffers) {
                            // Every chunk but the last is full. Example: 40000 bytes copies 16384,
                            // 16384, then 7232.
                            int size = Math.min(tmpTotalBuffersSize, 16384);
                            byteBuffer.put(array, 0, size);
                            tmpTotalBuffersSize -= size;
                            pool.put(array);
                        }

                        streamBuffers.clear();
                        // Marks that the chunks are already back in the pool, so the outer catch
                        // does not return them again.
                        finished = true;

                        buffer = StreamBuffers.prepareForRead(byteBuffer);
                        break;
                    }

            } catch (Throwable th) {

                // Returns every kept chunk to the pool on failure before rethrowing.
                if (!finished) {
                    for (byte[] array : streamBuffers) {
                        pool.put(array);
                    }
                }
                throw th;
            }

        }
        if (sizeTransform != null) {
            // Options can be revised from the buffered bytes before decoding.
            options = sizeTransform.adjust(buffer, options);
        }
        return this.decoder.decode(ImageDecoder.createSource(buffer), width, height, options);
    }
}
