/*
 * Helpers for continuation-based calls: unwrap a continuation to its intercepted form, start a
 * suspend block with a wrapper chosen by the caller's context, and reject byte buffers that are
 * not direct.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class CoroutineUtils {
   public static Continuation2 interceptContinuation(Continuation2 continuation) {
      // A continuation that is not interceptable is returned unchanged.
      InterceptableContinuation interceptable = continuation instanceof InterceptableContinuation ? (InterceptableContinuation) continuation : null;
      return interceptable != null ? interceptable.intercepted() : continuation;
   }

   public static Object callSuspendBlock(Block block, Object receiver, Continuation2 continuation) {
      ExecutionContext context = continuation.getContext();
      // The default context gets the plain CoroutineContinuation wrapper; any other context is
      // passed along to ScopedContinuation together with the continuation.
      ContinuationWrapper wrapper = context == DefaultContext.INSTANCE ? new CoroutineContinuation(continuation) : new ScopedContinuation(continuation, context);
      return block.invoke(receiver, wrapper);
   }

   public static void requireDirectBuffer(ByteBuffer buffer) {
      if (buffer.isDirect()) {
         return;
      }

      // Only heap-backed buffers reach this point, and they are reported through
      // ErrorReporter2.fail.
      ErrorReporter2.fail("byteBuffer must be a direct ByteBuffer.");
   }
}
