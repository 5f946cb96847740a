package net.telrario.officereader.ui;

import android.content.Context;

import unnamed.ActionMenuDialog;
import unnamed.FileExtensionUtils;

/** The action sheet of a file or folder in the lists: its name as title, its size below it. */
public final class FileActionMenus {
    private FileActionMenus() {
    }

    public static ActionMenuDialog builder(Context context, int menuRes, CharSequence name) {
        ActionMenuDialog dialog = new ActionMenuDialog(context, 0);
        dialog.setMenu(menuRes);
        dialog.title = name;
        dialog.quickOptionsLayout = true;
        return dialog;
    }

    public static ActionMenuDialog builder(Context context, int menuRes, CharSequence name, long size) {
        ActionMenuDialog dialog = builder(context, menuRes, name);
        dialog.subtitle = FileExtensionUtils.formatSize(size);
        return dialog;
    }
}
