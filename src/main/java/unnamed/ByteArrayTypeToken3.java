/*
 * Subclasses Gson's TypeToken so that byte[] is captured as the type argument at runtime.
 */
package unnamed;

class ByteArrayTypeToken3 extends com.google.gson.reflect.TypeToken<byte[]> {}
