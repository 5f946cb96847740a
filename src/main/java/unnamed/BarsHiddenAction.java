package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** End of the PDF viewer's hide animation: takes the footer and the navigation background out of view. */
public final class BarsHiddenAction implements Runnable {
    public final ViewPdfActivity activity;
    public final View buttonsContainer;
    public final View navigationBackground;
    public final byte kind;

    public BarsHiddenAction(ViewPdfActivity activity, View buttonsContainer, View navigationBackground, byte kind) {
        this.activity = activity;
        this.buttonsContainer = buttonsContainer;
        this.navigationBackground = navigationBackground;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A show that started meanwhile keeps the bars.
        if (activity.systemUiVisible) return;
        buttonsContainer.setVisibility(activity.isVerticalScroll() ? View.INVISIBLE : View.GONE);
        activity.updateFooterMargin(false);
        activity.updateNavigationBarBackground(false);
    }
}
