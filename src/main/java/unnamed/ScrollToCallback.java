/*
 * Handles a JSON string value to restore the scroll position of an ODF viewer's WebView. It acts
 * only while the activity reports this load id and key as current and scroll restore is enabled.
 * It then scrolls to the reported x and y, scaled by the WebView's zoom and capped at its scroll
 * ranges, or else to the fallback position. With a positive page, it waits for a visual state
 * callback before showing that slide and running onDone; otherwise onDone runs at once.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.ViewOdfActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScrollToCallback implements ValueCallback {

   public final ViewOdfActivity activity;
   public final int loadId;
   public final String loadKey;
   public final int fallbackX;
   public final int fallbackY;
   public final NestedScrollWebView webView;
   public final ScrollRestoreTask onDone;


   public ScrollToCallback(ViewOdfActivity activity, int loadId, String loadKey, int fallbackX, int fallbackY, NestedScrollWebView webView, ScrollRestoreTask onDone) {
      this.activity = activity;
      this.loadId = loadId;
      this.loadKey = loadKey;
      this.fallbackX = fallbackX;
      this.fallbackY = fallbackY;
      this.webView = webView;
      this.onDone = onDone;
   }

   @Override
   public final void onReceiveValue(Object value) {
      int targetX = this.fallbackX;
      int targetY = this.fallbackY;
      NestedScrollWebView webView = this.webView;
      String json = (String)value;
      ViewOdfActivity activity = this.activity;
      int loadId = this.loadId;
      String loadKey = this.loadKey;
      // If the load is stale or restore is off, nothing is scrolled and onDone is not run.
      if(activity.isCurrentLoad(loadId, loadKey) && activity.scrollRestoreEnabled) {
         int page;
         try {
            // A null value is parsed as empty text, which throws JSONException and leaves the
            // fallback position with page 0.
            JSONObject position = new JSONObject(json == null ? "" : json);
            double x = position.optDouble("x", Double.NaN);
            double y = position.optDouble("y", Double.NaN);
            float scale = webView.getScale();
            // Coordinates must be finite and non-negative and the scale valid; otherwise the
            // fallback position is used and any page value is ignored.
            if(Double.isFinite(x) && Double.isFinite(y) && x >= 0.0D && y >= 0.0D && ViewOdfActivity.isValidScale(scale)) {
               long rangeX = webView.getHorizontalScrollRangePx();
               double factor = (double)scale;
               // Example: x 200 at scale 1.5 rounds to 300, and with a horizontal range of 250
               // targetX becomes 250.
               targetX = (int)Math.min(rangeX, Math.round(x * factor));
               targetY = (int)Math.min(webView.getVerticalScrollRangePx(), Math.round(y * factor));
               page = position.optInt("page", 0);
            } else {
               page = 0;
            }
         } catch (JSONException e) {
            page = 0;
         }

         webView.scrollTo(targetX, targetY);
         ScrollRestoreTask onDone = this.onDone;
         if(page <= 0) {
            onDone.run();
         } else {
            final int target = page;
            // The load id doubles as the request id; the load is checked again when the callback
            // fires, since it may have changed by then, but onDone runs either way.
            webView.postVisualStateCallback((long)loadId, new WebView.VisualStateCallback() {
               @Override
               public void onComplete(long requestId) {
                  // The second pass brings the anchor's page to the top.
                  if(activity.isCurrentLoad(loadId, loadKey)) activity.showSlide(target);
                  onDone.run();
               }
            });
            // Forces a redraw, which the pending visual state callback waits on.
            webView.invalidate();
         }
      }
   }
}
