/*
 * Reports sheet print layout that cannot proceed as an unchecked IllegalArgumentException,
 * recording the reason together with the body width, the body height and an advanced flag, and
 * lets callers find it in a cause chain.
 */
package net.telrario.office.util;

/** Thrown when sheet print layout cannot make progress. */
public final class SheetPageProgressException extends IllegalArgumentException {

    public enum Reason {
        NO_BODY_SPACE,
        NO_SAFE_PROGRESS
    }

    private final Reason reason;
    /**
     * The body dimensions are stored as given, because the constructor does no range checks.
     */
    private final double bodyWidth;
    private final double bodyHeight;
    private final boolean bodyAdvanced;

    public SheetPageProgressException(Reason reason, double bodyWidth, double bodyHeight,
                                      boolean bodyAdvanced) {
        // The message is constant, so the geometry details travel only in the fields.
        super("Invalid sheet print geometry.");
        this.reason = reason;
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.bodyAdvanced = bodyAdvanced;
    }

    public static SheetPageProgressException find(Throwable failure) {
        // Walks at most 32 causes, returning the first match or null.
        for (int depth = 0; failure != null && depth < 32; depth++, failure = failure.getCause()) {
            if (failure instanceof SheetPageProgressException) {
                return (SheetPageProgressException) failure;
            }
        }
        return null;
    }

    public Reason getReason() { return reason; }
    public double getBodyWidth() { return bodyWidth; }
    public double getBodyHeight() { return bodyHeight; }
    public boolean isBodyAdvanced() { return bodyAdvanced; }
}
