package unnamed;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Hides the page indicator after the delay, unless a newer request or another document came in between. */
public final class DeferredViewerTask implements Runnable {
    public final ViewPdfActivity activity;
    public final int token;
    public final ActivityViewPdfBinding binding;
    public final String filePath;
    public final byte kind;

    public DeferredViewerTask(ViewPdfActivity activity, int token, ActivityViewPdfBinding binding, String filePath, byte kind) {
        this.activity = activity;
        this.token = token;
        this.binding = binding;
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isRenderCurrent(token, binding, filePath)) activity.hidePageIndicator();
    }
}
