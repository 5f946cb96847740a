package unnamed;

/** A parse-tree node of the selector-path grammar covering the tokens from start to end. */
public class PathSpan {
    public PathNode start;
    public PathNode end;
    public PathSpan[] children = new PathSpan[0];

    public int count() {
        return children.length;
    }

    /** Throws when a child slot the grammar fills is empty. */
    public void validate() {
        for (PathSpan child : children) {
            if (child == null) {
                throw new IllegalStateException("incomplete parse tree");
            }
        }
    }
}
