/*
 * Dispatches footer and snackbar button taps by kind, casting the activity to ViewHtmlActivity for
 * kinds 0 to 2 and to ViewIpynbActivity for every other kind, so a listener's kind must match its
 * activity type. Each action except the folder pick runs only once the activity reports ready. The
 * folder pick launches a document-tree picker through pageLauncher and, if none can start, shows a
 * toast and brings the snackbar back. showMoreSheet builds at most one action sheet per fragment
 * tag and routes its menu choices to a TaggedWrapper of the given kind.
 */
package net.telrario.officereader.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import net.telrario.officereader.R;

import unnamed.ActionMenuDialog;
import unnamed.ArrayUtils;
import unnamed.TaggedWrapper;
import unnamed.ToastHelper;

/**
 * Buttons of the HTML and notebook viewers. HTML: 0 the missing-resources snackbar's "select
 * folder" (a folder tree pick, answered through pageLauncher), 1 convert, 2 the "more" sheet.
 * Notebook: 3 convert, 4 the "more" sheet. A sheet's choice is handled when it closes
 * (TaggedWrapper's HTML kind 18, notebook kind 20).
 */
public final class WebFooterClickListener implements View.OnClickListener {
    public final BaseViewerActivity activity;
    public final byte kind;

    public WebFooterClickListener(BaseViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                ViewHtmlActivity html = (ViewHtmlActivity) activity;
                if (html.isFinishing() || html.isDestroyed()) return;
                // The persistable flag lets the returned tree permission be kept, and the prefix
                // flag extends the grant to documents under the picked folder.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    html.pageLauncher.launch(intent, null);
                } catch (ActivityNotFoundException | SecurityException e) {
                    ToastHelper.show(html, R.string.html_resources_picker_unavailable);
                    // Showing the snackbar again keeps the "select folder" action reachable after
                    // the picker could not start.
                    html.showSelectFolderSnackbar();
                }
                return;
            }
            case 1:
                if (((ViewHtmlActivity) activity).isActivityReady()) ((ViewHtmlActivity) activity).showConvertDialog();
                return;
            case 2:
                if (((ViewHtmlActivity) activity).isActivityReady()) showMoreSheet(R.menu.view_menu_markdown_more, (byte) 18, "html_more");
                return;
            case 3:
                if (((ViewIpynbActivity) activity).isViewerReady()) ((ViewIpynbActivity) activity).showConvertDialog();
                return;
            default:
                if (((ViewIpynbActivity) activity).isViewerReady()) showMoreSheet(R.menu.view_menu_eml_more, (byte) 20, "ipynb_more");
        }
    }

    private void showMoreSheet(int menuRes, byte wrapperKind, String tag) {
        // A sheet already showing under this tag makes a repeated tap do nothing; showNow below
        // commits at once, so this check sees it.
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) return;
        ActionMenuDialog dialog = new ActionMenuDialog(activity, R.style.FileActionsDialogTheme);
        dialog.setMenu(menuRes);
        dialog.setTitle(R.string.md_more);
        dialog.setButtons(activity.getString(R.string.md_more), activity.getString(R.string.lbl_close));
        dialog.visibleIds = ArrayUtils.intSetOf(new int[]{R.id.menu_properties});
        dialog.menuListener = new TaggedWrapper(activity, wrapperKind);
        dialog.create().showNow(activity.getSupportFragmentManager(), tag);
    }
}
