/*
 * Unchecked exception describing why an Office package was rejected. Detail fields are kept only
 * when they fit the reason: sheet-reference counts only for MISSING_SHEET_RELATIONSHIP, and
 * archive counts only for EMPTY_PACKAGE. Otherwise they read as NONE or -1.
 * `isIsolatedEmptySheetReference` and `isConfirmedEmptyArchive` let callers recognise specific
 * cases, and `find` locates an instance in a cause chain.
 */
package net.telrario.office.util;

public final class OfficePackageException extends RuntimeException {
    public enum Reason {
        EMPTY_PACKAGE,
        MISSING_ROOT_RELATIONSHIPS,
        ROOT_RELATIONSHIPS_INVALID,
        MISSING_MAIN_RELATIONSHIP,
        INVALID_MAIN_TARGET,
        MISSING_MAIN_PART,
        AMBIGUOUS_MAIN_RELATIONSHIP,
        MISSING_SHEET_RELATIONSHIP,
        AMBIGUOUS_SHEET_RELATIONSHIP,
        UNSUPPORTED_SHEET_RELATIONSHIP,
        INVALID_SHEET_TARGET,
        MISSING_SHEET_PART,
        INVALID_SHEET_CONTENT_TYPE,
        INVALID_SHEET_CONTENT,
        INVALID_SHEET_REFERENCE,
        INVALID_SHARED_RELATIONSHIP,
        MISSING_CONTENT_TYPES,
        INVALID_DOCX_DEFAULT_CONTENT_TYPE,
        MISSING_SLIDE_RELATIONSHIP,
        INVALID_SLIDE_TARGET,
        MISSING_SLIDE_PART,
        MISSING_SLIDE_LAYOUT_PART,
        MISSING_SLIDE_MASTER_PART,
        INVALID_RELATIONSHIPS_PART,
        INVALID_SLIDE_LAYOUT_TARGET,
        INVALID_SLIDE_MASTER_TARGET,
        MISSING_DRAWING_RELATIONSHIP,
        INVALID_DRAWING_TARGET,
        MISSING_DRAWING_PART,
        UNSUPPORTED_DRAWING_RELATIONSHIP,
        AMBIGUOUS_PACKAGE_PART,
        UNKNOWN
    }

    public enum SheetReferenceKind {
        NONE,
        ABSENT,
        EMPTY,
        FOREIGN_NAMESPACE
    }

    private final Reason reason;
    private final SheetReferenceKind sheetReferenceKind;
    private final int sheetReferenceNamespaceCount;
    private final int sheetReferenceLegacyCount;
    private final int sheetReferenceForeignCount;
    private final int archiveEntryCount;
    private final int registeredPartCount;
    private final boolean confirmedEmptyArchive;

    public OfficePackageException(Reason reason) {
        this(reason, (Throwable) null);
    }

    public OfficePackageException(Reason reason, Throwable cause) {
        this(reason, cause, SheetReferenceKind.NONE, -1, -1, -1, -1, -1, false);
    }

    /**
     * Archive and part counts survive only when the reason is EMPTY_PACKAGE. With any other
     * reason, both getters return -1.
     */
    public OfficePackageException(Reason reason, int archiveEntryCount,
                                  int registeredPartCount) {
        this(reason, null, SheetReferenceKind.NONE, -1, -1, -1,
                archiveEntryCount, registeredPartCount, false);
    }

    /**
     * Constructor for sheet reference exceptions.
     */
    public OfficePackageException(Reason reason,
                                  SheetReferenceKind sheetReferenceKind,
                                  int namespaceCount,
                                  int legacyCount,
                                  int foreignCount) {
        this(reason, null, sheetReferenceKind, namespaceCount, legacyCount,
                foreignCount, -1, -1, false);
    }

    private OfficePackageException(Reason reason, Throwable cause,
                                   SheetReferenceKind sheetReferenceKind,
                                   int namespaceCount,
                                   int legacyCount,
                                   int foreignCount,
                                   int archiveEntryCount,
                                   int registeredPartCount,
                                   boolean confirmedEmptyArchive) {
        super("Invalid Office package structure", cause);
        // A null reason becomes UNKNOWN, which also discards any sheet or archive details passed
        // in.
        this.reason = reason == null ? Reason.UNKNOWN : reason;
        // For example, an INVALID_SHEET_REFERENCE reason with kind EMPTY is stored as kind NONE
        // with all three counts -1.
        boolean sheetReferenceReason =
                this.reason == Reason.MISSING_SHEET_RELATIONSHIP
                        && sheetReferenceKind != null
                        && sheetReferenceKind != SheetReferenceKind.NONE;
        this.sheetReferenceKind = sheetReferenceReason
                ? sheetReferenceKind : SheetReferenceKind.NONE;
        this.sheetReferenceNamespaceCount = sheetReferenceReason
                ? Math.max(-1, namespaceCount) : -1;
        this.sheetReferenceLegacyCount = sheetReferenceReason
                ? Math.max(-1, legacyCount) : -1;
        this.sheetReferenceForeignCount = sheetReferenceReason
                ? Math.max(-1, foreignCount) : -1;
        boolean emptyReason = this.reason == Reason.EMPTY_PACKAGE;
        this.archiveEntryCount =
                emptyReason ? Math.max(-1, archiveEntryCount) : -1;
        this.registeredPartCount =
                emptyReason ? Math.max(-1, registeredPartCount) : -1;
        // Stored regardless of reason. Only the `confirmedEmptyArchive` factory passes true, so no
        // public constructor can set it.
        this.confirmedEmptyArchive = confirmedEmptyArchive;
    }

    /**
     * Creates the rejection for a package archive with no entries.
     */
    public static OfficePackageException confirmedEmptyArchive() {
        // Records zero archive entries and zero registered parts alongside the confirmed flag.
        return new OfficePackageException(Reason.EMPTY_PACKAGE, null,
                SheetReferenceKind.NONE, -1, -1, -1, 0, 0, true);
    }

    public static OfficePackageException find(Throwable throwable) {
        Throwable current = throwable;
        // `depth` increments after each step, so at most 32 throwables are checked before null is
        // returned.
        for (int depth = 0; current != null && depth < 32;
             current = current.getCause(), depth++) {
            if (current instanceof OfficePackageException) {
                return (OfficePackageException) current;
            }
        }
        return null;
    }

    public Reason getReason() {
        return reason;
    }

    public SheetReferenceKind getSheetReferenceKind() {
        return sheetReferenceKind;
    }

    public int getSheetReferenceNamespaceCount() {
        return sheetReferenceNamespaceCount;
    }

    public int getSheetReferenceLegacyCount() {
        return sheetReferenceLegacyCount;
    }

    public int getSheetReferenceForeignCount() {
        return sheetReferenceForeignCount;
    }

    public int getArchiveEntryCount() {
        return archiveEntryCount;
    }

    public int getRegisteredPartCount() {
        return registeredPartCount;
    }

    public boolean isConfirmedEmptyArchive() {
        return confirmedEmptyArchive;
    }

    /**
     * Recognizes a missing sheet relationship caused by exactly one empty
     * namespaced reference and no legacy or foreign references.
     */
    public boolean isIsolatedEmptySheetReference() {
        // Counts are -1 unless the sheet constructor was used with MISSING_SHEET_RELATIONSHIP, so
        // instances from other constructors always return false. A namespace count of 2 also
        // fails.
        return reason == Reason.MISSING_SHEET_RELATIONSHIP
                && sheetReferenceKind == SheetReferenceKind.EMPTY
                && sheetReferenceNamespaceCount == 1
                && sheetReferenceLegacyCount == 0
                && sheetReferenceForeignCount == 0;
    }
}
