/* One-shot signal that a posted action has finished; a waiter blocks on its latch. */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class CompletionSignal {
    public final CountDownLatch latch = new CountDownLatch(1);

    public final void signal() {
        latch.countDown();
    }
}
