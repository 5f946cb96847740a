/*
 * An empty subclass that fixes TypeToken's type argument to byte[].
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeTokenA extends TypeToken<byte[]> {
}
