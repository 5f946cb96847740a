package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs print callbacks on the main thread, as the print framework expects. */
public final class PrintScheduler implements Executor {
    public final byte kind;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PrintScheduler(byte kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) command.run();
        else handler.post(command);
    }
}
