package net.telrario.officereader.global;

/**
 * Tracks one ad from show to dismissal. Only the first show is recorded, and its
 * id is handed out at most once, on the first dismissal; after a failure or a
 * dismissal the session is ended and nothing more is recorded or handed out.
 */
public final class AdBenefitSession {
    public Integer shownId;
    public boolean ended;

    /** Records a successful show. Returns false if the session has ended or a
     * show was already recorded. */
    public final boolean onShown(int id) {
        // A second show, or a show after a failure, is ignored, so the first id stays the one
        // handed out.
        if (ended || shownId != null) return false;
        shownId = id;
        return true;
    }

    /** Returns the recorded id on the first dismissal (null if nothing was shown),
     * and null on any later call. */
    public final Integer onDismissed() {
        if (ended) return null;
        // ended is set before returning, so a repeated dismissal gets null.
        ended = true;
        return shownId;
    }

    /** Ends the session without handing out anything. */
    public final void onFailed() {
        // A failure after a show discards the recorded id too.
        ended = true;
    }

    public final boolean getEnded() {
        return ended;
    }
}
