/*
 * Reads a DrawingML theme document once, in the constructor, keeping hex colours by scheme slot
 * name, the format scheme element and the major and minor Latin typefaces. resolveColor turns a
 * colour-choice element into a hex string and an alpha, looking scheme colours up in that table
 * and applying colour modifiers in HSL space. rgbToHsl and hslToRgb convert between channel values
 * in 0 to 1. getStyleElement picks a fill or line style from the format scheme by index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.telrario.officereader.services.officeedit.PowerPointEditorCodec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the colour scheme, format scheme and font scheme of a DrawingML theme.
 */
public final class ThemeParser {
	/**
	 * EMPTY passes a null document, so every lookup starts from a null themeElements element.
	 */
	public static final ThemeParser EMPTY = new ThemeParser(null);
	public final HashMap colorsByName;
	public final Element fmtScheme;
	public final String majorFontName;
	public final String minorFontName;

	public ThemeParser(Document document) {
		Element elementLocal;

		this.colorsByName = new HashMap();
		if (document == null) {
			elementLocal = null;
		} else {
			elementLocal = PowerPointEditorCodec.childElement(document.getDocumentElement(), "themeElements", false);
		}
		ArrayList schemeColors = PowerPointEditorCodec.childElements(PowerPointEditorCodec.childElement(elementLocal, "clrScheme", false));
		for (Object item : schemeColors) {
			Element schemeColor = (Element) item;
			ArrayList children = PowerPointEditorCodec.childElements(schemeColor);
			// A slot with more or fewer than one child element is skipped.
			if (children.size() == 1) {
				Element colorElement = (Element) children.get(0);
				String value = "";
				if (PowerPointEditorCodec.isElement("srgbClr", colorElement)) {
					value = colorElement.getAttribute("val");
				} else if (PowerPointEditorCodec.isElement("sysClr", colorElement)) {
					value = colorElement.getAttribute("lastClr");
				}
				// Only plain six-digit colours without modifiers are kept
				if (value.matches("[a-fA-F0-9]{6}") && PowerPointEditorCodec.childElements(colorElement).isEmpty()) {
					// Keys are the slot element's local name; for example a val of 1f4e79 is
					// stored as #1F4E79.
					this.colorsByName.put(schemeColor.getLocalName(), "#" + value.toUpperCase(Locale.ROOT));
				}
			}
		}
		this.fmtScheme = PowerPointEditorCodec.childElement(elementLocal, "fmtScheme", false);
		elementLocal = PowerPointEditorCodec.childElement(elementLocal, "fontScheme", false);
		Element majorLatin = PowerPointEditorCodec.childElement(PowerPointEditorCodec.childElement(elementLocal, "majorFont", false), "latin", false);
		Element minorLatin = PowerPointEditorCodec.childElement(PowerPointEditorCodec.childElement(elementLocal, "minorFont", false), "latin", false);
		// A missing latin element gives an empty font name.
		this.majorFontName = majorLatin == null ? "" : majorLatin.getAttribute("typeface");
		this.minorFontName = minorLatin == null ? "" : minorLatin.getAttribute("typeface");
	}

	/**
	 * Converts RGB channels in 0 to 1 to {hue, saturation, lightness}, with hue as a fraction of a
	 * full turn; for example (1, 0.5, 0) gives l 0.5, delta 1, s 1 and h 0.5/6, about 0.083.
	 */
	public static double[] rgbToHsl(double r, double g, double b) {
		double maxVal = Math.max(r, Math.max(g, b));
		double minVal = Math.min(r, Math.min(g, b));
		double l = (minVal + maxVal) / 2.0;
		double delta = maxVal - minVal;
		double h = 0.0;
		double sOuter;
		// Grey input has delta 0, so hue and saturation stay 0 and no division by zero occurs.
		if (delta != 0.0) {
			sOuter = delta / (1.0 - Math.abs((l * 2.0) - 1.0));
			// Adding 6 keeps the red-sector hue non-negative when blue exceeds green.
			h = maxVal == r ?
					((g - b) / delta) + (g < b ? 6 : 0) :
					maxVal == g ?
							((b - r) / delta) + 2.0 :
							((r - g) / delta) + 4.0;
			h /= 6.0;
		} else {
			sOuter = 0.0;
		}
		return new double[]{h, sOuter, l};
	}

	/**
	 * Inverse of rgbToHsl for an {h, s, l} array, with hsl[2] read into the local s; for example
	 * (0.083, 1, 0.5) gives chroma 1, rot 0.5, offset 0 and sector 0, hence (1, 0.5, 0).
	 */
	public static double[] hslToRgb(double[] hsl) {
		double s = hsl[2];
		double saturation = hsl[1];
		double chroma = (1.0 - Math.abs(2.0 * s - 1.0)) * saturation;
		double hue = hsl[0];
		double rot = (1.0 - Math.abs(6.0 * hue % 2.0 - 1.0)) * chroma;
		double halfChroma = chroma / 2.0;
		double offset = s - halfChroma;
		// Sector of the colour wheel, each covering 60 degrees
		int group = (int) (hue * 6.0) % 6;
		double temp0, temp1, temp2;
		// Hue 1.0 gives sector 6, which % 6 maps back to 0; the default branch covers sector 5.
		switch (group) {
			default:
				temp0 = chroma;
				temp1 = 0.0;
				temp2 = rot;
				break;
			case 3:
				temp0 = 0.0;
				temp1 = rot;
				temp2 = chroma;
				break;
			case 0:
				temp0 = chroma;
				temp2 = 0.0;
				temp1 = rot;
				break;
			case 1:
				temp0 = rot;
				temp2 = 0.0;
				temp1 = chroma;
				break;
			case 4:
				temp0 = rot;
				temp1 = 0.0;
				temp2 = chroma;
				break;
			case 2:
				temp1 = chroma;
				temp2 = rot;
				temp0 = 0.0;
				break;
		}
		double channelR = temp0 + offset;
		double channelG = temp1 + offset;
		double channelB = offset + temp2;
		return new double[]{channelR, channelG, channelB};
	}

	/**
	 * Returns ResolvedColor.EMPTY unless element has exactly one child that yields a colour; map
	 * renames scheme names before lookup, and fallback supplies the phClr placeholder.
	 */
	public final ResolvedColor resolveColor(Element element, Map map, ResolvedColor fallback) {
		Element e;
		double alpha;
		ArrayList list = PowerPointEditorCodec.childElements(element);
		boolean singleChild = list.size() == 1;
		if (!singleChild) return ResolvedColor.EMPTY;
		e = (Element) list.get(0);
		String retString = null;
		alpha = 1.0;
		if ((PowerPointEditorCodec.isElement("srgbClr", e))
				&& e.getAttribute("val").matches("[a-fA-F0-9]{6}")) {
			retString = "#" + e.getAttribute("val").toUpperCase(Locale.ROOT);
		} else if (PowerPointEditorCodec.isElement("schemeClr", e)) {
			Object schemeValue = e.getAttribute("val");
			// phClr takes both hex and alpha from fallback; without a fallback it is looked up
			// like any other name.
			if ("phClr".equals(schemeValue) && fallback != null) {
				retString = fallback.hex;
				alpha = fallback.alpha;
			} else {
				// A name present in map is replaced by its mapped value; a name missing from
				// colorsByName leaves retString null and the result EMPTY.
				Object colorKey = map.containsKey(schemeValue) ? map.get(schemeValue) : schemeValue;
				retString = (String) colorsByName.get(colorKey);
			}
		} else if (PowerPointEditorCodec.isElement("sysClr", e)
				&& (e.getAttribute("lastClr")).matches("[a-fA-F0-9]{6}")) {
			retString = "#" + e.getAttribute("lastClr").toUpperCase(Locale.ROOT);
		}
		if (retString == null || "none".equals(retString)) {
			// continue to computed fallback (return EMPTY)
		} else {
			try {
				// substring(1) drops the leading '#'; a fallback hex that is not valid hex throws
				// NumberFormatException and yields EMPTY.
				int colorInt = Integer.parseInt(retString.substring(1), 16);
				double r = (colorInt >> 16 & 0xFF) / 255.0;
				double g = (colorInt >> 8 & 0xFF) / 255.0;
				double b = (colorInt & 0xFF) / 255.0;
				double[] hsl = rgbToHsl(r, g, b);
				boolean modified = false;
				// Apply the colour modifiers in document order; an invalid one voids the colour
				for (Object item : PowerPointEditorCodec.childElements(e)) {
					Element modifier = (Element) item;
					long v = PowerPointEditorCodec.longAttribute("val", modifier);
					// Values are in thousandths of a percent, so 50000 gives amount 0.5.
					double amount = v / 100000.0;
					// hueOff is in 60000ths of a degree, so 21600000 is a full turn; the sum wraps
					// into 0 to 1 by subtracting its floor, turning 0.9 + 0.2 into 0.1.
					if (PowerPointEditorCodec.isElement("hueOff", modifier) && v >= -21600000 && v <= 21600000) {
						double hVal = hsl[0] + v / 2.16E7;
						hsl[0] = hVal;
						hsl[0] = hVal - Math.floor(hVal);
						modified = true;
					} else if (PowerPointEditorCodec.isElement("alphaOff", modifier) && v >= -100000 && v <= 100000) {
						alpha = Math.min(1.0, Math.max(0.0, alpha + amount));
					} else if (PowerPointEditorCodec.isElement("satOff", modifier) && v >= -100000 && v <= 100000) {
						hsl[1] = hsl[1] + amount;
						modified = true;
					} else if (PowerPointEditorCodec.isElement("lumOff", modifier) && v >= -100000 && v <= 100000) {
						hsl[2] = hsl[2] + amount;
						modified = true;
					} else if (v >= 0 && v <= Integer.MAX_VALUE) {
						// alpha sets opacity directly; an alpha above 100000 matches no later name
						// and voids the colour.
						if (PowerPointEditorCodec.isElement("alpha", modifier) && v <= 100000) {
							alpha = amount;
						} else {
							if (PowerPointEditorCodec.isElement("lumMod", modifier)) {
								// lumMod 75000 on lightness 0.6 gives 0.45; the result is clamped
								// after the modifier.
								hsl[2] = hsl[2] * amount;
							} else if (PowerPointEditorCodec.isElement("satMod", modifier)) {
								hsl[1] = hsl[1] * amount;
							} else if ((PowerPointEditorCodec.isElement("tint", modifier) || PowerPointEditorCodec.isElement("shade", modifier))
									&& v <= 100000) {
								// Tint and shade work in RGB: with val 40000, tint moves a channel
								// of 0.5 to 1 - 0.5 x 0.4 = 0.8, while shade moves it to 0.2.
								double[] rgb = hslToRgb(hsl);
								for (int i = 0; i < 3; i++) {
									rgb[i] = PowerPointEditorCodec.isElement("tint", modifier)
											? (1.0 - (1.0 - rgb[i]) * amount)
											: rgb[i] * amount;
								}
								hsl = rgbToHsl(rgb[0], rgb[1], rgb[2]);
							} else {
								return ResolvedColor.EMPTY;
							}
							modified = true;
						}
					} else {
						return ResolvedColor.EMPTY;
					}
					// Lightness and saturation are clamped after every modifier, so later
					// modifiers start from values in 0 to 1.
					hsl[2] = Math.min(1.0, Math.max(0.0, hsl[2]));
					hsl[1] = Math.min(1.0, Math.max(0.0, hsl[1]));
				}
				// With no HSL change the source hex is kept exactly, avoiding round-trip rounding;
				// alpha-only modifiers leave modified false.
				if (modified) {
					double[] rgb = hslToRgb(hsl);
					// Channels are rounded to 0 to 255, packed as 0xRRGGBB and formatted as six
					// upper-case hex digits.
					int newRgb = ((int) Math.round(rgb[0] * 255.0) << 16)
							| ((int) Math.round(rgb[1] * 255.0) << 8)
							| (int) Math.round(rgb[2] * 255.0);
					retString = String.format(Locale.ROOT, "#%06X", new Object[]{newRgb});
				}
				return new ResolvedColor(retString, alpha);
			} catch (NumberFormatException ignored) {
			}
		}
		return ResolvedColor.EMPTY;
	}

	/**
	 * Finds the name element with findElement and uses its idx to choose from fmtScheme's
	 * lnStyleLst when ln is true, otherwise from fillStyleLst.
	 */
	public final Element getStyleElement(Element element, String name, boolean ln) {
		Element ref = PowerPointEditorCodec.findElement(element, name, false);
		if (ref == null) return null;
		try {
			Element fmtRef = ref;
			// A missing or non-numeric idx throws NumberFormatException, which yields null.
			int idx = Integer.parseInt(fmtRef.getAttribute("idx"));
			ArrayList list = PowerPointEditorCodec.childElements(PowerPointEditorCodec.childElement(fmtScheme,
					ln ? "lnStyleLst" : "fillStyleLst", false));
			// idx is 1-based
			if (idx < 1 || idx > list.size()) return null;
			// For example idx 2 picks the second entry of the list.
			Element style = (Element) list.get(idx - 1);
			// A line style entry must be an ln element, otherwise the result is null.
			if (ln && !PowerPointEditorCodec.isElement("ln", style)) return null;
			return style;
		} catch (NumberFormatException ignored) {
			return null;
		}
	}
}
