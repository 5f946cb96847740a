/*
 * Handles an action sheet of translation options. When the sheet is shown, it sets icons on the
 * copy and share items. When an item is selected, it either copies the translation URL string to
 * the clipboard and shows a toast, or opens a share chooser whose subject is the app name plus a
 * lowercased label and whose text is that URL. Dismissal needs no work.
 */
package net.telrario.officereader.ui.fragments.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import java.util.List;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DrawableUtils;

import unnamed.ToastHelper;
import unnamed.BottomSheetCallback;
import unnamed.ActionSheetFragment;
import unnamed.ErrorLogger;

public class TranslationActionListener implements BottomSheetCallback {
    
    public final Context context;
    
    public TranslationActionListener(Context context0) {
        context = context0;
    }
    
    @Override
    public void onSheetDismissed(ActionSheetFragment actionSheetFragment, Object o,
                                 int slideOffset) {
    }
    
    @Override
    public void onSheetItemSelected(ActionSheetFragment actionSheetFragment, MenuItem item,
                                    Object data) {
        if (item.getItemId() == R.id.menu_translation_copy_clipboard) {
            try {
                String translateUrl = context.getString(R.string.lbl_translate_url);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // When the clipboard service is missing, the copy is skipped but the toast is
                // still shown. Exceptions in this branch are only logged.
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("url", translateUrl);
                    clipboard.setPrimaryClip(clip);
                }
                ToastHelper.show(context, R.string.msg_project_url_copied);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else if (item.getItemId() == R.id.menu_translation_share) {
            // The label is lowercased in the default locale, so "Help Translation" becomes "help
            // translation" after the app name and a space.
            String subject = context.getString(R.string.app_name) + " " + context.getString(R.string.lbl_help_translation).toLowerCase(Locale.getDefault());
            String url = context.getString(R.string.lbl_translate_url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            // Wrapping the intent in a chooser lets the user pick a target app each time.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_share_via)));
        }
    }
    
    @Override
    public void onSheetShown(ActionSheetFragment actionSheetFragment, Object o) {
        List<MenuItem> menuItems = actionSheetFragment.getMenuItems();
        // Items with other IDs keep whatever icon they already have.
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            if (item.getItemId() == R.id.menu_translation_copy_clipboard) {
                item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_clipboard_24dp));
            } else if (item.getItemId() == R.id.menu_translation_share) {
                item.setIcon(DrawableUtils.getDrawable(context, R.drawable.ic_share_24dp));
            }
        }
    }
}
