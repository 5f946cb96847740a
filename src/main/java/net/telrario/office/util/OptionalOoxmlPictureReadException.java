/*
 * Signals a failed optional OOXML picture read as an IOException that wraps its cause, and finds
 * such an exception in a cause chain.
 */
package net.telrario.office.util;

import java.io.IOException;

/** Failure to read the bytes of an optional OOXML picture. */
public final class OptionalOoxmlPictureReadException extends IOException {

    public OptionalOoxmlPictureReadException(Throwable cause) {
        super("Unable to read optional OOXML picture", cause);
        if (cause != null) {
            // The reported stack trace becomes the cause's, not this constructor's call site.
            setStackTrace(cause.getStackTrace());
        }
    }

    public static OptionalOoxmlPictureReadException find(Throwable failure) {
        // Checks at most 32 links, so a cyclic chain still ends, and returns null when no link
        // matches.
        for (int depth = 0; failure != null && depth < 32; depth++, failure = failure.getCause()) {
            if (failure instanceof OptionalOoxmlPictureReadException) {
                return (OptionalOoxmlPictureReadException) failure;
            }
        }
        return null;
    }
}
