// An element whose current state a ThreadContext captures (see CachedPredicate).
package unnamed;

public abstract class ElementBase {
    public abstract Object getState();
}
