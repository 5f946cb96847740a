// The state of a future that threads wait on, set through WaiterFieldUpdaters: a the value, b the
// listener list, c the head of the waiting threads (field names as the updaters give them).
package unnamed;

public class WaiterLocks {
    public volatile Object a;
    public volatile WaiterNode b;
    public volatile Waiter c;
}
