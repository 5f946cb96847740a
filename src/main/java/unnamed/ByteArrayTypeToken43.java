/*
 * Fixes Gson's TypeToken type argument to byte[], adding no members.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken43 extends TypeToken<byte[]> {
	
}
