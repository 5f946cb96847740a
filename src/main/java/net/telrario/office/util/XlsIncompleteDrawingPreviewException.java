/*
 * Reports a read-only XLS drawing preview that lacks a worksheet or ends inside an unterminated
 * one. The public constructor requires sheetIndex to be in the range 0 to sheetCount-1, and
 * otherwise logs and throws NullPointerException. unterminatedSheet uses the private constructor
 * to get the other message.
 */
package net.telrario.office.util;

import unnamed.AppLogger;

public final class XlsIncompleteDrawingPreviewException extends RuntimeException
{
    public XlsIncompleteDrawingPreviewException(int sheetCount, int sheetIndex)
    {
        super("Missing worksheet in read-only XLS drawing preview");
        if (sheetIndex < 0 || sheetCount <= sheetIndex)
        {
            AppLogger.error("No missing worksheet");
            throw new NullPointerException();
        }
    }

    private XlsIncompleteDrawingPreviewException()
    {
        super("Unterminated worksheet in read-only XLS drawing preview");
    }

    public static XlsIncompleteDrawingPreviewException unterminatedSheet()
    {
        return new XlsIncompleteDrawingPreviewException();
    }
}
