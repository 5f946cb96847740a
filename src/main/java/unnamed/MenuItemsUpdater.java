package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewCodeActivity;

/** Kind 19: the code viewer's tablet footer action is enabled only once the source is shown. */
public final class MenuItemsUpdater implements BooleanSupplier {
    public final byte kind;
    public final ViewCodeActivity activity;

    public MenuItemsUpdater(byte kind, ViewCodeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean getAsBoolean() {
        return activity.readingOptionsReady;
    }
}
