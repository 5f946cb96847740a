/*
 * Gson TypeToken subclass whose type argument is byte[].
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken48 extends TypeToken<byte[]> {

}
