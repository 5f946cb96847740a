// Base of the calendar systems; id tells which one it is (0 for ISO).
package unnamed;

public abstract class BaseChronology {
    public final int id;

    public BaseChronology(int id) {
        this.id = id;
    }
}
