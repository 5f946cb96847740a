/* Scroll feedback that gives none (before API 35). */
package unnamed;

public final class NoOpImpl implements ScrollFeedback {
    public final byte kind;

    public NoOpImpl(byte kind) {
        this.kind = kind;
    }
}
