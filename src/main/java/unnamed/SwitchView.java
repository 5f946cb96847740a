/*
 * Paints a rounded card holding one scene pane or two stacked ones, each made of a background, a
 * circle and a stepped skyline. darkMode swaps every color, singlePane picks the layout and
 * flipped picks which pane is mirrored. One Paint and one Path are recolored and rebuilt for every
 * shape.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class SwitchView extends View {
   public boolean flipped;
   public final Paint paint;
   public final Path path;
   public boolean darkMode;
   public boolean singlePane;

   public SwitchView(Context context) {
      super(context);
      // Anti-aliasing smooths the corners, the circle and the skyline edges.
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.path = new Path();
   }

   // Draws one pane: a background, a circle and a skyline silhouette; mirrored panes are flipped horizontally
   public final void drawPane(Canvas canvas, float left, float top, float right, float bottom, boolean mirrored) {
      float width = right - left;
      float height = bottom - top;
      Paint paint = this.paint;
      int color;
      if (mirrored) {
         if (this.darkMode) {
            color = -7581341;
         } else {
            color = -3047303;
         }
      } else if (this.darkMode) {
         color = -11712653;
      } else {
         color = -9474389;
      }

      paint.setColor(color);
      canvas.drawRect(left, top, right, bottom, this.paint);
      paint = this.paint;
      if (this.darkMode) {
         color = -3167851;
      } else {
         color = -9038;
      }

      paint.setColor(color);
      float circleX;
      if (mirrored) {
         circleX = 0.25F;
      } else {
         circleX = 0.75F;
      }

      // The centre sits a quarter of the way down and at three quarters of the width, or a quarter
      // when mirrored, with a radius of 12% of the shorter side: a 200 by 100 pane gets centre
      // (150, 25) from its corner and radius 12.
      canvas.drawCircle(left + circleX * width, 0.25F * height + top, Math.min(width, height) * 0.12F, this.paint);
      canvas.save();
      canvas.translate(left, top);
      float scaleX;
      if (mirrored) {
         scaleX = -width;
      } else {
         scaleX = width;
      }

      // The skyline is then drawn in unit coordinates; with the negative x scale and the shift by
      // -1, x = 0 lands on the right edge and x = 1 on the left, mirroring the shape within the
      // same pane.
      canvas.scale(scaleX, height);
      if (mirrored) {
         canvas.translate(-1.0F, 0.0F);
      }

      Path path = this.path;
      path.rewind();
      path.moveTo(0.0F, 0.78F);
      path.lineTo(0.14F, 0.78F);
      path.lineTo(0.14F, 0.57F);
      path.lineTo(0.28F, 0.57F);
      path.lineTo(0.28F, 0.69F);
      path.lineTo(0.38F, 0.69F);
      path.lineTo(0.38F, 0.44F);
      path.lineTo(0.54F, 0.44F);
      path.lineTo(0.54F, 0.64F);
      path.lineTo(0.66F, 0.64F);
      path.lineTo(0.66F, 0.52F);
      path.lineTo(0.77F, 0.52F);
      path.lineTo(0.77F, 0.75F);
      path.lineTo(0.88F, 0.75F);
      path.lineTo(0.88F, 0.63F);
      path.lineTo(1.0F, 0.63F);
      path.lineTo(1.0F, 1.0F);
      path.lineTo(0.0F, 1.0F);
      path.close();
      Paint skylinePaint = this.paint;
      if (this.darkMode) {
         color = -14607053;
      } else {
         color = -13159603;
      }

      skylinePaint.setColor(color);
      canvas.drawPath(path, this.paint);
      // Undoes the transform so the next pane starts from plain view coordinates.
      canvas.restore();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float width = (float)this.getWidth();
      float height = (float)this.getHeight();
      // A 200 by 100 view gets margin 13 and split 55: the top pane spans y 13 to 55 and the lower
      // pane y 64.75 to 87 with the opposite mirroring, both spanning x 13 to 187.
      float margin = 0.065F * width;
      float split = height * 0.55F;
      Paint paint = this.paint;
      int color;
      if (this.darkMode) {
         color = -6778712;
      } else {
         color = -4129;
      }

      paint.setColor(color);
      canvas.drawRoundRect(0.0F, 0.0F, width, height, margin, margin, this.paint);
      if (this.singlePane) {
         this.drawPane(canvas, margin, margin, width - margin, height - margin, this.flipped);
      } else {
         this.drawPane(canvas, margin, margin, width - margin, split, this.flipped);
         this.drawPane(canvas, margin, split + 0.75F * margin, width - margin, height - margin, !this.flipped);
      }
   }
}
