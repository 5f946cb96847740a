/*
 * Builds a Gaussian distribution by validating the standard deviation and precomputing scaleFactor
 * from it.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public final class GaussianDistribution extends RealDistributionBase {
   private static final long serialVersionUID = 8589540077390120676L;
   public static final double SQRT2;
   public final double scaleFactor;

   static {
      double[][] coefficients = MathFunctions.coefficients;
      SQRT2 = 1.4142135623730951;
   }

   public GaussianDistribution(double mean, double standardDeviation) {
      this(mean, standardDeviation, 0);
      new DefaultGenerator();
   }

   public GaussianDistribution(double mean, double standardDeviation, int mode) {
      // Zero and negative deviations are rejected with ParameterOutOfRangeException carrying the
      // offending value.
      if (standardDeviation <= 0.0) {
         throw new ParameterOutOfRangeException(LocalizedFormats.STANDARD_DEVIATION, Double.valueOf(standardDeviation));
      }
      // log(sd) + 0.5 * log(2 * pi)
      double logDeviation = MathFunctions.log(standardDeviation, null);
      // Example: a deviation of 1 leaves only the 0.5 * log(2 * pi) term, since log 1 is 0.
      this.scaleFactor = MathFunctions.log(6.283185307179586, null) * 0.5 + logDeviation;
   }
}
