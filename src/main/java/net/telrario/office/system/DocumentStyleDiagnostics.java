/*
 * Condenses an invalid spreadsheet style reference into fixed values. For PARSE failures, from
 * reads them off an XlsxStyleException: the reason, requested index, registered, loaded and
 * declared counts, and the load state. addTo writes them into DiagnosticFields, and suffix appends
 * them to a message.
 */
package net.telrario.office.system;

import net.telrario.office.util.XlsxStyleException;

import unnamed.DiagnosticFields;

/** Diagnostic fields for invalid spreadsheet style references. */
final class DocumentStyleDiagnostics {

    /**
     * The index and counts use -1 for "not known". suffix recognises this instance by reference
     * and prints nothing for it.
     */
    static final DocumentStyleDiagnostics NONE =
            new DocumentStyleDiagnostics("unknown", -1, -1, -1, -1, "unknown");

    final String reason;
    final int requestedIndex;
    final int registeredCount;
    final int loadedCount;
    final int declaredCount;
    final String loadState;

    private DocumentStyleDiagnostics(String reason, int requestedIndex,
            int registeredCount, int loadedCount, int declaredCount,
            String loadState) {
        this.reason = reason;
        this.requestedIndex = requestedIndex;
        this.registeredCount = registeredCount;
        this.loadedCount = loadedCount;
        this.declaredCount = declaredCount;
        this.loadState = loadState;
    }

    public static DocumentStyleDiagnostics from(Throwable error) {
        // Classification always uses office2007Plus = true, and only PARSE failures get fields.
        if (DocumentFailure.classify(error, true) != DocumentFailure.PARSE) {
            return NONE;
        }
        XlsxStyleException styleError = XlsxStyleException.find(error);
        if (styleError == null) return NONE;
        // Every reason other than MISSING_REFERENCE, including null, is reported as
        // "invalid_index".
        return new DocumentStyleDiagnostics(
                styleError.getReason() == XlsxStyleException.Reason.MISSING_REFERENCE
                        ? "missing_reference" : "invalid_index",
                styleError.getRequestedStyleIndex(),
                styleError.getRegisteredStyleCount(),
                styleError.getLoadedStyleCount(),
                styleError.getDeclaredStyleCount(),
                safeLoadState(styleError.getLoadState()));
    }

    private static String safeLoadState(XlsxStyleException.LoadState state) {
        // Constants not listed fall to "unknown", so the load state is always one of five fixed
        // words.
        switch (state) {
            case ABSENT: return "absent";
            case LOADING: return "loading";
            case LOADED: return "loaded";
            case FAILED: return "failed";
            default: return "unknown";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_xlsx_style_reason", reason);
        // putInt takes the value first and the key second, the reverse of putString.
        diagnostics.putInt(requestedIndex, "document_xlsx_style_requested_index");
        diagnostics.putInt(registeredCount, "document_xlsx_style_registered_count");
        diagnostics.putInt(loadedCount, "document_xlsx_style_loaded_count");
        diagnostics.putInt(declaredCount, "document_xlsx_style_declared_count");
        diagnostics.putString("document_xlsx_style_load_state", loadState);
        return diagnostics;
    }

    /** Formats the fields as a snake_case message suffix. */
    public String suffix() {
        if (this == NONE) return "";
        // Example: a missing reference to index 7 with 5 registered, 5 loaded, 6 declared and
        // state loaded gives "; xlsx_style_reason=missing_reference; xlsx_style_requested_index=7;
        // xlsx_style_registered_count=5; xlsx_style_loaded_count=5; xlsx_style_declared_count=6;
        // xlsx_style_load_state=loaded".
        return "; xlsx_style_reason=" + reason
                + "; xlsx_style_requested_index=" + requestedIndex
                + "; xlsx_style_registered_count=" + registeredCount
                + "; xlsx_style_loaded_count=" + loadedCount
                + "; xlsx_style_declared_count=" + declaredCount
                + "; xlsx_style_load_state=" + loadState;
    }
}
