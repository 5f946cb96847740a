/*
 * Parses a date-and-time text into an AutoHideHandle: optional day name, day, month, year, hour,
 * minute, optional seconds and a signed or named zone offset. Tokens come from a TileCache reading
 * a CharBufferReader and are chained through each SheetData's next field. peekNextKind caches the
 * upcoming kind in nextKind, and consumeToken advances and clears it. Each choice point stamps
 * expectedTokens with the current generation, so a failed consume can report every kind that was
 * acceptable at that position. A separate no-argument form holds TreeMaps that verifyUnchanged
 * checks against an EditSnapshot.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import net.telrario.officereader.services.officeedit.LegacyPowerPointEditorCodec;

import org.apache.poi.hslf.record.PositionDependentRecord;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.UserEditAtom;

public final class FormulaParser implements FormulaParserConstants {
    /**
     * Bit b of tokenMask0[i] stands for token kind b, and bit b of tokenMask1[i] for kind 32+b, at
     * choice point i. For example, tokenMask0[1] = 2032 sets bits 4 to 10 (day names) and
     * tokenMask0[3] = 8386560 sets bits 11 to 22 (months). Index 5 combines -16777216 (bits 24 to
     * 31) with 15 (kinds 32 to 35) to cover the zone kinds 24 to 35.
     */
    public static final int[] tokenMask0 = {0, 2032, 2032, 8386560, 8388608, -16777216, -33554432};
    public static final int[] tokenMask1 = {0, 0, 0, 0, 0, 15, 15};
    public Object currentToken;
    /**
     * Count of successful consumes, used as the position key for the expectedTokens stamps.
     */
    public int generation;
    /**
     * In parsing mode this is a Vector of one-element kind arrays rebuilt on each error;
     * verifyUnchanged instead reads it as a TreeMap of stored record bytes.
     */
    public final Object expectedList;
    /**
     * In parsing mode this is an int[7] of generation stamps, one per choice point;
     * verifyUnchanged instead reads it as a TreeMap from record key to stored Integer offset.
     */
    public final Object expectedTokens;
    /**
     * Holds -1 until the following token has been peeked, and goes back to -1 after every consume.
     */
    public int nextKind;
    public int savedKind;
    public Object tokenSource;

    /**
     * Builds the map-based form that verifyUnchanged reads; parseTimestamp needs the StringReader
     * constructor.
     */
    public FormulaParser() {
        this.expectedTokens = new TreeMap();
        this.expectedList = new TreeMap();
    }

    public FormulaParser(StringReader stream) {
        this.expectedTokens = new int[7];
        this.expectedList = new Vector();
        this.savedKind = -1;
        CharBufferReader charStream = new CharBufferReader((byte) 1);
        charStream.bufferPosition = -1;
        charStream.previousWasCR = false;
        charStream.previousWasLF = false;
        charStream.inBuffer = 0;
        charStream.maxNextCharIndex = 0;
        charStream.reader = stream;
        charStream.line = 1;
        charStream.column = 0;
        charStream.bufferSize = 4096;
        charStream.available = 4096;
        charStream.buffer = new char[4096];
        charStream.lineNumbers = new int[4096];
        charStream.columnNumbers = new int[4096];
        this.tokenSource = new TileCache(charStream, '\0');
        // A fresh SheetData acts as the chain head; its next field becomes the first real token
        // once a peek or consume fetches it.
        SheetData token = new SheetData((byte) 3);
        this.currentToken = token;
        this.nextKind = -1;
        this.generation = 0;
        int i = 0;

        // Every stamp starts at -1, so none can match generation 0 before a choice point records
        // it.
        while (i < 7) {
            ((int[]) this.expectedTokens)[i] = -1;
            ++i;
        }

    }

    /**
     * Advances to the following token, reusing one already linked by a peek or fetching and
     * linking a new one, and returns it if its kind matches. On a mismatch it steps back to the
     * old token, so the error names the last good token, and it throws a ParseError that lists
     * every expected kind.
     */
    public final SheetData consumeToken(int kind) {
        try {
            SheetData oldToken = (SheetData) this.currentToken;
            SheetData nextToken = (SheetData) oldToken.next;
            if (nextToken != null) {
                this.currentToken = nextToken;
            } else {
                nextToken = ((TileCache) this.tokenSource).nextToken();
                oldToken.next = nextToken;
                this.currentToken = nextToken;
            }

            this.nextKind = -1;
            if (nextToken.kind == kind) {
                // Bumping the generation makes every earlier choice-point stamp stale.
                ++this.generation;
                return nextToken;
            } else {
                this.currentToken = oldToken;
                this.savedKind = kind;
                Vector previousTokens = (Vector) this.expectedList;
                previousTokens.removeAllElements();
                boolean[] expectedTokens = new boolean[49];

                for (int index = 0; index < 49; ++index) {
                    expectedTokens[index] = false;
                }

                // The requested kind is listed only when it is non-negative, so consumeToken(-1)
                // reports just the stamped alternatives.
                if (this.savedKind >= 0) {
                    expectedTokens[this.savedKind] = true;
                    this.savedKind = -1;
                }

                // Only choice points stamped at the current generation failed at this exact
                // position. For example, after the day number is consumed, a bad month leaves only
                // stamp 3 current, so kinds 11 to 22 are listed.
                for (int expectedToken = 0; expectedToken < 7; ++expectedToken) {
                    if (((int[]) this.expectedTokens)[expectedToken] == this.generation) {
                        for (int bit = 0; bit < 32; ++bit) {
                            if ((tokenMask0[expectedToken] & 1 << bit) != 0) {
                                expectedTokens[bit] = true;
                            }

                            if ((tokenMask1[expectedToken] & 1 << bit) != 0) {
                                expectedTokens[32 + bit] = true;
                            }
                        }
                    }
                }

                for (int tokenKind = 0; tokenKind < 49; ++tokenKind) {
                    if (expectedTokens[tokenKind]) {
                        int[] sequence = new int[]{tokenKind};
                        previousTokens.addElement(sequence);
                    }
                }

                int[][] exptokseq = new int[previousTokens.size()][];

                for (int index = 0; index < previousTokens.size(); ++index) {
                    exptokseq[index] = (int[]) previousTokens.elementAt(index);
                }

                // The error carries the platform line separator, the last good token, the expected
                // sequences and the token images used to build its message.
                ParseError error = new ParseError("");
                error.lineSeparator = System.getProperty("line.separator", "\n");
                error.detailed = true;
                error.currentToken = (SheetData) this.currentToken;
                error.expectedTokenSequences = exptokseq;
                error.tokenImages = FormulaParserConstants.TOKEN_IMAGES;
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Fetches and links the following token only when needed, so that the next consumeToken reuses
     * it instead of reading again.
     */
    public final int peekNextKind() {
        SheetData currentToken = (SheetData) this.currentToken;
        SheetData nextToken = (SheetData) currentToken.next;
        if (nextToken == null) {
            nextToken = ((TileCache) this.tokenSource).nextToken();
            currentToken.next = nextToken;
            this.nextKind = nextToken.kind;
        } else {
            this.nextKind = nextToken.kind;
        }

        return this.nextKind;
    }

    /**
     * Reads one complete timestamp and then requires a kind 0 token. Each optional or alternative
     * part checks the cached or peeked kind first; if nothing matches, it stamps its choice-point
     * index so that a later error lists those kinds. Numbers are parsed as decimal from token
     * images, and a NumberFormatException propagates unwrapped.
     */
    public final AutoHideHandle parseTimestamp() {
        try {
            int[] expectedTokens = (int[]) this.expectedTokens;

            int kind = this.nextKind;
            // Kinds 4 to 10 begin the optional day-name part, which must be followed by a kind 3
            // token; any other kind stamps choice point 1 and skips the part.
            switch (kind == -1 ? this.peekNextKind() : kind) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    int dayKind = this.nextKind;
                    switch (dayKind == -1 ? this.peekNextKind() : dayKind) {
                        case 4:
                            this.consumeToken(4);
                            break;
                        case 5:
                            this.consumeToken(5);
                            break;
                        case 6:
                            this.consumeToken(6);
                            break;
                        case 7:
                            this.consumeToken(7);
                            break;
                        case 8:
                            this.consumeToken(8);
                            break;
                        case 9:
                            this.consumeToken(9);
                            break;
                        case 10:
                            this.consumeToken(10);
                            break;
                        default:
                            expectedTokens[2] = this.generation;
                            this.consumeToken(-1);
                            throw new ParseError();
                    }

                    String dayName = ((SheetData) this.currentToken).image;
                    this.consumeToken(3);
                    break;
                }
                default:
                    expectedTokens[1] = this.generation;
                    break;
            }

            // Kind 46 tokens carry every numeric field of the timestamp.
            int day = Integer.parseInt(this.consumeToken(46).image, 10);

            int monthKind = this.nextKind;
            int month;
            // Month kinds 11 to 22 map in order to 1 to 12; for example, kind 15 gives 5.
            switch (monthKind == -1 ? this.peekNextKind() : monthKind) {
                case 11:
                    this.consumeToken(11);
                    month = 1;
                    break;
                case 12:
                    this.consumeToken(12);
                    month = 2;
                    break;
                case 13:
                    this.consumeToken(13);
                    month = 3;
                    break;
                case 14:
                    this.consumeToken(14);
                    month = 4;
                    break;
                case 15:
                    this.consumeToken(15);
                    month = 5;
                    break;
                case 16:
                    this.consumeToken(16);
                    month = 6;
                    break;
                case 17:
                    this.consumeToken(17);
                    month = 7;
                    break;
                case 18:
                    this.consumeToken(18);
                    month = 8;
                    break;
                case 19:
                    this.consumeToken(19);
                    month = 9;
                    break;
                case 20:
                    this.consumeToken(20);
                    month = 10;
                    break;
                case 21:
                    this.consumeToken(21);
                    month = 11;
                    break;
                case 22:
                    this.consumeToken(22);
                    month = 12;
                    break;
                default:
                    // Requesting kind -1 sends consumeToken down its error path, which lists the
                    // stamped alternatives; the ParseError below is thrown only if that consume
                    // returns.
                    expectedTokens[3] = this.generation;
                    this.consumeToken(-1);
                    throw new ParseError();
            }

            // The year is kept as token text; the hour and minute are separated by a kind 23
            // token.
            String year = this.consumeToken(46).image;
            int hour = Integer.parseInt(this.consumeToken(46).image, 10);
            this.consumeToken(23);
            int minute = Integer.parseInt(this.consumeToken(46).image, 10);

            // Seconds are optional: without a second kind 23 token, choice point 4 is stamped and
            // second becomes 0.
            int secondKind = this.nextKind;
            int second;
            if ((secondKind == -1 ? this.peekNextKind() : secondKind) != 23) {
                expectedTokens[4] = this.generation;
                second = 0;
            } else {
                this.consumeToken(23);
                second = Integer.parseInt(this.consumeToken(46).image, 10);
            }

            int zoneKind = this.nextKind;
            int disposition;
            // The zone is either a kind 24 sign followed by a number, or a named kind from 25 to
            // 35; anything else fails with choice point 5's kinds listed.
            switch (zoneKind == -1 ? this.peekNextKind() : zoneKind) {
                case 24: {
                    SheetData sign = this.consumeToken(24);
                    // Any sign text other than "-" counts as positive, so "-" with "0500" gives
                    // -500, and "+" with "0130" gives 130.
                    disposition = Integer.parseInt(this.consumeToken(46).image, 10) * (!sign.image.equals("-") ? 1 : -1);
                    break;
                }
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35: {
                    int namedZoneKind = this.nextKind;
                    // The preset -5 is kept for kinds 27 and 30, which assign nothing; for
                    // example, kind 33 gives -8, stored as -800.
                    int zoneHours = -5;
                    switch (namedZoneKind == -1 ? this.peekNextKind() : namedZoneKind) {
                        case 25:
                            this.consumeToken(25);
                            zoneHours = 0;
                            break;
                        case 26:
                            this.consumeToken(26);
                            zoneHours = 0;
                            break;
                        case 27:
                            this.consumeToken(27);
                            break;
                        case 28:
                            this.consumeToken(28);
                            zoneHours = -4;
                            break;
                        case 29:
                            this.consumeToken(29);
                            zoneHours = -6;
                            break;
                        case 30:
                            this.consumeToken(30);
                            break;
                        case 31:
                            this.consumeToken(31);
                            zoneHours = -7;
                            break;
                        case 32:
                            this.consumeToken(32);
                            zoneHours = -6;
                            break;
                        case 33:
                            this.consumeToken(33);
                            zoneHours = -8;
                            break;
                        case 34:
                            this.consumeToken(34);
                            zoneHours = -7;
                            break;
                        case 35:
                            this.consumeToken(35).image.charAt(0);
                            zoneHours = 0;
                            break;
                        default:
                            expectedTokens[6] = this.generation;
                            this.consumeToken(-1);
                            throw new ParseError();
                    }

                    // Offset in hhmm form
                    disposition = zoneHours * 100;
                    break;
                }
                default:
                    expectedTokens[5] = this.generation;
                    this.consumeToken(-1);
                    throw new ParseError();
            }

            // The result is built before the end check but is returned only if the following token
            // has kind 0; otherwise the error from consumeToken propagates.
            AutoHideHandle lastToken = new AutoHideHandle(year, month, day, hour, minute, second, disposition);
            this.consumeToken(0);
            return lastToken;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws the codec's modified exception at the first difference between the snapshot and the
     * stored state. It checks in order: that the record keys equal the stored keys; that the user
     * edit atom's c, h and i fields equal nextKind, generation and savedKind; that the atom
     * serializes to the bytes held in currentToken; and that each record's last on-disk offset and
     * serialized bytes equal the stored ones.
     */
    public final void verifyUnchanged(EditSnapshot flush) throws IOException {
        TreeMap offsetRecordMap = (TreeMap) this.expectedTokens;
        if (offsetRecordMap.keySet().equals(flush.records.keySet())) {
            UserEditAtom currentEditRecord = flush.userEditAtom;
            if (currentEditRecord.c == this.nextKind
                    && currentEditRecord.h == this.generation
                    && currentEditRecord.i == this.savedKind) {
                byte[] storedBytes = (byte[]) this.currentToken;
                byte[] currentBytes = LegacyPowerPointEditorCodec.toBytes(currentEditRecord);
                if (!Arrays.equals(storedBytes, currentBytes)) {
                    throw LegacyPowerPointEditorCodec.newModifiedException();
                }

                for (Map.Entry entry : (Set<Map.Entry>) offsetRecordMap.entrySet()) {
                    Record record = (Record) flush.records.get(entry.getKey());
                    if (((PositionDependentRecord) record).getLastOnDiskOffset() != ((Integer) entry.getValue()).intValue()
                            || !Arrays.equals((byte[]) ((TreeMap) this.expectedList).get(entry.getKey()), LegacyPowerPointEditorCodec.toBytes(record))) {
                        throw LegacyPowerPointEditorCodec.newModifiedException();
                    }
                }

                return;
            }
        }

        // This is reached when the key sets differ or the edit atom's fields do not match.
        throw LegacyPowerPointEditorCodec.newModifiedException();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
