package com.calvovo.msgparser.util;

import java.util.concurrent.CancellationException;

// Stops an RTF decode when its thread was interrupted.
public final class ParseCancellation {
    private ParseCancellation() {
    }

    public static void check() {
        if (Thread.currentThread().isInterrupted()) throw new CancellationException("RTF parsing cancelled");
    }
}
