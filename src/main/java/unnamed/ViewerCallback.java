// Main-thread follow-ups of the CSV and ODS viewers, selected by kind (and by viewer where both use a kind): closing
// after a failure dialog, viewport restore and its retry, continuing a load once a content URI is resolved, the load
// timeout, the debounced search, and the toolbar and screen-mode button states.
package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

import org.json.JSONObject;

public final class ViewerCallback implements Runnable {
    public final Object target;
    public final byte kind;

    public ViewerCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (target instanceof ViewOdsActivity) {
            runOds((ViewOdsActivity) target);
            return;
        }
        ViewCsvActivity activity = (ViewCsvActivity) target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 0:
                // The failure or encoding dialog was closed without a retry: the screen closes.
                activity.finish();
                return;
            case 1:
            case 6:
                activity.restoreViewport();
                return;
            case 2:
                activity.createMainControl();
                return;
            case 3:
                activity.binding.officeContent.invalidate();
                activity.updateScreenModeButton();
                return;
            case 4:
                activity.updateScreenModeButton();
                return;
            case 5:
                activity.binding.selectionToolbar.setVisibility(View.GONE);
                activity.updateScreenModeButton();
                return;
            case 7:
                activity.reopenDocument();
                return;
            default:
        }
    }

    private void runOds(ViewOdsActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed() || activity.binding == null) {
            return;
        }
        switch (kind) {
            case 0:
                // The content URI is now a local file: loading goes on from it.
                activity.loadDocument();
                return;
            case 2:
                activity.showLoadError(R.string.err_msg_load_file);
                return;
            case 3: {
                String query = activity.binding.appbar.searchview.getSearchEditText().getText().toString();
                if (query.isEmpty()) {
                    activity.clearSearch();
                } else {
                    activity.evaluateScript("window.odsFind(" + JSONObject.quote(query) + ")");
                }
                return;
            }
            default:
        }
    }
}
