package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;

import unnamed.ActionMenuDialog;
import unnamed.AttachmentMenuItem;

public final class EmlAttachmentClickListener implements View.OnClickListener {
    public final ViewEmailEmlActivity activity;

    public EmlAttachmentClickListener(ViewEmailEmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View anchor) {
        Context context = anchor.getContext();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < activity.emailData.attachments.size(); i++) {
            String path = activity.emailData.attachments.get(i);
            CharSequence label = activity.emailData.attachmentNames.getOrDefault(path, new File(path).getName());
            items.add(new AttachmentMenuItem(context, 0, i, i, label));
        }
        ActionMenuDialog dialog = new ActionMenuDialog(activity.mContext, R.style.BottomSheetSortStyle);
        dialog.setTitle(R.string.lbl_attachments);
        dialog.items.addAll(items);
        dialog.callback = new EmailSheetCallback(activity, activity.emailData.attachments);
        dialog.show(activity.getSupportFragmentManager(), "eml_attachments_dialog");
    }
}
