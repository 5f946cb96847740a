/*
 * Wraps a predicate so each test runs with one shared ThreadContext installed in the
 * ThreadContextHolder thread-local. The context is built lazily from the source element and its
 * state, then published through the atomic reference so every caller ends up with the same
 * instance. The previous thread-local value is restored afterwards, so nested calls unwind
 * correctly.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

public final class CachedPredicate implements Predicate {
   public final AtomicReference<ThreadContext> holder;
   public final ElementBase source;
   public final Predicate delegate;

   public CachedPredicate(AtomicReference<ThreadContext> holder, ElementBase source, Predicate delegate) {
      this.holder = holder;
      this.source = source;
      this.delegate = delegate;
   }

   @Override
   public final boolean test(Object o) {
      Predicate delegate = this.delegate;
      ThreadLocal current = ThreadContextHolder.current;
      AtomicReference<ThreadContext> holder = this.holder;
      ThreadContext context = holder.get();
      if (context == null) {
         ElementBase source = this.source;
         ThreadContext created = new ThreadContext(source, source.getState());
         // Publish the context once; another thread may win the race
         while (!holder.compareAndSet(null, created) && holder.get() == null) {
         }
         // Reads back whichever context was published, so a thread that lost the race discards the
         // one it built.
         context = holder.get();
      }

      ThreadContext previous = (ThreadContext) current.get();
      current.set(context);
      try {
         return delegate.test(o);
      } finally {
         current.set(previous);
      }
   }
}
