/*
 * Gson type token that captures byte[] as a generic type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken14 extends TypeToken<byte[]> {
}
