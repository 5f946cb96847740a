/*
 * An immutable snapshot of viewport offset, bounds, zoom, page index and rotation.
 */
package unnamed;

import android.graphics.RectF;

public final class ViewportState2 {
   public final ViewportConfig config;
   public final RectF bounds;
   public final float offsetX;
   public final float offsetY;
   public final int pageIndex;
   public final int rotation;
   public final float zoom;

   public ViewportState2(ViewportConfig config, float offsetX, float offsetY, RectF bounds, float zoom, int pageIndex, int rotation) {
      this.config = config;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // Copies the rectangle, so later changes to the caller's RectF do not reach this snapshot.
      this.bounds = new RectF(bounds);
      this.zoom = zoom;
      this.pageIndex = pageIndex;
      this.rotation = rotation;
   }
}
