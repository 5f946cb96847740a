// A pool of lookup keys: recycle(key) takes a key back for reuse, keeping at most MAX_SIZE.
package unnamed;

import java.util.ArrayDeque;

public class KeyPool {
    static final int MAX_SIZE = 20;
    private final ArrayDeque keys = new ArrayDeque();

    public void recycle(Poolable key) {
        if (keys.size() < MAX_SIZE) {
            keys.offer(key);
        }
    }
}
