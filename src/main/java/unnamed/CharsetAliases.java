/* Charset labels seen in documents (lower case) that Java does not know by that name, or knows as a narrower charset. */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys are compared exactly, so a caller must lower-case a label first: "UTF8" misses while "utf8"
 * finds its alias.
 */
public abstract class CharsetAliases {
    public static final Map ALIASES;

    static {
        HashMap map = new HashMap();
        // Each row is {label, canonical name}; several labels may share one target, e.g. "latin1",
        // "ascii" and "cp1252" all give windows-1252.
        String[][] pairs = {
                {"utf8", "UTF-8"}, {"unicode-1-1-utf-8", "UTF-8"},
                {"latin1", "windows-1252"}, {"iso-8859-1", "windows-1252"}, {"iso8859-1", "windows-1252"},
                {"ascii", "windows-1252"}, {"us-ascii", "windows-1252"}, {"cp1252", "windows-1252"},
                {"x-sjis", "Shift_JIS"}, {"shift-jis", "Shift_JIS"}, {"sjis", "Shift_JIS"}, {"ms_kanji", "Shift_JIS"},
                {"windows-31j", "windows-31j"}, {"cp932", "windows-31j"},
                {"x-euc-jp", "EUC-JP"}, {"ks_c_5601-1987", "EUC-KR"}, {"ksc5601", "EUC-KR"}, {"cp949", "x-windows-949"},
                {"gb2312", "GBK"}, {"x-gbk", "GBK"}, {"gb_2312-80", "GBK"}, {"big5-hkscs", "Big5-HKSCS"},
                {"tis-620", "x-windows-874"}, {"iso-8859-11", "x-windows-874"}, {"iso-8859-9", "windows-1254"},
                {"unicode", "UTF-16LE"}, {"ucs-2", "UTF-16LE"}, {"utf-16", "UTF-16LE"},
        };
        for (String[] pair : pairs) {
            // A label listed twice keeps only its last row, since put replaces the earlier value.
            map.put(pair[0], new CharsetAlias(pair[0], pair[1]));
        }
        // Any put on ALIASES throws UnsupportedOperationException; new labels go into pairs.
        ALIASES = Collections.unmodifiableMap(map);
    }
}
