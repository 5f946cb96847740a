package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the byte[] type argument.
 */
class ByteArrayTypeToken27 extends TypeToken<byte[]> {
}
