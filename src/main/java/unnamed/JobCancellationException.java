/*
 * Cancellation exception that carries its Job, compares and hashes by message, job and cause, and
 * records no stack trace.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class JobCancellationException extends CancellationException {
   /**
    * transient keeps the job out of Java serialization.
    */
   public final transient Job job;

   public JobCancellationException(String message, Throwable cause, Job job) {
      super(message);
      this.job = job;
      // super(message) leaves the cause unset, so this single initCause call is allowed and
      // happens only for a non-null cause.
      if (cause != null) {
         this.initCause(cause);
      }

   }

   // A missing job compares and hashes like the shared placeholder.
   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof JobCancellationException && Equality.areEqual(((JobCancellationException)other).getMessage(), this.getMessage()) && Equality.areEqual(((JobCancellationException)other).job != null ? ((JobCancellationException)other).job : NullPlaceholder.VALUE, this.job != null ? this.job : NullPlaceholder.VALUE) && Equality.areEqual(((JobCancellationException)other).getCause(), this.getCause())) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public Throwable fillInStackTrace() {
      // The trace is replaced with an empty array, so no frames are kept.
      this.setStackTrace(new StackTraceElement[0]);
      return (Throwable)this;
   }

   @Override
   public int hashCode() {
      String message = this.getMessage();
      Throwable cause = this.getCause();
      // Combines the message hash, the hash of the job or placeholder, and the cause hash (0 when
      // absent) with multiplier 31. These are the same three fields that equals compares.
      return (message.hashCode() * 31 + (this.job != null ? this.job : NullPlaceholder.VALUE).hashCode()) * 31 + (cause != null ? cause.hashCode() : 0);
   }

   @Override
   public String toString() {
      return super.toString() + "; job=" + (this.job != null ? this.job : NullPlaceholder.VALUE);
   }
}
