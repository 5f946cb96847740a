/*
 * Wraps a CfbChainException as the checked IOException raised when workbook storage cannot be
 * verified after a document block collision. isIsolated accepts only this type, with nothing
 * suppressed, and only when its direct cause reports a primary XLS first-document collision.
 */
package net.telrario.office.util;

import java.io.IOException;

public final class XlsDocumentBlockCollisionException extends IOException
{
    public XlsDocumentBlockCollisionException(CfbChainException cause)
    {
        super("Unable to verify workbook storage after a document block collision", cause);
    }

    public static boolean isIsolated(Throwable throwable)
    {
        if (!(throwable instanceof XlsDocumentBlockCollisionException)
                || throwable.getSuppressed().length != 0)
        {
            return false;
        }

        Throwable cause = throwable.getCause();
        return cause instanceof CfbChainException
                && ((CfbChainException) cause).isPrimaryXlsFirstDocumentCollision();
    }
}
