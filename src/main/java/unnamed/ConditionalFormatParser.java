/*
 * Turns spreadsheet conditional-formatting rules into per-cell display formats, or marks the sheet
 * as beyond what it can represent. parseRules reads a sheet's conditionalFormatting groups and the
 * styles' differential formats into CfRuleDescriptor entries: a comparison condition, or a
 * precomputed evaluation from ConditionalFormatUtil, plus a font/fill JSON format. optimizeRules
 * must run before any lookup, and parseRules calls it last; it rejects overlapping rule pairs
 * whose result could depend on order and registers colour-scale fills in the shared format table.
 * getFormatIndex then picks the first matching rule for a cell and returns its position in
 * formatTable. A second, BIFF-based path turns formula tokens and CFRuleRecord formatting into the
 * same operand and format shapes.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.util.FeatureRangeParser;

import org.apache.poi.hssf.record.CFRuleBase;
import org.apache.poi.hssf.record.CFRuleRecord;
import org.apache.poi.hssf.record.cf.FontFormatting;
import org.apache.poi.hssf.record.cf.PatternFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.ptg.EqualPtg;
import org.apache.poi.ss.formula.ptg.GreaterEqualPtg;
import org.apache.poi.ss.formula.ptg.GreaterThanPtg;
import org.apache.poi.ss.formula.ptg.IntPtg;
import org.apache.poi.ss.formula.ptg.LessEqualPtg;
import org.apache.poi.ss.formula.ptg.LessThanPtg;
import org.apache.poi.ss.formula.ptg.NotEqualPtg;
import org.apache.poi.ss.formula.ptg.NumberPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.util.LittleEndian;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ConditionalFormatParser {
  /**
   * Accepts an optional sign, digits with an optional fraction or a bare fraction, and an optional
   * exponent: "+1.", ".5" and "2e-3" match, but "." and "1e" do not.
   */
  public static final Pattern NUMBER_PATTERN =
      Pattern.compile("[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?");

  /**
   * Groups are: column "$", 1 to 3 column letters, row "$", and a row number of up to 7 digits
   * with no leading zero; parseOperand reads all four groups.
   */
  public static final Pattern CELL_REF_PATTERN =
      Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([1-9][0-9]{0,6})");

  /**
   * Inlines the number and cell-reference syntax on both sides of one comparison operator, so
   * group 1 is the left operand, group 2 the operator and group 3 the right operand; "A1 >= 5"
   * gives "A1", ">=", "5".
   */
  public static final Pattern CONDITION_PATTERN =
      Pattern.compile(
          "\\s*((?:[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?|"
              + "\\$?[A-Za-z]{1,3}\\$?[1-9][0-9]{0,6}))\\s*"
              + "(>=|<=|<>|=|>|<)\\s*"
              + "((?:[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?|"
              + "\\$?[A-Za-z]{1,3}\\$?[1-9][0-9]{0,6}))\\s*");

  /**
   * CfRuleDescriptor entries in document order, including rules that were rejected while parsing,
   * so that they still block the cells they cover.
   */
  public final ArrayList rules = new ArrayList<>();
  /**
   * Once set, getFormatIndex returns -1 for every cell.
   */
  public boolean hitLimit;
  /**
   * formatTable and formatIndex are kept in step by indexOfFormat: the map's value is the position
   * of the same format in the array.
   */
  public final JSONArray formatTable = new JSONArray();
  public final LinkedHashMap formatIndex = new LinkedHashMap<>();
  /**
   * Supplies the numeric value of a cell for conditions and lookups; a null value means no numeric
   * value.
   */
  public final ValueLookup cellSource;

  public ConditionalFormatParser(ValueLookup cellSource) {
    this.cellSource = cellSource;
  }

  /**
   * Only the eight OOXML cellIs operator names are accepted; any other name returns null, which
   * leaves the rule without a condition, so getFormatIndex rejects every cell it covers.
   */
  public static ComparisonRule createComparisonRule(
      String operator, ConditionalOperand left, ConditionalOperand right) {
    switch (operator) {
      case "greaterThan":
      case "greaterThanOrEqual":
      case "lessThan":
      case "lessThanOrEqual":
      case "equal":
      case "notEqual":
      case "between":
      case "notBetween":
        return new ComparisonRule(left, right, operator, (byte) 1);
      default:
        return null;
    }
  }

  /**
   * Returns the single child element with this local name in the parent's namespace. It returns
   * null when the parent is null, when no child matches, or when two or more match.
   */
  public static Element findChildElement(String localName, Element parent) {
    if (parent == null) {
      return null;
    }
    Element result = null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName())) {
        Element e = (Element) n;
        if (Objects.equals(parent.getNamespaceURI(), e.getNamespaceURI())) {
          if (result != null) {
            return null; // more than one match is ambiguous
          }
          result = e;
        }
      }
    }
    return result;
  }

  /**
   * Collects same-namespace children with this local name in order. Scanning stops once the list
   * holds more than cap elements, so callers can pass a bound one above their limit and detect an
   * excess by the size.
   */
  public static ArrayList findChildElements(
      Element parent, String localName, int cap) {
    ArrayList result = new ArrayList<>();
    if (parent == null) {
      return result;
    }
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName())) {
        Element e = (Element) n;
        if (!Objects.equals(parent.getNamespaceURI(), e.getNamespaceURI())) {
          continue;
        }
        result.add(e);
        if (result.size() > cap) {
          break;
        }
      }
    }
    return result;
  }

  /** Compares two numbers with a formula operator; null for an unknown operator. */
  public static Boolean compareNumbers(String operator, double cell, double n) {
    // With a NaN on either side every operator yields false except "<>", which yields true.
    switch (operator) {
      case ">":
        return cell > n;
      case ">=":
        return cell >= n;
      case "<":
        return cell < n;
      case "<=":
        return cell <= n;
      case "=":
        return cell == n;
      case "<>":
        return cell != n;
      default:
        return null;
    }
  }

  /** Converts the fill and font of a BIFF rule to a format object, or null if unsupported. */
  public static JSONObject ruleToJson(
      HSSFWorkbook workbook, CFRuleRecord rule) throws JSONException {
    // Returns null if a border block is present, if the fill is not pattern 1, or if a colour
    // index or the font flags cannot be represented; otherwise it returns fillColor and, when a
    // font block is present, color, bold and italic.
    FontFormatting font = null;
    PatternFormatting fill = null;

    if (rule.containsBorderFormattingBlock()
        && null != rule.getBorderFormatting()) {
      return null;
    }
    JSONObject json = new JSONObject();
    if (rule.containsPatternFormattingBlock()
        && null != rule.getPatternFormatting()) {
      fill = rule.getPatternFormatting();
    }
    if (fill != null) {
      int patternRaw = fill.getFillBackgroundColor();
      if (fill.getFillPattern() != 1) {
        return null;
      }
      int fgIndex = patternRaw;
      // The background index is used unless it is zero, negative or 64, in which case the
      // foreground index is used instead.
      if (fgIndex <= 0 || fgIndex == 64) {
        fgIndex = fill.getFillForegroundColor();
      }
      String fillHex = ExcelStyleUtils.getPaletteColorHex(workbook, fgIndex);
      if (fillHex == null) {
        return null;
      }
      json.put("fillColor", fillHex);
    }
    if (rule.containsFontFormattingBlock()
        && null != rule.getFontFormatting()) {
      font = rule.getFontFormatting();
    }
    if (font == null) {
      return json;
    }
    final byte[] fdb = font.getRawRecord();
    // The font is accepted only when the style and weight flags both report modified and the
    // outline, shadow and cancellation flags do not.
    if (!font.isFontStyleModified() ||
        !font.isFontWeightModified() ||
        font.isFontOutlineModified() ||
        font.isFontShadowModified() ||
        font.isFontCancellationModified()
    ) {
      return null;
    }
    if (font.isEscapementTypeModified()) {
      return null;
    }
    if (font.isUnderlineTypeModified()) {
      return null;
    }
    String fontHex =
        ExcelStyleUtils.getPaletteColorHex(
            workbook, font.getFontColorIndex());
    if (fontHex == null) {
      return null;
    }
    // A weight of exactly 700 maps to bold; any other weight maps to false.
    json.put("color", fontHex)
        .put("bold", font.getFontWeight() == 700)
        .put("italic", font.isItalic());
    return json;
  }

  /** Builds a comparison from the tokens operand, operand, comparison operator. */
  public static FormulaComparison comparisonFromPtgs(
      Ptg[] ptgs, CellRangeAddress range, FormulaContext context) {
    // The tokens are in postfix order, so a plain comparison such as A1>5 is exactly three tokens:
    // reference, number, operator. Any longer expression is rejected.
    if (ptgs.length != 3) {
      return null;
    }
    final ConditionalOperand left = operandFromPtg(ptgs[0], range);
    final ConditionalOperand right = operandFromPtg(ptgs[1], range);
    if (left == null || right == null) {
      return null;
    }
    final Ptg operatorPtg = ptgs[2];
    final String operator;
    if (operatorPtg instanceof GreaterThanPtg) {
      operator = ">";
    } else if (operatorPtg instanceof GreaterEqualPtg) {
      operator = ">=";
    } else if (operatorPtg instanceof LessThanPtg) {
      operator = "<";
    } else if (operatorPtg instanceof LessEqualPtg) {
      operator = "<=";
    } else if (operatorPtg instanceof EqualPtg) {
      operator = "=";
    } else if (operatorPtg instanceof NotEqualPtg) {
      operator = "<>";
    } else {
      return null;
    }
    return new FormulaComparison(context, left, right, operator);
  }

  /**
   * A relative reference is anchored at the top-left cell of the range, so it can be shifted per
   * evaluated cell. References outside rows 0 to 65535 or columns 0 to 255 yield null rather than
   * a constant.
   */
  public static ConditionalOperand operandFromPtg(Ptg ptg, CellRangeAddress range) {
    if (ptg instanceof RefPtg) {
      final RefPtgBase ref = (RefPtg) ptg;
      final int row = ref.getRow();
      // Only references inside the BIFF8 grid are accepted.
      if (row >= 0 && row <= 65535 && ref.getColumn() >= 0 && ref.getColumn() <= 255) {
        return new ConditionalOperand(
            ref.getRow(),
            ref.getColumn(),
            ref.isRowRelative(),
            ref.isColRelative(),
            range.getFirstRow(),
            range.getFirstColumn());
      }
      return null;
    }
    // Any token other than a reference goes through constantOperand, which accepts only integer
    // and number tokens.
    return constantOperand(new Ptg[] {ptg});
  }

  /** Maps a BIFF comparison operator code to its OOXML operator name. */
  public static String operatorName(int operatorCode) {
    // Codes 1 to 8 map to the names that createComparisonRule accepts; any other code gives an
    // empty string, which createComparisonRule then rejects.
    switch (operatorCode) {
      case 1:
        return "between";
      case 2:
        return "notBetween";
      case 3:
        return "equal";
      case 4:
        return "notEqual";
      case 5:
        return "greaterThan";
      case 6:
        return "lessThan";
      case 7:
        return "greaterThanOrEqual";
      case 8:
        return "lessThanOrEqual";
      default:
        return "";
    }
  }

  /**
   * Needs exactly one token. Other token types become NaN, and NaN or an infinite value yields
   * null, so a constant operand is always a finite number.
   */
  public static ConditionalOperand constantOperand(Ptg[] ptgs) {
    if (ptgs == null || ptgs.length != 1) {
      return null;
    }
    final Ptg ptg = ptgs[0];
    final double value;
    if (ptg instanceof IntPtg) {
      value = ((IntPtg) ptg).getValue();
    } else if (ptg instanceof NumberPtg) {
      value = ((NumberPtg) ptg).getValue();
    } else {
      value = Double.NaN;
    }
    return Double.isFinite(value) ? new ConditionalOperand(value) : null;
  }

  /**
   * Returns early, with hitLimit set and before optimizeRules runs, when extLst holds conditional
   * formatting or is too large to scan. Every other exit from the group loop still reaches
   * optimizeRules.
   */
  public static ConditionalFormatParser parseRules(
      Document sheet,
      Document styles,
      DisplayFormatter colorResolver,
      LinkedHashMap sharedStrings,
      DisplayTextFormatter numFormat,
      int totalCFVolume) {

    ConditionalFormatParser self = new ConditionalFormatParser(
        new CellValueLookup((byte) 22, sharedStrings));

    final Element sheetRoot = sheet.getDocumentElement();

    final Element dxfs = findChildElement(
        "dxfs", styles == null ? null : styles.getDocumentElement());

    // With the bound of 257, up to 258 dxf elements are collected; a list longer than 256 later
    // rejects every styled rule.
    ArrayList dxfList = findChildElements(dxfs, "dxf", 256 + 1);

    // Counts sqref ranges, not cells, across all groups; more than 512 stops parsing.
    int totalCells = 0;
    final HashSet usedPriorities = new HashSet<>();
    final HashMap rankByPriority = new HashMap<>();
    final CellCounter counter = new CellCounter();
    final Element cfExtLst = findChildElement("extLst", sheetRoot);
    // scanRoot stays the sheet root; only the extLst check can end parsing before the group loop.
    Node scanRoot = sheetRoot;
    if (cfExtLst != null) {
      // Conditional formatting inside extLst is unsupported; the bounded walk
      // gives up as soon as it finds any or runs out of budget.
      ArrayDeque work = new ArrayDeque<>();
      work.push(cfExtLst);
      int visitedNodes = 0;
      // Depth-first walk with an explicit stack and a 4096-node budget, checked both when a node
      // is popped and before each child is pushed, so the stack never grows past the budget.
      while (!work.isEmpty()) {
        Node head = (Node) work.pop();
        if (++visitedNodes > 4096) {
          self.hitLimit = true;
          return self;
        }
        if (head instanceof Element) {
          final Set conditionalFormattingNames = new HashSet<>(3);
          conditionalFormattingNames.add("conditionalFormatting");
          conditionalFormattingNames.add("conditionalFormattings");
          conditionalFormattingNames.add("cfRule");
          if (conditionalFormattingNames.contains(head.getLocalName())) {
            self.hitLimit = true;
            return self;
          }
        }
        for (Node c = head.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (work.size() + visitedNodes >= 4096) {
            self.hitLimit = true;
            return self;
          }
          work.push(c);
        }
      }
    }
    for (Node child = scanRoot.getFirstChild(); child != null;
        child = child.getNextSibling()) {
      if (!(child instanceof Element)
          || !"conditionalFormatting".equals(child.getLocalName())) {
        continue;
      }
      final Element group = (Element) child;
      // A group in another namespace, an sqref over 8192 characters, an sqref that fails to parse,
      // or one that yields no ranges all stop the whole scan, not just this group.
      if (!Objects.equals(scanRoot.getNamespaceURI(), group.getNamespaceURI())
          || group.getAttribute("sqref").length() > 8192) {
        self.hitLimit = true;
        break;
      }
      final List ranges;
      try {
        ranges = FeatureRangeParser.parseConditionalSqref(
            group.getAttribute("sqref"));
      } catch (RuntimeException ignored) {
        self.hitLimit = true;
        break;
      }
      if (ranges.isEmpty()) {
        self.hitLimit = true;
        break;
      }
      totalCells += ranges.size();
      if (totalCells > 512) {
        self.hitLimit = true;
        break;
      }
      for (Node ruleNode = group.getFirstChild(); ruleNode != null;
          ruleNode = ruleNode.getNextSibling()) {
        if (!(ruleNode instanceof Element)) {
          continue;
        }
        // The 256-rule cap breaks only the inner loop; the hitLimit check after the loop then ends
        // the outer one.
        if (self.rules.size() >= 256) {
          self.hitLimit = true;
          break;
        }
        final Element rule = (Element) ruleNode;
        // The descriptor is added before any validation, so a rule skipped by a later continue
        // stays in the list with no condition or no format and disables every cell it covers.
        final CfRuleDescriptor entry = new CfRuleDescriptor(ranges);
        self.rules.add(entry);
        final String priorityText = rule.getAttribute("priority");
        int priority = -1;
        try {
          if (!priorityText.isEmpty()) {
            priority = Integer.parseInt(priorityText);
          }
        } catch (NumberFormatException ignored) {
        }
        entry.priority = priority;
        // A missing or non-numeric priority becomes -1 and is skipped here. Because a missing
        // pivot attribute reads as false, only an absent, false or 0 pivot lets the rule continue;
        // a true or unrecognised value skips it.
        if (priority <= 0
            || !(Objects.equals(
                    group.getNamespaceURI(), rule.getNamespaceURI())
                && "cfRule".equals(rule.getLocalName()))
            || getBooleanAttribute("pivot", group) == null
            || Boolean.TRUE.equals(getBooleanAttribute("pivot", group))) {
          continue;
        }

        // With three rules sharing a priority, the map keeps the first, so the first, second and
        // third are all marked unsupported.
        if (!usedPriorities.add(entry.priority)) {
          final CfRuleDescriptor earlier =
              (CfRuleDescriptor) rankByPriority.get(entry.priority);
          if (earlier != null) {
            earlier.unsupported = true;
          }

          // A reused priority makes the order ambiguous for both rules.
          entry.unsupported = true;
        } else {
          rankByPriority.put(entry.priority, entry);
        }
        // An absent stopIfTrue reads as false; an unrecognised value yields null and the rule is
        // left incomplete.
        final Boolean parsedStopIfTrue = getBooleanAttribute("stopIfTrue", rule);
        if (parsedStopIfTrue == null) {
          continue;
        }
        entry.stopIfTrue = parsedStopIfTrue;

        final String type = rule.getAttribute("type");
        if ("colorScale".equals(type)) {
          // Color scales are only supported without stopIfTrue.
          if (!parsedStopIfTrue) {
            final Set knownColorScaleChildren =
                new HashSet<>(1);
            knownColorScaleChildren.add("colorScale");
            if (hasOnlyChildren(
                rule, knownColorScaleChildren)) {
              // The empty format object serves as a placeholder so that getFormatIndex does not
              // reject the rule; the actual per-cell fills come from evaluation.cellFills.
              entry.evaluation = ConditionalFormatUtil.evaluateRule(
                      rule, ranges, sharedStrings, numFormat, counter);
              if (entry.evaluation != null) {
                entry.format = new JSONObject();
              }
            }
          }
          continue;
        }
        // The bound of 3 lets an excess of formulas be seen as size 3, which the cellIs arity
        // check then rejects.
        final ArrayList operands = findChildElements(rule, "formula", 2 + 1);

        // Only formula children are supported on other rule types.
        final Set knownRuleChildren = new HashSet<>(1);
        knownRuleChildren.add("formula");
        if (!hasOnlyChildren(
            rule, knownRuleChildren)) {
          continue;
        }

        final String styleId = rule.getAttribute("dxfId");
        int styleIndex = -1;
        try {
          if (!styleId.isEmpty()) {
            styleIndex = Integer.parseInt(styleId);
          }
        } catch (NumberFormatException ignored) {
        }
        // A missing or unparsable dxfId gives -1 and skips the rule, as does an index past the
        // list.
        if (styleIndex < 0
            || styleIndex >= dxfList.size()
            || dxfList.size() > 256) {
          continue;
        }

        final Element dxf = (Element) dxfList.get(styleIndex);
        // Only font and fill are modelled in a differential format.
        final Set knownDxfChildren = new HashSet<>(2);
        knownDxfChildren.add("font");
        knownDxfChildren.add("fill");
        JSONObject format = null;
        if (hasOnlyChildren(
            dxf, knownDxfChildren)) {
          try {
            format = new JSONObject();
            // findChildElement returns null for a duplicate child as well as a missing one, but
            // hasOnlyChildren has already ruled out duplicates here.
            final Element fillElement = findChildElement("fill", dxf);
            final Element fontElement = findChildElement("font", dxf);
            if (fillElement != null) {
              Element solidFill = findChildElement("patternFill", fillElement);
              // Only solid pattern fills are supported; the bgColor is used, else the fgColor.
              if (solidFill != null
                  && "solid".equals(solidFill.getAttribute("patternType"))) {
                final Set knownFillChildren =
                    new HashSet<>(1);
                knownFillChildren.add("patternFill");
                final Set knownPatternFillChildren =
                    new HashSet<>(2);
                knownPatternFillChildren.add("fgColor");
                knownPatternFillChildren.add("bgColor");
                if (!hasOnlyChildren(fillElement, knownFillChildren)
                    || !hasOnlyChildren(
                    solidFill, knownPatternFillChildren)) {
                  format = null;
                } else {
                  // The bgColor is resolved when present, otherwise the fgColor; a null result
                  // from resolveColor drops the whole format.
                  final Element bgColor = findChildElement("bgColor", solidFill);
                  final String hex = colorResolver.resolveColor(
                      bgColor != null ? bgColor : findChildElement("fgColor", solidFill));
                  if (hex != null) {
                    format.put("fillColor", hex);
                  } else {
                    format = null;
                  }
                }
              } else {
                format = null; // gradient or other pattern fill is unsupported
              }
            }
            // A dxf with neither font nor fill keeps an empty format object, which getFormatIndex
            // treats as "no format" and returns -1.
            if (format != null && fontElement != null) {
              // Only color, b and i are modelled, and b and i must be present.
              final Set knownFontChildren =
                  new HashSet<>(3);
              knownFontChildren.add("color");
              knownFontChildren.add("b");
              knownFontChildren.add("i");
              if (!hasOnlyChildren(
                  fontElement, knownFontChildren)) {
                format = null;
              } else if (findChildElement("b", fontElement) == null
                  || findChildElement("i", fontElement) == null) {
                format = null;
              } else {
                final String hex = colorResolver.resolveColor(
                    findChildElement("color", fontElement));
                final Element bold = findChildElement("b", fontElement);
                // A bare element means true.
                Boolean bold_ = null;
                if (bold != null) {
                  // Uses getBooleanAttribute, so val="0", "false" or "" give false, "1" or "true"
                  // give true, and anything else gives null, which drops the format.
                  bold_ = bold.hasAttribute("val")
                      ? getBooleanAttribute("val", bold) : Boolean.TRUE;
                }
                final Element italic = findChildElement("i", fontElement);
                Boolean italic_ = null;
                if (italic != null) {
                  italic_ = italic.hasAttribute("val")
                      ? getBooleanAttribute("val", italic) : Boolean.TRUE;
                }
                if (hex == null || bold_ == null || italic_ == null) {
                  format = null;
                } else {
                  format.put("color", hex).put("bold", bold_).put("italic", italic_);
                }
              }
            }
          } catch (JSONException ignored) {
            format = null;
          }
        }
        // A null format leaves the rule incomplete; getFormatIndex then returns -1 for every cell
        // the rule covers.
        entry.format = format;
        if (format == null) {
          continue;
        }
        if ("cellIs".equals(type)) {
          // between and notBetween take two formulas, every other operator takes one; between
          // bounds must use a constant second operand.
          final boolean binary = "between".equals(rule.getAttribute("operator"))
              || "notBetween".equals(rule.getAttribute("operator"));
          // The number of formulas must match the operator's arity.
          if (operands.size() != (binary ? 2 : 1)) {
            continue;
          }
          // Operands are anchored at the first range of the sqref, so relative references shift
          // from its top-left cell.
          final ConditionalOperand left =
              parseOperand(((Element) operands.get(0)).getTextContent(), (CellRangeAddress) ranges.get(0));
          final ConditionalOperand right = binary
              ? parseOperand(((Element) operands.get(1)).getTextContent(), (CellRangeAddress) ranges.get(0)) : null;
          if (left == null || (binary && (right == null || !right.constant))) {
            continue;
          }
          entry.condition = createComparisonRule(rule.getAttribute("operator"), left, right);
        } else if ("expression".equals(type) && operands.size() == 1) {
          // Only a single-comparison expression of at most 128 characters, such as "=$A1>=10", is
          // turned into a condition. Expression rules without exactly one formula fall through to
          // the generic evaluation below.
          String formula =
              ((Element) operands.get(0)).getTextContent().trim();
          if (formula.startsWith("=")) {
            formula = formula.substring(1);
          }
          if (formula.length() > 128) {
            continue;
          }
          final Matcher matcher = CONDITION_PATTERN.matcher(formula);
          if (!matcher.matches()) {
            continue;
          }
          final ConditionalOperand left =
              parseOperand(matcher.group(1), (CellRangeAddress) ranges.get(0));
          final ConditionalOperand right =
              parseOperand(matcher.group(3), (CellRangeAddress) ranges.get(0));
          if (left == null || right == null) {
            continue;
          }
          // The operator here is the formula symbol from group 2, such as ">=", and the flag is 0;
          // cellIs rules pass the OOXML operator name and flag 1.
          entry.condition = new ComparisonRule(
              left,
              right,
              matcher.group(2), (byte) 0);
        } else {
          // Every other rule type, including expression rules with zero or several formulas, is
          // precomputed over its ranges by ConditionalFormatUtil.
          entry.evaluation = ConditionalFormatUtil.evaluateRule(
              rule, ranges, sharedStrings, numFormat, counter);
        }
      }
      if (self.hitLimit) {
        break;
      }
    }
    // Runs after all groups are read, since overlap checks compare every pair of rules.
    self.optimizeRules(totalCFVolume);
    return self;
  }

  /**
   * The regular expression must match the trimmed text fully before parsing, and an overflowing
   * value such as "1e400" parses to infinity and is returned as null.
   */
  public static Double parseNumber(String text) {
    if (text == null || text.length() > 64
        || !NUMBER_PATTERN.matcher(text.trim()).matches()) {
      return null;
    }
    try {
      final double value = Double.parseDouble(text.trim());
      return Double.isFinite(value) ? Double.valueOf(value) : null;
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  /**
   * True when every child element is in the parent's namespace, has an allowed
   * name and, except for formula, appears only once.
   */
  public static boolean hasOnlyChildren(
      Element parent, Set allowedChildren) {
    // The seen set records names so that a second font or fill fails the check, while formula
    // children may repeat.
    HashSet seen = new HashSet<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) {
        continue;
      }
      Element e = (Element) n;
      if (!Objects.equals(parent.getNamespaceURI(), e.getNamespaceURI())
          || !allowedChildren.contains(n.getLocalName()) || (!seen.add(n.getLocalName())
          && !"formula".equals(n.getLocalName()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tries a number first, then a single cell reference; a leading "=" and surrounding blanks are
   * ignored, and text over 64 characters is rejected.
   */
  public static ConditionalOperand parseOperand(String text, CellRangeAddress range) {
    if (text == null) {
      return null;
    }
    String normalized = text.trim();
    if (normalized.startsWith("=")) {
      normalized = normalized.substring(1).trim();
    }
    if (normalized.length() > 64) {
      return null;
    }
    final Double constant = parseNumber(normalized);
    if (constant != null) {
      return new ConditionalOperand(constant.doubleValue());
    }

    final Matcher matcher = CELL_REF_PATTERN.matcher(normalized);
    if (!matcher.matches()) {
      return null;
    }
    // Letters are read as base 26 with A=1: "AB" gives 1*26+2 = 28, column index 27, and "XFD"
    // gives 16384, the largest accepted.
    int column = 0;
    for (char c : matcher.group(2).toUpperCase(Locale.ROOT).toCharArray()) {
      column = column * 26 + (c - 'A' + 1);
    }
    // The pattern forbids a leading zero, so "A1" gives row 0; a row number such as 9999999 passes
    // the pattern but fails the range check below.
    int row = -1;
    try {
      final String rowPart = matcher.group(4);
      if (!rowPart.isEmpty()) {
        row = Integer.parseInt(rowPart) - 1;
      }
    } catch (NumberFormatException ignored) {
    }
    if (row < 0 || row >= 1048576 || column < 1 || column > 16384) {
      return null;
    }
    // A "$" marks an absolute part, so an empty group 3 means the row is relative and an empty
    // group 1 means the column is relative, in the same argument order as operandFromPtg.
    return new ConditionalOperand(
        row,
        column - 1,
        matcher.group(3).isEmpty(),
        matcher.group(1).isEmpty(),
        range.getFirstRow(),
        range.getFirstColumn());
  }

  /**
   * Reads a boolean attribute with absent and empty treated as false. Only "1", "true", "0" and
   * "false" are recognised; any other text returns null so callers can reject the rule.
   */
  public static Boolean getBooleanAttribute(String name, Element element) {
    String attr = element.getAttribute(name);
    if (attr.isEmpty() || "0".equals(attr) || "false".equals(attr)) {
      return Boolean.FALSE;
    }
    if ("1".equals(attr) || "true".equals(attr)) {
      return Boolean.TRUE;
    }
    return null;
  }

  public final void optimizeRules(int totalRefVolume) {
    // Sums the number of ranges across all rules, not cells. With 2001 ranges the square exceeds
    // the 4,000,000 bound and the sheet is given up; a negative totalRefVolume also sets hitLimit.
    long cells = 0;
    for (Iterator it = rules.iterator(); it.hasNext();) {
      final Object next = it.next();
      cells += ((CfRuleDescriptor) next).ranges.size();
    }
    // Bound the work of the pairwise overlap checks.
    if (totalRefVolume < 0 || rules.size() > 256 || totalRefVolume * cells > 4_000_000
        || cells * cells > 4_000_000) {
      hitLimit = true;
      return;
    }

    // Each unordered pair is checked once, with the earlier rule in document order as rangesJ.
    for (int i = 0; i < rules.size(); i++) {
      for (int j = i + 1; j < rules.size(); j++) {
        final CfRuleDescriptor rangesJ = (CfRuleDescriptor) rules.get(i);
        final CfRuleDescriptor rangesK = (CfRuleDescriptor) rules.get(j);
        boolean overlap = false;
        overlapScan:
        for (CellRangeAddress oj : rangesJ.ranges) {
          for (CellRangeAddress ok : rangesK.ranges) {
            // Two ranges intersect when each starts no later than the other ends on both axes:
            // A1:B2 and B2:C3 share B2 and count as overlapping.
            if (oj.getFirstRow() <= ok.getLastRow()
                && ok.getFirstRow() <= oj.getLastRow()
                && oj.getFirstColumn() <= ok.getLastColumn()
                && ok.getFirstColumn() <= oj.getLastColumn()) {
              overlap = true;
              break overlapScan;
            }
          }
        }
        if (!overlap) {
          continue;
        }
        // Overlapping rules stay usable only when neither has per-cell formats
        // and the higher-priority rule either stops evaluation or sets every
        // property of the other's format; otherwise both are marked unsupported.
        if (rangesJ.evaluation == null || !rangesJ.evaluation.hasFill) {
          if (rangesK.evaluation == null || !rangesK.evaluation.hasFill) {
            // The pair survives only if the earlier rule also has the smaller priority number and
            // either stops on a match or sets every key the later rule's format sets. Equal
            // priorities, or an earlier rule with the larger number, mark both rules.
            if (rangesJ.priority < rangesK.priority) {
              if (rangesJ.stopIfTrue) {
                continue;
              }
              final JSONObject styleI = rangesK.format;
              final JSONObject styleJ = rangesJ.format;
              if (styleI != null && styleJ != null) {
                boolean covered = true;
                final Iterator<String> keys = styleI.keys();
                while (keys.hasNext()) {
                  if (!styleJ.has(keys.next())) {
                    covered = false;
                    break;
                  }
                }
                if (covered) {
                  continue;
                }
              }
            }
          }
        }
        // Either rule may already be unsupported; marking is idempotent.
        rangesJ.unsupported = true;
        rangesK.unsupported = true;
      }
    }
    // Registers colour-scale fills in rule order before any lookup, so their indices are fixed
    // ahead of the formats that getFormatIndex adds later.
    for (Iterator it = rules.iterator(); it.hasNext();) {
      final Object next = it.next();
      final CfRuleDescriptor rangeOptimizedRange = (CfRuleDescriptor) next;
      if (rangeOptimizedRange.unsupported
          || rangeOptimizedRange.evaluation == null || !rangeOptimizedRange.evaluation.hasFill) {
        continue;
      }
      final HashSet colorScaleSet = new HashSet<>();
      // Only fills not yet in the table count toward the space needed, so shared colours across
      // scales do not use extra slots.
      for (final Object next3 : (ArrayList) rangeOptimizedRange.evaluation.fillObjects) {
        final JSONObject color = (JSONObject) next3;
        if (!formatIndex.containsKey(color.toString())) {
          colorScaleSet.add(color.toString());
        }
      }
      // The format table holds at most 256 entries.
      if (colorScaleSet.size() > 256 - formatTable.length()) {
        // A scale whose new fills do not fit in the remaining slots of the 256-entry table is
        // dropped as a whole, rather than registering part of it.
        rangeOptimizedRange.unsupported = true;
        continue;
      }
      for (final Object next2 : (ArrayList) rangeOptimizedRange.evaluation.fillObjects) {
        final JSONObject color = (JSONObject) next2;
        indexOfFormat(color);
      }
    }

  }

  /** Registers a format and returns its index, or -1 when the table is full. */
  public final int indexOfFormat(JSONObject format) {
    // Formats are deduplicated by their JSON text, so an equal object passed again returns its
    // earlier index.
    final String key = format.toString();
    final Integer found = (Integer) formatIndex.get(key);
    if (found != null) {
      return found;
    }
    if (formatTable.length() >= 256) {
      return -1;
    }
    // Indices grow from 0 in registration order and stay stable, since entries are never removed.
    final int index = formatTable.length();
    formatIndex.put(key, index);
    formatTable.put(format);
    return index;
  }

  /** Format index of the first matching rule for a cell, or -1. */
  public final int getFormatIndex(int row, int column) {
    // Calling this can add entries to formatTable, so the table's final contents depend on which
    // cells are looked up.
    if (hitLimit || rules.isEmpty()) {
      return -1;
    }
    // Looked up once per cell and shared by all condition rules; a null value makes every
    // condition rule a non-match.
    final Double cellValue = cellSource.lookup(row, column);
    CfRuleDescriptor winner = null;

    // Every rule covering the cell is visited even after a winner is found, so a later unsupported
    // or undecidable rule still cancels an earlier match.
    for (Iterator it = rules.iterator(); it.hasNext();) {
      final Object next = it.next();
      final CfRuleDescriptor rule = (CfRuleDescriptor) next;
      boolean inRange = false;
      for (CellRangeAddress range : rule.ranges) {
        if (row >= range.getFirstRow()
            && row <= range.getLastRow()
            && column >= range.getFirstColumn()
            && column <= range.getLastColumn()) {
          inRange = true;
          break;
        }
      }
      if (!inRange) {
        continue;
      }
      // Any unsupported or incomplete rule covering the cell disables it.
      if (rule.unsupported) {
        // Unsupported rules include duplicate priorities, conflicting overlaps and colour scales
        // that did not fit in the format table.
        return -1;
      }
      // Rules that parseRules skipped after adding them have no condition, no evaluation or no
      // format, and land here.
      if ((rule.condition == null && rule.evaluation == null)
          || rule.format == null) {
        return -1;
      }
      Boolean match;
      if (rule.evaluation != null) {
        // Precomputed rules match by membership of the cell key in the set of cells that the
        // evaluation selected.
        match = ((HashSet) rule.evaluation.cells)
            .contains(ConditionalFormatUtil.cellKey(row, column));
      } else if (cellValue == null) {
        match = Boolean.FALSE;
      } else {
        match =
            rule.condition.evaluate(
                cellValue, row, column, cellSource);
      }
      // A null result from a condition means it could not be decided, which disables the cell
      // rather than counting as false.
      if (match == null) {
        return -1;
      }
      // The first match in document order wins; the checks in optimizeRules limit when another
      // overlapping rule could have given a different result.
      if (match && null == winner) {
        winner = rule;
      }
    }
    if (winner == null) {
      return -1;
    }
    final JSONObject format;
    // A colour scale takes the fill computed for this cell; a cell with no entry in cellFills
    // yields null and then -1.
    if (winner.evaluation != null && winner.evaluation.hasFill) {
      format = (JSONObject) ((HashMap) winner.evaluation.cellFills)
          .get(ConditionalFormatUtil.cellKey(row, column));
    } else {
      format = winner.format;
    }
    // An empty format, such as from a dxf with no font and no fill, gives -1 instead of a table
    // entry.
    return (format == null || format.length() == 0)
        ? -1 : indexOfFormat(format);
  }
}
