/*
 * Also (apply) lets a button's label shrink between two text sizes to fit.
 * Token classes of JSON characters: 0 other (literal), 1 quote, 2 backslash, 3 whitespace,
 * 4 comma, 5 colon, 6 '{', 7 '}', 8 '[', 9 ']', 127 invalid control character.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.TextView;

public abstract class CharClassifier {
    public static final byte OTHER = 0;
    public static final byte INVALID = 127;
    private static final byte[] TABLE = new byte[126];

    static {
        for (int i = 0; i < 0x20; i++) TABLE[i] = INVALID;
        TABLE['\t'] = 3;
        TABLE['\n'] = 3;
        TABLE['\r'] = 3;
        TABLE[' '] = 3;
        TABLE['"'] = 1;
        TABLE['\\'] = 2;
        TABLE[','] = 4;
        TABLE[':'] = 5;
        TABLE['{'] = 6;
        TABLE['}'] = 7;
        TABLE['['] = 8;
        TABLE[']'] = 9;
    }

    public static byte classify(char c) {
        return c < TABLE.length ? TABLE[c] : OTHER;
    }

    /** Uniform auto-size of the text between minSp and maxSp, in 1 sp steps. */
    public static void apply(TextView view, int minSp, int maxSp) {
        view.setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
