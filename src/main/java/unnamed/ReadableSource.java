/*
 * Exposes an ImageContainer as an OctetSource. load reads the whole container through a fresh
 * ConstructedStream into OctetData with the count that stream recorded. loadQuietly does the same
 * but hands an IOException to ParseFailures.raise. openStream returns a new stream and remembers
 * it, and streamCount reads that stream's count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ReadableSource implements OctetSource {
    public final ImageContainer source;
    public ConstructedStream stream;

    public ReadableSource(ImageContainer file) {
        source = file;
    }

    public static OctetData readFully(ImageContainer file) throws IOException {
        ConstructedStream in = new ConstructedStream(file);
        byte[] bytes = StreamUtil.readAll(in);
        // Read after readAll finishes, so the count covers everything the stream consumed.
        int count = in.count;
        return new OctetData(bytes, count);
    }

    @Override
    public final int streamCount() {
        // Only valid after openStream; before the first call stream is null and this throws
        // NullPointerException.
        return stream.count;
    }

    @Override
    public final EncodedObject load() throws IOException {
        return readFully(source);
    }

    @Override
    public final InputStream openStream() {
        ConstructedStream opened = new ConstructedStream(source);
        stream = opened;
        return opened;
    }

    @Override
    public final EncodedObject loadQuietly() {
        try {
            return readFully(source);
        } catch (IOException e) {
            ParseFailures.raise(e.getMessage(), e);
            // Reached only if raise returns without throwing.
            return null;
        }
    }
}
