/*
 * Turns reading preferences into EPUB view settings, reusing the markdown font clamp and HTML
 * spacing script.
 */
package net.telrario.officereader.utils;

import net.telrario.officereader.services.MarkdownReadingPreferences;

public final class EpubReadingStyle {

    public static int textZoom(int fontSizeDp) {
        // Scales so 14 dp gives 105.
        return MarkdownReadingPreferences.sanitizeFontSize(fontSizeDp) * 105 / 14;
    }

    public static String lineSpacingScript(float lineHeight) {
        return HtmlReadingStyle.lineSpacingScript(lineHeight);
    }
}
