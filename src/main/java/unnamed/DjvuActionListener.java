package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.CopyTextExecutor;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;

/**
 * Handles all button/action clicks in {@link ViewDjvuActivity}. The {@code actionType} byte constant identifies
 * which action was triggered, and the {@code onClick} body contains the corresponding logic.
 */
public final class DjvuActionListener implements View.OnClickListener {

    public final byte actionType; // Action type identifier
    public final ViewDjvuActivity activity; // Reference to the parent DjVu viewer activity

    /**
     * Construct a new DjvuActionListener with the specified action type and activity reference.
     * @param actionType The action type identifier
     * @param activity The parent ViewDjvuActivity instance
     */
    public DjvuActionListener(final ViewDjvuActivity activity, final byte actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The action type is fixed at construction, so each listener instance always performs the
        // same action; unknown types fall through to default.
        switch (actionType) {
            case 0: {
                activity.showConvertDialog();
                break;
            }
            case 1: { // show the more-actions sheet
                // Does nothing once the UI is gone, and the tag lookup keeps repeated taps from
                // stacking a second sheet.
                if (!activity.isUiAlive()) {
                } else if (activity.getSupportFragmentManager().findFragmentByTag("djvu_more") != null) { // Already shown
                } else {
                    ActionMenuDialog o = new ActionMenuDialog(
                            activity, R.style.FileActionsDialogTheme);
                    o.setMenu(R.menu.view_menu_epub_more);
                    o.setTitle(R.string.md_more);
                    o.setHeader(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
                    o.hiddenItemIds = ArrayUtils.intSetOf(new int[] { R.id.menu_properties });
                    o.itemListener = new TaggedWrapper(activity, (byte) 13);
                    // showNow commits at once, so a click right after already finds the
                    // "djvu_more" tag and is ignored.
                    o.build().showNow(activity.getSupportFragmentManager(), "djvu_more");
                }
                break;
            }
            case 2: { // copy selected text to clipboard
                String text = activity.selectionController.selectedText();
                // The finally block clears the selection even when the text is empty or the copy
                // throws; the RuntimeException is swallowed.
                try {
                    if (!text.isEmpty()) { // Copy selected text to clipboard on background thread
                        new CopyTextExecutor(activity, text).execute();
                    }
                } catch (RuntimeException ignored) {
                }
                finally {
                    activity.selectionController.clear();
                }
                break;
            }
            case 3: { // select all text on the current page
                // Running speech is stopped before the whole page becomes the selection.
                activity.readAloudController.stop();
                activity.selectionController.selectPage();
                break;
            }
            case 4: { // translate selected text via a PROCESS_TEXT app
                // A blank or whitespace-only selection does nothing here and, unlike copy, leaves
                // the selection in place.
                String text = activity.selectionController.selectedText().trim();
                if (!text.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                            .putExtra(Intent.EXTRA_PROCESS_TEXT, text)
                            .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                    try {
                        // Checking for a handler first shows the toast instead of an empty
                        // chooser; the catch also covers a launch that fails anyway.
                        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                            ToastHelper.show(activity, R.string.msg_no_translation_app_available);
                        } else {
                            activity.startActivity(
                                    Intent.createChooser(intent, activity.getString(R.string.lbl_translate)));
                        }
                    } catch (ActivityNotFoundException | SecurityException e) {
                        ToastHelper.show(activity, R.string.msg_no_translation_app_available);
                    }
                    finally {
                        activity.selectionController.clear();
                    }
                }
                break;
            }
            case 5: { // toggle read-aloud for the selected text
                // While speech is active, a click always stops it, whatever the other conditions
                // are.
                if (activity.readAloudController.isActive()) { // Tear down any running speech
                    activity.readAloudController.stop();
                } else if (!activity.isUiAlive() || !activity.djvuResumed || !activity.viewerReady || (activity.binding.appbar.searchview.expanded)) { // Short-circuit all other bail-out conditions in one expression
                } else {
                    try {
                        // The untrimmed selection is passed; a failure stops speech and shows a
                        // toast.
                        activity.readAloudController.toggle(activity.selectionController.selectedText());
                    } catch (RuntimeException e) {
                        activity.readAloudController.stop(); // Best-effort cleanup
                        ToastHelper.show(activity, R.string.read_aloud_failed);
                    }
                }
                break;
            }
            case 6: { // search web for selected text
                String selected = activity.selectionController.selectedText().trim();
                if (!selected.isEmpty()) {
                    // Over 2000 chars shows a toast and keeps the selection, because clear runs
                    // only in the launch branch.
                    if (selected.length() > 2000) { // Cap to keep the URI sane
                        ToastHelper.show(activity, R.string.xdw_selection_search_too_long);
                    } else {
                        try {
                            // Uri.encode escapes the query, so spaces and '&' cannot split the
                            // URL.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.google.com/search?q=" + Uri.encode(selected))));
                        } catch (RuntimeException ignored) {
                        } finally { // Always reset selection
                            activity.selectionController.clear();
                        }
                    }
                }
                break;
            }
            default: { // dismiss the selection without performing an action
                activity.selectionController.clear();
                break;
            }
        }
    }
}
