package unnamed;

import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;

/** Mirrors the read-aloud state of the PDF selection on the viewer's button and keeps the screen on while reading. */
public final class ReadAloudCallback implements SelectionReadAloudController.Listener {
    public final ViewPdfActivity activity;

    public ReadAloudCallback(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(SelectionReadAloudController.State state) {
        activity.updateReadAloudState(state);
    }

    @Override
    public void onActiveChanged(boolean recording) {
        if (activity.viewBinding != null) activity.viewBinding.pdfView.setKeepScreenOn(recording);
    }

    @Override
    public void onError(int messageRes) {
        ToastUtil.showToast(activity, messageRes);
    }
}
