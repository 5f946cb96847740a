/*
 * Shows the toolbar's current title as a toast on a long press. Returning true consumes the long
 * click. The title is read at press time, so later title changes appear.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import unnamed.ToastHelper;

public final class ToolbarLongClickListener implements View.OnLongClickListener {
    public final BaseActivity activity;
    public final Toolbar toolbar;

    public ToolbarLongClickListener(BaseActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public boolean onLongClick(View v) {
        String title = toolbar.getTitle().toString();
        ToastHelper.showText(activity.mContext, title);
        return true;
    }
}
