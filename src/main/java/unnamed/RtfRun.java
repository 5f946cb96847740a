package unnamed;

// A stretch of RTF text in one format.
public final class RtfRun {
    public final StringBuilder text = new StringBuilder();
    public final RtfFormat format;

    public RtfRun(RtfFormat format) {
        this.format = format;
    }
}
