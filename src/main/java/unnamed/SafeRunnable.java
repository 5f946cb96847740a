/*
 * Wraps doWork so that run never lets an Exception escape. The exception goes to errorListener
 * when one was given and is dropped silently otherwise, while Errors still propagate.
 */
package unnamed;

public abstract class SafeRunnable implements Runnable {
    public final ErrorListener errorListener;

    public SafeRunnable() {
        this.errorListener = null;
    }

    public SafeRunnable(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public abstract void doWork();

    @Override
    public final void run() {
        try {
            this.doWork();
        }
        catch(Exception exception) {
            ErrorListener listener = this.errorListener;
            if(listener != null) {
                listener.onError(exception);
            }
        }
    }
}
