package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.ui.edit.RtfRichDocument;

/** Probes a row whole; commits it to the sink, or — anything unmodeled — to nothing at all. */
public final class RtfTableBuilder {
  public final PairHolder state;
  public final ArrayList rowDefs = new ArrayList<>(); // \cellx right edges (twips)
  public final ArrayList cellDefs = new ArrayList<>(); // \cellx right edges of a repeated row definition
  public final ArrayList cells = new ArrayList<>();
  public final ArrayList pendingRuns = new ArrayList<>(); // styled runs of the in-progress cell
  public final RtfRichDocument document;
  public boolean inRowDef, lastTextBreak, seenRowDef, inNestedTable, inTableRow;
  public boolean validTableProps;
  public boolean unsupported;
  public boolean hasNonWhitespace;
  public int totalChars;
  public int textCount;
  public int rowLeft;
  public int cellCount;
  public int prevCellCount;
  public int cellStart;
  public int rowLeftIndent;
  public byte rowMark; // merge mark seen before the next \cellx
  public byte cellMark; // merge mark seen before the next \cellx of a repeated row definition
  public RtfProps cellProps, pendingProps;

  public RtfTableBuilder(RtfRichDocument document) {
    this.document = document;
    this.state = new PairHolder((byte) 24);
    this.validTableProps = true;
    this.prevCellCount = -1;
    this.cellStart = -1;
  }

  /**
   * Observes a table control word. Folds row/cell structure into the row builder and marks the
   * table unsupported where the structure is not modeled.
   */
  public final void handleControlWord(RtfToken cw, RtfProps props) {
    ArrayList parts = (ArrayList) state.first;
    String kw = cw.word;
    if ("itap".equals(kw) && Integer.valueOf(0).equals(cw.param) && !inRowDef) {
      return;
    }
    if ("intbl".equals(kw)) {
      // \intbl without \trowd: the row reuses the previous row definition
      if (!inRowDef && seenRowDef && !parts.isEmpty() && !hasNonWhitespace) {
        Integer v = cw.param;
        if (v == null || v.intValue() == 1) {
          inRowDef = true;
          inNestedTable = true;
          rowMark = 0;
          cells.clear();
          pendingRuns.clear();
          cellProps = null;
          lastTextBreak = false;
          cellStart = -1;
          pendingProps = null;
          inTableRow = false;
          cellDefs.clear();
        }
      }
      return;
    }
    if ("trowd".equals(kw)) {
      if (inRowDef) {
        if (inTableRow
            || rowMark != 0
            || cells.isEmpty()
            || cells.size() != rowDefs.size()
            || !pendingRuns.isEmpty()) unsupported = true;
        inTableRow = true;
        rowLeftIndent = 0;
        cellMark = 0;
        cellDefs.clear();
        return;
      } else if (inRowDef
          || hasNonWhitespace
          || parts.size() >= 4096) unsupported = true;
      seenRowDef = true;
      inRowDef = true;
      rowMark = 0;
      rowDefs.clear();
      cells.clear();
      pendingRuns.clear();
      cellProps = null;
      cellStart = -1;
      pendingProps = null;
      rowLeft = 0;
      lastTextBreak = false;
      inNestedTable = false;
      inTableRow = false;
      cellDefs.clear();
      return;
    }
    if ("itap".equals(kw)) {
      if (cw.param == null || cw.param.intValue() != 1) {
        unsupported = true;
        return;
      }
    }
    if ("nestcell".equals(kw)
        || "nestrow".equals(kw)
        || "".equals(kw)
        || "".equals(kw)) {
      unsupported = true;
      return;
    } // nested table markers are not modeled
    if ("".equals(kw) || "".equals(kw)) {
      if (inTableRow) {
        if (cellMark != 0) unsupported = true;
        cellMark = (byte) ("".equals(kw) ? 1 : 2);
      } else {
        if (!inRowDef || rowMark != 0 || !cells.isEmpty() || !pendingRuns.isEmpty())
          unsupported = true;
        rowMark = (byte) ("".equals(kw) ? 1 : 2);
      }
      return;
    }
    if ("cellx".equals(kw)) {
      if (inTableRow) {
        Integer v = cw.param;
        if (v == null
            || v.intValue() <= 0
            || cellDefs.size() >= 4096
            || !cellDefs.isEmpty()
                && cw.param.intValue() <= ((CellBoundary) ListAccess.fromEnd(1, cellDefs)).edge)
          unsupported = true;
        else cellDefs.add(new CellBoundary(cw.param.intValue(), cellMark));
        cellMark = 0;
      } else {
        Integer v;
        if (inRowDef
            && (v = cw.param) != null
            && v.intValue() > 0
            && cells.isEmpty()
            && pendingRuns.isEmpty()
            && rowDefs.size() < 4096
            && (rowDefs.isEmpty()
                || cw.param.intValue() > ((CellBoundary) ListAccess.fromEnd(1, rowDefs)).edge)) {
          rowDefs.add(new CellBoundary(cw.param.intValue(), rowMark));
          cellStart = cw.end;
          pendingProps = props.copy();
        } else {
          unsupported = true;
        }
        rowMark = 0;
      }
      return;
    }
    if ("trleft".equals(kw)) {
      if (inTableRow) {
        if (cw.param == null) {
          unsupported = true;
          return;
        }
        rowLeftIndent = cw.param;
        return;
      }
      Integer v;
      if ((v = cw.param) != null && inRowDef && cells.isEmpty() && pendingRuns.isEmpty()) {
        rowLeft = cw.param;
        return;
      } else {
        validTableProps = false;
        return;
      }
    }
    if ("cell".equals(kw)) {
      if (inTableRow) {
        unsupported = true;
        return;
      }
      if (!inRowDef
          || rowMark != 0
          || cells.size() >= rowDefs.size()
          || ++cellCount > 4096) {
        unsupported = true;
        return;
      }
      if (unsupported) return; // collect-only once unsupported
      if (lastTextBreak)
        RtfRichDocument.dropTrailingBreak(pendingRuns);
      CellContent content = new CellContent();
      content.runs = new ArrayList<>(pendingRuns);
      content.blockProps = cellProps == null ? props.copy() : cellProps.copy();
      TableCell c = new TableCell();
      c.span = 1;
      StringBuilder s = new StringBuilder();
      int i = 0;
      for (int len = pendingRuns.size(); i < len; i++) {
        TextRun r = (TextRun) pendingRuns.get(i);
        s.append(r.text);
      }
      c.text = s.toString();
      c.serialized = document.serialize(content);
      c.index = cells.size();
      if (!RtfRichDocument.isSupportedText(c.text)
          || (long) totalChars + c.serialized.length() > 524288L) { // bound the serialized text
        unsupported = true;
        return;
      }
      CellContent fromGroup = null; // re-evaluated from the cell's group text
      if (!inNestedTable) {
        int s0 = cellStart, s1 = cw.start; // evaluate from the saved group span
        RtfProps gp = pendingProps;
        if (gp != null && s0 >= 0 && s1 >= s0 && s1 - s0 <= (1 << 16)) {
          String raw = document.source.substring(s0, s1);
          ArrayList toks;
          try {
            RtfToken one = RtfRichDocument.parseGroup("" + raw + "}");
            toks = new ArrayList<>(one.children.subList(1, one.children.size())); // drop tmp wrapper
            for (int i2 = 0, len = toks.size(); i2 < len; i2++)
              RtfRichDocument.shiftOffsets((RtfToken) toks.get(i2), s0 - 7);
          } catch (IllegalArgumentException quarantined) {
            toks = null;
          }
          if (toks != null) {
            RunCollector b = new RunCollector(document);
            b.grouped = true;
            RtfProps savedEntry = gp.copy(); // work on a copy of the saved group props
            document.collectRuns(toks, savedEntry, b, 0, false);
            b.finish();
            if (b.trailingBreak) RtfRichDocument.dropTrailingBreak(b.runs);
            ArrayList rt = b.runs;
            fromGroup = new CellContent();
            fromGroup.grouped = true;
            fromGroup.spanStart = s0;
            fromGroup.spanEnd = s1;
            fromGroup.rawSource = raw;
            fromGroup.source = raw;
            fromGroup.runs = rt;
            fromGroup.firstRunProps =
                rt.isEmpty() ? savedEntry.copy() : ((TextRun) fromGroup.runs.get(0)).props.copy();
            fromGroup.blockProps =
                b.blockProps == null ? fromGroup.firstRunProps.copy() : b.blockProps.copy();
            fromGroup.styleCode = fromGroup.firstRunProps.styleCode;
            fromGroup.entity = "";
            StringBuilder raw2 = new StringBuilder();
            StringBuilder text = new StringBuilder();
            for (int i2 = 0, len = toks.size(); i2 < len; i2++) {
              RtfToken cw2 = (RtfToken) toks.get(i2);
              String cwd = cw2.word;
              if (cwd != null
                  && !RtfRichDocument.NON_TEXT_WORDS.contains(cwd)) // control words/specials are not text
              raw2.append(document.source, cw2.start, cw2.end);
            }
            fromGroup.controlText = raw2.toString();
            for (int i2 = 0, len = fromGroup.runs.size(); i2 < len; i2++) {
              TextRun rr2 = (TextRun) fromGroup.runs.get(i2);
              text.append(rr2.text);
              RtfProps sr2 = rr2.props;
              if (!document.isPlainProps(sr2)
                  || sr2.styleCode != fromGroup.styleCode
                  || !sr2.styleKey.equals(fromGroup.firstRunProps.styleKey)) b.uniform = false;
            }
            fromGroup.text = text.toString();
            fromGroup.clean =
                b.uniform
                && document.isPlainProps(fromGroup.blockProps)
                && document.isPlainProps(fromGroup.firstRunProps)
                && RtfRichDocument.isSupportedText(fromGroup.text)
                && fromGroup.text.equals(c.text)
                && (fromGroup.blockProps.widthType != 0 || fromGroup.blockProps.width <= 0)
                && (fromGroup.blockProps.widthType != 1
                    || (fromGroup.blockProps.width >= 120 && fromGroup.blockProps.width <= 960));
            fromGroup.serialized = document.serialize(fromGroup);
            if (fromGroup.serialized.length() > 524288)
              fromGroup.clean = false; // text body stays bounded
            fromGroup.measure =
                fromGroup.initialMeasure =
                    RtfRichDocument.measureRuns(fromGroup.runs, fromGroup.blockProps);
          }
        }
      }
      c.content = fromGroup;
      if (fromGroup != null && fromGroup.clean) {
        c.text = fromGroup.text;
        c.serialized = fromGroup.serialized;
      }
      if ((long) totalChars + c.serialized.length() > 524288L) { // bound the replacement text per table
        unsupported = true;
        return;
      }
      totalChars += c.serialized.length();
      cells.add(c);
      pendingRuns.clear();
      cellProps = null;
      lastTextBreak = false;
      cellStart = cw.end;
      pendingProps = props.copy();
      return;
    }
    if ("row".equals(kw)) {
      if (inNestedTable && !inTableRow) { // a row reusing an earlier definition is not modeled
        unsupported = true;
      }
      if (inTableRow) { // close the repeated row definition: it must match the row's own
        if (cellMark != 0
            || rowLeftIndent != rowLeft
            || cellDefs.size() != rowDefs.size()) {
          unsupported = true;
        } else
          for (int i = 0; i < rowDefs.size(); ++i) {
            CellBoundary a = (CellBoundary) rowDefs.get(i);
            CellBoundary b = (CellBoundary) cellDefs.get(i);
            if (a.edge != b.edge || a.mark != b.mark) unsupported = true;
          }
        for (Object o : cells) ((TableCell) o).content = null;
        inTableRow = false;
      } // drop the row's cell links
      if (!inRowDef
          || rowMark != 0
          || !pendingRuns.isEmpty()
          || cells.size() != rowDefs.size()
          || cells.isEmpty()
          || parts.size() >= 4096) {
        unsupported = true;
        inRowDef = false;
        return;
      }
      inRowDef = false;
      inNestedTable = false;
      if (unsupported) return;
      if (prevCellCount < 0) prevCellCount = rowDefs.size();
      else if (prevCellCount != rowDefs.size()) {
        unsupported = true;
        return;
      }
      // Consecutive row-relative cellx widths; a non-positive or oversized gap disables the
      // shared column widths while row building continues.
      ArrayList widths = new ArrayList<>();
      long prev2 = rowLeft;
      for (int i = 0, len = rowDefs.size(); i < len; ++i) {
        CellBoundary d = (CellBoundary) rowDefs.get(i);
        long g = d.edge - prev2;
        if (g <= 0 || g > Integer.MAX_VALUE) {
          validTableProps = false;
          break;
        }
        widths.add(Integer.valueOf((int) g));
        prev2 = d.edge;
      }
      if (parts.isEmpty() && validTableProps) state.second = widths;
      else {
        ArrayList prev = (ArrayList) state.second;
        if (prev != null && !prev.equals(widths))
          validTableProps = false; // one shared basis or none
      }
      if (!validTableProps) state.second = null;
      TableRow row = new TableRow();
      TableCell full = null; // cell that starts a horizontal merge, if any
      for (int i = 0; i < cells.size(); ++i) {
        TableCell c = (TableCell) cells.get(i);
        byte marks = ((CellBoundary) rowDefs.get(i)).mark;
        if (marks == 2) {
          // merged cell: widen the preceding merge-start cell; it must carry no text
          if (full == null || !c.text.trim().isEmpty()) {
            unsupported = true;
            return;
          }
          ++full.span;
        } else {
          row.cells.add(c);
          full = (marks == 1) ? c : null;
        }
      }
      parts.add(row);
      return;
    }
  }

  /** A displayed text run: buffered into the current cell while a row is open. */
  public final void handleText(String s, RtfProps props) {
    if (!inRowDef) {
      if (!s.trim().isEmpty()) hasNonWhitespace = true;
      return;
    } // text outside a row
    if (inTableRow) {
      if (!s.isEmpty()) unsupported = true;
      return;
    } // visible inside a repeated row definition
    if (unsupported || s.isEmpty()) return;
    if ((long) textCount + s.length() > 65536L) { // bound the row buffer
      unsupported = true;
      return;
    }
    textCount += s.length();
    lastTextBreak = false;
    if (cellProps == null) cellProps = props.copy(); // first props = cell identity
    TextRun rr2 = pendingRuns.isEmpty() ? null : (TextRun) ListAccess.fromEnd(1, pendingRuns);
    if (rr2 == null || !rr2.props.sameAs(props)) { // new run per property change
      rr2 = new TextRun(props);
      pendingRuns.add(rr2);
    }
    rr2.text.append(s);
  }
}
