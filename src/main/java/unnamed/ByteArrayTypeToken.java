/*
 * Empty subclass that fixes the type argument of TypeToken to byte[].
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken extends TypeToken<byte[]> {
}
