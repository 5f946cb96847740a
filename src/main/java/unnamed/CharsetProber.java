package unnamed;

import org.mozilla.universalchardet.prober.CharsetProber.ProbingState;

// A charset guesser fed blocks of bytes; juniversalchardet's prober does the work.
public abstract class CharsetProber {
    public final org.mozilla.universalchardet.prober.CharsetProber delegate;

    protected CharsetProber(org.mozilla.universalchardet.prober.CharsetProber delegate) {
        this.delegate = delegate;
    }

    /** 1: still undecided, 2: settled on its charset, 3: not this prober's charsets. */
    public int process(int len, byte[] buf) {
        ProbingState state = delegate.handleData(buf, 0, len);
        return state == ProbingState.FOUND_IT ? 2 : state == ProbingState.NOT_ME ? 3 : 1;
    }

    public String getName() {
        return delegate.getCharSetName();
    }

    public float getThreshold() {
        return delegate.getConfidence();
    }

    public void reset() {
        delegate.reset();
    }
}
