/* Executors that run a listener on the calling thread. */
package unnamed;

import java.util.concurrent.Executor;

public abstract class InlineExecutors {
    public static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
