package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * An empty subclass that fixes TypeToken's type argument to byte[].
 */
class ByteArrayTypeTokenC extends TypeToken<byte[]> {
}
