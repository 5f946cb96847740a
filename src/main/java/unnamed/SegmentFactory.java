/*
 * Two-argument function reference named createSegment: invoke builds a new SemaphoreSegmentNode
 * from a numeric value and the previous node, with 0 as its third argument.
 */
package unnamed;

public final class SegmentFactory extends NamedFunctionReference implements Block {
    public static final SegmentFactory CREATE_SEGMENT = new SegmentFactory(2, SemaphoreSupport.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument may be any Number and is narrowed to long.
        long longValue = ((Number) obj).longValue();
        SemaphoreSegmentNode previous = (SemaphoreSegmentNode) obj2;
        int segmentSize = SemaphoreSupport.segmentSize;
        return new SemaphoreSegmentNode(longValue, previous, 0);
    }

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
