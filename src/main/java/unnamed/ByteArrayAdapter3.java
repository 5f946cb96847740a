package unnamed;

/**
 * Binds GenericTypeHolder to byte arrays and adds no members of its own.
 */
class ByteArrayAdapter3 extends GenericTypeHolder<byte[]>
{
}
