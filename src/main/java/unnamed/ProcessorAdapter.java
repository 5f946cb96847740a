/*
 * Passes its wrapper and options to BaseProcessor and adds nothing else.
 */
package unnamed;

public final class ProcessorAdapter extends BaseProcessor {
    public ProcessorAdapter(TypedArrayWrapper typedArrayWrapper, ProcessorOptions processorOptions) {
        super(typedArrayWrapper, processorOptions);
    }
}
