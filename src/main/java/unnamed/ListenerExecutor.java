// Executor for task listeners: runs each command at once on the calling thread.
package unnamed;

import java.util.concurrent.Executor;

public final class ListenerExecutor implements Executor {
    public final byte kind;

    public ListenerExecutor(byte kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
