/*
 * Holds reflection-built atomic updaters, so compare-and-set can act directly on volatile fields
 * instead of on separate atomic objects. Two updaters cover a Waiter's thread and next fields, and
 * three cover the a, b and c fields of WaiterLocks.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Atomic field updaters for waiter nodes and for the state object
 * that holds them.
 */
public final class WaiterFieldUpdaters extends TextEscaper
{
    /**
     * newUpdater resolves each field by name when the class initialises, so a missing or
     * non-volatile field fails at that point.
     */
    public static final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater =
        AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread");

    public static final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater =
        AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next");

    public static final AtomicReferenceFieldUpdater<WaiterLocks, Waiter> headUpdater =
        AtomicReferenceFieldUpdater.newUpdater(WaiterLocks.class, Waiter.class, "c");

    public static final AtomicReferenceFieldUpdater<WaiterLocks, WaiterNode> tailUpdater =
        AtomicReferenceFieldUpdater.newUpdater(WaiterLocks.class, WaiterNode.class, "b");

    public static final AtomicReferenceFieldUpdater<WaiterLocks, Object> valueUpdater =
        AtomicReferenceFieldUpdater.newUpdater(WaiterLocks.class, Object.class, "a");
}
