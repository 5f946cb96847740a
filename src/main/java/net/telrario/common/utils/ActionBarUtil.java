package net.telrario.common.utils;

import androidx.appcompat.app.ActionBar;

import unnamed.ActionBarHelper;

// Sets an action bar's title and whether the title is shown.
public final class ActionBarUtil {

    public static void setTitle(ActionBar actionBar, CharSequence title, boolean showTitle) {
        if (actionBar == null) return;
        actionBar.setDisplayShowTitleEnabled(showTitle);
        ActionBarHelper.setTitle(actionBar, title);
    }
}
