package net.telrario.office.system;

import java.io.File;

/** Base of the document readers: holds the control, the path and the abort state. */
public class AbstractReader implements IReader {
    protected Controllable control;
    protected String filePath;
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
            throw new AbortReaderError("abort Reader");
        }
    }

    public Object getModel() throws Exception {
        return null;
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
        control = null;
    }

    public Controllable getControl() {
        return control;
    }
}
