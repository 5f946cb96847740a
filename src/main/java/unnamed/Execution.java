/*
 * Value type for one crash execution record: thread and binary lists, exception, app-exit and
 * profiling details that may be null, and a signal. The fields are final and set only by the
 * constructor. equals, hashCode and toString each use all six fields, so instances built from
 * equal parts compare equal and hash alike.
 */
package unnamed;

import java.util.List;

public final class Execution extends CrashReportEvent {
   public final List threads;
   public final ExceptionInfo exception;
   public final AppExitInfo appExitInfo;
   public final ProfilingInfo profilingManagerInfo;
   public final SignalInfo signal;
   public final List binaries;

   public Execution(List threads, ExceptionInfo exception, AppExitInfo appExitInfo, ProfilingInfo profilingManagerInfo, SignalInfo signal, List binaries) {
      this.threads = threads;
      this.exception = exception;
      this.appExitInfo = appExitInfo;
      this.profilingManagerInfo = profilingManagerInfo;
      this.signal = signal;
      this.binaries = binaries;
   }

   @Override
   public final boolean equals(Object o) {
      // Identity returns true at once; otherwise the object must be a CrashReportEvent whose six
      // fields all match.
      if (o != this) {
         if (o instanceof CrashReportEvent) {
            CrashReportEvent other = (CrashReportEvent)o;
            List threads = this.threads;
            // The first four fields may be null: null matches only null, and otherwise the field's
            // own equals decides.
            if (threads == null ? ((Execution)other).threads == null : threads.equals(((Execution)other).threads)) {
               ExceptionInfo exception = this.exception;
               if (exception == null ? ((Execution)other).exception == null : exception.equals(((Execution)other).exception)) {
                  AppExitInfo appExitInfo = this.appExitInfo;
                  if (appExitInfo == null ? ((Execution)other).appExitInfo == null : appExitInfo.equals(((Execution)other).appExitInfo)) {
                     ProfilingInfo profilingManagerInfo = this.profilingManagerInfo;
                     if (profilingManagerInfo == null ? ((Execution)other).profilingManagerInfo == null : profilingManagerInfo.equals(((Execution)other).profilingManagerInfo)) {
                        Execution execution = (Execution)other;
                        SignalInfo signal = execution.signal;
                        // signal and binaries are called without a null check, so they must be
                        // non-null on this instance.
                        if (this.signal.equals(signal) && this.binaries.equals(execution.binaries)) {
                           return true;
                        }
                     }
                  }
               }
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      List threads = this.threads;
      // Each step XORs in one field's hash, with 0 for null, then multiplies by 1000003, so
      // position matters; fields that are equal always give equal hashes, matching equals.
      int hash = ((threads == null ? 0 : threads.hashCode()) ^ 1000003) * 1000003;
      ExceptionInfo exception = this.exception;
      int hash1 = (hash ^ (exception == null ? 0 : exception.hashCode())) * 1000003;
      AppExitInfo appExitInfo = this.appExitInfo;
      int hash2 = (hash1 ^ (appExitInfo == null ? 0 : appExitInfo.hashCode())) * 1000003;
      ProfilingInfo profilingManagerInfo = this.profilingManagerInfo;
      return ((hash2 ^ (profilingManagerInfo != null ? profilingManagerInfo.hashCode() : 0)) * 1000003 ^ this.signal.hashCode()) * 1000003 ^ this.binaries.hashCode();
   }

   @Override
   public final String toString() {
      // Produces text such as "Execution{threads=[...], exception=null, ...}", with null fields
      // printed as null.
      StringBuilder builder = (new StringBuilder("Execution{threads=")).append(this.threads).append(", exception=");
      builder.append(this.exception);
      builder.append(", appExitInfo=");
      builder.append(this.appExitInfo);
      builder.append(", profilingManagerInfo=");
      builder.append(this.profilingManagerInfo);
      builder.append(", signal=");
      builder.append(this.signal);
      builder.append(", binaries=");
      builder.append(this.binaries);
      builder.append("}");
      return builder.toString();
   }
}
