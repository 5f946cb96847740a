/*
 * Gson type token whose subclassing captures byte[] as its type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken13 extends TypeToken<byte[]> {
}
