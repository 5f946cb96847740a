package unnamed;

import java.util.List;
import java.util.concurrent.Executor;

import kotlin.coroutines.Continuation;

/**
 * Only attach has a default, so implementations must provide every other method.
 */
public interface ResultSource {
    Object load(List params, Executor executor, Continuation consumer);

    void setListener(Object listener);

    void setEnabled(boolean b);

    /** Does nothing by default. */
    default void attach(Object binding) {
    }

    Object prefetch(Continuation consumer);

    Object refresh(Continuation consumer);

    Object clear(Continuation consumer);
}
