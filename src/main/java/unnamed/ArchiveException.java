package unnamed;

/** An archive that is unsafe or malformed (bad entry names, sizes or structure). */
public class ArchiveException extends RuntimeException {
    public ArchiveException(String message) {
        super(message);
    }
}
