// Reports a failed JTD load on the UI thread while its load generation is still current.
package unnamed;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class UiDispatchTask implements Runnable {
    private final ViewJtdActivity activity;
    private final int generation;
    private final Throwable failure;
    private final byte kind;

    public UiDispatchTask(ViewJtdActivity activity, int generation, Throwable failure, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.failure = failure;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isLoadCurrent(generation)) activity.reportLoadFailure(failure);
    }
}
