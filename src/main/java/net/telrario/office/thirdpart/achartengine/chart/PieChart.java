/*
 * Renders a category series as a flat pie, a 3D pie with a stacked shaded side, or a pie-of-pie
 * whose last two items are broken out into a smaller pie. draw lays out the title, legend and plot
 * area inside a saved, clipped canvas, then delegates either to drawPieOfPie or to its own slice,
 * side and label passes. Each pass walks the dataset in order and asks one shared SliceWeights for
 * the start and sweep of each slice, so that object's angles must be reset before every pass. A
 * flag set by useMagnitudeSlices switches every pass to sizing slices by the absolute value of
 * finite values.
 */
package net.telrario.office.thirdpart.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import net.telrario.office.java.awt.Rectangle;
import net.telrario.office.system.Controllable;
import net.telrario.office.thirdpart.achartengine.model.CategorySeries;
import net.telrario.office.thirdpart.achartengine.renderers.ChartPatternFill;
import net.telrario.office.thirdpart.achartengine.renderers.DefaultRenderer;

import unnamed.ExceptionFactory;

/**
 * The pie chart rendering class.
 */
public class PieChart extends RoundChart {
  /**
   * Whether slices are sized by the absolute value of finite data values.
   */
  private boolean magnitudeSlices;

  /**
   * The constructor.
   * 
   * @param dataset the category series dataset
   * @param renderer the category series renderer
   */
  public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
    super(dataset, renderer);
  }

  /**
   * Draws the pie chart legend.
   * 
   * @param canvas the canvas
   * @param x the left x for the drawing area
   * @param y the top y for the drawing area
   * @param width the width for the drawing area
   * @param height the height for the drawing area
   * @param paint the paint
   * @param titles the titles array
   * @param titleHeight the chart title area size
   * @param legendSize the legend area size
   */
  private void drawPieLegend(Canvas canvas, int x, int y, int width, int height, Paint paint,
      String[] titles, Rectangle titleHeight, Rectangle legendSize) {
    // With legend positions 0 and 2 the legend sits at the right edge, pulled inward by the zoomed
    // legend text size; with 1 and 3 it sits at the bottom. Its height is capped at the drawing
    // height.
    if (mRenderer.isShowLegend() && legendSize != null) {
      int legendWidth = legendSize.width;
      int legendHeight = Math.min(height, legendSize.height);
      switch (getLegendPosition()) {
        case 0:
        case 2:
          x += width - legendWidth;
          float legendTextSize = mRenderer.getLegendTextSize();
          x -= (int) (mRenderer.getZoomRate() * legendTextSize);
          if (titleHeight != null) {
            // Adding the title height before halving moves the legend down by half the title
            // height, which centres it in the area below the title.
            y += (height + titleHeight.height - legendHeight) / 2;
          } else {
            y = ExceptionFactory.centerOffset(height, legendHeight, 2, y);
          }
          break;
        case 1:
        case 3:
          x = ExceptionFactory.centerOffset(width, legendWidth, 2, x);
          y += height - legendHeight;
          break;
      }
      drawLegend(canvas, mRenderer, titles, x, y, legendWidth, legendHeight, paint, false);
    }
  }

  /**
   * Draws the pie of pie projection using the same slice semantics as the main chart.
   */
  private void drawPieOfPie(Canvas canvas, Paint paint, int plotLeft, int plotTop,
      int plotRight, int plotBottom, int radius, int baseCenterY, SliceWeights weights) {
    int count = mDataset.getItemCount();
    // draw calls this only with more than two items, so this is always count - 2 and the last two
    // items form the secondary pie; min(2, count - 1) keeps at least one item in the main pie.
    int secondaryStart = count - Math.min(2, count - 1);
    SliceWeights secondaryWeights =
        new SliceWeights(mDataset, secondaryStart, count, magnitudeSlices);

    // Layout example: with mainRadius 100 the secondary radius is 48, the spacing 28 and the
    // content 324 wide, and mainCenterX places that width centred between plotLeft and plotRight.
    float mainRadius = Math.min(radius * 0.82f, (plotRight - plotLeft) * 0.25f);
    float secondaryRadius = mainRadius * 0.48f;
    float spacing = mainRadius * 0.28f;
    float contentWidth = mainRadius * 2 + spacing + secondaryRadius * 2;
    float mainCenterX = (plotLeft + plotRight - contentWidth) / 2 + mainRadius;
    float mainRight = mainCenterX + mainRadius;
    float secondaryCenterX = mainRight + spacing + secondaryRadius;

    RectF mainBounds = new RectF(mainCenterX - mainRadius, baseCenterY - mainRadius,
        mainRight, baseCenterY + mainRadius);
    RectF secondaryBounds = new RectF(secondaryCenterX - secondaryRadius,
        baseCenterY - secondaryRadius, secondaryCenterX + secondaryRadius,
        baseCenterY + secondaryRadius);

    // The projected wedge gets the secondary group's share of the whole chart, converted across
    // scales when either group was rescaled.
    double sourceFraction = weights.fractionOfGroup(secondaryWeights);
    float sourceSweep = (float) (360 * sourceFraction);
    // Both branches give the share of the main items; the start angle then puts the main items
    // before the projected wedge so that the wedge is centred on angle 0, the side facing the
    // secondary pie. Example: a share of 0.75 and a 90 degree wedge start at -315, so the wedge
    // runs from -45 to 45.
    double secondaryStartFraction = magnitudeSlices
        ? 1 - sourceFraction
        : (weights.total - secondaryWeights.total) / weights.total;
    weights.resetAngles((float) (-(secondaryStartFraction * 360) - sourceSweep / 2), 0);

    for (int i = 0; i < secondaryStart; i++) {
      double value = mDataset.getValue(i);
      float sweep = weights.sweep(value);
      // In magnitude mode a slice whose weight is zero is skipped entirely, including its divider
      // and label.
      if (!magnitudeSlices || sweep != 0) {
        paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
        Paint pattern = ChartPatternFill.forSeries(paint, mRenderer.getSeriesRendererAt(i),
            mRenderer.getZoomRate(), mainBounds.left, mainBounds.top);
        if (pattern != null) {
          canvas.drawArc(mainBounds, weights.start, sweep, true, pattern);
        }
        drawSliceDivider(canvas, mainBounds, weights.start, sweep, paint);
        drawPieValueLabel(canvas, paint, mainCenterX, baseCenterY, mainRadius * 0.68f,
            weights.start, sweep, value, weights);
      }
    }

    // The projected wedge, the secondary pie and the connector lines are drawn only when the
    // secondary group has weight in magnitude mode.
    if (!magnitudeSlices || secondaryWeights.total != 0) {
      float projectedSweep = weights.nextFraction(sourceFraction);
      float projectedStart = weights.start;
      paint.setColor(mRenderer.getSeriesRendererAt(secondaryStart).getColor());
      Paint projectedPattern = ChartPatternFill.forSeries(paint,
          mRenderer.getSeriesRendererAt(secondaryStart), mRenderer.getZoomRate(),
          mainBounds.left, mainBounds.top);
      if (projectedPattern != null) {
        canvas.drawArc(mainBounds, projectedStart, projectedSweep, true, projectedPattern);
      }
      drawSliceDivider(canvas, mainBounds, projectedStart, projectedSweep, paint);

      // The secondary pie has its own weights, so its slices fill a full circle starting at the
      // top.
      secondaryWeights.resetAngles(-90, 0);
      for (int i = secondaryStart; i < count; i++) {
        double value = mDataset.getValue(i);
        float sweep = secondaryWeights.sweep(value);
        if (!magnitudeSlices || sweep != 0) {
          paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
          Paint pattern = ChartPatternFill.forSeries(paint, mRenderer.getSeriesRendererAt(i),
              mRenderer.getZoomRate(), secondaryBounds.left, secondaryBounds.top);
          if (pattern != null) {
            canvas.drawArc(secondaryBounds, secondaryWeights.start, sweep, true, pattern);
          }
          drawSliceDivider(canvas, secondaryBounds, secondaryWeights.start, sweep, paint);
          drawPieValueLabel(canvas, paint, secondaryCenterX, baseCenterY,
              secondaryRadius * 0.62f, secondaryWeights.start, sweep, value, secondaryWeights);
        }
      }

      paint.setStyle(Style.STROKE);
      paint.setStrokeWidth(Math.max(1f, mRenderer.getZoomRate()));
      paint.setColor(mRenderer.getLabelsColor());
      // The connectors run from the two ends of the projected wedge on the main circle to points
      // on the secondary pie's left edge, 0.55 of its radius above and below its centre.
      float projectedEndAngle = (float) Math.toRadians(projectedStart + projectedSweep);
      float projectedStartAngle = (float) Math.toRadians(projectedStart);
      float startX = mainCenterX + (float) Math.cos(projectedStartAngle) * mainRadius;
      float startY = baseCenterY + (float) Math.sin(projectedStartAngle) * mainRadius;
      float endX = mainCenterX + (float) Math.cos(projectedEndAngle) * mainRadius;
      float endY = baseCenterY + (float) Math.sin(projectedEndAngle) * mainRadius;
      float linkY = secondaryRadius * 0.55f;
      float linkX = secondaryCenterX - secondaryRadius;
      canvas.drawLine(startX, startY, linkX, baseCenterY - linkY, paint);
      canvas.drawLine(endX, endY, linkX, baseCenterY + linkY, paint);
      // Restores fill style, because later slice drawing reuses this paint.
      paint.setStyle(Style.FILL);
    }
  }

  private void drawPieValueLabel(Canvas canvas, Paint paint, float centerX, float centerY,
      float radius, float start, float sweep, double value, SliceWeights weights) {
    // Labels need a positive total, since the percentage in each label is a fraction of it.
    if (!hasPieDataLabels() || weights.total <= 0) {
      return;
    }
    double angle = Math.toRadians(start + sweep / 2);
    paint.setColor(mRenderer.getPieLabelColor());
    paint.setTextSize(mRenderer.getPieLabelTextSize() * mRenderer.getZoomRate());
    paint.setTextAlign(Align.CENTER);
    paint.setFakeBoldText(mRenderer.isPieLabelBold());
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    // Ascent is negative, so this offset moves the baseline down until the text is vertically
    // centred on the point at the slice's mid-angle.
    float vertical = -(fontMetrics.ascent + fontMetrics.descent) / 2;
    canvas.drawText(sliceLabel(value, weights),
        centerX + (float) Math.cos(angle) * radius,
        centerY + (float) Math.sin(angle) * radius + vertical, paint);
    // The bold flag is cleared because the paint is shared with later text drawing.
    paint.setFakeBoldText(false);
  }

  /**
   * Draws a thin separation stroke around a sector.
   */
  private void drawSliceDivider(Canvas canvas, RectF bounds, float start, float sweep, Paint paint) {
    paint.setStyle(Style.STROKE);
    // The outline uses the centre, so both radial edges are stroked as well as the arc; the width
    // never drops below 0.75 at low zoom. The paint keeps the divider color afterwards, so callers
    // set the color again before each slice.
    paint.setStrokeWidth(Math.max(0.75f, 0.75f * mRenderer.getZoomRate()));
    paint.setColor(0x91FFFFFF);
    canvas.drawArc(bounds, start, sweep, true, paint);
    paint.setStyle(Style.FILL);
  }

  /**
   * Darkens a color for the side of a 3D pie slice.
   */
  private int shadeColor(int color, float multiplier) {
    // Alpha is kept and each color channel is scaled; with multiplier 0.58 a channel of 200
    // becomes 116.
    return android.graphics.Color.argb(
        android.graphics.Color.alpha(color),
        Math.round(android.graphics.Color.red(color) * multiplier),
        Math.round(android.graphics.Color.green(color) * multiplier),
        Math.round(android.graphics.Color.blue(color) * multiplier));
  }

  /**
   * In magnitude mode the label shows the signed value with a percentage taken from its magnitude.
   */
  private String sliceLabel(double value, SliceWeights weights) {
    if (!magnitudeSlices) {
      return getPieDataLabel(value, weights.total);
    }
    // Whole values that fit in a long print without a decimal point, so 3.0 gives "3" and 2.5
    // gives "2.5". The strict upper bound is needed because Long.MAX_VALUE as a double rounds up
    // to a value a long cannot hold, and NaN or infinities fall through to Double.toString.
    String raw = value == Math.rint(value) && value >= Long.MIN_VALUE && value < Long.MAX_VALUE
        ? Long.toString((long) value)
        : Double.toString(value);
    return formatPieDataLabel(raw, weights.fraction(value));
  }

  /**
   * The graphical representation of the pie chart.
   * 
   * @param canvas the canvas to paint to
   * @param x the top left x value of the view to draw to
   * @param y the top left y value of the view to draw to
   * @param width the width of the view to draw to
   * @param height the height of the view to draw to
   * @param paint the paint to draw with
   */
  @Override
  public void draw(Canvas canvas, Controllable controllable, int x, int y, int width, int height, Paint paint) {
    // Every return path below calls canvas.restore, balancing this save and dropping the clip.
    canvas.save();
    int mRight = x+width;
    int mBottom = y+height;
    canvas.clipRect(x, y, mRight, mBottom);
      
    paint.setAntiAlias(mRenderer.isAntialiasing());
    paint.setStyle(Style.FILL);
    paint.setTextSize(mRenderer.getLabelsTextSize());
    drawBackgroundAndFrame(mRenderer, canvas, controllable, new Rect(x,y,mRight,mBottom), paint);
    
    int legendSize = mRenderer.getLegendHeight();
    // A shown legend with no configured height takes a fifth of the view height.
    if (mRenderer.isShowLegend() && legendSize == 0) {
      legendSize = height / 5;
    }
    int sLength = mDataset.getItemCount();
    SliceWeights weights = new SliceWeights(mDataset, 0, sLength, magnitudeSlices);
    String[] titles = new String[sLength];
    for (int i = 0; i < sLength; i++) {
      titles[i] = mDataset.getCategory(i);
    }
    Rectangle titleBounds = getTitleTextAreaSize(mRenderer, width, height, paint);
    // The legend's auto size is computed against the height left below the title.
    int availableHeight = height;
    if (titleBounds != null) {
        availableHeight -= titleBounds.height;
    }
    Rectangle legendBounds = getLegendAutoSize(mRenderer, titles, width, availableHeight, paint);
    double[] margins = mRenderer.getMargins();
    // Margins are fractions of the view size, read as top, left, bottom and right for indices 0 to
    // 3.
    int left = x + (int) (width * margins[1]);
    int top = y + (int) (height * margins[0]);
    if (titleBounds != null) {
      top += titleBounds.height;
    }
      
    int right = mRight - (int) (width * margins[3]);
    // A legend at position 0 or 2 takes its width off the right of the plot area.
    if(legendBounds != null) {
      switch (legendPos) {
        case 0:
        case 2:
          right -= legendBounds.width;
          break;
      }
    }
    int bottom = mBottom;
    
    paint.setTextSize(mRenderer.getLegendTextSize() * mRenderer.getZoomRate());
    paint.setTextAlign(Align.CENTER);
      
      
    if (mRenderer.isShowChartTitle()) {
      configureChartTitlePaint(mRenderer, paint);
      paint.setColor(mRenderer.getChartTitleColor());
      paint.setTextSize(mRenderer.getChartTitleTextSize() * mRenderer.getZoomRate());
      Rectangle box = getMaxTitleAreaSize(width, height);
      drawTitle(canvas, mRenderer.getChartTitle(), 1,
          x + width / 2f,
          y + mRenderer.getChartTitleTextSize() * mRenderer.getZoomRate() * 2, 
          box.width, 
          box.height,
          paint, 0);
      configureTextPaint(mRenderer, paint);
    }
    
    // The legend height is reserved at the bottom whatever the legend position.
    bottom -= legendSize;
    weights.resetAngles(mRenderer.getPieFirstSliceAngle(), -90);
    // The radius uses the smaller plot dimension: 0.48 of it for 3D and 0.35 otherwise, times the
    // renderer scale.
    int radius = (int) (Math.min(Math.abs(right - left), Math.abs(bottom - top)) * (mRenderer.isPie3D() ? 0.48d : 0.35d)
        * mRenderer.getScale());
    // Example: x 0, width 400, all margins 0.1 and no legend give left 40 and right 360, so
    // centerX is (40 + 40 + 360 - 40) / 2 = 200.
    int centerX = (int) (margins[1] * width + left + right - margins[3] * width) / 2;
    int baseCenterY = (int) (margins[0] * height + (bottom - margins[2] * height + top)) / 2;
    float verticalScale = mRenderer.isPie3D() ? mRenderer.getPieVerticalScale() : 1;
    // A 3D pie has a side at least 2 pixels thick, proportional to the radius.
    int depth = mRenderer.isPie3D()
        ? Math.max(2, Math.round(radius * mRenderer.getPieDepthRatio()))
        : 0;
    // The top face is lifted by half the depth so that the face and the side together stay
    // centred.
    int centerY = baseCenterY - depth / 2;
    RectF pieBounds = new RectF(centerX - radius, centerY - radius * verticalScale,
        centerX + radius, centerY + radius * verticalScale);
      
    if (magnitudeSlices && weights.total == 0) {
      // All values are zero or non-finite. Keep the frame and legend, but do not draw a pie.
      drawPieLegend(canvas, x, y, width, height, paint, titles, titleBounds, legendBounds);
      canvas.restore();
      return;
    }

    // The pie-of-pie layout is not used for 3D pies, so depth is 0 and centerY equals the base
    // centre there.
    if (mRenderer.isPieOfPie() && !mRenderer.isPie3D() && sLength > 2) {
      // Render the pie-of-pie projection.
      drawPieOfPie(canvas, paint, left, top, right, bottom, radius, centerY, weights);
      drawPieLegend(canvas, x, y, width, height, paint, titles, titleBounds, legendBounds);
      canvas.restore();
      return;
    }

    ChartPatternFill[] patterns = null;
    Paint[] slicePaints = null;
    ColorFilter[] previousColorFilters = null;
    // For 3D pies the pattern fill paints are built once, and their original color filters are
    // recorded, so every side layer and the top face can share them.
    if (mRenderer.isPie3D() && (slicePaints = new Paint[sLength]) != null) {
      patterns = new ChartPatternFill[sLength];
      previousColorFilters = new ColorFilter[sLength];
      for (int i = 0; i < sLength; i++) {
        ChartPatternFill pattern = mRenderer.getSeriesRendererAt(i).getPatternFill();
        patterns[i] = pattern;
        if (pattern != null) {
          slicePaints[i] = pattern.createFillPaint(paint, mRenderer.getZoomRate(), pieBounds.left,
              pieBounds.top);
          if (slicePaints[i] != null) {
            previousColorFilters[i] = slicePaints[i].getColorFilter();
          }
        }
      }
    }

    if (mRenderer.isPie3D()) {
      // Side layers are stacked from the deepest offset up to 1 pixel below the face, so nearer
      // layers paint over deeper ones. Shade runs from 0.58 at the deepest layer toward 0.8; with
      // depth 10, offset 1 gets 0.778.
      for (int depthOffset = depth; depthOffset >= 1; depthOffset--) {
        float offset = depthOffset;
        RectF sideBounds = new RectF(pieBounds.left, pieBounds.top + offset,
            pieBounds.right, pieBounds.bottom + offset);
        // Each layer walks all slices again, so the angles restart from the first slice angle.
        weights.resetAngles(mRenderer.getPieFirstSliceAngle(), -90);
        float sideShade = (depth - depthOffset) * 0.22f / Math.max(1f, depth) + 0.58f;
        ColorMatrixColorFilter sideShadeFilter = ChartPatternFill.brightnessFilter(sideShade);
        for (int i = 0; i < sLength; i++) {
          paint.setColor(shadeColor(mRenderer.getSeriesRendererAt(i).getColor(), sideShade));
          double value = mDataset.getValue(i);
          float angle = weights.sweep(value);
          if (!magnitudeSlices || angle != 0) {
            ChartPatternFill pattern = patterns[i];
            Paint fill = pattern == null ? paint : slicePaints[i];
            if (fill != null && pattern != null) {
              // A pattern paint without its own filter is darkened with a brightness filter in
              // place; one that already has a filter gets a new paint from a darkened copy of the
              // pattern.
              if (previousColorFilters[i] == null) {
                fill.setColorFilter(sideShadeFilter);
              } else {
                fill = pattern.withBrightness(sideShade)
                    .createFillPaint(paint, mRenderer.getZoomRate(), pieBounds.left, pieBounds.top);
              }
            }
            if (fill != null) {
              canvas.drawArc(sideBounds, weights.start, angle, true, fill);
            }
          }
        }
      }
    }
    // The recorded filters are put back so that the top face is drawn at full brightness.
    if (slicePaints != null) {
      for (int i = 0; i < sLength; i++) {
        if (slicePaints[i] != null) {
          slicePaints[i].setColorFilter(previousColorFilters[i]);
        }
      }
    }

    // In magnitude mode the progress from the previous pass is clamped at a full turn, so without
    // a reset every later sweep would be zero.
    if (magnitudeSlices) {
      weights.resetAngles(mRenderer.getPieFirstSliceAngle(), -90);
    }
    for (int i = 0; i < sLength; i++) {
      paint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
      double value = mDataset.getValue(i);
      if (!magnitudeSlices) {
        // The default mode sizes slices from the value rounded to float precision.
        value = (float) value;
      }
      float angle = weights.sweep(value);
      if (!magnitudeSlices || angle != 0) {
        // Flat pies fetch the series fill per slice; 3D pies reuse the prebuilt pattern paint, or
        // the solid-color paint when the series has no pattern. A null fill leaves only the
        // divider.
        Paint fill = slicePaints == null
            ? ChartPatternFill.forSeries(paint, mRenderer.getSeriesRendererAt(i),
                mRenderer.getZoomRate(), pieBounds.left, pieBounds.top)
            : (patterns[i] == null ? paint : slicePaints[i]);
        if (fill != null) {
          canvas.drawArc(pieBounds, weights.start, angle, true, fill);
        }
        drawSliceDivider(canvas, pieBounds, weights.start, angle, paint);
      }
    }
    
    if (hasPieDataLabels() && weights.total > 0) {
      weights.resetAngles(mRenderer.getPieFirstSliceAngle(), -90);
      paint.setColor(mRenderer.getPieLabelColor());
      paint.setTextSize(mRenderer.getPieLabelTextSize() * mRenderer.getZoomRate());
      paint.setTextAlign(Align.CENTER);
      paint.setFakeBoldText(mRenderer.isPieLabelBold());
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      float vertical = -(fontMetrics.ascent + fontMetrics.descent) / 2;
      for (int i = 0; i < sLength; i++) {
        double value = mDataset.getValue(i);
        float angle = weights.sweep(value);
        if (!magnitudeSlices || angle != 0) {
          double labelAngle = Math.toRadians(weights.start + angle / 2);
          // Labels sit at 0.70 of the radius, squashed by the same vertical scale as the face; in
          // 3D, labels on the lower half are pushed down by 0.18 of the depth.
          float labelRadius = radius * 0.70f;
          float labelX = centerX + (float) Math.cos(labelAngle) * labelRadius;
          float labelY = centerY + (float) Math.sin(labelAngle) * labelRadius * verticalScale;
          if (mRenderer.isPie3D() && Math.sin(labelAngle) > 0) {
            labelY += depth * 0.18f;
          }
          canvas.drawText(sliceLabel(value, weights), labelX, labelY + vertical, paint);
        }
      }
      paint.setFakeBoldText(false);
    }
    
    drawPieLegend(canvas, x, y, width, height, paint, titles, titleBounds, legendBounds);
    
   canvas.restore();
  }

  /**
   * Switches slice sizing, labels and angle stepping to magnitude mode for every later draw.
   */
  public void useMagnitudeSlices() {
    magnitudeSlices = true;
  }

  /** Accumulates slice weights and the angles at which the slices are drawn. */
  private static final class SliceWeights {
    /**
     * magnitudes picks the sizing mode; total is the group's weight sum and scale is the divisor
     * applied to magnitudes when their raw sum overflows.
     */
    final boolean magnitudes;
    final double total;
    final double scale;
    /**
     * offset and origin are the two angles passed to resetAngles, start is the start angle of the
     * slice last returned, position is the running end angle and progress is the clamped share of
     * a full turn used in magnitude mode.
     */
    private float offset;
    private float origin;
    float start;
    private float position;
    private double progress;

    public SliceWeights(CategorySeries data, int start, int end, boolean magnitudes) {
      this.magnitudes = magnitudes;
      double sum = 0;
      double max = 0;
      // In magnitude mode NaN and infinities count as zero and negative values count by their
      // absolute value.
      for (int i = start; i < end; i++) {
        double value = data.getValue(i);
        if (magnitudes) {
          value = finiteMagnitude(value);
          max = Math.max(max, value);
        }
        sum += value;
      }
      // When the sum overflows, weights are rescaled by the largest magnitude.
      scale = !magnitudes || Double.isFinite(sum) ? 1 : max;
      if (scale != 1) {
        sum = 0;
        for (int i = start; i < end; i++) {
          sum += weight(data.getValue(i));
        }
      }
      total = sum;
    }

    private static double finiteMagnitude(double value) {
      return Double.isFinite(value) ? Math.abs(value) : 0;
    }

    private double weight(double value) {
      return magnitudes ? finiteMagnitude(value) / scale : value;
    }

    public double fraction(double value) {
      // In the default mode a zero total gives a non-finite or NaN fraction; in magnitude mode it
      // gives 0.
      return magnitudes && total == 0 ? 0 : weight(value) / total;
    }

    public double fractionOfGroup(SliceWeights child) {
      if (!magnitudes) {
        return child.total / total;
      }
      if (child.total == 0 || total == 0) {
        return 0;
      }
      // Multiplying by the scale ratio puts both totals in the same units; the result is capped at
      // 1.
      return Math.min(1, child.total / total * (child.scale / scale));
    }

    public float nextFraction(double fraction) {
      if (!magnitudes) {
        // The default mode adds each sweep to the running position and shifts the start by offset.
        start = offset + position;
        float sweep = (float) (360 * fraction);
        position += sweep;
        return sweep;
      }
      // Magnitude mode derives each end angle from the accumulated double progress, capped at one
      // turn, so float rounding does not build up and the sweeps never exceed 360 degrees in
      // total. Example with values 1 and -3 after resetAngles(0, -90): the first slice spans -90
      // to 0 and the second 0 to 270.
      start = position;
      progress = Math.min(1, progress + fraction);
      position = (float) (progress * 360 + (origin + offset));
      return position - start;
    }

    public void resetAngles(float first, float next) {
      origin = first;
      offset = next;
      // The default mode adds offset when each start is computed, while magnitude mode adds it
      // here and uses position as the start directly.
      position = magnitudes ? first + next : first;
      progress = 0;
    }

    public float sweep(double value) {
      // Returns the sweep for the next slice in order and updates start to that slice's start
      // angle.
      return nextFraction(fraction(value));
    }
  }

}
