/*
 * Routes a result to a request entry or cancels pending work, depending on which objects the slots
 * hold.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

// The untyped slots hold different objects depending on how an instance is used
public final class TaskRunner implements ResultChannel {
   public boolean active;
   public Object target;
   public Object key;
   public Object counter;
   public Object executor;
   public Object handle;

   public final void deliver(Activity2 result) {
      // The entry is looked up by key in the host's map; an unknown key drops the result.
      RequestEntry entry = ((RequestHost)this.handle).entries.get((RequestKey)this.key);
      if (entry != null) {
         entry.handleResult(result);
      }
   }

   /**
    * Bumps the counter first, then interrupts the future if there is one and empties the
    * executor's queue, so tasks that have not started never run.
    */
   public final void cancel() {
      ((AtomicInteger)this.counter).incrementAndGet();
      Future future = (Future)this.handle;
      if (future != null) {
         future.cancel(true);
      }

      this.handle = null;
      ThreadPoolExecutor executor = (ThreadPoolExecutor)this.executor;
      if (executor != null) {
         executor.getQueue().clear();
      }

   }

   /**
    * Posts a DeliveryTask to the host's handler, so delivery runs on that handler's thread rather
    * than the caller's.
    */
   @Override
   public final void report(Activity2 result) {
      ((RequestHost)this.handle).handler.post(new DeliveryTask((byte)19, this, result, false));
   }
}
