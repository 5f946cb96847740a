package net.telrario.office.fc;

/** The file is in an older version of its format that the readers do not handle. */
public class OldFileFormatException extends IllegalArgumentException {
    public OldFileFormatException(String message) {
        super(message);
    }
}
