/*
 * Opens a bottom sheet listing the MSG viewer's attachments when its button is tapped. It reads
 * the list from searchResults, turns each entry into a menu row, and hands the same list to
 * EmailAttachmentSheetCallback so that selections can be matched back to entries.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.MsgSubjectResolver;

import unnamed.ActionMenuDialog;
import unnamed.AttachedMessageEntry;
import unnamed.AttachmentEntry;
import unnamed.AttachmentMenuItem;
import unnamed.MessageContainer;
import unnamed.SummaryInfo;

/** Tap listener for the attachments button on the MSG viewer. Builds
 *  a {@link ActionMenuDialog} listing every attachment and forwards selection
 *  / cleanup callbacks via {@code EmailAttachmentSheetCallback}. */
public final class EmailAttachmentsClickListener implements View.OnClickListener {
    public final ViewEmailMsgActivity activity;

    public EmailAttachmentsClickListener(ViewEmailMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final List attachments = activity.searchResults;
        final Context menuContext = view.getContext();
        final List menuItems = new ArrayList();
        // Row ids are index + Menu.FIRST, so index 0 gets id 1. Entries skipped below leave gaps,
        // but the ids still follow the original positions.
        for (int index = 0; index < attachments.size(); index++) {
            final AttachmentEntry attachment = (AttachmentEntry) attachments.get(index);
            // File attachments take their display name. Attached messages replace it with what
            // MsgSubjectResolver derives from the subject, the file name and the default
            // attachment.msg. Other types keep an empty name.
            String displayName = attachment instanceof SummaryInfo summary
                    ? ViewEmailMsgActivity.getAttachmentDisplayName(summary)
                    : "";
            if (attachment instanceof AttachedMessageEntry nestedMessage) {
                final MessageContainer parsedEmail = nestedMessage.message;
                displayName = MsgSubjectResolver.resolve(
                        parsedEmail.subject,
                        parsedEmail.fileName,
                        "attachment.msg");
            }
            // Only a null name drops a row; an empty name still produces one.
            if (displayName != null) {
                menuItems.add(new AttachmentMenuItem(
                        menuContext, Menu.NONE, index + Menu.FIRST, index, displayName));
            }
        }
        final ActionMenuDialog actionDialog =
                new ActionMenuDialog(activity.mContext, R.style.BottomSheetSortStyle);
        actionDialog.setTitle(R.string.lbl_attachments);
        actionDialog.items.addAll(menuItems);
        actionDialog.listener = new EmailAttachmentSheetCallback(activity, attachments);
        actionDialog.show(
                activity.getSupportFragmentManager(),
                "eml_attachments_dialog");
    }
}
