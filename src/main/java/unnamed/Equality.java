/*
 * Gives several names to Objects.equals and to Long.compare, each with the same behaviour, and
 * throws Kotlin's UninitializedPropertyAccessException for a lateinit property that is read before
 * it was assigned.
 */
package unnamed;

import java.util.Objects;

/** Null-safe equality and comparison, and the failure for a late property read before it was set. */
public final class Equality {
    private Equality() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static void throwUninitialized(String name) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    /**
     * Delegates to throwUninitialized, so the message names the property: for the name "title" it
     * reads "lateinit property title has not been initialized".
     */
    public static void throwUninitializedProperty(String name) {
        throwUninitialized(name);
    }
}
