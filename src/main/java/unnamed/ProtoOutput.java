/*
 * Byte sink that is also a WritableByteChannel. Every write method except writeLength returns
 * ProtoOutput, which allows chained calls.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface ProtoOutput extends StreamSink, WritableByteChannel {

    ProtoOutput write(byte[] src);

    ProtoOutput writeBytesField(int tag, byte[] value);

    ProtoOutput writeByteString(okio.ByteString value);

    ProtoOutput writeInt64(long value);

    ProtoOutput writeString(String value);

    long writeLength(okio.Source source);
}
