/*
 * Consumer that logs a ProfilingResult under the FirebaseCrashlytics tag at debug level. It
 * reports the error code on failure, and the trigger type and result file path on success.
 */
package unnamed;

import android.os.ProfilingResult;
import android.util.Log;

import java.util.function.Consumer;

public final class ProfilingResultLogger implements Consumer {
   @Override
   public final void accept(Object o) {
       ProfilingResult result = (ProfilingResult) o;
       int errorCode = result.getErrorCode();
       if (errorCode != 0) {
           String message = CodeUtils.concatIntString(result.getErrorCode(), "Profiling failed; ");
           String tag = "FirebaseCrashlytics";
           // Nothing is logged unless debug logging is enabled for the tag.
           if (Log.isLoggable(tag, Log.DEBUG)) {
               Log.d(tag, message, (Throwable) null);
           }
       } else {
           String path = result.getResultFilePath();
           Object trigger = 0; // getTriggerType is an API 36 method
           // Called by reflection so that platforms without the method still work; when the lookup
           // or call fails, the trigger is logged as 0.
           try { trigger = ProfilingResult.class.getMethod("getTriggerType").invoke(result); } catch (ReflectiveOperationException e) { }
           String message = String.format("Got trigger %d, path: %s", trigger, path);
           String tag = "FirebaseCrashlytics";
           if (Log.isLoggable(tag, Log.DEBUG)) {
               Log.d(tag, message, (Throwable) null);
           }
       }
   }
}
