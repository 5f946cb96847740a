/*
 * Draws the inherited shape with a rectangle cut out of it; the rectangle lives in a ClipState
 * that mutate replaces and setClipBounds edits in place.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ClippedDrawable extends ShapedDrawable {
   public static final int INITIAL_STATE;

   static {
      INITIAL_STATE = 0;
   }

   public ClipState state;

   public ClippedDrawable(ShapedDrawableState baseState) {
      super(baseState);
      this.state = new ClipState((ClipState) null);
   }

   /** Draws the shape with the clip bounds left out. */
   @Override
   public final void drawShape(Canvas canvas) {
      // An empty rectangle skips the save, clip and restore steps; restore drops the clip so later
      // drawing on the canvas is not clipped.
      if (this.state.clipBounds.isEmpty()) {
         super.drawShape(canvas);
      } else {
         canvas.save();
         canvas.clipOutRect(this.state.clipBounds);
         super.drawShape(canvas);
         canvas.restore();
      }

   }

   @Override
   public final Drawable mutate() {
      // Gives this drawable a new ClipState built from the current one, so later edits go to that
      // new instance.
      this.state = new ClipState(this.state);
      return this;
   }

   public final void setClipBounds(float left, float top, float right, float bottom) {
      RectF bounds = this.state.clipBounds;
      // Redraws only when a coordinate differs, so repeated identical calls do nothing.
      if (left != bounds.left || top != bounds.top || right != bounds.right || bottom != bounds.bottom) {
         bounds.set(left, top, right, bottom);
         this.invalidateSelf();
      }

   }
}
