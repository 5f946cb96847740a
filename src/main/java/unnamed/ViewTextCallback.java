package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewTextActivity;

// Whether the text viewer's footer actions may run: the screen is alive and the text is shown.
public final class ViewTextCallback implements BooleanSupplier {
    public final ViewTextActivity activity;
    public final byte kind;

    public ViewTextCallback(ViewTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return activity.isViewAlive() && activity.readingOptionsReady;
    }
}
