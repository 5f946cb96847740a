/*
 * Screens SPRMs from textbox records before they are decoded. completeSize measures each SPRM from
 * its own bytes, and SPRMs whose operand length does not fit the layout expected for their
 * operation are dropped. forTable rebuilds a table SPRM buffer holding only accepted entries. read
 * applies accepted paragraph SPRMs one at a time to a copy of the given ParagraphProperties. Both
 * walks stop at the first SPRM that cannot be measured within the buffer.
 */
package net.telrario.office.fc.hwpf.sprm;

import org.apache.poi.hwpf.sprm.ParagraphSprmUncompressor;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.hwpf.sprm.SprmOperation;
import java.util.Arrays;

import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.util.Internal;
import org.apache.poi.util.LittleEndian;

/**
 * Reads paragraph and table SPRMs of textbox records, skipping those whose
 * operands do not have the expected size.
 */
@Internal
public final class TextboxParagraphSprms
{

    private TextboxParagraphSprms()
    {
        // Deny constructor
    }

    /**
     * Decides whether a paragraph SPRM with argLen operand bytes has the shape expected for its
     * operation. Variable-size SPRMs (size code 6) pass only for the listed cases, and fixed-size
     * ones only for the rest.
     */
    private static boolean canReadOperand(ParagraphProperties pap, SprmOperation sprm, int argLen)
    {
        boolean readAsVariable = sprm.getSizeCode() == 0x6;
        switch (sprm.getOperation())
        {
            case 0x0D:
            {
                // tab stop changes: deleted entries (2 bytes each), then added entries (3 bytes each)
                if (!readAsVariable || argLen < 2
                        || pap.getRgdxaTab().length != pap.getRgtbd().length)
                {
                    return false;
                }
                // Tab changes are also rejected unless the current tab position and descriptor
                // arrays agree in length. The operand holds a delete count, the deletions, an add
                // count and the additions.
                byte[] args = sprm.getGrpprl();
                int offset = sprm.getGrpprlOffset();
                byte deleteCount = args[offset];
                int deleteLen = deleteCount << 1;
                // The add-count byte must lie inside the operand. With 2 deletions, deleteLen is 4
                // and the add count sits at operand byte 5; with 1 addition the length must then
                // be 1 * 3 + 6 = 9.
                if (deleteCount < 0 || deleteLen + 1 >= argLen)
                {
                  return false;
                }
                byte addCount = args[offset + deleteLen + 1];
                return addCount >= 0 && addCount * 3 + (deleteLen + 2) == argLen;
            }

            case 0x12:
            case 0x24:
            case 0x25:
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
            {
                // These operations take a fixed 4-byte operand; any other length is rejected.
                return !readAsVariable && argLen == 4;
            }

            case 0x3E:
            case 0x45:
            {
                // stored as raw data
                return readAsVariable;
            }

            case 0x3F:
            {
                // Variable-size SPRMs with fixed expected lengths: 0x3F needs 7 bytes, 0x4D 10,
                // and 0x4E to 0x53 8.
                return readAsVariable && argLen == 7;
            }

            case 0x4D:
            {
                return readAsVariable && argLen == 10;
            }

            case 0x4E:
            case 0x4F:
            case 0x50:
            case 0x51:
            case 0x52:
            case 0x53:
            {
                return readAsVariable && argLen == 8;
            }

            default:
            {
                // Other operations pass only when not variable-size, so their fixed size from
                // completeSize is accepted as it is.
                return !readAsVariable;
            }
        }
    }

    /**
     * Accepts only TAP-type SPRMs (type 5) and checks allowedSize, the whole SPRM size from
     * completeSize. argLen subtracts the opcode and, for variable-size SPRMs, one length byte.
     */
    private static boolean canReadTableOperand(byte[] array, int offset, int allowedSize, int sprm)
    {
        short sprmValue = (short) sprm;
        if (SprmOperation.getTypeFromOpcode(sprmValue) != 5)
        {
            return false;
        }
        boolean immediate = (sprm >>> 13) == 0x6;
        int argLen = allowedSize - (immediate ? 3 : 2);
        int rawOperation = SprmOperation.getOperationFromOpcode(sprmValue);
        switch (rawOperation)
        {
            case 0x5:
            {
                // Table borders need six 4-byte border codes, 24 bytes.
                return immediate && (argLen >= 24);
            }

            case 0x8:
            {
                // Only the full 0xD608 opcode passes. Its cell count sits at byte 4, after the
                // opcode and 2-byte length, and room must remain for count + 1 boundaries: 3 cells
                // need 8 bytes, so allowedSize must be at least 13.
                if (sprm == 0xD608 && allowedSize > 4)
                {
                    byte cellCount = array[offset + 4];
                    return cellCount >= 0 && (allowedSize - 5) >= ((cellCount + 1) << 1);
                }
                return false;
            }

            case 0x9:
            case 0xC:
            case 0x12:
            case 0x16:
            case 0x70:
            case 0x71:
            case 0x72:
            {
                // Shading SPRMs only need to be variable-size; the readers bound their own loops
                // by the operand size.
                return immediate;
            }

            case 0x29:
            {
                // These minimums match what the cell-range handlers check before reading: 4 bytes
                // for text flow, 11 for modern borders and 6 for padding and spacing.
                return argLen >= 4;
            }
            case 0x2F:
            {
                return argLen >= 11;
            }
            case 0x32:
            case 0x33:
            case 0x34:
            {
                return argLen >= 6;
            }
            default:
            {
                return !immediate;
            }
        }
    }

    /**
     * Returns the whole byte length of the SPRM at offset, opcode included, or 0 when it cannot be
     * measured or would run past the end. The size comes from the top three opcode bits, and code
     * 6 means a length is read from the bytes.
     */
    private static int completeSize(final byte[] grpprl, final int offset)
    {
        if (offset < 0 || offset > grpprl.length - 2) return 0;
        final int available = grpprl.length - offset;
        final int opcode = LittleEndian.getUShort(grpprl, offset);
        int size;
        // Size codes 0 and 1 give one operand byte (3 in all), codes 2, 4 and 5 give two bytes,
        // code 3 four bytes, and code 7 three bytes.
        switch (opcode >>> 13)
        {
            case 0:
            case 1:
                size = 3;
                break;
            case 2:
                size = 4;
                break;
            case 3:
                size = 6;
                break;
            case 4:
            case 5:
                size = 4;
                break;
            case 7:
                size = 5;
                break;
            default:
                // variable-length operand and grpprl.length - 2 >= offset
                if (available < 3) return 0;
                int opLen = grpprl[offset + 2] & 0xff;
                // 0xD608 carries a 16-bit length, and a zero length counts as unmeasurable.
                if (opcode == 0xD608)
                {
                    if (available < 4) return 0;
                    opLen = LittleEndian.getUShort(grpprl, offset + 2);
                    if (opLen == 0) return 0;
                    size = 3 + opLen;
                }
                else if (opcode == 0xC615 && opLen == 0xff)
                {
                    if (available < 4) return 0;
                    // deleted tab entries take 4 bytes each, added ones 3 bytes each
                    int delta = (grpprl[offset + 3] & 0xff) << 2;
                    if (delta + 4 >= available) return 0;
                    int additions = (grpprl[offset + delta + 4] & 0xff);
                    size = 3 + delta + 2 + additions * 3;
                }
                else
                {
                    size = 3 + opLen;
                }
        }
        // A size that overruns the buffer returns 0, which both callers treat as the end.
        return size <= available ? size : 0;
    }

    /**
     * Keeps the first two bytes, then walks each SPRM. At the first rejected one it copies the
     * buffer and from then on compacts accepted SPRMs toward the front, over rejected ones.
     * Accepted SPRMs before that point already sit where they belong, so they need no moving.
     */
    public static SprmBuffer forTable(final SprmBuffer source)
    {
        final byte[] grpprl = source.toByteArray();
        byte[] corrected = null;
        int offset = Math.min(2, grpprl.length);
        int correctedOffset = offset;
        while (offset < grpprl.length)
        {
            int argLen = completeSize(grpprl, offset);
            if (argLen == 0) break;
            int sprm = LittleEndian.getUShort(grpprl, offset);
            if (!canReadTableOperand(grpprl, offset, argLen, sprm))
            {
                if (corrected == null)
                {
                    corrected = Arrays.copyOf(grpprl, grpprl.length);
                }
            }
            else
            {
                if (corrected != null)
                {
                    System.arraycopy(grpprl, offset, corrected, correctedOffset, argLen);
                }
                correctedOffset += argLen;
            }
            offset += argLen;
        }
        // A fully walked buffer with nothing rejected is returned as the same object. Otherwise
        // the bytes are cut at correctedOffset, which also drops any tail after an unmeasurable
        // SPRM.
        if (corrected == null && offset == grpprl.length)
        {
            return source;
        }
        // valid up to that point
        return new SprmBuffer(Arrays.copyOf(corrected != null ? corrected : grpprl, correctedOffset), 2);
    }

    /**
     * Creates new ParagraphProperties with changes applied to it
     * 
     * @param paragraphProperties base paragraph properties
     * @param grpprl
     *            GRPPRL that contains (s)PRL sequence
     * @param offset
     *            Initial offset
     * @return new paragraph properties
     */
    public static ParagraphProperties read(final ParagraphProperties paragraphProperties, final byte[] grpprl,
            int offset)
    {
        // Results are built on the copy; pp is reassigned each time a decoded SPRM is applied.
        ParagraphProperties pp = paragraphProperties.copy();

        while (true)
        {
            int sprmLength = completeSize(grpprl, offset);
            if (sprmLength == 0) break;
            short sprm = LittleEndian.getShort(grpprl, offset);
            // only paragraph SPRMs, except the tab SPRM 0xC615
            if (SprmOperation.getTypeFromOpcode(sprm) != 1 || sprm == (short) 0xC615)
            {
                offset += sprmLength;
                continue;
            }
            // argLen is the operand byte count: the SPRM size minus the header bytes that
            // SprmOperation steps over.
            SprmOperation sprmOperation = new SprmOperation(grpprl, offset);
            final int argLen = sprmLength - (sprmOperation.getGrpprlOffset() - offset);
            if (canReadOperand(pp, sprmOperation, argLen))
            {
                switch (sprmOperation.getOperation())
                {
                    case 0x3E:
                    {
                        // Operations 0x3E and 0x45 are stored as their raw operand bytes rather
                        // than decoded.
                        pp.setAnld(Arrays.copyOfRange(grpprl, sprmOperation.getGrpprlOffset(), offset + sprmLength));
                        break;
                    }
                    case 0x45:
                    {
                        pp.setNumrm(Arrays.copyOfRange(grpprl, sprmOperation.getGrpprlOffset(), offset + sprmLength));
                        break;
                    }
                    default:
                    {
                        // Each other SPRM is decoded alone from a slice starting at its opcode, so
                        // the uncompressor sees only that one SPRM.
                        pp = ParagraphSprmUncompressor.uncompressPAP(pp, Arrays.copyOfRange(grpprl, offset, offset + sprmLength), 0);
                    }
                }

            }
            // Skipped and rejected SPRMs still advance by their measured size, so one bad operand
            // does not stop later ones.
            offset += sprmLength;
        }
        return pp;
    }
}
