// XDW viewer int callbacks: kind 0 jumps to a 0-based page from the page-jump dialog, kind 1 runs a tablet footer menu action.
package unnamed;

import java.util.function.IntConsumer;

import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ViewerIntCallback implements IntConsumer {
    public final ViewXdwActivity activity;
    public final byte kind;

    public ViewerIntCallback(ViewXdwActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(int value) {
        if (kind == 1) {
            activity.handleMenuAction(value);
            return;
        }
        if (!activity.isInteractive() || !activity.documentReady || value < 0 || value >= activity.pageCount) return;
        if (value + 1 != activity.currentPage) activity.runScript("goToPage(" + (value + 1) + ")");
    }
}
