/*
 * Continuation for a suspending Store method: it saves the resumed value, sets the sign bit of its
 * label field, and calls owner.resume again with itself.
 */
package unnamed;

public final class SuspendContinuation3 extends ContinuationBase {
   public int continuation;
   public Object result;
   public String tag;
   public ContinuationState field;
   public final Store owner;

   public SuspendContinuation3(Store owner, Continuation continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object value) {
      this.result = value;
      this.continuation |= Integer.MIN_VALUE;
      return this.owner.resume(null, null, this);
   }
}
