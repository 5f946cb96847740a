/*
 * Builds a rejection whose fields are normalized at construction, and find walks a cause chain to
 * recover it from wrapping exceptions.
 */
package net.telrario.office.util;

/**
 * Structured rejection of a spreadsheet font reference. It carries only
 * numeric and enum details, no font value or document text.
 */
public final class FontReferenceException extends IllegalArgumentException {

    public enum Stage {
        STYLE, CELL_PAINT, CELL_FORMAT, CELL_ATTRIBUTE, UNKNOWN
    }

    public enum Reason {
        INVALID_LEXICAL, NEGATIVE_INDEX, OUTSIDE_SUPPORTED_RANGE,
        MISSING_RESOURCE, UNKNOWN
    }

    private final Stage stage;
    private final Reason reason;
    private final long referenceIndex;
    private final int fontCount;
    private final int characterCount;

    public FontReferenceException(final Stage stage, final Reason reason,
                                  final long referenceIndex,
                                  final int fontCount,
                                  final int characterCount) {
        super("Invalid spreadsheet font reference");
        // A null stage or reason becomes UNKNOWN, so the getters never return null.
        this.stage = stage == null ? Stage.UNKNOWN : stage;
        this.reason = reason == null ? Reason.UNKNOWN : reason;
        this.referenceIndex = referenceIndex;
        // Clamping maps any negative count to -1, so -5 becomes -1 while 0 and larger pass
        // through; referenceIndex is stored as given, negative values included.
        this.fontCount = Math.max(-1, fontCount);
        this.characterCount = Math.max(-1, characterCount);
    }

    public static FontReferenceException find(Throwable error) {
        // Stops after 32 links, so a cyclic or very deep cause chain cannot loop forever. Returns
        // the first match nearest the given error, or null.
        for (int depth = 0; error != null && depth < 32;
             depth++, error = error.getCause()) {
            if (error instanceof FontReferenceException) {
                return (FontReferenceException) error;
            }
        }
        return null;
    }

    public int getCharacterCount() { return characterCount; }

    public int getFontCount() { return fontCount; }

    public Reason getReason() { return reason; }

    public long getReferenceIndex() { return referenceIndex; }

    public Stage getStage() { return stage; }
}
