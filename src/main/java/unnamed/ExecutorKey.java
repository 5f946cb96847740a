/*
 * Map key that pairs a SessionHolder with an Executor but compares by holder identity and hashes
 * by the holder only, so two keys with different executors for the same holder are equal.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorKey {

   public final Executor executor;
   public final SessionHolder holder;


   public ExecutorKey(SessionHolder holder, Executor executor) {
      this.holder = holder;
      this.executor = executor;
   }

   @Override
   public final boolean equals(Object other) {
      boolean same;
      if(other instanceof ExecutorKey && this.holder == ((ExecutorKey)other).holder) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }

   @Override
   public final int hashCode() {
      return this.holder.hashCode();
   }
}
