// A parsed string test of a file-type rule: comparison mode, text, flags B (compact blanks), b (optional blanks), c (ignore case) and length.
package unnamed;

public final class StringTest {
    public final int mode;
    public final String text;
    public final boolean compactBlanks;
    public final boolean optionalBlanks;
    public final boolean ignoreCase;
    public final int length;

    public StringTest(int mode, String text, boolean compactBlanks, boolean optionalBlanks, boolean ignoreCase, int length) {
        this.mode = mode;
        this.text = text;
        this.compactBlanks = compactBlanks;
        this.optionalBlanks = optionalBlanks;
        this.ignoreCase = ignoreCase;
        this.length = length;
    }
}
