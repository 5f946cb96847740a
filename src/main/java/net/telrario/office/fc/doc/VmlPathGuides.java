/*
 * Expands @n guide references in a VML shape attribute by evaluating the shape's formulas. resolve
 * finds the single vml formulas child and evaluates each f element's eqn in document order;
 * evaluate lets a guide read earlier guides (@), adj values (#) and the coordsize width and
 * height. The text is then copied with each @n replaced by that guide's integer value. Values that
 * cannot be computed are carried as UNKNOWN, and a structural problem, a reference to an UNKNOWN
 * guide or the size cap makes resolve return the input unchanged.
 */
package net.telrario.office.fc.doc;

import java.util.Arrays;

import net.telrario.office.fc.dom4j.Branch;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

final class VmlPathGuides {
	private static final int GUIDE_COUNT = 128;
	private static final int ADJUSTMENT_COUNT = 8;
	/**
	 * Marks a missing or failed value; real values are kept within int range, so Long.MIN_VALUE
	 * cannot collide with one.
	 */
	private static final long UNKNOWN = Long.MIN_VALUE;
	private static final String VML =
			"urn:schemas-microsoft-com:vml";
	private VmlPathGuides() {
	}
	private static boolean digit(final char value) {
		return value >= '0' && value <= '9';
	}
	private static long evaluate(final String expression, final long[] values,
			final int limit, final long[] adjustments, final long[] size) {
		if (expression == null) {
			return UNKNOWN;
		}
		final String[] tokens = expression.trim().split("[ \t\r\n]+", 5);
		if (tokens.length < 2 || tokens.length > 4) {
			return UNKNOWN;
		}
		final long[] operands = new long[3];
		for (int token = 1; token < tokens.length; ++token) {
			final String text = tokens[token];
			final long value;
			if (text.startsWith("@") || text.startsWith("#")) {
				// @ indexes are bounded by limit, the number of guides already evaluated, so a
				// guide cannot read itself or a later one; # indexes are bounded by the eight
				// adjustment slots.
				final boolean current = text.charAt(0) == '@';
				final long index = unsigned(text, 1, text.length(),
						(current ? limit : adjustments.length) - 1);
				if (index == UNKNOWN) {
					return UNKNOWN;
				}
				value = (current ? values : adjustments)[(int) index];
			} else if ("width".equals(text) || "height".equals(text)) {
				value = size["width".equals(text) ? 0 : 1];
			} else {
				value = unsigned(text, 0, text.length(), 65535);
			}
			if (value == UNKNOWN) {
				return UNKNOWN;
			}
			operands[token - 1] = value;
		}
		final long first = operands[0];
		final long second = operands[1];
		final long third = operands[2];
		final long result = switch (tokens[0]) {
		case "abs" -> tokens.length == 2 ? Math.abs(first) : UNKNOWN;
		case "sum" -> tokens.length == 4 ? first + second - third : UNKNOWN;
		case "product", "prod" -> {
			// prod 7 3 2 gives 21 / 2 = 10.5, which rounds to 11; a zero divisor yields UNKNOWN.
			if (tokens.length != 4 || third == 0) {
				yield UNKNOWN;
			}
			// The divisor's sign is moved onto the numerator.
			final long numerator = third < 0
					? -(first * second)
					: first * second;
			yield roundedDivision(numerator, third);
		}
		// Integer division truncates toward zero, so mid 3 4 gives 3.
		case "mid" -> tokens.length == 3 ? (first + second) / 2 : UNKNOWN;
		case "min" -> tokens.length == 3 ? Math.min(first, second) : UNKNOWN;
		case "max" -> tokens.length == 3 ? Math.max(first, second) : UNKNOWN;
		case "if" -> tokens.length == 4 ? first > 0 ? second : third : UNKNOWN;
		case "val" -> tokens.length == 2 ? first : UNKNOWN;
		default -> UNKNOWN;
		};
		return result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE
				? result : UNKNOWN;
	}
	private static boolean isVml(final Element node, final String name) {
		return VML.equals(node.getNamespaceURI())
				&& name.equals(node.getName());
	}
	/**
	 * Parses up to count comma-separated signed ints; missing or empty entries stay UNKNOWN, and
	 * more than count entries leaves every slot UNKNOWN.
	 */
	private static long[] numbers(final String raw, final int count) {
		final long[] values = new long[count];
		Arrays.fill(values, UNKNOWN);
		if (raw == null) {
			return values;
		}
		final String[] parts = raw.split(",", count + 1);
		if (parts.length <= count) {
			for (int index = 0; index < parts.length; ++index) {
				values[index] = signed(parts[index].trim());
			}
		}
		return values;
	}
	public static String resolve(final Element shape, final String value) {
		if (value == null || value.indexOf('@') < 0
				|| !VML.equals(shape.getNamespaceURI())) {
			return value;
		}
		// A second formulas child, a non-f element inside formulas, or more than 128 guides makes
		// resolve return value as given.
		Branch formulas = null;
		for (int index = 0; index < shape.nodeCount(); ++index) {
			final Node child = shape.node(index);
			if (child instanceof final Element element
					&& isVml(element, "formulas")) {
				if (formulas != null) {
					return value;
				}
				formulas = element;
			}
		}
		if (formulas == null) {
			return value;
		}
		final long[] values = new long[GUIDE_COUNT];
		final long[] adjustments = numbers(shape.attributeValue("adj"),
				ADJUSTMENT_COUNT);
		final long[] coordinateSize = numbers(
				shape.attributeValue("coordsize"), 2);
		int guideCount = 0;
		for (int index = 0; index < formulas.nodeCount(); ++index) {
			final Node child = formulas.node(index);
			if (!(child instanceof final Element guide)
					|| !isVml(guide, "f")) {
				if (child instanceof Element) {
					return value;
				}
				continue;
			}
			if (guideCount == GUIDE_COUNT) {
				return value;
			}
			values[guideCount] = evaluate(guide.attributeValue("eqn"),
					values, guideCount, adjustments, coordinateSize);
			++guideCount;
		}
		final String[] replacements = new String[guideCount];
		final StringBuilder result = new StringBuilder();
		// Caps the output at 8388608 characters; reaching the cap returns the original text.
		final int resultLimit = 8 * 1024 * 1024;
		int offset = 0;
		while (offset < value.length()) {
			final int at = value.indexOf('@', offset);
			final int end = at < 0 ? value.length() : at;
			if (end - offset > resultLimit - result.length()) {
				return value;
			}
			result.append(value, offset, end);
			if (at < 0) {
				break;
			}
			// Digits after @ are read greedily, so @12 names guide 12; @ with no digits, or an
			// index beyond the evaluated guides, aborts.
			int start = at + 1;
			offset = start;
			while (offset < value.length() && digit(value.charAt(offset))) {
				++offset;
			}
			final long parsedIndex = unsigned(value, start, offset,
					guideCount - 1);
			if (parsedIndex == UNKNOWN) {
				return value;
			}
			final int index = (int) parsedIndex;
			if (values[index] == UNKNOWN) {
				return value;
			}
			// A space keeps the replacement from joining a preceding digit.
			final boolean immediatelyFollowsDigit =
					at != 0 && digit(value.charAt(at - 1));
			// A sign directly before @ aborts, since joining it to a negative value such as -5
			// would give --5.
			if (at != 0) {
				start = at - 1;
				if (value.charAt(start) == '-' || value.charAt(start) == '+') {
					return value;
				}
			}
			// Each guide's text is formatted once and reused for repeated references.
			String replacement = replacements[index];
			if (replacement == null) {
				replacement = Integer.toString((int) values[index]);
				replacements[index] = replacement;
			}
			if (replacement.length() + result.length()
					+ (immediatelyFollowsDigit ? 1 : 0) > resultLimit) {
				return value;
			}
			if (immediatelyFollowsDigit) {
				result.append(' ');
			}
			result.append(replacement);
		}
		return result.toString();
	}
	/**
	 * Rounds halves toward positive infinity using only the absolute denominator, so the caller
	 * moves the sign onto the numerator. For 21 over 2 the floor quotient is 10 and the remainder
	 * 1; doubled, that remainder is 2, not below 2, so the result is 11. For -21 the floor is -11
	 * and the remainder 1, giving -10.
	 */
	private static long roundedDivision(final long numerator,
			final long denominator) {
		final long absoluteDenominator = Math.abs(denominator);
		final long quotient =
				Math.floorDiv(numerator, absoluteDenominator);
		final long remainder =
				numerator - quotient * absoluteDenominator;
		final long doubledRemainder = remainder << 1;
		return quotient + (doubledRemainder < absoluteDenominator ? 0 : 1);
	}
	/**
	 * One leading sign is allowed; negative magnitudes may reach 2147483648, so Integer.MIN_VALUE
	 * is accepted.
	 */
	private static long signed(final String value) {
		if (value.isEmpty()) {
			return UNKNOWN;
		}
		final boolean negative = value.charAt(0) == '-';
		final int start = negative || value.charAt(0) == '+' ? 1 : 0;
		final long magnitude = unsigned(value, start, value.length(),
				negative ? 1L + Integer.MAX_VALUE : Integer.MAX_VALUE);
		if (magnitude == UNKNOWN) {
			return UNKNOWN;
		}
		return negative ? -magnitude : magnitude;
	}
	/**
	 * Returns UNKNOWN for an empty range, a non-digit, or a negative maximum, which is how an
	 * index into zero guides is refused. The running comparison stops long digit strings before
	 * they can overflow.
	 */
	private static long unsigned(final String value, final int start,
			final int end, final long maximum) {
		if (start == end || maximum < 0) {
			return UNKNOWN;
		}
		long number = 0;
		for (int index = start; index < end; ++index) {
			final char digit = value.charAt(index);
			if (!digit(digit)) {
				return UNKNOWN;
			}
			number = number * 10 + digit - '0';
			if (number > maximum) {
				return UNKNOWN;
			}
		}
		return number;
	}
}
