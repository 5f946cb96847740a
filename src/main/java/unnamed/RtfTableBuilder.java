/*
 * Builds an RtfTable from RTF table control words and text. handleControl reacts to the control
 * words, and appendText buffers visible text into the open cell. A row opens at \trowd, or at
 * \intbl reusing the last definition, and then collects \cellx edges. Each \cell becomes an
 * RtfTableCell. At \row the row is checked, given column widths and folded for merges before it
 * joins table.rows. Once unsupported is set it is never cleared here, and later cells and rows are
 * no longer committed.
 */
package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.ui.edit.RtfRichDocument;

/** Probes a row whole; commits it to the sink, or — anything unmodeled — to nothing at all. */
public final class RtfTableBuilder {
  public final RtfTable table = new RtfTable(); // rows and shared column widths
  public final ArrayList rowDefs = new ArrayList<>(); // \cellx right edges (twips)
  public final ArrayList cellDefs = new ArrayList<>(); // \cellx right edges of a repeated row definition
  public final ArrayList cells = new ArrayList<>();
  public final ArrayList pendingRuns = new ArrayList<>(); // styled runs of the in-progress cell
  public final RtfRichDocument document;
  /**
   * inCell is true from \trowd or an accepted \intbl until \row; nested marks a row opened by
   * \intbl; inRtfTableRow marks a second \trowd read inside an open row.
   */
  public boolean inCell, paragraphPending, hasRows, nested, inRtfTableRow;
  /**
   * Cleared by a misplaced \trleft or by a width mismatch and never set again, which drops the
   * shared column widths for the rest of the table.
   */
  public boolean validTableProps;
  public boolean unsupported;
  public boolean hasNonWhitespace;
  /**
   * Sum of committed cell HTML lengths for the whole table, kept at or under 524288.
   */
  public int totalChars;
  /**
   * Characters buffered by appendText across all rows; it is never reset, so its 65536 bound
   * covers the whole table.
   */
  public int textCount;
  public int rowLeft;
  public int cellCount;
  /**
   * Cell count of the first committed row, -1 until then; every later row must match it.
   */
  public int prevCellCount;
  /**
   * Source offset where the current cell's raw text starts (the end of the last \cellx or \cell
   * word); -1 when none is known.
   */
  public int cellStart;
  public int rowLeftIndent;
  public byte rowMark; // merge mark seen before the next \cellx
  public byte cellMark; // merge mark seen before the next \cellx of a repeated row definition
  public RtfFormat cellProps, pendingProps;

  public RtfTableBuilder(RtfRichDocument document) {
    this.document = document;
    this.validTableProps = true;
    this.prevCellCount = -1;
    this.cellStart = -1;
  }

  /**
   * Observes a table control word. Folds row/cell structure into the row builder and marks the
   * table unsupported where the structure is not modeled.
   */
  public final void handleControl(RtfNode cw, RtfFormat props) {
    ArrayList parts = table.rows;
    String kw = cw.word;
    // \itap0 outside a cell is ignored; inside a cell it reaches the \itap check below and marks
    // the table unsupported.
    if ("itap".equals(kw) && Integer.valueOf(0).equals(cw.parameter) && !inCell) {
      return;
    }
    if ("intbl".equals(kw)) {
      // \intbl without \trowd: the row reuses the previous row definition
      if (!inCell && hasRows && !parts.isEmpty() && !hasNonWhitespace) {
        Integer v = cw.parameter;
        if (v == null || v.intValue() == 1) {
          inCell = true;
          nested = true;
          rowMark = 0;
          cells.clear();
          pendingRuns.clear();
          cellProps = null;
          paragraphPending = false;
          cellStart = -1;
          pendingProps = null;
          inRtfTableRow = false;
          cellDefs.clear();
        }
      }
      return;
    }
    if ("trowd".equals(kw)) {
      if (inCell) {
        // A \trowd inside an open row starts a repeated definition. It is allowed once, with no
        // pending merge mark, at least one cell, and every defined cell already closed.
        if (inRtfTableRow
            || rowMark != 0
            || cells.isEmpty()
            || cells.size() != rowDefs.size()
            || !pendingRuns.isEmpty()) unsupported = true;
        inRtfTableRow = true;
        rowLeftIndent = 0;
        cellMark = 0;
        cellDefs.clear();
        return;
      } else if (inCell
          || hasNonWhitespace
          || parts.size() >= 4096) unsupported = true;
      // A fresh row resets all per-row state, even when stray text or 4096 stored rows has just
      // flagged the table.
      hasRows = true;
      inCell = true;
      rowMark = 0;
      rowDefs.clear();
      cells.clear();
      pendingRuns.clear();
      cellProps = null;
      cellStart = -1;
      pendingProps = null;
      rowLeft = 0;
      paragraphPending = false;
      nested = false;
      inRtfTableRow = false;
      cellDefs.clear();
      return;
    }
    // \itap1 matches none of the later checks, so it has no effect; any other depth is
    // unsupported.
    if ("itap".equals(kw)) {
      if (cw.parameter == null || cw.parameter.intValue() != 1) {
        unsupported = true;
        return;
      }
    }
    if ("nestcell".equals(kw)
        || "nestrow".equals(kw)
        || "clvmgf".equals(kw)
        || "clvmrg".equals(kw)) {
      unsupported = true;
      return;
    } // nested table markers are not modeled
    if ("clmgf".equals(kw) || "clmrg".equals(kw)) {
      if (inRtfTableRow) {
        if (cellMark != 0) unsupported = true;
        // Mark 1 (\clmgf) starts a horizontal merge and mark 2 (\clmrg) continues it. The mark
        // waits for the next \cellx, and two marks before one \cellx are unsupported.
        cellMark = (byte) ("clmgf".equals(kw) ? 1 : 2);
      } else {
        if (!inCell || rowMark != 0 || !cells.isEmpty() || !pendingRuns.isEmpty())
          unsupported = true;
        rowMark = (byte) ("clmgf".equals(kw) ? 1 : 2);
      }
      return;
    }
    if ("cellx".equals(kw)) {
      if (inRtfTableRow) {
        Integer v = cw.parameter;
        // Edges of the repeated definition must be positive and strictly increasing, with at most
        // 4096 of them.
        if (v == null
            || v.intValue() <= 0
            || cellDefs.size() >= 4096
            || !cellDefs.isEmpty()
                && cw.parameter.intValue() <= ((CellBoundary) cellDefs.get(cellDefs.size() - 1)).edge)
          unsupported = true;
        else cellDefs.add(new CellBoundary(cw.parameter.intValue(), cellMark));
        cellMark = 0;
      } else {
        Integer v;
        // A row edge is accepted only before any cell content, and it must be positive and above
        // the previous edge. For example, 1440 then 2880 is accepted, but 1440 then 1000 flags the
        // table.
        if (inCell
            && (v = cw.parameter) != null
            && v.intValue() > 0
            && cells.isEmpty()
            && pendingRuns.isEmpty()
            && rowDefs.size() < 4096
            && (rowDefs.isEmpty()
                || cw.parameter.intValue() > ((CellBoundary) rowDefs.get(rowDefs.size() - 1)).edge)) {
          rowDefs.add(new CellBoundary(cw.parameter.intValue(), rowMark));
          // Each accepted edge moves the first cell's source span past this word and saves the
          // properties in effect, for re-parsing that span at \cell.
          cellStart = cw.end;
          pendingProps = props.copy();
        } else {
          unsupported = true;
        }
        // The mark is consumed even when the edge is rejected, so it never carries over to a later
        // \cellx.
        rowMark = 0;
      }
      return;
    }
    if ("trleft".equals(kw)) {
      if (inRtfTableRow) {
        if (cw.parameter == null) {
          unsupported = true;
          return;
        }
        rowLeftIndent = cw.parameter;
        return;
      }
      Integer v;
      if ((v = cw.parameter) != null && inCell && cells.isEmpty() && pendingRuns.isEmpty()) {
        rowLeft = cw.parameter;
        return;
      } else {
        // A misplaced or parameterless \trleft only drops the column widths; the table stays
        // supported.
        validTableProps = false;
        return;
      }
    }
    if ("cell".equals(kw)) {
      if (inRtfTableRow) {
        unsupported = true;
        return;
      }
      // Rejects a \cell with no open row, a merge mark waiting for \cellx, or more cells than
      // edges. cellCount is incremented only if those checks pass, and a count over 4096 flags the
      // table.
      if (!inCell
          || rowMark != 0
          || cells.size() >= rowDefs.size()
          || ++cellCount > 4096) {
        unsupported = true;
        return;
      }
      if (unsupported) return; // collect-only once unsupported
      if (paragraphPending)
        RtfRichDocument.trimTrailingNewline(pendingRuns);
      RtfBlock content = new RtfBlock();
      content.runs = new ArrayList<>(pendingRuns);
      // The paragraph format comes from the properties of the cell's first text run, or from the
      // current properties for an empty cell.
      content.paragraphFormat = cellProps == null ? props.copy() : cellProps.copy();
      content.firstRunFormat = content.paragraphFormat;
      RtfTableCell c = new RtfTableCell();
      c.colSpan = 1;
      StringBuilder s = new StringBuilder();
      int i = 0;
      for (int len = pendingRuns.size(); i < len; i++) {
        RtfRun r = (RtfRun) pendingRuns.get(i);
        s.append(r.text);
      }
      c.text = s.toString();
      c.html = document.buildHtml(content);
      c.column = cells.size();
      // Checked here on the buffered text and again below, because an editable re-parse can
      // replace the HTML.
      if (!RtfRichDocument.isSafeText(c.text)
          || (long) totalChars + c.html.length() > 524288L) { // bound the serialized text
        unsupported = true;
        return;
      }
      RtfBlock fromGroup = null; // re-evaluated from the cell's group text
      if (!nested) {
        int s0 = cellStart, s1 = cw.start; // evaluate from the saved group span
        RtfFormat gp = pendingProps;
        // The span runs from cellStart to the start of this \cell word. It is re-parsed only for
        // rows opened by \trowd, when it is at most 65536 characters long and entry properties
        // were saved.
        if (gp != null && s0 >= 0 && s1 >= s0 && s1 - s0 <= (1 << 16)) {
          String raw = document.source.substring(s0, s1);
          ArrayList toks;
          try {
            // The wrapper prefix "{\rtf1 " is 7 characters, so offset 7 in the wrapped string
            // corresponds to s0 in document.source; with s0 = 100 the shift is 93.
            RtfNode one = RtfRichDocument.parseGroups("{\\rtf1 " + raw + "}");
            toks = new ArrayList<>(one.children.subList(1, one.children.size())); // drop tmp wrapper
            for (int i2 = 0, len = toks.size(); i2 < len; i2++)
              RtfRichDocument.shiftOffsets((RtfNode) toks.get(i2), s0 - 7);
          } catch (IllegalArgumentException quarantined) {
            toks = null;
          }
          if (toks != null) {
            RtfTextEmitter b = new RtfTextEmitter(document);
            RtfFormat savedEntry = gp.copy(); // work on a copy of the saved group props
            document.emitNodes(toks, savedEntry, b, 0, false);
            b.flush();
            RtfRichDocument.trimTrailingNewline(b.runs);
            ArrayList rt = b.runs;
            fromGroup = new RtfBlock();
            fromGroup.tableCell = true;
            fromGroup.start = s0;
            fromGroup.end = s1;
            fromGroup.originalSource = raw;
            fromGroup.source = raw;
            fromGroup.runs = rt;
            fromGroup.firstRunFormat =
                rt.isEmpty() ? savedEntry.copy() : ((RtfRun) fromGroup.runs.get(0)).format.copy();
            fromGroup.paragraphFormat =
                b.paragraphFormat == null ? fromGroup.firstRunFormat.copy() : b.paragraphFormat.copy();
            fromGroup.fontIndex = fromGroup.firstRunFormat.fontIndex;
            fromGroup.leadingControls = "";
            StringBuilder raw2 = new StringBuilder();
            StringBuilder text = new StringBuilder();
            for (int i2 = 0, len = toks.size(); i2 < len; i2++) {
              RtfNode cw2 = (RtfNode) toks.get(i2);
              String cwd = cw2.word;
              if (cwd != null
                  && RtfRichDocument.isPropertyWord(cwd)) // control words/specials are not text
              raw2.append(document.source, cw2.start, cw2.end);
            }
            fromGroup.paragraphControls = raw2.toString();
            for (int i2 = 0, len = fromGroup.runs.size(); i2 < len; i2++) {
              RtfRun rr2 = (RtfRun) fromGroup.runs.get(i2);
              text.append(rr2.text);
              RtfFormat sr2 = rr2.format;
              // Any run with a non-simple format, another font, or different extra controls than
              // the first run makes the block non-editable.
              if (!document.isSimpleFormat(sr2)
                  || sr2.fontIndex != fromGroup.fontIndex
                  || !sr2.extraControls.equals(fromGroup.firstRunFormat.extraControls)) b.editable = false;
            }
            fromGroup.text = text.toString();
            // An editable block also needs its re-parsed text to equal the buffered text, and it
            // must pass a line spacing rule. Multiple 0 requires spacing <= 0, and multiple 1
            // requires spacing from 120 to 960. So multiple 1 with 240 passes, but multiple 0 with
            // 240 fails.
            fromGroup.editable =
                b.editable
                && document.isSimpleFormat(fromGroup.paragraphFormat)
                && document.isSimpleFormat(fromGroup.firstRunFormat)
                && RtfRichDocument.isSafeText(fromGroup.text)
                && fromGroup.text.equals(c.text)
                && (fromGroup.paragraphFormat.lineSpacingMultiple != 0 || fromGroup.paragraphFormat.lineSpacing <= 0)
                && (fromGroup.paragraphFormat.lineSpacingMultiple != 1
                    || (fromGroup.paragraphFormat.lineSpacing >= 120 && fromGroup.paragraphFormat.lineSpacing <= 960));
            fromGroup.html = document.buildHtml(fromGroup);
            if (fromGroup.html.length() > 524288)
              fromGroup.editable = false; // text body stays bounded
            fromGroup.signature =
                fromGroup.originalSignature =
                    RtfRichDocument.buildSignature(fromGroup.runs, fromGroup.paragraphFormat);
          }
        }
      }
      // The block is attached even when it is not editable; only an editable block replaces the
      // cell's text and HTML.
      c.block = fromGroup;
      if (fromGroup != null && fromGroup.editable) {
        c.text = fromGroup.text;
        c.html = fromGroup.html;
      }
      if ((long) totalChars + c.html.length() > 524288L) { // bound the replacement text per table
        unsupported = true;
        return;
      }
      totalChars += c.html.length();
      cells.add(c);
      pendingRuns.clear();
      cellProps = null;
      paragraphPending = false;
      // The next cell's span starts right after this \cell word and is parsed with the properties
      // in effect here.
      cellStart = cw.end;
      pendingProps = props.copy();
      return;
    }
    if ("row".equals(kw)) {
      if (nested && !inRtfTableRow) { // a row reusing an earlier definition is not modeled
        unsupported = true;
      }
      if (inRtfTableRow) { // close the repeated row definition: it must match the row's own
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
        // Cell blocks are dropped whether or not the repeated definition matched.
        for (Object o : cells) ((RtfTableCell) o).block = null;
        inRtfTableRow = false;
      } // drop the row's cell links
      // The row closes on failure too, so later text counts as outside rows.
      if (!inCell
          || rowMark != 0
          || !pendingRuns.isEmpty()
          || cells.size() != rowDefs.size()
          || cells.isEmpty()
          || parts.size() >= 4096) {
        unsupported = true;
        inCell = false;
        return;
      }
      inCell = false;
      nested = false;
      if (unsupported) return;
      // The first committed row fixes the cell count; a row of 3 cells followed by one of 4 flags
      // the table.
      if (prevCellCount < 0) prevCellCount = rowDefs.size();
      else if (prevCellCount != rowDefs.size()) {
        unsupported = true;
        return;
      }
      // Consecutive row-relative cellx widths; a non-positive or oversized gap disables the
      // shared column widths while row building continues.
      ArrayList widths = new ArrayList<>();
      // Widths are the edge gaps measured from rowLeft. For example, rowLeft 0 with edges 1440 and
      // 2880 gives [1440, 1440], while rowLeft 1500 gives a first gap of -60 and drops the widths.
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
      // The first row stores the widths; any later row whose widths differ drops them for good.
      if (parts.isEmpty() && validTableProps) table.columnWidths = widths;
      else {
        ArrayList prev = table.columnWidths;
        if (prev != null && !prev.equals(widths))
          validTableProps = false; // one shared basis or none
      }
      if (!validTableProps) table.columnWidths = null;
      RtfTableRow row = new RtfTableRow();
      RtfTableCell full = null; // cell that starts a horizontal merge, if any
      // Merge marks fold left. Marks [1, 2, 2, 0] yield two cells, the first with colSpan 3. A
      // mark-2 cell with no merge-start cell before it, or with text, ends the call before the row
      // is added.
      for (int i = 0; i < cells.size(); ++i) {
        RtfTableCell c = (RtfTableCell) cells.get(i);
        byte marks = ((CellBoundary) rowDefs.get(i)).mark;
        if (marks == 2) {
          // merged cell: widen the preceding merge-start cell; it must carry no text
          if (full == null || !c.text.trim().isEmpty()) {
            unsupported = true;
            return;
          }
          ++full.colSpan;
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
  public final void appendText(String s, RtfFormat props) {
    // Non-blank text outside any row sets hasNonWhitespace, which then blocks \intbl reopening and
    // flags the next \trowd.
    if (!inCell) {
      if (!s.trim().isEmpty()) hasNonWhitespace = true;
      return;
    } // text outside a row
    if (inRtfTableRow) {
      if (!s.isEmpty()) unsupported = true;
      return;
    } // visible inside a repeated row definition
    if (unsupported || s.isEmpty()) return;
    if ((long) textCount + s.length() > 65536L) { // bound the row buffer
      unsupported = true;
      return;
    }
    textCount += s.length();
    paragraphPending = false;
    if (cellProps == null) cellProps = props.copy(); // first props = cell identity
    RtfRun rr2 = pendingRuns.isEmpty() ? null : (RtfRun) pendingRuns.get(pendingRuns.size() - 1);
    // Text arriving as "ab" then "c" in one run format extends a single run to "abc".
    if (rr2 == null || !rr2.format.sameRunFormat(props)) { // new run per property change
      rr2 = new RtfRun(props);
      pendingRuns.add(rr2);
    }
    rr2.text.append(s);
  }
}
