/*
 * Opens a bottom action sheet that lists an email's attachments when the anchor view is clicked.
 * Each attachment path becomes a menu item whose id and order are its list index. Its label is the
 * stored display name, or else the file name taken from the path. An EmailSheetCallback gets the
 * same path list, so a chosen item id maps straight back to its path.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;

import unnamed.ActionMenuDialog;

public final class EmlAttachmentClickListener implements View.OnClickListener {
    public final ViewEmailEmlActivity activity;

    public EmlAttachmentClickListener(ViewEmailEmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View anchor) {
        Context context = anchor.getContext();
        List<MenuItem> items = new ArrayList<>();
        // A detached menu only builds the items (id = position) the sheet lists.
        Menu menu = new PopupMenu(context, anchor).getMenu();
        for (int i = 0; i < activity.parsingModel.attachments.size(); i++) {
            String path = activity.parsingModel.attachments.get(i);
            // A path with no entry in attachmentNames falls back to its last segment, e.g. a path
            // ending in /cache/report.pdf is shown as report.pdf.
            CharSequence label = activity.parsingModel.attachmentNames.getOrDefault(path, new File(path).getName());
            // Both the id and the order are i, so item id 2 is the third path in attachments.
            items.add(menu.add(0, i, i, label));
        }
        ActionMenuDialog dialog = new ActionMenuDialog(activity.mContext, R.style.BottomSheetSortStyle);
        dialog.setTitle(R.string.lbl_attachments);
        dialog.items.addAll(items);
        dialog.callback = new EmailSheetCallback(activity, activity.parsingModel.attachments);
        dialog.show(activity.getSupportFragmentManager(), "eml_attachments_dialog");
    }
}
