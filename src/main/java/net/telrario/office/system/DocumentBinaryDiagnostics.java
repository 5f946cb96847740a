/*
 * Turns a failure from the Office binary record readers into a fixed set of labelled fields for
 * diagnostics and log messages. The static from method finds the first matching record exception
 * in the error and checks the failure class before it builds an instance, and it returns the
 * shared NONE value when nothing matches. Callers then use addTo to write the fields into a
 * DiagnosticFields, or suffix to append them to a message, which is how safeForLogging builds
 * its replacement error.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.LeftoverData;
import net.telrario.office.util.BiffConstantValueException;
import net.telrario.office.util.EscherRecordException;

import unnamed.DiagnosticFields;

final class DocumentBinaryDiagnostics {
    /**
     * Shared "no diagnostics" value; suffix tests for it by identity, so other code must return
     * this exact instance rather than build an equal one.
     */
    static final DocumentBinaryDiagnostics NONE = new DocumentBinaryDiagnostics(
            "unknown", -1, -1, -1, -1, -1, false);

    final String reason;
    final int recordId;
    final int offset;
    final int declaredLength;
    final int availableLength;
    final int limit;
    final boolean container;

    private DocumentBinaryDiagnostics(String reason,
                                      int recordId,
                                      int offset,
                                      int declaredLength,
                                      int availableLength,
                                      int limit,
                                      boolean container) {
        this.reason = reason;
        this.recordId = recordId;
        this.offset = offset;
        this.declaredLength = declaredLength;
        this.availableLength = availableLength;
        this.limit = limit;
        this.container = container;
    }

    /**
     * Checks in a fixed order: an Escher exception wins, and only when there is none are the
     * leftover-data and BIFF constant exceptions tried, leftover data first. The leftover and
     * constant branches need the failure to be PARSE; every other case yields NONE.
     */
    public static DocumentBinaryDiagnostics from(Throwable error) {
        DocumentFailure failure = DocumentFailure.classify(error, true);
        EscherRecordException exception = EscherRecordException.find(error);
        if (exception == null) {
            LeftoverData leftoverData =
                    LeftoverData.find(error);
            // The leftover-data counts are placed in the offset, declared and available slots, and
            // limit stays -1 because this case has no limit.
            if (leftoverData != null && failure == DocumentFailure.PARSE) {
                return new DocumentBinaryDiagnostics(
                        "biff_unread_record_data",
                        leftoverData.getRecordSid(),
                        leftoverData.getConsumedByteCount(),
                        leftoverData.getDeclaredByteCount(),
                        leftoverData.getRemainingByteCount(),
                        -1,
                        false);
            }
            BiffConstantValueException biffConstant =
                    BiffConstantValueException.find(error);
            // Only the record id is known here, and the reason enum is reduced to two labels:
            // BOOLEAN_ENCODING gets its own label and every other reason counts as an unknown
            // type.
            if (biffConstant != null && failure == DocumentFailure.PARSE) {
                return new DocumentBinaryDiagnostics(
                        biffConstant.getReason()
                                == BiffConstantValueException.Reason.BOOLEAN_ENCODING
                                ? "biff_constant_boolean_encoding"
                                : "biff_constant_unknown_type",
                        biffConstant.getRecordId(),
                        -1,
                        -1,
                        -1,
                        -1,
                        false);
            }
            return NONE;
        }
        // Escher details are kept for PARSE failures, or for LIMIT failures whose reason is
        // SIZE_LIMIT. For example, LIMIT with TRUNCATED_PAYLOAD returns NONE, and PARSE with any
        // reason is reported.
        if (failure != DocumentFailure.PARSE
                && (failure != DocumentFailure.LIMIT
                || exception.getReason()
                != EscherRecordException.Reason.SIZE_LIMIT)) {
            return NONE;
        }
        return new DocumentBinaryDiagnostics(
                safeReason(exception.getReason()),
                exception.getRecordId(),
                exception.getOffset(),
                exception.getDeclaredLength(),
                exception.getAvailableLength(),
                exception.getLimit(),
                exception.isContainer());
    }

    // Replaces the error with a summary carrying only the diagnostic fields and the first 24 frames.
    public static Throwable safeForLogging(Throwable error) {
        // Errors that contain none of the three record exceptions are passed back unchanged.
        if (EscherRecordException.find(error) == null
                && BiffConstantValueException.find(error) == null
                && LeftoverData.find(error) == null) {
            return error;
        }
        // The replacement is built from the message alone and gets no cause, so neither the
        // original message nor its cause chain is carried into the log. If from gives NONE, only
        // the fixed text and the limit suffix remain.
        Throwable safe = new RuntimeException(
                "Office binary record failed"
                        + from(error).suffix()
                        + DocumentLimitDiagnostics.from(error).suffix());
        // Copies at most 24 frames: a 30-frame trace is cut to 24, and a 10-frame trace keeps all
        // 10.
        safe.setStackTrace(Arrays.copyOf(
                error.getStackTrace(), Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /**
     * Maps each reason to a fixed lowercase label, so only these known strings ever reach the
     * diagnostics.
     */
    private static String safeReason(EscherRecordException.Reason reason) {
        switch (reason) {
            case NEGATIVE_LENGTH:     return "escher_negative_length";
            case TRUNCATED_PAYLOAD:   return "escher_truncated_payload";
            case SIZE_LIMIT:          return "escher_size_limit";
            case BSE_CHILD_TRUNCATED_HEADER:
                return "escher_bse_child_truncated_header";
            case BSE_CHILD_EXCEEDS_PARENT:
                return "escher_bse_child_exceeds_parent";
            case BSE_INVALID_NAME:    return "escher_bse_invalid_name";
            case BSE_NAME_EXCEEDS_PARENT:
                return "escher_bse_name_exceeds_parent";
            // Any reason not listed above, including ones added to the enum later, is reported as
            // a truncated header.
            default:                  return "escher_truncated_header";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_binary_reason", reason);
        // putInt takes the value first and the key second, the reverse of putString.
        diagnostics.putInt(recordId, "document_binary_record_id");
        diagnostics.putInt(offset, "document_binary_offset");
        diagnostics.putInt(declaredLength, "document_binary_declared_length");
        diagnostics.putInt(availableLength, "document_binary_available_length");
        diagnostics.putInt(limit, "document_binary_limit");
        // The container flag is written straight into the attributes map as the text "true" or
        // "false".
        diagnostics.attributes.put("document_binary_container", Boolean.toString(container));
        return diagnostics;
    }

    public String suffix() {
        // NONE adds nothing to a message, so callers can always append the suffix without checking
        // first.
        if (this == NONE) {
            return "";
        }
        return "; binary_reason=" + reason
                + "; binary_record_id=" + recordId
                + "; binary_offset=" + offset
                + "; binary_declared_length=" + declaredLength
                + "; binary_available_length=" + availableLength
                + "; binary_limit=" + limit
                + "; binary_container=" + container;
    }
}
