/*
 * Exposes the charset names as constants. Most are copied from juniversalchardet's Constants, so
 * they compare equal to the names the detector returns.
 */
package unnamed;

import org.mozilla.universalchardet.Constants;

// The charset names that CharsetDetector reports (juniversalchardet's).
public final class ParserCharsetNames {
    public static final String UTF_8 = Constants.CHARSET_UTF_8;
    public static final String UTF_16BE = Constants.CHARSET_UTF_16BE;
    public static final String UTF_16LE = Constants.CHARSET_UTF_16LE;
    public static final String UTF_32BE = Constants.CHARSET_UTF_32BE;
    public static final String UTF_32LE = Constants.CHARSET_UTF_32LE;
    public static final String UCS_4_3412 = Constants.CHARSET_X_ISO_10646_UCS_4_3412;
    public static final String UCS_4_2143 = Constants.CHARSET_X_ISO_10646_UCS_4_2143;
    /**
     * A plain literal, since it is not taken from the library constants.
     */
    public static final String US_ASCII = "US-ASCII";

    private ParserCharsetNames() {
    }
}
