/*
 * TypeToken subclass that records byte[] as its type argument.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken34 extends TypeToken<byte[]> {
}
