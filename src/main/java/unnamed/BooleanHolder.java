/*
 * Mutable box for one boolean that callers read and set through its public field.
 */
package unnamed;

public final class BooleanHolder {
    public boolean value;
}
