/*
 * Gson TypeToken subclass that captures byte[] as its generic type argument.
 */
package unnamed;

class ByteArrayTokenSecond extends com.google.gson.reflect.TypeToken<byte[]> {}
