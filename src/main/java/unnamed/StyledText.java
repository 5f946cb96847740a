/*
 * A spannable builder whose append returns the builder's own type for chaining, plus static
 * helpers that wrap text in a SpannableString with spans covering all of it.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class StyledText extends SpannableStringBuilder {
   /**
    * The constructor sets this to 33; the static helpers do not read it.
    */
   public final byte spanFlags;
   public static final int defaultFlags;

   static {
      defaultFlags = 0;
   }

   public StyledText(String text) {
      super(text);
      this.spanFlags = 33;
   }

   public static SpannableString buildAppearance(BaseViewerActivity viewer, String text, int textColor) {
      // Uses the device default medium text appearance from the viewer context, together with a
      // color span for the given color.
      return buildSpans(text, new TextAppearanceSpan(viewer, android.R.style.TextAppearance_DeviceDefault_Medium), new ForegroundColorSpan(textColor));
   }

   public static SpannableString buildColored(CharSequence text, int color, boolean bold) {
      if (bold) {
         // RelativeSizeSpan(1.0F) keeps the text size.
         return buildSpans(text, new ForegroundColorSpan(color), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.0F));
      } else {
         return buildSpans(text, new ForegroundColorSpan(color), new RelativeSizeSpan(1.0F));
      }
   }

   public static SpannableString buildSpans(CharSequence source, Object... spans) {
      SpannableString value = new SpannableString(source);

      for(Object span : spans) {
         // defaultFlags is 0, so the flags are always 33, and every span runs from index 0 to the
         // text length.
         value.setSpan(span, 0, source.length(), defaultFlags | 33);
      }

      return value;
   }

   @Override
   public final StyledText append(CharSequence text) {
      super.append(text);
      return this;
   }
}
