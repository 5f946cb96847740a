/* The app's copy of a Play services Task: a result that completes later, with success, failure or a value. */
package unnamed;

import java.util.concurrent.Executor;

public abstract class Result2 {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Object getResult();

    /** Runs the listener on the executor once this task completes. */
    public abstract Result2 addListener(Executor executor, Object listener);
}
