/*
 * Final subclass of IndexedBase2 that only passes its counter id to the parent constructor.
 */
package unnamed;

public final class IntegerRange extends IndexedBase2 {
    public IntegerRange(int counterId) {
        super(counterId);
    }
}
