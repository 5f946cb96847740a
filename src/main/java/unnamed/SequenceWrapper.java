/* A sequence stage that keeps the source it was built on (an Iterable, or the stage before it). */
package unnamed;

public final class SequenceWrapper {
    public final Object source;

    public SequenceWrapper(Object source) {
        this.source = source;
    }
}
