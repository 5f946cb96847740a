/*
 * Immutable triple pairing a ValueConverter with a key class and a value class.
 */
package unnamed;

public final class ConverterBinding {
    public final ValueConverter converter;
    public final Class keyType;
    public final Class valueType;

    public ConverterBinding(Class keyType, Class valueType, ValueConverter converter) {
        this.converter = converter;
        this.keyType = keyType;
        this.valueType = valueType;
    }
}
