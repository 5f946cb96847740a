/*
 * Manages the tick-mark drawable of a SeekBarView. loadFromAttributes reads the thumb, tick mark
 * and tint settings from the seekBarStyle attributes, applyTint puts any recorded tint on the tick
 * mark, and drawTickMarks paints one tick per step across the track. The has flags record whether
 * a tint was ever set, so applyTint leaves the drawable's own tint alone until then.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class SeekBarTintHelper extends BufferCleaner
{
    public Drawable tickMark;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;
    public final SeekBarView seekBar;
    
    public SeekBarTintHelper(final SeekBarView seekBar) {
        super((byte)0, seekBar);
        this.tintList = null;
        this.tintMode = null;
        this.hasTintList = false;
        this.hasTintMode = false;
        this.seekBar = seekBar;
    }
    
    public final void applyTint() {
        if (this.tickMark == null) {
            return;
        }
        // The drawable is mutated before tinting so the tint does not reach other drawables
        // sharing its constant state. Its state is then refreshed from the seek bar so a stateful
        // tint list shows the current state.
        if (this.hasTintList || this.hasTintMode) {
            this.tickMark = this.tickMark.mutate();
            if (this.hasTintList) {
                this.tickMark.setTintList(this.tintList);
            }
            if (this.hasTintMode) {
                this.tickMark.setTintMode(this.tintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }
    
    public final void drawTickMarks(final Canvas canvas) {
        if (this.tickMark == null) {
            return;
        }
        final SeekBarView seekBar = this.seekBar;
        final int max = seekBar.getMax();
        if (max > 1) {
            final int intrinsicWidth = this.tickMark.getIntrinsicWidth();
            final int intrinsicHeight = this.tickMark.getIntrinsicHeight();
            int n;
            // Bounds are centred on the origin using half the intrinsic size, so an 8-pixel-wide
            // mark spans -4 to 4; a negative intrinsic size falls back to a half-size of 1.
            if (intrinsicWidth >= 0) {
                n = intrinsicWidth / 2;
            }
            else {
                n = 1;
            }
            int n2;
            if (intrinsicHeight >= 0) {
                n2 = intrinsicHeight / 2;
            }
            else {
                n2 = 1;
            }
            this.tickMark.setBounds(-n, -n2, n, n2);
            // The step is the padded track width divided by max, and max+1 ticks are drawn from
            // the left padding along the vertical centre. For width 200, paddings of 10 and max 4,
            // the step is 45 and ticks land at x=10, 55, 100, 145 and 190. The canvas is restored
            // to its saved count afterwards.
            final float n3 = (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / (float)max;
            final int save = canvas.save();
            canvas.translate((float)seekBar.getPaddingLeft(), (float)(seekBar.getHeight() / 2));
            for (int i = 0; i <= max; ++i) {
                this.tickMark.draw(canvas);
                canvas.translate(n3, 0.0f);
            }
            canvas.restoreToCount(save);
        }
    }
    
    @Override
    public final void loadFromAttributes(final AttributeSet set, final int n) {
        // The passed style attribute n is ignored; both the superclass and this method read with
        // R.attr.seekBarStyle.
        super.loadFromAttributes(set, R.attr.seekBarStyle);
        final SeekBarView seekBar = this.seekBar;
        final StyledAttributes attrs = StyledAttributes.obtain(R.attr.seekBarStyle, 0, seekBar.getContext(), set, SeekBarStyleable.SEEK_BAR_ATTRS);
        final TypedArray typedArray = (TypedArray)attrs.array;
        AccessibilityUtils.saveAttributeData(seekBar, seekBar.getContext(), SeekBarStyleable.SEEK_BAR_ATTRS, set, typedArray, R.attr.seekBarStyle);
        final Drawable thumb = attrs.getDrawableIfKnown(0);
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        final Drawable tickMark = attrs.getDrawable(1);
        // The old tick mark's callback is cleared so that, once replaced, it no longer invalidates
        // the seek bar.
        Drawable oldTickMark;
        if ((oldTickMark = this.tickMark) != null) {
            oldTickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(seekBar);
            tickMark.setLayoutDirection(seekBar.getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
            this.applyTint();
        }
        seekBar.invalidate();
        if (typedArray.hasValue(3)) {
            // The mode is parsed with -1 as the default and the current mode as the fallback.
            this.tintMode = TintModeParser.parseTintMode(typedArray.getInt(3, -1), this.tintMode);
            this.hasTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tintList = attrs.getColorStateList(2);
            this.hasTintList = true;
        }
        attrs.recycle();
        // Tinting runs again here because the earlier call only applied tint settings from before
        // the tint attributes were read.
        this.applyTint();
    }
}
