/*
 * Shows text cut down with a dimmed "…" that the view inserts itself; TextView's own ellipsizing
 * is switched off. Text from callers is kept in originalText. onMeasure checks whether that text
 * fits the available width and line limit, and if it does not, binary-searches how many characters
 * to keep. It builds each candidate with ellipsizeText and tests it with fitsInLines. The result
 * is written back through super.setText while settingInternalText is set. The last inputs are
 * cached so that an unchanged measure skips the work, and listeners are told when the ellipsized
 * state flips.
 */
package net.telrario.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.MathUtils;

public class EllipsizingTextView extends AppCompatTextView {
    /**
     * Matches the run of punctuation at the end of a string, which may be empty; END mode strips
     * it from the kept head so the ellipsis never follows a comma or period.
     */
    public static final Pattern DEFAULT_END_PUNCTUATION = Pattern.compile("[\\.!?,;:…]*$");

    /**
     * Last state reported to listeners; onMeasure compares against it so listeners hear only
     * changes.
     */
    public boolean wasEllipsized;

    /**
     * The truncation mode this class applies itself; MARQUEE and null both mean no truncation.
     */
    public TextUtils.TruncateAt ellipsizeMode;

    public final ArrayList<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    public Pattern endPunctuationPattern = DEFAULT_END_PUNCTUATION;

    /**
     * The full text last set by a caller; what is shown may be a truncated copy of it.
     */
    public CharSequence originalText;
    public boolean layoutDirty = true;

    /**
     * Inputs of the last computation; -1 can never match a real width or line count.
     */
    public int lastWidth = -1;
    public int lastMaxLines = -1;
    public int lastStyleHash;

    public Typeface lastTypeface;
    public int lastTextColor;
    /**
     * True only while onMeasure writes its own truncated text.
     */
    public boolean settingInternalText;

    public EllipsizingTextView(final Context context) {
        this(context, null);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        // Index 0 of the result is ellipsize and index 1 is maxLines, following the order of the
        // attribute array.
        TypedArray appearance = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.ellipsize, android.R.attr.maxLines}, android.R.attr.textViewStyle, 0);
        try {
            this.setMaxLines(appearance.getInt(1, Integer.MAX_VALUE));
            // Ellipsize values 1, 2 and 3 map to START, MIDDLE and END; 0, marquee and any other
            // value give null.
            int ellipsizeIndex = appearance.getInt(0, 0);
            TextUtils.TruncateAt mode;
            if (ellipsizeIndex == 1) {
                mode = TextUtils.TruncateAt.START;
            } else if (ellipsizeIndex == 2) {
                mode = TextUtils.TruncateAt.MIDDLE;
            } else {
                mode = (ellipsizeIndex == 3) ? TextUtils.TruncateAt.END : null;
            }

            this.setEllipsize(mode);
        } finally {
            appearance.recycle();
        }

        // A setText call during the superclass constructor has already recorded the text, so it is
        // filled in here only if none arrived.
        if (this.originalText == null) {
            this.originalText = this.getText();
        }
    }

    /**
     * Keeps cutOff characters of text around one "…": END keeps the first cutOff, START the last
     * cutOff, and MIDDLE (cutOff+1)/2 at the head and cutOff/2 at the tail. For example,
     * "abcdefghij" in MIDDLE mode with cutOff 5 gives start 3, end 8 and "abc…ij"; cutOff 0 gives
     * just the ellipsis.
     */
    public final SpannableStringBuilder ellipsizeText(CharSequence text, final int cutOff) {
        int start = ellipsizeMode == TextUtils.TruncateAt.START ? 0 : (ellipsizeMode == TextUtils.TruncateAt.END ? cutOff : (cutOff + 1) / 2);
        int end = ellipsizeMode == TextUtils.TruncateAt.END ? text.length() : text.length() - (cutOff - start);
        // Moves the cut so a surrogate pair is never split, which can keep one character more than
        // asked.
        if (start > 0 && start < text.length() && Character.isHighSurrogate(text.charAt(start - 1)) && Character.isLowSurrogate(text.charAt(start))) {
            start--;
        }

        if (end > 0 && end < text.length() && Character.isLowSurrogate(text.charAt(end)) && Character.isHighSurrogate(text.charAt(end - 1))) {
            end++;
        }

        // Trailing punctuation is dropped from the head, so "Hello," with cutOff 6 becomes
        // "Hello…".
        if (ellipsizeMode == TextUtils.TruncateAt.END) {
            Matcher endPunctuationMatcher = endPunctuationPattern.matcher(text.subSequence(0, start));
            start = endPunctuationMatcher.replaceFirst("").length();
        }

        SpannableString ellipsis = new SpannableString("…");
        // Uses the current text color at alpha 136 of 255, so the ellipsis looks dimmed.
        ellipsis.setSpan(new ForegroundColorSpan(Color.argb(136, Color.red(lastTextColor), Color.green(lastTextColor), Color.blue(lastTextColor))), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder newText =
                new SpannableStringBuilder()
                        .append(text, 0, start)
                        .append(ellipsis);
        SpannableString c = new SpannableString(text.subSequence(end, text.length()));
        // A span object can sit only once in a Spanned, so a span already placed in the head gets
        // a wrapped copy in the tail; appending the original object would move it.
        for (CharacterStyle wrap : c.getSpans(0, c.length(), CharacterStyle.class)) {
            if (newText.getSpanStart(wrap) >= 0) {
                int cStart = c.getSpanStart(wrap);
                int cEnd = c.getSpanEnd(wrap);
                int cFlags = c.getSpanFlags(wrap);
                c.removeSpan(wrap);
                c.setSpan(CharacterStyle.wrap(wrap), cStart, cEnd, cFlags);
            }
        }
        newText.append(c);
        return newText;
    }

    public final boolean fitsInLines(CharSequence text, final int width, final int lines) {
        // One extra line is allowed so that overflow shows up as lineCount > lines; MAX_VALUE is
        // passed unchanged so that +1 cannot overflow.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), this.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(this.getIncludeFontPadding())
                .setLineSpacing(this.getLineSpacingExtra(), this.getLineSpacingMultiplier())
                .setBreakStrategy(this.getBreakStrategy())
                .setHyphenationFrequency(this.getHyphenationFrequency())
                .setMaxLines(lines == Integer.MAX_VALUE ? lines : lines + 1)
                .build();
        if (layout.getLineCount() > lines) {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            // Half a pixel of slack absorbs float rounding in line widths.
            if (layout.getLineWidth(line) > (float) width + 0.5f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int availableWidth = this.getMeasuredWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
        if (availableWidth > 0 && this.originalText != null) {
            int originalMaxLines = this.getMaxLines();
            if (originalMaxLines < 0) {
                originalMaxLines = Integer.MAX_VALUE;
            }
            int maxLines = originalMaxLines;
            // With no line limit but an exact height, the limit becomes the number of whole lines
            // that fit: 100 px of content at a 30 px line height gives 3.
            if (originalMaxLines == Integer.MAX_VALUE && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                maxLines = Math.max(1, (this.getMeasuredHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom()) / Math.max(1, this.getLineHeight()));
            }
            maxLines = Math.max(1, maxLines);

            // Hashes the paint and layout settings that change line breaks, so a change of style
            // also forces a new pass.
            int styleSignature = (((((((((((Float.floatToIntBits(this.getTextSize()) * 31 + Float.floatToIntBits(this.getTextScaleX())) * 31 + Float.floatToIntBits(this.getPaint().getTextSkewX())) * 31 + Float.floatToIntBits(this.getLetterSpacing())) * 31 + Float.floatToIntBits(this.getLineSpacingExtra())) * 31 + Float.floatToIntBits(this.getLineSpacingMultiplier())) * 31 + this.getPaint().getFlags()) * 31 + this.getTextLocales().hashCode()) * 31 + (this.getIncludeFontPadding() ? 1 : 0)) * 31 + this.getBreakStrategy()) * 31) + this.getHyphenationFrequency());
            boolean dirty = this.layoutDirty
                    || availableWidth != this.lastWidth
                    || maxLines != this.lastMaxLines
                    || styleSignature != this.lastStyleHash
                    || this.getTypeface() != this.lastTypeface
                    || this.getCurrentTextColor() != this.lastTextColor;
            if (!dirty) {
                return;
            }

            this.lastWidth = availableWidth;
            this.lastMaxLines = maxLines;
            this.lastStyleHash = styleSignature;
            this.lastTypeface = this.getTypeface();
            this.lastTextColor = this.getCurrentTextColor();
            this.layoutDirty = false;

            // Truncates only in START, MIDDLE or END mode, and only when the full text overflows.
            boolean ellipsized = this.ellipsizeMode != null
                    && this.ellipsizeMode != TextUtils.TruncateAt.MARQUEE
                    && !this.fitsInLines(this.originalText, availableWidth, maxLines);

            CharSequence newText = this.originalText;
            if (ellipsized) {
                int end = this.originalText.length();
                // Fallback when not even one character fits: the ellipsis alone.
                CharSequence bestText = this.ellipsizeText(this.originalText, 0);

                // Binary search for the largest number of kept characters that still fits.
                int start = 0;
                // Each mid that fits raises start and is recorded; each that fails lowers end. For
                // 100 characters the first try keeps 50, and the search takes about seven layouts.
                while (start <= end) {
                    int mid = start + (end - start) / 2;
                    CharSequence midText = this.ellipsizeText(this.originalText, mid);
                    if (this.fitsInLines(midText, availableWidth, maxLines)) {
                        start = mid + 1;
                        bestText = midText;
                    } else {
                        end = mid - 1;
                    }
                }

                newText = bestText;
            }

            // Rewrites the text only when it differs, so an unchanged result does not set text and
            // measure again.
            if (!newText.equals(this.getText())) {
                this.settingInternalText = true;
                try {
                    super.setText(newText, BufferType.SPANNABLE);
                } finally {
                    this.settingInternalText = false;
                }

                // Measures again so the size matches the text actually shown.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            if (this.wasEllipsized != ellipsized) {
                this.wasEllipsized = ellipsized;
                // Iterates over a copy so a listener can add or remove listeners during the
                // callback.
                Iterator<EllipsizeListener> it = (new ArrayList<>(this.ellipsizeListeners)).iterator();
                while (it.hasNext()) {
                    it.next().ellipsizeStateChanged(ellipsized);
                }
            }

        }
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        this.ellipsizeMode = where;
        this.layoutDirty = true;
        // TextView is given null so that it never truncates on its own.
        super.setEllipsize(null);
        this.requestLayout();
    }

    public void setEndPunctuationPattern(final Pattern pattern) {
        this.endPunctuationPattern = pattern == null ? DEFAULT_END_PUNCTUATION : pattern;
        this.layoutDirty = true;
        this.requestLayout();
    }

    @Override
    public final void setText(final CharSequence text, final BufferType type) {
        if (!this.settingInternalText) {
            CharSequence newOriginal;
            if (text == null) {
                newOriginal = "";
            } else if (text instanceof Spanned) {
                // Copies Spanned input into a SpannedString and turns other text into a String, so
                // later edits to the caller's object do not change the original.
                newOriginal = new SpannedString(text);
            } else {
                newOriginal = text.toString();
            }

            this.originalText = newOriginal;
            this.layoutDirty = true;
        }

        super.setText(text, type);
        // Internal writes happen inside a measure pass, so they request no new layout.
        if (!this.settingInternalText) {
            this.requestLayout();
        }
    }

    /** Told when the text changes between fitting and being ellipsized. */
    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }
}
