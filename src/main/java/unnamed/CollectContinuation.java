/*
 * Continuation for a collect call on a FlowSource: invokeSuspend stores the resumed result and
 * re-enters collect with itself, passing a null collector.
 */
package unnamed;

public final class CollectContinuation extends Continuation {

   public final FlowSource source;
   public Object result;
   public int label;
   public FlowSink collector;
   public CollectState state;
   public Object firstValue;
   public Object secondValue;
   public CollectLock lock;

   public CollectContinuation(FlowSource source, Completion completion) {
      super(completion);
      this.source = source;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this continuation as being resumed when collect is
      // re-entered with it.
      this.label |= Integer.MIN_VALUE;
      return this.source.collect(null, this);
   }
}
