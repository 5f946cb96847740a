package net.telrario.officereader.executors;

import android.content.Context;

import com.ralderen.utils.MimeTypeUtil;

public abstract class AbsExecutor implements Executable {

    protected Context context;

    protected String filePath;

    /**
     * Uses the argument, not the filePath field: the MIME type of its extension (the text after
     * the last dot of the name), "" for a path without one and null for an unknown extension.
     */
    public final String getMimeType(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : MimeTypeUtil.getMimeType(name.substring(dot + 1));
    }
}
