/*
 * Gson type token whose generic superclass carries byte[] for runtime type lookup.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeReference3 extends TypeToken<byte[]> {
}
