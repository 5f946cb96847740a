package unnamed;

/** A list of paths before a pair. */
public class PathList extends PathSpan {
}
