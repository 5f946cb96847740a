package unnamed;

import java.util.ArrayList;

// A running print task and the callbacks to run once it has stopped.
public final class PrintTaskHolder {
    public final CancellableTask task;
    public final ArrayList<Runnable> finishCallbacks = new ArrayList<>();

    public PrintTaskHolder(CancellableTask task) {
        this.task = task;
    }
}
