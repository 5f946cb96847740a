// The table of a character code, made from the code's value.
package unnamed;

public final class CharCodeTable {
    public final int code;

    public CharCodeTable(int code) {
        this.code = code;
    }
}
