/*
 * TypeToken subclass that captures byte[] for Gson's reflection.
 */
package unnamed;

class ByteArrayTypeToken46 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
