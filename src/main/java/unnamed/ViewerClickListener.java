// The XDW viewer's selection toolbar and bottom buttons: 0 copy, 1 select page, 2 translate, 3 read aloud,
// 4 web search, 5 dismiss selection, 6 pages sheet, 7 convert, 8 more sheet.
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ViewerClickListener implements View.OnClickListener {
    public final ViewXdwActivity activity;
    public final byte kind;

    public ViewerClickListener(ViewXdwActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ViewXdwActivity a = activity;
        // kind picks the button; any value other than 0 to 7 falls to default and opens the more
        // sheet.
        switch (kind) {
            case 0: {
                String text = a.selectionController.selectedText();
                // Only a non-empty selection is copied, and the finally clears the selection
                // whether the copy ran, was skipped or threw.
                try {
                    if (!text.isEmpty()) new CopyTextExecutor(a, text).execute();
                } catch (RuntimeException ignored) {
                } finally {
                    a.selectionController.clear();
                }
                break;
            }
            case 1:
                // Speech stops before the whole page becomes the selection.
                a.readAloudController.stop();
                a.selectionController.selectPage();
                break;
            case 2: {
                // The text goes out as read-only ACTION_PROCESS_TEXT, so no replacement text is
                // expected back. A selection that trims to nothing does nothing and stays
                // selected.
                String text = a.selectionController.selectedText().trim();
                if (text.isEmpty()) break;
                Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                        .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                try {
                    // Querying first gives a toast instead of an empty chooser when no app handles
                    // the intent. The catch shows the same toast if the start fails, and the
                    // selection is cleared in every case past the blank check.
                    if (a.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                        ToastHelper.show(a, R.string.msg_no_translation_app_available);
                    } else {
                        a.startActivity(Intent.createChooser(intent, a.getString(R.string.lbl_translate)));
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    ToastHelper.show(a, R.string.msg_no_translation_app_available);
                } finally {
                    a.selectionController.clear();
                }
                break;
            }
            case 3:
                // The read-aloud button toggles. Active speech stops; otherwise speech starts only
                // with a ready WebView, a resumed screen, a loaded document and the search view
                // closed.
                if (a.readAloudController.isActive()) {
                    a.readAloudController.stop();
                } else if (a.isWebViewReady() && a.resumed && a.documentReady && !a.binding.appbar.searchview.isSearchOpen) {
                    try {
                        a.readAloudController.toggle(a.selectionController.selectedText());
                    } catch (RuntimeException e) {
                        // A failed start stops the controller before the toast, so it is not left
                        // half-active.
                        a.readAloudController.stop();
                        ToastHelper.show(a, R.string.read_aloud_failed);
                    }
                }
                break;
            case 4: {
                // Trimmed text over 2000 characters is refused with a toast and stays selected:
                // 2000 characters pass, 2001 do not.
                String selected = a.selectionController.selectedText().trim();
                if (selected.isEmpty()) break;
                if (selected.length() > 2000) {
                    ToastHelper.show(a, R.string.xdw_selection_search_too_long);
                    break;
                }
                try {
                    // Uri.encode escapes the text, so a space becomes %20 and & becomes %26,
                    // keeping it all in the one q parameter. A failed start is ignored but still
                    // clears the selection.
                    a.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/search?q=" + Uri.encode(selected))));
                } catch (RuntimeException ignored) {
                } finally {
                    a.selectionController.clear();
                }
                break;
            }
            case 5:
                a.selectionController.clear();
                break;
            case 6:
                a.showPagesSheet();
                break;
            case 7:
                a.showConvertDialog();
                break;
            default:
                a.showMoreSheet();
                break;
        }
    }
}
