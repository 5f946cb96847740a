package net.telrario.office.fc;

/** The document is encrypted and cannot be read without its password. */
public class EncryptedDocumentException extends IllegalStateException {
    public EncryptedDocumentException(String message) {
        super(message);
    }

    /** code: where in the reader the encryption was met, 0 when anywhere. */
    public EncryptedDocumentException(String message, int code) {
        super(message);
    }
}
