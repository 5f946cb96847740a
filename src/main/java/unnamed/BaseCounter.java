// Base of the counting delegates: keeps the start count that its subclasses pass up.
package unnamed;

public abstract class BaseCounter {
    protected int count;

    protected BaseCounter(int count) {
        this.count = count;
    }
}
