// Cancellation check for a JTD load: it may go on while its load generation is still current.
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class JtdProgressListener implements BooleanSupplier {
    public final ViewJtdActivity activity;
    public final int generation;
    public final byte kind;

    public JtdProgressListener(ViewJtdActivity activity, int generation, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return !Thread.currentThread().isInterrupted() && activity.isLoadCurrent(generation);
    }
}
