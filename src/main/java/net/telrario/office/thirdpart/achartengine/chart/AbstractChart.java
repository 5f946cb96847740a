package net.telrario.office.thirdpart.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.telrario.office.system.Controllable;

/** A chart that draws itself into a rectangle of a canvas. */
public abstract class AbstractChart {
    public abstract void draw(Canvas canvas, Controllable control, int x, int y, int width, int height, Paint paint);

    /** Lays the chart out at its size divided by zoom, then draws it scaled up by zoom. */
    public void drawWithZoom(Canvas canvas, Controllable control, int x, int y, int width, int height, float zoom, Paint paint) {
        float z = zoom > 0 ? zoom : 1f;
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(z, z);
        draw(canvas, control, 0, 0, Math.round(width / z), Math.round(height / z), paint);
        canvas.restore();
    }
}
