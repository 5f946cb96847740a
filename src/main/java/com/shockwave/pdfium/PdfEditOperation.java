/*
 * Validates and stores one annotation edit of type text, highlight, ink or signature for a page.
 * Bad input is rejected in the constructor, which reports through ErrorReporter2.fail and then
 * throws. Every stored coordinate lies within 0 to 1, and the point array is copied on the way in
 * and on the way out, so its points cannot be changed from outside.
 */
package com.shockwave.pdfium;

import android.graphics.Bitmap;

import unnamed.ErrorReporter2;

/** Immutable annotation operation for PDF editing. */
public final class PdfEditOperation {
  public static final int TEXT = 0;
  public static final int HIGHLIGHT = 1;
  public static final int INK = 2;
  public static final int SIGNATURE = 3;

  private final int type;
  private final int pageIndex;
  private final float[] points;
  private final int color;
  private final float strokeWidth;
  private final String text;
  private final Bitmap bitmap;

  public PdfEditOperation(int type, int pageIndex, float[] points, int color,
                          float strokeWidth, String text,
                          Bitmap bitmap) {
    if (type < TEXT || type > SIGNATURE || pageIndex < 0 || points == null ||
        !Float.isFinite(strokeWidth) || strokeWidth <= 0) {
      ErrorReporter2.fail("Invalid PDF annotation");
      throw null;
    }
    // Text and highlight annotations are given as a rectangle (left, top, right, bottom).
    boolean rectangle = type == TEXT || type == HIGHLIGHT;
    if ((rectangle && points.length != 4) ||
        (!rectangle && (points.length < 4 || (points.length & 1) != 0))) {
      ErrorReporter2.fail("Invalid PDF annotation coordinates");
      throw null;
    }
    for (float point : points) {
      if (!Float.isFinite(point) || point < 0 || point > 1) {
        ErrorReporter2.fail("Invalid PDF annotation coordinates");
        throw null;
      }
    }
    // Rectangles must have positive width and height, so {0.2, 0.1, 0.2, 0.5} fails because left
    // equals right.
    if (rectangle && (points[0] >= points[2] || points[1] >= points[3])) {
      ErrorReporter2.fail("Empty PDF annotation rectangle");
      throw null;
    }
    if (type == TEXT && (text == null || text.isEmpty() || bitmap == null ||
        bitmap.isRecycled() || bitmap.getConfig() != Bitmap.Config.ARGB_8888)) {
      ErrorReporter2.fail("Missing PDF text appearance");
      throw null;
    }
    if (text != null && text.indexOf('\0') >= 0) {
      ErrorReporter2.fail("Invalid PDF annotation text");
      throw null;
    }
    this.type = type;
    this.pageIndex = pageIndex;
    this.points = points.clone();
    this.color = color;
    this.strokeWidth = strokeWidth;
    // A null text is stored as an empty string, so getText never returns null.
    this.text = text != null ? text : "";
    this.bitmap = bitmap;
  }

  public int getType() { return type; }
  public int getPageIndex() { return pageIndex; }
  /**
   * Returns a copy so callers cannot alter the stored points.
   */
  public float[] getPoints() { return points.clone(); }
  public int getColor() { return color; }
  public float getStrokeWidth() { return strokeWidth; }
  public String getText() { return text; }
  public Bitmap getBitmap() { return bitmap; }
}
