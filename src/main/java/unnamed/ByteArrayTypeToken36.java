/*
 * Fixes the TypeToken type argument to byte[] and adds no members of its own.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken36 extends TypeToken<byte[]> {

}
