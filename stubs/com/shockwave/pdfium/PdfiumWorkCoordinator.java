// Stand-in for PDFium's work coordinator: background PDF work (thumbnails) waits while a viewer holds a document or one is being closed.
package com.shockwave.pdfium;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class PdfiumWorkCoordinator {
    private static int viewers;
    private static int closing;
    private static final List<Runnable> LISTENERS = new ArrayList<>();

    private PdfiumWorkCoordinator() {
    }

    public static synchronized boolean isBackgroundWorkAllowed() {
        return viewers == 0 && closing == 0;
    }

    /** The listener runs on the main thread each time background work becomes allowed again. */
    public static synchronized void addBackgroundAvailableListener(Runnable listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static synchronized void onViewerAttached() {
        viewers++;
    }

    public static void onViewerDetached() {
        synchronized (PdfiumWorkCoordinator.class) {
            if (viewers > 0) viewers--;
        }
        notifyIfAllowed();
    }

    public static synchronized void onDocumentCloseStarted() {
        closing++;
    }

    public static void onDocumentCloseFinished() {
        synchronized (PdfiumWorkCoordinator.class) {
            if (closing > 0) closing--;
        }
        notifyIfAllowed();
    }

    private static void notifyIfAllowed() {
        List<Runnable> listeners;
        synchronized (PdfiumWorkCoordinator.class) {
            if (viewers != 0 || closing != 0) return;
            listeners = new ArrayList<>(LISTENERS);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable listener : listeners) main.post(listener);
    }
}
