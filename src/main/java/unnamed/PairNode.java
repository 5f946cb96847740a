package unnamed;

/** A pair of paths: children[0] a StartPath, children[1] an EndPath. */
public class PairNode extends PathSpan {
    @Override
    public void validate() {
        super.validate();
        if (children.length != 2) {
            throw new IllegalStateException("a pair needs two paths");
        }
    }
}
