/*
 * Converts a pixel value into another dimension unit using display metrics, and pads an
 * AnimatorSet so that it lasts as long as its longest animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public abstract class UnitConverter {
   public static float convertUnit(int unit, float value, DisplayMetrics metrics) {
      // API 34 and later use the platform's deriveDimension; older versions compute the conversion
      // by hand below.
      if (Build.VERSION.SDK_INT >= 34) {
         return Api34Impl.deriveDimension(unit, value, metrics);
      } else {
         float factor;
         // Unit 0 returns the value unchanged, 1 divides by density, 2 by scaledDensity and 4 by
         // xdpi, while 3 and 5 divide by xdpi and then by a fixed factor. Breaking dip or
         // simpleFactor lands on the first value / factor return and breaking pointOrMillimeter on
         // the second; both divide by the factor left in place.
         pointOrMillimeter: {
            simpleFactor: {
               dip: {
                  if (unit != 0) {
                     if (unit != 1) {
                        if (unit != 2) {
                           if (unit != 3) {
                              if (unit != 4) {
                                 if (unit != 5) {
                                    // An unknown unit is reported through ErrorReporter2.fail and
                                    // yields 0 if that call returns.
                                    ErrorReporter2.fail(TextUtil.concat(unit, "Invalid unitToConvertTo "));
                                    return 0.0F;
                                 }

                                 factor = metrics.xdpi;
                                 // A zero metric returns 0 instead of dividing by zero, which for
                                 // floats would give infinity or NaN.
                                 if (factor == 0.0F) {
                                    return 0.0F;
                                 }

                                 value /= factor;
                                 factor = 0.03937008F;
                                 break pointOrMillimeter;
                              }

                              factor = metrics.xdpi;
                              if (factor == 0.0F) {
                                 return 0.0F;
                              }
                              break simpleFactor;
                           }

                           factor = metrics.xdpi;
                           if (factor == 0.0F) {
                              return 0.0F;
                           }

                           // Example: 144 px with xdpi 288 and unit 3 gives 144 / 288 = 0.5, then
                           // 0.5 / 0.013888889 ≈ 36.
                           value /= factor;
                           factor = 0.013888889F;
                           break pointOrMillimeter;
                        }

                        factor = metrics.scaledDensity;
                        if (factor == 0.0F) {
                           return 0.0F;
                        }
                        break simpleFactor;
                     }

                     factor = metrics.density;
                     if (factor == 0.0F) {
                        return 0.0F;
                     }
                     break dip;
                  }

                  return value;
               }

            }

            return value / factor;
         }

         return value / factor;
      }
   }

   /**
    * Adds a 0-to-0 ValueAnimator whose duration is the latest end time, start delay plus duration,
    * among the animators, then plays the whole list together. Example: (delay 100, duration 300)
    * and (delay 200, duration 50) give a 400 ms spacer. The caller's list is changed by the
    * insertion at index 0, and an empty list gets a 0 ms spacer.
    */
   public static void playTogetherAfterDelay(AnimatorSet set, ArrayList animators) {
      int count = animators.size();
      long longest = 0L;

      for(int i = 0; i < count; ++i) {
         Animator animator = (Animator)animators.get(i);
         long startDelay = animator.getStartDelay();
         longest = Math.max(longest, animator.getDuration() + startDelay);
      }

      Animator spacer = ValueAnimator.ofInt(new int[]{0, 0});
      spacer.setDuration(longest);
      animators.add(0, spacer);
      set.playTogether(animators);
   }
}
