/*
 * Empty subclass that records byte[] as TypeToken's type argument.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeTokenAlt extends TypeToken<byte[]> {
}
