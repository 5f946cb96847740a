package unnamed;

import org.mozilla.universalchardet.prober.CharsetProber;
import org.mozilla.universalchardet.prober.MBCSGroupProber;
import org.mozilla.universalchardet.prober.SBCSGroupProber;

/**
 * An encoding prober group, handed on to juniversalchardet: kind 0 the multi-byte (East Asian)
 * group, kind 1 the single-byte (Cyrillic, Greek, Hebrew ...) group. getBlockSize is 3 when the
 * group rules the sample out, getThreshold the group's confidence in its best encoding.
 */
public final class CharsetCodec extends Codec {
    public final byte kind;
    private final CharsetProber prober;

    public CharsetCodec(byte kind) {
        this.kind = kind;
        this.prober = kind == 0 ? new MBCSGroupProber() : new SBCSGroupProber();
    }

    @Override
    public int process(int length, byte[] data) {
        reset();
        prober.handleData(data, 0, length);
        return getBlockSize();
    }

    @Override
    public void reset() {
        prober.reset();
    }

    @Override
    public int getBlockSize() {
        return prober.getState() == CharsetProber.ProbingState.NOT_ME || prober.getCharSetName() == null ? 3 : 2;
    }

    @Override
    public float getThreshold() {
        return prober.getConfidence();
    }

    @Override
    public String getName() {
        return prober.getCharSetName();
    }
}
