/*
 * On each scroll change of the handle's WebView, records the new position in the
 * ReadingScrollHandle. When the handle is enabled and not being dragged, it tells the handle which
 * axis moved so it can update. If neither axis counts as moved and the WebView cannot scroll along
 * the handle's axis, it hides the handle.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class ReadingScrollListener implements ViewTreeObserver.OnScrollChangedListener {

   public final ReadingScrollHandle handle;


   public ReadingScrollListener(ReadingScrollHandle handle) {
      this.handle = handle;
   }

   @Override
   public final void onScrollChanged() {
      ReadingScrollHandle handle = this.handle;
      WebView webView = handle.webView;
      if(webView != null) {
         int scrollX = webView.getScrollX();
         int scrollY = webView.getScrollY();
         int deltaX = Math.abs(scrollX - handle.savedScrollX);
         int deltaY = Math.abs(scrollY - handle.savedScrollY);
         // Saved positions are updated before the enabled check, so each delta measures from the
         // previous event even while the handle is disabled or dragged.
         handle.savedScrollX = scrollX;
         handle.savedScrollY = scrollY;
         if(handle.isEnabled() && !handle.isDragging()) {
            boolean movedVertically = false;
            boolean movedHorizontally = false;
            // A move counts only on an axis the WebView can scroll, meaning its max scroll is
            // above zero; horizontal moves count only when webViewVertical is set.
            if(deltaY > 0 && ReadingScrollHandle.webViewMaxScroll(webView, true) > 0) {
               movedVertically = true;
            }

            if(handle.webViewVertical && deltaX > 0 && ReadingScrollHandle.webViewMaxScroll(webView, false) > 0) {
               movedHorizontally = true;
            }

            if(!movedVertically) {
               if(!movedHorizontally) {
                  if(ReadingScrollHandle.webViewMaxScroll(webView, handle.vertical) <= 0) {
                     handle.hide();
                  }
                  return;
               }

               handle.updateWebViewScroll(webView, false);
            } else {
               // When both axes moved, true is passed if deltaY >= deltaX; for example, deltaY 5
               // and deltaX 12 passes false.
               handle.updateWebViewScroll(webView, !movedHorizontally || deltaY >= deltaX);
            }
         }

      }
   }
}
