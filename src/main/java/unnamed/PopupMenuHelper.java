/*
 * Creates and shows a menu popup anchored to a view. getPopup builds the popup lazily, choosing a
 * cascading or a standard implementation by the display's smaller side, copies this helper's menu,
 * anchor, callback, overlap and gravity into it, and caches it. onPopupDismissed drops the cached
 * popup and forwards to dismissListener, so the next show builds a fresh one. showAt positions and
 * shows the cached popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupMenuHelper {
    public final Context context;
    public final MenuModel menu;
    public boolean overlapAnchor;
    public View anchorView;
    public final boolean overflowOnly;
    public MenuPresenterCallback callback;
    public final int popupStyleAttr;
    public final int popupStyleRes;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * Resolved against the anchor's layout direction in showAt; it is copied into the popup only
     * when a popup is created.
     */
    public int gravity;
    public final PopupDismissHandler internalDismissListener;
    public BasePopupMenu popup;

    public PopupMenuHelper(int popupStyleAttr, int popupStyleResDefault, MenuModel menu, Context context, View anchorView, boolean overflowOnly) {
        super();
        this.gravity = Gravity.START;
        internalDismissListener = new PopupDismissHandler(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleResDefault;
    }

    public final BasePopupMenu getPopup() {
        BasePopupMenu newPopup;
        if (popup == null) {
            Context context = this.context;
            // getRealSize includes the system bars, so the comparison uses the full display in
            // pixels.
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);

            // Example: a 1080 by 2400 display gives 1080. If the threshold resource is 720 px, the
            // cascading popup is used.
            int minimumSmallestWidthPx = Math.min(point.x, point.y);
            int cascadingMinWidth = context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);
            if (minimumSmallestWidthPx >= cascadingMinWidth) {
                Context context1 = this.context;
                // The cascading variant is not given the menu in its constructor; like the
                // standard one, it receives the menu through addMenu below.
                newPopup = new CascadingPopupMenu(
                    context1,
                    this.anchorView,
                    this.popupStyleAttr,
                    this.popupStyleRes,
                    this.overflowOnly
                );
            } else {
                newPopup = new StandardPopupMenu(
                    this.popupStyleAttr,
                    this.popupStyleRes,
                    this.menu,
                    this.context,
                    this.anchorView,
                    this.overflowOnly
                );
            }

            newPopup.addMenu(this.menu);
            newPopup.setOnDismissListener(this.internalDismissListener);
            newPopup.setAnchorView(this.anchorView);
            newPopup.setCallback(this.callback);
            newPopup.setOverlapAnchor(this.overlapAnchor);
            newPopup.setGravity(this.gravity);
            // Changes to callback, gravity or overlapAnchor after this point do not reach the
            // cached popup, since they are copied only here.
            this.popup = newPopup;
        } else {
            newPopup = popup;
        }
        return newPopup;
    }

    public final boolean isShowing() {
        BasePopupMenu current = this.popup;
        return current != null && current.isShowing();
    }

    public void onPopupDismissed() {
        // The cache is cleared before the listener runs, so a listener that shows the menu again
        // gets a newly built popup.
        this.popup = null;
        PopupWindow.OnDismissListener listener = this.dismissListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public final void showAt(int x, int y, boolean adjustForGravity, boolean bindAnchorBounds) {
        BasePopupMenu popup = getPopup();
        popup.setBindAnchorBounds(bindAnchorBounds);
        if (adjustForGravity) {
            // Masking with 7 keeps the horizontal gravity after START and END are resolved to LEFT
            // and RIGHT. The value 5 is RIGHT, in which case x is moved left by the anchor's
            // width.
            int gravityAdjustedX = Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & 7;
            int offsetXAdjustment = 0;
            if (gravityAdjustedX == 5) {
                offsetXAdjustment = this.anchorView.getWidth();
            }

            int adjustedX = x - offsetXAdjustment;
            popup.setHorizontalOffset(adjustedX);
            popup.setVerticalOffset(y);
            // This is half of a 48 dp touch target in pixels. At density 2.0 it is 48, so the
            // epicenter is a 96-pixel square centered on the adjusted point.
            int halfTouchTargetSize = (int) (this.context.getResources().getDisplayMetrics().density * 48.0f / 2.0f);
            popup.epicenterBounds = new Rect(adjustedX - halfTouchTargetSize, y - halfTouchTargetSize, adjustedX + halfTouchTargetSize, y + halfTouchTargetSize);
        }
        popup.show();
    }
}
