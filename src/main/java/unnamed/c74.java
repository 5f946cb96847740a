// A pool of lookup keys (shrunk name): o(key) takes a key back for reuse, keeping at most MAX_SIZE.
package unnamed;

import java.util.ArrayDeque;

public class c74 {
    static final int MAX_SIZE = 20;
    private final ArrayDeque keys = new ArrayDeque();

    public void o(Poolable key) {
        if (keys.size() < MAX_SIZE) {
            keys.offer(key);
        }
    }
}
