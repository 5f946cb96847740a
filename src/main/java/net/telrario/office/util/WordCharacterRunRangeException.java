/*
 * Checks that a Word run's character range meets its parent's range and returns where their
 * intersection starts. When both ranges are valid and do not meet, it throws an
 * IllegalArgumentException that holds only the two lengths and whether each range lies within the
 * text. Two ranges meet when the larger start does not pass the smaller end. A pair in which
 * either range is invalid is never rejected here. find recovers the exception from a cause chain
 * of up to 32 links.
 */
package net.telrario.office.util;

/**
 * Carries the structural character ranges behind an invalid Word parent/run pair without retaining document text.
 */
public final class WordCharacterRunRangeException extends IllegalArgumentException {
	private final long parentLength;
	private final long runLength;
	/** Always zero, since the ranges do not overlap. */
	private final long intersectionLength;
	private final TextBounds parentTextBounds;
	private final TextBounds runTextBounds;

	private WordCharacterRunRangeException(long parentLength, long runLength, TextBounds parentTextBounds,
			TextBounds runTextBounds) {
		super("Word character run does not overlap its parent range", null);
		this.parentLength = parentLength;
		this.runLength = runLength;
		this.intersectionLength = 0L;
		this.parentTextBounds = parentTextBounds;
		this.runTextBounds = runTextBounds;
	}

	private static TextBounds bounds(int start, int end, int textEnd) {
		if (textEnd < 0) {
			return TextBounds.UNKNOWN;
		}
		// Both ends must be at or below textEnd: with textEnd 8, the range 2 to 10 is OUTSIDE_TEXT
		// and the range 2 to 8 is WITHIN_TEXT.
		return start <= textEnd && end <= textEnd ? TextBounds.WITHIN_TEXT : TextBounds.OUTSIDE_TEXT;
	}

	/**
	 * Returns the start of the intersection of the parent and run ranges; throws when both ranges are valid
	 * but do not overlap.
	 */
	public static int checkedIntersectionStart(int parentStart, int parentEnd, int runStart, int runEnd, int textEnd) {
		int intersectionStart = Math.max(parentStart, runStart);
		int intersectionEnd = Math.min(parentEnd, runEnd);
		// Touching ranges pass: parent 0 to 5 and run 5 to 8 give a start of 5 and an end of 5,
		// and 5 is not greater than 5. Parent 0 to 5 and run 6 to 8 give a start of 6 over an end
		// of 5 and throw.
		if (valid(parentStart, parentEnd) && valid(runStart, runEnd) && intersectionStart > intersectionEnd) {
			throw new WordCharacterRunRangeException((long) parentEnd - parentStart,
					(long) runEnd - runStart, bounds(parentStart, parentEnd, textEnd),
					bounds(runStart, runEnd, textEnd));
		}
		return intersectionStart;
	}

	public static WordCharacterRunRangeException find(Throwable thrown) {
		for (int depth = 0; thrown != null && depth < 32; depth++, thrown = thrown.getCause()) {
			if (thrown instanceof WordCharacterRunRangeException) {
				return (WordCharacterRunRangeException) thrown;
			}
		}
		return null;
	}

	private static boolean valid(int start, int end) {
		return start >= 0 && end >= start;
	}

	public long getIntersectionLength() {
		return intersectionLength;
	}

	public long getParentLength() {
		return parentLength;
	}

	public TextBounds getParentTextBounds() {
		return parentTextBounds;
	}

	public long getRunLength() {
		return runLength;
	}

	public TextBounds getRunTextBounds() {
		return runTextBounds;
	}

	public boolean isParentWithinText() {
		return parentTextBounds == TextBounds.WITHIN_TEXT;
	}

	public boolean isRunWithinText() {
		return runTextBounds == TextBounds.WITHIN_TEXT;
	}

	public enum TextBounds {
		UNKNOWN,
		WITHIN_TEXT,
		OUTSIDE_TEXT
	}
}
