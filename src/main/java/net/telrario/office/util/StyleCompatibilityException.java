/*
 * Reports rejected XLSX style compatibility markup as an IllegalArgumentException that carries a
 * Reason, a Stage, an element depth and a namespace count, with a fixed message and a null cause.
 * The constructor replaces null enums with defaults and clamps both counts. find digs an instance
 * out of wrapping exceptions. isIsolatedRootDependency accepts one narrow shape: the exception
 * itself, or the exception directly under a plain DocumentException.
 */
package net.telrario.office.util;

import net.telrario.office.fc.dom4j.DocumentException;

/**
 * Structured failure for unsupported or ambiguous XLSX style compatibility markup.
 */
public final class StyleCompatibilityException extends IllegalArgumentException {
	
	private final Reason reason;
	private final Stage stage;
	private final int elementDepth;
    private final int namespaceCount;

	public StyleCompatibilityException(Reason reason, Stage stage, int elementDepth, int namespaceCount) {
		// Passing null as the cause fixes it, so a later initCause call throws
		// IllegalStateException and getCause stays null.
		super("Unsupported or ambiguous XLSX style compatibility markup", null);
        this.reason = reason == null ? Reason.AMBIGUOUS_MARKUP : reason;
		this.stage = stage == null ? Stage.CONTENT : stage;
        // Any value below -1 collapses to -1, so -7 is stored as -1 while 0 and 4 pass through
        // unchanged.
        this.elementDepth = Math.max(-1, elementDepth);
        this.namespaceCount = Math.max(-1, namespaceCount);
	}

	public static StyleCompatibilityException find(Throwable thrown) {
		Throwable current = thrown;
		// The walk stops after 32 links, so a cyclic or very deep cause chain still ends; null
		// means no match within that limit.
		for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
			if (current instanceof StyleCompatibilityException) {
				return (StyleCompatibilityException) current;
			}
		}
		return null;
	}

	/**
	 * True only for an unresolved root-ignorable failure at the requires, process-content or must-understand
	 * stage that has no cause and no suppressed throwables.
	 */
	public static boolean isIsolatedRootDependency(Throwable thrown) {
		Throwable current = thrown;
		/* Only a plain DocumentException with nothing suppressed is unwrapped. */
		if (current != null && current.getClass() == DocumentException.class
				&& current.getSuppressed().length == 0) {
			// Only one level is unwrapped, and the getClass equality test means a
			// DocumentException subclass is left as it is and fails the instanceof check below.
			current = current.getCause();
		}
		if (current instanceof StyleCompatibilityException) {
			StyleCompatibilityException compatibility = (StyleCompatibilityException) current;
			return compatibility.reason == Reason.UNRESOLVED_ROOT_IGNORABLE
					&& (compatibility.stage == Stage.REQUIRES || compatibility.stage == Stage.PROCESS_CONTENT
							|| compatibility.stage == Stage.MUST_UNDERSTAND)
					&& compatibility.getCause() == null && compatibility.getSuppressed().length == 0;
		}
		return false;
	}

	public int getElementDepth() {
		return elementDepth;
	}

    public int getNamespaceCount() {
        return namespaceCount;
    }

	public Reason getReason() {
		return reason;
	}

	public Stage getStage() {
		return stage;
	}

	public enum Reason {
		UNBOUND_NAMESPACE,
		MISSING_REQUIRES,
		INVALID_PROCESS_CONTENT,
		UNSUPPORTED_MUST_UNDERSTAND,
		UNIGNORABLE_EXTENSION,
		AMBIGUOUS_MARKUP,
		DUPLICATE_CELL_XFS,
		INVALID_ROOT,
		UNRESOLVED_ROOT_IGNORABLE
	}

	public enum Stage {
		ROOT,
		IGNORABLE,
		PROCESS_CONTENT,
		REQUIRES,
		MUST_UNDERSTAND,
		CONTENT
	}
}
