// A node of a future's list of listeners or waiters; no file reads a member of it.
package unnamed;

public class WaiterNode {
}
