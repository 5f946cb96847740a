/*
 * Classifies a document from its first bytes and reads stream data in full while watching for
 * thread interruption. detectFormat tests binary signatures (OLE2, ZIP, RTF, PDF) before text
 * markers, and only then skips a UTF-8 byte-order mark and leading whitespace to look for HTML or
 * XML tags, using the ASCII case-insensitive matchers. readFully loops over partial reads,
 * checking the interrupt flag before every read, and hasOle2Signature combines the two to test a
 * stream's first eight bytes.
 */
package net.telrario.office.fc.fs.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import net.telrario.office.util.CfbHeaderException.Format;
import org.apache.poi.util.LittleEndian;

import unnamed.ErrorLog;
import unnamed.AppLogger;
import unnamed.Cancellation;

/**
 * Input-stream helpers for detecting the format of a document prefix and for
 * fully reading Compound File Binary headers, honouring thread interruption.
 */
public final class CfbHeaderInput
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CfbHeaderInput()
    {
    }

    private static void checkInterrupted()
            throws InterruptedIOException
    {
        // Called before every read and once after the loop, so an interrupt stops reading between
        // chunks rather than only at the end.
        if (!Thread.currentThread().isInterrupted())
        {
            return;
        }
        Cancellation.raise("CFB header reading cancelled");
    }

    public static Format detectFormat(byte[] buffer, int length)
    {
        // Bad bounds give null rather than UNKNOWN, so callers must handle both results.
        if (buffer == null || length < 0 || length > buffer.length)
        {
            AppLogger.warn("Invalid compound-file prefix bounds");
            return null;
        }
        // OLE2 signature D0 CF 11 E0 A1 B1 1A E1 read as a little-endian long
        if (length >= 8 &&
                LittleEndian.getLong(buffer, 0) == -2226271756974174256L)
        {
            return Format.OLE2;
        }
        // Only the three PK pairs 3/4, 5/6 and 7/8 count; "PK" followed by other bytes falls
        // through to the text checks.
        if (length >= 4 && buffer[0] == 'P' && buffer[1] == 'K' &&
                ((buffer[2] == 3 && buffer[3] == 4)
                 || (buffer[2] == 5 && buffer[3] == 6)
                 || (buffer[2] == 7 && buffer[3] == 8)))
        {
            return Format.ZIP;
        }
        if (matches(buffer, length, 0, "{\\rtf"))
        {
            return Format.RTF;
        }
        if (matches(buffer, length, 0, "%PDF-"))
        {
            return Format.PDF;
        }

        int offset = 0;
        // Skips the byte-order mark so a UTF-8 HTML or XML file is still found by its first tag.
        if (length >= 3 && (buffer[0] & 0xff) == 0xef && (buffer[1] & 0xff) == 0xbb && (buffer[2] & 0xff) == 0xbf)
        {
            offset = 3;
        }
        while (offset < length)
        {
            int value = buffer[offset];
            // Only space, tab, LF and CR are skipped; any other byte ends the scan, and the tag
            // must start there.
            if (value == ' ' || value == '\t' || value == '\n' || value == '\r')
            {
                offset++;
            }
            else
            {
                break;
            }
        }
        if (matchesTag(buffer, length, offset, "<!doctype html") ||
                matchesTag(buffer, length, offset, "<html") ||
                matchesTag(buffer, length, offset, "<head") ||
                matchesTag(buffer, length, offset, "<body"))
        {
            return Format.HTML;
        }
        if (matchesTag(buffer, length, offset, "<?xml"))
        {
            return Format.XML;
        }
        return Format.UNKNOWN;
    }

    /**
     * True only when the stream starts with the whole eight-byte OLE2 signature.
     */
    public static boolean hasOle2Signature(java.io.InputStream input)
            throws java.io.IOException
    {
        byte[] prefix = new byte[8];
        // readFully returns how many bytes arrived, so a stream shorter than eight bytes fails the
        // length test in detectFormat and gives false.
        return detectFormat(prefix, readFully(input, prefix)) == Format.OLE2;
    }

    private static boolean matches(byte[] buffer, int length, int offset, String needle)
    {
        if (length - offset < needle.length())
        {
            return false;
        }
        for (int index = 0; index < needle.length(); index++)
        {
            // Masking keeps bytes of 0x80 and above positive, so they never fold to or equal an
            // ASCII needle character.
            int value = buffer[offset + index] & 0xff;
            if (value >= 'A' && value <= 'Z')
            {
                value += 'a' - 'A';
            }
            int needleValue = needle.charAt(index);
            if (needleValue >= 'A' && needleValue <= 'Z')
            {
                needleValue += 'a' - 'A';
            }
            if (value != needleValue)
            {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesTag(byte[] buffer, int length, int offset, String needle)
    {
        if (!matches(buffer, length, offset, needle))
        {
            return false;
        }
        int next = offset + needle.length();
        // A tag that ends exactly at the end of the prefix still matches, so a cut-off prefix is
        // not rejected.
        if (next == length)
        {
            return true;
        }
        int value = buffer[next];
        // Needs a delimiter after the tag, so "<header" fails the "<head" test because 'e'
        // follows, while "<head>" passes.
        return value == '>' || value == '/' || value == '?' || value == ' '
                || value == '\t' || value == '\r' || value == '\n';
    }

    /**
     * Reads until the destination range is full or the stream is at EOF.
     * A zero-byte result alone is not treated as EOF; it is followed by a
     * one-byte probe read.
     */
    public static int readFully(java.io.InputStream input, byte[] buffer, int offset, int length)
            throws java.io.IOException
    {
        int total = 0;
        // Written as buffer.length - length so it cannot overflow: with offset near
        // Integer.MAX_VALUE and length 10, offset + length would wrap negative and pass.
        if (offset < 0 || length < 0 || offset > buffer.length - length)
        {
            ErrorLog.report("Invalid compound-file read bounds");
            return 0;
        }
        try
        {
            while (total < length)
            {
                checkInterrupted();
                int readOffset = offset + total;
                int read = input.read(buffer, readOffset, length - total);
                if (read < 0)
                {
                    break;
                }
                if (read == 0)
                {
                    checkInterrupted();
                    // A one-byte read tells a stalled stream from EOF; a byte it returns is stored
                    // at the current position and counted.
                    int probe = input.read();
                    if (probe < 0)
                    {
                        break;
                    }
                    total++;
                    buffer[readOffset] = (byte) probe;
                    continue;
                }
                total += read;
            }
            checkInterrupted();
        }
        catch (IOException exception)
        {
            if (!(exception instanceof InterruptedIOException))
            {
                // For an ordinary I/O failure the interrupt flag is checked first, so a pending
                // cancellation is handled before the original exception is rethrown.
                checkInterrupted();
            }
            throw exception;
        }
        return total;
    }

    public static int readFully(java.io.InputStream input, byte[] buffer)
            throws java.io.IOException
    {
        return readFully(input, buffer, 0, buffer.length);
    }

}
