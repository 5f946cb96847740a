/*
 * Captures the generic type byte[] as a Gson TypeToken for reflective deserialization.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeCapture extends TypeToken<byte[]> {
}
