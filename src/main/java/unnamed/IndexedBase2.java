// Base of a value tied to a counter, known by the counter's id.
package unnamed;

public abstract class IndexedBase2 {
    public final int counterId;

    protected IndexedBase2(int counterId) {
        this.counterId = counterId;
    }
}
