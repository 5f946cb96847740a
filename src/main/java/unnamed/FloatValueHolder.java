/*
 * Captures a MultiCallback's target cast to Float; a target that is not a Float throws on
 * construction.
 */
package unnamed;

public final class FloatValueHolder {
    public final Float value;

    public FloatValueHolder(MultiCallback callbacks) {
        value = (Float) callbacks.target;
    }
}
