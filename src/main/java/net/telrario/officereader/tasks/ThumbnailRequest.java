package net.telrario.officereader.tasks;

import java.util.ArrayList;

import unnamed.PageData;
import unnamed.RunnableDispatcher;

public final class ThumbnailRequest {

    public final String path;
    public final ArrayList<ThumbnailCallback2> callbacks = new ArrayList<>();
    public PageData pageData;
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
