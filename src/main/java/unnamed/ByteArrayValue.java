/*
 * An empty subclass, separate from ByteArrayRef, fixing TypeToken's argument to byte[].
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayValue extends TypeToken<byte[]> {
}
