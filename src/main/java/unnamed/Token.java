// A token of a generated parser: its kind, text, position and the token after it.
package unnamed;

public class Token {
    public int kind;
    public int beginLine;
    public int beginColumn;
    public String image;
    public Token next;
}
