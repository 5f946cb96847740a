/* Event transport: send the pending events at the highest priority, then release the waiting latch (RunnableDispatcher kind 22); no constructor reaches it, kept out of the build. */
package unnamed;

import java.util.concurrent.CountDownLatch;

final class TransportImmediateSend {
    // RunnableDispatcher kind 22.
    static void kind22(Object target, Object argument) {
        ji5 sender = (ji5)target;
        CountDownLatch latch = (CountDownLatch)argument;
        try {
           mt6 channel = sender.h;
           m65 priority = m65.HIGHEST;
           kv eventRequest = channel.a.b(priority);
           nt6.a().d.d(eventRequest, 1);
        } catch (Exception e) {
           ;
        }

        // Counted down even when sending throws, so a thread waiting on the latch is always
        // released.
        latch.countDown();
    }
}
