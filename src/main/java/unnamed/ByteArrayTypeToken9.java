package unnamed;

/**
 * TypeToken subclass for byte[]; it adds no members.
 */
class ByteArrayTypeToken9 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
