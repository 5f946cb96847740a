/*
 * Holds shared reflective field updaters, so callers can compare-and-set reference fields of
 * ThreadSlot and FutureState instances in place without wrapping each field in an atomic object.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends AtomicOperations {
   /**
    * Each updater is checked when the class loads: a missing field, a field that is not volatile,
    * or a type mismatch makes newUpdater throw, so these names and types must stay matched to the
    * target classes.
    */
   public static final AtomicReferenceFieldUpdater waiterThreadUpdater = AtomicReferenceFieldUpdater.newUpdater(ThreadSlot.class, Thread.class, "a");
   public static final AtomicReferenceFieldUpdater nextWaiterUpdater = AtomicReferenceFieldUpdater.newUpdater(ThreadSlot.class, ThreadSlot.class, "b");
   public static final AtomicReferenceFieldUpdater ownerUpdater = AtomicReferenceFieldUpdater.newUpdater(FutureState.class, ThreadSlot.class, "c");
   public static final AtomicReferenceFieldUpdater nodeUpdater = AtomicReferenceFieldUpdater.newUpdater(FutureState.class, ListenerNode.class, "b");
   public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(FutureState.class, Object.class, "a");
}
