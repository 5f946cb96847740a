/*
 * Computes fitted sizes for two reference pages, the widest and the tallest, together with the
 * ratios that scale each from page units to view pixels. The constructor does all the work. The
 * policy picks which view dimension drives the first fit. The second page is then fitted at the
 * first page's ratio, so both pages share one scale as far as flooring allows. The static helpers
 * keep each page's aspect ratio and floor the side they compute.
 */
package unnamed;

import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

/** Works out the scale that fits the widest and the tallest page to the view under a FitPolicy. */
public final class PageSizeCalculator {
    public final FitPolicy fitPolicy;
    public final Size viewSize;
    public final boolean fitEachPage;
    public SizeF optimalMaxWidthPageSize;
    public SizeF optimalMaxHeightPageSize;
    public float widthRatio;
    public float heightRatio;

    public PageSizeCalculator(FitPolicy fitPolicy, Size maxWidthPageSize, Size maxHeightPageSize, Size viewSize,
                              boolean fitEachPage) {
        this.fitPolicy = fitPolicy;
        this.viewSize = viewSize;
        this.fitEachPage = fitEachPage;
        float viewWidth = viewSize.getWidth();
        float viewHeight = viewSize.getHeight();
        // If the widest page has no width or the tallest has no height, both sizes become 0x0 and
        // both ratios stay 0, so no division by zero occurs.
        if (maxWidthPageSize.getWidth() <= 0 || maxHeightPageSize.getHeight() <= 0) {
            optimalMaxWidthPageSize = new SizeF(0, 0);
            optimalMaxHeightPageSize = new SizeF(0, 0);
            return;
        }
        switch (fitPolicy) {
            case HEIGHT:
                // Example: view height 1000, tallest page 500x800 becomes 625x1000 at ratio 1.25;
                // widest page 900x600 becomes height 750 and width floor(750 * 1.5) = 1125.
                optimalMaxHeightPageSize = fitHeight(maxHeightPageSize, viewHeight);
                heightRatio = optimalMaxHeightPageSize.getHeight() / maxHeightPageSize.getHeight();
                optimalMaxWidthPageSize = fitHeight(maxWidthPageSize, maxWidthPageSize.getHeight() * heightRatio);
                widthRatio = optimalMaxWidthPageSize.getWidth() / maxWidthPageSize.getWidth();
                break;
            case BOTH: {
                // The widest page is fitted into the view first. Its ratio sets the tallest page's
                // width, and the tallest page is then fitted under the view height. Example: view
                // 1000x1000 with widest page 2000x1000 gives 1000x500 at ratio 0.5; tallest page
                // 500x1500 gives 250x750.
                SizeF localMaxWidth = fitBoth(maxWidthPageSize, viewWidth, viewHeight);
                float localWidthRatio = localMaxWidth.getWidth() / maxWidthPageSize.getWidth();
                optimalMaxHeightPageSize = fitBoth(maxHeightPageSize, maxHeightPageSize.getWidth() * localWidthRatio, viewHeight);
                heightRatio = optimalMaxHeightPageSize.getHeight() / maxHeightPageSize.getHeight();
                // The widest page is refitted at the tallest page's height ratio, so a tallest
                // page clamped by the view height shrinks both pages to one scale.
                optimalMaxWidthPageSize = fitBoth(maxWidthPageSize, viewWidth, maxWidthPageSize.getHeight() * heightRatio);
                widthRatio = optimalMaxWidthPageSize.getWidth() / maxWidthPageSize.getWidth();
                break;
            }
            default:
                // WIDTH and any other policy: view width 1080 with widest page 540x700 gives
                // 1080x1400 at ratio 2, and tallest page 400x900 gives 800x1800.
                optimalMaxWidthPageSize = fitWidth(maxWidthPageSize, viewWidth);
                widthRatio = optimalMaxWidthPageSize.getWidth() / maxWidthPageSize.getWidth();
                optimalMaxHeightPageSize = fitWidth(maxHeightPageSize, maxHeightPageSize.getWidth() * widthRatio);
                heightRatio = optimalMaxHeightPageSize.getHeight() / maxHeightPageSize.getHeight();
                break;
        }
    }

    public static SizeF fitWidth(Size pageSize, float maxWidth) {
        float ratio = pageSize.getHeight() / (float) pageSize.getWidth();
        // Floors the fractional pixel: a 600x800 page fitted to width 500 has height floor(666.67)
        // = 666.
        return new SizeF(maxWidth, (float) Math.floor(maxWidth * ratio));
    }

    public static SizeF fitHeight(Size pageSize, float maxHeight) {
        float ratio = pageSize.getWidth() / (float) pageSize.getHeight();
        return new SizeF((float) Math.floor(maxHeight * ratio), maxHeight);
    }

    public static SizeF fitBoth(Size pageSize, float maxWidth, float maxHeight) {
        float ratio = pageSize.getWidth() / (float) pageSize.getHeight();
        float width = maxWidth;
        // Fits the width first; if the height then overflows, the height is clamped and the width
        // recomputed. For example, 800x600 into 400x200 first gives height 300, then 266x200.
        float height = (float) Math.floor(maxWidth / ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = (float) Math.floor(maxHeight * ratio);
        }
        return new SizeF(width, height);
    }
}
