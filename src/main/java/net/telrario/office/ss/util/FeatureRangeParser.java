/*
 * Parses A1-style cell references and sqref lists of ranges into CellRangeAddress objects,
 * reporting malformed input as a FeatureRangeException that carries a reason, the mode, the index
 * of the reference and the character offset. A Cursor walks the string once: range reads one or
 * two coordinates joined by ':' and checks what follows, coordinate turns letters and digits into
 * a zero-based row and column packed into a long, and skipWhitespace and consumeListSeparator
 * advance between entries. The public entry points differ only in whether ',' and ';' may separate
 * entries, whether reversed ranges are errors or silently empty the result, and whether errors are
 * caught. A caller-supplied Runnable is run at each range and periodically during long whitespace
 * runs.
 */
package net.telrario.office.ss.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.ToIntFunction;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.util.FeatureRangeException;

public final class FeatureRangeParser
    {
    /**
     * STANDARD accepts only whitespace between ranges, and the other two also accept ',' or ';'.
     * VIEWER_CONDITIONAL also turns reversed bounds into an empty result instead of an exception.
     */
    private static enum SqrefPolicy
        {
        STANDARD,
        LIST_SEPARATORS,
        VIEWER_CONDITIONAL
        }

    /**
     * Holds the read position and the count of references parsed so far; both are reported in
     * every exception built by invalid.
     */
    private static final class Cursor
        {
        private final String source;
        private final Runnable checkpoint;
        private final FeatureRangeException.Mode mode;
        private final boolean listSeparators;
        private int offset;
        private int referenceIndex;

        Cursor(final String source, final Runnable checkpoint, final FeatureRangeException.Mode mode)
            {
            this(source, checkpoint, mode, false);
            }

        Cursor(final String source, final Runnable checkpoint, final FeatureRangeException.Mode mode,
               final boolean listSeparators)
            {
            // Null input is treated as empty text, so callers get an empty result rather than a
            // NullPointerException.
            this.source = source == null ? "" : source;
            this.checkpoint = checkpoint;
            this.mode = mode;
            this.listSeparators = listSeparators;
            }

        /**
         * Consumes at most one ',' or ';'. A trailing separator with nothing after it is rejected
         * as MISSING_COLUMN, because another reference was expected.
         */
        void consumeListSeparator()
            {
            if (!listSeparators || finished())
                return;
            final char separator = source.charAt(offset);
            if (separator == ',' || separator == ';')
                {
                offset++;
                skipWhitespace();
                if (finished())
                    throw invalid(FeatureRangeException.Reason.MISSING_COLUMN);
                }
            }

        /**
         * Reads an optional '$', one to three case-insensitive letters, an optional '$', and one
         * to seven digits. "B3" gives column 2 and row 3, returned as (2L << 32) | 1.
         */
        long coordinate()
            {
            if (!finished() && source.charAt(offset) == '$')
                offset++;

            int column = 0;
            int columnDigits = 0;
            while (!finished())
                {
                char c = source.charAt(offset);
                if (c >= 'a' && c <= 'z')
                    c = (char) (c - ('a' - 'A'));
                if (c < 'A' || c > 'Z')
                    break;

                column = column * 26 + (c - 'A' + 1);
                columnDigits++;
                // Column letters are base 26 with A as 1, so XFD is 16384, the last column
                // accepted; the digit limit stops overflow before the value check can run.
                if (columnDigits > 3 || column > 16384)
                    throw invalid(FeatureRangeException.Reason.COLUMN_OUT_OF_RANGE);
                offset++;
                }
            if (columnDigits == 0)
                throw invalid(FeatureRangeException.Reason.MISSING_COLUMN);

            if (!finished() && source.charAt(offset) == '$')
                offset++;

            int row = 0;
            int rowDigits = 0;
            while (!finished())
                {
                final char c = source.charAt(offset);
                if (c < '0' || c > '9')
                    break;
                row = row * 10 + (c - '0');
                rowDigits++;
                // Rows stop at 1048576, and seven digits is enough to reach that limit.
                if (rowDigits > 7 || row > 1048576)
                    throw invalid(FeatureRangeException.Reason.ROW_OUT_OF_RANGE);
                offset++;
                }
            if (rowDigits == 0)
                throw invalid(FeatureRangeException.Reason.MISSING_ROW);
            // Row 0 has at least one digit but is still rejected, since rows are one-based in the
            // text.
            if (row < 1)
                throw invalid(FeatureRangeException.Reason.ROW_OUT_OF_RANGE);

            // The row goes in the high 32 bits and the column in the low 32 bits, both zero-based;
            // range splits them back apart with a shift and a cast.
            return ((long) (row - 1) << 32) | (column - 1);
            }

        boolean finished()
            {
            return offset == source.length();
            }

        FeatureRangeException invalid(final FeatureRangeException.Reason reason)
            {
            return new FeatureRangeException(reason, mode, referenceIndex, offset, source.length());
            }

        /**
         * Whitespace is allowed around ':'. The offset just after the last coordinate is kept so
         * that text touching a reference without a gap can be told apart from text after
         * whitespace.
         */
        CellRangeAddress range(final boolean recoverReversed)
            {
            checkpoint.run();
            final long first = coordinate();
            int afterFirst = offset;
            skipWhitespace();

            long last = first;
            int afterLast = afterFirst;
            if (!finished() && source.charAt(offset) == ':')
                {
                offset++;
                skipWhitespace();
                last = coordinate();
                afterLast = offset;
                skipWhitespace();
                }

            if (!finished())
                {
                final char separator = source.charAt(offset);
                if (separator == ',' || separator == ';')
                    {
                    if (!listSeparators)
                        throw invalid(FeatureRangeException.Reason.UNSUPPORTED_SEPARATOR);
                    }
                else
                    {
                    if (separator == ':')
                        throw invalid(FeatureRangeException.Reason.EXTRA_RANGE_SEPARATOR);
                    // The next reference began without whitespace or a list separator, as in
                    // "A1B2", where the second coordinate starts directly at the end of the first.
                    if (offset == afterLast)
                        throw invalid(FeatureRangeException.Reason.MISSING_SEPARATOR);
                    }
                }

            final int firstRow = (int) (first >>> 32);
            final int firstColumn = (int) first;
            final int lastRow = (int) (last >>> 32);
            final int lastColumn = (int) last;
            // A range such as "C3:A1" is reversed. In recovery mode it still counts as a reference
            // but yields null instead of an exception.
            if (lastRow < firstRow || lastColumn < firstColumn)
                {
                if (!recoverReversed)
                    throw invalid(FeatureRangeException.Reason.REVERSED_BOUNDS);
                referenceIndex++;
                return null;
                }

            referenceIndex++;
            return new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn);
            }

        void skipWhitespace()
            {
            while (!finished() && whitespace(source.charAt(offset)))
                {
                // Calls the checkpoint once every 256 offsets, so a very long run of whitespace
                // still reaches it.
                if ((offset & 0xff) == 0)
                    checkpoint.run();
                offset++;
                }
            }
        }
    private static final Runnable NO_CHECKPOINT = () ->
        {
        // no checkpoints
        };
    /**
     * Total order on all four bounds, used only to detect duplicate ranges in parseSqref.
     */
    private static final Comparator<CellRangeAddress> ORDER =
        Comparator.comparingInt((ToIntFunction<CellRangeAddress>) CellRangeAddress::getFirstRow)
            .thenComparingInt((ToIntFunction<CellRangeAddress>) CellRangeAddress::getFirstColumn)
            .thenComparingInt((ToIntFunction<CellRangeAddress>) CellRangeAddress::getLastRow)
            .thenComparingInt((ToIntFunction<CellRangeAddress>) CellRangeAddress::getLastColumn);

    private FeatureRangeParser()
        {
        }

    public static List<CellRangeAddress> parseConditionalSqref(final String sqref)
        {
        return parseConditionalSqref(sqref, NO_CHECKPOINT);
        }

    /**
     * Blank or null input returns null. Anything after the first range, even a list separator,
     * fails with MULTIPLE_RANGES.
     */
    public static CellRangeAddress parseSingle(final String address, final Runnable checkpoint)
        {
        final Cursor cursor = new Cursor(address, checkpoint, FeatureRangeException.Mode.SINGLE);
        cursor.skipWhitespace();
        if (cursor.finished())
            return null;
        final CellRangeAddress range = cursor.range(false);
        if (!cursor.finished())
            throw cursor.invalid(FeatureRangeException.Reason.MULTIPLE_RANGES);
        return range;
        }

    /**
     * Keeps the ranges in first-seen order and drops exact duplicates. Once any range comes back
     * null, no later range is kept and the whole result becomes empty, although parsing continues
     * so that later syntax errors still throw.
     */
    private static List<CellRangeAddress> parseSqref(final String sqref, final Runnable checkpoint,
                                                     final SqrefPolicy policy)
        {
        final Cursor cursor = new Cursor(sqref, checkpoint, FeatureRangeException.Mode.SQREF,
            policy != SqrefPolicy.STANDARD);
        final List<CellRangeAddress> result = new ArrayList<>();
        final TreeSet<CellRangeAddress> seen = new TreeSet<>(ORDER);
        boolean suppressed = false;

        cursor.skipWhitespace();
        while (!cursor.finished())
            {
            final CellRangeAddress range = cursor.range(policy == SqrefPolicy.VIEWER_CONDITIONAL);
            if (range == null)
                suppressed = true;
            else if (!suppressed && seen.add(range))
                result.add(range);
            cursor.consumeListSeparator();
            }

        // The empty list from Collections is immutable, so callers must not add to it.
        return suppressed ? Collections.emptyList() : result;
        }

    private static boolean whitespace(final char c)
        {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
        }

    public static List<CellRangeAddress> parseConditionalSqref(final String sqref, final Runnable checkpoint)
        {
        return parseSqref(sqref, checkpoint, SqrefPolicy.LIST_SEPARATORS);
        }

    public static CellRangeAddress parseSingle(final String address)
        {
        return parseSingle(address, NO_CHECKPOINT);
        }

    public static List<CellRangeAddress> parseSqref(final String sqref, final Runnable checkpoint)
        {
        return parseSqref(sqref, checkpoint, SqrefPolicy.STANDARD);
        }

    public static List<CellRangeAddress> parseSqref(final String sqref)
        {
        return parseSqref(sqref, NO_CHECKPOINT);
        }

    public static List<CellRangeAddress> parseViewerConditionalSqref(final String sqref, final Runnable checkpoint)
        {
        return parseSqref(sqref, checkpoint, SqrefPolicy.VIEWER_CONDITIONAL);
        }

    /**
     * Uses list-separator parsing but hides ordinary sqref errors as an empty list. An exception
     * that carries suppressed exceptions, or that has another mode, is rethrown.
     */
    public static List<CellRangeAddress> parseViewerValidationSqref(final String sqref, final Runnable checkpoint)
        {
        try
            {
            return parseSqref(sqref, checkpoint, SqrefPolicy.LIST_SEPARATORS);
            }
        catch (final FeatureRangeException e)
            {
            if (e.getMode() == FeatureRangeException.Mode.SQREF && e.getSuppressed().length == 0)
                return Collections.emptyList();
            throw e;
            }
        }
    }
