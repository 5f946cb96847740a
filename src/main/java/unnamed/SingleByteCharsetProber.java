package unnamed;

import org.mozilla.universalchardet.prober.Latin1Prober;
import org.mozilla.universalchardet.prober.SBCSGroupProber;

// Single-byte charsets: kind 0 the Cyrillic, Greek, Hebrew … group, kind 1 windows-1252.
public final class SingleByteCharsetProber extends CharsetProber {
    public SingleByteCharsetProber(byte kind) {
        super(kind == 0 ? new SBCSGroupProber() : new Latin1Prober());
    }
}
