package net.telrario.officereader.executors;

import android.content.Context;

import unnamed.MimeTypeUtils;

public abstract class AbsExecutor implements Executable {

    protected Context context;

    protected String filePath;

    /**
     * Uses the argument, not the filePath field.
     */
    public final String getMimeType(String filePath) {
        return MimeTypeUtils.lookup(filePath);
    }
}
