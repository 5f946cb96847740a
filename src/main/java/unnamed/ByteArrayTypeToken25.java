package unnamed;

/**
 * Binds TypeToken to byte arrays and adds no members of its own.
 */
class ByteArrayTypeToken25 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
