/* Starts a background task on the shared thread pool with one parameter (which may be null). */
package unnamed;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public abstract class AsyncRunner {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask run(AsyncTask task, Object param) {
        // The parameter goes in an array of the type that the task's doInBackground declares, as its
        // Object[] overload casts to that type.
        Class<?> type = Object.class;
        for (Class<?> c = task.getClass(); c != null && type == Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equals("doInBackground") && p.length == 1 && p[0].isArray() && p[0] != Object[].class) type = p[0].getComponentType();
            }
        }
        Object[] params = (Object[]) Array.newInstance(type, 1);
        params[0] = param;
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
