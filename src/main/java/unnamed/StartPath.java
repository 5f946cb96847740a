package unnamed;

/** The left-hand path of a pair. */
public class StartPath extends PathSpan {
}
