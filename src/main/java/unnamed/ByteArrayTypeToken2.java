/*
 * Empty subclass that binds TypeToken's type parameter to byte[] in its generic superclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken2 extends TypeToken<byte[]> {
}
