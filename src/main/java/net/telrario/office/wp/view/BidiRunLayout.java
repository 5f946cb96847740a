/*
 * Splits a string into directional runs for line-based layout. plan gives every character of a
 * flagged line the right-to-left class and runs java.text.Bidi over the whole string with a forced
 * base direction. It then cuts runs at level changes and line ends, tags each run with the span of
 * its same-level stretch, and reorders a copy for display. containsRtl and firstStrongRightToLeft
 * are standalone scans that need no plan.
 */
package net.telrario.office.wp.view;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Unicode Bidi run planning for text split into layout lines.
 *
 * <p>Layout lines flagged as right-to-left are embedded at level 1. The text is split into runs
 * that do not cross a line boundary or a level change. Each run records the bounds of its
 * same-level context. Runs are returned both in logical order and in visual order.
 */
final class BidiRunLayout {
    /**
     * Cap on run count; plan returns null as soon as the logical list grows past it.
     */
    private static final int MAX_FRAGMENTS = 4096;
    /**
     * Longest string plan accepts before returning null.
     */
    static final int MAX_LINE_CHARACTERS = 65536;

    private BidiRunLayout() {}

    /** Returns true when the range contains right-to-left text or right-to-left formatting characters. */
    public static boolean containsRtl(CharSequence s, int start, int end) {
        for (int i = Math.max(0, start), limit = Math.min(s.length(), end); i < limit; i++) {
            char ch = s.charAt(i);
            // No character below 0x80 has a right-to-left directionality, so the lookup is skipped
            // for plain ASCII.
            if (ch < 0x0080) continue;
            byte d = Character.getDirectionality(ch);
            if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                    || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE
                    || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ISOLATE) return true;
        }
        return false;
    }

    /** Returns true when the first strong directional character is right-to-left. */
    public static boolean firstStrongRightToLeft(CharSequence text) {
        // Digits, spaces and other weak or neutral characters are passed over; text with no L, R
        // or AL character counts as left-to-right.
        for (int i = 0; i < text.length(); i++) {
            byte direction = Character.getDirectionality(text.charAt(i));
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) return false;
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) return true;
        }
        return false;
    }

    /**
     * Builds directional runs for the given layout lines.
     *
     * <p>{@code lineEnds} must be non-decreasing and end at the text length. Returns null for
     * empty or too long text, invalid line ends, or too many runs.
     */
    public static Plan plan(String s, int[] lineEnds, boolean[] layoutLineRtl, boolean paragraphRtl) {
        if (s == null || s.isEmpty() || s.length() > MAX_LINE_CHARACTERS || lineEnds.length == 0
                || lineEnds[lineEnds.length - 1] != s.length()) return null;
        // Zero entries keep each character's own bidi class, and nonzero entries replace it.
        byte[] override = new byte[s.length()];
        int start = 0;
        for (int line = 0; line < lineEnds.length; line++) {
            int end = lineEnds[line];
            // Rejects decreasing ends; equal ends give an empty line, which is allowed.
            if (end < start || end > s.length()) return null;
            // Lines flagged right-to-left get embedding level 1.
            if (layoutLineRtl != null && line < layoutLineRtl.length && layoutLineRtl[line])
                Arrays.fill(override, start, end, Character.DIRECTIONALITY_RIGHT_TO_LEFT);
            start = end;
        }

        // All lines are resolved as one paragraph, so neighbouring lines can affect each other's
        // levels.
        Bidi bidi = new Bidi(s.toCharArray(), 0, override, 0, s.length(), paragraphRtl ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
        // For each character, previous and next hold the bounds of the maximal same-level stretch
        // containing it, ignoring line ends; for levels 0,0,1,1,0, index 2 gets 2 and 4.
        int[] previous = new int[s.length()];
        int[] next = new int[s.length()];
        for (int i = 0; i < s.length(); ) {
            int j = i + 1;
            while (j < s.length() && bidi.getLevelAt(j) == bidi.getLevelAt(i)) j++;
            Arrays.fill(previous, i, j, i);
            Arrays.fill(next, i, j, j);
            i = j;
        }

        ArrayList<Run> logical = new ArrayList<Run>();
        int line = 0;
        for (int pos = 0; pos < s.length(); ) {
            while (line + 1 < lineEnds.length && pos >= lineEnds[line]) line++;
            int end = lineEnds[line];
            byte level = (byte) bidi.getLevelAt(pos);
            int j = pos + 1;
            while (j < end && bidi.getLevelAt(j) == level) j++;
            logical.add(new Run(line, pos, j, level, previous[pos], next[pos]));
            if (logical.size() > MAX_FRAGMENTS) return null;
            pos = j;
        }
        Run[] logicalArray = logical.toArray(new Run[0]);
        // reorderVisually permutes only the clone, which leaves the logical array in text order.
        Run[] visual = logicalArray.clone();
        byte[] levels = new byte[logicalArray.length];
        for (int i = 0; i < logicalArray.length; i++) levels[i] = logicalArray[i].level;
        Bidi.reorderVisually(levels, 0, visual, 0, visual.length);
        // The base level is odd exactly when paragraphRtl was true, because the direction was
        // forced.
        return new Plan(logicalArray, visual, (bidi.getBaseLevel() & 1) != 0);
    }

    static final class Plan {
        final Run[] logical;
        final Run[] visual;
        final boolean rightToLeft;
        public Plan(Run[] logical, Run[] visual, boolean rightToLeft) {
            this.logical = logical; this.visual = visual; this.rightToLeft = rightToLeft;
        }
    }

    static final class Run {
        /**
         * owner is the layout line index; start and end are half-open offsets into the string.
         */
        final int owner, start, end, contextStart, contextEnd;
        final byte level;
        public Run(int owner, int start, int end, byte level, int contextStart, int contextEnd) {
            this.owner = owner; this.start = start; this.end = end; this.level = level; this.contextStart = contextStart; this.contextEnd = contextEnd;
        }
        /**
         * Odd embedding levels are right-to-left.
         */
        public boolean rightToLeft() { return (level & 1) != 0; }
    }
}
