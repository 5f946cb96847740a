/*
 * Character matchers selected by a kind byte, each returning its given name from toString. NONE
 * has kind 0 and WHITESPACE has kind 1.
 */
package unnamed;

public final class NamedCharMatcher extends DocxXmlUtils2 {
    public static final NamedCharMatcher NONE = new NamedCharMatcher("CharMatcher.none()", (byte) 0);
    public static final NamedCharMatcher WHITESPACE = new NamedCharMatcher("CharMatcher.whitespace()", (byte) 1);

    public final byte kind;
    public final String name;

    public NamedCharMatcher(final String name, final byte kind) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public boolean matches(char c) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                // Multiplies c by a constant with int wraparound and keeps the top 5 bits, which
                // gives an index 0..31 into a lookup string. c matches only if the char stored
                // there is c itself.
                return ""
                        .charAt(1682554634 * c >>> 27) == c;
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
