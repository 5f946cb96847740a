/*
 * Rewrites an R1C1-style SpreadsheetML formula as A1 text relative to a given cell, scanning the
 * body one character at a time. Quoted strings and sheet names are copied unchanged. R/C
 * references are resolved through coordinate and columnName. Anything outside the supported subset
 * throws the IOException from invalid.
 */
package net.telrario.office.fc.xls;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpreadsheetMLFormula {

	/**
	 * Group 1 is the row part and group 2 the column part. Each part is a bracketed signed offset
	 * or a 1-based absolute number. An absent part means the current row or column.
	 */
	private static final Pattern REFERENCE = Pattern.compile(
			"R(\\[-?[0-9]+\\]|[1-9][0-9]*)?C(\\[-?[0-9]+\\]|[1-9][0-9]*)?",
			Pattern.CASE_INSENSITIVE);
	private SpreadsheetMLFormula() {
	}

	/**
	 * Bijective base 26: 0 gives A and 25 gives Z. For 26, left starts at 27, drops to 26 and
	 * appends A, then becomes 1, drops to 0 and appends A, giving "AA".
	 */
	public static String columnName(int column) {
		StringBuilder builder = new StringBuilder();
		for (int left = column + 1; left > 0; left /= 26) {
			left--;
			builder.append((char) ('A' + left % 26));
		}
		return builder.reverse().toString();
	}

	/**
	 * Works in long so that a huge offset or number fails the range check rather than wrapping.
	 * The result is zero-based, so "5" gives 4 and "[-2]" from 7 gives 5.
	 */
	private static int coordinate(String spec, int current, int max)
			throws IOException {
		try {
			long value;
			if (spec == null) {
				value = current;
			} else if (spec.startsWith("[")) {
				value = current
						+ Long.parseLong(spec.substring(1, spec.length() - 1));
			} else {
				value = Long.parseLong(spec) - 1L;
			}
			if (value < 0 || value >= max) {
				throw invalid();
			}
			return (int) value;
		} catch (NumberFormatException error) {
			throw invalid();
		}
	}

	/**
	 * Characters that can continue a name. These keep an R or C inside a longer word from being
	 * read as a reference.
	 */
	private static boolean identifier(char value) {
		return Character.isLetterOrDigit(value)
				|| value == '_'
				|| value == '.'
				|| value == '$';
	}

	private static IOException invalid() {
		return new IOException("Unsupported SpreadsheetML formula");
	}

	/**
	 * row and column are the zero-based cell the formula belongs to. The result omits the leading
	 * "=".
	 */
	public static String toA1(String formula, int row, int column)
			throws IOException {
		if (formula == null || !formula.startsWith("=")
				|| formula.length() < 2) {
			throw invalid();
		}
		String body = formula.substring(1);
		StringBuilder builder = new StringBuilder(body.length());
		int index = 0;
		int parentheses = 0;
		while (index < body.length()) {
			char current = body.charAt(index);
			// A doubled quote character inside the quoted run is an escape, so scanning continues
			// past it.
			if (current == '"' || current == '\'') {
				int close = index + 1;
				boolean complete = false;
				while (close < body.length()) {
					if (body.charAt(close++) != current) {
						continue;
					}
					if (close < body.length()
							&& body.charAt(close) == current) {
						close++;
					} else {
						complete = true;
						break;
					}
				}
				if (!complete) {
					throw invalid();
				}
				// A single-quoted run is a sheet name. It may not hold brackets and must be
				// followed, after optional whitespace, by "!".
				if (current == '\''
						&& body.substring(index, close).indexOf('[') >= 0
						|| current == '\''
						&& body.substring(index, close).indexOf(']') >= 0) {
					throw invalid();
				}
				if (current == '\'') {
					int scan = close;
					while (scan < body.length()
							&& Character.isWhitespace(body.charAt(scan))) {
						scan++;
					}
					if (scan == body.length() || body.charAt(scan) != '!') {
						throw invalid();
					}
				}
				builder.append(body, index, close);
				index = close;
				continue;
			}
			// Example at zero-based row 4, column 2: "R[-1]C3" gives row 3 relative and column 2
			// absolute, written "$C4".
			if ((current == 'R' || current == 'r')
					&& (index == 0
						|| !identifier(body.charAt(index - 1)))) {
				Matcher matcher = REFERENCE.matcher(body);
				matcher.region(index, body.length());
				if (matcher.lookingAt()
						&& (matcher.end() == body.length()
							|| !identifier(body.charAt(matcher.end())))) {
					int scan = matcher.end();
					while (scan < body.length()
							&& Character.isWhitespace(body.charAt(scan))) {
						scan++;
					}
					// A reference-shaped word followed by "!" is a sheet name and is copied
					// verbatim.
					if (scan < body.length() && body.charAt(scan) == '!') {
						builder.append(body, index, matcher.end());
						index = matcher.end();
						continue;
					}
					// A reference-shaped word followed by "(" would be a function name, which is
					// rejected.
					if (scan < body.length() && body.charAt(scan) == '(') {
						throw invalid();
					}
					String rowSpec = matcher.group(1);
					String columnSpec = matcher.group(2);
					// Bounds are 1,048,576 rows and 16,384 columns.
					int resolvedRow = coordinate(
							rowSpec, row, 1 << 20);
					int resolvedColumn = coordinate(
							columnSpec, column, 1 << 14);
					builder.append(
							columnSpec == null || columnSpec.charAt(0) == '['
								? ""
								: "$")
							.append(columnName(resolvedColumn))
							.append(rowSpec == null || rowSpec.charAt(0) == '['
								? ""
								: "$")
							.append(resolvedRow + 1);
					index = matcher.end();
					continue;
				}
			}
			// A word-initial R or C left over here is rejected when a digit, "[" or, after R, a C
			// follows. It is also rejected when it stands alone, that is, when neither a name
			// character nor "(" follows.
			if ((current == 'R' || current == 'r'
					|| current == 'C' || current == 'c')
					&& (index == 0
						|| !identifier(body.charAt(index - 1)))) {
				int probe = index + 1;
				if (probe < body.length()
						&& (Character.isDigit(body.charAt(probe))
							|| body.charAt(probe) == '['
							|| ((current == 'R' || current == 'r')
								&& (body.charAt(probe) == 'C'
									|| body.charAt(probe) == 'c')))) {
					throw invalid();
				}
				int scan = probe;
				while (scan < body.length()
						&& (Character.isDigit(body.charAt(scan))
							|| body.charAt(scan) == '['
							|| body.charAt(scan) == ']'
							|| body.charAt(scan) == '-')) {
					scan++;
				}
				if ((scan > probe
						|| scan == body.length()
						|| body.charAt(scan) != '(')
						&& (scan == body.length() || !identifier(body.charAt(scan)))) {
					throw invalid();
				}
			}
			if (current == '['
					|| current == ']'
					|| current == '{'
					|| current == '}'
					|| current == ';') {
				throw invalid();
			}
			// Tracks nesting depth. A ")" taking the depth below zero fails immediately, and
			// unclosed "(" fails at the end.
			if (current == '(') {
				parentheses++;
			}
			if (current == ')' && --parentheses < 0) {
				throw invalid();
			}
			builder.append(current);
			index++;
		}
		String visible = builder.toString().trim();
		// The trimmed text must not end in an operator, comma, colon, "!" or "(", which would
		// leave an operand missing.
		if (parentheses != 0 || visible.isEmpty()
				|| "+-*/^&=<>:,!(".indexOf(visible.charAt(visible.length() - 1))
						>= 0) {
			throw invalid();
		}
		return builder.toString();
	}
}
