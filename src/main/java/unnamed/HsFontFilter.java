/*
 * Serves as one predicate for three kinds of test, chosen by mode: modes 0 and 1 hand the tested
 * object to a FormatMatcher together with the stored FormatSpec, and any other mode treats the
 * fields as a font name and an optional charset to check against HSLFFontInfo entries.
 */
package unnamed;

import java.util.function.Predicate;

import org.apache.poi.common.usermodel.fonts.FontCharset;
import org.apache.poi.hslf.record.FontCollection;
import org.apache.poi.hslf.usermodel.HSLFFontInfo;

public final class HsFontFilter implements Predicate {
    public final byte mode;
    public final Object first;
    public final Object second;

    public HsFontFilter(Object first, Object second, byte mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object obj) {
        switch (mode) {
            case 0 -> {
                return ((FormatMatcher) this.first).matchesCandidate((FormatSpec) this.second, (FormatCandidate) obj);
            }
            case 1 -> {
                return ((FormatMatcher) this.first).matchesFormat((FormatSpec) this.second, (FormatSpec) obj);
            }
        }
        String fontname = (String) this.first;
        FontCharset charset = (FontCharset) this.second;
        HSLFFontInfo hslf = (HSLFFontInfo) obj;
        int collectionMarker = FontCollection.e;
        // The font name must equal field b exactly, and field c is compared only when a charset
        // was given, so a null charset accepts any value there.
        return fontname.equals(hslf.b)
                && (charset == null || charset.equals(hslf.c));
    }
}
