package unnamed;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Hides the PDF viewer's page indicator (posted with a delay after it was shown). */
public final class IndicatorRunnable implements Runnable {
    public final byte kind;
    public final ViewPdfActivity activity;

    public IndicatorRunnable(byte kind, ViewPdfActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hidePageIndicator();
    }
}
