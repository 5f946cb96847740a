/*
 * Runs a suspending block to completion on the calling thread, parking between event-loop steps
 * and rethrowing any failure. It also wraps ViewGroup layout suppression: below SDK 29, a missing
 * method is detected once and later calls are skipped through the shared static flag.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

import java.util.concurrent.locks.LockSupport;

public abstract class ViewCompatUtils {
   public static boolean suppressLayoutSupported = true;

   public static final Object runBlocking(ResourceScope context, Block block) {
      EventLoop eventLoop;
      ResourceScope newContext;
      // With no element under ValueType.KIND_ONE, a loop from EventLoopHolder.obtain is added to
      // the context; otherwise the loop comes from EventLoopHolder.current.
      if (context.get(ValueType.KIND_ONE) == null) {
         eventLoop = EventLoopHolder.obtain();
         newContext = ContextCombiner.combine(DefaultContext.INSTANCE, context.plus(eventLoop), true);
      } else {
         eventLoop = (EventLoop)EventLoopHolder.current.get();
         newContext = ContextCombiner.combine(DefaultContext.INSTANCE, context, true);
      }

      // Fall back to the default dispatcher when the context has none.
      if (newContext != DispatcherHolder.DEFAULT && newContext.get(ValueType.KIND_ONE) == null) {
         newContext = newContext.plus(DispatcherHolder.DEFAULT);
      }

      BlockingCoroutine coroutine = new BlockingCoroutine(newContext, Thread.currentThread(), eventLoop);
      coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
      EventLoop activeLoop = coroutine.eventLoop;
      // The use count is raised for the wait and lowered in the finally block, so it stays
      // balanced even if event processing throws.
      if (activeLoop != null) {
         int flags = EventLoop.DEFAULT_FLAGS;
         activeLoop.incrementUseCount(false);
      }
      try {
         while (true) {
            // Without a loop the thread parks for Long.MAX_VALUE nanoseconds and waits to be
            // unparked. Completion is tested after each event and before parking.
            long parkNanos = activeLoop != null ? activeLoop.processNextEvent() : Long.MAX_VALUE;
            if (coroutine.isCompleted()) {
               break;
            }
            LockSupport.parkNanos(coroutine, parkNanos);
            // Thread.interrupted clears the flag and cancels the coroutine, and the loop keeps
            // waiting until the cancelled coroutine completes.
            if (Thread.interrupted()) {
               coroutine.cancelCoroutine(new InterruptedException());
            }
         }
      } finally {
         if (activeLoop != null) {
            int flags = EventLoop.DEFAULT_FLAGS;
            activeLoop.decrementUseCount(false);
         }
      }
      Object state = StateUtils.unboxState(coroutine.getState());
      CompletedExceptionally failure = state instanceof CompletedExceptionally ? (CompletedExceptionally) state : null;
      if (failure != null) {
         // sneakyThrow is declared to return RuntimeException so this line can be written as a
         // throw; it never returns.
         throw ViewCompatUtils.<RuntimeException>sneakyThrow(failure.cause);
      }

      return state;
   }

   public static void suppressLayout(ViewGroup view, boolean suppress) {
      if (Build.VERSION.SDK_INT >= 29) {
         ViewGroupCompatApi.suppressLayout(view, suppress);
      } else if (suppressLayoutSupported) {
         try {
            ViewGroupCompatApi.suppressLayout(view, suppress);
         } catch (NoSuchMethodError e) {
            // Once the method is found missing, later calls below SDK 29 skip the attempt.
            suppressLayoutSupported = false;
         }
      }

   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      throw (T)throwable;
   }
}
