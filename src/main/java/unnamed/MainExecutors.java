/*
 * Runs a task at once when called on the main thread and otherwise posts it to a Handler on the
 * main looper. MAIN and MAIN_THREAD are the same single instance.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

/** Executors that run their tasks on the main (UI) thread. */
public final class MainExecutors implements Executor {

    public static final MainExecutors MAIN = new MainExecutors();
    public static final MainExecutors MAIN_THREAD = MAIN;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainExecutors() {
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
