/*
 * The constructor sets kind to 2, so toString yields the Kotlin simple class name and hashCode
 * hashes that name; instances of the same class therefore share one hash code.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;

public abstract class TypedObject
{
    public final byte kind;

    public TypedObject() {
        kind = 2;
    }

    @Override
    public final int hashCode() {
        switch (kind) {
            case 2:
                return toString().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 2:
                return Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
            default:
                return super.toString();
        }
    }
}
