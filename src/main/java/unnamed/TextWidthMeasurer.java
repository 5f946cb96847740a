/*
 * Function that measures the drawn width of a string with the given Paint and returns it as a
 * double; input that is not a String throws ClassCastException.
 */
package unnamed;

import android.graphics.Paint;

import java.util.function.ToDoubleFunction;

public final class TextWidthMeasurer implements ToDoubleFunction {
	public final Paint paint;

	public TextWidthMeasurer(Paint paint) {
		this.paint = paint;
	}

	@Override
	public final double applyAsDouble(Object text) {
		text = (String)text;
		return (double)this.paint.measureText((String)text);
	}
}
