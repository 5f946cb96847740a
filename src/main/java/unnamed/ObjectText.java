/* A message made of a prefix and an object's text. */
package unnamed;

public final class ObjectText {
    private ObjectText() {
    }

    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }
}
