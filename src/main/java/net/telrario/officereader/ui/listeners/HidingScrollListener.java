/*
 * Scroll listener that calls onHide or onShow once the scrolling in one direction adds up to more
 * than 20 pixels.
 */
package net.telrario.officereader.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ScrollListenerBase;

public abstract class HidingScrollListener extends ScrollListenerBase {
    public int scrollDistance = 0;
    public boolean visible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Toggle once the scroll accumulated in the current direction passes 20 px.
        if (scrollDistance > 20 && visible) {
            onHide();
            scrollDistance = 0;
            visible = false;
        } else if (scrollDistance < -20 && !visible) {
            onShow();
            scrollDistance = 0;
            visible = true;
        }

        // Only scrolling toward the next toggle is counted: down while visible, up while hidden.
        // The total is tested on the following call, so dy 15 then 10 reaches 25 and the third
        // call hides.
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrollDistance += dy;
        }
    }
	
	public abstract void onHide();
	public abstract void onShow();
}
