/*
 * Condenses a Word character-run range failure into fixed values. For PARSE or RENDER failures,
 * from reads the parent, run and intersection lengths and two text-bounds flags off a
 * WordCharacterRunRangeException, and suffix formats them. safeForLogging swaps such an error for
 * a RuntimeException carrying only that summary.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.WordCharacterRunRangeException;

/** Closed diagnostic values for invalid Word character-run ranges. */
final class DocumentWordCharacterRunDiagnostics {

    /**
     * Placeholder with -1 lengths. suffix prints nothing for it, checked by reference.
     */
    static final DocumentWordCharacterRunDiagnostics NONE =
            new DocumentWordCharacterRunDiagnostics("unknown", -1, -1, -1,
                    "unknown", "unknown");

    final String reason;
    final long parentLength;
    final long runLength;
    final long intersectionLength;
    final String parentWithinText;
    final String runWithinText;

    private DocumentWordCharacterRunDiagnostics(String reason,
            long parentLength, long runLength, long intersectionLength,
            String parentWithinText, String runWithinText) {
        this.reason = reason;
        this.parentLength = parentLength;
        this.runLength = runLength;
        this.intersectionLength = intersectionLength;
        this.parentWithinText = parentWithinText;
        this.runWithinText = runWithinText;
    }

    public static DocumentWordCharacterRunDiagnostics from(
            Throwable error, boolean office2007Plus) {
        DocumentFailure category =
                DocumentFailure.classify(error, office2007Plus);
        if (category != DocumentFailure.PARSE
                && category != DocumentFailure.RENDER) {
            // Other categories get NONE even if the exception is present.
            return NONE;
        }
        WordCharacterRunRangeException runError =
                WordCharacterRunRangeException.find(error);
        if (runError == null) return NONE;
        // Whenever fields are built, the reason is always this one fixed value.
        return new DocumentWordCharacterRunDiagnostics(
                "character_run_no_overlap", runError.getParentLength(),
                runError.getRunLength(), runError.getIntersectionLength(),
                safeBounds(runError.getParentTextBounds()),
                safeBounds(runError.getRunTextBounds()));
    }

    private static String safeBounds(WordCharacterRunRangeException.TextBounds bounds) {
        // Compares by identity, so null or any other bound gives "unknown" rather than an error.
        if (bounds == WordCharacterRunRangeException.TextBounds.WITHIN_TEXT) return "true";
        if (bounds == WordCharacterRunRangeException.TextBounds.OUTSIDE_TEXT) return "false";
        return "unknown";
    }

    public static Throwable safeForLogging(Throwable error,
            boolean office2007Plus) {
        if (WordCharacterRunRangeException.find(error) == null) return error;
        // No cause is attached, so only this message and the copied frames are logged. Outside
        // PARSE and RENDER, the message carries no fields.
        Throwable safe = new RuntimeException("Word character run range is invalid"
                + from(error, office2007Plus).suffix());
        // At most the first 24 frames are kept.
        safe.setStackTrace(Arrays.copyOf(error.getStackTrace(),
                Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /** Formats the numeric and closed-enum fields as a message suffix. */
    public String suffix() {
        if (this == NONE) return "";
        // Example: parent 10, run 4, intersection 0, parent within the text and run outside it
        // give "...parent_length=10; word_character_run_length=4;
        // word_character_run_intersection_length=0; word_character_run_parent_within_text=true;
        // word_character_run_within_text=false".
        return "; word_character_run_reason=" + reason
                + "; word_character_run_parent_length=" + parentLength
                + "; word_character_run_length=" + runLength
                + "; word_character_run_intersection_length=" + intersectionLength
                + "; word_character_run_parent_within_text=" + parentWithinText
                + "; word_character_run_within_text=" + runWithinText;
    }
}
