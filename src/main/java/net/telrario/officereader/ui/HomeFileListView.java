/*
 * RecyclerView that, once attached, looks up the file action dock anywhere in its window's view
 * tree and registers its layout listener only if that dock exists. On detach it unregisters the
 * listener and forgets the dock. Because the listener is created once per view, the same object is
 * both added and removed.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;

import unnamed.ActionDockLayoutListener;

/**
 * RecyclerView for the home file list. While the file action dock is present in the
 * view tree, a global layout listener is registered for it.
 */
public final class HomeFileListView extends RecyclerView {

    /**
     * Two-element buffer sized for an x,y pair, allocated once with the view.
     */
    public final int[] location = new int[2];
    public final ActionDockLayoutListener layoutListener =
            new ActionDockLayoutListener((byte) 1, this);
    public final int actionTileGap;
    public final int minFileHeight;
    public View fileActionDock;

    public HomeFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both pixel sizes are resolved once here, so a configuration change only takes effect in
        // a new view instance.
        actionTileGap = getResources().getDimensionPixelSize(R.dimen.home_action_tile_gap);
        minFileHeight = getResources().getDimensionPixelSize(R.dimen.folder_list_file_min_height);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getRootView lets the lookup reach a dock outside this view's own subtree, such as a
        // sibling in the activity layout.
        fileActionDock = getRootView().findViewById(R.id.file_action_dock);
        if (fileActionDock != null) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The dock check matches the registration condition in onAttachedToWindow.
        // ViewTreeObserver throws IllegalStateException when used after it has died, so a dead
        // observer is skipped.
        if (fileActionDock != null && getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        fileActionDock = null;
        super.onDetachedFromWindow();
    }

}
