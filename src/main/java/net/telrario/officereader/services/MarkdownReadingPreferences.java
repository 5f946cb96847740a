package net.telrario.officereader.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Font size and line height of the text readers (Markdown and the other web-rendered formats),
 * kept per format in SharedPreferences. Values are limited to the steps the reading sheet offers.
 */
public final class MarkdownReadingPreferences {
    public static final String PREFERENCES = "markdown_reading_v1";
    public static final int[] FONT_SIZES = {10, 12, 14, 16, 18};
    public static final float[] LINE_HEIGHTS = {1.5f, 1.7f, 1.9f};
    public static final int DEFAULT_FONT_SIZE = 14;
    public static final float DEFAULT_LINE_HEIGHT = 1.7f;

    public final SharedPreferences preferences;
    public final String format;

    public MarkdownReadingPreferences(Context context) {
        this(context, "md");
    }

    MarkdownReadingPreferences(Context context, String format) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.format = format;
    }

    public static MarkdownReadingPreferences forCode(Context context) {
        return new MarkdownReadingPreferences(context, "code");
    }

    public static MarkdownReadingPreferences forEmail(Context context) {
        return new MarkdownReadingPreferences(context, "eml");
    }

    public static MarkdownReadingPreferences forMsg(Context context) {
        return new MarkdownReadingPreferences(context, "msg");
    }

    public static MarkdownReadingPreferences forEpub(Context context) {
        return new MarkdownReadingPreferences(context, "epub");
    }

    public static MarkdownReadingPreferences forFb2(Context context) {
        return new MarkdownReadingPreferences(context, "fb2");
    }

    public static MarkdownReadingPreferences forMobi(Context context) {
        return new MarkdownReadingPreferences(context, "mobi");
    }

    public static MarkdownReadingPreferences forHtml(Context context) {
        return new MarkdownReadingPreferences(context, "html");
    }

    public static MarkdownReadingPreferences forMhtml(Context context) {
        return new MarkdownReadingPreferences(context, "mhtml");
    }

    public static MarkdownReadingPreferences forMathml(Context context) {
        return new MarkdownReadingPreferences(context, "mathml");
    }

    public static MarkdownReadingPreferences forIpynb(Context context) {
        return new MarkdownReadingPreferences(context, "ipynb");
    }

    public static MarkdownReadingPreferences forPgn(Context context) {
        return new MarkdownReadingPreferences(context, "pgn");
    }

    public static MarkdownReadingPreferences forRtf(Context context) {
        return new MarkdownReadingPreferences(context, "rtf");
    }

    public static MarkdownReadingPreferences forText(Context context) {
        return new MarkdownReadingPreferences(context, "text");
    }

    public static MarkdownReadingPreferences forUdf(Context context) {
        return new MarkdownReadingPreferences(context, "udf");
    }

    public int getFontSize() {
        return sanitizeFontSize(preferences.getInt(format + "_font_size", DEFAULT_FONT_SIZE));
    }

    public float getLineHeight() {
        return sanitizeLineHeight(preferences.getFloat(format + "_line_height", DEFAULT_LINE_HEIGHT));
    }

    public void setReadingStyle(int fontSize, float lineHeight) {
        preferences.edit()
                .putInt(format + "_font_size", sanitizeFontSize(fontSize))
                .putFloat(format + "_line_height", sanitizeLineHeight(lineHeight))
                .apply();
    }

    // One of the offered sizes; the former largest size 20 becomes 18, anything else the default.
    public static int sanitizeFontSize(int fontSize) {
        for (int size : FONT_SIZES) {
            if (size == fontSize) {
                return fontSize;
            }
        }
        return fontSize == 20 ? FONT_SIZES[FONT_SIZES.length - 1] : DEFAULT_FONT_SIZE;
    }

    public static float sanitizeLineHeight(float lineHeight) {
        for (float height : LINE_HEIGHTS) {
            if (Math.abs(height - lineHeight) < 0.01f) {
                return height;
            }
        }
        return DEFAULT_LINE_HEIGHT;
    }
}
