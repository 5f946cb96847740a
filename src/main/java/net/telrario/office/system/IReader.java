package net.telrario.office.system;

import java.io.File;

public interface IReader {
    // this method is invoked before reading contents
    // to prepare some resource
    public abstract void beginReading();

    /**
     * FileReaderThread disposes the reader only when this returns true.
     */
    public abstract boolean requestDispose();

    public boolean beginBackgroundReading();

    /**
     * FileReaderThread calls this in its finally block. Returning true makes it call dispose
     * directly and skip requestDispose.
     */
    public boolean finishReading();

    public boolean finishBackgroundReading();

    /**
     * Checked after beginReading and the what=4 callback. True makes FileReaderThread fail the
     * read with AbortReaderError.
     */
    public boolean isAborted();
    /**
     * {@link FileReaderThread} invokes this method to obtain model from reader.
     *
     * @return the built document model.
     */
    public abstract Object getModel() throws Exception;

    /**
     * when the history command (return or back) back to the file current displayed, it may reparse file contents.
     */
    public abstract void backReader() throws Exception;

    /**
     * sign reader is finished its work
     */
    public abstract boolean isReaderFinish();

    /**
     * search contents in the file
     *
     * @param searchFile
     * @param key
     * @return true, the file contains keyword
     */
    public abstract boolean searchContent(File searchFile, String key)
            throws Exception;

    /**
     * abort the reader which is reading
     */
    public abstract void abortReader();

    /**
     * dispose reader
     */
    public abstract void dispose();

    public Controllable getControl();
}
