package unnamed;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Only attach has a default, so implementations must provide every other method.
 */
public interface ResultSource extends BaseSource {
    Object load(List params, Executor executor, Continuation consumer);

    void setListener(dramerex.x40 listener);

    void setEnabled(boolean b);

    /** Does nothing by default. */
    default void attach(dramerex.bi1 binding) {
    }

    Object prefetch(Continuation consumer);

    Object refresh(Continuation consumer);

    Object clear(Continuation consumer);
}
