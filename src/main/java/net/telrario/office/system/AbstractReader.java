/*
 * Base reader with default, mostly empty behaviour for subclasses to override. Aborting is
 * cooperative: abortReader sets a volatile flag from any thread, and reading loops call
 * checkAbort, which throws AbortReaderError to unwind the read. translate maps Apache POI format
 * exceptions to the engine's own types and keeps the original as the cause.
 */
package net.telrario.office.system;

import java.io.File;

/** Base of the document readers: holds the control, the path and the abort state. */
public class AbstractReader implements IReader {
    protected Controllable control;
    protected String filePath;
    /**
     * Volatile, so a flag set on another thread is seen by the reading thread without locking.
     */
    protected volatile boolean abortReader;

    public void beginReading() {
    }

    public boolean requestDispose() {
        return true;
    }

    public boolean beginBackgroundReading() {
        return false;
    }

    public boolean finishReading() {
        return false;
    }

    public boolean finishBackgroundReading() {
        return false;
    }

    public boolean isAborted() {
        return abortReader;
    }

    /** Throws when the read was aborted, so that long loops stop. */
    protected void checkAbort() {
        if (isAborted()) {
            // An Error rather than an Exception, so catch (Exception) blocks in parsing code do
            // not swallow it.
            throw new AbortReaderError("abort Reader");
        }
    }

    public Object getModel() throws Exception {
        return null;
    }

    /** Gives Apache POI's format exceptions the engine's own types, which the failure messages know. */
    protected static Exception translate(Exception e) {
        RuntimeException engine = null;
        if (e instanceof org.apache.poi.EncryptedDocumentException) {
            engine = new net.telrario.office.fc.EncryptedDocumentException(e.getMessage());
        } else if (e instanceof org.apache.poi.poifs.filesystem.OfficeXmlFileException) {
            engine = new net.telrario.office.fc.poifs.filesystem.OfficeXmlFileException(e.getMessage());
        } else if (e instanceof org.apache.poi.OldFileFormatException) {
            engine = new net.telrario.office.fc.OldFileFormatException(e.getMessage());
        }
        // Any other exception is returned unchanged.
        if (engine == null) return e;
        // The POI exception stays reachable as the cause, stack trace included.
        engine.initCause(e);
        return engine;
    }

    public void backReader() throws Exception {
    }

    public boolean isReaderFinish() {
        return true;
    }

    public boolean searchContent(File file, String key) throws Exception {
        return false;
    }

    public void abortReader() {
        abortReader = true;
    }

    public void dispose() {
        // Only the control is released; the path and the abort flag keep their values.
        control = null;
    }

    public Controllable getControl() {
        return control;
    }
}
