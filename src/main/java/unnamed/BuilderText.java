/* Text of a builder's "missing properties" error. */
package unnamed;

public abstract class BuilderText {
    /** The prefix followed by what was collected, e.g. "Missing required properties: a b". */
    public static String withPrefix(StringBuilder collected, String prefix) {
        return prefix + collected;
    }
}
