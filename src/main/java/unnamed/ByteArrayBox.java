package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the byte[] type argument.
 */
class ByteArrayBox extends TypeToken<byte[]> {
}
