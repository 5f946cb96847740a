/*
 * Helpers that give a flow a zero-capacity buffer that drops the oldest element, and that report a
 * null argument by its name.
 */
package unnamed;

public abstract class FlowBuffersKt {
    public static final ValueFlow toBufferedFlow(ValueFlow flow) {
        // A flow that already buffers gets reconfigured through withBuffer instead of being
        // wrapped a second time.
        if (flow instanceof BufferingFlow) {
            return ((BufferingFlow) flow).withBuffer(0, OverflowPolicy.DROP_OLDEST);
        }
        return new BufferedFlow(flow, DefaultContext.INSTANCE, 0, OverflowPolicy.DROP_OLDEST, (byte) 1);
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            NullChecks.fail(str.concat(" must not be null"));
        }
    }
}
