/*
 * Reacts to the MSG attachment sheet. When the sheet shows, orientation is locked and each row
 * gets an icon. When an item is picked, its menu id is mapped back to an attachment through the
 * same list the sheet was built from. When the sheet closes, the reading orientation policy is
 * restored. File attachments are extracted in the background, while an attached message replaces
 * the current attachment path and reloads the viewer in place.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import java.io.IOException;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.MsgAttachmentNavigator;

import unnamed.ActivityHelper;
import unnamed.AttachedMessageEntry;
import unnamed.AttachmentEntry;
import unnamed.AttachmentExtractor;
import unnamed.ErrorLogger;
import unnamed.MenuHost;
import unnamed.SheetListener;
import unnamed.SummaryInfo;
import unnamed.ToastUtils;

/** Per-attachment click + visibility listener for the MSG attachment
 *  bottom sheet. The {@code activity} field is the outer activity. */
public final class EmailAttachmentSheetCallback implements SheetListener {
    public final ViewEmailMsgActivity activity;
    /**
     * This is the same list the sheet's menu ids were numbered from, so each id resolves back to
     * one of these entries.
     */
    public final List attachments;

    public EmailAttachmentSheetCallback(ViewEmailMsgActivity activity, List attachments) {
        this.activity = activity;
        this.attachments = attachments;
    }
    @Override
    public void onSheetItemSelected(
            MenuHost dialog,
            MenuItem menuItem,
            Object anchor) {
        final AttachmentEntry attachment = MsgAttachmentNavigator
                .attachmentForMenuId(
                        attachments,
                        menuItem.getItemId());
        if (attachment instanceof SummaryInfo chunk) {
            // Ordinary file attachment: extract it in the background.
            activity.cancelPendingTasks();
            activity.showLoadingView(true);
            activity.pendingRenderTask = ViewEmailMsgActivity.backgroundExecutor.submit(
                    new AttachmentExtractor(
                            activity,
                            activity.getCacheDir(),
                            ViewEmailMsgActivity.getAttachmentDisplayName(chunk),
                            chunk.thumbnailBytes,
                            activity.attachmentCallback));
        } else if (attachment instanceof AttachedMessageEntry childMessage) {
            // Attached message: open it in this viewer.
            try {
                // attachmentPath is reassigned only if childPath returns, so on IOException it
                // stays as it was and no reload happens.
                activity.attachmentPath = MsgAttachmentNavigator.childPath(
                        activity.attachmentPath,
                        activity.loadedContent,
                        childMessage);
                activity.reloadDocument();
            } catch (IOException ex) {
                ErrorLogger.log(ex);
                ToastUtils.showError(activity.mContext,
                        R.string.err_msg_open_failed);
            }
        }
    }

    @Override
    public void onSheetDismissed(MenuHost dialog, Object anchor, int reason) {
        // This pairs with the orientation lock taken in onSheetShown.
        activity.restoreReadingOrientationPolicy();
    }

    @Override
    public void onSheetShown(final MenuHost dialog, Object anchor) {
        final Context dialogContext = activity.mContext;
        ActivityHelper.lockOrientationFor(dialogContext);
        final List<MenuItem> menuItems = (List<MenuItem>) dialog.getMenuItems();
        for (MenuItem menuItem : menuItems) {
            final AttachmentEntry attachment = MsgAttachmentNavigator
                    .attachmentForMenuId(
                            attachments,
                            menuItem.getItemId());
            if (attachment instanceof SummaryInfo chunk) {
                // File rows get an icon chosen from their display name. Attached messages use the
                // fixed name attachment.msg, so they all share one icon. Other entries get no
                // icon.
                final Drawable attachmentIcon = DrawableUtils.getDrawable(
                        activity.mContext,
                        ViewEmailMsgActivity.getAttachmentDisplayName(chunk));
                menuItem.setIcon(attachmentIcon);
            } else if (attachment instanceof AttachedMessageEntry) {
                final Drawable embeddedMessageIcon = DrawableUtils.getDrawable(
                        activity.mContext,
                        "attachment.msg");
                menuItem.setIcon(embeddedMessageIcon);
            }
        }
    }
}
