/*
 * Per-message-type operations: sizing, equality, hashing, writing and reading, creating instances,
 * merging from bytes or another message, checking initialization and making a message immutable;
 * byte merging reports failure with FlaggedIOException.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

public interface MessageSchema {
    int getSerializedSize(ProtoMessage2 message);

    boolean equalsMessages(ProtoMessage2 first, ProtoMessage2 second);

    int hashMessage(ProtoMessage2 message);

    void writeTo(Object message, ProtoWriter writer) throws IOException;

    void readFrom(Object message, ProtoReader reader, ExtensionRegistryLite extensionRegistry) throws IOException;

    ProtoMessage2 newInstance();

    void mergeFrom(Object message, byte[] data, int offset, int length, ParseContext ctx) throws FlaggedIOException;

    void mergeFields(Object message, Object other);

    boolean isInitialized(Object message);

    void makeImmutable(Object message);
}
