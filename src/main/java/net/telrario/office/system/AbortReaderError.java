package net.telrario.office.system;

/** Thrown inside a reader to stop a read that was aborted. */
public class AbortReaderError extends Error {
    public AbortReaderError(String message) {
        super(message);
    }
}
