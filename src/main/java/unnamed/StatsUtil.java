/*
 * Holds a line logger and a covariance of two equal-length samples. Each mean is the sum over n
 * plus the mean of the residuals, and the deviation products are folded into a running mean.
 * Unless the flag asks for the bias-corrected form, that mean is the result as is.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public abstract  class StatsUtil {

    public static void logLine(int i, String str) {
        dramerex.j21.b(i + ": " + str, null);
    }

    public static double covariance(double[] dArr, double[] dArr2, boolean z) {
        double d;
        double d2;
        int length = dArr.length;
        // Length rules come first: unequal arrays throw a dimension mismatch, and fewer than two
        // points throw in the final else.
        if (length != dArr2.length) {
            throw new MathArgumentException(LocalizedFormats.DIMENSIONS_MISMATCH_SIMPLE, new Object[]{length, Integer.valueOf(dArr2.length)});
        } else if (length >= 2) {
            int length2 = dArr.length;
            double d3 = Double.NaN;
            if (SampleValidator.test(dArr, length2, false)) {
                double d4 = (double) length2;
                // When either SampleValidator test rejects an array, that array's mean becomes
                // NaN, and the NaN then carries through to the covariance.
                if (SampleValidator.test(dArr, length2, true)) {
                    d2 = 0.0d;
                    for (int i = 0; i < length2; i++) {
                        d2 += dArr[i];
                    }
                } else {
                    d2 = Double.NaN;
                }
                double d5 = d2 / d4;
                double d6 = 0.0d;
                for (int i2 = 0; i2 < length2; i2++) {
                    d6 += dArr[i2] - d5;
                }
                // The second pass adds the mean residual to correct rounding in the first mean;
                // for [1, 2, 3] the sum is 6, the mean is 2, and the residuals add to 0.
                d = (d6 / d4) + d5;
            } else {
                d = Double.NaN;
            }
            int length3 = dArr2.length;
            if (SampleValidator.test(dArr2, length3, false)) {
                double d7 = (double) length3;
                if (SampleValidator.test(dArr2, length3, true)) {
                    d3 = 0.0d;
                    for (int i3 = 0; i3 < length3; i3++) {
                        d3 += dArr2[i3];
                    }
                }
                double d8 = d3 / d7;
                double d9 = 0.0d;
                for (int i4 = 0; i4 < length3; i4++) {
                    d9 += dArr2[i4] - d8;
                }
                d3 = d8 + (d9 / d7);
            }
            double d10 = 0.0d;
            for (int i5 = 0; i5 < length; i5++) {
                // Running mean of the products, c += (p - c) / k; for x = [1, 2, 3] and y = [2, 4,
                // 6] the products are 2, 0 and 2, giving c = 4/3.
                d10 += (((dArr[i5] - d) * (dArr2[i5] - d3)) - d10) / ((double) (i5 + 1));
            }
            // With z true the mean is scaled by n/(n-1); in the example above 4/3 times 3/2 gives
            // 2.
            return z ? (((double) length) / ((double) (length - 1))) * d10 : d10;
        } else {
            throw new MathArgumentException(LocalizedFormats.INSUFFICIENT_OBSERVED_POINTS_IN_SAMPLE, Integer.valueOf(length), 2);
        }
    }
}
