/*
 * Mutable record of one pending thumbnail job for a path, holding the callbacks waiting on it plus
 * status flags, timestamp, message and attempt count.
 */
package net.telrario.officereader.tasks;

import java.util.ArrayList;

import unnamed.RenderCallback;
import unnamed.RunnableDispatcher;

public final class ThumbnailRequest {

    public final String path;
    public final ArrayList<PdfThumbnailRequests.Request> callbacks = new ArrayList<>();
    public RenderCallback pageData;
    public RunnableDispatcher source;
    public boolean ready;
    public boolean cancelled;
    public long timestamp;
    public String message = "";
    public int attempts;

    public ThumbnailRequest(String path) {
        this.path = path;
    }
}
