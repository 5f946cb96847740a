/*
 * Kotlin function reference whose invoke dispatches on a kind byte. Kind 0 copies a registry's
 * observers under its lock, kind 1 hands a throwable to a job node's cancellation handler, and any
 * other kind passes the argument to an ad event handler. Each branch that returns gives back Unit.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class LambdaInvoker extends kotlin.jvm.internal.FunctionReferenceImpl implements SuspendBlock {
   public final byte kind;

   public LambdaInvoker(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int flags, final byte kind) {
      super(arity, receiver, owner, name, signature, flags);
      this.kind = kind;
   }

   @Override
   public final Object invoke(final Object argument) {
      final byte kind = this.kind;
      final kotlin.Unit unit = kotlin.Unit.INSTANCE;
      final Object receiver = this.receiver;
      switch (kind) {
         case 0: {
            final ObserverRegistry registry = (ObserverRegistry)receiver;
            // The observers are copied to a list while the lock is held, and the lock is released
            // in finally even if copying throws, so the walk below runs on the copy without the
            // lock.
            final ReentrantLock lock = registry.lock;
            lock.lock();

            List snapshot;
            try {
               snapshot = CollectionUtils.toList((Iterable)registry.observers.values());
            } finally {
               lock.unlock();
            }

            final Iterator iterator = ((Iterable)snapshot).iterator();
            if (iterator.hasNext()) {
               ((RegistryObserver)iterator.next()).getClass();
               throw null;
            }

            return unit;
         }
         case 1:
            ((JobSupportNode)receiver).onCancellation((Throwable)argument);
            return unit;
         default:
            ((dramerex.AdEventHandler)receiver).handle((AdEvent)argument);
            return unit;
      }
   }
}
