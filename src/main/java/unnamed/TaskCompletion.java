/*
 * Owns a pending task and completes it with either a result or an exception. The second
 * constructor also adds a listener to the holder's task, run on the callback executor, and hands
 * that listener this completion.
 */
package unnamed;

public final class TaskCompletion {
   public final PendingTask source;

   public TaskCompletion() {
      PendingTask task = new PendingTask();
      this.source = task;
   }

   public TaskCompletion(ContextHolder holder) {
      PendingTask task = new PendingTask();
      this.source = task;
      byte kind = 5;
      ResultListener listener = new ResultListener(kind, this);
      ListenerWrapper wrapper = new ListenerWrapper(holder, listener);
      ((PendingTask)holder.taskSource).addListener(TaskThreads.callbackExecutor, wrapper);
   }

   public final void setException(Exception exception) {
      PendingTask task = this.source;
      task.setException(exception);
   }

   public final void setResult(Object result) {
      PendingTask task = this.source;
      task.setResult(result);
   }

   public final boolean trySetException(Exception exception) {
      PendingTask task = this.source;
      ArgumentChecks.checkNotNull(exception, "Exception must not be null");
      // Under the task lock only the first completion wins, and any later call returns false and
      // changes nothing.
      synchronized(task.lock) {
         boolean complete = task.complete;
         if (complete) {
            return false;
         } else {
            task.complete = true;
            task.exception = exception;
         }
      }

      // The flush runs after the lock is released.
      task.listeners.flush(task);
      return true;
   }

   public final void trySetResult(Object result) {
      // Unlike trySetException, this does not return whether the task's own call succeeded.
      this.source.trySetResult(result);
   }
}
