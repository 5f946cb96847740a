/*
 * Reports a cell style reference the workbook cannot satisfy. It carries the requested index,
 * three style counts and how far the styles part had loaded, so a handler can tell a bad index
 * from styles that never loaded. As an IllegalArgumentException it is unchecked. find scans up to
 * 32 causes and returns the first instance or null.
 */
package net.telrario.office.util;

/** A cell that refers to a cell style the workbook does not have. */
public class XlsxStyleException extends IllegalArgumentException {
    public enum Reason { INVALID_INDEX, MISSING_REFERENCE }

    /** How far the workbook's styles part was read. */
    public enum LoadState { ABSENT, LOADING, LOADED, FAILED }

    private final Reason reason;
    /**
     * The constructor keeps all four counts exactly as passed. Nothing here ties them to one
     * another or checks the index against them.
     */
    private final int requestedStyleIndex, registeredStyleCount, loadedStyleCount, declaredStyleCount;
    private final LoadState loadState;

    public XlsxStyleException(Reason reason, int requestedStyleIndex, int registeredStyleCount, int loadedStyleCount,
                              int declaredStyleCount, LoadState loadState) {
        super("Invalid cell style reference: " + reason);
        this.reason = reason;
        this.requestedStyleIndex = requestedStyleIndex;
        this.registeredStyleCount = registeredStyleCount;
        this.loadedStyleCount = loadedStyleCount;
        this.declaredStyleCount = declaredStyleCount;
        this.loadState = loadState;
    }

    public static XlsxStyleException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof XlsxStyleException) return (XlsxStyleException) throwable;
        }
        return null;
    }

    public Reason getReason() { return reason; }

    public int getRequestedStyleIndex() { return requestedStyleIndex; }

    public int getRegisteredStyleCount() { return registeredStyleCount; }

    public int getLoadedStyleCount() { return loadedStyleCount; }

    public int getDeclaredStyleCount() { return declaredStyleCount; }

    public LoadState getLoadState() { return loadState; }
}
