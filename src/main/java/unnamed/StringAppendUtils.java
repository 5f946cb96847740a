/* Appends one element of a joined list: through the transform if given, characters and text as they are, else its string form. */
package unnamed;

public final class StringAppendUtils {
    private StringAppendUtils() {
    }

    public static void appendElement(StringBuilder out, Object element, ThrowableHandler transform) {
        if (transform != null) {
            try {
                out.append((CharSequence) transform.invoke(element));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        else if (element == null || element instanceof CharSequence) out.append((CharSequence) element);
        else if (element instanceof Character) out.append(((Character) element).charValue());
        else out.append(element);
    }
}
