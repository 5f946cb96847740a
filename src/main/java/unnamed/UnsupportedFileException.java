package unnamed;

import java.io.IOException;

/** The file is not delimited text that the converter reads. */
public class UnsupportedFileException extends IOException {
    public UnsupportedFileException() {
        super("Unsupported file");
    }
}
