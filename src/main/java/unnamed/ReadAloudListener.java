// Passes the read-aloud controller's state to the viewer's selection toolbar, and its errors to a message.
package unnamed;

import android.app.Activity;

import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;

/**
 * One listener serves four viewer types, picked by instanceof on each call rather than fixed at
 * construction.
 */
public final class ReadAloudListener implements SelectionReadAloudController.Listener {
    public final Activity activity;

    public ReadAloudListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(SelectionReadAloudController.State state) {
        // A state change can arrive after the viewer has started finishing; returning here keeps
        // the toolbar of a closing activity from being touched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The CSV, XDW and Office viewers take the state through updateReadAloudUi, and the DjVu
        // viewer through updateReadAloudState. An activity matching none of the four is ignored.
        if (activity instanceof ViewCsvActivity) {
            ((ViewCsvActivity) activity).updateReadAloudUi(state);
        } else if (activity instanceof ViewDjvuActivity) {
            ((ViewDjvuActivity) activity).updateReadAloudState(state);
        } else if (activity instanceof ViewXdwActivity) {
            ((ViewXdwActivity) activity).updateReadAloudUi(state);
        } else if (activity instanceof ViewOfficeActivity) {
            ((ViewOfficeActivity) activity).updateReadAloudUi(state);
        }
    }

    // The toolbar follows onStateChanged, which also covers preparing and speaking.
    @Override
    public void onActiveChanged(boolean recording) {
    }

    @Override
    public void onError(int messageRes) {
        // The error is shown only while the activity is alive, using the same check as
        // onStateChanged.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ToastUtils.showError(activity, messageRes);
        }
    }
}
