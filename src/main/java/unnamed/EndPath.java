package unnamed;

/** A path that ends a pair or fills a list. */
public class EndPath extends PathSpan {
}
