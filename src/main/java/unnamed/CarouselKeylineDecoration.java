/*
 * Draws debug lines over a carousel RecyclerView, one per entry in keylines, with the line's
 * direction chosen through its CarouselLayoutManager.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// Draws a debug line for each carousel keyline.
public final class CarouselKeylineDecoration extends RecyclerDecoration {
    /**
     * One paint is shared by every draw call. drawDecoration resets its stroke width from a
     * dimension resource, so the 5.0 set in the constructor holds only until the first draw.
     */
    public final Paint paint;
    /**
     * Holds an unmodifiable view over a new empty list, so adding or removing through this field
     * throws UnsupportedOperationException.
     */
    public final List<CarouselKeyline> keylines;

    public CarouselKeylineDecoration() {
        Paint paint;
        paint = new Paint();
        this.paint = paint;
        List<CarouselKeyline> unmodifiableList;
        unmodifiableList = Collections.unmodifiableList(new ArrayList());
        this.keylines = unmodifiableList;
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void drawDecoration(Canvas canvas, RecyclerView recyclerView) {
        float dimension;
        Paint paint;
        List<CarouselKeyline> list;
        float startX;
        float startY;
        float stopX;
        float stopY;
        Canvas target;

        dimension = recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        paint = this.paint;
        paint.setStrokeWidth(dimension);
        list = this.keylines;
        Iterator<CarouselKeyline> it = list.iterator();
        while (it.hasNext()) {
            CarouselKeyline keyline = it.next();
            // getClass throws NullPointerException on a null entry before anything is drawn for
            // it.
            keyline.getClass();
            paint.setColor(nl0.c(0.0f, -65281, -16776961));
            // When H0() is true, the line is vertical at x = 0 from q.e() to q.a(). Otherwise it
            // is horizontal at y = 0 from q.b() to q.c().
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).H0()) {
                startX = 0.0f;
                startY = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.e();
                stopX = 0.0f;
                stopY = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.a();
                target = canvas;
            } else {
                startX = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.b();
                startY = 0.0f;
                stopX = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.c();
                stopY = 0.0f;
                target = canvas;
            }
            target.drawLine(startX, startY, stopX, stopY, paint);
        }
    }
}
