/*
 * Static helpers for an about screen. The first opens a web page in a custom tab tinted with the
 * primary color, retrying with a plain view intent and logging any failure. The second marks one
 * entry in a list of menu items with a tinted check icon and a bold title, and gives every other
 * entry a blank check icon; all titles get the same color.
 */
package net.telrario.officereader.ui.fragments.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;

import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.ViewerActivityUtils;
import net.telrario.officereader.ui.DrawableHelper;

import unnamed.StringUtils2;
import unnamed.ErrorLogger;

public class AboutFragmentUtil {
    
    public static void openNtoolsWeb(Context context) {
        try {
            // OR with -16777216 (0xFF000000) forces full opacity; for example 0x00336699 becomes
            // 0xFF336699.
            int color = context.getColor(R.color.colorPrimary) | -16777216;
            Uri url = Uri.parse("http://developer.example/");
            Intent launchIntent = ViewerActivityUtils.customTabIntent(color);
            launchIntent.setData(url);
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://developer.example/"));
                context.startActivity(intent);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
    
    public static void setBottomMenuItems(Context context, List<MenuItem> menuItems, int current) {
        // Nothing is changed when StringUtils2.isEmpty reports the list empty.
        if (!StringUtils2.isEmpty(menuItems)) {
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem item = menuItems.get(i);
                SpannableString spannableString = new SpannableString(item.getTitle().toString());
                int colorMenuItemIcon = context.getColor(R.color.colorMenuItemIcon);
                // Only the item at index current is checked and bolded; if current is outside the
                // list range, no item is checked.
                if (i == current) {
                    DrawableHelper.withContext(context).withColor(colorMenuItemIcon, null).withDrawable(R.drawable.ic_check_24dp).tint().applyTo(item);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    item.setIcon(R.drawable.ic_check_blank_24dp);
                }
                // The color span is applied to every title, checked or not.
                spannableString.setSpan(new ForegroundColorSpan(colorMenuItemIcon), 0, spannableString.length(), 0);
                item.setTitle(spannableString);
            }
        }
    }
    
}
