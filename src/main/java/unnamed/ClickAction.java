/*
 * Handles taps in the office viewer by switching on the kind fixed at construction and calling the
 * matching ViewOfficeActivity method. Copy, translate and web search read the selection through
 * getCopyText and skip when it is null or empty. Outside apps are started by intents, and when
 * none can handle one the user gets a toast instead of an uncaught ActivityNotFoundException.
 */
package unnamed;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

// The office viewer's buttons, by kind: 0 and 2 show the full cell content, 1 switches screen mode,
// 3 copies the selection, 5 translates it, 6 reads it aloud, 7 searches the web for it, 8 ends the
// selection; 9-13 are the footer's view options, pages, more, convert and print. Kind 4 (select the
// page) has no engine call behind it yet and does nothing.
public final class ClickAction implements View.OnClickListener {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public ClickAction(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // A tap that arrives while the activity is finishing or destroyed is dropped, so no dialog
        // or intent starts from a dying screen.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 0:
            case 2:
                activity.showCellContentDialog();
                break;
            case 1:
                activity.toggleSystemUI();
                break;
            case 3: {
                String text = activity.getCopyText();
                if (text != null && !text.isEmpty()) new CopyTextExecutor(activity, text).execute();
                break;
            }
            case 5:
                // Translation is tried first; the PROCESS_TEXT plain-text intent is only the
                // fallback.
                startWithText(new Intent(Intent.ACTION_TRANSLATE), new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"));
                break;
            case 6:
                // Unlike copy, the text goes to toggle even when null or empty, and nothing
                // happens when no controller exists.
                if (activity.readAloudController != null) activity.readAloudController.toggle(activity.getCopyText());
                break;
            case 7: {
                String text = activity.getCopyText();
                if (text == null || text.isEmpty()) return;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text));
                } catch (ActivityNotFoundException e) {
                    // No app answers a web search, so the user is told instead.
                    ToastHelper.showMessageRes(activity, net.telrario.officereader.R.string.err_no_apps_open_file);
                }
                break;
            }
            case 8:
                activity.clearSelection();
                activity.hideSelectionToolbar();
                break;
            case 9:
                activity.showViewOptions();
                break;
            case 10:
                activity.showPagesDialog();
                break;
            case 11:
                activity.showMoreDialog();
                break;
            case 12:
                activity.showConvertDialog();
                break;
            case 13:
                activity.printDocument();
                break;
            // Unlisted values, e.g. 14, also do nothing.
            default:
                break;
        }
    }

    /**
     * primary gets the text as EXTRA_TEXT; only when no activity takes it is fallback started with
     * EXTRA_PROCESS_TEXT marked read-only, and only when that also fails is the toast shown. Both
     * intents are changed in place by putExtra.
     */
    private void startWithText(Intent primary, Intent fallback) {
        String text = activity.getCopyText();
        if (text == null || text.isEmpty()) return;
        try {
            activity.startActivity(primary.putExtra(Intent.EXTRA_TEXT, text));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(fallback.putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true));
            } catch (ActivityNotFoundException again) {
                ToastHelper.showMessageRes(activity, net.telrario.officereader.R.string.err_no_apps_open_file);
            }
        }
    }
}
