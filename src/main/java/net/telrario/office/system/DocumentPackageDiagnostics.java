/*
 * Summarizes why an Office package could not be opened: a reason, a sheet-reference classification
 * with three counts, and archive-entry and registered-part counts. from accepts only PARSE
 * failures carrying an OfficePackageException and maps that exception's enums to fixed literals;
 * otherwise it returns NONE. suffix prints only the groups that hold data. safeForLogging pairs
 * that suffix with the XML diagnostics' suffix inside a fixed-phrase replacement exception, and
 * addTo writes the reason alone.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.OfficePackageException;

import unnamed.DiagnosticFields;
import unnamed.MiscUtils;

public final class DocumentPackageDiagnostics {
    /**
     * Built through the one-argument constructor, so its sheet kind is "none" and all its counts
     * are -1.
     */
    static final DocumentPackageDiagnostics NONE =
            new DocumentPackageDiagnostics("unknown");

    final String reason;
    /**
     * Holds one of absent, empty, foreign_namespace or none; the value "none" suppresses the
     * sheet-reference group in suffix.
     */
    final String sheetReferenceKind;
    final int sheetReferenceNamespaceCount;
    final int sheetReferenceLegacyCount;
    final int sheetReferenceForeignCount;
    /**
     * A value of -1 here and in registeredPartCount keeps both counts out of suffix unless the
     * other count is at least 0.
     */
    final int archiveEntryCount;
    final int registeredPartCount;

    private DocumentPackageDiagnostics(String reason) {
        this(reason, "none", -1, -1, -1, -1, -1);
    }

    /**
     * Full constructor used by from; the one-argument form fills the rest with "none" and -1.
     */
    private DocumentPackageDiagnostics(String reason, String sheetReferenceKind,
                                       int sheetReferenceNamespaceCount,
                                       int sheetReferenceLegacyCount,
                                       int sheetReferenceForeignCount,
                                       int archiveEntryCount,
                                       int registeredPartCount) {
        this.reason = reason;
        this.sheetReferenceKind = sheetReferenceKind;
        this.sheetReferenceNamespaceCount = sheetReferenceNamespaceCount;
        this.sheetReferenceLegacyCount = sheetReferenceLegacyCount;
        this.sheetReferenceForeignCount = sheetReferenceForeignCount;
        this.archiveEntryCount = archiveEntryCount;
        this.registeredPartCount = registeredPartCount;
    }

    public static DocumentPackageDiagnostics from(Throwable error) {
        if (DocumentFailure.classify(error, true) != DocumentFailure.PARSE) {
            return NONE;
        }
        OfficePackageException package_ = OfficePackageException.find(error);
        if (package_ == null) return NONE;
        // Counts are taken as returned, with no range check here, so negative values pass into
        // suffix and decide whether the count group prints.
        return new DocumentPackageDiagnostics(safeReason(package_.getReason()),
                safeSheetReferenceKind(package_.getSheetReferenceKind()),
                package_.getSheetReferenceNamespaceCount(),
                package_.getSheetReferenceLegacyCount(),
                package_.getSheetReferenceForeignCount(),
                package_.getArchiveEntryCount(),
                package_.getRegisteredPartCount());
    }

    public static Throwable safeForLogging(Throwable error) {
        if (OfficePackageException.find(error) == null) return error;

        RuntimeException safe = new RuntimeException("Office package connection failed"
                + from(error).suffix() + DocumentXmlDiagnostics.from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Keeps at most 24 frames of the outer throwable, and the new exception has no cause.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    private static String safeReason(OfficePackageException.Reason reason) {
        // Null is handled before the switch because switching on a null enum reference throws
        // NullPointerException; unlisted constants also end as "unknown".
        if (reason == null) return "unknown";
        switch (reason) {
            case EMPTY_PACKAGE:
                return "empty_package";
            case MISSING_ROOT_RELATIONSHIPS:
                return "missing_root_relationships";
            case ROOT_RELATIONSHIPS_INVALID:
                return "root_relationships_invalid";
            case MISSING_MAIN_RELATIONSHIP:
                return "missing_main_relationship";
            case INVALID_MAIN_TARGET:
                return "invalid_main_target";
            case MISSING_MAIN_PART:
                return "missing_main_part";
            case AMBIGUOUS_MAIN_RELATIONSHIP:
                return "ambiguous_main_relationship";
            case MISSING_SHEET_RELATIONSHIP:
                return "missing_sheet_relationship";
            case AMBIGUOUS_SHEET_RELATIONSHIP:
                return "ambiguous_sheet_relationship";
            case UNSUPPORTED_SHEET_RELATIONSHIP:
                return "unsupported_sheet_relationship";
            case INVALID_SHEET_TARGET:
                return "invalid_sheet_target";
            case MISSING_SHEET_PART:
                return "missing_sheet_part";
            case INVALID_SHEET_CONTENT_TYPE:
                return "invalid_sheet_content_type";
            case INVALID_SHEET_CONTENT:
                return "invalid_sheet_content";
            case INVALID_SHEET_REFERENCE:
                return "invalid_sheet_reference";
            case INVALID_SHARED_RELATIONSHIP:
                return "invalid_shared_relationship";
            case MISSING_CONTENT_TYPES:
                return "missing_content_types";
            case INVALID_DOCX_DEFAULT_CONTENT_TYPE:
                return "invalid_docx_default_content_type";
            case MISSING_SLIDE_RELATIONSHIP:
                return "missing_slide_relationship";
            case INVALID_SLIDE_TARGET:
                return "invalid_slide_target";
            case MISSING_SLIDE_PART:
                return "missing_slide_part";
            case MISSING_SLIDE_LAYOUT_PART:
                return "missing_slide_layout_part";
            case MISSING_SLIDE_MASTER_PART:
                return "missing_slide_master_part";
            case INVALID_RELATIONSHIPS_PART:
                return "invalid_relationships_part";
            case INVALID_SLIDE_LAYOUT_TARGET:
                return "invalid_slide_layout_target";
            case INVALID_SLIDE_MASTER_TARGET:
                return "invalid_slide_master_target";
            case MISSING_DRAWING_RELATIONSHIP:
                return "missing_drawing_relationship";
            case INVALID_DRAWING_TARGET:
                return "invalid_drawing_target";
            case MISSING_DRAWING_PART:
                return "missing_drawing_part";
            case UNSUPPORTED_DRAWING_RELATIONSHIP:
                return "unsupported_drawing_relationship";
            case AMBIGUOUS_PACKAGE_PART:
                return "ambiguous_package_part";
            default:
                return "unknown";
        }
    }

    private static String safeSheetReferenceKind(OfficePackageException.SheetReferenceKind kind) {
        // Null and any constant other than the three listed become "none", which suffix then
        // leaves out.
        if (kind == null) return "none";
        switch (kind) {
            case ABSENT:
                return "absent";
            case EMPTY:
                return "empty";
            case FOREIGN_NAMESPACE:
                return "foreign_namespace";
            default:
                return "none";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        // Only the reason is written as a field; the counts and sheet-reference details appear
        // only in the suffix text.
        fields.putString("document_package_reason", reason);
        return fields;
    }

    public String suffix() {
        // The sentinel prints nothing, while any instance built by from prints at least its
        // reason.
        if (this == NONE) return "";
        String suffix = "; package_reason=" + reason;
        // Both counts print together once either one is non-negative: archive 12 and registered -1
        // give "; package_archive_entries=12; package_registered_parts=-1".
        if (archiveEntryCount >= 0 || registeredPartCount >= 0) {
            suffix = MiscUtils.newBuilderWith(suffix, "; package_archive_entries=").append(archiveEntryCount)
                    .append("; package_registered_parts=").append(registeredPartCount).toString();
        }
        // Without a classified sheet reference the suffix ends after the reason and counts.
        // Otherwise the kind and all three sheet-reference counts follow, for example kind empty
        // with counts 0, 0 and 0.
        if ("none".equals(sheetReferenceKind)) return suffix;
        return MiscUtils.newBuilderWith(suffix, "; sheet_reference_kind=").append(sheetReferenceKind)
                .append("; sheet_reference_namespace_count=")
                .append(sheetReferenceNamespaceCount)
                .append("; sheet_reference_legacy_count=")
                .append(sheetReferenceLegacyCount)
                .append("; sheet_reference_foreign_count=")
                .append(sheetReferenceForeignCount).toString();
    }
}
