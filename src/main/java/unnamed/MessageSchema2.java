/*
 * Declares the per-type operations on message objects: creating, parsing from bytes or coded
 * input, merging, completing, checking, comparing, hashing, sizing and writing. Only parsing,
 * reading and writing declare checked exceptions.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

public interface MessageSchema2 {
    void complete(Object message);

    int hashCodeOf(GeneratedMessage2 message);

    void parseInto(Object message, byte[] data, int offset, int limit, PartJoiner joiner) throws MalformedMessageException;

    void readInto(Object message, CodedInput input, ExtensionRegistryLite extensions) throws IOException;

    void mergeFrom(Object target, Object source);

    boolean isInitialized(Object message);

    boolean isEqual(GeneratedMessage2 first, GeneratedMessage2 second);

    void writeTo(Object message, TypedHolder output) throws IOException;

    int serializedSizeOf(GeneratedMessage2 message);

    GeneratedMessage2 newInstance();
}
