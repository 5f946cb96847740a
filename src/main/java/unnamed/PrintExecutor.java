/*
 * Funnels print writes through a single-thread executor, so submitted commands run one at a time,
 * in order, on one daemon thread named "PDF print" that does not keep the JVM alive.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background thread print writes run on. */
public final class PrintExecutor implements Executor {
    public final byte kind;
    private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PDF print");
        thread.setDaemon(true);
        return thread;
    });

    public PrintExecutor(byte kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
