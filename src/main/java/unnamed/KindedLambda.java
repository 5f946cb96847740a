// A function object whose work is picked by its kind byte.
package unnamed;

public final class KindedLambda {
    public final byte kind;

    public KindedLambda(byte kind) {
        this.kind = kind;
    }
}
