/*
 * Picks colors and icons for a file path. It first asks FileTypeValidator for the generic icon id
 * of the path's extension, then branches on that id. getDrawable(context, resId) is the common
 * loader, and it substitutes the text-file icon for id 0. The validator returns 0 for unknown
 * extensions, and getPageNumberIconDrawable leaves 0 for types it has no branch for.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ralderen.utils.SpannableUtil;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.validators.FileTypeValidator;

public class DrawableUtil {

    /**
     * This keys off the icon id, so text files have no branch here. A .txt path gets
     * textColorPrimary, while the validator's getColorResourceId gives it color_search_text.
     */
    public static int getColorResId(@NonNull String filePath) {
        int resId = FileTypeValidator.getImageResourceId(filePath);

        if (resId == R.drawable.ic_word_file_24dp) {
            return R.color.color_word;
        }  else if (resId == R.drawable.ic_excel_file_24dp) {
            return R.color.color_excel;
        } else if (resId == R.drawable.ic_powerpoint_file_24dp) {
            return R.color.color_powerpoint;
        } else if (resId == R.drawable.ic_pdf_file_24dp) {
            return R.color.color_pdf;
        } else {
            return R.color.textColorPrimary;
        }
    }

    public static SpannableString getColoredTitle(@NonNull Context context, @NonNull String filepath) {
        // The path is returned as styled text in the color for its extension, so a .docx path gets
        // color_word.
        int transColor = FileTypeValidator.getColorResourceId(filepath);
        return SpannableUtil.withSpan(filepath, new ForegroundColorSpan(ContextCompat.getColor(context, transColor)));
    }

    public static Drawable getDrawable(@NonNull Context context, int resId) {
        Resources resources = context.getResources();

        // 0 means no known icon. Loading the text-file icon instead avoids asking for resource id
        // 0, which has no drawable.
        if (resId == 0) {
            return ResourcesCompat.getDrawable(resources, R.drawable.ic_text_file_24dp, null);
        }

        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    public static Drawable getDrawable(@NonNull Context context, int resId, int colorResourceId) {
        // wrap plus mutate gives this drawable its own state, so the tint does not recolor other
        // users of the same resource.
        Drawable drawable = DrawableCompat.wrap(getDrawable(context, resId));
        int colorRes = ResourcesCompat.getColor(context.getResources(), colorResourceId, null);
        DrawableCompat.setTint(drawable.mutate(), colorRes);
        return drawable;
    }

    public static Drawable getDrawable(@NonNull Context context, @NonNull String filePath) {
        int imageResId = FileTypeValidator.getImageResourceId(filePath);
        return getDrawable(context, imageResId);
    }

    public static Drawable getLockScreenIconDrawable(Context context, @NonNull String filePath) {
        int resId = FileTypeValidator.getImageResourceId(filePath);
        int imgResId;

        // The generic icon decides which lock-screen icon is used. For example, report.pptx gives
        // ic_powerpoint_file_24dp and so ic_screen_lock_ppoint_24dp. Other types, including
        // unknown extensions, get ic_screen_lock_enabled_24dp.
        if (resId == R.drawable.ic_word_file_24dp) {
            imgResId = R.drawable.ic_screen_lock_word_24dp;
        } else if (resId == R.drawable.ic_excel_file_24dp) {
            imgResId = R.drawable.ic_screen_lock_excel_24dp;
        } else if (resId == R.drawable.ic_powerpoint_file_24dp) {
            imgResId = R.drawable.ic_screen_lock_ppoint_24dp;
        } else if (resId == R.drawable.ic_pdf_file_24dp) {
            imgResId = R.drawable.ic_pdf_24dp;
        } else {
            imgResId = R.drawable.ic_screen_lock_enabled_24dp;
        }
        return getDrawable(context, imgResId);
    }

    public static Drawable getPageNumberIconDrawable(Context context, @NonNull String filePath) {
        int imgResId = FileTypeValidator.getImageResourceId(filePath);
        int resId = 0;

        // Excel has no branch here, so an Excel path, like an unknown one, keeps resId 0 and ends
        // up with the text-file icon.
        if (imgResId == R.drawable.ic_word_file_24dp) {
            resId = R.drawable.ic_number_word_24dp;
        } else if (imgResId == R.drawable.ic_powerpoint_file_24dp) {
            resId = R.drawable.ic_number_ppoint_24dp;
        } else if (imgResId == R.drawable.ic_pdf_file_24dp) {
            resId = R.drawable.ic_number_pdf_24dp;
        } else if (imgResId == R.drawable.ic_text_file_24dp) {
            resId = R.drawable.ic_number_txt_24dp;
        }
        return getDrawable(context, resId);
    }
}
