/*
 * Draws a shadow strip along a line segment. It measures the segment from start to the end point,
 * rotates a rectangle of that length into place, and fills it with a three-color gradient across
 * its width, taken from the painter.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class LinearGradientPainter extends ShadowOperation {
   public final LineOperation start;
   public final float endX;
   public final float endY;

   public LinearGradientPainter(LineOperation start, float endX, float endY) {
      this.start = start;
      this.endX = endX;
      this.endY = endY;
   }

   /**
    * The angle is atan of dy over dx, so it lies between minus 90 and 90 degrees; start (0,0) and
    * end (10,10) give atan(1), which is 45.
    */
   public final float computeAngle() {
      LineOperation start = this.start;
      double angle = Math.atan((start.y - this.endY) / (start.x - this.endX));
      return (float) Math.toDegrees(angle);
   }

   @Override
   public final void draw(Matrix transform, ShadowPainter painter, int elevation, Canvas canvas) {
      LineOperation start = this.start;
      float length = (float) Math.hypot(start.y - this.endY, start.x - this.endX);
      RectF rect = new RectF(0.0F, 0.0F, length, 0.0F);
      Matrix matrix = this.renderMatrix;
      matrix.set(transform);
      // Pre-operations apply in reverse order, so the rectangle is rotated first, then moved to
      // the end point, then mapped by transform.
      matrix.preTranslate(this.endX, this.endY);
      matrix.preRotate(this.computeAngle());
      // The zero-height rectangle grows to elevation tall and is then shifted up; an elevation of
      // 4 gives top -4 and bottom 0.
      rect.bottom += (float) elevation;
      rect.offset(0.0F, (float) (-elevation));
      // The shared static array is overwritten in place, in end, middle, start order, to match
      // edgePositions.
      int[] shaderColors = ShadowPainter.edgeColors;
      shaderColors[0] = painter.endColor;
      shaderColors[1] = painter.middleColor;
      shaderColors[2] = painter.startColor;
      Paint paint = painter.edgePaint;
      LinearGradient gradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, shaderColors, ShadowPainter.edgePositions, Shader.TileMode.CLAMP);
      paint.setShader(gradient);
      // Save and restore keep the concatenated matrix from affecting later drawing on this canvas.
      canvas.save();
      canvas.concat(matrix);
      canvas.drawRect(rect, paint);
      canvas.restore();
   }
}
