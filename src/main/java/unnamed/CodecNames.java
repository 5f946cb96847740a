package unnamed;

/** Names the encoding probers report. */
public final class CodecNames {
    /** What a prober that detected nothing particular reports. */
    public static final String DEFAULT_NAME = "UTF-8";
}
