/*
 * Reduces a compound-file header failure to a reason, byte counts, a detected format and a sector
 * shift, for diagnostics and log messages. The static from method classifies the error in strict
 * mode, and it builds an instance only for PARSE or UNSUPPORTED failures that contain a header
 * exception. The header's enums are mapped to fixed labels, and addTo and suffix write out all
 * five fields.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.CfbHeaderException;

import unnamed.DiagnosticFields;

final class DocumentCfbDiagnostics {
    /**
     * Shared "no diagnostics" value; suffix compares against it by identity.
     */
    static final DocumentCfbDiagnostics NONE =
            new DocumentCfbDiagnostics("unknown", -1, -1, "unknown", -1);

    final String reason;
    final int actualBytes;
    final int expectedBytes;
    final String detectedFormat;
    final int sectorShift;

    private DocumentCfbDiagnostics(String reason,
                                   int actualBytes,
                                   int expectedBytes,
                                   String detectedFormat,
                                   int sectorShift) {
        this.reason = reason;
        this.actualBytes = actualBytes;
        this.expectedBytes = expectedBytes;
        this.detectedFormat = detectedFormat;
        this.sectorShift = sectorShift;
    }

    /**
     * Classification always runs in strict mode here, since this method takes no strict flag from
     * the caller.
     */
    public static DocumentCfbDiagnostics from(Throwable error) {
        DocumentFailure failure = DocumentFailure.classify(error, true);
        if (failure != DocumentFailure.PARSE
                && failure != DocumentFailure.UNSUPPORTED) {
            return NONE;
        }
        CfbHeaderException header = CfbHeaderException.find(error);
        if (header == null) {
            return NONE;
        }
        return new DocumentCfbDiagnostics(
                safeReason(header.getReason()),
                header.getActualBytes(),
                header.getExpectedBytes(),
                safeFormat(header.getDetectedFormat()),
                header.getSectorShift());
    }

    // Replaces the error with a summary carrying only the diagnostic fields and the first 24 frames.
    public static Throwable safeForLogging(Throwable error) {
        // Errors without a header exception are passed back unchanged.
        if (CfbHeaderException.find(error) == null) {
            return error;
        }
        // The replacement gets only the summary message and no cause, and its trace is cut to at
        // most 24 frames.
        Throwable safe = new RuntimeException(
                "Office compound-file header failed" + from(error).suffix());
        safe.setStackTrace(Arrays.copyOf(
                error.getStackTrace(), Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /**
     * Turns the detected format into a fixed lowercase label, and any value not listed becomes
     * "unknown".
     */
    private static String safeFormat(CfbHeaderException.Format format) {
        switch (format) {
            case OLE2: return "ole2";
            case ZIP:  return "zip";
            case RTF:  return "rtf";
            case HTML: return "html";
            case XML:  return "xml";
            case PDF:  return "pdf";
            default:   return "unknown";
        }
    }

    /**
     * Any reason other than the three listed, including ones added to the enum later, is reported
     * as a truncated header.
     */
    private static String safeReason(CfbHeaderException.Reason reason) {
        switch (reason) {
            case EMPTY_FILE:              return "cfb_empty_file";
            case INVALID_SIGNATURE:       return "cfb_invalid_signature";
            case UNSUPPORTED_BLOCK_SIZE:  return "cfb_unsupported_block_size";
            default:
                return "cfb_truncated_header";
        }
    }

    /**
     * Unlike the block-chain diagnostics, every field is recorded here, including the detected
     * format.
     */
    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_cfb_reason", reason);
        diagnostics.putInt(actualBytes, "document_cfb_actual_bytes");
        diagnostics.putInt(expectedBytes, "document_cfb_expected_bytes");
        diagnostics.putString("document_cfb_detected_format", detectedFormat);
        diagnostics.putInt(sectorShift, "document_cfb_sector_shift");
        return diagnostics;
    }

    public String suffix() {
        if (this == NONE) {
            return "";
        }
        return "; cfb_reason=" + reason
                + "; cfb_actual_bytes=" + actualBytes
                + "; cfb_expected_bytes=" + expectedBytes
                + "; cfb_detected_format=" + detectedFormat
                + "; cfb_sector_shift=" + sectorShift;
    }
}
