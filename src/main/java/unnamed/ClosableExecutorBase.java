/*
 * Abstract closeable dispatcher whose subclasses supply the executor; its static block calls
 * getClass on key, so class loading throws if key is null.
 */
package unnamed;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class ClosableExecutorBase extends DispatcherBase implements Closeable {
    public abstract Executor executor(); 
    static {
        key.getClass();
    }
}
