package unnamed;

/** The value a flag resolved to (a Boolean, Long, Float, String or byte[]). */
public final class ResolvedFlag {
    public final Object value;

    public ResolvedFlag(boolean value) {
        this.value = value;
    }

    public ResolvedFlag(long value) {
        this.value = value;
    }

    public ResolvedFlag(float value) {
        this.value = value;
    }

    public ResolvedFlag(String value) {
        this.value = value;
    }

    public ResolvedFlag(byte[] value) {
        this.value = value;
    }
}
