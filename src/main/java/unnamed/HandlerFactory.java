/*
 * Builds Handlers whose messages are posted as asynchronous. When the class is initialized, it
 * tries to make one for the main looper and wraps it in a HandlerHolder, or keeps the failure in a
 * ThrowableHolder. createHandler picks a route by API level: from API 28 it calls
 * Handler.createAsync by reflection, and on older releases it looks for the constructor taking a
 * looper, a callback and an async flag. Failures surface unchecked through sneakyThrow.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class HandlerFactory {
    private static volatile Choreographer choreographer;

    static {
        Object obj;
        try {
            Looper mainLooper = Looper.getMainLooper();
            final var handler = createHandler(mainLooper);
            HandlerHolder holder = new HandlerHolder(handler, false);
            obj = holder;
        } catch (Throwable t) {
            // A failure to build the main-thread handler is captured here, so class initialization
            // itself does not fail.
            obj = new ThrowableHolder(t);
        }

        // null when the main-thread handler could not be created
        HandlerHolder holder = (HandlerHolder) (obj instanceof ThrowableHolder ? null : obj);
    }

    public static final Handler createHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Class<Handler> javaClass = Handler.class;
                String methodName = "createAsync";
                // From API 28, Handler.createAsync is looked up and invoked statically by
                // reflection, hence the null receiver.
                Method method = javaClass.getDeclaredMethod(methodName, Looper.class);
                Object[] args = new Object[]{looper};
                Object value = method.invoke(null, args);
                return (Handler) value;
            } else {
                Constructor<Handler> constrctor;
                try {
                    Class<Handler> javaClass = Handler.class;
                    Class<Looper> looperClass = Looper.class;
                    Class<Handler.Callback> callbackClass = Handler.Callback.class;
                    Class<Boolean> booleanClass = Boolean.TYPE;
                    // Before API 28, the constructor is found by its exact parameter types; the
                    // boolean is primitive, hence Boolean.TYPE.
                    constrctor = javaClass.getDeclaredConstructor(looperClass, callbackClass, booleanClass);
                } catch (NoSuchMethodException ex) {
                    // If that constructor is absent, a plain Handler on the same looper is
                    // returned, so its messages are not asynchronous.
                    return new Handler(looper);
                }

                // A null callback and true for the async flag.
                return constrctor.newInstance(looper, null, true);
            }
        } catch (Throwable th) {
            // Reflection exceptions such as InvocationTargetException are rethrown as they are,
            // without wrapping or declaring them.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
