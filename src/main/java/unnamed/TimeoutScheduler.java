/*
 * Keeps pending timeouts in a heap stored in an array of pooled records, with slot 1 read as the
 * record due first, and serves a watchdog thread. scheduleTimeout starts the daemon watchdog on
 * first use, computes the record's absolute nanoTime deadline, inserts the record and wakes the
 * waiter when the record becomes the head. awaitTimeout waits on the shared condition and returns
 * null when nothing is due. It returns an expired head after taking it off the heap, and returns
 * the pool sentinel after an idle wait of at least timeoutNanos with the heap still empty.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class TimeoutScheduler {
   public static PooledRecord awaitTimeout() throws InterruptedException {
      final TaggedWrapper heap = PooledRecord.recyclePool;
      PooledRecord head = ((PooledRecord[])heap.target)[1];
      if (head == null) {
         final long startNanos = System.nanoTime();
         // With an empty heap, it waits up to waitMillis for a record to be scheduled.
         PooledRecord.poolNotEmpty.await(PooledRecord.waitMillis, TimeUnit.MILLISECONDS);
         // If a record arrives during the wait, null is returned so the caller can check again.
         // Only a heap still empty after at least timeoutNanos of waiting yields the sentinel.
         if (((PooledRecord[])heap.target)[1] != null) {
            head = null;
         } else if (System.nanoTime() - startNanos >= PooledRecord.timeoutNanos) {
            head = PooledRecord.pool;
         } else {
            head = null;
         }

         return head;
      } else {
         final long now = System.nanoTime();
         final long remaining = head.timestamp - now;
         // Example: a head due at 5,000,000 ns with now at 3,000,000 waits up to 2,000,000 ns,
         // then returns null so the caller checks the head again after any wake-up.
         if (remaining > 0L) {
            PooledRecord.poolNotEmpty.await(remaining, TimeUnit.NANOSECONDS);
            return null;
         } else {
            heap.removeFromHeap(head);
            // State 2 is set on each record taken off the heap here, before it is returned.
            head.state = 2;
            return head;
         }
      }
   }

   public static void scheduleTimeout(final PooledRecord record) {
      // The first call creates the sentinel and starts the one watchdog thread; pool then stays
      // non-null, so later calls skip this block.
      if (PooledRecord.pool == null) {
         PooledRecord.pool = new PooledRecord();
         final Thread watchdog = new WatchdogThread("Okio Watchdog");
         watchdog.setDaemon(true);
         watchdog.start();
      }

      final long now = System.nanoTime();
      final long timeout = record.timeout;
      final boolean hasDeadline = record.hasDeadline;
      if (timeout != 0L) {
         if (hasDeadline) {
            // With both a timeout and a deadline, the earlier one wins. Example: now 1,000,
            // timeout 500, deadline 1,300 gives min(500, 300) + 1,000 = 1,300.
            record.timestamp = Math.min(timeout, record.deadlineTime() - now) + now;
         } else {
            record.timestamp = now + timeout;
         }
      } else {
         // With neither a timeout nor a deadline, the record is not inserted.
         if (!hasDeadline) {
            Log2.reportUnreachable();
            return;
         }

         record.timestamp = record.deadlineTime();
      }

      final TaggedWrapper heap = PooledRecord.recyclePool;
      // The count is raised first and doubles as the new last index, because the heap starts at
      // slot 1.
      final int size = heap.count + 1;
      heap.count = size;
      final PooledRecord[] records = (PooledRecord[])heap.target;
      // The array doubles when the new index would fall off the end; for example, length 8 with
      // the count reaching 8 gives 16 slots.
      if (size == records.length) {
         final PooledRecord[] grown = new PooledRecord[size << 1];
         ArrayUtils.copyObjectsWithDefaults(0, 0, records, 14, grown);
         heap.target = grown;
      }

      heap.siftUp(size, record);
      // The waiter is signalled only when the new record became the head, the only case that can
      // move the earliest deadline forward.
      if (record.poolIndex == 1) {
         PooledRecord.poolNotEmpty.signal();
      }

   }

   // True unless the byte is a UTF-8 continuation byte (10xxxxxx).
   public static boolean isNotUtf8Continuation(final byte value) {
      boolean result;
      // Java bytes are signed, so 0x80 to 0xBF read as -128 to -65; anything above -65 is an ASCII
      // or lead byte.
      if (value > -65) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
