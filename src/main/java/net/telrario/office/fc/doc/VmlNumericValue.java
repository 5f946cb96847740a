/*
 * Parses and range-checks VML measurement text: geometry coordinates with optional units, opacity
 * fractions, stroke widths, style declarations and polygon coordinate sizes, plus point-to-pixel
 * and ratio conversions. Each string input is first trimmed of XML whitespace by trimXml and must
 * match DECIMAL before Double.parseDouble sees it, so hex forms, NaN, Infinity and type suffixes
 * are refused. Geometry helpers report failures as VmlGeometryException with a property and a
 * reason, while the opacity, stroke and style parsers throw NumberFormatException. No state is
 * shared beyond the two constant patterns.
 */
package net.telrario.office.fc.doc;

import java.util.Locale;
import java.util.regex.Pattern;

import net.telrario.office.constant.MainConstant;
import net.telrario.office.util.VmlGeometryException;

final class VmlNumericValue {
	/**
	 * Accepts signed decimals with an optional fraction and exponent, such as 12, -.5 or 3.e2;
	 * unlike Double.parseDouble alone, it rejects surrounding spaces, hex forms, NaN, Infinity and
	 * d or f suffixes.
	 */
	private static final Pattern DECIMAL = Pattern
			.compile("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?");
	/**
	 * Applied after DECIMAL to demand whole numbers, as for EMU amounts, f-suffixed opacity and
	 * polygon sizes; 1e3 passes DECIMAL but fails here.
	 */
	private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]+");

	private VmlNumericValue() {
	}

	/**
	 * Adds in long so two large ints cannot wrap: 2147483647 + 1 gives 2147483648, which is
	 * reported as OUT_OF_RANGE instead of turning negative.
	 */
	public static int addGeometryPixels(final int position, final int size) {
		final long sum = (long) position + size;
		if (sum < Integer.MIN_VALUE || sum > Integer.MAX_VALUE) {
			throw geometryFailure(VmlGeometryException.Property.POSITION_SUM,
					VmlGeometryException.Reason.OUT_OF_RANGE, sum);
		}
		return (int) sum;
	}

	/**
	 * Shared by the opacity, stroke and style parsers, so every rejection becomes the same
	 * NumberFormatException. The finite check catches overflow such as 1e400, which matches
	 * DECIMAL but parses to Infinity.
	 */
	private static double decimal(final String raw) {
		if (!DECIMAL.matcher(raw).matches()) {
			throw invalid();
		}
		try {
			final double value = Double.parseDouble(raw);
			if (!Double.isFinite(value)) {
				throw invalid();
			}
			return value;
		} catch (NumberFormatException ignored) {
			throw invalid();
		}
	}

	/**
	 * Geometry variant of decimal that classifies the failure: empty text is MISSING, the words
	 * NaN or Infinity in any case are NON_FINITE, other pattern failures are MALFORMED, and
	 * overflow such as 1e400 is NON_FINITE after parsing.
	 */
	private static double geometryDecimal(final String raw,
			final VmlGeometryException.Property property) {
		if (raw.isEmpty()) {
			throw new VmlGeometryException(property,
					VmlGeometryException.Reason.MISSING);
		}
		if (!DECIMAL.matcher(raw).matches()) {
			final String lower = raw.toLowerCase(Locale.ROOT);
			final boolean nonFinite = "nan".equals(lower)
					|| "infinity".equals(lower) || "+infinity".equals(lower)
					|| "-infinity".equals(lower);
			throw new VmlGeometryException(property,
					nonFinite ? VmlGeometryException.Reason.NON_FINITE
							: VmlGeometryException.Reason.MALFORMED);
		}
		final double value;
		try {
			value = Double.parseDouble(raw);
		} catch (NumberFormatException malformed) {
			throw new VmlGeometryException(property,
					VmlGeometryException.Reason.MALFORMED);
		}
		if (!Double.isFinite(value)) {
			throw new VmlGeometryException(property,
					VmlGeometryException.Reason.NON_FINITE);
		}
		return value;
	}

	/**
	 * Exceptions built here carry the offending value, but NaN as the reference value and -1 as
	 * the element index.
	 */
	private static VmlGeometryException geometryFailure(
			final VmlGeometryException.Property property,
			final VmlGeometryException.Reason reason, final double observed) {
		return new VmlGeometryException(property, reason, observed,
				Double.NaN, -1);
	}

	/**
	 * Both the double and the float product are checked, so the float is only cast when it lies
	 * within int range, and a dimension may not be negative. The cast truncates toward zero. The
	 * reason is NON_FINITE only when points itself is NaN or infinite; a finite input that
	 * overflows is OUT_OF_RANGE.
	 */
	public static int geometryPixels(final float points,
			final boolean dimension) {
		final double exactDouble = (double) points * MainConstant.POINT_TO_PIXEL;
		final float exact = points * MainConstant.POINT_TO_PIXEL;
		if (!Double.isFinite(exactDouble) || exactDouble < Integer.MIN_VALUE
				|| exactDouble > Integer.MAX_VALUE || !Float.isFinite(exact)
				|| (double) exact < Integer.MIN_VALUE
				|| (double) exact > Integer.MAX_VALUE
				|| dimension && points < 0) {
			throw geometryFailure(dimension
					? VmlGeometryException.Property.PIXEL_DIMENSION
					: VmlGeometryException.Property.PIXEL_POSITION,
					Float.isFinite(points)
							? VmlGeometryException.Reason.OUT_OF_RANGE
							: VmlGeometryException.Reason.NON_FINITE, points);
		}
		return (int) exact;
	}

	public static float geometryPoints(final String raw,
			final float textPixelPoints) {
		return geometryPoints(raw, textPixelPoints, false);
	}

	/**
	 * Strips at most one unit suffix, trying the candidates in the listed order; px is recognised
	 * only when allowUnit is true, so without it 12px keeps its suffix and fails as MALFORMED.
	 * Known units become points, so 2in gives 144, while unit-less numbers are scaled by
	 * textPixelPoints. Lower-casing first lets units and the exponent marker match in any case.
	 */
	public static float geometryPoints(final String raw,
			final float textPixelPoints, final boolean allowUnit) {
		String value = trimXml(raw).toLowerCase(Locale.ROOT);
		String unit = "";
		for (final String candidate : new String[] { "emu", "pt", "in", "cm",
				"mm", "pc", "px" }) {
			if ((allowUnit || !"px".equals(candidate))
					&& value.endsWith(candidate)) {
				unit = candidate;
				value = trimXml(value.substring(0,
						value.length() - candidate.length()));
				break;
			}
		}
		final VmlGeometryException.Property property =
				VmlGeometryException.Property.POINT_COORDINATE;
		final double amount = geometryDecimal(value, property);
		// Catches underflow to zero: 1e-400 parses as 0 but has a nonzero digit before the
		// exponent, so it is OUT_OF_RANGE, while 0e5 is accepted as a real zero.
		if (amount == 0 && hasNonzeroCoefficient(value)) {
			throw geometryFailure(property,
					VmlGeometryException.Reason.OUT_OF_RANGE, amount);
		}
		final double points = switch (unit) {
			case "emu" -> {
				// EMU amounts must be whole numbers; 1.5emu is MALFORMED and 12700emu gives 1
				// point.
				if (!INTEGER.matcher(value).matches()) {
					throw geometryFailure(property,
							VmlGeometryException.Reason.MALFORMED, amount);
				}
				yield amount / 12700.0;
			}
			case "pt" -> amount;
			case "in" -> amount * 72.0;
			case "cm" -> amount * 28.346456692913385;
			case "mm" -> amount * 2.834645669291339;
			case "pc" -> amount * 12.0;
			case "px" -> amount * 0.75;
			default -> {
				// Unit-less values are scaled by the text pixel size.
				final float single = (float) amount;
				// Rejects amounts too small for float, such as 1e-50, which would otherwise become
				// zero before scaling.
				if (single == 0 && amount != 0) {
					throw geometryFailure(property,
							VmlGeometryException.Reason.OUT_OF_RANGE, amount);
				}
				yield single * textPixelPoints * MainConstant.POINT_DPI
						/ MainConstant.EMU_PER_INCH;
			}
		};
		final float narrowed = (float) points;
		// Rejects results that overflow float, that narrowing turns into zero, or that a
		// conversion turned from a nonzero amount into zero. A unit-less value with
		// textPixelPoints 0 may still yield zero. A non-finite textPixelPoints on a unit-less
		// value is reported as NON_FINITE.
		if (!Double.isFinite(points) || !Float.isFinite(narrowed)
				|| points != 0 && narrowed == 0
				|| amount != 0 && points == 0
						&& (!unit.isEmpty() || textPixelPoints != 0)) {
			throw geometryFailure(property,
					unit.isEmpty() && !Float.isFinite(textPixelPoints)
							? VmlGeometryException.Reason.NON_FINITE
							: VmlGeometryException.Reason.OUT_OF_RANGE,
					amount);
		}
		return narrowed;
	}

	/**
	 * A zero reference always fails as ZERO_DIVISOR, even for 0/0; otherwise a non-finite input
	 * gives NON_FINITE, and a negative or overflowing quotient gives OUT_OF_RANGE.
	 */
	public static float geometryRatio(final float value,
			final float reference) {
		final float ratio = value / reference;
		if (!Float.isFinite(ratio) || ratio < 0) {
			throw new VmlGeometryException(
					VmlGeometryException.Property.GEOMETRY_RATIO,
					reference != 0
							? Float.isFinite(value) && Float.isFinite(reference)
									? VmlGeometryException.Reason.OUT_OF_RANGE
									: VmlGeometryException.Reason.NON_FINITE
							: VmlGeometryException.Reason.ZERO_DIVISOR,
					value, reference, -1);
		}
		return ratio;
	}

	/**
	 * Scans only the digits before the lower-case exponent marker, so it expects lower-cased text;
	 * for 0.001e-400 it finds the 1 and returns true.
	 */
	private static boolean hasNonzeroCoefficient(final String value) {
		for (int i = 0; i < value.length(); ++i) {
			final char c = value.charAt(i);
			if (c == 'e') {
				return false;
			}
			if (c >= '1' && c <= '9') {
				return true;
			}
		}
		return false;
	}

	private static NumberFormatException invalid() {
		return new NumberFormatException("Invalid VML measurement");
	}

	public static boolean isAbsent(final String raw) {
		return trimXml(raw).isEmpty();
	}

	/**
	 * Returns a value in 0..1 from three forms: a percentage (50% gives 0.5), an integer with an f
	 * suffix divided by 65536 (32768f gives 0.5), or a plain number, where anything above 1 is
	 * also divided by 65536 (32768 gives 0.5, while 0.25 stays 0.25). Blank text returns
	 * defaultValue unchecked; 70000 lands above 1 and throws.
	 */
	public static float opacity(final String raw, final float defaultValue) {
		final String value = trimXml(raw);
		if (value.isEmpty()) {
			return defaultValue;
		}
		double real;
		if (value.endsWith("%")) {
			real = decimal(trimXml(value.substring(0, value.length() - 1))) / 100;
		} else if (value.endsWith("f") || value.endsWith("F")) {
			final String integer =
					trimXml(value.substring(0, value.length() - 1));
			if (!INTEGER.matcher(integer).matches()) {
				throw invalid();
			}
			real = decimal(integer) / 65536;
		} else {
			real = decimal(value);
			if (real > 1) {
				real /= 65536;
			}
		}
		if (!Double.isFinite(real) || real < 0 || real > 1) {
			throw invalid();
		}
		return (float) real;
	}

	/** Parses one unit-less polygon coordinate-size pair. */
	public static float[] polygonCoordinateSize(final String raw) {
		// Requires exactly one comma; the -1 limit keeps empty trailing parts, so 100, yields two
		// parts and the empty one fails as MISSING instead of being dropped.
		final String trimmed = trimXml(raw);
		final String[] parts = trimmed.split(",", -1);
		if (parts.length != 2) {
			throw new VmlGeometryException(
					VmlGeometryException.Property.POLYGON_COORDINATE_SIZE,
					trimmed.isEmpty() ? VmlGeometryException.Reason.MISSING
							: VmlGeometryException.Reason.MALFORMED);
		}
		final float[] parsed = new float[2];
		for (int index = 0; index < parsed.length; ++index) {
			final String text = trimXml(parts[index]);
			final double value;
			final VmlGeometryException.Property property =
					VmlGeometryException.Property.POLYGON_COORDINATE_SIZE;
			// Failures from both the decimal and the whole-number checks are caught and rethrown
			// with the part index, 0 for the first part and 1 for the second.
			try {
				value = geometryDecimal(text, property);
				if (!INTEGER.matcher(text).matches()) {
					throw geometryFailure(property,
							VmlGeometryException.Reason.MALFORMED, value);
				}
			} catch (final VmlGeometryException exception) {
				throw new VmlGeometryException(
						VmlGeometryException.Property.POLYGON_COORDINATE_SIZE,
						exception.getReason(), exception.getObserved(),
						Double.NaN, index);
			}
			// Each part must be a positive whole number up to Integer.MAX_VALUE, with 0 reported
			// as ZERO_DIVISOR; 21600,21600 yields {21600, 21600}.
			if (value <= 0 || value > Integer.MAX_VALUE) {
				throw new VmlGeometryException(property,
						value == 0 ? VmlGeometryException.Reason.ZERO_DIVISOR
								: VmlGeometryException.Reason.OUT_OF_RANGE,
						value, Double.NaN, index);
			}
			parsed[index] = (float) value;
		}
		return parsed;
	}

	/**
	 * Unit-less widths are read as points, like pt, while px is used unscaled; Math.round rounds
	 * half up, so 2.5px gives 3. Negative or above-int results throw, and blank text returns
	 * defaultValue.
	 */
	public static int strokePixels(final String raw, final int defaultValue) {
		String value = trimXml(raw);
		if (value.isEmpty()) {
			return defaultValue;
		}
		final String lower = value.toLowerCase(Locale.ROOT);
		String unit = "";
		for (final String candidate : new String[] { "emu", "pt", "px", "in",
				"cm", "mm", "pc" }) {
			if (lower.endsWith(candidate)) {
				unit = candidate;
				value = trimXml(lower.substring(0,
						lower.length() - candidate.length()));
				break;
			}
		}
		final double scale = switch (unit) {
			case "emu" -> MainConstant.POINT_TO_PIXEL / 12700.0;
			case "pt" -> MainConstant.POINT_TO_PIXEL;
			case "px" -> 1;
			case "in" -> MainConstant.POINT_TO_PIXEL * 72.0;
			case "cm" -> MainConstant.POINT_TO_PIXEL * 28.346456692913385;
			case "mm" -> MainConstant.POINT_TO_PIXEL * 2.834645669291339;
			case "pc" -> MainConstant.POINT_TO_PIXEL * 12.0;
			default -> MainConstant.POINT_TO_PIXEL;
		};
		final double result = decimal(value) * scale;
		if (!Double.isFinite(result) || result < 0
				|| result > Integer.MAX_VALUE) {
			throw invalid();
		}
		return (int) Math.round(result);
	}

	/**
	 * Splits at the first colon only, so width:10pt gives {width, 10pt} and a value may itself
	 * contain colons. Blank input returns null, while a missing or leading colon or an empty side
	 * throws.
	 */
	public static String[] styleDeclaration(final String declaration) {
		final String text = trimXml(declaration);
		if (text.isEmpty()) {
			return null;
		}
		final int separator = text.indexOf(':');
		if (separator <= 0) {
			throw invalid();
		}
		final String name = trimXml(text.substring(0, separator));
		final String value = trimXml(text.substring(separator + 1));
		if (name.isEmpty() || value.isEmpty()) {
			throw invalid();
		}
		return new String[] { name, value };
	}

	/**
	 * Any decimal is accepted and then truncated toward zero, so 12.7 gives 12 and -3.5 gives -3.
	 */
	public static int styleInteger(final String raw) {
		final double value = decimal(trimXml(raw));
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			throw invalid();
		}
		return (int) value;
	}

	/**
	 * Null becomes empty, so a missing attribute reads like blank text. Only space, tab, CR and LF
	 * are stripped, unlike String.trim, which also removes other control characters.
	 */
	private static String trimXml(final String raw) {
		if (raw == null) {
			return "";
		}
		int start = 0;
		int end = raw.length();
		while (start < end && xmlSpace(raw.charAt(start))) {
			++start;
		}
		while (end > start && xmlSpace(raw.charAt(end - 1))) {
			--end;
		}
		return raw.substring(start, end);
	}

	private static boolean xmlSpace(final char value) {
		return value == ' ' || value == '\t' || value == '\r' || value == '\n';
	}
}
