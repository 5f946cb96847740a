/*
 * Answers a yes/no check against a ViewEpubActivity, with the requirement byte choosing which
 * check runs on every getAsBoolean call.
 */
package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewEpubActivity;

public final class EpubActionCondition implements BooleanSupplier {

    public final byte requirement;
    public final ViewEpubActivity activity;

    public EpubActionCondition(ViewEpubActivity activity, byte requirement) {
        this.requirement = requirement;
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        byte requirement = this.requirement;
        ViewEpubActivity activity = this.activity;
        // 0 needs a loaded document, 1 also needs the app bar search view collapsed, and any other
        // value falls back to isContentAvailable.
        return switch (requirement) {
            case 0 -> activity.isDocumentLoaded();
            case 1 -> !(!activity.isDocumentLoaded() || activity.binding.appbar.searchview.expanded);
            default -> activity.isContentAvailable();
        };
    }
}
