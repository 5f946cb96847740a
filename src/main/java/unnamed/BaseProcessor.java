// A processor that works with a TypedArrayWrapper under its options; subclasses give the work.
package unnamed;

public abstract class BaseProcessor {
    public final TypedArrayWrapper wrapper;
    public final ProcessorOptions options;

    protected BaseProcessor(TypedArrayWrapper wrapper, ProcessorOptions options) {
        this.wrapper = wrapper;
        this.options = options;
    }
}
