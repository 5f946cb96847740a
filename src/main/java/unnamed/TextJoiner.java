/* Joins a prefix and a number into an identifier, e.g. "word-group:3" (VmlShapeConverter). */
package unnamed;

public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(int number, String prefix) {
        return prefix + number;
    }
}
