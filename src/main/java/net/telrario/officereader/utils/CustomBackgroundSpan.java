/*
 * Replaces the spanned characters with a rounded rectangle in the given color and redraws them in
 * white on top. The rectangle is as wide as the text plus cornerRadius, and getSize reports the
 * same width, so layout reserves exactly the drawn area.
 */
package net.telrario.officereader.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class CustomBackgroundSpan extends ReplacementSpan {
	private int backgroundColor;
	private int cornerRadius;

	public CustomBackgroundSpan(int bgColor, int cornerRadius) {
		super();
		this.backgroundColor = bgColor;
		this.cornerRadius = cornerRadius;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		// This sets the color on the shared paint, so it is left white when draw returns.
		paint.setColor(backgroundColor);
		RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + cornerRadius, bottom);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		paint.setColor(Color.WHITE); // Styling for the text
		// cornerRadius / 2 is integer division, so a radius of 9 moves the text 4 pixels right,
		// centring it inside the extra width.
		canvas.drawText(text, start, end, x + cornerRadius / 2, y, paint);
	}

	@Override
	public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// fm is left untouched, so the line keeps the font's own height and the rectangle fills it
		// from top to bottom.
		return Math.round(paint.measureText(text, start, end) + cornerRadius);
	}
}
