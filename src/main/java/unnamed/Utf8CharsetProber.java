package unnamed;

import org.mozilla.universalchardet.prober.MBCSGroupProber;

// Multi-byte charsets: UTF-8 and the CJK encodings (juniversalchardet's multi-byte group).
public final class Utf8CharsetProber extends CharsetProber {
    public int[] counts;

    public Utf8CharsetProber() {
        super(new MBCSGroupProber());
    }
}
