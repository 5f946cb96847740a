/*
 * Builds a TableProperties from a table's SPRM list. uncompressTAP walks the buffer and hands each
 * TAP-type operation to unCompressTAPOperation, which switches on the operation number and writes
 * into one shared TableProperties. The 0xD608 table definition sets the cell count and installs
 * the rgdxaCenter and rgtc arrays. The cell-range handlers for padding, text flow, modern borders,
 * shading and insertion then change those arrays or replace them. Each operation runs in its own
 * try block, so an ArrayIndexOutOfBoundsException from a short operand is logged and the remaining
 * operations still apply. The textbox entry point differs only in how the table definition reads
 * its cell descriptors.
 */
package net.telrario.office.fc.hwpf.sprm;

import org.apache.poi.hwpf.sprm.SprmUncompressor;
import org.apache.poi.hwpf.sprm.SprmIterator;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.hwpf.sprm.SprmOperation;

import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.TableCellDescriptor;
import org.apache.poi.hwpf.usermodel.TableProperties;
import org.apache.poi.util.Internal;
import org.apache.poi.util.LittleEndian;

import unnamed.ErrorLogger;

/**
 * All methods are static; the only state is the TableProperties passed through them.
 */
@Internal
public final class TableSprmUncompressor extends SprmUncompressor
{
    /**
     * Reads a 6-byte operand: first cell, limit cell, side mask, width unit and a little-endian
     * 16-bit width. It writes the unit and width to the selected sides of cells in [first, limit).
     * With applyToAllCells the first two bytes are ignored and every descriptor slot is covered.
     */
    private static void applyCellPadding(TableProperties tp,
            SprmOperation spo, boolean applyToAllCells)
    {

        byte[] grpprl = spo.getGrpprl();
        final int offset = spo.getGrpprlOffset();

        // Check SPRM parameter is correct
        if (offset < 0 || offset + 6 > grpprl.length) {
          return;
        }

        TableCellDescriptor[] tableCellDescriptors = tp.getRgtc();
        if (tableCellDescriptors == null)
        {
            // cant read/write
            return;
        }

        int min;
        int lim;
        if (applyToAllCells)
        {
            min = 0;
            lim = tableCellDescriptors.length;
        }
        else
        {
            // Bytes are masked to 0..255, so an index byte of 0x90 reads as 144 rather than a
            // negative number.
            min = grpprl[offset] & 0xff;
            lim = grpprl[offset + 1] & 0xff;
        }

        byte mask = grpprl[offset + 2];
        byte ftsCellPadding = grpprl[offset + 3];
        short wCellPadding = LittleEndian.getShort(grpprl, offset + 4);

        // Clamping the limit lets an operand name more cells than exist: first 2, limit 10 on a
        // 4-cell table touches cells 2 and 3 only. A first index at or above the limit gives an
        // empty range.
        lim = Math.min(lim, tableCellDescriptors.length);

        for (int x = Math.max(0, min); x < lim; x++)
        {
            TableCellDescriptor tc = tableCellDescriptors[x];

            // create missing cell descriptors on demand
            if (tc == null)
            {
                tc = new TableCellDescriptor();
                tableCellDescriptors[x] = tc;
            }

            // Mask bits map to sides as 0x01 top, 0x02 left, 0x04 bottom and 0x08 right. Mask 0x05
            // sets top and bottom, both with the same unit and width.
            if ((mask & 0x01) != 0)
            {
                tc.setFtsCellPaddingTop(ftsCellPadding);
                tc.setWCellPaddingTop(wCellPadding);
            }
            if ((mask & 0x02) != 0)
            {
                tc.setFtsCellPaddingLeft(ftsCellPadding);
                tc.setWCellPaddingLeft(wCellPadding);
            }
            if ((mask & 0x04) != 0)
            {
                tc.setFtsCellPaddingBottom(ftsCellPadding);
                tc.setWCellPaddingBottom(wCellPadding);
            }
            if ((mask & 0x08) != 0)
            {
                tc.setFtsCellPaddingRight(ftsCellPadding);
                tc.setWCellPaddingRight(wCellPadding);
            }
        }
    }

    /**
     * Uses the same cell-range scheme as padding, with a 4-byte operand: first cell, limit cell
     * and a 16-bit flag word. Its bits 0x01, 0x02 and 0x04 become vertical, backward and
     * rotated-font text on each cell in range.
     */
    private static void applyCellTextFlow(TableProperties tapx, SprmOperation sprmOperation)
    {
        byte[] grpprl = sprmOperation.getGrpprl();
        final int offset = sprmOperation.getGrpprlOffset();

        // Check SPRM parameter is correct
        if (offset < 0 || offset + 4 > grpprl.length) {
          return;
        }

        // argument
        int min = grpprl[offset] & 0xff;
        int lim = grpprl[offset + 1] & 0xff;
        // The flag word is read unsigned. Only its three low bits are used, and each cell has all
        // three flags overwritten, cleared ones included.
        int grfvertText = LittleEndian.getUShort(grpprl, offset + 2);

        TableCellDescriptor[] tableCellDescriptors = tapx.getRgtc();
        if (tableCellDescriptors == null) {
            // Cant read yet
            return;
        }

        lim = Math.min(lim, tableCellDescriptors.length);

        int startIndex = Math.max(0, min);
        // go through the cells
        for (int x = startIndex; x < lim; x++)
        {
            TableCellDescriptor tc = tableCellDescriptors[x];
            if (tc == null)
            {
                tc = new TableCellDescriptor();
                tableCellDescriptors[x] = tc;
            }
            boolean fVertical = (grfvertText & 0x01) != 0;
            boolean fBackwards = (grfvertText & 0x02) != 0;
            boolean fRotateFont = (grfvertText & 0x04) != 0;

            tc.setFVertical(fVertical);
            tc.setFBackward(fBackwards);
            tc.setFRotateFont(fRotateFont);
        }
    }

    /**
     * Operand layout is first cell, limit cell, side mask, then one 8-byte border record at
     * operand byte 3. The record is decoded once per selected side, so each side gets its own
     * BorderCode object.
     */
    private static void applyModernCellBorders(final TableProperties tapx,
            final SprmOperation sprmOperation)
    {
        byte[] grpprl = sprmOperation.getGrpprl();
        int offset = sprmOperation.getGrpprlOffset();

        // one border code, applied to every selected side
        final int brcOffset = offset + 3;

        // Check SPRM parameter is correct
        if (offset < 0 || offset + 11 > grpprl.length) {
          return;
        }

        // arguments
        final int ibrcFirst = grpprl[offset] & 0xff;
        final int ibrcLim = grpprl[offset + 1] & 0xff;
        final byte borders = grpprl[offset + 2];

        TableCellDescriptor[] rgtc = tapx.getRgtc();
        if (rgtc == null) {
            // cant read yet
            return;
        }

        int nLastCell = Math.min(ibrcLim, rgtc.length);
        for (int i = Math.max(0, ibrcFirst); i < nLastCell; i++)
        {
            TableCellDescriptor tc = rgtc[i];
            if (tc == null)
            {
                tc = new TableCellDescriptor();
                rgtc[i] = tc;
            }

            if ((borders & 0x1) != 0)
                tc.setBrcTop(modernBorder(grpprl, brcOffset));
            if ((borders & 0x2) != 0)
                tc.setBrcLeft(modernBorder(grpprl, brcOffset));
            if ((borders & 0x4) != 0)
                tc.setBrcBottom(modernBorder(grpprl, brcOffset));
            if ((borders & 0x8) != 0)
                tc.setBrcRight(modernBorder(grpprl, brcOffset));
        }
    }

    /** A modern 8-byte BRC (colour, width, type, space and flags) as a border code; the colour stays automatic. */
    private static BorderCode modernBorder(byte[] buf, int offset)
    {
        // Bytes 0-3 are not read. Byte 4 is the width, byte 5 the type, and bytes 6-7 a flag word:
        // low 5 bits space, 0x20 shadow, 0x40 frame. For example, flags 0x0063 give space 3 with
        // shadow and frame set.
        BorderCode brc = new BorderCode();
        brc.setLineWidth(buf[offset + 4] & 0xff);
        brc.setBorderType(buf[offset + 5] & 0xff);
        int flags = LittleEndian.getUShort(buf, offset + 6);
        brc.setSpace(flags & 0x1f);
        brc.setShadow((flags & 0x20) != 0);
        brc.setFrame((flags & 0x40) != 0);
        return brc;
    }

    /**
     * Fills shading for a run of cells starting at offsetCellCount, taking one 10-byte
     * ShadingDescriptor per cell in order from the operand. The callers pass start cells 0, 22 or
     * 44, so each such SPRM writes only its own range of cells.
     */
    private static void readModernCellShading(TableProperties tapx,
            SprmOperation sprmOperation, final int offsetCellCount)
    {
        final int itcMac = tapx.getItcMac();
        final int cellCount = Math.max(0, itcMac);

        ShadingDescriptor[] shadingDescriptors = tapx.getRgshd();
        // An existing array of the right length is cloned and updated, so shading written earlier
        // for other cell ranges survives. A missing or mismatched array is replaced, and earlier
        // values are lost.
        if (shadingDescriptors == null
                || shadingDescriptors.length != cellCount)
        {
            shadingDescriptors = new ShadingDescriptor[cellCount];
        }
        else
        {
            shadingDescriptors = shadingDescriptors.clone();
        }

        byte[] grpprl = sprmOperation.getGrpprl();
        int offset = sprmOperation.getGrpprlOffset();

        // Three header bytes are excluded, so size 33 gives (33 - 3) / 10 = 3 descriptors. The
        // loop stops at whichever ends first: the table's cells or the operand's descriptors.
        final int sprmCount = Math.max(0, sprmOperation.size() - 3) / 10;
        final int firstCell = Math.max(0, offsetCellCount);

        for (int x = firstCell; x < cellCount
                && (x - firstCell) < sprmCount; x++)
        {
            // A descriptor that would run past the buffer ends the read; cells already filled keep
            // their values.
            if (offset < 0 || offset + 10 > grpprl.length) {
                // cant set
                break;
            }
            ShadingDescriptor shd = new ShadingDescriptor(grpprl, offset);
            shadingDescriptors[x] = shd;
            offset += 10;
        }

        // make sure every cell has a cell descriptor, even if empty, to avoid null point exceptions
        for (int i = 0; i < shadingDescriptors.length; i++) {
            if (shadingDescriptors[i] == null) {
                shadingDescriptors[i] = new ShadingDescriptor();
            }
        }

        // The array is stored even when nothing was read, so this method leaves a shading array of
        // itcMac entries with no null slots.
        tapx.setRgshd(shadingDescriptors);
    }

    /**
     * Applies one TAP operation to tapx in place, chosen by operation number. forTextbox affects
     * only how the table definition reads cell descriptors, and unlisted operations fall to
     * default and change nothing.
     */
    private static void unCompressTAPOperation(TableProperties tapx, SprmOperation sprmOperation, boolean forTextbox)
    {
        byte[] grpprl;
        int offset;
        int index;
        switch (sprmOperation.getOperation())
        {
        case 0:
            // Justification comes straight from the operand, narrowed to short.
            tapx.setJc((short) sprmOperation.getOperand());
            break;

        case 1:
            // sprmTDxaLeft
            {
                short[] center = tapx.getRgdxaCenter();
                short itcMac = tapx.getItcMac();

                // The current left edge is the gap half plus the first boundary, and boundaries 0
                // through itcMac - 1 all shift by the difference. With gap 108, center[0] 0 and
                // operand 500, each of them moves by 392.
                int init_dxaLeft = tapx.getDxaGapHalf() + center[0];
                int diff = sprmOperation.getOperand() - init_dxaLeft;
                for (int x = 0; x < itcMac; x++)
                {
                    center[x] += diff;
                }
            }
            break;

        case 2:
            // sprmTDxaGapHalf
            {
                short[] center = tapx.getRgdxaCenter();
                if (center != null)
                {
                    int oldDxaGapHalf = tapx.getDxaGapHalf();
                    // Only the first boundary absorbs the change: raising the gap from 100 to 150
                    // subtracts 50 from center[0]. The new gap is stored even when no boundary
                    // array exists yet.
                    int diff = oldDxaGapHalf - sprmOperation.getOperand();
                    // adjust the first element
                    center[0] += diff;
                }
                tapx.setDxaGapHalf(sprmOperation.getOperand());
            }
            break;

        case 3:
            tapx.setFCantSplit(SprmUncompressor.getFlag(sprmOperation.getOperand()));
            break;

        case 4:
            tapx.setFTableHeader(SprmUncompressor.getFlag(sprmOperation.getOperand()));
            break;

        case 5:
            // BRCs
            grpprl = sprmOperation.getGrpprl();
            offset = sprmOperation.getGrpprlOffset();

            // Six border codes are read back to back in 4-byte steps: top, left, bottom, right,
            // inside horizontal and inside vertical, 24 operand bytes in all.
            tapx.setBrcTop(new BorderCode(grpprl, offset));
            tapx.setBrcLeft(new BorderCode(grpprl, offset + 4));
            tapx.setBrcBottom(new BorderCode(grpprl, offset + 8));
            tapx.setBrcRight(new BorderCode(grpprl, offset + 12));
            tapx.setBrcHorizontal(new BorderCode(grpprl, offset + 16));
            tapx.setBrcVertical(new BorderCode(grpprl, offset + 20));
            break;

        case 7:
            // Row Height
            tapx.setDyaRowHeight(sprmOperation.getOperand());
            break;

        case 8:
            // table definition: cell count, cell boundaries and cell descriptors
            {
                grpprl = sprmOperation.getGrpprl();
                offset = sprmOperation.getGrpprlOffset();

                // The first operand byte is the cell count, read signed. A byte of 0x80 or above
                // is therefore negative, and the whole definition is skipped.
                final short itcMacRaw = (short) grpprl[offset];
                if (itcMacRaw < 0)
                {
                    break;
                }
                // There is one more boundary than cells: 3 cells have 4 edges.
                final int cTablePos = itcMacRaw + 1;
                final short[] dxaCenter = new short[cTablePos];
                final TableCellDescriptor[] tableCellDescriptors = new TableCellDescriptor[itcMacRaw];
                // The new count and arrays replace any earlier ones, discarding descriptors and
                // boundaries set before this operation.
                tapx.setItcMac(itcMacRaw);

                tapx.setRgdxaCenter(dxaCenter);
                tapx.setRgtc(tableCellDescriptors);

                // Skips the count byte and reads the first itcMac boundaries as little-endian
                // shorts. The final boundary is read separately after the descriptors.
                offset++;
                for (int x = 0; x < itcMacRaw; x++)
                {
                    dxaCenter[x] = LittleEndian.getShort(grpprl, offset);
                    offset += 2;
                }

                final int endTab = sprmOperation.size()
                        + sprmOperation.getGrpprlOffset() - 6; // offset of the
                                                               // end of the
                                                               // last
                                                               // TC
                offset += 2;
                // The offset now points past all itcMac + 1 boundaries, so for 3 cells descriptor
                // data starts at operand byte 1 + 4 * 2 = 9. fAnyTcd tells whether any bytes
                // remain before the computed end of the last descriptor.
                final boolean fAnyTcd = offset < endTab;
                // tcdLen counts the whole 20-byte descriptors left in the operand after the header
                // and boundaries. The textbox path reads at most that many, in order, and leaves
                // the rest as empty descriptors.
                final int tcdLen = (sprmOperation.size() - 4 - (offset - sprmOperation
                        .getGrpprlOffset())) / 20;
                for (int x = 0; x < itcMacRaw; x++)
                {
                    if (forTextbox)
                    {
                        TableCellDescriptor tc;
                        if (x < tcdLen)
                        {
                            tc = TableCellDescriptor.convertBytesToTC(grpprl,
                                    offset);
                            offset += 20;
                        }
                        else
                        {
                            tc = new TableCellDescriptor();
                        }
                        tableCellDescriptors[x] = tc;
                    }
                    else
                    {
                        // The regular path places descriptor x at offset + x * 20. It falls back
                        // to an empty descriptor when no descriptor bytes follow or when that
                        // start lies beyond the buffer.
                        if (fAnyTcd && x * 20 + offset < grpprl.length)
                        {
                            tableCellDescriptors[x] = TableCellDescriptor
                                    .convertBytesToTC(grpprl, offset + x
                                            * 20);
                        }
                        else
                        {
                            tableCellDescriptors[x] = new TableCellDescriptor();
                        }
                    }
                }

                // last cell boundary
                dxaCenter[itcMacRaw] = LittleEndian.getShort(grpprl,
                        sprmOperation.getGrpprlOffset() + 1 + (itcMacRaw << 1));
                break;
            }

        case 9:
            // SHADING, 2 bytes per cell
            {
                // Uses the itcMac set by an earlier table definition; a negative count yields an
                // empty array.
                final int numberOfCells = Math.max(0, tapx.getItcMac());
                final ShadingDescriptor[] rgshd = new ShadingDescriptor[numberOfCells];

                grpprl = sprmOperation.getGrpprl();
                offset = sprmOperation.getGrpprlOffset();
                // Two-byte shading entries follow 3 header bytes, so size 9 gives 3 entries. Cells
                // beyond the entries or the buffer get an empty descriptor, and the result
                // replaces any earlier shading array wholesale.
                final int shdCount = Math.max(0, sprmOperation.size() - 3) / 2;
                for (int x = 0; x < numberOfCells; x++)
                {
                    index = offset + (x << 1);
                    if (x < shdCount && index >= 0 && index + 2 <= grpprl.length) {
                        ShadingDescriptor shd = new ShadingDescriptor(grpprl, index);
                        rgshd[x] = shd;
                    } else {
                        rgshd[x] = new ShadingDescriptor();
                    }
                }
                tapx.setRgshd(rgshd);
            }
            break;

        // Operations 12, 18, 22, 112, 113 and 114 all route to readModernCellShading; only the
        // starting cell differs.
        case 12:
            // cell shading starting at cell 44
            readModernCellShading(tapx, sprmOperation, 44);
            break;
        case 18:
            // cell shading starting at the first cell
            readModernCellShading(tapx, sprmOperation, 0);
            break;
        case 22:
            // cell shading starting at cell 22
            readModernCellShading(tapx, sprmOperation, 22);
            break;

        case 33:
            // Insert cell(s)
            {
                // bits 31-24 index of the first new cell
                // bits 23-16 number of new cells
                // bits 15-0 width of each new cell
                final int nOperandRaw = sprmOperation.getOperand();
                // The 32-bit operand is split by masks: 0x02010258 gives first cell 2, one new
                // cell and width 600.
                final int iStart = (nOperandRaw & 0xff000000) >> 24;
                final int ctc = (nOperandRaw & 0xff0000) >> 16;
                final int dxa = (nOperandRaw & 0xffff);
                final int itcMacRaw = tapx.getItcMac();
                final int itcMacFinal = itcMacRaw + ctc;
                // New arrays are sized for the grown table: itcMac + ctc descriptors and one more
                // boundary than that.
                short[] rgdxaCenterNew = new short[itcMacFinal + 1];
                TableCellDescriptor[] mgtcNew = new TableCellDescriptor[itcMacFinal];
                int iMac;

                // An index at or past the current count appends: existing boundaries and
                // descriptors are copied unchanged, and the new cells start at the old end.
                if (iStart >= itcMacRaw)
                {
                    iMac = itcMacRaw;

                    System.arraycopy(tapx.getRgdxaCenter(), 0,
                            rgdxaCenterNew, 0, (iMac + 1));
                    System.arraycopy(tapx.getRgtc(), 0, mgtcNew, 0, iMac);
                }
                else
                {
                    // Otherwise cells before iStart stay in place, and the tail from iStart is
                    // copied ctc slots later, opening a gap for the new cells.
                    short[] tapxRgdxaCenter = tapx.getRgdxaCenter();
                    iMac = iStart;
                    System.arraycopy(tapxRgdxaCenter, 0, rgdxaCenterNew, 0,
                            (iMac + 1));

                    System.arraycopy(tapx.getRgdxaCenter(), (iStart + 1),
                            rgdxaCenterNew, (iStart + ctc),
                            itcMacRaw - iStart);
                    System.arraycopy(tapx.getRgtc(), 0, mgtcNew, 0,
                            iStart);
                    System.arraycopy(tapx.getRgtc(), iStart, mgtcNew,
                            (iStart + ctc), (itcMacRaw - iStart));

                }
                // Each inserted cell gets an empty descriptor and a boundary dxa past the previous
                // one.
                for (int intStart = iMac; intStart < iMac + ctc; intStart++)
                {
                    mgtcNew[intStart] = new TableCellDescriptor();
                    rgdxaCenterNew[intStart] = (short) (rgdxaCenterNew[intStart - 1] + dxa);
                }

                // final operation
                rgdxaCenterNew[iMac + ctc] = (short) (rgdxaCenterNew[iMac
                        + ctc - 1] + dxa);

                // The count and both arrays are replaced together, so they stay sized itcMac and
                // itcMac + 1.
                tapx.setItcMac((short) itcMacFinal);
                tapx.setRgdxaCenter(rgdxaCenterNew);
                tapx.setRgtc(mgtcNew);

                break;
            }
        case 41:
            // Text flow of table cells
            applyCellTextFlow(tapx, sprmOperation);
            break;
        case 47:
            // Modern cell borders
            applyModernCellBorders(tapx, sprmOperation);
            break;
        case 50:
            // Default cell padding
            applyCellPadding(tapx, sprmOperation, false);
            break;
        case 51:
            // Default Cell spacing
            {
                // Only the 16-bit value at operand byte 4 is used, and it is applied to all four
                // sides.
                short val = LittleEndian.getShort(sprmOperation.getGrpprl(),
                    sprmOperation.getGrpprlOffset() + 4);
                tapx.setWCellSpacingDefaultTop(val);
                tapx.setWCellSpacingDefaultLeft(val);
                tapx.setWCellSpacingDefaultBottom(val);
                tapx.setWCellSpacingDefaultRight(val);
                break;
            }
        case 52:
            // Default cell padding for the entire table
            applyCellPadding(tapx, sprmOperation, true);
            break;
        case 97:
                // The operand's low byte is dropped, and the bits above it become the width
                // indent.
                tapx.setWWidthIndent((short) (sprmOperation.getOperand() >> 8));
                break;
        case 112:
            // cell shading starting at the first cell
            readModernCellShading(tapx, sprmOperation, 0);
            break;
        case 113:
            // cell shading starting at cell 22
            readModernCellShading(tapx, sprmOperation, 22);
            break;
        case 114:
            // cell shading starting at cell 44
            readModernCellShading(tapx, sprmOperation, 44);
            break;
        default:
            break;
        }
    }

    /**
     * Use SPRM Decompression to create a new TableProperties.
     */
    private static TableProperties uncompressTAP(SprmBuffer sprmBuffer, boolean forTextbox)
    {
        // 0xD608 is looked up first so TableProperties is created with the table's cell count
        // before any operation runs. A missing SPRM or a negative count byte falls back to one
        // cell.
        SprmOperation spo_itcMac = sprmBuffer.findSprm((short) 0xD608);
        TableProperties tableProperties;
        if (spo_itcMac != null)
        {
            byte[] grpprl = spo_itcMac.getGrpprl();
            int offset = spo_itcMac.getGrpprlOffset();
            short itcMac = (short) grpprl[offset];
            tableProperties = new TableProperties(itcMac >= 0 ? itcMac : (short) 1);
        }
        else
        {
            tableProperties = new TableProperties((short) 1);
        }
        sprmBuffer.findSprm((short) 0xD633);
        // Operations are applied in buffer order, each later one overwriting what earlier ones
        // set. Non-TAP operations are skipped.
        SprmIterator iterator = sprmBuffer.iterator();
        while (iterator.hasNext())
        {
            SprmOperation sprmOperation = iterator.next();

            if (sprmOperation.getType() == SprmOperation.TYPE_TAP)
            {
                // Only ArrayIndexOutOfBoundsException is caught, per operation: a short operand is
                // logged and the following operations still apply. Other exceptions reach the
                // caller.
                try
                {
                    TableSprmUncompressor.unCompressTAPOperation(
                            tableProperties, sprmOperation, forTextbox);
                } catch (ArrayIndexOutOfBoundsException e)
                {
                    ErrorLogger.log(e);
                    sprmOperation.toString();
                }
            }
        }
        return tableProperties;
    }

    /**
     * Use SPRM Decompression to create a new TableProperties from a textbox'
     * strange word records
     *
     * @param sprmBuffer
     *            TAP contents
     * @return table properties
     */
    public static TableProperties uncompressTextboxTAP(
          SprmBuffer sprmBuffer)
    {
        // Textbox records read table-definition descriptors in order, up to the count the operand
        // holds.
        return uncompressTAP(sprmBuffer, true);
    }

    /**
     * Use SPRM Decompression to create a new TableProperties
     */
    public static TableProperties uncompressTAP(SprmBuffer sprmBuffer)
    {
        return uncompressTAP(sprmBuffer, false);
    }

    /**
     * Use SPRM Decompression to create a new TableProperties from a grpprl
     */
    @Deprecated
    public static TableProperties uncompressTAP(byte[] papx, int offset)
    {
        // Unlike the buffer-based versions, this starts from a default TableProperties without
        // sizing it from 0xD608, and it walks raw bytes from offset.
        TableProperties newTAP = new TableProperties();
        // just apply the sprm to it.
        SprmIterator iterator = new SprmIterator(papx, offset);
        while (iterator.hasNext())
        {
            SprmOperation sprmOperation = iterator.next();

            if (sprmOperation.getType() == SprmOperation.TYPE_TAP)
            {
                try
                {
                    TableSprmUncompressor.unCompressTAPOperation(newTAP,
                            sprmOperation);
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    ErrorLogger.log(e);
                }
            }
        }
        return newTAP;
    }

    /**
     * Applies a single operation using the regular, non-textbox descriptor layout.
     */
    public static void unCompressTAPOperation(TableProperties tapx, SprmOperation sprmOperation)
    {
        unCompressTAPOperation(tapx, sprmOperation, false);
    }
}
