// The tablet reading footer's action menu: the menu view over the footer, its quick action and the check that allows it.
package unnamed;

import android.view.View;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.telrario.common.views.ReaderFooterLayout;

public final class TabletFooterController {
    public final ReaderFooterLayout footer;
    public final BooleanSupplier enabledCheck;
    public final IntConsumer quickAction;
    public View menuView;
    public int quickActionValue;
    public boolean released;

    public TabletFooterController(ReaderFooterLayout footer, BooleanSupplier enabledCheck, IntConsumer quickAction) {
        this.footer = footer;
        this.enabledCheck = enabledCheck;
        this.quickAction = quickAction;
    }

    public void hideMenu() {
        if (menuView != null) menuView.setVisibility(View.GONE);
    }
}
