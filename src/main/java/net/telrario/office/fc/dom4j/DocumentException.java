package net.telrario.office.fc.dom4j;

/** A document could not be read or built. */
public class DocumentException extends Exception {
    public DocumentException() {
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentException(Throwable cause) {
        super(cause);
    }
}
