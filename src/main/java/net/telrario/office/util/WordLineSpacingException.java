/*
 * Reports an invalid Word line-spacing value as a NumberFormatException holding an Attribute, a
 * Rule and a Reason, each replaced by a default when null. ruleOf maps a raw rule string to a
 * Rule, and find recovers the exception from a cause chain of up to 32 links.
 */
package net.telrario.office.util;

/**
 * Structured line-spacing parse failure that exposes only source-neutral field and value-rule identities.
 */
public final class WordLineSpacingException extends NumberFormatException {

	private final Attribute attribute;
	private final Rule rule;
	private final Reason reason;

	public WordLineSpacingException(Attribute attribute, Rule rule, Reason reason) {
		super("Invalid Word line spacing");
		// The message-only constructor leaves the cause unset; initCause(null) fixes it to null,
		// so a later initCause call throws IllegalStateException.
		initCause(null);
		this.attribute = attribute == null ? Attribute.UNKNOWN : attribute;
		this.rule = rule == null ? Rule.UNRECOGNIZED : rule;
		this.reason = reason == null ? Reason.INVALID_SYNTAX : reason;
	}

	public static WordLineSpacingException find(Throwable thrown) {
		Throwable current = thrown;
		for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
			if (current instanceof WordLineSpacingException) {
				return (WordLineSpacingException) current;
			}
		}
		return null;
	}

	public static Rule ruleOf(String value) {
		if (value == null) {
			return Rule.OMITTED;
		}
		if ("auto".equals(value)) {
			return Rule.AUTO;
		}
		if ("exact".equals(value)) {
			return Rule.EXACT;
		}
		if ("atLeast".equals(value)) {
			return Rule.AT_LEAST;
		}
		// Matching is exact and case-sensitive, so "Auto", "atleast" or a value with surrounding
		// spaces all give UNRECOGNIZED.
		return Rule.UNRECOGNIZED;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public Reason getReason() {
		return reason;
	}

	public Rule getRule() {
		return rule;
	}

	public enum Attribute {
		LINE,
		UNKNOWN
	}

	public enum Reason {
		INVALID_SYNTAX,
		NON_FINITE,
		OUT_OF_RANGE
	}

	public enum Rule {
		AUTO,
		EXACT,
		AT_LEAST,
		OMITTED,
		UNRECOGNIZED
	}
}
