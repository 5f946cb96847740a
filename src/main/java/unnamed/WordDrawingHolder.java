/* Text helper of the Word drawing converter: normalize cuts a unit suffix (and any prefix) off a value, e.g. "25%" -> "25". */
package unnamed;

public final class WordDrawingHolder {
    private WordDrawingHolder() {
    }

    /** Drops dropEnd characters from the end and dropStart from the start of text. */
    public static String normalize(int dropEnd, int dropStart, String text) {
        return text.substring(dropStart, text.length() - dropEnd);
    }
}
