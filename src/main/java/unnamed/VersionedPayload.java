/*
 * Decodes a versioned record from a CodedReader in this order: the version int, a skipped int, a
 * size-limited metadata message, then a size-prefixed compressed content message fed through an
 * Inflater. Content over 12288 bytes is inflated as a stream bounded by a reader limit; smaller
 * content is read whole into the Inflater. The InflaterHolder is closed on success and on failure.
 * EMPTY pairs empty content with default metadata.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class VersionedPayload {
    public final PayloadContent payload;
    public final PayloadMetadata metadata;
    public static final VersionedPayload EMPTY;

    static {
        EMPTY = new VersionedPayload(PayloadContent.EMPTY, PayloadMetadata.getDefaultInstance());
    }

    public VersionedPayload(PayloadContent payload, PayloadMetadata metadata) {
        super();
        // A null payload fails here with NullPointerException; metadata is not checked.
        payload.getClass();
        this.payload = payload;
        this.metadata = metadata;
    }

    public static VersionedPayload parseFrom(CodedReader reader) throws IOException {
        int version = reader.readInt();
        // Version 1 and below pass. Anything higher is rejected, for example with "Unsupported
        // version: 2. Current version is: 1". The 44 in the builder's capacity is the length of
        // the fixed text.
        if(version > 1) {
            StringBuilder builder = new StringBuilder(String.valueOf(version).length() + 44);
            String message = builder.append("Unsupported version: ").append(version).append(". Current version is: 1").toString();
            throw new FlaggedIOException(message);
        }

        // This int is read only to move past it.
        reader.readInt();
        // The limit confines metadata parsing to its declared size. popLimit then restores the
        // outer limit, so the content size is read from the right place.
        int oldLimit = reader.pushLimit(reader.readSize());
        ExtensionRegistry registry = ExtensionRegistry.EMPTY;
        int flags = ProtoRuntime.FLAGS;
        PayloadMetadata parsedMetadata = PayloadMetadata.parseFrom(reader, ExtensionRegistry.DEFAULT);
        reader.popLimit(oldLimit);
        InflaterHolder holder = new InflaterHolder();
        Inflater inflater = holder.inflater;
        PayloadContent content;
        try {
            int size = reader.readSize();
            // Large payloads are inflated from a stream, small ones from a buffer.
            if(size > 12288) {
                int payloadLimit = reader.pushLimit(size);
                try {
                    PayloadInputStream stream = new PayloadInputStream(holder, reader);
                    content = PayloadContent.parseFrom(CodedReader.fromStream(new InflaterInputStream(stream, inflater, 4096)));
                }
                finally {
                    // Resetting in finally returns the shared Inflater to a clean state even when
                    // parsing throws.
                    inflater.reset();
                }

                // Leftover bytes inside the limit are skipped, so the reader sits just past this
                // payload before the limit is popped.
                int remaining = reader.bytesUntilLimit();
                if(remaining > 0) {
                    reader.skipBytes(remaining);
                }

                reader.popLimit(payloadLimit);
            }
            else {
                // The small path reads the whole compressed block into memory and gives it to the
                // Inflater as input.
                inflater.setInput(reader.readBytes(size));
                try {
                    content = PayloadContent.parseFrom(CodedReader.fromStream(new PayloadInputStream(holder, ((byte)3))));
                }
                finally {
                    inflater.reset();
                }
            }
        }
        catch(Throwable e) {
            try {
                // On any failure the holder is still closed. An error from close is attached as
                // suppressed, and the original throwable is rethrown.
                holder.close();
            }
            catch(Throwable suppressed) {
                e.addSuppressed(suppressed);
            }

            throw e;
        }

        holder.close();
        return new VersionedPayload(content, parsedMetadata);
    }
}
