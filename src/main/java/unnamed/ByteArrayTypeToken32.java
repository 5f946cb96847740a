/*
 * Empty TypeToken subclass, so Gson takes byte[] from its declared superclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken32 extends TypeToken<byte[]> {
}
