/*
 * Carries out ThreadTraceUtils' atomic operations on FutureOwner and LinkNode fields through five
 * AtomicReferenceFieldUpdater instances fixed at construction. The three compare-and-set methods
 * share one loop: it returns true once the swap succeeds and false as soon as the field holds
 * something other than the expected value. The two setters use lazySet.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReferenceFieldUpdaterHelper extends ThreadTraceUtils {
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater successorUpdater;
   public final AtomicReferenceFieldUpdater headUpdater;
   public final AtomicReferenceFieldUpdater waiterUpdater;
   public final AtomicReferenceFieldUpdater ownerUpdater;

   public ReferenceFieldUpdaterHelper(
      AtomicReferenceFieldUpdater threadUpdater,
      AtomicReferenceFieldUpdater successorUpdater,
      AtomicReferenceFieldUpdater prevUpdater,
      AtomicReferenceFieldUpdater nextUpdater,
      AtomicReferenceFieldUpdater valueUpdater
   ) {
      // Updaters are bound by position: the third argument serves compareAndSetPrev, the fourth
      // compareAndSetNext and the fifth compareAndSetValue, so callers must pass them in that
      // order.
      this.threadUpdater = threadUpdater;
      this.successorUpdater = successorUpdater;
      this.headUpdater = prevUpdater;
      this.waiterUpdater = nextUpdater;
      this.ownerUpdater = valueUpdater;
   }

   // Retries the swap while the current value still equals the expected one
   @Override
   public final boolean compareAndSetNext(
      FutureOwner target, WaiterNode expect, WaiterNode update
   ) {
      while (!this.waiterUpdater.compareAndSet(target, expect, update)) {
         if (this.waiterUpdater.get(target) != expect) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final boolean compareAndSetValue(FutureOwner target, Object expect, Object update) {
      while (!this.ownerUpdater.compareAndSet(target, expect, update)) {
         if (this.ownerUpdater.get(target) != expect) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final boolean compareAndSetPrev(
      FutureOwner target, LinkNode expect, LinkNode update
   ) {
      while (!this.headUpdater.compareAndSet(target, expect, update)) {
         if (this.headUpdater.get(target) != expect) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final void setNextNode(LinkNode node, LinkNode newNext) {
      // lazySet is an ordered store that may become visible to other threads later than a volatile
      // write would.
      this.successorUpdater.lazySet(node, newNext);
   }

   @Override
   public final void setOwnerThread(LinkNode node, Thread newThread) {
      this.threadUpdater.lazySet(node, newThread);
   }
}
