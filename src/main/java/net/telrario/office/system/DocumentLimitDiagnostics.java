/*
 * Turns a resource-limit failure into a fixed set of loggable facts: a kind string picked from a
 * closed list, plus the observed and maximum values. from classifies the throwable and builds an
 * instance only for LIMIT failures that carry a DocumentReadLimitException with a known kind;
 * every other case gets the shared NONE sentinel. safeForLogging replaces the original throwable
 * with a new RuntimeException whose message is a fixed phrase plus suffix(), so no text from the
 * original message reaches the log, and addTo writes the same three values as structured fields.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.DocumentReadLimitException;

import unnamed.DiagnosticFields;

final class DocumentLimitDiagnostics {
    /**
     * Sentinel returned whenever no limit details apply. suffix tests it by identity, so only this
     * exact instance prints nothing, while addTo still writes its "unknown" and -1 values.
     */
    static final DocumentLimitDiagnostics NONE = new DocumentLimitDiagnostics("unknown", -1L, -1L);

    final String kind;
    final long observed;
    final long maximum;

    private DocumentLimitDiagnostics(String kind, long observed, long maximum) {
        this.kind = kind;
        this.observed = observed;
        this.maximum = maximum;
    }

    public static DocumentLimitDiagnostics from(Throwable error) {
        // The flag is fixed to true here, unlike the chart diagnostics, which forward their own
        // native64 value.
        if (DocumentFailure.classify(error, true) != DocumentFailure.LIMIT) {
            return NONE;
        }
        DocumentReadLimitException failure = DocumentReadLimitException.find(error);
        // A found exception whose kind is UNKNOWN is treated like no exception, so the sentinel
        // comes back rather than an instance labelled "unknown".
        if (failure == null || failure.getKind() == DocumentReadLimitException.Kind.UNKNOWN) {
            return NONE;
        }
        return new DocumentLimitDiagnostics(
                safeKind(failure.getKind()),
                failure.getObserved(),
                failure.getMaximum());
    }

    public static Throwable safeForLogging(Throwable error) {
        // Throwables without a limit exception pass through unchanged. When one exists but
        // classify does not report LIMIT, from yields NONE and the message is only the fixed
        // phrase.
        if (DocumentReadLimitException.find(error) == null) return error;

        RuntimeException safe = new RuntimeException("Office document resource limit failed"
                + from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Keeps at most the first 24 frames of the outer throwable: 40 frames become 24, and 10
        // stay 10. The new exception has no cause, so the frames and messages of nested causes are
        // dropped.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    /**
     * Maps each enum constant to a fixed lowercase literal, so only these strings reach logs; any
     * constant not listed falls to "unknown".
     */
    private static String safeKind(DocumentReadLimitException.Kind kind) {
        switch (kind) {
            case ZIP_ENTRY_BYTES:
                return "zip_entry_bytes";
            case ZIP_TOTAL_BYTES:
                return "zip_total_bytes";
            case ZIP_ENTRY_COUNT:
                return "zip_entry_count";
            case ZIP_COMPRESSION_RATIO:
                return "zip_compression_ratio";
            case XML_ELEMENT_TEXT:
                return "xml_element_text";
            case XML_TOTAL_TEXT:
                return "xml_total_text";
            case XML_NODE_COUNT:
                return "xml_node_count";
            case XML_DEPTH:
                return "xml_depth";
            case XML_ATTRIBUTE_COUNT:
                return "xml_attribute_count";
            case XML_ELEMENT_NAME:
                return "xml_element_name";
            case XML_ATTRIBUTE_NAME:
                return "xml_attribute_name";
            case XML_NAMESPACE_PREFIX:
                return "xml_namespace_prefix";
            case XML_NAMESPACE_URI:
                return "xml_namespace_uri";
            case XML_NAMESPACE_COUNT:
                return "xml_namespace_count";
            case XML_DOCTYPE:
                return "xml_doctype";
            case XLSX_SHARED_STRING_INDEX:
                return "xlsx_shared_string_index";
            case BINARY_RECORD_BYTES:
                return "binary_record_bytes";
            case BINARY_STREAM_BYTES:
                return "binary_stream_bytes";
            case HWP_WASM_BYTES:
                return "hwp_wasm_bytes";
            case HWP_INPUT_BYTES:
                return "hwp_input_bytes";
            case HWP_INPUT_LENGTH_HEADER:
                return "hwp_input_length_header";
            case HWP_INPUT_LENGTH_MISMATCH:
                return "hwp_input_length_mismatch";
            case HWP_PAGE_COUNT:
                return "hwp_page_count";
            case HWP_PAGE_COUNT_INVALID:
                return "hwp_page_count_invalid";
            case HWP_PAGE_GEOMETRY_INVALID:
                return "hwp_page_geometry_invalid";
            case HWP_PAGE_DIMENSION_CEIL:
                return "hwp_page_dimension_ceil";
            case HWP_PAGE_ASPECT_RATIO_CEIL:
                return "hwp_page_aspect_ratio_ceil";
            case HWP_PAGE_SVG_INVALID:
                return "hwp_page_svg_invalid";
            case HWP_PAGE_SVG_BYTES:
                return "hwp_page_svg_bytes";
            case HWP_PAGE_NODES:
                return "hwp_page_nodes";
            case HWP_RESIDENT_PAGES:
                return "hwp_resident_pages";
            case HWP_RESIDENT_SVG_BYTES:
                return "hwp_resident_svg_bytes";
            case HWP_RESIDENT_NODES:
                return "hwp_resident_nodes";
            case HWP_EXPORT_PAGES:
                return "hwp_export_pages";
            case HWP_EXPORT_SVG_BYTES:
                return "hwp_export_svg_bytes";
            case HWP_EXPORT_NODES:
                return "hwp_export_nodes";
            case HWP_RENDERER_CLOSED:
                return "hwp_renderer_closed";
            case JTD_INPUT_BYTES:
                return "jtd_input_bytes";
            case JTD_DECODED_BYTES:
                return "jtd_decoded_bytes";
            case JTD_COMPRESSION_RATIO:
                return "jtd_compression_ratio";
            case JTD_STREAM_COUNT:
                return "jtd_stream_count";
            case HTML_XLS_INPUT_BYTES:
                return "html_xls_input_bytes";
            default:
                return "unknown";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        fields.putString("document_limit_kind", kind);
        // putNumber takes the value first and the key second, the reverse of putString's order.
        fields.putNumber(observed, "document_limit_observed");
        fields.putNumber(maximum, "document_limit_max");
        return fields;
    }

    public String suffix() {
        // With 9 observed against a maximum of 5 the result is "; limit_kind=zip_entry_count;
        // limit_observed=9; limit_max=5", ready to append to a message.
        if (this == NONE) return "";
        return "; limit_kind=" + kind
                + "; limit_observed=" + observed
                + "; limit_max=" + maximum;
    }
}
