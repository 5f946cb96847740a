/*
 * Evaluates a spreadsheet conditional-formatting rule element against a map of cell elements and
 * returns the set of matching cells. For color scales it also returns a fill per cell.
 * evaluateRule is the entry point. It charges work and result budgets to a shared CellCounter,
 * checks the ranges, converts each in-range cell element into a CellRecord and sorts the records.
 * It then dispatches on the rule type to applyColorScale, applyTopOrAverageRule,
 * applyDuplicateRule or applyTextRule, each of which adds cellKey values to the RuleFormatSpec.
 * Any attribute value, cell type or rule shape outside what these methods handle makes
 * evaluateRule return null, which discards any partly filled spec.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.officereader.services.officeedit.ExcelEditorCodec;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds only static helpers, so the class is never instantiated.
 */
public abstract class ConditionalFormatUtil
{

	/**
	 * Finds a threshold from the numeric cells and marks the cells that pass it. The threshold is
	 * the mean for average rules, or the value at a rank position in sorted order for top10 rules.
	 * Non-numeric cells are ignored, and unsupported settings return false. Example: values 1 to
	 * 20 with a top10 rule of rank 10 sort to index 20-10=10, so the threshold is 11 and cells
	 * holding 11 or more are marked.
	 */
	public static boolean applyTopOrAverageRule(Element ruleElem, ArrayList cells, RuleFormatSpec targetSpec) {
		double threshold;
		boolean matches;
		ArrayList numeric = new ArrayList();
		Iterator it = cells.iterator();
		double sum = 0.0d;
		while (it.hasNext()) {
			CellRecord cellRecord = (CellRecord) it.next();
			Double d = cellRecord.number;
			if (d != null) {
				numeric.add(d);
				sum += cellRecord.number;
				// Once the running sum overflows to infinity the mean cannot be computed, so the
				// rule is abandoned.
				if (!Double.isFinite(sum)) {
					return false;
				}
			}
		}
		if (numeric.isEmpty()) {
			return false;
		}
		boolean isBottom = false;
		// Every type except top10 is treated as an average rule. Only the strictly-above-average
		// form is handled: aboveAverage must be true (the default) and equalAverage false, and an
		// invalid value of either rejects the rule.
		if (!"top10".equals(ruleElem.getAttribute("type"))) {
			Boolean aboveAverage = getBooleanAttribute(ruleElem, "aboveAverage", true);
			Boolean equalAverage = getBooleanAttribute(ruleElem, "equalAverage", false);
			if (aboveAverage == null || !aboveAverage.booleanValue() || equalAverage == null || equalAverage.booleanValue()) {
				return false;
			}
			String attribute = ruleElem.getAttribute("stdDev");
			// The -1 sentinel survives a parse failure, so an unparsable stdDev is rejected by the
			// zero check below.
			int stdDev = -1;
			try {
				if (attribute.isEmpty()) {
					stdDev = 0;
				} else {
					stdDev = Integer.parseInt(attribute);
				}
			} catch (NumberFormatException e) {
			}
			if (stdDev != 0) {
				return false;
			}
			threshold = sum / numeric.size();
		} else {
			String attribute2 = ruleElem.getAttribute("rank");
			int rank = -1;
			try {
				// A missing rank defaults to 10. An unparsable rank stays -1 and fails the range
				// check.
				rank = attribute2.isEmpty() ? 10 : Integer.parseInt(attribute2);
			} catch (NumberFormatException e2) {
			}
			Boolean bottom = getBooleanAttribute(ruleElem, "bottom", false);
			Boolean percent = getBooleanAttribute(ruleElem, "percent", false);
			if (bottom == null || percent == null || rank < 1 || rank > 1000 || (percent.booleanValue() && rank > 100)) {
				return false;
			}
			isBottom = bottom.booleanValue();
			Collections.sort(numeric);
			if (percent.booleanValue()) {
				// A percentage rank becomes a count, rounded up and at least 1. Example: 7 values
				// at 10% give ceil(0.7) = 1.
				rank = Math.max(1, (int) Math.ceil((numeric.size() * rank) / 100.0d));
			}
			// Bottom takes the rank-th smallest value, clamped to the last index, and top takes
			// the rank-th largest, clamped to index 0. Example: 5 values with top rank 10 give
			// index max(0, -5) = 0, so every value matches.
			threshold = ((Number) numeric.get(isBottom ? Math.min(numeric.size() - 1, rank - 1) : Math.max(0, numeric.size() - rank))).doubleValue();
		}
		Iterator it2 = cells.iterator();
		while (it2.hasNext()) {
			CellRecord cellRecord2 = (CellRecord) it2.next();
			if (cellRecord2.number != null) {
				// Ties with the threshold are included here, so more than rank cells can be
				// marked.
				if ("top10".equals(ruleElem.getAttribute("type"))) {
					double d2 = cellRecord2.number;
					matches = isBottom ? d2 <= threshold : d2 >= threshold;
				} else {
					// Average rules compare strictly, so a value equal to the mean is not marked.
					matches = cellRecord2.number > threshold;
				}
				if (matches) {
					((HashSet) targetSpec.cells).add(cellKey(cellRecord2.row, cellRecord2.column));
				}
			}
		}
		return true;
	}

	/**
	 * Returns a tri-state result. A missing attribute gives the default, "1"/"true" and
	 * "0"/"false" map to TRUE and FALSE, and any other text gives null, which callers reject as
	 * unsupported.
	 */
	public static Boolean getBooleanAttribute(Element ruleElem, String attrName, boolean defaultValue) {
		String attribute = ruleElem.getAttribute(attrName);
		if (attribute.isEmpty()) {
			return Boolean.valueOf(defaultValue);
		}
		if ("0".equals(attribute) || "false".equals(attribute)) {
			return Boolean.FALSE;
		}
		return ("1".equals(attribute) || "true".equals(attribute)) ? Boolean.TRUE : null;
	}

	/**
	 * Returns null both when the child is absent and when it repeats.
	 */
	public static Element getSingleChild(String localName, Element element) {
		List children = getChildren(localName, element);
		if (children.size() == 1) {
			return (Element) children.get(0);
		}
		return null;
	}

	/**
	 * Collects element children with this local name in the same namespace as the parent. A null
	 * parent gives an empty list.
	 */
	public static List getChildren(String localName, Element parent) {
		ArrayList arrayList = new ArrayList();
		if (parent == null) {
			return arrayList;
		}
		for (Node firstChild = parent.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
			if ((firstChild instanceof Element) && localName.equals(firstChild.getLocalName()) && Objects.equals(parent.getNamespaceURI(), firstChild.getNamespaceURI())) {
				// A ninth match returns an empty list, so callers treat a heavily repeated child
				// the same as an absent one.
				if (arrayList.size() >= 8) {
					return Collections.emptyList();
				}
				arrayList.add((Element) firstChild);
			}
		}
		return arrayList;
	}

	/**
	 * Turns the cell elements (keyed by reference strings such as "B3") that fall inside the
	 * ranges into typed records, then applies the rule. It returns the spec, or null when limits
	 * are exceeded or anything is unsupported. DocumentMemoryGuardException is the only failure
	 * that propagates.
	 */
	public static RuleFormatSpec evaluateRule(Element ruleElem, List ranges, LinkedHashMap rangeCells, DisplayTextFormatter provider, CellCounter cellCounter) throws DocumentMemoryGuardException {
		ArrayList<CellRecord> arrayList;
		// The work is cells times ranges, charged to a budget of 4,000,000 shared across calls. It
		// is checked by subtraction, so the comparison cannot overflow. Example: 1,000 cells and 3
		// ranges cost 3,000 units.
		long workUnits = (long) rangeCells.size() * ranges.size();
		if (workUnits > 4000000L - cellCounter.workUnits) {
			return null;
		}
		// The charge is made before the checks below, so a rule rejected later still uses up
		// budget.
		cellCounter.workUnits += workUnits;
		long areaCount = 0;
		for (int i = 0; i < ranges.size(); i++) {
			CellRangeAddress cellRangeAddress = (CellRangeAddress) ranges.get(i);
			// Areas are summed in long arithmetic, and the total over all ranges is capped at
			// 16,384 cells.
			areaCount += ((long) cellRangeAddress.getLastColumn() - cellRangeAddress.getFirstColumn() + 1L) * ((long) cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow() + 1L);
			if (areaCount > 16384) {
				return null;
			}
			// Any two ranges that share a cell reject the rule, so each cell of the total area is
			// counted once.
			for (int i2 = i + 1; i2 < ranges.size(); i2++) {
				CellRangeAddress cellRangeAddress2 = (CellRangeAddress) ranges.get(i2);
				if (cellRangeAddress.getFirstRow() <= cellRangeAddress2.getLastRow() && cellRangeAddress2.getFirstRow() <= cellRangeAddress.getLastRow() && cellRangeAddress.getFirstColumn() <= cellRangeAddress2.getLastColumn() && cellRangeAddress2.getFirstColumn() <= cellRangeAddress.getLastColumn()) {
					return null;
				}
			}
		}
		// Reached with zero when the range list is empty.
		if (areaCount <= 0) {
			return null;
		}
		try {
			int textLength = 0;
			arrayList = new ArrayList<>((int) areaCount);
			Iterator it = rangeCells.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// A single unparsable reference abandons the whole rule, not just that cell.
				int[] cellRef = parseCellRef((String) entry.getKey());
				if (cellRef == null) {
					return null;
				}
				// Cells outside every range are skipped
				boolean inRange = false;
				Iterator it2 = ranges.iterator();
				while (it2.hasNext()) {
					CellRangeAddress cellRangeAddress3 = (CellRangeAddress) it2.next();
					if (cellRef[0] >= cellRangeAddress3.getFirstRow() && cellRef[0] <= cellRangeAddress3.getLastRow() && cellRef[1] >= cellRangeAddress3.getFirstColumn() && cellRef[1] <= cellRangeAddress3.getLastColumn()) {
						inRange = true;
						break;
					}
				}
				if (!inRange) {
					continue;
				}
				Element elem = (Element) entry.getValue();
				// A cell that holds a formula makes the rule unsupported.
				if (getSingleChild("f", elem) != null) {
					return null;
				}
				String attribute = elem.getAttribute("t");
				Node singleChild = getSingleChild("v", elem);
				CellRecord cellRecord = new CellRecord(cellRef[0], cellRef[1]);
				// Untyped or numeric cells without a value become empty records ('z'). Cells with
				// a value must be numeric for the provider and parse to a finite number.
				if (attribute.isEmpty() || "n".equals(attribute)) {
					if (singleChild == null) {
						cellRecord.type = 'z';
						cellRecord.text = "";
					} else {
						if (!provider.isNumericCell(elem) || (cellRecord.number = parseFiniteNumber(singleChild.getTextContent())) == null) {
							return null;
						}
						cellRecord.type = 'n';
					}
				} else if (OfficeUtils.getStringCellTypes().contains(attribute)) {
					cellRecord.type = 's';
					String cellText = ExcelEditorCodec.cellText((WorkbookPackage) provider.workbook, elem);
					cellRecord.text = cellText;
					if (cellText == null || cellText.length() > 4096) {
						return null;
					}
				} else if ("e".equals(attribute)) {
					// Error cells must carry one of the known error codes.
					cellRecord.type = 'e';
					cellRecord.text = singleChild == null ? null : singleChild.getTextContent();
					if (!OfficeUtils.getErrorCodes().contains(cellRecord.text)) {
						return null;
					}
				} else {
					return null;
				}
				// Text is also capped at 1,048,576 characters across all records of the rule.
				String str = cellRecord.text;
				if (str != null) {
					textLength += str.length();
					if (textLength > 1048576) {
						return null;
					}
				}
				arrayList.add(cellRecord);
			}
		} catch (DocumentMemoryGuardException unused) {
			throw unused;
		} catch (Exception unused2) {
			return null;
		}
		// A record count different from the area means some cell of the ranges had no element, so
		// the rule is rejected.
		if (arrayList.size() != areaCount) {
			return null;
		}
		// Orders the records by the two OrderKeyExtractor keys before any rule method sees them.
		arrayList.sort(Comparator.comparingInt(new OrderKeyExtractor((byte) 4)).thenComparingInt(new OrderKeyExtractor((byte) 5)));
		String attribute2 = ruleElem.getAttribute("type");
		RuleFormatSpec spec = new RuleFormatSpec((byte) 1);
		HashSet specCells = (HashSet) spec.cells;
		try {
			// Color scales need no formula, no dxfId and only colorScale children. Rank and value
			// types need no formula. Text operators validate the formula themselves. Any other
			// type falls through to null.
			if ("colorScale".equals(attribute2) ? getFormulaText(ruleElem).isEmpty() && !ruleElem.hasAttribute("dxfId") && hasOnlyAllowedChildren(ruleElem, Collections.singleton("colorScale")) && applyColorScale(ruleElem, arrayList, spec) : OfficeUtils.getRankRuleTypes().contains(attribute2) ? getFormulaText(ruleElem).isEmpty() && applyTopOrAverageRule(ruleElem, arrayList, spec) : OfficeUtils.getValueRuleTypes().contains(attribute2) ? getFormulaText(ruleElem).isEmpty() && applyDuplicateRule(attribute2, arrayList, spec) : OfficeUtils.getTextRuleOperators().contains(attribute2) && applyTextRule(ruleElem, ranges, arrayList, spec)) {
				int size = specCells.size();
				int resultCount = cellCounter.resultCount;
				// Matched cells count against a cap of 65,536 shared across calls. A rule that
				// would exceed the cap returns null and is not charged.
				if (size <= 65536 - resultCount) {
					cellCounter.resultCount = resultCount + specCells.size();
					return spec;
				}
			}
			return null;
		} catch (DocumentMemoryGuardException unused) {
			throw unused;
		} catch (Exception unused2) {
			return null;
		}
	}

	/**
	 * Parses an uppercase "A1"-style reference into a zero-based {row, column} pair, with column
	 * letters in bijective base 26 ('@' precedes 'A', so A is 1). Example: "AB12" gives column
	 * 1*26+2 = 28 and row 12, returned as {11, 27}. Lowercase letters, missing digits or
	 * out-of-sheet values return null.
	 */
	public static int[] parseCellRef(String str) {
		int pos = 0;
		int column = 0;
		while (pos < str.length() && str.charAt(pos) >= 'A' && str.charAt(pos) <= 'Z') {
			column = (column * 26) + (str.charAt(pos) - '@');
			pos++;
		}
		String digits = str.substring(pos);
		int rowNumber = -1;
		try {
			if (!digits.isEmpty()) {
				rowNumber = Integer.parseInt(digits);
			}
		} catch (NumberFormatException unused) {
		}
		int row = rowNumber - 1;
		if (row < 0 || row >= 1048576 || column < 1 || column > 16384) {
			return null;
		}
		return new int[]{row, column - 1};
	}

	/**
	 * Every cell must be non-empty text, or the rule returns false. Counts per exact text are
	 * capped at 2. duplicateValues marks texts seen more than once, and any other type marks texts
	 * seen once. Example: "a", "b", "a" marks the first and third cells.
	 */
	public static boolean applyDuplicateRule(String ruleType, ArrayList cells, RuleFormatSpec targetSpec) {
		HashMap map = new HashMap();
		HashMap map2 = new HashMap();
		Iterator it = cells.iterator();
		while (it.hasNext()) {
			CellRecord cellRecord = (CellRecord) it.next();
			if (cellRecord.type != 's' || cellRecord.text.isEmpty()) {
				return false;
			}
			// Two texts equal ignoring case but spelled differently, such as "Apple" and "apple",
			// make the rule unsupported.
			String str = (String) map2.putIfAbsent(cellRecord.text.toLowerCase(Locale.ROOT), cellRecord.text);
			if (str != null && !str.equals(cellRecord.text)) {
				return false;
			}
			map.put(cellRecord.text, Integer.valueOf(Math.min(2, ((Integer) map.getOrDefault(cellRecord.text, 0)).intValue() + 1)));
		}
		Iterator it2 = cells.iterator();
		while (it2.hasNext()) {
			CellRecord cellRecord2 = (CellRecord) it2.next();
			if ("duplicateValues".equals(ruleType) ? ((Integer) map.get(cellRecord2.text)).intValue() > 1 : ((Integer) map.get(cellRecord2.text)).intValue() == 1) {
				((HashSet) targetSpec.cells).add(cellKey(cellRecord2.row, cellRecord2.column));
			}
		}
		return true;
	}

	/**
	 * Returns "" when there is no formula (or more than eight, through getChildren), and the
	 * trimmed text for exactly one. Otherwise it returns a non-empty marker, which fails every
	 * caller that requires an empty formula.
	 */
	public static String getFormulaText(Element parentElem) {
		List children = getChildren("formula", parentElem);
		if (children.isEmpty()) {
			return "";
		}
		if (children.size() == 1) {
			return ((Element) children.get(0)).getTextContent().trim();
		}
		return "unsupported";
	}

	// Packs row and column into one key; columns fit in 14 bits.
	public static long cellKey(int row, int col) {
		// Example: row 2, column 3 gives 2*16384+3 = 32771. parseCellRef keeps columns below
		// 16,384, so keys never collide.
		return ((long) row << 14) + col;
	}

	/**
	 * Accepts only plain decimal or exponent syntax of at most 64 characters. This rejects "NaN",
	 * "Infinity", hex and suffixed forms such as "1d" that Double.parseDouble would take. Results
	 * that overflow to infinity give null.
	 */
	public static Double parseFiniteNumber(String raw) {
		if (raw != null && raw.length() <= 64 && raw.trim().matches("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?")) {
			try {
				double d = Double.parseDouble(raw.trim());
				if (Double.isFinite(d)) {
					return Double.valueOf(d);
				}
			} catch (NumberFormatException unused) {
			}
		}
		return null;
	}

	/**
	 * Text and other non-element nodes are ignored. With an empty set, the method succeeds only
	 * when there are no element children.
	 */
	public static boolean hasOnlyAllowedChildren(Element element, Set allowedLocalNames) {
		for (Node firstChild = element.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
			if ((firstChild instanceof Element) && (!Objects.equals(element.getNamespaceURI(), firstChild.getNamespaceURI()) || !allowedLocalNames.contains(firstChild.getLocalName()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a 2- or 3-stop gradient from cfvo/color pairs over the range of numeric values. It
	 * gives each numeric cell an interpolated fill colour, and cells with the same colour share
	 * one JSON fill object.
	 */
	public static boolean applyColorScale(Element ruleElem, ArrayList cells, RuleFormatSpec targetSpec) {
		try {
			Element singleChild = getSingleChild("colorScale", ruleElem);
			if (singleChild == null) {
				return false;
			}
			Object[] childNames = {"cfvo", "color"};
			HashSet allowedChildren = new HashSet(2);
			for (int i = 0; i < 2; i++) {
				Object childName = childNames[i];
				Objects.requireNonNull(childName);
				if (!allowedChildren.add(childName)) {
					Failures.raiseIllegalArgument("duplicate element: " + childName);
					return false;
				}
			}
			if (!hasOnlyAllowedChildren(singleChild, Collections.unmodifiableSet(allowedChildren))) {
				return false;
			}
			List children = getChildren("cfvo", singleChild);
			List children2 = getChildren("color", singleChild);
			int size = children.size();
			// Only 2 or 3 stops are handled, each paired with exactly one color.
			if (size != 2 && size != 3) {
				return false;
			}
			if (children2.size() != size) {
				return false;
			}
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			Iterator it = cells.iterator();
			while (it.hasNext()) {
				CellRecord cellRecord = (CellRecord) it.next();
				Double d = cellRecord.number;
				if (d != null) {
					min = Math.min(min, d.doubleValue());
					max = Math.max(max, cellRecord.number.doubleValue());
				}
			}
			// At least two distinct numeric values are needed, so the span max-min is positive.
			if (!Double.isFinite(min) || !Double.isFinite(max) || min >= max) {
				return false;
			}
			double[] stops = new double[size];
			int[] colors = new int[size];
			for (int i = 0; i < size; i++) {
				Element element = (Element) children.get(i);
				Element element2 = (Element) children2.get(i);
				if (!hasOnlyAllowedChildren(element, Collections.emptySet()) || !hasOnlyAllowedChildren(element2, Collections.emptySet())) {
					return false;
				}
				String attribute = element.getAttribute("type");
				Double value = parseFiniteNumber(element.getAttribute("val"));
				if ("min".equals(attribute)) {
					stops[i] = min;
				} else if ("max".equals(attribute)) {
					stops[i] = max;
				} else if ("num".equals(attribute) && value != null) {
					stops[i] = value.doubleValue();
				} else {
					if (!"percent".equals(attribute)) {
						return false;
					}
					if (value == null || !(value.doubleValue() >= 0.0d) || !(value.doubleValue() <= 100.0d)) {
						return false;
					}
					// A percentage is a position within the value span. Example: min 10, max 30
					// and val 25 give 10 + 25*20/100 = 15.
					stops[i] = min + ((value.doubleValue() * (max - min)) / 100.0d);
				}
				// Stops must be finite and strictly increasing, which keeps the divisor of the
				// fraction below positive.
				if (!Double.isFinite(stops[i]) || (i > 0 && stops[i] <= stops[i - 1])) {
					return false;
				}
				String attribute2 = element2.getAttribute("rgb");
				// Only literal rgb colors are accepted, as 6 hex digits or 8 with an FF alpha.
				// Theme, indexed and tint colors are rejected.
				if (!attribute2.matches("(?i)(?:[0-9a-f]{6}|ff[0-9a-f]{6})") || element2.hasAttribute("theme") || element2.hasAttribute("indexed") || element2.hasAttribute("tint")) {
					return false;
				}
				if (attribute2.length() == 6) {
					attribute2 = "FF".concat(attribute2);
				}
				// Parsed as long because FF-prefixed values exceed int range. The cast keeps the
				// low 32 bits.
				colors[i] = (int) Long.parseLong(attribute2, 16);
			}
			LinkedHashMap linkedHashMap = new LinkedHashMap();
			Iterator it2 = cells.iterator();
			while (it2.hasNext()) {
				CellRecord cellRecord2 = (CellRecord) it2.next();
				Double d2 = cellRecord2.number;
				if (d2 != null) {
					// Uses the first segment whose upper stop is at or above the value. Values
					// above the last stop keep the last segment, and values below the first keep
					// segment 0. Clamping the fraction gives them the end colours. Example: stops
					// 0, 50, 100 and value 75 give segment 1 with fraction 0.5.
					int segment = d2 <= stops[0] ? 0 : size - 2;
					for (int i2 = 0; i2 < size - 1; i2++) {
						if (cellRecord2.number <= stops[i2 + 1]) {
							segment = i2;
							break;
						}
					}
					float fraction = Math.max(0.0f, Math.min(1.0f, (float) ((cellRecord2.number - stops[segment]) / (stops[segment + 1] - stops[segment]))));
					int blended = 0;
					// Blends the three low bytes (blue, green, red) separately with
					// BlendingUtil.blend, from the start channel by the fraction of the
					// difference. Alpha is dropped, so the result formats as #RRGGBB.
					for (int shift : new int[]{0, 8, 16}) {
						int startColor = colors[segment];
						int startChannel = (startColor >>> shift) & 255;
						blended |= BlendingUtil.blend(((colors[segment + 1] >>> shift) & 255) - startChannel, fraction, startChannel) << shift;
					}
					String str = String.format(Locale.ROOT, "#%06X", Integer.valueOf(blended));
					JSONObject jSONObject = (JSONObject) linkedHashMap.get(str);
					if (jSONObject == null) {
						// More than 256 distinct colours makes the rule unsupported.
						if (linkedHashMap.size() >= 256) {
							return false;
						}
						jSONObject = new JSONObject().put("fillColor", str);
						linkedHashMap.put(str, jSONObject);
					}
					long key = cellKey(cellRecord2.row, cellRecord2.column);
					((HashSet) targetSpec.cells).add(Long.valueOf(key));
					((HashMap) targetSpec.cellFills).put(Long.valueOf(key), jSONObject);
				}
			}
			((ArrayList) targetSpec.fillObjects).addAll(linkedHashMap.values());
			// The spec is marked as carrying fills only after every numeric cell has been
			// coloured.
			targetSpec.hasFill = true;
			return true;
		} catch (Throwable thrown) {
			// Whatever was thrown is rethrown unchanged, including DocumentMemoryGuardException,
			// which evaluateRule passes on.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Handles the text, blank and error rule types. A present formula must equal the canonical
	 * formula for the first range's top-left cell. Each record is then tested, and a record of the
	 * wrong kind makes the whole rule fail.
	 */
	public static boolean applyTextRule(Element ruleElem, List ranges, ArrayList cells, RuleFormatSpec targetSpec) {
		boolean matches;
		String attribute = ruleElem.getAttribute("type");
		String attribute2 = ruleElem.getAttribute("text");
		Object[] textTypes = {"containsText", "notContainsText", "beginsWith", "endsWith"};
		HashSet textTypeSet = new HashSet(4);
		for (int i = 0; i < 4; i++) {
			Object textType = textTypes[i];
			Objects.requireNonNull(textType);
			if (!textTypeSet.add(textType)) {
				Failures.raiseIllegalArgument("duplicate element: " + textType);
				return false;
			}
		}
		boolean isTextMatchType = Collections.unmodifiableSet(textTypeSet).contains(attribute);
		// Text-match types need search text of 1 to 128 characters, with no character accepted by
		// CharFilter mode 1.
		if (isTextMatchType && (attribute2.isEmpty() || attribute2.length() > 128)) {
			return false;
		}
		if (isTextMatchType && attribute2.chars().anyMatch(new CharFilter((byte) 1))) {
			return false;
		}
		int firstRow = ((CellRangeAddress) ranges.get(0)).getFirstRow();
		int firstColumn = ((CellRangeAddress) ranges.get(0)).getFirstColumn();
		StringBuilder sb = new StringBuilder();
		// Converts the zero-based column to letters in bijective base 26. Example: column 27
		// starts with i=28, emits 'B' (27 % 26), then 'A', and reverses to "AB". Row 0 then gives
		// "AB1".
		for (int i = firstColumn + 1; i > 0; i /= 26) {
			i--;
			sb.append((char) ((i % 26) + 65));
		}
		String anchorRef = sb.reverse().append(firstRow + 1).toString();
		String formulaText = getFormulaText(ruleElem);
		boolean formulaMatches;
		// A missing formula is accepted, and one longer than 512 characters is rejected.
		if (formulaText.isEmpty()) {
			formulaMatches = true;
		} else if (formulaText.length() > 512) {
			formulaMatches = false;
		} else {
			// Inner quotes are doubled as in spreadsheet string literals, so the text can be
			// compared with the stored formula.
			String quotedText = "\"" + attribute2.replace("\"", "\"\"") + "\"";
			// The formula the rule type implies for the range's top-left cell
			String expected;
			switch (attribute) {
				case "containsText":
					expected = "NOT(ISERROR(SEARCH(" + quotedText + "," + anchorRef + ")))";
					break;
				case "notContainsBlanks":
					expected = "LEN(TRIM(" + anchorRef + "))>0";
					break;
				case "notContainsErrors":
					expected = "NOT(ISERROR(" + anchorRef + "))";
					break;
				case "containsBlanks":
					expected = "LEN(TRIM(" + anchorRef + "))=0";
					break;
				case "containsErrors":
					expected = "ISERROR(" + anchorRef + ")";
					break;
				case "notContainsText":
					expected = "ISERROR(SEARCH(" + quotedText + "," + anchorRef + "))";
					break;
				case "beginsWith":
					expected = "LEFT(" + anchorRef + ",LEN(" + quotedText + "))=" + quotedText;
					break;
				case "endsWith":
					expected = "RIGHT(" + anchorRef + ",LEN(" + quotedText + "))=" + quotedText;
					break;
				default:
					expected = null;
					break;
			}
			String formulaBody = formulaText.startsWith("=") ? formulaText.substring(1) : formulaText;
			// The comparison ignores case and an optional leading '='. Types without a canonical
			// formula fail here.
			formulaMatches = expected != null && formulaBody.equalsIgnoreCase(expected);
		}
		if (!formulaMatches) {
			return false;
		}
		// Matching is case-insensitive by lowercasing both sides with Locale.ROOT.
		String lowerCase = attribute2.toLowerCase(Locale.ROOT);
		Iterator it = cells.iterator();
		while (it.hasNext()) {
			CellRecord cellRecord = (CellRecord) it.next();
			if (isTextMatchType) {
				char c = cellRecord.type;
				// Text-match rules handle only string and empty cells. Numeric or error cells
				// reject the rule.
				if (c != 's' && c != 'z') {
					return false;
				}
				String lowerCase2 = cellRecord.text.toLowerCase(Locale.ROOT);
				matches = "containsText".equals(attribute) ? lowerCase2.contains(lowerCase) : "notContainsText".equals(attribute) ? !lowerCase2.contains(lowerCase) : "beginsWith".equals(attribute) ? lowerCase2.startsWith(lowerCase) : lowerCase2.endsWith(lowerCase);
			} else if (attribute.endsWith("Blanks")) {
				char c2 = cellRecord.type;
				// Blank rules strip only ordinary spaces. Text containing any character accepted
				// by CharFilter mode 2 rejects the rule.
				if ((c2 != 's' && c2 != 'z') || cellRecord.text.chars().anyMatch(new CharFilter((byte) 2))) {
					return false;
				}
				matches = cellRecord.text.replace(" ", "").isEmpty();
				if (!"containsBlanks".equals(attribute)) {
					matches = !matches;
				}
			} else {
				// Error rules reject strings beginning with '#' and numeric cells, so only string,
				// empty and error cells are classified.
				if (cellRecord.type == 's' && cellRecord.text.startsWith("#")) {
					return false;
				}
				char c3 = cellRecord.type;
				if (c3 != 's' && c3 != 'z' && c3 != 'e') {
					return false;
				}
				matches = "containsErrors".equals(attribute) ? cellRecord.type == 'e' : cellRecord.type != 'e';
			}
			if (matches) {
				((HashSet) targetSpec.cells).add(cellKey(cellRecord.row, cellRecord.column));
			}
		}
		return true;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked throwable escape without a throws clause. The
		// declared return value is never produced.
		throw (T) thrown;
	}
}
