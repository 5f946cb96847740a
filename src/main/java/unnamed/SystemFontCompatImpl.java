/*
 * Turns a FontEntry whose URI has the systemfont scheme into a platform Font, using the URI
 * authority as the family name. A family that resolves to the default typeface counts as not
 * found. The first font of the typeface is returned as is, or rebuilt with the entry's variation
 * settings. Any miss or failed rebuild returns null.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Objects;

public final class SystemFontCompatImpl extends BaseFontCompatImpl {
    @Override
    public final Font loadSystemFont(FontEntry systemFontLabel) {
        String label;
        Uri uri = systemFontLabel.uri;
        // Any other scheme, and a systemfont URI without an authority, both end here with null.
        if (Objects.equals(uri.getScheme(), "systemfont")) {
            label = uri.getAuthority();
        } else {
            label = null;
        }

        if (label == null) {
            return null;
        }

        Typeface typeface = Typeface.create(label, Typeface.NORMAL);
        Typeface familyTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // Typeface.create gives back the default typeface for an unknown family name, so equality
        // with the default is treated as no match.
        Typeface result = typeface == null || typeface.equals(familyTypeface) ? null : typeface;

        if (result != null) {
            Font systemFont = TypefaceFonts.firstFont(result);
            if (systemFont != null) {
                String fontVariationSettings = systemFontLabel.variationSettings;
                if (TextUtils.isEmpty(fontVariationSettings)) {
                    return systemFont;
                }

                try {
                    return new Font.Builder(systemFont)
                            .setFontVariationSettings(fontVariationSettings)
                            .build();
                } catch (IOException e) {
                    Log.e("TypefaceCompatApi31Impl",
                            "Failed to clone Font instance. Fall back to provider font.");
                }
            }
        }
        return null;
    }
}
