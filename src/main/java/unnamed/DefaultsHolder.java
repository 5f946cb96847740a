/*
 * Holds one shared ValueType, built with variant byte 29 when the class is initialized.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final ValueType defaultInstance = new ValueType((byte)29);
}
