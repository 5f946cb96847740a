package unnamed;

/** A token of the selector-path grammar: its kind, text, position, the next token and the special token before it (parent). */
public class PathNode {
    public int kind;
    public int beginLine;
    public int beginColumn;
    public Object image;
    public String text;
    public Object next;
    public Object parent;
}
