package unnamed;

/** The whole segment expression: an optional list, then a pair. */
public class PathGroup extends PathSpan {
}
