package net.telrario.office.fc.poifs.filesystem;

import java.io.ByteArrayInputStream;

/** A stream of the engine's compound file, read whole from its sector chain. */
public final class DocumentInputStream extends ByteArrayInputStream {
    public DocumentInputStream(byte[] data) {
        super(data);
    }
}
