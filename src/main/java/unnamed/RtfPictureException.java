package unnamed;

// An RTF \pict group that cannot be shown: unsupported kind, bad data or size.
public final class RtfPictureException extends Exception {
    public RtfPictureException(String message) {
        super(message);
    }
}
