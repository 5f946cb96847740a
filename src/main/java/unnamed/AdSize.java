/*
 * Describes an ad slot by width and height in dp, with three adaptive modes (anchored, inline,
 * large anchored) that are switched off by setting bits in a flags value. The main constructor
 * derives the name and modes, then rejects bad sizes and conflicting modes by reporting through
 * AppLogger and throwing. Width -3 with height -4 marks a fluid size, and convertToPixels maps
 * either sentinel to -1.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Objects;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, 56, "320x50_mb");
    public static final AdSize FLUID_BANNER;
    public final String name;
    public final int width;
    public final int height;
    public final boolean anchored;
    public final boolean inline;
    public final boolean largeAnchored;

    public AdSize(int w, int h) {
        // Flags 56 is 8+16+32, so all three adaptive modes are off and bit 4 is clear, which gives
        // a default name such as "468x60_as".
        this(w, h, 56, null);
    }

    public AdSize(int w, int h, int flags, String name) {
        // A set bit drops the given name (4) or turns off the anchored (8), inline (16)
        // or large anchored (32) mode.
        if ((flags & 4) != 0) {
            name = null;
        }
        boolean anchored = (flags & 8) == 0;
        boolean inline = (flags & 0x10) == 0;
        boolean largeAnchored = (flags & 0x20) == 0;
        this.width = w;
        this.height = h;
        this.anchored = anchored;
        this.inline = inline;
        this.largeAnchored = largeAnchored;
        this.name = name != null ? name : w + "x" + h + "_as";
        // A negative width is accepted only as the fluid sentinel -3, and a negative height only
        // as -4.
        if (w < 0 && w != -3) {
            AppLogger.reportInvalidValue(ErrorFactory.message(w, "Invalid width for AdSize: "));
            // throw null raises a NullPointerException, so a reported bad value never produces an
            // object.
            throw null;
        }
        if (h < 0 && h != -4) {
            AppLogger.reportInvalidValue(ErrorFactory.message(h, "Invalid height for AdSize: "));
            throw null;
        }
        // The three adaptive modes are mutually exclusive, so at most one of them may remain
        // enabled.
        if (this.inline) {
            if (this.anchored) {
                AppLogger.reportError("AdSize cannot be both inline and anchored adaptive");
                throw null;
            }
            if (this.largeAnchored) {
                AppLogger.reportError("AdSize cannot be both inline and large anchored adaptive");
                throw null;
            }
        }
        if (this.anchored && this.largeAnchored) {
            AppLogger.reportError("AdSize cannot be both anchored and large anchored adaptive");
            throw null;
        }
        // An inline size needs a height of at least 1, which also rules out the -4 sentinel.
        if (this.inline && this.height < 1) {
            AppLogger.reportError("An inline AdSize must have a positive height");
            throw null;
        }
    }

    public static int convertToPixels(Context context, int width) {
        if (width == -4 || width == -3) {
            return -1;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds up to whole pixels: 50 dp at density 1.5 gives exactly 75, while 51 dp gives 76.5
        // and then 77.
        float pixelWidth = (float) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics));

        return (int) pixelWidth;
    }

    public final boolean isFluid() {
        return this.width == -3 && this.height == -4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AdSize)) {
            return false;
        }
        AdSize adSize = (AdSize) obj;

        // Two sizes are equal when width, height and name all match.
        return this.width == adSize.width
                && this.height == adSize.height
                && Equality.equal(this.name, adSize.name);
    }

    @Override
    public final int hashCode() {
        // Hashes only the name and the fluid flag. Equal sizes share both values, because
        // fluidness follows from width and height.
        return Objects.hash(name, isFluid());
    }

    @Override
    public final String toString() {
        String fluid = isFluid() ? "fluid" : "";
        return ProcessStateHolder.concat(name, " ", fluid);
    }

    static {
        // These instances are not kept in any field, so only their constructor checks take effect.
        new AdSize(468, 60);
        new AdSize(320, 100);
        new AdSize(728, 90);
        new AdSize(300, 250);
        // Reuses the "320x50_mb" name, so this size differs from BANNER only by its -3 by -4
        // dimensions.
        FLUID_BANNER = new AdSize(-3, -4, 56, "320x50_mb");
    }
}
