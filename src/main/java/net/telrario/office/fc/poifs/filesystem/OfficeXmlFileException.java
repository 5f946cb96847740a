package net.telrario.office.fc.poifs.filesystem;

/** Office Open XML content was given to a reader of the binary formats. */
public class OfficeXmlFileException extends IllegalArgumentException {
    public OfficeXmlFileException(String message) {
        super(message);
    }
}
