/*
 * Contract for schema operations on messages: checking initialization, merging from a reader, from
 * another message or from a byte range, making a message immutable, and computing equality, hash
 * code and serialized size.
 */
package unnamed;

public interface MessageSchema3 {
    boolean isInitialized(Object message);

    FilterSource getMessageInfo();

    void makeImmutable(Object message);

    void mergeFromReader(Object message, FieldReader input) throws ReadException;

    void mergeMessages(Object destination, Object message);

    boolean equalsMessage(FilterSource schema, FilterSource msg);

    int hashCodeMessage(FilterSource message);

    void parseFromBytes(Object message, byte[] data, int off, int limit, DecodeRegisters registry) throws InvalidMessageException;

    int getSerializedSize(FilterSource message);
}
