/*
 * Gson type token for byte[], captured through subclassing for runtime lookup.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken5 extends TypeToken<byte[]> {}
