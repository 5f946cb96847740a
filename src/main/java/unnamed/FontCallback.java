package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;

public abstract class FontCallback {

  /** Called with the loaded typeface. */
  public abstract void onFontApplied(Typeface typeface);

  /** Called when the typeface could not be loaded. */
  public void onFailure(int reason) {}

  /**
   * Posts the failure to {@link #onFailure(int)} on the main thread.
   *
   * @param reason the failure reason passed on to the callback
   */
  public final void notifyFailure(int reason) {
    // Posts to the main looper so onFailure always runs on the main thread, even when the failure
    // is reported from a worker thread.
    new Handler(Looper.getMainLooper()).post(() -> onFailure(reason));
  }

  public static final int[] THRESHOLDS = new int[] {13, 41, 121, 337, 897, 2305};

  /** Picks a WNAF window width from the curve size and precomputes points for it. */
  public static void applyWnafWindow(PointPair pointPair) {
    CurveFactory curveFactory = pointPair.curve;
    if (curveFactory == null) return;

    BigInteger n = curveFactory.order;
    // Without a group order, the field size plus one stands in as the bit length.
    int constant = (n == null) ? (curveFactory.getFieldSize() + 1) : n.bitLength();

    int i = 0;
    // Counts the thresholds at or below the bit length. For 256 bits, i = 3, then 5, 5 and a
    // window of 8.
    while (i < 6 && constant >= THRESHOLDS[i]) {
      i++;
    }

    int adjustment = Math.min(16, i + 2);
    int widthSum = Math.max(2, adjustment);
    int windowSize = Math.min(16, widthSum + 3);

    curveFactory.precompute(pointPair, "bc_wnaf", new ViewThemeHelper(windowSize, (byte) 9));
  }
}
