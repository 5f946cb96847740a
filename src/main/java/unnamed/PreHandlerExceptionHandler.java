/*
 * Forwards coroutine exceptions to the thread's uncaught-exception pre-handler, found by
 * reflection on Thread, but only on API levels below 28; on newer levels handleException does
 * nothing. The lookup is done once and its outcome is cached in _preHandler.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerExceptionHandler
extends AbstractContextElement
implements CoroutineExceptionHandler {
    /**
     * Starts as this, meaning not yet looked up, and afterwards holds the Method or null; it is
     * volatile so other threads see the cached outcome.
     */
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineScopeKey.instance);
    }

    @Override
    public final void handleException(ResourceScope context, Throwable exception) {
        if (Build.VERSION.SDK_INT < 28) {
            Object preHandler = this._preHandler;
            Thread.UncaughtExceptionHandler handler = null;
            Method method;
            if (preHandler != this) {
                method = (Method)preHandler;
            } else {
                // Looked up once; the result (possibly null) is cached in _preHandler.
                try {
                    method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    // A non-public or instance method is dropped, since it is invoked with a null
                    // receiver and no arguments.
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
                } catch (Throwable throwable) {
                    method = null;
                }
                this._preHandler = method;
            }
            // Reflection failures from invoke propagate to the caller, wrapped as unchecked.
            Object result;
            try {
                result = method != null ? method.invoke(null, new Object[0]) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            // A null or non-handler result means the exception is passed to no one.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler)result;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
