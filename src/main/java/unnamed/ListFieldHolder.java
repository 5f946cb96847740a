/*
 * Passes byte 4 to AnimationHost, with a FactoryConfig when b is 1 and otherwise a
 * ConfigSerializer.
 */
package unnamed;

public final class ListFieldHolder extends AnimationHost
{
    public ListFieldHolder(final byte b) {
        super((byte)4, (b == 1) ? new FactoryConfig((byte)13) : new ConfigSerializer());
    }
}
