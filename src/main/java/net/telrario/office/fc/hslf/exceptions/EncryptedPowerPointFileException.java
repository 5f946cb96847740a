/*
 * Signals that a PowerPoint file is password-protected, carrying only a message.
 */
package net.telrario.office.fc.hslf.exceptions;

import net.telrario.office.fc.EncryptedDocumentException;

/** A password-protected PowerPoint file. */
public class EncryptedPowerPointFileException extends EncryptedDocumentException {
    public EncryptedPowerPointFileException(String message) {
        super(message);
    }
}
