package unnamed;

import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Opens the PDF again with the password typed into the password dialog. */
public final class ViewPdfCallback implements PasswordDialog.OnSubmitListener {
    public final ViewPdfActivity activity;

    public ViewPdfCallback(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String password) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.password = password;
        activity.setupPdfView();
    }
}
