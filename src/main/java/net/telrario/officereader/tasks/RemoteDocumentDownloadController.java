package net.telrario.officereader.tasks;

import android.net.Uri;

// Runs one link download at a time for a viewer. When a download needs the local network
// permission, it asks for it and, once granted, starts the same download again; a refusal ends it
// as failed.
public final class RemoteDocumentDownloadController {

    /** Starts a download and returns its handle. */
    public interface Starter {
        Download start(Uri uri, GetLinkFileNOpenTask.OnCompleteListener listener);
    }

    /** A running download. */
    public interface Download {
        void cancel();
    }

    public final Starter starter;
    public final Runnable permissionRequest;
    public Download current;
    public Uri pendingUri;
    public GetLinkFileNOpenTask.OnCompleteListener pendingListener;
    /** 1 while a permission answer is awaited (kept across recreation), else 0. */
    public int permissionState;
    public boolean closed;

    public RemoteDocumentDownloadController(Starter starter, Runnable permissionRequest) {
        this.starter = starter;
        this.permissionRequest = permissionRequest;
    }

    public void start(Uri uri, GetLinkFileNOpenTask.OnCompleteListener listener) {
        if (closed) return;
        cancelCurrent();
        current = starter.start(uri, new GetLinkFileNOpenTask.OnCompleteListener() {
            @Override
            public void onCompleted(boolean success, String filePath) {
                current = null;
                listener.onCompleted(success, filePath);
            }

            @Override
            public void onLocalNetworkPermissionRequired() {
                current = null;
                if (closed) return;
                pendingUri = uri;
                pendingListener = listener;
                permissionState = 1;
                permissionRequest.run();
            }
        });
    }

    public void onPermissionResult(Boolean granted) {
        Uri uri = pendingUri;
        GetLinkFileNOpenTask.OnCompleteListener listener = pendingListener;
        pendingUri = null;
        pendingListener = null;
        permissionState = 0;
        if (closed || uri == null || listener == null) return;
        if (Boolean.TRUE.equals(granted)) {
            start(uri, listener);
        } else {
            listener.onCompleted(false, null);
        }
    }

    public int savePermissionState() {
        return permissionState;
    }

    public void restorePermissionState(int state) {
        permissionState = state;
    }

    public void close() {
        closed = true;
        cancelCurrent();
        pendingUri = null;
        pendingListener = null;
    }

    private void cancelCurrent() {
        Download download = current;
        current = null;
        if (download != null) download.cancel();
    }
}
