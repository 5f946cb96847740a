package unnamed;

import java.io.IOException;

// A copy's destination is not empty or is the opened file itself, so it is not written.
public final class DestinationConflictException extends IOException {
    public DestinationConflictException() {
        super("Destination is not empty or is the source document");
    }
}
