package unnamed;

/**
 * Subclass that fixes TypeHolder's type argument to byte[]; adds no members.
 */
class BytePayloadFirst extends com.google.gson.reflect.TypeToken<byte[]> {
}
